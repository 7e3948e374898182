/*
 * Adds a second installed member of a system patch to the copied home's inventory by copying the
 * one-off folder of 34000001 as 34000002 and renumbering its inventory.xml. It then checks the
 * rollback map for that home. By default both members are listed; with false only the requested
 * patch is listed; an id the home lacks gives an empty map.
 */
package oracle.opatchauto.oms.nodeframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StandInHome;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OracleHomePatchMapUtilTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rollbackMapTakesTheSystemPatchMembersExceptForAutoRollback() throws Exception
    {
        String oh = StandInHome.omsHome(tmp.newFolder()).getCanonicalPath();
        // a second installed member of system patch 34000000
        Path inv = StandInHome.copy("oms_home/inventory/oneoffs/34000001", new File(oh, "inventory/oneoffs/34000002"))
            .toPath().resolve("etc/config/inventory.xml");
        String xml = new String(Files.readAllBytes(inv), StandardCharsets.UTF_8);
        // Only the number attribute changes, so every other detail of the copy, including its
        // system patch, matches 34000001.
        Files.write(inv, xml.replace("number=\"34000001\"", "number=\"34000002\"").getBytes(StandardCharsets.UTF_8));
        // The OPatch context is static in OPatchOMSEnv and is set from the edited home before the
        // map is built.
        OPatchOMSEnv.setOPatchContext(OPatchContext.getInstance(oh, null));

        HashMap<String, LinkedList<String>> all = OracleHomePatchMapUtil.getRollbackPatchOHMap(oh, new String[] { "34000001" });
        // The map is keyed by home path; 34000001 brings in 34000002, the other member of its
        // system patch, in this order.
        assertEquals(Arrays.asList("34000001", "34000002"), all.get(oh));

        // With false, only the patch that was asked for is listed.
        HashMap<String, LinkedList<String>> only = OracleHomePatchMapUtil.getRollbackPatchOHMap(oh, new String[] { "34000001" }, false);
        assertEquals(Arrays.asList("34000001"), only.get(oh));

        // For an id the home does not have, no entry is made, not even an empty list for the home.
        assertTrue(OracleHomePatchMapUtil.getRollbackPatchOHMap(oh, "36000000").isEmpty());
    }
}
