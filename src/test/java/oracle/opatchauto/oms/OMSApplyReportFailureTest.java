/*
 * Makes apply fail while OPatch analyzes the patches. It checks that the console shows the failure
 * and that the command returns the inventory-read error code.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * omspatcher apply when OPatch can't analyze the patches (its log folder can't be made).
 */
public class OMSApplyReportFailureTest extends StandInSite
{
    @Test
    public void failedApplyReportIsShownOnTheConsole() throws Exception
    {
        new File(home, "cfgtoollogs").mkdirs();
        // A plain file named cfgtoollogs/opatch stops a directory of that name from being made
        // there, which is what makes creating the OPatch log folder fail.
        new File(home, "cfgtoollogs/opatch").createNewFile();

        int rc = run("apply", patch.getPath());
        assertEquals(out.toString(), OMSErrorCodeResID.S_OMS_PATCH_OUI_INVENTORY_READ_ERROR, rc);
        assertTrue(out.toString(), out.toString().contains("OMSPatcher failed: Can't write the OPatch log"));
    }
}
