// Stand-in for the system-patch model library (model.util): bundle.xml was read but does not describe a system patch.
package model.util;

public class BundleValidationException extends Exception
{
    public BundleValidationException(String message)
    {
        super(message);
    }
}
