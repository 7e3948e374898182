/*
 * Applies the patches listed on an execution-graph vertex to one local Oracle home through the
 * OPatch SDK. visit reads the home, the patch locations and the home's name and version from the
 * vertex attributes. It then runs NApplyReport followed by NApply on the shared OPatchTarget from
 * OPatchOMSEnv. On success each patch backup is copied into the OMS backup area and the patches
 * are recorded as applied. On failure they are recorded as failed and the cause is rethrown; in
 * report mode only the announcement is logged.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.io.File;
import java.io.PrintStream;
import java.util.List;

import model.patchmodel.PatchType;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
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

public class LocalApplyOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
    public LocalApplyOperation()
    {
        super("Apply Patch to Local Oracle Home");
    }

    /**
     * extra is not read. A vertex that is not a GraphVertex throws RuntimeException. A vertex
     * whose "local" attribute is not "true" is skipped with no state change, and a missing "local"
     * attribute throws NullPointerException from equals.
     */
    public void visit(Object vertex, Object extra)
    {
        if (vertex instanceof GraphVertex) {
            GraphVertex gv = (GraphVertex)vertex;
            String local = (String)gv.getAttributes().getAttribute("local");
            if (!local.equals("true")) {
                return;
            }
            String oracleHomePath = (String)gv.getAttributes().getAttribute("OMS_PATCH_OH");

            List<String> arrLoc = (List)gv
                    .getAttributes().getAttribute("PATCH_LOCATIONS");
            // patchId is filled in the second loop, so it lines up index by index with patchLoc
            // and patch.
            String[] patchLoc = new String[arrLoc.size()];
            String[] patchId = new String[arrLoc.size()];
            arrLoc.toArray(patchLoc);
            String coreOH = (String)gv.getAttributes().getAttribute("SET_CORE_HOME");
            // For a SINGLETON OMS patch whose target home differs from the core home, the plugin
            // home is switched to this home before any OPatch call.
            if (NodeUtils.getOmsPatchType() == PatchType.SINGLETON && !coreOH.equals(oracleHomePath))
            {
                NodeUtils.setPluginHome(oracleHomePath);
            }
            StringBuffer buff = new StringBuffer();
            String patchesStr = "";
            OPatchPatch[] patch;
            String ohName = (String)gv.getAttributes().getAttribute("ohComp");
            String ohVersion = (String)gv.getAttributes().getAttribute("ohVersion");
            int i;
            OPatchTarget ot = null;
            OPatchContext oc = null;
            PrintStream printStream = null;
            try {
                oc = OPatchOMSEnv.getOPatchContext();
                ot = OPatchOMSEnv.getOPatchTarget();
                patch = new OPatchPatch[patchLoc.length];
                for (i = 0; i < patch.length; ++i) {
                    patch[i] = new OPatchPatch(patchLoc[i]);
                }
                // Ids of sub-patches of a composite in this set; they are still applied, backed up
                // and summarised, but left out of the displayed list.
                List filterOutIds = OMSSessionHelper.getCompositeSubPatchIds(patch);

                for (i = 0; i < patch.length; ++i) {
                    // patchesStr is rebuilt on every pass, and only its value after the last pass
                    // is used. A filtered last patch leaves a trailing comma: language ids A, B
                    // and a filtered C give "A,B,", which is trimmed to "A,B".
                    patch[i] = new OPatchPatch(patchLoc[i]);
                    patchId[i] = patch[i].getPatchId();
                    if (!filterOutIds.contains(patchId[i])) {
                        buff.append(patch[i].getPatchLanguageId());
                        if (i != patch.length - 1) {
                            buff.append(",");
                        }
                    }
                    patchesStr = buff.toString().trim();
                    if (patchesStr.endsWith(",")) {
                        patchesStr = patchesStr.substring(0, patchesStr.lastIndexOf(","));
                    }
                    OPatchOMSEnv.addProcessedCookedPatchID(oracleHomePath, patch[i].getCookedPatchID());
                }
                String localApplyString = OLogger.getString("OUI-67933", new Object[] { patchesStr });
                if (OPatchOMSEnv.isReport()) {
                    localApplyString = "[REPORT] " + localApplyString;
                }
                if (!OPatchOMSEnv.isReport())
                    OLogger.println("\n" + localApplyString);
                OPatchAutoLogger.println("\n" + localApplyString);
                // Report mode stops here, before any OPatch call. The finally block still marks
                // the step done but skips log recording.
                if (OPatchOMSEnv.isReport()) {
                    return;
                }
                // The restore-failure flag is cleared so that the catch block can tell a failed
                // restore from a failed apply.
                OPatchOMSEnv.resetRestoreFailed();
                // The state manager stays disabled across the SDK calls and is re-enabled once
                // NApply returns.
                OPatchAutoStateManagerFactory.getInstance().disable();

                // The current System.out is kept so it can be reinstated after the SDK calls, both
                // here and in finally.
                printStream = System.out;

                OPatchNApplyOptions options = new OPatchNApplyOptions();

                 // The analysis report from NApplyReport is the input to NApply, so the two calls
                 // must run in this order on the same target.
                 IAnalysisReport applyReport = ot.NApplyReport(patch, options);

                 System.setOut(printStream);

                 String logFileLocation = ot.getLastSessionLogFile();

                 OPatchAutoLogger.println("NApplyReport Log file: " + logFileLocation);

                 OLogger.println(OLogger.getString("OUI-68067", new Object[] { logFileLocation }));

                 ot.NApply(applyReport);

                 OPatchAutoStateManagerFactory.getInstance().enable();

                 // Backups are copied only after NApply returns. Each copy reads from the OPatch
                 // backup path for the patch's cooked id.
                 for (int j = 0; j < patch.length; ++j) {
                            savePatchToOMSPatchBackup(oracleHomePath, patch[j]);
                 }
                 // Summary entries are keyed by ohName + "_" + ohVersion, with one entry per patch
                 // id, filtered sub-patches included.
                 for (String id : patchId) {
                     PatchingSummaryUtil.putSuccessfullyActionPatch("apply", ohName + "_" + ohVersion, id);
                 }
                 OPatchAutoLogger.println("Patches applied successfully. NApply Logfile: " + ot.getLastSessionLogFile());
             } catch (Throwable t) {
                 OPatchAutoLogger.println("Exception Occured while executiong Apply Operation: " + t.getMessage());

                 OPatchAutoLogger.println("NApply Logfile: " + ot.getLastSessionLogFile());

                 OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_APPLY_FAILED, new Object[] { OPatchOMSEnv.getPatcher(), OPatchOMSEnv.getProd() });

                 if (OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher")) {
                     OPatchAutoLogger.println(OLogger.getString("OUI-68074"));
                     System.out.println(OLogger.getString("OUI-68074"));
                 }

                 setVertex((GraphVertex)vertex);
                 setSuccess(false);
                 setErrorCode(OPatchOMSEnv.getOpatchExitCode());

                 for (String id : patchId) {
                     PatchingSummaryUtil.putFailureActionPatch("apply", ohName + "_" + ohVersion, id);
                 }
                 // If a restore failure was flagged during the SDK calls, the ids are stored as
                 // failed restores for this home; otherwise they are stored as failed applies.
                 if (OPatchOMSEnv.getRestoreFailed())
                     OPatchOMSEnv.addFailedRestorePatchIds(oracleHomePath, patchId);
                 else {
                     OPatchOMSEnv.addFailedApplyPatchIds(patchId);
                 }
                 RuntimeException re = new RuntimeException(t.getMessage());
                 re.setStackTrace(t.getStackTrace());
                 setExceptionTrace(re);
                 throw re;
             } finally {
                 // This block runs after success, failure and the report-mode return. The done
                 // flag is set each time, but session log locations are recorded only outside
                 // report mode.
                 if (printStream != null)
                     System.setOut(printStream);
                 setDone(true);
                 if(!OPatchOMSEnv.isReport()) {
                     String logFileLocation = ot.getLastSessionLogFile();
                     OPatchOMSEnv.getOMSOHLogMap().add(oracleHomePath, logFileLocation, patchesStr);
                     PatchingSummaryUtil.putActionLogMap(ohName + "_" + ohVersion, logFileLocation, "", "apply");
                 }
             }
         }
         else {
           throw new RuntimeException("Parameter <v1> for <" + LocalApplyOperation.class.getSimpleName() + "> is not a GraphVertex.");
       }
     }

     public String toString()
     {
         return super.toString();
     }

     /**
      * Copies the OPatch backup of one patch, keyed by cooked patch id, into the home's OMS patch
      * backup directory. The copy is skipped for AgentPatcher, but the SQL step below runs for
      * every patcher.
      */
     public void savePatchToOMSPatchBackup(String oracleHomePath, OPatchPatch patch)
     {
         String srcPath = OPatchOMSEnv.getOPatchPatchBackupDirectoryPath(oracleHomePath, patch.getCookedPatchID());

         String dstPath = OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHomePath, patch.getCookedPatchID());

         if (!OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher")) {
             File dstFile = new File(dstPath);
             // mkdirs returns false for an existing directory, so success is judged by exists()
             // instead.
             dstFile.mkdirs();
             if (!dstFile.exists()) {
                 throw new RuntimeException("OMSPatcher could to create temporary patch location for the patch at " + dstPath);
             }

             SystemCall.copyRecurse(new File(srcPath), dstFile);
         }

         // If apply_files_processed.sql exists under the backup-name subfolder, it is copied one
         // level up as apply_files.sql.
         String processedApplyFilesSQL = new StringBuffer(OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHomePath, patch.getCookedPatchID())).append(File.separator).append(OPatchOMSEnv.getPatchBackupName()).append(File.separator).append("apply_files_processed.sql").toString();
         if (new File(processedApplyFilesSQL).exists()) {
             String dstApplyFilesSQL = new StringBuffer(OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHomePath, patch.getCookedPatchID())).append(File.separator).append("apply_files.sql").toString();
             SystemCall.copyFile(new File(processedApplyFilesSQL), new File(dstApplyFilesSQL));
         }
     }
 }
