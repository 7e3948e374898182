/*
 * Runs apply with -analyze and compares the home before and after the run. The report must name
 * sub-patch 35000001 and the pagehierarchy MRS registration. The installed patch list and a page
 * hierarchy file must be identical afterwards.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * omspatcher apply -analyze: the checks run and the steps are reported; the home and the repository stay as they are.
 */
public class OMSApplyAnalyzeTest extends StandInSite
{
    @Test
    public void analyzeReportsTheStepsAndLeavesTheHomeUnchanged() throws Exception
    {
        // These snapshots are taken before the run, and the assertions after it compare against
        // them.
        String pageHierarchy = read("sysman/metadata/pagehierarchy/emcore_pagehierarchy.xml");
        String[] installed = new File(home, "inventory/oneoffs").list();

        int rc = run("apply", patch.getPath(), "-analyze");
        assertEquals(out.toString(), 0, rc);
        assertTrue(out.toString(), out.toString().contains("[REPORT] OMSPatcher will do the following:"));
        assertTrue(out.toString(), out.toString().contains("Apply sub-patch(es) [ 35000001 ]"));
        assertTrue(out.toString(), out.toString().contains("Register MRS artifact \"pagehierarchy\""));

        // Comparing the listings catches any sub-patch the run would have recorded under
        // inventory/oneoffs.
        assertEquals(Arrays.asList(installed), Arrays.asList(new File(home, "inventory/oneoffs").list()));
        assertEquals(pageHierarchy, read("sysman/metadata/pagehierarchy/emcore_pagehierarchy.xml"));
        assertFalse("no emctl ran", new File(home, "sysman/emctl").exists());
    }
}
