/*
 * Each test builds a fresh OMS home under a temporary folder and registers an OPatch context for
 * it. ESysPatchMetadataCommit then reads that home's inventory to find which of the given homes
 * carry a patch, or to build its rollback and commit maps.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import oracle.opatch.opatchsdk.OPatchContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The installed patches of the stand-in home (34000001 of system patch 34000000) looked up per Oracle home.
 */
public class ESysPatchMetadataCommitTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;

    @Before
    public void openHome() throws Exception
    {
        home = StandInHome.omsHome(tmp.newFolder("oms")).getCanonicalFile();
        // OPatchOMSEnv is set through a static call, so the context must be in place before any
        // ESysPatchMetadataCommit call in a test.
        OPatchOMSEnv.setOPatchContext(OPatchContext.getInstance(home.getPath(), null));
    }

    @Test
    public void validOracleHomeIsTheFirstHomeWithThePatch()
    {
        // The second home is never created, so only the first can carry 34000001, and it is the
        // one expected.
        assertEquals(home.getPath(), ESysPatchMetadataCommit.getValidOracleHome(
                new String[] { home.getPath(), home.getPath() + "_other" }, "34000001"));
    }

    @Test
    public void unreadableInstalledPatchFailsTheRollbackAndCommitMaps() throws Exception
    {
        // This is a record for another patch, 39999999, holding truncated XML. Reading the
        // installed patches of the home then fails, even though the patch asked about is 34000001.
        File record = new File(home, "inventory/oneoffs/39999999/etc/config/inventory.xml");
        record.getParentFile().mkdirs();
        Files.write(record.toPath(), "<broken".getBytes("UTF-8"));
        try
        {
            ESysPatchMetadataCommit.getRollbackPatchOracleHomeMap(new ArrayList<String>(), new String[] { home.getPath() }, "34000001");
            fail("the rollback map of an unreadable inventory");
        }
        catch (RuntimeException e)
        {
            // Both maps fail with the same fixed message, whatever the underlying parse error was.
            assertEquals("Failed to get details of the patch from oracle home inventory.", e.getMessage());
        }
        try
        {
            ESysPatchMetadataCommit.getCommitPatchOracleHomeMap(new ArrayList<String>(), new String[] { home.getPath() }, "34000001");
            fail("the commit map of an unreadable inventory");
        }
        catch (RuntimeException e)
        {
            assertEquals("Failed to get details of the patch from oracle home inventory.", e.getMessage());
        }
    }
}
