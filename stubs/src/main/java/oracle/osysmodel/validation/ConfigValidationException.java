// Stand-in for the system model SDK's ConfigValidationException: a discovered configuration that the
// planning engine cannot handle.
package oracle.osysmodel.validation;

public class ConfigValidationException extends Exception
{
    public ConfigValidationException(String message)
    {
        super(message);
    }
}
