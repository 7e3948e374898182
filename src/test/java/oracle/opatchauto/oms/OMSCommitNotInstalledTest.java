/*
 * Runs commit -id 35000001 through StandInHome.execute on a fresh OMS home where that patch was
 * never applied. The test expects a non-zero code and the OUI-68063 message, looked up through
 * OLogger.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * omspatcher commit -id of a patch that is not installed: nothing to commit, the command fails.
 */
public class OMSCommitNotInstalledTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commitOfAPatchNotInstalledFails() throws Exception
    {
        // getCanonicalFile resolves links in the temporary path before it is passed as -oh.
        File home = StandInHome.omsHome(tmp.newFolder("oms")).getCanonicalFile();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertNotEquals(out.toString(), 0, StandInHome.execute(out, "commit", "-id", "35000001", "-oh", home.getPath()));
        assertTrue(out.toString(), out.toString().contains(OLogger.getString("OUI-68063")));
    }
}
