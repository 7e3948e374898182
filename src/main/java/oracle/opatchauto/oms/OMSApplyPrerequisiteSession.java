/*
 * Runs a prerequisite-only pass of a system patch against one Oracle home, without applying
 * anything. It opens the OPatch SDK context for the home and reads the sub-patches, drops those
 * not needing application, and asks the SDK for an apply report. That report splits the work into
 * patches to apply and installed patches to auto-roll back. Two prerequisite graphs then run in
 * turn: binary checks for the patches to apply, then rollback checks for the candidates. Much of
 * the state lives in static holders (OPatchOMSEnv, NodeUtils, OracleHomePatchMapUtil,
 * BuildExecutionGraphUtil), so the order of the steps matters. The finally block records logs and
 * prints the patching summary on success and on failure alike.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraphUtil;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;
import oracle.opatchauto.oms.patchsdk.OPatchOMSPatch;

/**
 * An OMS patching session that only validates; implementing Help lets the command print its own
 * usage text from a bundled resource.
 */
public class OMSApplyPrerequisiteSession extends OMSPatchingSession implements Help{

    /**
     * Constructor
     *
     * @param sessionName
     * @param readOnly
     */
    protected OMSApplyPrerequisiteSession(String sessionName, boolean readOnly)
    {
        super(sessionName, readOnly);
    }

    /**
     * Runs the binary prerequisite checks of the system patch sub-patches and
     * the rollback prerequisite checks of the auto-rollback candidates.
     *
     * @param patchLocation
     * @param oracleHomePath
     * @throws RuntimeException
     * @throws Error
     */
    protected void process(String patchLocation, String oracleHomePath) throws RuntimeException, Error
    {
        OLogger.debug("OMSApplyPrerequisiteSession::process()");

        // Captured before the try so the finally block can put the silent flag back to the value
        // it had on entry.
        boolean silent = OPatchOMSEnv.isSilent();
        boolean napply = false;
        try
        {
            // These flags are static session settings in OPatchOMSEnv, so they are reset here
            // before any SDK call reads them.
            OPatchOMSEnv.setRollbackAll(false);
            OPatchOMSEnv.setDelayCleanUp(true);
            OPatchOMSEnv.setReport(true);
            OPatchOMSEnv.setSilent(silent);

            // The session type is kept by PatchingSummaryUtil and used when the summary is printed
            // in the finally block.
            PatchingSummaryUtil.setSessionType("applyprereq");

            String patchTop = OPatchOMSEnv.getPatchTopLocation();
            OPatchContext oc = null;
            OPatchTarget target = null;

            OPatchPatch[] patchObjects;
            // disable console output to remove unnecessary opatch sdk jar
            // output

            OLogger.disableConsoleOutput();
            // Context and target are stored in OPatchOMSEnv before getPatchObjects runs. Any
            // Throwable here is logged and replaced by a generic message, so the original cause
            // appears only in the log.
            try {
                oc = OPatchContext.getInstance(oracleHomePath,
                        OPatchOMSEnv.getGlobalInvPtrLoc());
                target = new OPatchTarget(oc);
                OPatchOMSEnv.setOPatchContext(oc);
                OPatchOMSEnv.setOPatchTarget(target);
                patchObjects = ESysPatchSDKHandler.getPatchObjects();
            } catch (Throwable t) {
                OLogger.printStackTrace(t);
                throw new RuntimeException(
                        OPatchOMSEnv.getPatcher() + " was not able to read patches from input patch location.");
            } finally {
                // enable console output
                OLogger.enableConsoleOutput();
            }
            // check if patchLocation is of system patch type
            if(!ESysPatchSDKHandler.isSystemPatchLoc(patchTop))
            {
                // The patch objects were already read above, but nothing further happens unless
                // the patch top is a system patch location.
                OLogger.println(OPatchOMSEnv.getPatcher() + " supports only System patch as input.");
                throw new RuntimeException(OPatchOMSEnv.getPatcher() + " supports only System patch as input.");
            }

            String eSysPatchID = ""; // default
            eSysPatchID = ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(patchTop);
            OPatchOMSEnv.setESysPatchID(eSysPatchID);

            // The environment keeps the ID as returned, possibly null; only this local copy falls
            // back to "SystemPatch", and only for naming the log file.
            if (eSysPatchID == null) {
                eSysPatchID = "SystemPatch";
            }

            // The log file is named from the home and the patch ID, so it is set up only after the
            // ID is known.
            String opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, eSysPatchID, null, true);
            OLogger.println(OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");

            //Check before starting with prereq checks
            String minPatchingToolVer = OMSSessionHelper.getMinPatchingToolVersion(patchTop);
            String omspatcherVersion = OMSPatchingSession.getVersion();

            // A missing or empty minimum version in the patch metadata skips the compatibility
            // check entirely.
            if (minPatchingToolVer != null && !"".equals(minPatchingToolVer))
            {
                if (!OMSSessionHelper.isVersionCompatible(omspatcherVersion, minPatchingToolVer))
                {
                    OLogger.println("This version of OMSPatcher is not compatible to "
                            + "apply the given patch.Procure the compatible version from "
                            + "My Oracle Support, and try again.\n");
                    throw new RuntimeException(
                            "OMSPatcher version is not compatible to apply the given patch");
                }
            }

            OPatchAutoLogger.println(OPatchOMSEnv.getPatcher()
                    + " has successfully verified min_patching_tool_version check");

            // With no IDs recorded yet, the last path element of the patch top is used, e.g.
            // "/stage/12345678" yields "12345678".
            if(OPatchOMSEnv.getESysPatchIDList().isEmpty())
            {
                File patchTopFile = new File(patchTop);
                String patchTopName = patchTopFile.getName();
                OPatchOMSEnv.getESysPatchIDList().add(patchTopName);
            }

            // Stays false and is passed unchanged to both graph builds below.
            boolean auto = false;

            // Variables needed for executing patches
            Object[] obj = null;
            AdjacencyListGraph alg = null;
            GenericNode root = null;
            Queue<NodeExecuteVisitor> q = null;
            // A single stack serves both graph runs; each run pushes its own root before
            // executing.
            Stack<GenericNode> s = new Stack<GenericNode>();

            // print mandatory OPatchAuto States

            OPatchAutoStateManagerFactory.getInstance().printMandatoryStates(oracleHomePath, new OPatchPatch[0], false);

            // Load OH Specific libraries using OH specific
            // class loader
            OPatchOMSSessionHelper.loadFMWRelatedLibFile();

            // Keep only the patches that are not yet applied.
            String[] oracleHomes = new String[] { oracleHomePath };
            // Patches are filtered against the recorded system patch IDs for this one home, and
            // the surviving list is copied back into the array.
            List<OPatchPatch> patchObjectList = ESysPatchMetadataCommit.getPatchObjectListNotYetApplied(OPatchOMSEnv.getESysPatchIDList(), oracleHomes, patchObjects);
            patchObjects = new OPatchPatch[patchObjectList.size()];
            patchObjectList.toArray(patchObjects);
            // Stop if there is nothing left to apply
            if (patchObjects == null || patchObjects.length == 0)
            {
                // An empty filtered list is an error that goes through the catch and finally. This
                // differs from an empty apply report below, which returns normally.
                OPatchAutoLogger.println(OLogger.getString("OUI-68044", new Object[] {OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd()}));
                throw new RuntimeException(OLogger.getString("OUI-68044", new Object[] {OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd()}));
            }
            // NodeUtils keeps the core home and log location statically. The cooked directory name
            // call's return value is discarded, so it runs only for its effects.
            String logFileLocation = OPatchOMSEnv.getLogFileLocation(oracleHomePath);
            NodeUtils.getCookedTopLogDirectoryName(oracleHomePath, patchTop);
            NodeUtils.setCoreOracleHome(oracleHomePath);
            NodeUtils.setLogFileLocation(logFileLocation);

            // Populate current patching state
            OPatchAutoStateManagerFactory.getInstance().setCurrentState("Generate configuration context of OMS instance domain");

            // Oracle Home and corresponding patches are stored in
            // static map in OracleHomePatchMapUtil class. Update now
            // This will be later retrived
            OracleHomePatchMapUtil.getApplyPatchOHMap(patchObjects, oracleHomePath);

            // disable console output to remove unnecessary opatch
            // sdk jar output
            OLogger.disableConsoleOutput();
            // The map built just above must exist before the graph is built, because the graph
            // builder is only handed patch objects and the home path.
            OLogger.debug("OMSApplyPrerequisiteSession::Process(): "
                    + "Executing OPatch Core APIs to construct apply report." + " This report is later used to retrieve "
                    + "valid patches to go and auto-rollback patches");

            OPatchNApplyOptions options = new OPatchNApplyOptions(false, false);
            IAnalysisReport applyReport;
            try {
                // The SDK report decides which patches go forward and which installed patches must
                // be rolled back first. Console output is muted again and restored even if the
                // report throws.
                applyReport = target.NApplyReport(patchObjects, options);
            } finally {
                // enable console output
                OLogger.enableConsoleOutput();
            }
            String applyReportLogFile = target.getLastSessionLogFile();
            OPatchAutoLogger.println("ApplyReport Log File: " + applyReportLogFile);

            // The report is kept in OPatchOMSEnv so later steps can reach it after this method
            // returns.
            OPatchOMSEnv.setNApplyNRollbackReport(applyReport);
            // Patch Objects Array List given to run as auto deployment
            // Patches
            patchObjectList = applyReport.getNApplyPatches();

            // If nothing remains to apply, the method warns and returns without error, and the
            // finally block still prints the summary.
            if (patchObjectList == null || patchObjectList.size() == 0)
            {
                OLogger.warn(OLogger.getString("OUI-68044", new Object[] {OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd()}));
                OPatchAutoLogger.println(OLogger.getString("OUI-68044", new Object[] {OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd()}));
                return;
            }
            patchObjects = new OPatchPatch[patchObjectList.size()];
            patchObjectList.toArray(patchObjects);

            // Patch Objects Array List given to run as auto Rollback
            // Patches
            List<OPatchPatch> autoRbPatchList = applyReport.getNRollbackPatches();
            OPatchPatch[] autoRbPatches = new OPatchPatch[autoRbPatchList.size()];
            autoRbPatchList.toArray(autoRbPatches);

            OPatchAutoLogger.println("Following is the list of auto-rollback Patches: ");
            // Collects one ID per line, e.g. candidates 111 and 222 give "111\n222\n". With no
            // candidates it holds a fixed notice instead.
            StringBuffer autoRbMsg = new StringBuffer();
            if (autoRbPatchList.size() > 0)
            {
                for (OPatchPatch autoRbPatch : autoRbPatches)
                {
                    autoRbMsg.append(autoRbPatch.getPatchId());
                    autoRbMsg.append("\n");
                }
            }
            else
            {
                autoRbMsg.append("Could not locate any Auto-Rollback Patches" );
            }
            OPatchAutoLogger.println(autoRbMsg.toString());

            // Check if our sub patches are auto type or manual type.
            boolean autoPatch = ESysPatchSDKHandler.isAutoPatch(patchTop, true);

            // Sub-patches of manual category: fail if any auto-rollback
            // candidate is an auto-type patch
            if (!autoPatch)
            {
                // Now identify subpatches that are candidates for
                // auto-rollback
                boolean isAutoRollback = false;
                StringBuffer buff = new StringBuffer("");
                for (OPatchPatch autoRbPatch : autoRbPatches)
                {
                    // Every candidate is wrapped and checked, so the thrown OUI-68049 message
                    // lists all auto-type IDs rather than stopping at the first one.
                    OPatchOMSPatch oPatch = new OPatchOMSPatch(autoRbPatch);
                    if (oPatch.isAutoDone())
                    {
                        isAutoRollback = true;
                        buff.append(autoRbPatch.getPatchId() + "\n");
                    }
                }

                // Auto-type rollback candidates are not supported here.
                if (isAutoRollback)
                {
                    String msg = OLogger.getString("OUI-68049", new Object[] {buff.toString()});
                    throw new RuntimeException(msg);
                }
            }

            OPatchAutoStateManagerFactory.getInstance().setCurrentState("Run sub-patch(es) binary prerequisite checks");
            // The result is a two-element array holding the graph at index 0 and its root node at
            // index 1. Here only patch objects are given, and no rollback IDs.
            obj = BuildExecutionGraph.buildPatchPrereqGraph(patchObjects, null, oracleHomePath, null, null, auto, false, true,
                    true, // Create Report
                    false); // Not to be rolled back

            // Create Pending Executed Node List
            alg = (AdjacencyListGraph) (obj[0]); // Graph
            root = (GenericNode) (obj[1]); // Root
            s.push(root); // ready for BFS - AdjacencyListGraph is a DAG

            OLogger.debug("<-------Patch Prerequisite Graph------->");
            OLogger.debug(alg.toString());
            // The returned queue holds the nodes that failed. A non-null, non-empty queue means at
            // least one binary check failed.
            q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, "");

            // Fail if any node was left in the error queue
            if (q != null && q.size() != 0)
            {
                OLogger.println("");
                OLogger.println(OLogger.getString("OUI-68012"));
                OPatchAutoLogger.println(OLogger.getString("OUI-68012"));
                throw new RuntimeException(OPatchOMSEnv.getPatcher()
                        + " failed to validate some or all of patches binary prerequisite checks. Please refer log file(s) for more details.");
            }
            // Failures can also be recorded in OracleHomePatchMapUtil's failure list during
            // execution, so both sources are checked.
            if (!OracleHomePatchMapUtil.isFailurePatchListEmpty())
            {
                OLogger.println("");
                OLogger.println(OLogger.getString("OUI-68012"));
                OPatchAutoLogger.println(OLogger.getString("OUI-68012"));
                throw new RuntimeException(OPatchOMSEnv.getPatcher()
                        + " failed to validate some or all of patches binary prerequisite checks. Please refer log file(s) for more details.");

            }

            OPatchAutoStateManagerFactory.getInstance().setCurrentState("auto-rollback validity");
            // Now run prereq checks for auto-rollback
            List<String> autoRbPatchIdList = new ArrayList<String>();
            for (OPatchPatch autoRbPatch : autoRbPatches)
            {
                String autoRbPatchID = autoRbPatch.getPatchId();
                autoRbPatchIdList.add(autoRbPatchID);
            }

            String[] autoRbPatchIds = new String[autoRbPatchIdList.size()];
            autoRbPatchIdList.toArray(autoRbPatchIds);

            // Set autoRollBackPatches in Util method

            BuildExecutionGraphUtil.setPatchIdsToBeRolledBack(autoRbPatchIds);
            // The IDs are stored in BuildExecutionGraphUtil even when the array is empty. The
            // rollback graph is only built when at least one candidate exists.
            if (autoRbPatchIds != null && autoRbPatchIds.length != 0)
            {
                // The roles of the inputs are swapped here: no patch objects, only rollback IDs.
                // The two flags after auto are also reversed compared with the apply-side build.
                obj = BuildExecutionGraph.buildPatchPrereqGraph(null, autoRbPatchIds, oracleHomePath, null, null, auto, true,
                        false, true, // Create Report
                        false);

                // Create Pending Executed Node List
                alg = (AdjacencyListGraph) (obj[0]); // Graph
                root = (GenericNode) (obj[1]); // Root
                s.push(root); // ready for BFS

                OLogger.debug("<-------Auto Roll Back Patch Prerequisite Graph------->");
                OLogger.debug(alg.toString());
                q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, "");

                // Fail if any node was left in the error queue
                if (q != null && q.size() != 0)
                {
                    OLogger.println("");
                    OLogger.println(
                            "\nSystem patch that are candidates for auto-rollback have failed in some or all of rollback prerequisite checks.");

                    // Unlike the apply-side failure, this path prints details for each failed node
                    // before throwing.
                    GraphExecution.printErrorNodesMessage(q);
                    OLogger.println(
                            "Please check mapped log files in patching prerequisite summary, resolve issues and try again.");
                    OPatchAutoLogger.println(OPatchOMSEnv.getPatcher()
                            + " failed to validate some or all of patches binary prerequisite checks. Please refer log file(s) for more details.");
                    throw new RuntimeException(OPatchOMSEnv.getPatcher()
                            + " failed to validate some or all of patches binary prerequisite checks. Please refer log file(s) for more details.");
                }
            }

        } // try block ends
        catch (ExitOPatchautoException e)
        {
            // Rethrown as-is so callers can still tell an exit request apart from the failures
            // wrapped below.
            throw e;
        }
        catch (Exception e)
        {
            // The wrapper copies the message and stack trace but sets no cause, so the original
            // exception type is lost to callers.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());

            OLogger.printStackTrace(re);
            throw re;
        }
        catch (Throwable t)
        {
            // Errors are converted too, so despite the declared Error this method lets only
            // RuntimeExceptions out of this block.
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            OLogger.printStackTrace(re);
            throw re;
        }
        finally
        {
            // The home-to-log mapping is added and the logs are copied before the summary prints,
            // on every exit path including the early return.
            String logFileLocation = OLogger.getLogFileLocation();
            OPatchOMSEnv.getOMSOHLogMap().add(oracleHomePath, logFileLocation, "");
            NodeUtils.copyAllLogsToOMSCoreHome();
            OPatchOMSEnv.setSilent(silent);
            OLogger.setOPatchCmdLineMode(true);
            // The return value of this call is discarded; only the second call's text is printed.
            PatchingSummaryUtil.getPatchingSummaryMessage(true);
            OPatchAutoLogger.println(PatchingSummaryUtil.getPatchingSummaryMessage(false));
        }
    }     // Method Ends

    @Override
    public boolean helpPresent() {
        return true;
    }

    /**
     * The file name is resolved relative to this class's package on the classpath.
     */
    @Override
    public void displayHelp() {
        StringBuffer helpM = new StringBuffer("\n");
        String helpFile = "";
        helpFile = "opatchauto_prereq_help.txt";
        try {
            // A missing resource gives a null stream, and the reader constructor then throws. Any
            // such failure, or a read error, prints OUI-67108 naming the file.
            InputStream is = getClass().getResourceAsStream(helpFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String thisLine;
            while ((thisLine = br.readLine()) != null) {
                helpM.append(thisLine);
                helpM.append("\n");
            }
            // The help text goes through the logger at INFO level instead of println.
            OLogger.log(OLogger.INFO, helpM.toString());
            br.close();
            is.close();
        } catch (Exception e) {
            String msg = OLogger
                    .getString("OUI-67108", new Object[] { helpFile });
            OLogger.println(msg);
        }
    }

}
