/*
 * Tests lspatches through OPatchAuto.execute, with System.out swapped once for the whole class to
 * a shared buffer that each test empties first. One test expects the installed patch row of a
 * fresh OMS home. The other passes an empty folder and expects the inventory-read error code and
 * message.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class OMSLsPatchesSessionTest
{
    /**
     * The buffer is static so it outlives each test instance and the class-level capture and
     * restore can reach it.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void captureConsole()
    {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @AfterClass
    public static void restoreConsole()
    {
        System.setOut(stdout);
    }

    @Before
    public void clearConsole()
    {
        // Without the reset, the assertions would also see output from earlier tests.
        out.reset();
        // each test names its own home: no inventory pointer kept from the previous one
        OPatchOMSEnv.setInvPtrLoc(null);
    }

    @Test
    public void listsInstalledPatchWithItsSystemPatch() throws Exception
    {
        File home = StandInHome.omsHome(tmp.newFolder());
        assertEquals(0, OPatchAuto.execute(new String[] { "lspatches", "-oh", home.getPath() }));
        assertTrue(out.toString(), out.toString().matches(
                "(?s).*oracle\\.sysman\\.top\\.oms/13\\.5\\.0\\.0\\.0\\s+Core\\s+34000000\\s+34000001\\s.*"));
    }

    @Test
    public void homeWithoutInventoryFails() throws Exception
    {
        // An empty folder has no inventory, which drives lspatches into its inventory-read
        // failure.
        File home = tmp.newFolder();
        assertEquals(OMSErrorCodeResID.S_OMS_PATCH_OUI_INVENTORY_READ_ERROR,
                     OPatchAuto.execute(new String[] { "lspatches", "-oh", home.getPath() }));
        assertTrue(out.toString().contains(OLogger.getString(OMSResID.S_NO_INVENTORY_LSINV)));
    }
}
