package oracle.opatchauto.oms.nzdtfwk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OMSUtil's main, which clones an OMS home beside it, on a folder that is not an OMS home.
 */
public class OMSUtilTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void folderThatIsNotAnOMSHomeIsNotCloned() throws Exception
    {
        File folder = tmp.newFolder("not_a_home");
        String classPath = new File("target/classes").getAbsolutePath() + File.pathSeparator
                + new String(Files.readAllBytes(Paths.get("target/classpath.txt")), "UTF-8").trim();
        Process p = new ProcessBuilder("java", "-cp", classPath, OMSUtil.class.getName(), folder.getPath(), "clone")
                .redirectErrorStream(true).redirectOutput(tmp.newFile()).start();
        assertEquals(0, p.waitFor());
        assertFalse(new File(tmp.getRoot(), "cloneOMSHome_13500").exists());
    }
}
