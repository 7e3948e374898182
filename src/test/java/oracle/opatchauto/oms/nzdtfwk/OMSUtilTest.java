/*
 * Checks how OMSUtil clones an OMS home into a cloneOMSHome_13500 folder beside it. The cloning is
 * reached both through main, run in a separate JVM, and through cloneHome called directly. Each
 * test builds its own home under the TemporaryFolder. The direct calls must throw a
 * RuntimeException when the folder is not a home, when attachHome.sh is missing or when a file
 * cannot be copied. The main run instead must exit with status 0 and leave no clone folder.
 */
package oracle.opatchauto.oms.nzdtfwk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import oracle.opatchauto.oms.StandInHome;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OMSUtil's main, which clones an OMS home beside it, on a folder that is not an OMS home; OMSUtil.cloneHome, which
 * clones a copy of the stand-in home for a zero downtime session.
 */
public class OMSUtilTest
{
    /**
     * The rule gives each test a fresh root folder and deletes it afterwards; a clone made beside
     * a home lands inside that root too.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void folderThatIsNotAnOMSHomeIsNotCloned() throws Exception
    {
        File folder = tmp.newFolder("not_a_home");
        // The child JVM gets target/classes plus the dependency classpath read from
        // target/classpath.txt; trim drops a trailing newline that would otherwise end up in the
        // last entry, and the build must have written that file first.
        String classPath = new File("target/classes").getAbsolutePath() + File.pathSeparator
                + new String(Files.readAllBytes(Paths.get("target/classpath.txt")), "UTF-8").trim();
        // Output and errors are merged into one temporary file, so the child cannot block on a
        // full pipe that nobody reads.
        Process p = new ProcessBuilder("java", "-cp", classPath, OMSUtil.class.getName(), folder.getPath(), "clone")
                .redirectErrorStream(true).redirectOutput(tmp.newFile()).start();
        // main must end normally for a folder that is not a home; the refusal shows only in the
        // missing clone folder.
        assertEquals(0, p.waitFor());
        assertFalse(new File(tmp.getRoot(), "cloneOMSHome_13500").exists());
    }

    @Test(timeout = 60000)
    public void attachScriptWritingMuchOutputDoesNotHangTheCloning() throws Exception
    {
        File home = StandInHome.omsHome(new File(tmp.newFolder("chatty"), "oms"));
        // The script prints 300000 'x' characters and a newline; if the cloning stopped reading
        // that output, the 60-second timeout turns the hang into a failure.
        Files.write(new File(home, "oui/bin/attachHome.sh").toPath(),
                "#!/bin/sh\nhead -c 300000 /dev/zero | tr '\\0' x\necho\n".getBytes("UTF-8"));

        OMSUtil.cloneHome(home.getPath());

        // The clone is a sibling of the home, e.g. .../chatty/cloneOMSHome_13500 for the home
        // .../chatty/oms, and must carry the home's sysman config.
        assertTrue(new File(home.getParentFile(), "cloneOMSHome_13500/sysman/config/emInstanceMapping.properties").isFile());
    }

    @Test
    public void cloneThatCannotBeAttachedFails() throws Exception
    {
        File home = StandInHome.omsHome(new File(tmp.newFolder("noattach"), "oms"));
        // Asserting on delete proves the script existed, so the expected failure comes from its
        // absence and not from a home that never had one.
        assertTrue(new File(home, "oui/bin/attachHome.sh").delete());
        try
        {
            OMSUtil.cloneHome(home.getPath());
            fail("cloned without attaching the clone");
        }
        catch (RuntimeException expected)
        {
        }
    }

    @Test
    public void fileThatCannotBeCopiedFailsTheCloning() throws Exception
    {
        File home = StandInHome.omsHome(new File(tmp.newFolder("dangling"), "oms"));
        // A relative link whose target does not exist, so the content behind it cannot be read;
        // the clone must throw rather than skip the file.
        Files.createSymbolicLink(new File(home, "sysman/config/gone.properties").toPath(), Paths.get("removed.properties"));
        try
        {
            OMSUtil.cloneHome(home.getPath());
            fail("cloned without sysman/config/gone.properties");
        }
        catch (RuntimeException expected)
        {
        }
    }

    @Test
    public void folderThatIsNotAnOMSHomeFailsTheCloning() throws Exception
    {
        try
        {
            // An empty folder makes cloneHome throw instead of reporting a clone.
            OMSUtil.cloneHome(tmp.newFolder("not_a_home").getPath());
            fail("reported a clone of a folder that is not an OMS home");
        }
        catch (RuntimeException expected)
        {
        }
    }
}
