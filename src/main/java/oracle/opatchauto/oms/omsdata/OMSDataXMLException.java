package oracle.opatchauto.oms.omsdata;

/**
 * Unchecked exception thrown when the OMS data XML support cannot be set up
 * or the XML does not contain valid automation data.
 *
 */
public class OMSDataXMLException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it. The message may be null.
     */
    public OMSDataXMLException(String message, Throwable t)
    {
        super(message, t);
    }
}
