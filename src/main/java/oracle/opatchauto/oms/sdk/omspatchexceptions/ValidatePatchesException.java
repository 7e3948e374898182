/*
 * An OMSPatchingSessionException subtype that only forwards its message, so it can be caught on
 * its own.
 */
package oracle.opatchauto.oms.sdk.omspatchexceptions;

public class ValidatePatchesException extends OMSPatchingSessionException {

    public ValidatePatchesException(String errorMsg) {
        super(errorMsg);
    }

}
