/*
 * Runs rollback -id 39999999 on the home inherited from StandInSite. The test expects a non-zero
 * code and the not-installed message looked up by its OMSResID key.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertTrue;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

import org.junit.Test;

/**
 * omspatcher rollback -id of a patch that is not installed.
 */
public class OMSRollbackNotInstalledTest extends StandInSite
{
    @Test
    public void patchNotInstalledHasNothingToRollBack() throws Exception
    {
        int rc = run("rollback", "-id", "39999999");
        assertTrue(out.toString(), rc != 0);
        assertTrue(out.toString(), out.toString().contains(OLogger.getString(OMSResID.S_ROLLBACK_PATCHES_NOT_INSTALLED)));
    }
}
