/*
 * An exception type callers can catch apart from other session errors; it only forwards its
 * message.
 */
package oracle.opatchauto.oms.sdk.omspatchexceptions;

public class AnalyzeException extends OMSPatchingSessionException {

    public AnalyzeException(String errorMsg) {
        super(errorMsg);
    }

}
