import oracle.opatchauto.oms.sdk.OMSPatchingOperationalParameters;
import oracle.opatchauto.oms.sdk.PatchOperationStatus;
import oracle.opatchauto.oms.sdk.PatchRep;
import oracle.opatchauto.oms.sdk.PatchingActivity;
import oracle.opatchauto.oms.sdk.PatchingContext;
import oracle.opatchauto.oms.sdk.PatchingSession;
import oracle.opatchauto.oms.sdk.PatchingSessionException;
import oracle.opatchauto.oms.sdk.PatchingSessionFactory;
import oracle.opatchauto.oms.sdk.PatchingSessionType;

/**
 * The OMS patching SDK from a caller's side: checks a system patch against an OMS home, applies and deploys it,
 * then finds the activity again by its id and prints its status and each patch's status with its log files.
 * Usage: java -cp target/classes:$(cat target/classpath.txt) examples/OMSPatchingSDKExample.java <OH> <patch> <SYSMAN password>
 */
public class OMSPatchingSDKExample
{
    public static void main(String[] args) throws Exception
    {
        String oracleHome = args[0], patchLocation = args[1];
        PatchingSession session = PatchingSessionFactory.getInstance(PatchingSessionType.OMS_PATCHING);
        PatchingContext pc = session.getContext();
        pc.addNameValue(OMSPatchingOperationalParameters.ORACLE_HOME_PATH, oracleHome);
        pc.addNameValue(OMSPatchingOperationalParameters.OMS_REPOSITORY_SYSMAN_PASSWORD, args[2]);
        String patchID = new java.io.File(patchLocation).getName();
        pc.addPatchesContext(new PatchRep.Builder(patchID, patchLocation).build());
        try
        {
            PatchingActivity prereq = session.runApplyDeployPrerequisites(pc);
            prereq.reloadActivity();
            System.out.println("Prerequisites " + prereq.getActivityID().getActivityIdentifier() + ": " + prereq.getActivityStatus());

            String id = session.applyAndDeployPatches(pc).getActivityID().getActivityIdentifier();
            PatchingActivity activity = PatchingSessionFactory.getCreatedActivity(PatchingSessionType.OMS_PATCHING, id, oracleHome);
            System.out.println("Apply and deploy " + id + ": " + activity.getActivityStatus());
            PatchOperationStatus status = activity.getStatus(patchID);
            System.out.println("Patch " + patchID + ": " + status.getStatus() + ", log files " + String.join(", ", status.getLogFiles()));
        }
        catch (PatchingSessionException e)
        {
            String id = e.getActivityID() == null ? "none" : e.getActivityID().getActivityIdentifier();
            System.out.println("Failed (activity " + id + "): " + e.getErrorMessge());
            System.exit(1);
        }
    }
}
