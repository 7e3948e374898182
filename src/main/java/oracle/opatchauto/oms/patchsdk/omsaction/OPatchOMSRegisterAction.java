/*
 * Wraps a register automation element, reading plugin id, register, register list, service and
 * multi-action flag straight from it on each call; pre/post checks, equality and %ORACLE_HOME%
 * substitution come from the base class. Cloning swaps in a cloned element.
 */
package oracle.opatchauto.oms.patchsdk.omsaction;

import oracle.opatchauto.oms.patchverbs.AutomationElement;
import oracle.opatchauto.oms.patchverbs.GCRegisterActionEl;

/**
 *  OMS specific Register Action object
 * 
 */
public class OPatchOMSRegisterAction extends OPatchOMSAutomationAction {

    private GCRegisterActionEl registerAction = null;

    public OPatchOMSRegisterAction(AutomationElement automationElement) {
        super(automationElement);
        // Only a GCRegisterActionEl is accepted; anything else throws ClassCastException here.
        this.registerAction = (GCRegisterActionEl) automationElement;
    }

    public String getPluginId() {
        return registerAction.getPluginId();
    }

    public String getRegister() {
        return registerAction.getRegister();
    }

    public String getRegisterList() {
        return registerAction.getRegisterList();
    }

    public String getService() {
        return registerAction.getService();
    }

    public boolean isMultiAction() {
        return registerAction.isMultiAction();
    }
    
    
    public String toString() {
        // Same text as the base class: the element's string with %ORACLE_HOME% replaced when a
        // non-empty Oracle Home is set.
        return super.toString();
    }

    /**
     * Overriding clone method
     */
    @Override
    public Object clone() {
        OPatchOMSRegisterAction omsObject = (OPatchOMSRegisterAction) super.clone();
        GCRegisterActionEl omsRegister = (GCRegisterActionEl) this.registerAction.clone();
        omsObject.registerAction = omsRegister;
        return omsObject;
    }

}
