package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * omspatcher commit -id after apply -bitonly: the automation of the sub-patch is marked as done in its record.
 */
public class OMSCommitApplyAutomationSessionTest extends StandInSite
{
    @Test
    public void commitMarksTheAutomationAsDone() throws Exception
    {
        // the apply runs as the home's own omspatcher, in a process of its own
        ProcessBuilder apply = new ProcessBuilder(new File(home, "OMSPatcher/omspatcher").getPath(), "apply", patch.getPath(),
                "-bitonly", "-silent", "-property_file", properties.getPath(), "-oh", home.getPath());
        // A child process doesn't inherit this JVM's system properties, so the repository is
        // passed to it as an environment variable.
        apply.environment().put("OMSPATCHER_REPOSITORY", System.getProperty("oracle.jdbc.standin.repository"));
        File applyOut = tmp.newFile("apply.out");
        // Merged output goes to one file, which becomes the failure message if the apply fails.
        apply.redirectErrorStream(true).redirectOutput(applyOut);
        int rc = apply.start().waitFor();
        assertEquals(new String(Files.readAllBytes(applyOut.toPath()), "UTF-8"), 0, rc);
        String record = "inventory/oneoffs/35000001/etc/config/inventory.xml";
        // Before the commit, the record has no automation mark.
        assertFalse(read(record).contains("<autoDone>"));

        assertEquals(out.toString(), 0, StandInHome.execute(out, "commit", "-id", "35000001", "-oh", home.getPath()));
        assertTrue(read(record), read(record).contains("<autoDone>true</autoDone>"));
    }
}
