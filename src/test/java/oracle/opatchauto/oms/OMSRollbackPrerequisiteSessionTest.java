/*
 * Runs checkApplicable -id 34000001 on a fresh OMS home with System.out redirected to a buffer. It
 * checks for exit code 0 and for a rollback summary that lists 34000001 as passing.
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

public class OMSRollbackPrerequisiteSessionTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void installedPatchPassesRollbackPrerequisites() throws Exception
    {
        File home = StandInHome.omsHome(tmp.newFolder("oms"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        int rc;
        try
        {
            // Given -id instead of -ph, checkApplicable reports rollback prerequisites for the
            // named installed patch, as the summary header asserted below shows.
            rc = OPatchAuto.execute(new String[] { "checkApplicable", "-id", "34000001", "-oh", home.getPath() });
        }
        finally
        {
            System.setOut(stdout);
        }
        String console = out.toString();
        assertEquals(console, 0, rc);
        assertTrue(console, console.contains("Rollback prerequisites analysis summary:"));
        assertTrue(console, console.contains("The following patch(es) passed the rollback prerequisite checks:"));
        assertTrue(console, console.contains("[34000001]"));
    }
}
