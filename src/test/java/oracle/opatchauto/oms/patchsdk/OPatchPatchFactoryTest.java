/*
 * Checks that OPatchPatchFactory.getPatchInstance reads a copy of the sample system patch 35000000
 * into an engineered-system variant with two singleton sub-patches and their automation actions in
 * order. A folder holding no patch yields null. An invalid apply automation XML in sub-patch
 * 35000001 rejects the whole system patch with a PatchPackageException that names the sub-patch.
 * Each test copies the patch into its own temporary folder before reading or editing it.
 */
package oracle.opatchauto.oms.patchsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.opatchauto.oms.StandInHome;
import oracle.opatchauto.oms.patchsdk.omsaction.OPatchOMSDeRegisterAction;
import oracle.opatchauto.oms.patchsdk.omsaction.OPatchOMSLifecycleAction;
import oracle.opatchauto.oms.patchsdk.omsaction.OPatchOMSRcuApplyAction;
import oracle.opatchauto.oms.patchsdk.omsaction.OPatchOMSRcuRollbackAction;
import oracle.opatchauto.oms.patchsdk.omsaction.OPatchOMSRegisterAction;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchEngineeredSystemVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchSingletonVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.PatchType;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.PatchVariant;
import oracle.osysmodel.patchsdk.PatchPackageException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OPatchPatchFactoryTest
{
    /**
     * Each test copies the patch into a fresh folder, so the edit made by one test is not seen by
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void systemPatchHasSubPatchesWithTheirAutomation() throws Exception
    {
        File patch = StandInHome.copy("patches/35000000", tmp.newFolder("35000000"));
        PatchVariant pv = OPatchPatchFactory.getPatchInstance(patch.getPath());

        assertEquals(PatchType.ENGSYSTEM, pv.getPatchType());
        assertEquals("35000000", pv.getPatchID());
        OPatchEngineeredSystemVariant system = (OPatchEngineeredSystemVariant) pv;
        // The system level carries four apply actions, and its first pre-rollback action is a
        // lifecycle action.
        assertEquals(4, system.getApplyAutomationActions().length);
        assertTrue(system.getPreRollbackAutomationActions()[0] instanceof OPatchOMSLifecycleAction);

        PatchVariant[] subPatches = pv.getSubPatches();
        assertEquals(2, subPatches.length);
        // The test relies on the core patch 35000001 coming first and the plug-in patch second.
        OPatchSingletonVariant core = (OPatchSingletonVariant) subPatches[0];
        assertEquals("35000001", core.getPatchID());
        // For 35000001, pre-apply opens with a lifecycle action, post-apply holds lifecycle, RCU
        // apply and register at indexes 0, 1 and 2, and post-rollback holds RCU rollback at 1 and
        // deregister at 2.
        assertTrue(core.getPreApplyAutomationActions()[0] instanceof OPatchOMSLifecycleAction);
        assertTrue(core.getPostApplyAutomationActions()[0] instanceof OPatchOMSLifecycleAction);
        assertTrue(core.getPostApplyAutomationActions()[1] instanceof OPatchOMSRcuApplyAction);
        assertTrue(core.getPostApplyAutomationActions()[2] instanceof OPatchOMSRegisterAction);
        assertTrue(core.getPostRollbackAutomationActions()[1] instanceof OPatchOMSRcuRollbackAction);
        assertTrue(core.getPostRollbackAutomationActions()[2] instanceof OPatchOMSDeRegisterAction);
        OPatchSingletonVariant plugin = (OPatchSingletonVariant) subPatches[1];
        // The plug-in sub-patch's first apply action is a register action for the plug-in id
        // oracle.sysman.db; its rollback opens with a deregister.
        assertEquals("oracle.sysman.db",
                ((OPatchOMSRegisterAction) plugin.getApplyAutomationActions()[0]).getPluginId());
        assertTrue(plugin.getRollbackAutomationActions()[0] instanceof OPatchOMSDeRegisterAction);
    }

    @Test
    public void directoryThatIsNoPatchIsNotRecognised() throws Exception
    {
        // An empty folder is not an error: the factory answers null.
        assertNull(OPatchPatchFactory.getPatchInstance(tmp.newFolder("empty").getPath()));
    }

    @Test
    public void invalidSubPatchAutomationFailsTheSystemPatch() throws Exception
    {
        File patch = StandInHome.copy("patches/35000000", tmp.newFolder("35000000"));
        // The apply automation XML of the core sub-patch inside the copied system patch.
        Path automation = patch.toPath().resolve("35000001/etc/config/apply_automation.xml");
        // Dropping the service attribute makes the XML invalid; the factory must fail the parent
        // patch, not skip the sub-patch.
        Files.writeString(automation, Files.readString(automation).replace("service=\"pagehierarchy\"", ""));
        try
        {
            OPatchPatchFactory.getPatchInstance(patch.getPath());
            fail("a sub-patch with an invalid automation XML was accepted");
        }
        catch (PatchPackageException e)
        {
            // The message must name the sub-patch so the bad XML can be found; assertTrue prints
            // the message on failure.
            assertTrue(e.getMessage(), e.getMessage().contains("35000001"));
        }
    }
}
