// Stand-in for OPatch's AutomationXMLValidationException: an automation XML that can't be read or is not valid
// against automation.xsd.
package oracle.opatch.system.automation;

public class AutomationXMLValidationException extends Exception
{
    public AutomationXMLValidationException(String message, Exception cause)
    {
        super(message, cause);
    }
}
