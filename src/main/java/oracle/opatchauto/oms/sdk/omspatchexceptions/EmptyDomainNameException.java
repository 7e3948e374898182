/*
 * A ProductDriverException subtype that only forwards its message, so it can be caught on its own.
 */
package oracle.opatchauto.oms.sdk.omspatchexceptions;

public class EmptyDomainNameException extends ProductDriverException {

    public EmptyDomainNameException(String errorMsg) {
        super(errorMsg);
    }

}
