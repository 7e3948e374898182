/*
 * Wraps a deregister automation element so callers can read its plugin id, register values,
 * service and multi-action flag through typed getters, while the base class keeps the same element
 * for pre/post checks, equality and Oracle Home substitution in toString. Cloning gives the copy
 * its own element clone.
 */
package oracle.opatchauto.oms.patchsdk.omsaction;

import oracle.opatchauto.oms.patchverbs.AutomationElement;
import oracle.opatchauto.oms.patchverbs.GCDeRegisterActionEl;

/**
 * AutomationAction containing the represented parameters of DeRegister Action 
 */
public class OPatchOMSDeRegisterAction extends OPatchOMSAutomationAction {
    
    private GCDeRegisterActionEl deregisterAction = null;
    
    /**
     * The cast throws ClassCastException unless the element is a GCDeRegisterActionEl; it runs
     * after super, so both fields start out pointing at one object.
     */
    public OPatchOMSDeRegisterAction(AutomationElement auto_el) {
        super(auto_el);
        deregisterAction = (GCDeRegisterActionEl) auto_el;
    }
    
    public String getPluginId() {
        return deregisterAction.getPluginId();
    }

    public String getRegister() {
        return deregisterAction.getRegister();
    }

    public String getRegisterList() {
        return deregisterAction.getRegisterList();
    }

    public String getService() {
        return deregisterAction.getService();
    }
    
    public boolean isMultiAction() {
        return deregisterAction.isMultiAction();
    }
    
    /**
     * Overriding toString
     */
    
    public String toString() {
        return super.toString();
    }

    @Override
    public Object clone() {
        OPatchOMSDeRegisterAction omsObject = (OPatchOMSDeRegisterAction) super.clone();
        GCDeRegisterActionEl omsDeRegister = (GCDeRegisterActionEl) this.deregisterAction.clone();
        omsObject.deregisterAction = omsDeRegister;
        return omsObject;
    }
    
}
