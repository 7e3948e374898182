/*
 * A ProductDriverException subtype that only forwards its message, so it can be caught on its own.
 */
package oracle.opatchauto.oms.sdk.omspatchexceptions;

public class CentralInventoryReadException extends ProductDriverException {

    public CentralInventoryReadException(String errorMsg) {
        super(errorMsg);
    }

}
