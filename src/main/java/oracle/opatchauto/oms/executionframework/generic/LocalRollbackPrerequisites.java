/*
 * Runs rollback prerequisite checks for every Oracle home in the vertex's ROLLBACK_PATCH_OH_MAP,
 * which maps each home to a list of patch IDs. For each home it resolves the IDs to installed
 * active patches and builds a comma-separated display list without composite sub-patches. It then
 * sorts the patches by their relationships and asks the OPatch target for a rollback analysis
 * report. The prerequisite results are folded into one status, pass or fail entries go to the
 * patching summary, and failure text accumulates in errMsg. A failing home does not stop the loop.
 * Afterwards any accumulated text is thrown, and the outer finally marks the step done and may
 * print a Windows active-files recommendation.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.logging.Level;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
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
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Like the rollback operation, this class reports its outcome through the OperationErrorHandler
 * setters and the exception it throws.
 */
public class LocalRollbackPrerequisites extends OperationErrorHandler implements NodeExecuteVisitor
{
    public LocalRollbackPrerequisites()
    {
        super("Local Rollback Prerequisites");
    }

    public void visit(Object vertex, Object extra) 
	{
        if (vertex instanceof GraphVertex)
        {
            GraphVertex gv = (GraphVertex)vertex;
            // Each key is an Oracle home path and each value is the list of patch IDs to check in
            // that home.
            HashMap<String, LinkedList> map = (HashMap)gv.getAttributes().getAttribute("ROLLBACK_PATCH_OH_MAP");
            String coreOH = (String)gv.getAttributes().getAttribute("SET_CORE_HOME");
            // A missing omsAnalyze attribute parses as false, so analyze-only exemptions are then
            // off.
            boolean isAnalyze = Boolean.parseBoolean((String)gv.getAttributes().getAttribute("omsAnalyze"));
            String sessionType = OPatchOMSEnv.getSessionType();
            
            // This list collects results across all homes; it is read in the outer finally after
            // the loop ends.
            List<String> activeFilesPatchList = new ArrayList<String>();
            try
            {
                StringBuffer errMsg = new StringBuffer("");
                StringBuffer sbuff = new StringBuffer();
                Set homes = map.keySet();
                Iterator<String> itr = homes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {	
                    // sbuff is reset for each home, so the displayed list covers only that home's
                    // patches.
                    sbuff = new StringBuffer("");
                    String oh = itr.next();
                    String ohName = ProductDriverWrapper.getHomeName(coreOH, oh);
                    OPatchContext oc = OPatchOMSEnv.getOPatchContext();
                    OPatchTarget ot = OPatchOMSEnv.getOPatchTarget();
                    LinkedList<String> patch = (LinkedList<String>)map.get(oh);
                    ListIterator<String> patchIter = patch.listIterator(0);
                    // The array has one slot per listed ID, filled in list order with whatever the
                    // context returns for that ID.
                    OPatchPatch[] patchObj = new OPatchPatch[patch.size()] ;

                    int patchCount=0;
                    while((patchIter != null) && (patchIter.hasNext()))
                    {
                        String patchID = patchIter.next();
                        patchObj[patchCount] = oc.getInstalledActivePatch(patchID);
                        patchCount++;
                    }
                    
                    List<String> filterOutList = OMSSessionHelper.getCompositeSubPatchIds(patchObj);
                    
                    for (OPatchPatch p : patchObj) {
                    	if (!filterOutList.contains(p.getPatchId())) {
                            sbuff.append(p.getPatchLanguageId() + ",");
                    	}
                    }
                    
                    // The trailing separator is stripped, so "A,B," becomes "A,B".
                    String patches =  sbuff.toString().trim() ;
                    if(patches.endsWith(","))
                    {
                        patches = patches.substring(0,patches.lastIndexOf(","));
                    }
                    
                    // The patches are sorted after the display string is built, so the message
                    // keeps the map's order while the analysis uses relationship order.
                    patchObj = OMSSessionHelper.sortOnRelationships(patchObj, false);
                    PrintStream printStream = null;

                    try
                    {
                        String message = OLogger.getString("OUI-67937", new Object[] { patches, oh });
                        OLogger.printlnOnConsole(message);
                        OPatchAutoLogger.println(message);

                        // When extra is a Thread, the message is also written to that thread's
                        // log.
                        if ((extra != null) && (extra instanceof Thread))
                        {
                            Thread t = (Thread)extra;
                            OLogger.writeLog(t, Level.INFO.intValue(), message);
                        }
                        printStream = System.out;
                        // Only the analysis report is produced here; nothing is rolled back by
                        // this step.
                        IAnalysisReport rollbackReport = ot.NRollbackReport(patchObj);
                        HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> prereqResults = rollbackReport.getPrereqResults();
                        if(prereqResults != null)
                        {
                            Set<OPatchPatchPrereq> patchPrereqs = prereqResults.keySet();
                            OPatchTarget.StatusCheck status = null;
                            int statusCode = 0;
                            // The folded status is 1 if any counted check returned 1, else 2 if
                            // any returned 2, else 0; a 1 stops the scan. For example, [0, 2, 1]
                            // gives 1 and [0, 2] gives 2. Active-files and Windows-services checks
                            // are not counted in analyze mode unless the session type is
                            // omsrollbackprereq. A 2 from the Windows-services check on Windows is
                            // not counted either.
                            for (OPatchPatchPrereq patchPrereq : patchPrereqs) { 
                            	if ((patchPrereq == OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES ||
                            			patchPrereq == OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME) &&
                            			isAnalyze && !sessionType.equals("omsrollbackprereq")) {
                            		OPatchAutoLogger.println("Ignoring checkActiveFiles Prerequisite check results from the list - in 'analyze' mode");
                            		continue; 
                            	}
                                status = prereqResults.get(patchPrereq);
                                if(status.getStatusCode() == 1)
                                {
                                    statusCode = 1;
                                    break;
                                }
                                if ((status.getStatusCode() == 2) && 
                                		!(OPatchOMSEnv.isWindows() && patchPrereq == OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME))
                                {
                                    statusCode = 2;
                                }
                            } 

                            // This second pass ignores the analyze exemption. If the active-files
                            // check returned 1 on Windows, every patch of this home is queued for
                            // the recommendation printed in the outer finally.
                            for (OPatchPatchPrereq patchPrereq : patchPrereqs) {
                            	status = prereqResults.get(patchPrereq);
                            	if ((status.getStatusCode() == 1) && 
                            			OPatchOMSEnv.isWindows() && 
                            			(patchPrereq == OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES)) {
                            		for (int q = 0; q < patchObj.length; q++) {
                            			activeFilesPatchList.add((patchObj[q]).getPatchId());
                            		}
                            	}
                            }
                            
                            // Any non-zero status fails all patches of this home in the summary
                            // and appends the raw prerequisite results to errMsg; zero marks them
                            // all successful.
                            if(statusCode != 0)
                            {
                                String msg = "\nPrerequisite checks FAILED for sub-patch(es) \""+patches+"\"\n Recommendation : Please make sure to Rollback plugin sub-patch(es) prior to core patch(es) \n";
                                System.out.println(msg);
                                OPatchAutoLogger.println(msg);
                                errMsg.append(msg);
                                errMsg.append(prereqResults.toString());
                                for (OPatchPatch failPatch : patchObj) {
                                    PatchingSummaryUtil.putFailurePrereqPatch("rollbackprereq", ohName, failPatch.getPatchId());
                                }
                            }
                            else
                            {
                                for (OPatchPatch sucPatch : patchObj) {
                                    PatchingSummaryUtil.putSuccessfullyPrereqPatch("rollbackprereq", ohName, sucPatch.getPatchId());
                                }
                                System.out.println("Sub-patch(es) \""+patches+"\" are successfully analyzed for Oracle Home \""+oh+"\"");
                                OPatchAutoLogger.println("Sub-patch(es) \""+patches+"\" are successfully analyzed for Oracle Home \""+oh+"\"\n");
                            }
                        }
                        else 
                        {
                            // When results are null, the home counts as failed through errMsg, but
                            // no per-patch summary entries are written.
                            errMsg.append("\nOPatchauto was not able to get status on prerequisites for \""+patches+"\" and Oracle Home \""+oh+"\"");
                        }
                    }
                    catch (Throwable t)
                    {
                        RuntimeException re = new RuntimeException(t.getMessage());
                        re.setStackTrace(t.getStackTrace());
                        OLogger.printStackTrace(re);
                        System.out.println("\nPrerequisite checks FAILED for sub-patch(es) \"" + patches + "\"\n" + "Recommendation : Please make sure toRollback plugin sub-patch(es) prior to core patch(es)" + "\n");
                        OPatchAutoLogger.println("\nPrerequisites check FAILED for sub-patch(es) \"" + patches + "\"");
                        errMsg.append("\nPrerequisite checks FAILED for sub-patch(es) \"" + patches + "\"\n" + "Recommendation : Please make sure toRollback plugin sub-patch(es) prior to core patch(es)" + "\n");

                        for (OPatchPatch failPatch : patchObj) {
                            PatchingSummaryUtil.putFailurePrereqPatch("rollbackprereq", ohName, failPatch.getPatchId());
                        }
                    }
                    finally
                    {
                        if (printStream != null) {
                            System.setOut(printStream);
                        }

                        // The session log is recorded for every home, whether or not it passed.
                        String logFileLocation = ot.getLastSessionLogFile();
                        OPatchOMSEnv.getOMSOHLogMap().add(oh, logFileLocation, patches);
                        PatchingSummaryUtil.putPrereqLogMap(ohName, logFileLocation, "", "rollbackprereq");
                    }
                }
                // This exception is caught by the outer catch just below, so it surfaces as a
                // RuntimeException after setSuccess(false).
                if(!(errMsg.toString().equals("")))
                {
                    throw new Exception(errMsg.toString());
                }
            }
            catch(Throwable t)
            {
                OLogger.printStackTrace(t);
                OPatchAutoLogger.println("Exception Occurred while executing rollback prerequisites: " + t.getMessage());

                setVertex((GraphVertex)vertex);
                setSuccess(false);
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                setExceptionTrace(re);
                throw re;
            }
            finally {
                if (!isSuccess()) {
                    // The error code is copied from the state manager only when the step failed.
                    setErrorCode(OPatchAutoStateManagerFactory.getInstance().getErrorCode());
                }
                setDone(true);
                // The recommendation goes to the auto log whenever active-files failures were seen
                // on Windows outside the omsrollbackprereq session; it is shown as a console
                // warning only in analyze mode.
                if ((activeFilesPatchList.size() != 0) && OPatchOMSEnv.isWindows() && !sessionType.equals("omsrollbackprereq")) {
            		String checkApplicableCmd = BuildExecutionGraphUtil.getPrereqExecutionStepCommandString(coreOH, false); 
            		String stopOMSCmd = StringConstants.getStopOMSAllCommand(coreOH);
            		String startAdminCmd = StringConstants.getStartAdminOnlyCommand(coreOH);
                	String recommendMsg = OLogger.getString("OUI-68047", new Object[] {activeFilesPatchList.toString(), checkApplicableCmd, stopOMSCmd, startAdminCmd});
                	OPatchAutoLogger.println(recommendMsg);
                  if (isAnalyze) { 
                  OLogger.println(""); 
                  OLogger.warn("OUI-68047", new Object[] {activeFilesPatchList.toString(),
                  checkApplicableCmd, stopOMSCmd, startAdminCmd}); }
                }

            }
            
        }
        else
        {
            throw new RuntimeException("Parameter <v1> for <LocalApplyPrerequisites> is not a GraphVertex.");
        }
    }
}
