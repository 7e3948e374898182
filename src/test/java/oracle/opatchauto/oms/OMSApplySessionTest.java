/*
 * Applies the sample system patch through run, then checks the end state of the home. The replaced
 * 34000001 is gone, and the page hierarchy file of 35000001 is copied exactly. Metadata and
 * repository patch records are written, and the OMS is running again. A separate lspatches run
 * then confirms that both sub-patches are listed under system patch 35000000.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * omspatcher apply of the sample system patch on a copy of the stand-in home, the stand-in admin server running.
 */
public class OMSApplySessionTest extends StandInSite
{
    @Test
    public void systemPatchIsAppliedAndDeployed() throws Exception
    {
        int rc = run("apply", patch.getPath());
        assertEquals(out.toString(), 0, rc);

        assertFalse("34000001 is rolled back", new File(home, "inventory/oneoffs/34000001").exists());
        assertEquals(new String(Files.readAllBytes(new File(patch,
                "35000001/files/sysman/metadata/pagehierarchy/emcore_pagehierarchy.xml").toPath()), "UTF-8"),
                read("sysman/metadata/pagehierarchy/emcore_pagehierarchy.xml"));
        assertTrue(read("sysman/emctl/registered_metadata").contains("pagehierarchy|core|"));
        assertTrue(read("sysman/emctl/repos_patches").contains("35000001"));
        assertEquals("running", read("sysman/emctl/oms.state").trim());
        // the system patch is kept for the rollback of its sub-patches
        assertTrue(new File(OPatchOMSEnv.getPatchStorageDirectoryPath(home.getPath(),
                OMSSessionHelper.getCookedPatchID(home.getPath(), "35000002")), "original_patch/bundle.xml").isFile());

        // The buffer is reset so the patterns below match the lspatches output alone, not the
        // earlier apply output.
        out.reset();
        assertEquals(0, StandInHome.execute(out, "lspatches", "-oh", home.getPath()));
        // (?s) lets .* cross line breaks, and the pattern allows only whitespace between 35000000
        // and the sub-patch ID.
        assertTrue(out.toString(), out.toString().matches("(?s).*\\s35000000\\s+35000001\\s.*"));
        assertTrue(out.toString(), out.toString().matches("(?s).*\\s35000000\\s+35000002\\s.*"));
    }
}
