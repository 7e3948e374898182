/*
 * An OMSPatchingSessionException subtype that only forwards its message, so it can be caught on
 * its own.
 */
package oracle.opatchauto.oms.sdk.omspatchexceptions;

public class UnSupportedPatchOperationException extends OMSPatchingSessionException {

    public UnSupportedPatchOperationException(String errorMsg) {
        super(errorMsg);
    }
}
