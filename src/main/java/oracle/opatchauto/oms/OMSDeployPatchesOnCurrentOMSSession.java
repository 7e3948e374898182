/*
 * Reads the system patch locations from the stage directory or the base file, asks for the
 * repository password and opens a new patching activity for the Oracle home. The steps before the
 * analysis are marked done one by one as each succeeds, in the activity's own order; a failure
 * there marks the activity failed and is rethrown. SingleOMSMultiPatchDeploy runs the rest. The
 * activity status, read back by its id, then decides whether the session ends with an error.
 */
package oracle.opatchauto.oms;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.oms.invoperation.OMSInventorySession;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.omsactivities.OMSPatchingActivityManager;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;
import oracle.opatchauto.oms.sdk.ActivityStatus;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.opatchauto.oms.syspatchrep.SystemPatch;

/**
 * The "deployPatchesOnCurrentOMS" session: applies and deploys the system patches of a stage directory
 * (-phBaseDir) or of a file listing their locations (-phBaseFile) on this OMS as the SDK does
 * (SingleOMSMultiPatchDeploy), its steps kept in a new patching activity of the Oracle home.
 * -analyze runs the prerequisite checks only; -bitonly applies the binaries only.
 */
public class OMSDeployPatchesOnCurrentOMSSession extends OMSPatchingSession implements Help
{
    protected OMSDeployPatchesOnCurrentOMSSession(String sessionName, boolean readOnly)
    {
        super(sessionName, readOnly);
    }

    /**
     * @param oracleHomePath the OMS Oracle home
     * @throws RuntimeException
     * @throws Error
     */
    protected void process(String oracleHomePath) throws RuntimeException, Error
    {
        OLogger.debug("OMSDeployPatchesOnCurrentOMSSession::process()");
        boolean analyze = OPatchOMSEnv.isReport();
        boolean bitOnly = OPatchOMSEnv.isBitOnly();
        // An empty -phBaseDir means the locations come from -phBaseFile; when a directory is
        // given, it is used.
        String[] patchLocs = OPatchOMSEnv.getPhBaseDir().equals("")
                ? ESysPatchSDKHandler.getValidSystemPatchLocationsFromPhBaseFile(OPatchOMSEnv.getPhBaseFile())
                : ESysPatchSDKHandler.getValidSystemPatchLocations(OPatchOMSEnv.getPhBaseDir());
        if (bitOnly)
        {
            OLogger.println(OLogger.getString(OMSResID.S_OMS_BIT_ONLY) + "\n");
        }
        // Only the first answer is used; it is later passed as a char array to both the product
        // driver and the deployment.
        String reposKey = OPatchOMSSessionHelper.interviewUser(new String[] { "reposkey" },
                new String[] { OLogger.getString(OMSResID.S_PROMPT_SYSMAN_PASSWORD) }, new boolean[] { false },
                new String[] { null })[0];

        String logFileLocation = OLogger.getLogFileLocation();
        String activityID = OPatchOMSEnv.generateOMSActivityID();
        ActivityStatus status = null;
        try
        {
            // The activity is created before any step runs, so even an early failure is recorded
            // against this id.
            OMSActivity oa = OMSPatchingActivityManager.getActivity(activityID, oracleHomePath, analyze, bitOnly);
            OLogger.println("Patching activity \"" + activityID + "\" created.");
            SystemPatch[] sysPatches = null;
            OMSInventorySession omsInvSession = null;
            try
            {
                // the steps before the analysis, in the order of the activity: environment (the OPatch session
                // on the home), repository (none in bit-only mode), inventory, archives (directories: nothing to
                // unzip), validation
                OPatchContext oc = OPatchContext.getInstance(oracleHomePath, OPatchOMSEnv.getGlobalInvPtrLoc());
                OPatchOMSEnv.setOPatchContext(oc);
                OPatchOMSEnv.setOPatchTarget(new OPatchTarget(oc));
                // Each call marks the next pending step, so these calls follow the activity's step
                // order: five calls normally, four in bit-only mode, which has no repository step.
                completeStep(oa, logFileLocation);
                // The product driver is started in bit-only mode too; only its step's completion
                // is skipped there.
                ProductDriverWrapper.initGCProductDriver(reposKey.toCharArray(), oracleHomePath);
                if (!bitOnly)
                {
                    completeStep(oa, logFileLocation);
                }
                omsInvSession = new OMSInventorySession(oracleHomePath);
                omsInvSession.lockAndReadInventory();
                completeStep(oa, logFileLocation);
                // Closes the archives step straight after the inventory step.
                completeStep(oa, logFileLocation);
                sysPatches = OMSSessionHelper.getSystemPatches(patchLocs);
                for (SystemPatch sysPatch : sysPatches)
                {
                    // The bit-only flag is set on each system patch before the deployment receives
                    // them.
                    sysPatch.setBitOnly(bitOnly);
                }
                completeStep(oa, logFileLocation);
            }
            catch (Exception e)
            {
                // Records the failure with the log location before rethrowing, so the activity
                // shows where the error is logged.
                OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE,
                        new String[] { logFileLocation }, e.getMessage());
                throw e;
            }
            SingleOMSMultiPatchDeploy.deploy(sysPatches, oracleHomePath, activityID, reposKey.toCharArray(), analyze,
                    bitOnly, false, ProductDriverWrapper.getSystemInstance(), new SubPatch[0], omsInvSession,
                    logFileLocation);
            // The result is taken from the activity as re-read by its id after the deployment has
            // run.
            status = OMSPatchingActivityManager.getActivity(activityID, oracleHomePath).getActivityStatus();
        }
        catch (Exception e)
        {
            OLogger.println("\nPatching activity \"" + activityID + "\" failed.");
            // Any failure leaves process as a RuntimeException carrying the original message and
            // stack trace.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        StringBuffer buff = new StringBuffer("\nPatching activity \"").append(activityID).append("\": ").append(status);
        OLogger.println(buff.toString());
        // Any status other than COMPLETED_WITH_SUCCESS, null included, fails the session; the
        // message says "analyze" when -analyze was given.
        if (status != ActivityStatus.COMPLETED_WITH_SUCCESS)
        {
            throw new RuntimeException(OPatchOMSEnv.getPatcher() + " failed to " + (analyze ? "analyze" : "deploy")
                    + " the system patch(es). Please refer log file(s) for more details.");
        }
        // The bit-only warning follows a real deployment only, not an analysis.
        if (bitOnly && !analyze)
        {
            OLogger.println("\n" + OLogger.getString(OMSResID.S_OMS_BIT_ONLY_DEPLOYMENT_WARN));
        }
    }

    /** Marks the first step of the activity not done yet as done. */
    private static void completeStep(OMSActivity oa, String logFileLocation)
    {
        // Success with an empty message marks the first pending step done; the failure status is
        // written only in the catch in process.
        OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_SUCCESS,
                new String[] { logFileLocation }, "");
    }

    @Override
    public boolean helpPresent()
    {
        return true;
    }

    @Override
    public void displayHelp()
    {
        // The help text is printed by the apply session's printer from the named resource.
        OMSApplySession.printHelp("oms_deploy_patches_help.txt");
    }
}
