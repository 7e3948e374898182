/*
 * Runs the SDK end to end on a home built by StandInHome. It points the home's connect descriptor
 * at a SID unique to this run, runs the apply-deploy prerequisites of 35000000, then applies and
 * deploys it. Each activity is looked up again through PatchingSessionFactory by its id and the
 * home. Success means both activities and the patch's own status are COMPLETED_WITH_SUCCESS and
 * inventory/oneoffs holds 35000001 and 35000002. After the test, files in the repository folder
 * under java.io.tmpdir whose names start with that SID are deleted.
 */
package oracle.opatchauto.oms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.opatchauto.oms.StandInHome;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SDK on a copy of the stand-in home: the prerequisites of the sample system patch, then its apply and deploy
 * (omspatcher apply as a child process), each activity found again by its id.
 */
public class OMSPatchingSessionTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** the child process reaches the repository of the home's descriptor in the stand-in's default folder */
    private final String sid = "sdk" + System.nanoTime();

    @After
    public void dropRepository()
    {
        // listFiles returns null when the folder does not exist, e.g. when nothing reached the
        // repository; the loop then runs over an empty array.
        File[] files = new File(System.getProperty("java.io.tmpdir"), "omspatcher-repository").listFiles((d, n) -> n.startsWith(sid));
        for (File f : files == null ? new File[0] : files)
            f.delete();
    }

    @Test
    public void prerequisitesThenApplyAndDeploy() throws Exception
    {
        File home = StandInHome.omsHome(tmp.newFolder("oms")).getCanonicalFile();
        File patch = StandInHome.copy("patches/35000000", tmp.newFolder("35000000"));
        Path emgc = home.toPath().resolve("em/EMGC_OMS1/emgc.properties");
        // Only the (SID=emrep) part of emgc.properties changes, to the SID of this run.
        Files.write(emgc, new String(Files.readAllBytes(emgc), StandardCharsets.UTF_8).replace("(SID=emrep)", "(SID=" + sid + ")")
                .getBytes(StandardCharsets.UTF_8));

        PatchingSession session = PatchingSessionFactory.getInstance(PatchingSessionType.OMS_PATCHING);
        PatchingContext pc = session.getContext();
        pc.addNameValue(OMSPatchingOperationalParameters.ORACLE_HOME_PATH, home.getPath());
        pc.addNameValue(OMSPatchingOperationalParameters.OMS_REPOSITORY_SYSMAN_PASSWORD, "sysman_pwd1");
        pc.addPatchesContext(new PatchRep.Builder("35000000", patch.getPath()).build());

        // The prerequisites must succeed before apply; their activity is fetched again by its id
        // to check the stored status.
        String prereqID = session.runApplyDeployPrerequisites(pc).getActivityID().getActivityIdentifier();
        assertEquals(ActivityStatus.COMPLETED_WITH_SUCCESS, PatchingSessionFactory.getCreatedActivity(
                PatchingSessionType.OMS_PATCHING, prereqID, home.getPath()).getActivityStatus());

        String id = session.applyAndDeployPatches(pc).getActivityID().getActivityIdentifier();
        PatchingActivity activity = PatchingSessionFactory.getCreatedActivity(PatchingSessionType.OMS_PATCHING, id, home.getPath());
        assertEquals(ActivityStatus.COMPLETED_WITH_SUCCESS, activity.getActivityStatus());
        // getStatus("35000000") gives the status of the system patch itself within the activity.
        assertEquals(ActivityStatus.COMPLETED_WITH_SUCCESS, activity.getStatus("35000000").getStatus());
        // The system patch's apply leaves a folder under inventory/oneoffs for each sub-patch.
        assertTrue(new File(home, "inventory/oneoffs/35000001").isDirectory());
        assertTrue(new File(home, "inventory/oneoffs/35000002").isDirectory());
    }
}
