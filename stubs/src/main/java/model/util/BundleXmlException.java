// Stand-in for the system-patch model library (model.util): bundle.xml can't be read or parsed.
package model.util;

public class BundleXmlException extends Exception
{
    public BundleXmlException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
