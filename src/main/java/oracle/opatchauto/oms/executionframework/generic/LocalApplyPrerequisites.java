/*
 * Runs OPatch apply prerequisite analysis for every Oracle home in the vertex's OracleHomePatchMap
 * and records a per-home pass or fail. For each home, visit builds OPatchPatch objects from the
 * mapped locations, runs NApplyReport with OPatchNApplyOptions(false, false) and inspects the
 * returned map of prerequisite statuses. When a home's checks fail, its apply entry is removed
 * through OracleHomePatchMapUtil and its patches are recorded as prerequisite failures. A missing
 * result map or an exception is collected instead, and visit throws once all homes are done. On
 * Windows, homes failing the active-files check are gathered so that a stop-and-retry
 * recommendation can be logged at the end.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.PatchingSummaryUtil;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraphUtil;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMap;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * visit reports its outcome through the inherited setVertex, setSuccess, setErrorCode,
 * setExceptionTrace and setDone.
 */
public class LocalApplyPrerequisites extends OperationErrorHandler implements NodeExecuteVisitor
{
    public LocalApplyPrerequisites()
    {
        super("Local Patch Apply Prerequisite Checks");
    }

    /**
     * When extra is a Thread, the per-home start message is also written to that thread's log
     * through OLogger.writeLog. A non-GraphVertex argument throws RuntimeException. Each home runs
     * in its own try block, so an exception on one home does not stop the rest.
     */
    public void visit(Object vertex, Object extra)
    {
        if (vertex instanceof GraphVertex) {
            GraphVertex gv = (GraphVertex)vertex;

            OracleHomePatchMap map = (OracleHomePatchMap)gv.getAttributes().getAttribute("PATCH_OH_MAP");

            String coreOH = (String)gv.getAttributes().getAttribute("SET_CORE_HOME");

            // Boolean.parseBoolean returns false for a missing attribute, so analyze mode is off
            // unless the attribute is "true".
            boolean isAnalyze = Boolean.parseBoolean((String)gv.getAttributes().getAttribute("omsAnalyze"));
            String sessionType = OPatchOMSEnv.getSessionType();

            // Receives the patch ids of homes whose active-files check returned status 1 on
            // Windows, and drives the recommendation in the outer finally.
            List<String> activeFilesPatchList = new ArrayList();
            // Declared outside the loop, so once any home has captured System.out, every later
            // per-home finally reinstates it.
            PrintStream printStream = null;
            try
            {
                StringBuffer wrnMsg;
                // errMsg collects missing-result and exception messages, which make visit throw
                // after the loop; prerequisite failures go to wrnMsg and do not.
                StringBuffer errMsg = new StringBuffer("");
                wrnMsg = new StringBuffer("");
                StringBuffer sbuff = new StringBuffer();
                String[] oracleHomes = map.getAllHomes();

                String patches = "";

                for (int i = 0; i < oracleHomes.length; ++i) {
                    // ohName is the key used for this home's summary and log-map entries.
                    String ohName = ProductDriverWrapper.getHomeName(coreOH, oracleHomes[i]);
                    OPatchPatch[] po = map.getOPatchPatches(oracleHomes[i]);
                    OPatchPatch[] patch = new OPatchPatch[po.length];
                    sbuff = new StringBuffer();
                    OPatchTarget ot = OPatchOMSEnv.getOPatchTarget();
                    for (int j = 0; j < patch.length; ++j) {
                        String patchLoc = po[j].getPatchLocation();
                        patch[j] = new OPatchPatch(patchLoc);
                    }
                    // Composite sub-patch ids are left out of the displayed list only; every patch
                    // is still analysed and recorded in the summary.
                    List prevCompositeIds = OMSSessionHelper.getCompositeSubPatchIds(patch);

                    for (int j = 0; j < patch.length; ++j) {
                        if (!prevCompositeIds.contains(patch[j].getPatchId())) {
                            sbuff.append(patch[j].getPatchId());
                            if (j != patch.length - 1) {
                                sbuff.append(",");
                            }
                        }
                    }
                    // A filtered last patch leaves a trailing comma: ids 1, 2 and a filtered 3
                    // give "1,2,", which is trimmed to "1,2".
                    patches = sbuff.toString().trim();
                    if (patches.endsWith(",")) {
                        patches = patches.substring(0, patches.lastIndexOf(","));
                    }
                    try
                    {
                        String s = OLogger.getString("OUI-67934", new Object[] { patches, oracleHomes[i] });
                        System.out.println(s);
                        OPatchAutoLogger.println(s);
                        if ((extra != null) && ((extra instanceof Thread))) {
                            Thread t = (Thread)extra;
                            OLogger.writeLog(t, Level.INFO.intValue(), s);
                        }
                        printStream = System.out;
                        OPatchNApplyOptions options = new OPatchNApplyOptions(false, false);

                        IAnalysisReport report = ot.NApplyReport(patch, options);

                        // A null map means no status was obtained; the home's message then goes to
                        // errMsg, which makes visit throw later.
                        HashMap m = report.getPrereqResults();
                        if (m != null)
                        {
                            Set patchPrereqs = m.keySet();
                            // 0 means pass; 1 and 2 both fail the home below. The first counted
                            // status 1 ends the scan, so no later status 2 can overwrite it.
                            int statusCode = 0;
                            for (Iterator prereqIter = patchPrereqs.iterator(); prereqIter.hasNext(); )
                            {
                                OPatchPatchPrereq patchPrereq = (OPatchPatchPrereq)prereqIter.next();

                                // Active files/services results are not relevant while only analyzing
                                if (((patchPrereq == OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES) || (patchPrereq == OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME)) && (isAnalyze) && (!sessionType.equals("omsapplyprereq")))
                                {
                                    OPatchAutoLogger.println("Ignoring checkActiveFiles Prerequisite check results from the list - in 'analyze' mode");
                                }
                                else
                                {
                                    OPatchTarget.StatusCheck status = (OPatchTarget.StatusCheck)m.get(patchPrereq);
                                    // Status 1 from the two no-operation-patch checks is not
                                    // counted; any other status 1 fails the home.
                                    if (status.getStatusCode() == 1) {
                                        if ((patchPrereq != OPatchPatchPrereq.CHECK_IF_ALL_NO_OPERATION_PATCHES) && (patchPrereq != OPatchPatchPrereq.CHECK_IF_SOME_NO_OPERATION_PATCHES))
                                        {
                                            statusCode = 1;
                                            OPatchAutoLogger.println(status.toString());
                                            break;
                                        }
                                    }
                                    else if (status.getStatusCode() == 2)
                                    {
                                        // Status 2 fails the home except when it comes from the
                                        // Windows active-services check on a Windows host. The
                                        // same status from that check on any other host still
                                        // counts.
                                        if ((!OPatchOMSEnv.isWindows()) || (patchPrereq != OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME)) {
                                            statusCode = 2;
                                            OPatchAutoLogger.println(status.toString());
                                        }
                                    }
                                }
                            }
                            // This second pass ignores analyze mode. On Windows, a status 1 from
                            // the active-files check adds every patch id of this home to
                            // activeFilesPatchList, even when the first pass skipped that check.
                            for (Iterator prereqIter = patchPrereqs.iterator(); prereqIter.hasNext(); )
                            {
                                OPatchPatchPrereq patchPrereq = (OPatchPatchPrereq)prereqIter.next();
                                OPatchTarget.StatusCheck status = (OPatchTarget.StatusCheck)m.get(patchPrereq);
                                if ((status.getStatusCode() == 1) && (OPatchOMSEnv.isWindows())) {
                                    if (patchPrereq == OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES) {
                                        for (int q = 0; q < patch.length; ++q) {
                                            activeFilesPatchList.add(patch[q].getPatchId());
                                        }
                                    }
                                }
                            }
                            // Any nonzero status fails the whole home. The message goes to wrnMsg,
                            // this home's apply entry is removed from the map, and each patch is
                            // recorded as an applyprereq failure.
                            if (statusCode != 0) {
                                String errorMsg = "\nPrerequisite checks FAILED for sub-patch(es) \"" + patches + "\".\n";
                                System.out.println(errorMsg);
                                OPatchAutoLogger.println(errorMsg);
                                wrnMsg.append(errorMsg);
                                OracleHomePatchMapUtil.removeApplyPatchObject(oracleHomes[i]);
                                for (OPatchPatch failPatch : patch)
                                    PatchingSummaryUtil.putFailurePrereqPatch("applyprereq", ohName, failPatch.getPatchId());
                            }
                            else
                            {
                                // On success every patch of the home, composite sub-patches
                                // included, is recorded as passing.
                                for (OPatchPatch sucPatch : patch) {
                                    PatchingSummaryUtil.putSuccessfullyPrereqPatch("applyprereq", ohName, sucPatch.getPatchId());
                                }
                                System.out.println("Sub-patch(es) \"" + patches + "\" are successfully analyzed for Oracle Home \"" + oracleHomes[i] + "\"");

                                OPatchAutoLogger.println("Sub-patch(es) \"" + patches + "\" are " + "successfully analyzed for Oracle Home \"" + oracleHomes[i] + "\"\n");
                            }

                        }
                        else
                        {
                            errMsg.append("\nOMSPatcher was not able to get status on prerequisites for \"" + patches + "\" " + "and Oracle Home \"" + oracleHomes[i] + "\"");
                        }
                    }
                    catch (Throwable t)
                    {
                        // An exception for one home is logged with its full stack trace and added
                        // to errMsg, and the loop continues with the next home.
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        t.printStackTrace(pw);
                        String exceptionAsString = sw.toString();

                        OLogger.println(exceptionAsString);
                        OPatchAutoLogger.println(exceptionAsString);
                        System.out.println("\nPrerequisite checks failed for sub-patch(es) \"" + patches + "\".");

                        OPatchAutoLogger.println("\nPrerequisite checks failed for sub-patch(es) \"" + patches.toString().trim() + "\".");

                        errMsg.append("\nPrerequisite checks failed for sub-patch(es) \"" + patches + "\".");
                    } finally {
                        // Runs for every home, failed ones too, and records the latest OPatch
                        // session log with that home and its displayed patch list.
                        if (printStream != null) {
                            System.setOut(printStream);
                        }
                        String logFileLocation = ot.getLastSessionLogFile();
                        OPatchOMSEnv.getOMSOHLogMap().add(oracleHomes[i], logFileLocation, patches);
                        PatchingSummaryUtil.putPrereqLogMap(ohName, logFileLocation, "", "applyprereq");
                    }

                }

                // Only messages in errMsg end the step with an exception. Homes that merely failed
                // their prerequisites were already removed from the map and do not throw here.
                if (!errMsg.toString().equals(""))
                    throw new Exception(errMsg.toString());
            }
            catch (Throwable t) {
                // The cause is wrapped in a RuntimeException that keeps its message and stack
                // trace, stored as the exception trace and rethrown.
                OPatchAutoLogger.println("Exception Occured while executing Apply Prerequisites: " + t.getMessage());

                setVertex((GraphVertex)vertex);
                setSuccess(false);

                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                setExceptionTrace(re);
                throw re;
            } finally {
                // On failure the error code is read from the shared state manager, not from
                // OPatch.
                if (!isSuccess())
                    setErrorCode(OPatchAutoStateManagerFactory.getInstance().getErrorCode());
                setDone(true);
                // The recommendation needs three things: a Windows host, a session type other than
                // omsapplyprereq, and at least one home that failed the active-files check. It
                // always goes to the log but is shown as a console warning only in analyze mode.
                if ((activeFilesPatchList.size() != 0) && (OPatchOMSEnv.isWindows()) && (!sessionType.equals("omsapplyprereq")))
                {
                    // The core home's prerequisite command, stop-all command and admin-only start
                    // command fill message OUI-68047, together with the affected patch ids.
                    String checkApplicableCmd = BuildExecutionGraphUtil.getPrereqExecutionStepCommandString(coreOH, true);

                    String stopOMSCmd = StringConstants.getStopOMSAllCommand(coreOH);
                    String startAdminCmd = StringConstants.getStartAdminOnlyCommand(coreOH);

                    String recommendMsg = OLogger.getString("OUI-68047", new Object[] { activeFilesPatchList.toString(), checkApplicableCmd, stopOMSCmd, startAdminCmd });

                    OPatchAutoLogger.println(recommendMsg);
                    if (isAnalyze) {
                        OLogger.println("");
                        OLogger.warn("OUI-68047", new Object[] { activeFilesPatchList.toString(), checkApplicableCmd, stopOMSCmd, startAdminCmd });
                    }
                }
            }
        }
        else
        {
            throw new RuntimeException("Parameter <v1> for <" + LocalApplyPrerequisites.class.getSimpleName() + "> is not a GraphVertex.");
        }
    }

    public String toString()
    {
        return super.toString();
    }
}
