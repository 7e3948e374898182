package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * omspatcher apply -nzdt: the patch goes into a clone of the home while the home keeps running; the edition is
 * created and the downtime part is stored for omspatcher executeCommand.
 */
public class OMSApplyNZDTTest extends StandInSite
{
    @Test
    public void nzdtAppliesToTheClonedHomeAndStoresTheDowntimeRun() throws Exception
    {
        int rc = run("apply", patch.getPath(), "-nzdt", "-create_edition", "-edition", "PATCH1");
        assertEquals(out.toString(), 0, rc);

        // The clone sits beside the home under this fixed name.
        File clone = new File(home.getParentFile(), "cloneOMSHome_13500");
        assertTrue(new File(clone, "inventory/oneoffs/35000001").isDirectory());
        // The home itself keeps running unpatched until executeCommand runs.
        assertFalse("the home is not patched yet", new File(home, "inventory/oneoffs/35000001").exists());
        assertFalse("the OMS of the home was not stopped", new File(home, "sysman/emctl/oms.state").exists());
        assertTrue(query("select edition_name from dba_editions").contains("PATCH1"));
        // Metadata is registered from the clone path.
        assertTrue(read("sysman/emctl/registered_metadata").contains(clone.getPath()));
        // The resume file keeps the edition for the later executeCommand.
        assertTrue(read("cfgtoollogs/omspatcher/omspatcher_resume.properties").contains("edition=PATCH1"));
    }
}
