// Stand-in for the OPatch SDK's OPatchException: the checked exception of the OPatch SDK stand-in.
package oracle.opatch.opatchsdk;

/**
 * Thrown when a patch, an Oracle home or its inventory can't be read, or a patch operation fails.
 */
public class OPatchException extends Exception
{
    public OPatchException(String message)
    {
        super(message);
    }

    public OPatchException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
