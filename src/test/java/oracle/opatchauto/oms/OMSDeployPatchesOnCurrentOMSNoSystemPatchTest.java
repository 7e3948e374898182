/*
 * Writes a list file whose only line is an empty temporary folder and passes it to
 * deployPatchesOnCurrentOMS as -phBaseFile. The command must fail with the message that no valid
 * system patch was found.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * omspatcher deployPatchesOnCurrentOMS -phBaseFile of a file that lists no system patch fails with its message.
 */
public class OMSDeployPatchesOnCurrentOMSNoSystemPatchTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void phBaseFileWithoutSystemPatchFails() throws Exception
    {
        File home = StandInHome.omsHome(tmp.newFolder("oms"));
        File list = tmp.newFile("patches.txt");
        // The file holds the folder path and a newline, and the folder is empty, so nothing in it
        // can be read as a patch.
        Files.write(list.toPath(), (tmp.newFolder("notapatch").getPath() + "\n").getBytes("UTF-8"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int rc = StandInHome.execute(out, "deployPatchesOnCurrentOMS", "-phBaseFile", list.getPath(), "-oh", home.getPath());
        assertNotEquals(out.toString(), 0, rc);
        assertTrue(out.toString(), out.toString().contains("was not able to find atleast one valid System patch from 'phBaseFile'"));
    }
}
