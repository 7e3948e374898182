/*
 * Records two home files before the apply, applies the sample system patch, then rolls back
 * 35000001 alone. The test expects both sub-patches gone, both files back to their recorded
 * content, the page hierarchy metadata unregistered and the OMS running.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * omspatcher rollback of the sub-patches of the sample system patch, applied before on the same home copy.
 */
public class OMSRollbackSessionTest extends StandInSite
{
    @Test
    public void subPatchesAreRolledBackAndUndeployed() throws Exception
    {
        // These are read before the apply, so the rollback must restore the exact pre-apply
        // content.
        String pageHierarchy = read("sysman/metadata/pagehierarchy/emcore_pagehierarchy.xml");
        String dbPlugin = read("plugins/oracle.sysman.db.oms.plugin_13.5.1.0.0/metadata/db_plugin.xml");
        assertEquals(0, omspatcher("apply", patch.getPath()));
        assertTrue(read("sysman/emctl/registered_metadata").contains("pagehierarchy|core|"));

        int rc = run("rollback", "-id", "35000001");
        assertEquals(out.toString(), 0, rc);
        assertFalse(new File(home, "inventory/oneoffs/35000001").exists());
        assertFalse("the sibling sub-patch goes with it", new File(home, "inventory/oneoffs/35000002").exists());
        assertEquals(pageHierarchy, read("sysman/metadata/pagehierarchy/emcore_pagehierarchy.xml"));
        assertEquals(dbPlugin, read("plugins/oracle.sysman.db.oms.plugin_13.5.1.0.0/metadata/db_plugin.xml"));
        // Any remaining text naming pagehierarchy in the registration file fails the test.
        assertFalse(read("sysman/emctl/registered_metadata").contains("pagehierarchy"));
        assertEquals("running", read("sysman/emctl/oms.state").trim());
    }
}
