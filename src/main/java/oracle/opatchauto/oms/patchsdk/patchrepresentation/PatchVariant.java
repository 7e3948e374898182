/*
 * Abstract base that stores the patch package and answers id and location from it; subclasses
 * check the package type after calling this constructor and supply type, sub-patches, fine-grained
 * patch and support flag.
 */
package oracle.opatchauto.oms.patchsdk.patchrepresentation;

import model.patchmodel.PatchPackage;

import oracle.opatch.opatchsdk.OPatchPatch;

public abstract class PatchVariant {

	protected PatchPackage patch = null;

	protected PatchVariant(PatchPackage patch) throws InvalidPatchPackageException {
		this.patch = patch;
	}

    public String getPatchID(){

    	return patch.getPatchID();
    }

    public String getPatchLocation(){

    	return patch.getPatchLocation();
    }
    
    public abstract PatchType getPatchType();

    public abstract OPatchPatch getFineGrainedSubPatch() throws Exception;

    public abstract PatchVariant[] getSubPatches() throws Exception;

    public abstract boolean isSupported();

}
