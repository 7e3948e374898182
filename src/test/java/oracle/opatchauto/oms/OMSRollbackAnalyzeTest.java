/*
 * Applies the sample system patch, records the page hierarchy file and the registered metadata,
 * then runs rollback -analyze for both sub-patches. The output must describe the MRS
 * de-registration step. Both sub-patches, both recorded files and the running OMS state must stay
 * as they were.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * omspatcher rollback -analyze: the steps are reported, the home stays as the apply left it.
 */
public class OMSRollbackAnalyzeTest extends StandInSite
{
    @Test
    public void analyzeChangesNothing() throws Exception
    {
        assertEquals(0, omspatcher("apply", patch.getPath()));
        // These reads happen after the apply, so the comparisons check only what the analyze run
        // could have changed.
        String pageHierarchy = read("sysman/metadata/pagehierarchy/emcore_pagehierarchy.xml");
        String registered = read("sysman/emctl/registered_metadata");

        int rc = run("rollback", "-id", "35000001,35000002", "-analyze");
        assertEquals(out.toString(), 0, rc);
        assertTrue(out.toString(), out.toString().contains("De-register MRS artifact \"pagehierarchy\""));
        assertTrue(new File(home, "inventory/oneoffs/35000001").exists());
        assertTrue(new File(home, "inventory/oneoffs/35000002").exists());
        assertEquals(pageHierarchy, read("sysman/metadata/pagehierarchy/emcore_pagehierarchy.xml"));
        assertEquals(registered, read("sysman/emctl/registered_metadata"));
        assertEquals("running", read("sysman/emctl/oms.state").trim());
    }
}
