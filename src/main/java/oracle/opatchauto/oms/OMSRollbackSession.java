package oracle.opatchauto.oms;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import model.SystemInstance;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.oplan.sdk.exec.api.ExecutionPlan;

/**
 * Rolls back installed sub-patches of a system patch (with the other sub-patches of that system
 * patch) and undeploys them, in the phases of the apply session, with the system patch the home
 * kept when it was applied.
 */
public class OMSRollbackSession extends OMSPatchingSession implements Help
{
    protected OMSRollbackSession(String sessionName, boolean readOnly)
    {
        super(sessionName, readOnly);
    }

    /**
     * Rolls back the given patches from the Oracle home.
     *
     * @param patchIDs
     * @param oracleHomePath
     * @throws RuntimeException
     * @throws Error
     */
    protected void process(String[] patchIDs, String oracleHomePath) throws RuntimeException, Error
    {
        OLogger.debug("OMSRollbackSession::process()");

        // Captured for endSession, as in the apply session.
        boolean silent = OPatchOMSEnv.isSilent();
        OPatchAutoStateManager stateManager = OPatchAutoStateManagerFactory.getInstance();
        try
        {
            // Unlike apply, the rollback-all flag is left as it is.
            OPatchOMSEnv.setDelayCleanUp(true);
            PatchingSummaryUtil.setSessionType("rollback");
            // The same cloned-home rule as in apply.
            oracleHomePath = OMSApplySession.patchedHome(oracleHomePath);

            OPatchContext oc = null;
            OPatchTarget target = null;
            OLogger.disableConsoleOutput();
            try {
                oc = OPatchContext.getInstance(oracleHomePath, OPatchOMSEnv.getGlobalInvPtrLoc());
                target = new OPatchTarget(oc);
                OPatchOMSEnv.setOPatchContext(oc);
                OPatchOMSEnv.setOPatchTarget(target);
            } catch (Throwable t) {
                OLogger.printStackTrace(t);
                throw new RuntimeException(OPatchOMSEnv.getPatcher() + " was not able to read the inventory of the Oracle home.");
            } finally {
                OLogger.enableConsoleOutput();
            }

            // the installed patches to roll back: the given ones with the other sub-patches of their system patch
            HashMap<String, LinkedList<String>> ohPatchMap = OracleHomePatchMapUtil.getRollbackPatchOHMap(oracleHomePath, patchIDs);
            // Stops when none of the given patches is installed in the home.
            if (ohPatchMap.isEmpty())
            {
                throw new RuntimeException(OLogger.getString(OMSResID.S_ROLLBACK_PATCHES_NOT_INSTALLED, null));
            }
            List<String> rollbackIDs = new ArrayList<String>();
            List<OPatchPatch> installed = new ArrayList<OPatchPatch>();
            // Walks every list in the map and fills rollbackIDs and installed in the same order.
            for (LinkedList<String> ids : ohPatchMap.values())
            {
                for (String id : ids)
                {
                    rollbackIDs.add(id);
                    installed.add(oc.getInstalledActivePatch(id));
                }
            }
            OPatchPatch[] patchObjects = installed.toArray(new OPatchPatch[0]);

            // the system patch kept in the home when it was applied
            String patchTop = new File(OPatchOMSEnv.getPatchStorageDirectoryPath(oracleHomePath,
                    patchObjects[0].getCookedPatchID()), OPatchOMSEnv.getPatchBackupName()).getPath();
            // Set both as the patch top and as the patch location, so later phases read the kept
            // copy.
            OPatchOMSEnv.setPatchTopLocation(patchTop);
            OPatchOMSEnv.setPatchloc(patchTop);
            String eSysPatchID = ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(patchTop);
            OPatchOMSEnv.setESysPatchID(eSysPatchID);

            String opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, eSysPatchID, null, true);
            OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");

            stateManager.printMandatoryStates(oracleHomePath, patchObjects, true);
            NodeUtils.getCookedTopLogDirectoryName(oracleHomePath, oracleHomePath + File.separator + "inventory"
                    + File.separator + "oneoffs" + File.separator + patchObjects[0].getPatchId(), false, true);
            // A non-null patchIDs argument makes connect take the rollback path.
            SystemInstance si = OMSApplySession.connect(oracleHomePath, null, patchIDs);

            stateManager.setCurrentState("Read OUI inventory");
            OLogger.disableConsoleOutput();
            IAnalysisReport rollbackReport;
            try {
                rollbackReport = target.NRollbackReport(patchObjects);
            } finally {
                OLogger.enableConsoleOutput();
            }
            OPatchAutoLogger.println("RollbackReport Log File: " + target.getLastSessionLogFile());
            OPatchOMSEnv.setNApplyNRollbackReport(rollbackReport);

            // The plan covers every patch being rolled back, while the deployment checks get the
            // given patchIDs.
            ExecutionPlan plan = OMSApplySession.checkDeployment(patchTop, oracleHomePath, si, null, patchIDs, rollbackIDs);

            stateManager.setCurrentState("Run sub-patch(es) binary prerequisite checks");
            OMSApplySession.executeGraph(BuildExecutionGraph.buildPatchPrereqGraph(null, patchIDs, oracleHomePath, null, si,
                    false, true, false, false), "rollback");

            // patchObjects is null here, so the graph is built from the patch IDs.
            OMSApplySession.patchAndDeploy(patchTop, oracleHomePath, si, plan, null, patchIDs, rollbackIDs);
        }
        catch (ExitOPatchautoException e)
        {
            throw e;
        }
        catch (Throwable t)
        {
            throw OMSApplySession.failure(t);
        }
        finally
        {
            OMSApplySession.endSession(oracleHomePath, silent);
        }
    }

    @Override
    public boolean helpPresent() {
        return true;
    }

    @Override
    public void displayHelp() {
        OMSApplySession.printHelp("oms_rollback_help.txt");
    }
}
