/*
 * Runs checkApplicable on an unmodified copy of the sample system patch against a fresh OMS home,
 * with System.out captured in a buffer. It checks for exit code 0, both sub-patches reported as
 * applicable and installed 34000001 passing the rollback checks.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OMSApplyPrerequisiteSessionTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void systemPatchPassesPrerequisitesAndAutoRollbackChecks() throws Exception
    {
        File home = StandInHome.omsHome(tmp.newFolder("oms"));
        File patch = StandInHome.copy("patches/35000000", tmp.newFolder("35000000"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        int rc;
        try
        {
            rc = OPatchAuto.execute(new String[] { "checkApplicable", "-ph", patch.getPath(), "-oh", home.getPath() });
        }
        finally
        {
            // Restoring in finally keeps a throwing execute from leaving System.out pointed at the
            // buffer for the rest of the run.
            System.setOut(stdout);
        }
        String console = out.toString();
        assertEquals(console, 0, rc);
        assertTrue(console, console.contains("The following sub-patch(es) are applicable:"));
        assertTrue(console, console.contains("[35000001, 35000002]"));
        // 34000001 is the installed patch that the system patch replaces
        assertTrue(console, console.contains("The following patch(es) passed the rollback prerequisite checks:"));
        assertTrue(console, console.contains("[34000001]"));
        // checkApplicable changes nothing, so 34000001 is still installed afterwards.
        assertTrue(new File(home, "inventory/oneoffs/34000001").isDirectory());
    }
}
