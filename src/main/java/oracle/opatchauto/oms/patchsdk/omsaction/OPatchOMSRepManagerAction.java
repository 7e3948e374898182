/*
 * Exposes the repmanager action name and multi-action flag of a repmanager element, relying on the
 * base class for pre/post checks, equality and Oracle Home substitution in toString.
 */
package oracle.opatchauto.oms.patchsdk.omsaction;

import oracle.opatchauto.oms.patchverbs.AutomationElement;
import oracle.opatchauto.oms.patchverbs.GCRepManagerActionEl;

/**
 * Action object defining the parameters of repmanager action
 * 
 *
 */
public class OPatchOMSRepManagerAction extends OPatchOMSAutomationAction  {

    private GCRepManagerActionEl repManagerAction = null;

    public OPatchOMSRepManagerAction(AutomationElement automationElement) {
        super(automationElement);
        // Throws ClassCastException unless the element is a GCRepManagerActionEl.
        this.repManagerAction = (GCRepManagerActionEl) automationElement;
    }

    public String getAction() {
        return repManagerAction.getAction();
    }

    public boolean isMultiAction() {
        return repManagerAction.isMultiAction();
    }
    
    
    public String toString() {
        return super.toString();
    }


    @Override
    public Object clone() {
       OPatchOMSRepManagerAction omsObject = ( OPatchOMSRepManagerAction ) super.clone();
       // Gives the copy its own element clone rather than the original's reference.
       GCRepManagerActionEl omsRepManager = ( GCRepManagerActionEl ) this.repManagerAction.clone();
       omsObject.repManagerAction = omsRepManager;
       return omsObject;
    }

}
