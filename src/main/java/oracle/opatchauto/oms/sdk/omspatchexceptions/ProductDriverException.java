/*
 * Middle layer: CentralInventoryReadException, EmptyDomainNameException and
 * RepositoryConnectivityException extend it, so one catch covers all three; it only forwards the
 * message.
 */
package oracle.opatchauto.oms.sdk.omspatchexceptions;

public class ProductDriverException extends OMSPatchingSessionException {

    public ProductDriverException(String errorMsg) {
        super(errorMsg);
    }
}
