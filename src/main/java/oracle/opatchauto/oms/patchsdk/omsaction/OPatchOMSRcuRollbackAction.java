/*
 * Mirrors the RCU apply wrapper for rollback: typed getters for plugin home, RCU reference and
 * multi-action flag over an RCU rollback element, with pre/post checks, equality and Oracle Home
 * substitution left to the base class.
 */
package oracle.opatchauto.oms.patchsdk.omsaction;

import oracle.opatchauto.oms.patchverbs.AutomationElement;
import oracle.opatchauto.oms.patchverbs.GCRcuRollbackActionEl;

/**
 * Action object denoting the parameters of RCURollback Action
 * 
 */
public class OPatchOMSRcuRollbackAction extends OPatchOMSAutomationAction {

    private GCRcuRollbackActionEl rcuRollback = null;

    public OPatchOMSRcuRollbackAction(AutomationElement automationElement) {
        super(automationElement);
        // Throws ClassCastException unless the element is a GCRcuRollbackActionEl.
        this.rcuRollback = (GCRcuRollbackActionEl) automationElement;
    }

    public String getPluginHome() {
        return rcuRollback.getPluginHome();
    }

    public String getRcuReference() {
        return rcuRollback.getRcuReference();
    }

    public boolean isMultiAction() {
        return rcuRollback.isMultiAction();
    }
    
    /**
     * Overriding toString
     */
    
    public String toString() {
        return super.toString();
    }

    @Override
    public Object clone() {
        OPatchOMSRcuRollbackAction omsObject = (OPatchOMSRcuRollbackAction) super.clone();
        // The copy's typed element is the element's own clone, not the original's reference.
        GCRcuRollbackActionEl omsRcuRollback = (GCRcuRollbackActionEl) this.rcuRollback.clone();
        omsObject.rcuRollback = omsRcuRollback;
        return omsObject;
    }

}
