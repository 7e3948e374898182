/*
 * Gives typed access to the plugin home, RCU reference and multi-action flag of an RCU apply
 * element; the base class covers pre/post checks, equality and Oracle Home substitution in the
 * text form.
 */
package oracle.opatchauto.oms.patchsdk.omsaction;

import oracle.opatchauto.oms.patchverbs.AutomationElement;
import oracle.opatchauto.oms.patchverbs.GCRcuApplyActionEl;

/**
 * Action class representing the parameters for GCRcuapply action 
 * 
 */
public class OPatchOMSRcuApplyAction extends OPatchOMSAutomationAction {

    private GCRcuApplyActionEl rcuApplyAction = null;

    public OPatchOMSRcuApplyAction(AutomationElement automationElement) {
        super(automationElement);
        // Any element other than a GCRcuApplyActionEl makes this cast throw ClassCastException.
        this.rcuApplyAction = (GCRcuApplyActionEl) automationElement;
    }

    public String getPluginHome() {
        return rcuApplyAction.getPluginHome();
    }

    public String getRcuReference() {
        return rcuApplyAction.getRcuReference();
    }

    public boolean isMultiAction() {
        return rcuApplyAction.isMultiAction();
    }
    
    
    public String toString() {
        return super.toString();
    }

    /**
     * Overriding clone method
     */
    @Override
    public Object clone() {
        OPatchOMSRcuApplyAction omsObject = (OPatchOMSRcuApplyAction) super.clone();
        // Replaces the copied reference with the element's own clone, so the copy does not share
        // it with the original.
        GCRcuApplyActionEl omsRcuApply = (GCRcuApplyActionEl) this.rcuApplyAction.clone();
        omsObject.rcuApplyAction = omsRcuApply;
        return omsObject;
    }

}
