/*
 * Builds the state table for an OMS apply session under the "omsapply" tag, with one state object
 * per steady state. It also turns error codes into localized messages. Each setErrorCode variant
 * records the code on the state at currentStatePtr. It then looks up the text in the
 * OMSErrorCodeErrorMsgRes bundle for the default locale, with the variant taking arguments filling
 * in its placeholders.
 */
package oracle.opatchauto.oms;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Handles state transitions in OMSApplySession.
 */
class OMSApplySessionStateManager extends OPatchAutoStateManager {

    /**
     * Constructor
     *
     * @param patchLoc
     */
    public OMSApplySessionStateManager(String patchLoc) {
        super(patchLoc, "omsapply");

        // Insert state objects for every steady state.
        insertStateEntry(new NonChangeState());                                     // Default State
        // Every state besides the default is inserted here, in the order it appears.
        insertStateEntry(new OPatchOMSInterviewState());
        insertStateEntry(new OPatchOMSCheckAdminServerURLState());
        insertStateEntry(new OPatchOMSRepositoryConnectionState());
        insertStateEntry(new OPatchOMSOUIInventoryReadState());
        insertStateEntry(new OPatchOMSGenerateConfigurationGraphState());
        insertStateEntry(new OPatchOMSDeploymentPrereqState());
        insertStateEntry(new OPatchOMSPatchPrereqState());
        insertStateEntry(new OPatchOMSPatchPrereqForAutoRollbackState());
        insertStateEntry(new OPatchOMSGenerateExecutionStepState());
        insertStateEntry(new OPatchOMSPatchAndDeploymentState());
    }

    @Override
    public void setErrorCode(int errorCode)
    {
        stateMap.get(currentStatePtr)
                .setCurrentErrorCode(errorCode);
        ResourceBundle rb =
                ResourceBundle.getBundle("oracle.opatchauto.oms.OMSErrorCodeErrorMsgRes",
                        Locale.getDefault());
        // The bundle key is the code in decimal, e.g. 42 becomes "42"; a missing key makes
        // getString throw MissingResourceException.
        errorMsg = rb.getString(errorCode + "");
    }

    @Override
    public void setErrorCode(int errorCode, Object[] objects)
    {
        stateMap.get(currentStatePtr)
                .setCurrentErrorCode(errorCode);
        ResourceBundle rb =
                ResourceBundle.getBundle("oracle.opatchauto.oms.OMSErrorCodeErrorMsgRes",
                        Locale.getDefault());
        // The objects fill {0}, {1} and so on in the message pattern, in array order.
        errorMsg = MessageFormat.format(rb.getString(errorCode + ""),objects);
    }
}
