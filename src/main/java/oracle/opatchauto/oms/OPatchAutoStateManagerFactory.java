package oracle.opatchauto.oms;

/**
 * Gives the state manager of the running session.
 */
public class OPatchAutoStateManagerFactory
{
    private static OPatchAutoStateManager stateManager = null;

    /**
     * Returns the state manager of the session, created on first use. Never null.
     *
     * @return OPatchAutoStateManager
     */
    public static synchronized OPatchAutoStateManager getInstance()
    {
        if (stateManager == null)
        {
            stateManager = new OMSApplySessionStateManager(OPatchOMSEnv.getPatchTopLocation());
        }
        return stateManager;
    }
}
