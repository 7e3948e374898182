/*
 * Abstract patch variant whose subclasses must report a patch type and supply a bundle entity,
 * which may fail with PatchPackageException; construction passes straight to PatchVariant.
 */
package oracle.opatchauto.oms.patchsdk.patchrepresentation;

import model.patchmodel.PatchPackage;

import oracle.osysmodel.patchsdk.PatchPackageException;

public abstract class  SystemPatchVariant extends PatchVariant
{

    protected  SystemPatchVariant(PatchPackage patch) throws InvalidPatchPackageException
    {
        super(patch);
    }

    public abstract OPatchBundleEntity getBundleEntity() throws PatchPackageException;

    @Override
    public abstract PatchType getPatchType();

}
