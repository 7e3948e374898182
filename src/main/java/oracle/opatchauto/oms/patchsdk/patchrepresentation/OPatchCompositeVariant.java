/*
 * Variant for a composite patch package: it checks the package type on construction, reports
 * COMPOSITE, and turns the package's sub-patches into singleton variants. Fine-grained access is
 * refused, and the composite XML location comes from the wrapped patch.
 */
package oracle.opatchauto.oms.patchsdk.patchrepresentation;

import java.util.ArrayList;
import java.util.List;

import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.PatchPackage;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.patchsdk.OPatchCompositePatch;
import oracle.opatchauto.oms.patchsdk.OPatchSingletonPatch;

public class OPatchCompositeVariant extends PatchVariant {

    public OPatchCompositeVariant(PatchPackage patch) throws InvalidPatchPackageException {
        super(patch);
        // super only stores the package, so this type check runs afterwards and rejects anything
        // but an OPatchCompositePatch.
        if ( !(patch instanceof OPatchCompositePatch) ) {
            throw new InvalidPatchPackageException("OPatchCompositePatch", "OPatchCompositeVariant");
        }
    }

    public PatchType getPatchType(){
    	return PatchType.COMPOSITE;
    }
    
    public PatchVariant[] getSubPatches() throws Exception {
        OPatchCompositePatch compositePatch = (OPatchCompositePatch) this.patch;
        List<GenericSingletonPatch> subPatchList = compositePatch.getSubPatches();

        List<PatchVariant> patchVariantList = new ArrayList<PatchVariant>();
        // Only OPatchSingletonPatch entries become variants and the rest are skipped, so three
        // sub-patches of which two are singletons give an array of two, in list order.
        for (GenericSingletonPatch subPatch : subPatchList) {
            try {
                if ( subPatch instanceof OPatchSingletonPatch ) {
                    patchVariantList.add( new OPatchSingletonVariant(subPatch) );
                }
            } catch (InvalidPatchPackageException ex) {
                // Logs the failure, then rethrows it as a plain Exception that keeps the original
                // message and stack trace.
                OLogger.printStackTrace(ex);
                Exception re = new Exception(ex.getMessage());
                re.setStackTrace(ex.getStackTrace());
                throw re;
            }
        }

        PatchVariant[] patchVariants = new PatchVariant[patchVariantList.size()];
        patchVariantList.toArray(patchVariants);
        return patchVariants;
    }


    public OPatchPatch getFineGrainedSubPatch() throws Exception {
        // Always throws for composites; sub-patch content is reached through getSubPatches.
        throw new Exception("This API is not supported for the variant.");
    }


    public boolean isSupported() {
        return true;
    }
    
    public String getCompositeXmlLoc(){
    	OPatchCompositePatch compositePatch = (OPatchCompositePatch) this.patch;
    	return compositePatch.getCompositeXmlLoc();
    }
    
}
