/*
 * A ProductDriverException subtype that only forwards its message, so it can be caught on its own.
 */
package oracle.opatchauto.oms.sdk.omspatchexceptions;

public class RepositoryConnectivityException extends ProductDriverException {

    public RepositoryConnectivityException(String errorMsg) {
        super(errorMsg);
    }
}
