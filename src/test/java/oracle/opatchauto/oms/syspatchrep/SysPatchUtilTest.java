/*
 * Checks that SysPatchUtil.filterCandidateSubsetsAndIdenticalPatches leaves two sub-patches
 * APPLICABLE: one belonging to a home other than the given Oracle home, and one with no home at
 * all.
 */
package oracle.opatchauto.oms.syspatchrep;

import static org.junit.Assert.assertEquals;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.StandInHome;
import oracle.opatchauto.oms.invoperation.OMSInstalledComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SysPatchUtilTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** a sub-patch of the sample system patch, applicable to the component */
    private static SubPatch applicable(String id, String component) throws Exception
    {
        // The sub-patch reads the sample patch folder stubs/patches/35000000 relative to the
        // working directory; its component gets the given name, version 13.5.0.0.0, and status
        // starts APPLICABLE.
        SubPatch sp = new SubPatch(new OPatchPatch("stubs/patches/35000000/" + id));
        sp.setComponent(new OMSInstalledComponent(false, component, "13.5.0.0.0", component, ""));
        sp.setApplicableStatus(Applicability.APPLICABLE);
        return sp;
    }

    @Test
    public void subPatchesOfNoListedHomeAreLeftApplicable() throws Exception
    {
        String oh = StandInHome.omsHome(tmp.newFolder("oms")).getCanonicalPath();
        SubPatch otherHome = applicable("35000001", "oracle.sysman.top.oms");
        otherHome.setOHRep(new OHRep(tmp.newFolder("other").getPath(), "other"));
        SubPatch noHome = applicable("35000002", "oracle.sysman.db.oms.plugin");

        // The first argument is null; neither sub-patch belongs to oh, so neither may be marked
        // otherwise.
        SysPatchUtil.filterCandidateSubsetsAndIdenticalPatches(null, new SubPatch[] { otherHome, noHome }, oh);
        assertEquals(Applicability.APPLICABLE, otherHome.getApplicableStatus());
        assertEquals(Applicability.APPLICABLE, noHome.getApplicableStatus());
    }
}
