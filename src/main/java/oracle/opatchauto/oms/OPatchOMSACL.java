package oracle.opatchauto.oms;

import oracle.opatchauto.oms.opatchomslogger.OLoggerACL;

/**
 * Access to the non-public members of OLogger for the classes of OMSPatcher.
 */
public class OPatchOMSACL
{
    private OPatchOMSACL()
    {
    }

    /**
     * Invokes the given static OLogger method for the caller; the caller's package must be allowed.
     */
    public static Object invokeOLogger(Object caller, String method, Object[] args) throws IllegalAccessException
    {
        return OLoggerACL.invokeOLogger(caller, method, args);
    }
}
