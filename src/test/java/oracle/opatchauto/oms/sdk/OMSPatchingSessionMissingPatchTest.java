/*
 * Checks that the apply-deploy prerequisites of an OMS patching session fail when one of two
 * listed patches points at a folder that does not exist. The PatchingSessionException must name
 * that missing path. The activity the exception refers to is looked up again by its id and the
 * home, and must be COMPLETED_WITH_FAILURE.
 */
package oracle.opatchauto.oms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import oracle.opatchauto.oms.StandInHome;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SDK's prerequisites of two patches, the location of one of them missing (the sessions keep static state: a
 * class of its own).
 */
public class OMSPatchingSessionMissingPatchTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void missingPatchLocationFailsThePrerequisites() throws Exception
    {
        File home = StandInHome.omsHome(tmp.newFolder("oms")).getCanonicalFile();
        // Gives this test an empty repository folder of its own through the system property.
        System.setProperty("oracle.jdbc.standin.repository", tmp.newFolder("repository").getPath());

        PatchingSession session = PatchingSessionFactory.getInstance(PatchingSessionType.OMS_PATCHING);
        PatchingContext pc = session.getContext();
        pc.addNameValue(OMSPatchingOperationalParameters.ORACLE_HOME_PATH, home.getPath());
        pc.addNameValue(OMSPatchingOperationalParameters.OMS_REPOSITORY_SYSMAN_PASSWORD, "sysman_pwd1");
        File patch = StandInHome.copy("patches/35000000", tmp.newFolder("35000000"));
        // 36000000 is listed first, and its folder is never created under the temporary root.
        pc.addPatchesContext(new PatchRep.Builder("36000000", new File(tmp.getRoot(), "36000000").getPath()).build());
        pc.addPatchesContext(new PatchRep.Builder("35000000", patch.getPath()).build());

        try
        {
            session.runApplyDeployPrerequisites(pc);
            fail("the prerequisites of a patch location that does not exist succeeded");
        }
        catch (PatchingSessionException e)
        {
            // getActivityID of the exception leads back, through the factory, to the activity that
            // recorded the failure.
            assertTrue(e.getMessage(), e.getMessage().contains(new File(tmp.getRoot(), "36000000").getPath()));
            assertEquals(ActivityStatus.COMPLETED_WITH_FAILURE, PatchingSessionFactory.getCreatedActivity(
                    PatchingSessionType.OMS_PATCHING, e.getActivityID().getActivityIdentifier(), home.getPath()).getActivityStatus());
        }
    }
}
