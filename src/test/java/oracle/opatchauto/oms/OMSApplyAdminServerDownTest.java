package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * omspatcher apply while the admin server of the domain is not running.
 */
public class OMSApplyAdminServerDownTest extends StandInSite
{
    @Test
    public void adminServerNotRunningEndsTheAdminServerPhase() throws Exception
    {
        // With the admin server down, the session stops before any rollback, so 34000001 is still
        // installed.
        adminServer.stop();
        adminServer = null;
        int rc = run("apply", patch.getPath());
        assertEquals(out.toString(), 237, rc);
        assertTrue(new File(home, "inventory/oneoffs/34000001").exists());
    }
}
