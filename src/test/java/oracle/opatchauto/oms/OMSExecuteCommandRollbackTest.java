/*
 * Takes the home through a zero downtime apply, its stored downtime run and a zero downtime
 * rollback with edition PATCH2, each through omspatcher. It then runs executeCommand and checks
 * that both sub-patches have left the inventory.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

/**
 * omspatcher executeCommand: the downtime part of the zero downtime rollback stored in the home.
 */
public class OMSExecuteCommandRollbackTest extends StandInSite
{
    @Test
    public void storedDowntimeRunRollsBackTheSubPatches() throws Exception
    {
        assertEquals(0, omspatcher("apply", patch.getPath(), "-nzdt", "-create_edition", "-edition", "PATCH1"));
        assertEquals(0, omspatcher("executeCommand"));
        // Only 35000001 is named here, yet the assertions below require 35000002 to be gone as
        // well.
        assertEquals(0, omspatcher("rollback", "-id", "35000001", "-nzdt", "-edition", "PATCH2"));

        int rc = run("executeCommand");
        assertEquals(out.toString(), 0, rc);
        assertFalse(new File(home, "inventory/oneoffs/35000001").exists());
        assertFalse(new File(home, "inventory/oneoffs/35000002").exists());
    }
}
