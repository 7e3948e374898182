/*
 * Rolls back a set of patches from one Oracle home as a single step of the execution graph. The
 * vertex supplies the home path, the patch IDs and the home name and version. visit resolves the
 * IDs to installed active patches, logs which patches it will roll back, and in report mode stops
 * there. Otherwise it runs the OPatch rollback analysis and then the rollback, copies a processed
 * rollback SQL file for each patch, and records success in the patching summary. On any failure it
 * records error codes and failed IDs, then rethrows. The finally block marks the step done and,
 * outside report mode, records the session log file.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import model.patchmodel.PatchType;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSErrorCodeResID;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.PatchingSummaryUtil;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * The success flag, vertex, error code and exception trace are kept in the OperationErrorHandler
 * base through its setters, which both the catch and finally blocks use.
 */
public class LocalRollbackOperation extends OperationErrorHandler implements NodeExecuteVisitor
{

    public LocalRollbackOperation()
    {
        super("Rollback Patch from local Oracle Home");
    }

    /**
     * A vertex that is not a GraphVertex throws at once; extra is never read here.
     */
    public void visit(Object vertex, Object extra) 
	{
        if (vertex instanceof GraphVertex) {
            GraphVertex gv = (GraphVertex)vertex;
            String oracleHomePath = (String)gv.getAttributes().getAttribute("OMS_PATCH_OH");
            List patchIdList = (List)gv.getAttributes().getAttribute("PATCH_IDS");
            // The vertex must carry a PATCH_IDS list; it is copied into an array so it can be
            // iterated again in the success and failure summaries.
            String[] patchIDs = new String[patchIdList.size()];
            patchIdList.toArray(patchIDs);
            String coreOH = (String)gv.getAttributes().getAttribute("SET_CORE_HOME");
            // Only for the singleton patch type, and only when this home is not the core home, the
            // plugin home is switched to this home before rollback; coreOH must be non-null in
            // that case.
            if ((NodeUtils.getOmsPatchType() == PatchType.SINGLETON) && (!coreOH.equals(oracleHomePath)))
            {
                NodeUtils.setPluginHome(oracleHomePath);
            }
            StringBuffer buff = new StringBuffer();
            String patchesStr = "";
            String ohName = (String)gv.getAttributes().getAttribute("ohComp");
            String ohVersion = (String)gv.getAttributes().getAttribute("ohVersion");
            OPatchTarget ot = null;
            OPatchContext oc = null;
            PrintStream printStream = null;
            try {
                oc = OPatchOMSEnv.getOPatchContext();
                ot = OPatchOMSEnv.getOPatchTarget();

                List<OPatchPatch> patchList = new ArrayList<OPatchPatch>();
                for (int i = 0; i < patchIDs.length; ++i){
                    // IDs that are not installed and active are dropped without notice, so the
                    // patch array can be shorter than patchIDs. For IDs [A, B] with only A
                    // installed, one patch is rolled back, but the summary still lists both A and
                    // B.
                    OPatchPatch installedPatch = oc.getInstalledActivePatch(patchIDs[i]);
                    if (installedPatch != null)
                        patchList.add(installedPatch);
                }

                OPatchPatch[] patch = new OPatchPatch[patchList.size()];
                patchList.toArray(patch);
                
                // Composite sub-patches are left out of the displayed list only; they are still
                // rolled back and still recorded as processed cooked IDs below.
                List<String> filterOutList = OMSSessionHelper.getCompositeSubPatchIds(patch);
                
                for (int i = 0; i < patch.length; i++)
                {
                    if (!filterOutList.contains(patch[i].getPatchId())) {
                        buff.append(patch[i].getPatchLanguageId() + " ");
                    }
                    OPatchOMSEnv.addProcessedCookedPatchID(oracleHomePath, patch[i].getCookedPatchID());
                }
                
                patchesStr = buff.toString().trim();
                if (patchesStr.endsWith(","))
                {
                    patchesStr = patchesStr.substring(0, patchesStr.lastIndexOf(","));
                }

                String localRollbackString = OLogger.getString("OUI-67936", new Object[] { patchesStr, oracleHomePath });
                // In report mode the message gets a "[REPORT] " prefix and goes only to the auto
                // log, and the method returns before any change. The finally block still runs, but
                // it skips log recording.
                if (OPatchOMSEnv.isReport()) {
                    localRollbackString = "[REPORT] " + localRollbackString;
                }
                if (!OPatchOMSEnv.isReport()) {
                    OLogger.println("\n" + localRollbackString);
                }
                OPatchAutoLogger.println("\n" + localRollbackString);

                if (OPatchOMSEnv.isReport()) {
                    return;
                }

                // The current System.out is captured before the SDK calls and set back after the
                // analysis and again in finally, so whatever stream those calls leave in place is
                // replaced by this one.
                printStream = System.out;
                // The state manager is disabled across the analysis and rollback and re-enabled
                // once NRollback returns normally.
                OPatchAutoStateManagerFactory.getInstance().disable();

                // The analysis report must come first, because NRollback takes it as its input;
                // the analysis log location is printed before the rollback starts.
                IAnalysisReport rollbackReport = ot.NRollbackReport(patch);
                String logFileLocation = ot.getLastSessionLogFile();
                System.setOut(printStream);

                OPatchAutoLogger.println(OLogger.getString("OUI-68067", new Object[] { logFileLocation }));
                OLogger.println(OLogger.getString("OUI-68067", new Object[] { logFileLocation }));

                ot.NRollback(rollbackReport);
                OPatchAutoStateManagerFactory.getInstance().enable();
                for (OPatchPatch p : patch)
                {
                    // Post-rollback steps run for every resolved patch, including composite
                    // sub-patches.
                    executePostRollbackBitsSteps(oracleHomePath, p);
                }

                for (String id : patchIDs) {
                    // Summary entries are keyed by "<ohName>_<ohVersion>", the same key the
                    // failure path and the finally block use.
                    PatchingSummaryUtil.putSuccessfullyActionPatch("rollback", ohName + "_" + ohVersion, id);
                }
            }
            catch (Throwable t)
            {
                // The catch takes any Throwable, including Errors. The state manager gets the
                // rollback-failed code, while this operation's own error code is the OPatch exit
                // code.
                OPatchAutoLogger.println("Exception Occurred while executing rollback operation: " + t.getMessage());

                OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_ROLLBACK_FAILED, new Object[] { OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd() });

                setVertex((GraphVertex)vertex);
                setSuccess(false);
                setErrorCode(OPatchOMSEnv.getOpatchExitCode());
                for (String id : patchIDs) {
                    PatchingSummaryUtil.putFailureActionPatch("rollback", ohName + "_" + ohVersion, id);
                }

                // IDs go to the per-home failed-restore list when a restore failed, and to the
                // failed-rollback list otherwise.
                if (OPatchOMSEnv.getRestoreFailed())
                {
                    OPatchOMSEnv.addFailedRestorePatchIds(oracleHomePath, patchIDs);
                }
                else
                {
                    OPatchOMSEnv.addFailedRollbackPatchIds(patchIDs);
                }
                // The failure is rethrown unchecked, keeping the original message and stack trace,
                // because visit declares no checked exceptions.
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                setExceptionTrace(re);
                throw re;
            } finally {
                // printStream is still null in report mode or when the failure came before it was
                // captured, so System.out is left alone then.
                if (printStream != null) {
                    System.setOut(printStream);
                }
                setDone(true);

                if (!OPatchOMSEnv.isReport()) {
                    // The session log is recorded for both successful and failed rollbacks.
                    String logFileLocation = ot.getLastSessionLogFile();
                    OPatchOMSEnv.getOMSOHLogMap().add(oracleHomePath, logFileLocation, patchesStr);
                    PatchingSummaryUtil.putActionLogMap(ohName + "_" + ohVersion, logFileLocation, "", "rollback");
                }
            }
        } else {
            throw new RuntimeException("Parameter <v1> for <LocalRollbackOperation> is not a GraphVertex.");
        }
    }

    public String toString()
    {
        return super.toString();
    }

	/**
	 * Builds <backupDir>/<backupName>/rollback_files_processed.sql for the cooked patch, and if
	 * that file exists copies it to <backupDir>/apply_files.sql; if it is absent, nothing happens.
	 */
	private void executePostRollbackBitsSteps(String oracleHomePath, OPatchPatch patch) {
		
		String processedRollbackFilesSQL = new StringBuffer(OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHomePath, patch.getCookedPatchID())).
			append(File.separator).append(OPatchOMSEnv.getPatchBackupName()).
			append(File.separator).append("rollback_files_processed.sql").
			toString();
		
		if (new File(processedRollbackFilesSQL).exists())
		{
			String dstRollbackFilesSQL = new StringBuffer(OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHomePath, patch.getCookedPatchID())).
				append(File.separator).append("apply_files.sql").
				toString();
			SystemCall.copyFile(new File(processedRollbackFilesSQL), new File(dstRollbackFilesSQL));
		}
		
	}

    
}
