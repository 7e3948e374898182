package oracle.opatchauto.oms.patchsdk.omsaction;

import oracle.opatchauto.oms.patchsdk.OPatchAutomationAction;
import oracle.opatchauto.oms.patchverbs.AutomationElement;

/**
 * Interface between automation action SDK level and OMS specific action objects
 * The application can type cast these objects
 *
 */
public class OPatchOMSAutomationAction extends OPatchAutomationAction implements Cloneable
{
    /**
     * The element in automation action sdk
     */
    protected AutomationElement ael;

    /**
     * Oracle Home property
     * Substitute all tokens containing this element
     */
    private String oracleHomePath = "";

    /**
     * Constructor
     * @param auto_el
     */
    public OPatchOMSAutomationAction(AutomationElement auto_el) {
        // Keeps the element as given. Each subclass casts this same object to its own element
        // type, so the element must match the subclass.
        ael = auto_el;
    }

    /**
     * For OMS specific substitution
     * @param oracleHomePath
     */
    public void setOracleHome(String oracleHomePath) {
        this.oracleHomePath = oracleHomePath;
    }

    /**
     * Get the OMS Home
     * @return
     */
    public String getOracleHome() {
        return oracleHomePath;
    }

    /**
     * Whether the action is pre or post
     * @return
     */
    public boolean isPreAction() {
        return ael.isPreAction();
    }

    /**
     * Overriding equals
     */
    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the wrapped element. Two actions with different Oracle Homes
        // compare equal.
        if ( !(obj instanceof OPatchOMSAutomationAction) ) {
            return false;
        }

        OPatchOMSAutomationAction automationAction = (OPatchOMSAutomationAction) obj;
        return ael.equals(automationAction.ael);
    }

    /**
     * Overriding toString
     */
    @Override
    public String toString() {
        String strOutput = ael.toString();
        String oh = getOracleHome();

        // With the default empty home, the token stays literal. Example: home "/u01/oms" turns
        // "%ORACLE_HOME%/bin" into "/u01/oms/bin".
        if ( oh != null && !oh.equals("") ) {
            strOutput = strOutput.replace("%ORACLE_HOME%", oh);
        }

        return strOutput;
    }

    @Override
    public Object clone() {
        OPatchOMSAutomationAction omsAction = (OPatchOMSAutomationAction) super.clone();
        // Copies the home so the clone's toString substitutes the same path.
        omsAction.oracleHomePath = this.oracleHomePath;
        return omsAction;
    }
}
