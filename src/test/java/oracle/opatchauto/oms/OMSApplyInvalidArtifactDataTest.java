/*
 * Overwrites artifact_apply.xml of sub-patch 35000001 with truncated XML and runs apply. The test
 * expects a failure, no inventory entry for 35000001 and no OMS state file.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * omspatcher apply of a system patch whose sub-patch has deploy data that can't be read.
 */
public class OMSApplyInvalidArtifactDataTest extends StandInSite
{
    @Test
    public void unreadableDeployDataStopsTheSessionBeforeAnyOperation() throws Exception
    {
        Files.write(new File(patch, "35000001/etc/config/artifact_apply.xml").toPath(), "<broken".getBytes("UTF-8"));

        int rc = run("apply", patch.getPath());
        // No particular error code is required, only a non-zero one.
        assertNotEquals(out.toString(), 0, rc);
        assertFalse(new File(home, "inventory/oneoffs/35000001").exists());
        assertFalse("the OMS was not stopped", new File(home, "sysman/emctl/oms.state").exists());
    }
}
