// Stand-in for the system-patch SDK (oracle.osysmodel.patchsdk): a location can't be made into a patch package.
package oracle.osysmodel.patchsdk;

public class PatchPackageException extends Exception
{
    public PatchPackageException(String message)
    {
        super(message);
    }

    public PatchPackageException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
