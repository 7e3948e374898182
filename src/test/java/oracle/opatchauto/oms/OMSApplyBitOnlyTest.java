/*
 * Runs apply with -bitonly against the home and patch inherited from StandInSite. It checks that
 * both sub-patch directories reach the inventory while sysman/emctl is never created, so no
 * deployment step touched the home.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

import org.junit.Test;

/**
 * omspatcher apply -bitonly: the binaries of the sub-patches go in; nothing is deployed.
 */
public class OMSApplyBitOnlyTest extends StandInSite
{
    @Test
    public void bitOnlyAppliesTheBinariesWithoutDeployment() throws Exception
    {
        int rc = run("apply", patch.getPath(), "-bitonly");
        assertEquals(out.toString(), 0, rc);
        assertTrue(new File(home, "inventory/oneoffs/35000001").isDirectory());
        assertTrue(new File(home, "inventory/oneoffs/35000002").isDirectory());
        // The bit-only warning asserted next is looked up through OLogger by its OMSResID key, so
        // the test follows the resource bundle rather than a copied text.
        assertFalse("no repository step, no metadata registered", new File(home, "sysman/emctl").exists());
        assertTrue(out.toString(), out.toString().contains(OLogger.getString(OMSResID.S_OMS_BIT_ONLY_DEPLOYMENT_WARN)));
    }
}
