package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

import model.SystemInstance;
import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.PatchPackage;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.oms.AdminServerStatusPrerequisites;
import oracle.opatchauto.oms.nodeframework.AttributeMap;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraphUtil;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;
import oracle.oplan.oms.intg.OMSOPlanIntgFactory;
import oracle.oplan.oms.oplan.OMSOPlanEnv;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.oplan.OPlan;

/**
 * Applies a system patch to the OMS Oracle home and deploys its artifacts, phase by phase
 * (OMSApplySessionStateManager): interview, admin server, repository, inventory, domain
 * configuration, deployment and sub-patch prerequisites, execution steps, apply and deploy.
 */
public class OMSApplySession extends OMSPatchingSession implements Help
{
    /**
     * Constructor
     *
     * @param sessionName
     * @param readOnly
     */
    protected OMSApplySession(String sessionName, boolean readOnly)
    {
        // Only the session name and read-only flag are passed on; the session's state lives in the
        // superclass and in OPatchOMSEnv.
        super(sessionName, readOnly);
    }

    /**
     * Applies the sub-patches of the system patch at the patch location and deploys them.
     *
     * @param patchLocation
     * @param oracleHomePath
     * @throws RuntimeException
     * @throws Error
     */
    protected void process(String patchLocation, String oracleHomePath) throws RuntimeException, Error
    {
        OLogger.debug("OMSApplySession::process()");

        // Captured before any phase can change it, so that endSession in the finally block can
        // restore it.
        boolean silent = OPatchOMSEnv.isSilent();
        OPatchAutoStateManager stateManager = OPatchAutoStateManagerFactory.getInstance();
        try
        {
            OPatchOMSEnv.setRollbackAll(false);
            OPatchOMSEnv.setDelayCleanUp(true);
            PatchingSummaryUtil.setSessionType("apply");
            // With -nzdt the rest of the session works on the cloned home. The reassignment also
            // makes endSession log into the patched home; if patchedHome throws, endSession gets
            // the home that was given.
            oracleHomePath = patchedHome(oracleHomePath);

            String patchTop = OPatchOMSEnv.getPatchTopLocation();
            OPatchContext oc = null;
            OPatchTarget target = null;
            OPatchPatch[] patchObjects;

            // Console output stays off while the SDK reads the inventory and the patches. The
            // finally block turns it back on even when reading fails, so later messages still
            // reach the console.
            OLogger.disableConsoleOutput();
            try {
                oc = OPatchContext.getInstance(oracleHomePath, OPatchOMSEnv.getGlobalInvPtrLoc());
                target = new OPatchTarget(oc);
                OPatchOMSEnv.setOPatchContext(oc);
                OPatchOMSEnv.setOPatchTarget(target);
                patchObjects = ESysPatchSDKHandler.getPatchObjects();
            } catch (Throwable t) {
                OLogger.printStackTrace(t);
                throw new RuntimeException(
                        OPatchOMSEnv.getPatcher() + " was not able to read patches from input patch location.");
            } finally {
                OLogger.enableConsoleOutput();
            }
            if (!ESysPatchSDKHandler.isSystemPatchLoc(patchTop))
            {
                throw new RuntimeException(OPatchOMSEnv.getPatcher() + " supports only System patch as input.");
            }

            String eSysPatchID = ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(patchTop);
            OPatchOMSEnv.setESysPatchID(eSysPatchID);

            String opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, eSysPatchID, null, true);
            OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");

            String minPatchingToolVer = OMSSessionHelper.getMinPatchingToolVersion(patchTop);
            // A missing or empty minimum version skips the check; otherwise this tool's version
            // must be compatible with it.
            if (minPatchingToolVer != null && !"".equals(minPatchingToolVer)
                    && !OMSSessionHelper.isVersionCompatible(OMSPatchingSession.getVersion(), minPatchingToolVer))
            {
                throw new RuntimeException("OMSPatcher version is not compatible to apply the given patch");
            }
            // With no system patch IDs given, the name of the patch directory is used, e.g.
            // "/stage/ep1" gives "ep1".
            if (OPatchOMSEnv.getESysPatchIDList().isEmpty())
            {
                OPatchOMSEnv.getESysPatchIDList().add(new File(patchTop).getName());
            }
            if (OPatchOMSEnv.isBitOnly())
            {
                OLogger.println(OLogger.getString(OMSResID.S_OMS_BIT_ONLY) + "\n");
            }

            // The mandatory states are printed before the first of them is entered.
            stateManager.printMandatoryStates(oracleHomePath, patchObjects, true);
            NodeUtils.getCookedTopLogDirectoryName(oracleHomePath, patchTop);
            // A null patchIDs argument makes connect take the apply path.
            SystemInstance si = connect(oracleHomePath, patchObjects, null);

            // Keep only the patches that are not yet applied and analyze them against the inventory.
            stateManager.setCurrentState("Read OUI inventory");
            // Sub-patches already in the home are dropped. When none is left, the session stops
            // here, after connect but before any analysis or check.
            List<OPatchPatch> patchObjectList = ESysPatchMetadataCommit.getPatchObjectListNotYetApplied(OPatchOMSEnv.getESysPatchIDList(),
                    new String[] { oracleHomePath }, patchObjects);
            if (patchObjectList.isEmpty())
            {
                throw new RuntimeException(OLogger.getString("OUI-68044", new Object[] {OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd()}));
            }
            patchObjects = patchObjectList.toArray(new OPatchPatch[0]);
            OracleHomePatchMapUtil.getApplyPatchOHMap(patchObjects, oracleHomePath);
            OLogger.disableConsoleOutput();
            IAnalysisReport applyReport;
            try {
                applyReport = target.NApplyReport(patchObjects, new OPatchNApplyOptions(false, false));
            } finally {
                OLogger.enableConsoleOutput();
            }
            OPatchAutoLogger.println("ApplyReport Log File: " + target.getLastSessionLogFile());
            OPatchOMSEnv.setNApplyNRollbackReport(applyReport);
            OMSSessionHelper.setIdenticalPatchIDs(patchTop, oracleHomePath);
            // From here on patchObjects holds only what the apply report will apply. Patches the
            // report would roll back instead go to autoRbPatchIds.
            patchObjects = applyReport.getNApplyPatches().toArray(new OPatchPatch[0]);
            List<String> autoRbPatchIdList = new ArrayList<String>();
            for (OPatchPatch autoRbPatch : applyReport.getNRollbackPatches())
            {
                autoRbPatchIdList.add(autoRbPatch.getPatchId());
            }
            String[] autoRbPatchIds = autoRbPatchIdList.toArray(new String[0]);
            // Set before any graph is built, so the graph builders below can see the patches that
            // will be rolled back.
            BuildExecutionGraphUtil.setPatchIdsToBeRolledBack(autoRbPatchIds);

            List<String> patchIDs = new ArrayList<String>();
            for (OPatchPatch patch : patchObjects)
            {
                patchIDs.add(patch.getPatchId());
            }
            // The plan is null for bits only, and patchAndDeploy then makes it itself.
            ExecutionPlan plan = checkDeployment(patchTop, oracleHomePath, si, patchObjects, null, patchIDs);

            stateManager.setCurrentState("Run sub-patch(es) binary prerequisite checks");
            executeGraph(BuildExecutionGraph.buildPatchPrereqGraph(patchObjects, null, oracleHomePath, null, si, false,
                    true, true, false), "binary");
            // The binary graph can finish while still recording failed patches, and any entry in
            // the failure list stops the session.
            if (!OracleHomePatchMapUtil.isFailurePatchListEmpty())
            {
                throw new RuntimeException(OLogger.getString("OUI-68012"));
            }

            stateManager.setCurrentState("auto-rollback validity");
            // Runs only when the report rolls patches back: first the rollback checks for those
            // patches, then whether the new patches may replace them.
            if (autoRbPatchIds.length != 0)
            {
                executeGraph(BuildExecutionGraph.buildPatchPrereqGraph(null, autoRbPatchIds, oracleHomePath, null, si, false,
                        true, false, true, false), "auto-rollback");
                executeGraph(BuildExecutionGraph.buildPatchAutoRollbackablePrereqGraph(patchObjects, null, oracleHomePath,
                        null, si, false, true, true, false), "auto-rollback");
            }

            patchAndDeploy(patchTop, oracleHomePath, si, plan, patchObjects, null, patchIDs);
            // A report run records nothing and keeps no copy of the patch.
            if (!OPatchOMSEnv.isReport())
            {
                // the applied sub-patches belong to the system patch, which the home keeps for their rollback
                for (OPatchPatch patch : patchObjects)
                {
                    // For every applied sub-patch, the sub-patch is recorded under the system
                    // patch and the whole patch top is copied into its storage directory.
                    // OMSRollbackSession later reads the system patch back from there.
                    ESysPatchMetadataCommit.updateESysPatchMetadata(eSysPatchID, oracleHomePath, patch.getPatchId());
                    File backup = new File(OPatchOMSEnv.getPatchStorageDirectoryPath(oracleHomePath,
                            OMSSessionHelper.getCookedPatchID(oracleHomePath, patch.getPatchId())), OPatchOMSEnv.getPatchBackupName());
                    backup.mkdirs();
                    NodeUtils.copyRecurse(new File(patchTop), backup);
                }
            }
            if (OPatchOMSEnv.isBitOnly())
            {
                OLogger.println("\n" + OLogger.getString(OMSResID.S_OMS_BIT_ONLY_DEPLOYMENT_WARN));
            }
        }
        catch (ExitOPatchautoException e)
        {
            throw e;
        }
        catch (Throwable t)
        {
            throw failure(t);
        }
        finally
        {
            // Runs on success and on failure, with whichever home oracleHomePath holds by then.
            endSession(oracleHomePath, silent);
        }
    }

    /**
     * The interview (admin server URL and credentials), the admin server and the configuration of
     * its domain with the repository credentials, then the repository connection checks (not for
     * bits only). Apply when patchIDs is null, rollback of them otherwise.
     *
     * @return the configuration of the OMS instance domain
     */
    static SystemInstance connect(String oracleHomePath, OPatchPatch[] patchObjects, String[] patchIDs) throws Exception
    {
        OPatchAutoStateManager stateManager = OPatchAutoStateManagerFactory.getInstance();
        // The libraries, the core home and the log location are set before the first graph runs.
        OPatchOMSSessionHelper.loadFMWRelatedLibFile();
        NodeUtils.setCoreOracleHome(oracleHomePath);
        NodeUtils.setLogFileLocation(OPatchOMSEnv.getLogFileLocation(oracleHomePath));

        stateManager.setCurrentState("Interview for the required inputs");
        // -silent without -property_file (the SDK's command): the SYSMAN password from the standard input,
        // the OMS configuration from the repository
        boolean repoDriverMode = OPatchOMSEnv.isSilent() && !OPatchOMSEnv.isPropertyFileSpecified();
        if (repoDriverMode)
        {
            executeGraph(BuildExecutionGraph.buildInterviewGraph(oracleHomePath, null, true), "interview");
        }
        else
        {
            OMSSaveConfigSnapshotSession.interviewUser();
        }
        // Downtime mode also asks for the SYS password, after the other inputs.
        if (OPatchOMSEnv.isDowntimeMode())
        {
            OPatchOMSSessionHelper.interviewUser(new String[] { "SysPassword" }, new String[] { "Please enter OMS repository SYS password" },
                    new boolean[] { false }, new String[] { null });
        }

        // the running admin server at the given URL gives the configuration of the domain and the repository
        stateManager.setCurrentState("Check weblogic admin server URL");
        if (repoDriverMode)
        {
            // In repo-driver mode the driver is started with the reposkey value that the interview
            // graph collected.
            ProductDriverWrapper.initGCProductDriver(OPatchOMSEnv.getInterviewVariable("reposkey").toCharArray(),
                    oracleHomePath);
        }
        else
        {
            // Otherwise the admin server status check runs directly, outside any graph, before the
            // driver is started from the home.
            new AdminServerStatusPrerequisites().visit(BuildExecutionGraphUtil.getNode(AttributeMap.setEmpty(), null, null,
                    "Admin_Server_Prerequisites_Node"), Thread.currentThread());
            ProductDriverWrapper.init(oracleHomePath);
        }
        SystemInstance si = ProductDriverWrapper.getSystemInstance();

        stateManager.setCurrentState("Connect to OMS Repository");
        // Bits only skips the repository checks. The apply flag passed in is patchIDs == null.
        if (!OPatchOMSEnv.isBitOnly())
        {
            executeGraph(BuildExecutionGraph.buildPreDeploymentPrereqGraph(patchObjects, patchIDs, oracleHomePath, null,
                    si, true, true, patchIDs == null, repoDriverMode), "deployment");
        }
        return si;
    }

    /**
     * Prints the configuration of the domain, then (not for bits only) makes the execution plan and
     * runs the deployment prerequisite checks of its steps.
     *
     * @return the execution plan, null for bits only
     */
    static ExecutionPlan checkDeployment(String patchTop, String oracleHomePath, SystemInstance si,
                                         OPatchPatch[] patchObjects, String[] patchIDs, List<String> planPatchIDs) throws Exception
    {
        OPatchAutoStateManager stateManager = OPatchAutoStateManagerFactory.getInstance();
        stateManager.setCurrentState("Generate configuration context of OMS instance domain");
        OMSSessionHelper.printGCDomainConfigurationGraph(si);
        // Bits only returns before any plan is made, so no deployment check runs.
        if (OPatchOMSEnv.isBitOnly())
        {
            return null;
        }
        stateManager.setCurrentState("Run deployment prerequisite checks");
        // The plan covers planPatchIDs, while the check graph gets patchIDs. Apply is when
        // patchIDs is null.
        ExecutionPlan plan = createPlan(patchTop, oracleHomePath, si, planPatchIDs, patchIDs == null);
        executeGraph(BuildExecutionGraph.buildDeploymentPrereqGraph(patchObjects, patchIDs, oracleHomePath, plan, null,
                si, patchIDs == null), "deployment");
        return plan;
    }

    /**
     * Builds the graph of the patching and deployment steps and runs it; when a step fails, the
     * steps left are printed and recorded in the execution tracker.
     */
    static void patchAndDeploy(String patchTop, String oracleHomePath, SystemInstance si, ExecutionPlan plan,
                               OPatchPatch[] patchObjects, String[] patchIDs, List<String> planPatchIDs) throws Exception
    {
        OPatchAutoStateManager stateManager = OPatchAutoStateManagerFactory.getInstance();
        boolean apply = patchIDs == null;
        stateManager.setCurrentState("Generate execution steps");
        // Fills in the null plan that checkDeployment returns for bits only, so buildGraph always
        // gets a plan.
        if (plan == null)
        {
            plan = createPlan(patchTop, oracleHomePath, si, planPatchIDs, apply);
        }
        // Automated steps are used only outside bits-only mode and only when the patch allows them
        // for this operation.
        boolean auto = !OPatchOMSEnv.isBitOnly() && ESysPatchSDKHandler.isAutoPatch(patchTop, apply);
        Object[] graphAndRoot = BuildExecutionGraph.buildGraph(patchObjects, patchIDs, oracleHomePath, plan, null, null,
                si, auto, true, apply, false);
        OLogger.println("\n" + (OPatchOMSEnv.isReport() ? "[REPORT] " : "") + OPatchOMSEnv.getPatcher()
                + " will do the following:\n" + OracleHomePatchMapUtil.patchAndDeploymentDetail);

        stateManager.setCurrentState("Apply and deploy the patch(es)");
        AdjacencyListGraph alg = (AdjacencyListGraph) graphAndRoot[0];
        Stack<GenericNode> s = new Stack<GenericNode>();
        s.push((GenericNode) graphAndRoot[1]);
        OLogger.debug(alg.toString());
        Queue<NodeExecuteVisitor> q = GraphExecution.executeGraphByOrderingLinks(alg, s, true, "");
        // A non-empty queue holds the failed steps. The steps left are printed and recorded in the
        // home before the session fails.
        if (q != null && q.size() != 0)
        {
            String remainSteps = GraphExecution.getRemainSteps(patchObjects, alg, s);
            OLogger.println(OLogger.getString(OMSResID.S_COMPLETE_REMAIN_PATCHING_STEPS_SINGLEOMS,
                    new Object[] { remainSteps }));
            OMSSessionHelper.recordRemainingSteps(oracleHomePath, remainSteps);
            throw new RuntimeException(OPatchOMSEnv.getPatcher() + " failed to " + (apply ? "apply" : "roll back")
                    + " and deploy the patch(es).");
        }
        // Runs only after every step succeeded, outside downtime mode and outside report mode.
        if (OPatchOMSEnv.isNZDTMode() && !OPatchOMSEnv.isDowntimeMode() && !OPatchOMSEnv.isReport())
        {
            // the downtime part runs later (omspatcher executeCommand)
            OMSUtil.writeExecuteFile(OPatchOMSEnv.getOriginalHome());
        }
    }

    /**
     * The home the session patches: with -nzdt a clone of the Oracle home (nzdtfwk.OMSUtil), attached to its
     * inventory, while the Oracle home keeps running; else the Oracle home.
     */
    static String patchedHome(String oracleHomePath) throws IOException
    {
        // The original home is recorded even when no clone is made, because patchAndDeploy writes
        // the execute file for it.
        OPatchOMSEnv.setOriginalHome(oracleHomePath);
        // Downtime mode and runs without -nzdt patch the given home itself.
        if (!OPatchOMSEnv.isNZDTMode() || OPatchOMSEnv.isDowntimeMode())
        {
            return oracleHomePath;
        }
        OMSUtil.cloneHome(oracleHomePath);
        if (!OMSUtil.checkValidHome(OPatchOMSEnv.getClonedHome()))
        {
            throw new RuntimeException("The cloned home of \"" + oracleHomePath + "\" could not be created.");
        }
        // Both the environment and the system property now point to the clone's oraInst.loc, so
        // later inventory access uses the clone.
        OPatchOMSEnv.setInvPtrLoc(OPatchOMSEnv.getClonedHome() + File.separator + "oraInst.loc");
        System.setProperty("oracle.installer.invPtrLoc", OPatchOMSEnv.getInvPtrLoc());
        return OPatchOMSEnv.getClonedHome();
    }

    /**
     * Wraps any throwable in a RuntimeException that keeps its message and stack trace, then logs
     * it. The original throwable is not attached as the cause.
     */
    static RuntimeException failure(Throwable t)
    {
        RuntimeException re = new RuntimeException(t.getMessage());
        re.setStackTrace(t.getStackTrace());
        OLogger.printStackTrace(re);
        return re;
    }

    /**
     * Copies the logs of the session into the home and prints the summary.
     */
    static void endSession(String oracleHomePath, boolean silent)
    {
        // This session's log is registered under the home before all logs are copied there.
        OPatchOMSEnv.getOMSOHLogMap().add(oracleHomePath, OLogger.getLogFileLocation(), "");
        NodeUtils.copyAllLogsToOMSCoreHome();
        // Restores the silent flag captured at the start of process.
        OPatchOMSEnv.setSilent(silent);
        OLogger.setOPatchCmdLineMode(true);
        PatchingSummaryUtil.getPatchingSummaryMessage(true);
        OPatchAutoLogger.println(PatchingSummaryUtil.getPatchingSummaryMessage(false));
    }

    /**
     * Runs a prerequisite graph; fails when one of its nodes failed.
     */
    static void executeGraph(Object[] graphAndRoot, String checks) throws Exception
    {
        // graphAndRoot holds the graph at index 0 and the root node at index 1, and execution
        // starts from a stack holding only the root.
        AdjacencyListGraph alg = (AdjacencyListGraph) graphAndRoot[0];
        Stack<GenericNode> s = new Stack<GenericNode>();
        s.push((GenericNode) graphAndRoot[1]);
        OLogger.debug(alg.toString());
        Queue<NodeExecuteVisitor> q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, "");
        // A null or empty queue means every node passed. checks names the kind, e.g. "binary"
        // gives "... some or all of the binary prerequisite checks ...".
        if (q != null && q.size() != 0)
        {
            OLogger.println("");
            GraphExecution.printErrorNodesMessage(q);
            StringBuffer buff = new StringBuffer(OPatchOMSEnv.getPatcher());
            buff.append(" failed to validate some or all of the ").append(checks);
            buff.append(" prerequisite checks. Please refer log file(s) for more details.");
            OPatchAutoLogger.println(buff.toString());
            throw new RuntimeException(buff.toString());
        }
    }

    /**
     * The OPlan execution plan of the system patch: the steps of its automation, with the data of
     * the sub-patches to apply merged in (a temporary copy of the patch).
     */
    private static ExecutionPlan createPlan(String patchTop, String oracleHomePath, SystemInstance si,
                                            List<String> patchIDs, boolean apply) throws Exception
    {
        OMSOPlanEnv.setProperty("OracleHome", oracleHomePath);
        OMSOPlanEnv.setProperty("BundlePatchLocation", patchTop);
        // The session name is set to the session type before the plan is made.
        OPatchOMSEnv.setSessionName(OPatchOMSEnv.getSessionType());
        // Each call makes a new temporary directory with the prefix "omspatcher_oplan". The copy
        // carries only the given patch IDs for this operation.
        String tempPatch = ESysPatchSDKHandler.createTempPatchForOplan(patchTop,
                Files.createTempDirectory("omspatcher_oplan").toString(), patchIDs, apply);
        EngineeredSystemPatch patch = new EngineeredSystemPatch();
        patch.setPatchID(OPatchOMSEnv.getESysPatchID());
        patch.setPatchLocation(tempPatch);
        // The plan is made for the system patch ID kept in OPatchOMSEnv, with the temporary copy
        // as its location.
        return OPlan.getInstance().createExecutionPlan(new OMSOPlanIntgFactory(), si,
                Arrays.<PatchPackage>asList(patch), apply ? Operation.APPLY : Operation.ROLLBACK);
    }

    @Override
    public boolean helpPresent() {
        return true;
    }

    @Override
    public void displayHelp() {
        printHelp("oms_apply_help.txt");
    }

    /**
     * Prints a help text of this package.
     */
    static void printHelp(String helpFile) {
        StringBuffer helpM = new StringBuffer("\n");
        try {
            // A name without a leading "/" resolves in this class's package. A missing file gives
            // null, and the reader then throws, which ends in the OUI-67108 message.
            InputStream is = OMSApplySession.class.getResourceAsStream(helpFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String thisLine;
            while ((thisLine = br.readLine()) != null) {
                helpM.append(thisLine);
                helpM.append("\n");
            }
            // Logged in one piece after the whole text is read.
            OLogger.log(OLogger.INFO, helpM.toString());
            br.close();
            is.close();
        } catch (Exception e) {
            OLogger.println(OLogger.getString("OUI-67108", new Object[] { helpFile }));
        }
    }
}
