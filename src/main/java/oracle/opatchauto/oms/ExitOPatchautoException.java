package oracle.opatchauto.oms;

/**
 * Ends the OMSPatcher session with the given exit code. The sessions rethrow it unchanged so
 * that it keeps its exit code up to OPatchAuto.
 */
public class ExitOPatchautoException extends OPatchautoException
{
    private int exitCode = 0;

    public ExitOPatchautoException(int exitCode, String msg)
    {
        super(msg);
        this.exitCode = exitCode;
    }

    public int getExitCode()
    {
        return exitCode;
    }
}
