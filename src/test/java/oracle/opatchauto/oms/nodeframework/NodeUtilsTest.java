/*
 * Copies a small log file to a path whose parent folders do not exist and expects
 * NodeUtils.copyRecurse to throw a RuntimeException rather than return.
 */
package oracle.opatchauto.oms.nodeframework;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * NodeUtils' copy of log and backup files.
 */
public class NodeUtilsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileThatCannotBeWrittenFailsTheCopy() throws Exception
    {
        File log = tmp.newFile("opatch.log");
        Files.write(log.toPath(), "applied\n".getBytes("UTF-8"));
        try
        {
            // Neither missing nor folder exists under the temporary root, so the target cannot be
            // written.
            NodeUtils.copyRecurse(log, new File(tmp.getRoot(), "missing/folder/opatch.log"));
            fail("reported a copy to a folder that does not exist");
        }
        catch (RuntimeException expected)
        {
        }
    }
}
