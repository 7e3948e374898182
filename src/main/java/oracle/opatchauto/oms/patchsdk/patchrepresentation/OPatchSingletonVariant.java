/*
 * Variant for a single patch package: it verifies the package is an OPatchSingletonPatch, reports
 * SINGLETON, and gives access to the underlying OPatchPatch. It has no sub-patches, so that call
 * always throws. Its OPatchAutomation methods each cast the stored package and pass through to it
 * for apply and rollback XML locations and for full, pre and post action lists.
 */
package oracle.opatchauto.oms.patchsdk.patchrepresentation;

import model.patchmodel.PatchPackage;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.patchsdk.OPatchAutomationAction;
import oracle.opatchauto.oms.patchsdk.OPatchSingletonPatch;

public class OPatchSingletonVariant extends PatchVariant implements OPatchAutomation {

    public OPatchSingletonVariant(PatchPackage patch) throws InvalidPatchPackageException {
        super(patch);
        // super only stores the package; this check then rejects anything but an
        // OPatchSingletonPatch, which the casts below rely on.
        if ( !( patch instanceof OPatchSingletonPatch) ) {
            throw new InvalidPatchPackageException("OPatchSingletonPatch", "OPatchSingletonVariant");
        }
    }

    public PatchVariant[] getSubPatches() throws Exception {
        // Always throws, since a singleton has no sub-patch variants; its content comes from
        // getFineGrainedSubPatch.
        throw new Exception ("API is not supported for PatchVariant sub-type return.");
    }

    public OPatchPatch getFineGrainedSubPatch() throws Exception {
        OPatchSingletonPatch osPatch = (OPatchSingletonPatch) this.patch;
        // This is the only variant whose fine-grained call returns a value; the composite and
        // engineered system variants throw.
        return osPatch.getPatchObject();
    }

    public boolean isSupported() {
        return true;
    }
    
    public PatchType getPatchType(){
    	return PatchType.SINGLETON;
    }
    
    public String getApplyAutomationXml(){
    	OPatchSingletonPatch osPatch = (OPatchSingletonPatch) this.patch;
    	return osPatch.getApplyAutomationXMLLoc();

    }
    
    public String getRollbackAutomationXml(){
    	OPatchSingletonPatch osPatch = (OPatchSingletonPatch) this.patch;
    	return osPatch.getRollbackAutomationXMLLoc();
    }
    
    
    public OPatchAutomationAction[] getApplyAutomationActions(){
    	OPatchSingletonPatch osPatch = (OPatchSingletonPatch) this.patch;
    	return osPatch.getAllApplyAutomationActions();
    }
    
    
    public OPatchAutomationAction[] getRollbackAutomationActions(){
    	OPatchSingletonPatch osPatch = (OPatchSingletonPatch) this.patch;
    	return osPatch.getAllRollbackAutomationActions();
    }
    
    /**
     * The pre and post getters return the patch's split sets, while the All getters above return
     * full lists.
     */
    public OPatchAutomationAction[] getPreApplyAutomationActions(){
    	OPatchSingletonPatch osPatch = (OPatchSingletonPatch) this.patch;
    	return osPatch.getPreApplyAutomationActions();
    }
    
    
    public OPatchAutomationAction[] getPostApplyAutomationActions(){
    	OPatchSingletonPatch osPatch = (OPatchSingletonPatch) this.patch;
    	return osPatch.getPostApplyAutomationActions();
    }
    
    
    public OPatchAutomationAction[] getPreRollbackAutomationActions(){
    	OPatchSingletonPatch osPatch = (OPatchSingletonPatch) this.patch;
    	return osPatch.getPreRollbackAutomationActions();
    }
    
    public OPatchAutomationAction[] getPostRollbackAutomationActions(){
    	OPatchSingletonPatch osPatch = (OPatchSingletonPatch) this.patch;
    	return osPatch.getPostRollbackAutomationActions();
    }
}
