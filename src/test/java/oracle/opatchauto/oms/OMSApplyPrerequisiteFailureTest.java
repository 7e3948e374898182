/*
 * Builds an OMS home and a copy of the sample system patch in a temporary folder and adds
 * prerequisite 39999999 to sub-patch 35000002. It then runs checkApplicable through
 * OPatchAuto.execute with System.out redirected to a buffer. The assertions read that buffer for
 * the prerequisite-failure exit code and for the report naming the failing sub-patches.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OMSApplyPrerequisiteFailureTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void subPatchWithMissingPrerequisitePatchFailsTheSession() throws Exception
    {
        File home = StandInHome.omsHome(tmp.newFolder("oms"));
        File patch = StandInHome.copy("patches/35000000", tmp.newFolder("35000000"));
        File inventory = new File(patch, "35000002/etc/config/inventory.xml");
        String xml = new String(Files.readAllBytes(inventory.toPath()), "UTF-8");
        Files.write(inventory.toPath(), xml.replace("<prereq_patches/>",
                "<prereq_patches><patch id=\"39999999\"/></prereq_patches>").getBytes("UTF-8"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush makes each println reach the buffer at once. The finally block restores the
        // real System.out even when execute throws, so later tests print normally.
        System.setOut(new PrintStream(out, true));
        int rc;
        try
        {
            rc = OPatchAuto.execute(new String[] { "checkApplicable", "-ph", patch.getPath(), "-oh", home.getPath() });
        }
        finally
        {
            System.setOut(stdout);
        }
        String console = out.toString();
        // the exit code is the error code of the failed phase
        assertEquals(console, OMSErrorCodeResID.S_OMS_PATCH_PATCH_PREREQ_FAILED, rc);
        // The message names both sub-patches, although only 35000002 gained the extra
        // prerequisite.
        assertTrue(console, console.contains("Prerequisite checks FAILED for sub-patch(es) \"35000001,35000002\""));
        assertTrue(console, console.contains("The following sub-patch(es) failed the prerequisite checks:"));
    }
}
