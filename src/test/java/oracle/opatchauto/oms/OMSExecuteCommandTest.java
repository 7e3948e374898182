/*
 * Performs a zero downtime apply with edition PATCH1, then runs the stored downtime part with
 * executeCommand. It checks that the home holds 35000001, the default database edition is PATCH1
 * and the OMS is running.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * omspatcher executeCommand: the downtime part of the zero downtime apply stored in the home.
 */
public class OMSExecuteCommandTest extends StandInSite
{
    @Test
    public void storedDowntimeRunPatchesTheHomeAndSwitchesTheEdition() throws Exception
    {
        assertEquals(0, omspatcher("apply", patch.getPath(), "-nzdt", "-create_edition", "-edition", "PATCH1"));

        int rc = run("executeCommand");
        assertEquals(out.toString(), 0, rc);
        assertTrue(new File(home, "inventory/oneoffs/35000001").isDirectory());
        // The expected value is a one-element list, so the query must return exactly one row and
        // it must be PATCH1.
        assertEquals(Arrays.asList("PATCH1"),
                     query("select property_value from database_properties where property_name = 'DEFAULT_EDITION'"));
        assertEquals("running", read("sysman/emctl/oms.state").trim());
    }
}
