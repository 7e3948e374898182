/*
 * Installs sub-patch 35000001 directly through the OPatch SDK, then runs updateidenticalpatches
 * with the sample system patch. Through the printed message and a later lspatches run, it checks
 * that 35000001 now belongs to system patch 35000000.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * omspatcher updateidenticalpatches: a sub-patch of the system patch installed on its own gets the system patch ID.
 */
public class OMSUpdateIdenticalPatchesSessionTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void identicalInstalledPatchJoinsTheSystemPatch() throws Exception
    {
        File home = StandInHome.omsHome(tmp.newFolder("oms")).getCanonicalFile();
        File patch = StandInHome.copy("patches/35000000", tmp.newFolder("35000000"));
        // 35000001 installed by OPatch alone, without its system patch
        OPatchTarget target = new OPatchTarget(OPatchContext.getInstance(home.getPath(), null));
        // NApplyReport prepares the report for the one-element patch array, and NApply installs
        // from that report.
        target.NApply(target.NApplyReport(new OPatchPatch[] { new OPatchPatch(new File(patch, "35000001").getPath()) },
                                          new OPatchNApplyOptions()));
        // Releases the SDK context before the omspatcher runs below use the same home.
        OPatchContext.destroyContextReference();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(out.toString(), 0, StandInHome.execute(out, "updateidenticalpatches", patch.getPath(), "-oh", home.getPath()));
        assertTrue(out.toString(), out.toString().contains("\"35000000\" in the inventory of the identical patch(es) \"35000001\""));

        // The buffer is cleared so the lspatches pattern is matched against that run's output
        // alone.
        out.reset();
        assertEquals(0, StandInHome.execute(out, "lspatches", "-oh", home.getPath()));
        assertTrue(out.toString(), out.toString().matches("(?s).*\\s35000000\\s+35000001\\s.*"));
    }
}
