/*
 * Base type for the session exceptions beside it; it adds a recommendation string to the message,
 * which starts empty and can be set after the exception is built, before it is thrown or while it
 * is handled.
 */
package oracle.opatchauto.oms.sdk.omspatchexceptions;

import oracle.opatchauto.oms.sdk.PatchingSessionException;

public class OMSPatchingSessionException extends PatchingSessionException {

    /**
     * Empty rather than null by default, so callers can append or print it without a null check
     * unless null is set.
     */
    private String recommendation = "";

    public OMSPatchingSessionException(String errorMsg) {
        super(errorMsg);
    }

    public String getRecommendation() {
        return this.recommendation;
    }

    public void setRecommendation(final String recommendation) {
        this.recommendation = recommendation;
    }
}
