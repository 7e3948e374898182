/*
 * Rewrites the inventory of sub-patch 35000002 so that it lists prerequisite patch 39999999, then
 * runs apply. The session must end with the prerequisite-failure code before it changes anything:
 * installed 34000001 stays, 35000001 is never added and no OMS state file appears.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * omspatcher apply of a system patch whose sub-patch fails its binary prerequisite checks.
 */
public class OMSApplyFailedPrerequisiteTest extends StandInSite
{
    @Test
    public void failedPrerequisiteStopsTheSessionBeforeAnyOperation() throws Exception
    {
        File inventory = new File(patch, "35000002/etc/config/inventory.xml");
        // The edit works only if the file holds the exact empty text <prereq_patches/>; otherwise
        // replace changes nothing and apply would not stop here.
        Files.write(inventory.toPath(), new String(Files.readAllBytes(inventory.toPath()), "UTF-8").replace(
                "<prereq_patches/>", "<prereq_patches><patch id=\"39999999\"/></prereq_patches>").getBytes("UTF-8"));

        int rc = run("apply", patch.getPath());
        assertEquals(out.toString(), OMSErrorCodeResID.S_OMS_PATCH_PATCH_PREREQ_FAILED, rc);
        // 34000001 is still present, so nothing was rolled back before the prerequisite check
        // failed.
        assertTrue(new File(home, "inventory/oneoffs/34000001").exists());
        assertFalse(new File(home, "inventory/oneoffs/35000001").exists());
        assertFalse("the OMS was not stopped", new File(home, "sysman/emctl/oms.state").exists());
    }
}
