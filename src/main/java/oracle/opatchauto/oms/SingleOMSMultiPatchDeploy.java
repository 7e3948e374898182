/*
 * Runs one OMS patching session for a set of system patches and one-off patches. It registers a
 * tracked activity with one binary-analysis child per patch and works out which sub-patches apply
 * to the OMS homes. It then runs prerequisite graphs for the applicable patches and for the
 * patches they would roll back, and collects per-patch log files and pass/fail results. The static
 * deploy method keeps all session state in locals; the private helpers update activity statuses
 * and fill the LogFilesAndStatusMatrix records keyed by patch ID. In analyze mode it stops after
 * committing the analysis results; otherwise it adds deploy child activities and executes the
 * wrapper execution graph.
 */
package oracle.opatchauto.oms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

import model.SystemInstance;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.invoperation.OMSInventorySession;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraphUtil;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.omsactivities.OMSActivityDefinition;
import oracle.opatchauto.oms.omsactivities.OMSPatchingActivityManager;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.sdk.ActivityStatus;
import oracle.opatchauto.oms.syspatchrep.Applicability;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.opatchauto.oms.syspatchrep.SysPatchUtil;
import oracle.opatchauto.oms.syspatchrep.SystemPatch;

public class SingleOMSMultiPatchDeploy
{
  /**
   * Steps run in a fixed order: create the activity and its analysis children, resolve
   * compatibility, run the apply and rollback prerequisite graphs, and set analysis statuses.
   * After that it either returns (analyze) or adds deploy children and runs the wrapper graph.
   * Failures in the compatibility and prerequisite steps mark the whole activity tree failed
   * before being rethrown.
   */
  public static void deploy(SystemPatch[] sysPatch, String platformHome, String activityID, char[] sysmanPassword, boolean analyze, boolean bitonly, boolean ignoreAutomation, SystemInstance si, SubPatch[] oneoffs, OMSInventorySession omsInvSession, String logFileLocation)
    throws Exception
  {
    AdjacencyListGraph alg = null;
    GenericNode root = null;
    Stack<GenericNode> s = new Stack<>();
    Queue<NodeExecuteVisitor> q = null;
    ActivityStatus as = null;
    boolean tempBitOnly = false;
    OMSActivity oa = null;
    OMSActivity binAnalyzeChild = null;
    // Graph builders return a pair: index 0 is the AdjacencyListGraph and index 1 is its root
    // GenericNode.
    Object[] obj = new Object[0];

    // Maps each applicable sub-patch to its owning system patch, so prerequisite results are filed
    // under the system patch ID rather than the sub-patch ID.
    Map<OPatchPatch, SystemPatch> sysMap = new HashMap<>();
    List<OPatchPatch> oneoffPatches = new ArrayList<>();
    // Holds, for each applicable patch whose Oracle home is known, the installed patches reported
    // for rollback from that home.
    Map<OPatchPatch, List<OPatchPatch>> patchRbMap = new HashMap<>();
    List<LogFilesAndStatusMatrix> logFilesList = new ArrayList<>();
    // Indexes only those records that received at least one log file; the analysis children look
    // up their result here by patch ID.
    Map<String, LogFilesAndStatusMatrix> patchIDStatusList = new HashMap<>();
    List<OMSActivity> childBinaryAnalyzeList = new ArrayList<>();
    List<OPatchPatch> patchesToBeRolledBack = new ArrayList<>();
    List<SystemPatch> sysPatchNotApplicable = new ArrayList<>();
    List<SubPatch> oneOffNotApplicable = new ArrayList<>();
    try
    {
      oa = OMSPatchingActivityManager.getActivity(activityID, platformHome, analyze, bitonly);
      // Each non-null system patch gets a status record and an ANALYZE_PATCHES child under the
      // BINARY_ANALYZE_CHECK group, identified by its system patch ID. That identifier is what
      // later matches results and not-applicable patches back to the child.
      for (SystemPatch sys : sysPatch) {
        if (sys != null)
        {
          LogFilesAndStatusMatrix lfg = new LogFilesAndStatusMatrix(sys.getSysPatchID());
          logFilesList.add(lfg);
          OMSActivity childActivity = new OMSActivity(oa.getActivityID());
          childActivity.setActivityDefinition(OMSActivityDefinition.ANALYZE_PATCHES);
          childActivity.setActivityDefnIdentifier(sys.getSysPatchID());
          OMSPatchingActivityManager.addChildActivities(oa, OMSActivityDefinition.BINARY_ANALYZE_CHECK, new OMSActivity[] { childActivity });
          childBinaryAnalyzeList.add(childActivity);
        }
      }
      for (SubPatch sub : oneoffs) {
        if (sub != null)
        {
          LogFilesAndStatusMatrix lfg = new LogFilesAndStatusMatrix(sub.getSubPatchID());
          logFilesList.add(lfg);
          OMSActivity childActivity = new OMSActivity(oa.getActivityID());
          childActivity.setActivityDefinition(OMSActivityDefinition.ANALYZE_PATCHES);
          childActivity.setActivityDefnIdentifier(sub.getSubPatchID());
          OMSPatchingActivityManager.addChildActivities(oa, OMSActivityDefinition.BINARY_ANALYZE_CHECK, new OMSActivity[] { childActivity });
          childBinaryAnalyzeList.add(childActivity);
        }
      }

      // Committing first persists the new children before the group activity is read back for
      // later status updates.
      OMSPatchingActivityManager.commitActivity(oa);
      binAnalyzeChild = OMSPatchingActivityManager.getFirstLevelChild(oa, OMSActivityDefinition.BINARY_ANALYZE_CHECK);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw e;
    }

    if (ignoreAutomation) {
      tempBitOnly = true;
    }
    try
    {
      List<OPatchPatch> pObjs = new ArrayList<>();
      try {
        OLogger.println("\nAnalyzing patches with OMS system for basic compatibility, identical and subset checks...");
        OLogger.println("");
        // Every sub-patch of every system patch, and every one-off, is bound to a compatible home
        // through the inventory session before the subset and identical filtering runs over the
        // whole set.
        for (int i = 0; i < sysPatch.length; i++) {
          SystemPatch sp = sysPatch[i];
          SubPatch[] sub = sp.getSubPatchList();
          for (int j = 0; j < sub.length; j++) {
            SubPatch patch = sub[j];
            OracleHomePatchMapUtil.loadCompatibleHomeForSubPatch(platformHome, patch, omsInvSession);
          }
        }
        for (int i = 0; i < oneoffs.length; i++) {
          SubPatch sub = oneoffs[i];
          OracleHomePatchMapUtil.loadCompatibleHomeForSubPatch(platformHome, sub, omsInvSession);
        }
        // The applicability statuses read below are read only after this call.
        SysPatchUtil.filterCandidateSubsetsAndIdenticalPatches(sysPatch, oneoffs, platformHome);
        // A system patch counts as applicable when at least one sub-patch is APPLICABLE. For
        // example, with one applicable and one non-applicable sub-patch it is kept, and only the
        // applicable sub-patch joins pObjs. An applicable sub-patch with a null OPatchPatch still
        // makes its system patch applicable but adds nothing to pObjs.
        for (int i = 0; i < sysPatch.length; i++) {
          SystemPatch sp = sysPatch[i];
          SubPatch[] sub = sp.getSubPatchList();
          boolean isSysPatchApplicable = false;
          for (int j = 0; j < sub.length; j++) {
            SubPatch patch = sub[j];
            if (patch.getApplicableStatus() == Applicability.APPLICABLE) {
              isSysPatchApplicable = true;
              OPatchPatch oPatch = patch.getOPatchPatch();
              if (oPatch != null) {
                sysMap.put(oPatch, sysPatch[i]);
                pObjs.add(oPatch);
              }
            }

          }

          if (!isSysPatchApplicable)
            sysPatchNotApplicable.add(sp);
        }
        // One-offs are judged individually: applicable ones with an OPatchPatch join pObjs, and
        // the rest are listed as not applicable.
        for (int i = 0; i < oneoffs.length; i++) {
          SubPatch patch = oneoffs[i];
          if (patch.getApplicableStatus() == Applicability.APPLICABLE) {
            OPatchPatch oPatch = patch.getOPatchPatch();
            if (oPatch != null) {
              oneoffPatches.add(oPatch);
              pObjs.add(oPatch);
            }
          }
          else {
            oneOffNotApplicable.add(patch); } 
        }
        ConsolidatedPatchingSummaryUtil.printCompatibilityTable(sysPatch, oneoffs);
        OLogger.println("");
      } catch (Throwable t) {
        RuntimeException re = new RuntimeException(t.getMessage());
        re.setStackTrace(t.getStackTrace());
        OLogger.printStackTrace(re);
        String errorMsg = "OPatchauto was not able to print the patch(es)-OMS sub-system relationships.";
        markGenericFailureAndCommit(oa, binAnalyzeChild, childBinaryAnalyzeList, logFileLocation, errorMsg);
        throw re;
      }

      // With no applicable OPatchPatch there is nothing to run prerequisites on, so the session
      // fails here rather than building an empty graph.
      if (pObjs.size() == 0) {
        String errorMsg = "None of the patch(es) are applicable to the OMS system.";
        markGenericFailureAndCommit(oa, binAnalyzeChild, childBinaryAnalyzeList, logFileLocation, errorMsg);
        throw new RuntimeException(errorMsg);
      }

      // Analysis children of not-applicable patches are marked succeeded now and moved to the
      // front of the child list, before any prerequisite graph runs.
      pushNotApplicableToFrontMarkStatusAndCommit(sysPatchNotApplicable, oneOffNotApplicable, binAnalyzeChild, oa, childBinaryAnalyzeList, ActivityStatus.COMPLETED_WITH_SUCCESS, logFileLocation);

      OLogger.printlnOnLog("----- System patch(es)-----");
      for (int i = 0; i < sysPatch.length; i++) {
        OLogger.printlnOnLog(sysPatch[i].toString());
      }
      OLogger.printlnOnLog("----- One-offs -----");
      for (int i = 0; i < oneoffs.length; i++) {
        OLogger.printlnOnLog(oneoffs[i].toString());
      }

      try
      {
        // Prerequisite results are later looked up by this same "applyprereq" key together with
        // each patch ID.
        PatchingSummaryUtil.setSessionType("applyprereq");
        OracleHomePatchMapUtil.resetOMSPatchMap();
        OPatchPatch[] pbArr = new OPatchPatch[pObjs.size()];
        pObjs.toArray(pbArr);
        // The graph covers only the applicable patches in pbArr; its root is pushed on the stack
        // as the starting point for execution.
        obj = BuildExecutionGraph.buildPatchPrereqGraph(pbArr, null, platformHome, null, si, false, true, true, false);
        alg = (AdjacencyListGraph)obj[0];
        root = (GenericNode)obj[1];
        s.push(root);
        try
        {
          // The session log file is closed while the graph runs, and the finally block reopens it
          // even if execution throws.
          OMSSessionHelper.closeLogFile();
          q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, logFileLocation);
        }
        finally {
          OMSSessionHelper.reInitLogFile(logFileLocation);
        }

        // Each patch's prerequisite log and result go to its system patch's record when it has
        // one, otherwise to its own ID. For example, a sub-patch of system patch S1 is recorded
        // under S1.
        for (OPatchPatch op : pbArr) {
          String logLoc = PatchingSummaryUtil.getPrereqLogFileLocation("applyprereq", op.getPatchId());
          boolean isSuccess = PatchingSummaryUtil.isSuccess("applyprereq", op.getPatchId());
          String patchID = "";
          SystemPatch retSysPatch = sysMap.get(op);
          if (retSysPatch != null)
            patchID = retSysPatch.getSysPatchID();
          else {
            patchID = op.getPatchId();
          }
          addLogFiles(patchID, logLoc, logFilesList, patchIDStatusList, isSuccess);
        }

        List<String> autoRbPatchIdList = new ArrayList<>();

        // Only patches with a non-empty Oracle home path are asked for rollback patches; others
        // get no entry in patchRbMap.
        for (OPatchPatch po : pbArr) {
          List<OPatchPatch> autoRbPatchesObj = new ArrayList<>();

          String correctOracleHomePath = OracleHomePatchMapUtil.getCorrespondingOracleHomePath(po);

          if ((correctOracleHomePath != null) && (!correctOracleHomePath.equals(""))) {
            OPatchPatch[] autoRbPatches = ESysPatchMetadataCommit.getDeltaPatchesToRollback(correctOracleHomePath, po.getPatchLocation());
            for (OPatchPatch autoRbPatch : autoRbPatches) {
              autoRbPatchesObj.add(autoRbPatch);
              String autoRbPatchID = autoRbPatch.getPatchId();
              autoRbPatchIdList.add(autoRbPatchID);
            }
            patchRbMap.put(po, autoRbPatchesObj);
          }
        }
        String[] autoRbPatchIds = new String[autoRbPatchIdList.size()];
        autoRbPatchIdList.toArray(autoRbPatchIds);
        // The rollback IDs are registered before the rollback graph is built. An empty array is
        // still registered, and the second graph is then skipped.
        BuildExecutionGraphUtil.setPatchIdsToBeRolledBack(autoRbPatchIds);
        if ((autoRbPatchIds != null) && (autoRbPatchIds.length != 0))
        {
          // This graph is built from patch IDs rather than patch objects, and its root is pushed
          // on top of the same stack.
          obj = BuildExecutionGraph.buildPatchPrereqGraph(null, autoRbPatchIds, platformHome, null, null, false, true, false, true, false);

          alg = (AdjacencyListGraph)obj[0];
          root = (GenericNode)obj[1];
          s.push(root);
          OLogger.debug("<-------Auto Roll Back Patch Prerequisite Graph------->");
          OLogger.debug(alg.toString());
          try
          {
            OMSSessionHelper.closeLogFile();
            q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, logFileLocation);
          }
          finally
          {
            OMSSessionHelper.reInitLogFile(logFileLocation);
          }
          // Rollback prerequisite results are charged to the patch that causes the rollback. For
          // example, if a sub-patch of S1 rolls back P2, P2's "rollbackprereq" log joins S1's
          // record, and a failed check marks S1 failed.
          for (OPatchPatch p : patchRbMap.keySet()) {
            List<OPatchPatch> rbList = patchRbMap.get(p);
            Iterator<OPatchPatch> itr = rbList.iterator();
            while (itr.hasNext()) {
              OPatchPatch rbPatch = itr.next();
              String logLoc = PatchingSummaryUtil.getPrereqLogFileLocation("rollbackprereq", rbPatch.getPatchId());
              boolean isSuccess = PatchingSummaryUtil.isSuccess("rollbackprereq", rbPatch.getPatchId());
              SystemPatch retSysPatch = sysMap.get(p);
              // one-off patches have no owning system patch
              String sysPatchID = (retSysPatch != null) ? retSysPatch.getSysPatchID() : p.getPatchId();

              addLogFiles(sysPatchID, logLoc, logFilesList, patchIDStatusList, isSuccess);
            }
          }
        }
      }
      catch (Throwable e)
      {
        // Same handling as the compatibility step: wrap, log, mark the activity tree failed, and
        // rethrow.
        RuntimeException re = new RuntimeException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
        OLogger.printStackTrace(re);
        String errorMsg = "OPatchauto was not able to run the prerequisite checks of the patch(es).";
        markGenericFailureAndCommit(oa, binAnalyzeChild, childBinaryAnalyzeList, logFileLocation, errorMsg);
        throw re;
      }
      
      boolean analyzeFailure = false;
      // Children whose patch ID received no log file, such as not-applicable patches, keep the
      // status they already have.
      for (OMSActivity binaryAnalyzeChild : childBinaryAnalyzeList)
      {
        String sysPatchID = binaryAnalyzeChild.getActivityDefnIdentifier();
        LogFilesAndStatusMatrix logFileInfo = patchIDStatusList.get(sysPatchID);
        if (logFileInfo != null) {
          if (logFileInfo.isSuccess()) {
            binaryAnalyzeChild.setActivityStatus(ActivityStatus.COMPLETED_WITH_SUCCESS);
          } else {
            binaryAnalyzeChild.setActivityStatus(ActivityStatus.COMPLETED_WITH_FAILURE);
            analyzeFailure = true;
          }
          binaryAnalyzeChild.setActivityLogFiles(logFileInfo.getLogFiles());
          binaryAnalyzeChild.setProgress();
        }
      }

      // One failed record fails both the top activity and the analysis group. On success the top
      // activity is completed only in analyze mode, because otherwise deployment still follows.
      if (analyzeFailure) {
        oa.setActivityStatus(ActivityStatus.COMPLETED_WITH_FAILURE);
        oa.setActivityLogFiles(new String[] { logFileLocation });
        binAnalyzeChild.setActivityStatus(ActivityStatus.COMPLETED_WITH_FAILURE);
      } else {
        binAnalyzeChild.setActivityStatus(ActivityStatus.COMPLETED_WITH_SUCCESS);
        if (analyze) { // the analysis is the last step of the prerequisites
          oa.setActivityStatus(ActivityStatus.COMPLETED_WITH_SUCCESS);
          oa.setFinalProgress();
        }
      }

      binAnalyzeChild.setActivityLogFiles(new String[] { logFileLocation });
      binAnalyzeChild.setFinalProgress();
      OMSPatchingActivityManager.commitActivity(oa);
      // Analyze mode prints every record and returns before any deploy activity is created.
      if (analyze) {
        printLogFilesList(logFilesList);
        return;
      }

      // Deploy children are added in this order: not-applicable system patches, not-applicable
      // one-offs, applicable system patches, then applicable one-offs.
      for (SystemPatch sys : sysPatch) {
        if ((sys != null) && (!sys.isApplicable())) {
          OMSActivity childActivity = new OMSActivity(oa.getActivityID());
          childActivity.setActivityDefinition(OMSActivityDefinition.DEPLOY_SYSTEM_PATCH);
          childActivity.setActivityDefnIdentifier(sys.getSysPatchID());
          OMSPatchingActivityManager.addChildActivities(oa, OMSActivityDefinition.DEPLOY, new OMSActivity[] { childActivity });
        }

      }

      for (SubPatch sub : oneoffs) {
        if ((sub != null) && (!sub.isApplicable())) {
          OMSActivity childActivity = new OMSActivity(oa.getActivityID());
          childActivity.setActivityDefinition(OMSActivityDefinition.DEPLOY_ONEOFF);
          childActivity.setActivityDefnIdentifier(sub.getSubPatchID());
          OMSPatchingActivityManager.addChildActivities(oa, OMSActivityDefinition.DEPLOY, new OMSActivity[] { childActivity });
        }

      }

      for (SystemPatch sys : sysPatch) {
        if ((sys != null) && (sys.isApplicable())) {
          OMSActivity childActivity = new OMSActivity(oa.getActivityID());
          childActivity.setActivityDefinition(OMSActivityDefinition.DEPLOY_SYSTEM_PATCH);
          childActivity.setActivityDefnIdentifier(sys.getSysPatchID());
          OMSPatchingActivityManager.addChildActivities(oa, OMSActivityDefinition.DEPLOY, new OMSActivity[] { childActivity });
        }

      }

      for (SubPatch sub : oneoffs) {
        if ((sub != null) && (sub.isApplicable())) {
          OMSActivity childActivity = new OMSActivity(oa.getActivityID());
          childActivity.setActivityDefinition(OMSActivityDefinition.DEPLOY_ONEOFF);
          childActivity.setActivityDefnIdentifier(sub.getSubPatchID());
          OMSPatchingActivityManager.addChildActivities(oa, OMSActivityDefinition.DEPLOY, new OMSActivity[] { childActivity });
        }

      }

      OMSPatchingActivityManager.commitActivity(oa);

      // The top activity is updated and committed as succeeded once for each not-applicable system
      // patch or one-off.
      for (SystemPatch sys : sysPatch) {
        if ((sys != null) && (!sys.isApplicable()))
        {
          OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_SUCCESS, new String[] { logFileLocation }, "");
        }

      }

      for (SubPatch sub : oneoffs) {
        if ((sub != null) && (!sub.isApplicable()))
        {
          OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_SUCCESS, new String[] { logFileLocation }, "");
        }

      }

      try
      {
        // The wrapper graph receives all patches, the password, the ignoreAutomation flag and the
        // activity itself.
        obj = BuildExecutionGraph.buildWrapperExecutionGraph(platformHome, sysPatch, oneoffs, sysmanPassword, ignoreAutomation, oa);

        alg = (AdjacencyListGraph)obj[0];
        root = (GenericNode)obj[1];
        s.push(root);
        q = GraphExecution.executeGraphByOrderingLinks(alg, s, false, logFileLocation);
        // Execution returns a queue; a non-null, non-empty queue is treated as a failed
        // deployment.
        if ((q != null) && (q.size() != 0))
          throw new RuntimeException("OPatchauto failed in deployment");
      }
      catch (Exception e)
      {
        e.printStackTrace();
        throw e;
      }
    }
    catch (Exception e) {
      OLogger.printStackTrace(e);
      RuntimeException runtimeException = new RuntimeException(e.getMessage());
      runtimeException.setStackTrace(e.getStackTrace());
      throw runtimeException;
    } catch (Throwable t) {
      OLogger.printStackTrace(t);
      RuntimeException runtimeException = new RuntimeException(t.getMessage());
      runtimeException.setStackTrace(t.getStackTrace());
      throw runtimeException;
    }
  }

  /**
   * Scans every record for one whose non-empty ID matches, adds the log file, and registers the
   * record in the map. Success can only go from true to false: true then false gives false, and
   * false then true stays false. An unmatched ID changes nothing.
   */
  private static void addLogFiles(String sysPatchID, String logFile, List<LogFilesAndStatusMatrix> logList, Map<String, LogFilesAndStatusMatrix> m, boolean success)
  {
    if ((logList == null) || (logList.size() == 0)) {
      return;
    }
    Iterator itr = logList.iterator();
    while (itr.hasNext()) {
      LogFilesAndStatusMatrix lfm = (LogFilesAndStatusMatrix)itr.next();
      String storedSysPatchID = lfm.getPatchID();
      if ((sysPatchID.equals(storedSysPatchID)) && (!storedSysPatchID.equals(""))) {
        lfm.addLogFile(logFile);
        boolean storedSuccess = lfm.isSuccess();
        if (storedSuccess) {
          lfm.setStatus(success);
        }
        m.put(sysPatchID, lfm);
      }
    }
  }

  /**
   * Prints every record, including those that never received a log file.
   */
  private static void printLogFilesList(List<LogFilesAndStatusMatrix> logFilesList) {
    if ((logFilesList == null) || (logFilesList.size() == 0))
      return;
    Iterator<LogFilesAndStatusMatrix> itr = logFilesList.iterator();
    while (itr.hasNext()) {
      LogFilesAndStatusMatrix lfasm = itr.next();
      OLogger.println(lfasm.toString());
    }
  }

  /**
   * Acts only when the parent is the BINARY_ANALYZE_CHECK group. It sets both the group and the
   * top activity in progress, gathers the children whose identifier matches a not-applicable patch
   * ID, gives them the status "as", moves them to the front, and commits the top activity.
   */
  private static void pushNotApplicableToFrontMarkStatusAndCommit(List<SystemPatch> spList, List<SubPatch> oneoffs, OMSActivity parent, OMSActivity superParent, List<OMSActivity> childs, ActivityStatus as, String logFile)
    throws Exception
  {
    if (parent.getActivityDefinition() != OMSActivityDefinition.BINARY_ANALYZE_CHECK) {
      return;
    }

    superParent.setActivityStatus(ActivityStatus.IN_PROGRESS);
    superParent.setActivityLogFiles(new String[] { logFile });
    parent.setActivityStatus(ActivityStatus.IN_PROGRESS);
    parent.setActivityLogFiles(new String[] { logFile });

    List<OMSActivity> frontChilds = new ArrayList<>();
    for (SystemPatch sp : spList) {
      for (OMSActivity child : childs) {
        String actDefnIdentifier = child.getActivityDefnIdentifier();
        String sysPatchID = sp.getSysPatchID();
        if (actDefnIdentifier.equals(sysPatchID)) {
          frontChilds.add(child);
        }
      }
    }
    for (SubPatch sub : oneoffs) {
      for (OMSActivity child : childs) {
        String actDefnIdentifier = child.getActivityDefnIdentifier();
        String subPatchID = sub.getSubPatchID();
        if (actDefnIdentifier.equals(subPatchID)) {
          frontChilds.add(child);
        }
      }
    }
    for (OMSActivity child : frontChilds) {
      // Removing first means the re-insertion below does not leave the same child in the list
      // twice.
      if (childs.contains(child)) {
        childs.remove(child);
      }
    }
    // Each child is inserted at index 0, so the front ends up in reverse gathering order. For
    // example, gathered [A, B] becomes [B, A, ...].
    for (OMSActivity child : frontChilds) {
      child.setActivityStatus(as);
      child.setActivityLogFiles(new String[] { logFile });
      childs.add(0, child);
    }

    // After the moves, the first frontChilds.size() entries are exactly the moved children, so
    // only they get their progress updated here.
    for (int i = 0; i < frontChilds.size(); i++) {
      OMSActivity child = childs.get(i);
      child.setProgress();
    }

    OMSPatchingActivityManager.commitActivity(superParent);
  }

  /**
   * Marks the top activity, the group and every child as failed with the same log file, including
   * children already marked succeeded, then commits from the top activity.
   */
  private static void markGenericFailureAndCommit(OMSActivity superParent, OMSActivity parent, List<OMSActivity> childs, String activityLogFile, String activityErrorMsg)
    throws Exception
  {
    superParent.setActivityStatus(ActivityStatus.COMPLETED_WITH_FAILURE);
    superParent.setActivityLogFiles(new String[] { activityLogFile });
    parent.setActivityStatus(ActivityStatus.COMPLETED_WITH_FAILURE);
    parent.setActivityLogFiles(new String[] { activityLogFile });
    for (OMSActivity child : childs) {
      child.setActivityStatus(ActivityStatus.COMPLETED_WITH_FAILURE);
      child.setActivityLogFiles(new String[] { activityLogFile });
      child.setProgress();
    }
    parent.setFinalProgress();
    OMSPatchingActivityManager.commitActivity(superParent);
  }

  /**
   * Per-patch record of log file locations and an overall result. success starts true and is
   * lowered only through addLogFiles.
   */
  static class LogFilesAndStatusMatrix
  {
    private String patchID;
    private List<String> logFiles = new ArrayList<>();
    boolean success = true;

    private LogFilesAndStatusMatrix() {  } 
    public boolean isSuccess() { return this.success; }

    public void setStatus(boolean success) {
      this.success = success;
    }

    LogFilesAndStatusMatrix(String patchID) {
      this.patchID = patchID;
    }

    public void setSystemPatchID(String patchID) {
      this.patchID = patchID;
    }

    public String getPatchID() {
      return this.patchID;
    }

    public void addLogFile(String logFileLocation) {
      // Duplicate log paths are ignored, so a path reported twice for one patch is stored once.
      if (!this.logFiles.contains(logFileLocation))
        this.logFiles.add(logFileLocation);
    }

    public String[] getLogFiles()
    {
      String[] logFilesArr = new String[this.logFiles.size()];
      this.logFiles.toArray(logFilesArr);
      return logFilesArr;
    }

    @Override
    public String toString() {
      // Each log path is followed by a newline, and the first path comes straight after the header
      // text.
      StringBuffer buff = new StringBuffer("");
      buff.append("Patch ID: " + getPatchID());
      buff.append("\nSuccess? : " + isSuccess());
      buff.append("\nLog file locations:");

      String[] logFileLoc = getLogFilesLocation();
      for (String logFile : logFileLoc) {
        buff.append(logFile);
        buff.append("\n");
      }
      return buff.toString();
    }

    /**
     * Returns the same snapshot array as getLogFiles.
     */
    public String[] getLogFilesLocation() {
      String[] logFilesArr = new String[this.logFiles.size()];
      this.logFiles.toArray(logFilesArr);
      return logFilesArr;
    }
  }
}
