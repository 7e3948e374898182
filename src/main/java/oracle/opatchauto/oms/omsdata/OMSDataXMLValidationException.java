package oracle.opatchauto.oms.omsdata;

/**
 * Validation exception thrown by OMSDataHelper when trying to validate a given OMS data file against omsdata.xsd
 *
 *
 */
public class OMSDataXMLValidationException extends Exception
{
    /**
     * Checked, and the cause is limited to Exception rather than any Throwable.
     */
    public OMSDataXMLValidationException(String message, Exception t)
    {
        super(message, t);
    }
}
