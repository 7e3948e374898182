/*
 * Stages the sample system patch in its own directory, appends a repository key to the properties
 * file and runs deployPatchesOnCurrentOMS with -analyze. The activity must be reported as
 * completed, with the oneoffs listing unchanged and sysman/emctl never created.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;

/**
 * omspatcher deployPatchesOnCurrentOMS -phBaseDir -analyze: the system patch of the directory is analyzed in a new
 * activity; the home stays as it is.
 */
public class OMSDeployPatchesOnCurrentOMSAnalyzeTest extends StandInSite
{
    @Test
    public void analyzeCompletesTheActivityAndLeavesTheHomeUnchanged() throws Exception
    {
        File stage = tmp.newFolder("stage");
        StandInHome.copy("patches/35000000", new File(stage, "35000000"));
        // Opening FileWriter in append mode keeps the entries already in properties and adds the
        // key line at the end.
        try (FileWriter w = new FileWriter(properties, true))
        {
            w.write("reposkey=sysman_pwd1\n");
        }
        // The oneoffs names are taken before the run so that the comparison below detects any
        // patch added or removed.
        String[] installed = new File(home, "inventory/oneoffs").list();

        int rc = run("deployPatchesOnCurrentOMS", "-phBaseDir", stage.getPath(), "-analyze");
        assertEquals(out.toString(), 0, rc);
        assertTrue(out.toString(), out.toString().matches("(?s).*Patching activity \"OMS_[^\"]+\": COMPLETED_WITH_SUCCESS.*"));

        assertEquals(Arrays.asList(installed), Arrays.asList(new File(home, "inventory/oneoffs").list()));
        assertFalse("no emctl ran", new File(home, "sysman/emctl").exists());
    }
}
