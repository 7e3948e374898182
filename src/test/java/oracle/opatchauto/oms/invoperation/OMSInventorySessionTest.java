/*
 * Points the installer's inventory pointer property at the oraInst.loc of a copied OMS home, then
 * asks OMSInventorySession to lock and read the inventory for a different folder that the
 * inventory does not list. Any exception counts as the expected outcome, and the property is
 * cleared in finally so later tests see no pointer.
 */
package oracle.opatchauto.oms.invoperation;

import static org.junit.Assert.fail;

import java.io.File;

import oracle.opatchauto.oms.StandInHome;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OMSInventorySessionTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void homeNotInTheInventoryFailsTheRead() throws Exception
    {
        File home = StandInHome.omsHome(tmp.newFolder("oms")).getCanonicalFile();
        // This property names the inventory pointer file used for the read.
        System.setProperty("oracle.installer.invPtrLoc", new File(home, "oraInst.loc").getPath());
        try
        {
            // The session is created for an empty folder that the home's inventory does not
            // register.
            new OMSInventorySession(tmp.newFolder("other").getCanonicalPath()).lockAndReadInventory();
            fail("read the inventory of a home the central inventory does not list");
        }
        catch (Exception e)
        {
            // the home is not registered
        }
        finally
        {
            System.clearProperty("oracle.installer.invPtrLoc");
        }
    }
}
