/*
 * Exposes the lifecycle action type and multi-action flag of a lifecycle automation element, with
 * the base class handling pre/post checks, equality and %ORACLE_HOME% substitution in toString.
 */
package oracle.opatchauto.oms.patchsdk.omsaction;

import oracle.opatchauto.oms.patchverbs.AutomationElement;
import oracle.opatchauto.oms.patchverbs.GCLifecycleActionEl;

/**
 * Class denoting the LifeCycle Action type and object
 * 
 *
 */
public class OPatchOMSLifecycleAction extends OPatchOMSAutomationAction {

    private GCLifecycleActionEl lifecycleAction = null;

    public OPatchOMSLifecycleAction(AutomationElement automationElement) {
        super(automationElement);
        // Throws ClassCastException for any element that is not a GCLifecycleActionEl.
        this.lifecycleAction = (GCLifecycleActionEl) automationElement;
    }

    public String getActionType() {
        return lifecycleAction.getLifeCycleActionType();
    }

    
    public boolean isMultiAction() {
        return lifecycleAction.isMultiAction();
    }
    
    
    public String toString() {
        return super.toString();
    }

    @Override
    public Object clone() {
        OPatchOMSLifecycleAction omsObject = (OPatchOMSLifecycleAction) super.clone();
        // The copy gets the element's own clone instead of sharing the original's typed element.
        GCLifecycleActionEl omsLifecycle = (GCLifecycleActionEl) this.lifecycleAction.clone();
        omsObject.lifecycleAction = omsLifecycle;
        return omsObject;
    }

}
