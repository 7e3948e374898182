package oracle.opatchauto.oms;

/**
 * Base of the OMSPatcher command sessions. Each session implements its own process(...) form,
 * which OPatchAuto calls.
 */
public class OMSPatchingSession
{
    /** The command or internal name of the session */
    protected String sessionName = "";

    /** True when the session does not change the Oracle home */
    protected boolean readOnly = false;

    protected OMSPatchingSession(String sessionName, boolean readOnly)
    {
        this.sessionName = sessionName;
        this.readOnly = readOnly;
    }

    /**
     * Returns the version of OMSPatcher.
     */
    public static String getVersion()
    {
        return Version.version;
    }
}
