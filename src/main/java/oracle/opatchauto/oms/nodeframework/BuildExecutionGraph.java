/*
 * Assembles the directed AdjacencyListGraph that the node executor framework walks to patch an
 * OMS. Every public build method creates a Top_Level_GC_Node root with no visitor, sometimes an
 * OMS_Local_Node under it, and hands off to process and insert helpers. Those helpers add vertices
 * that carry Attributes and a NodeExecuteVisitor, linked by edges numbered from a running order
 * counter, and each build method returns {graph, root}. The main path buildGraph, processAllNodes,
 * processOneNode turns execution-plan phases and steps into prerequisite, stop, patch, post-patch,
 * downtime and commit nodes for each OMS. Static fields persist between calls, so some node groups
 * are added only once per process and counters carry over from one OMS node to the next.
 */
package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import model.BaseClass;
import model.SystemInstance;
import model.common.Host;
import model.db_crs.DB;
import model.oms.OMS;
import model.oms.OMSSystem;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.AutomationVariables;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatch.system.automation.jaxb.Variable;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.ESysPatchSDKHandler;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.artifactprereq.ProceduresPrerequisite;
import oracle.opatchauto.oms.executionframework.artifactprereq.SwlibPrerequisite;
import oracle.opatchauto.oms.executionframework.generic.InterviewOperation;
import oracle.opatchauto.oms.executionframework.generic.LocalApplyConflictPrerequisites;
import oracle.opatchauto.oms.executionframework.generic.LocalApplyOperation;
import oracle.opatchauto.oms.executionframework.generic.LocalApplyPrerequisites;
import oracle.opatchauto.oms.executionframework.generic.LocalRollbackOperation;
import oracle.opatchauto.oms.executionframework.generic.LocalRollbackPrerequisites;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.executionframework.generic.SimpleJDBCOperation;
import oracle.opatchauto.oms.executionframework.oms.AdminServerLockPrerequisite;
import oracle.opatchauto.oms.executionframework.oms.AdminServerStatusPrerequisites;
import oracle.opatchauto.oms.executionframework.oms.CommitApplyAutomation;
import oracle.opatchauto.oms.executionframework.oms.IdenticalPatchesUpdateApplyAutomation;
import oracle.opatchauto.oms.executionframework.oms.OMSLifecycleOperation;
import oracle.opatchauto.oms.executionframework.oms.OMSRepManagerOperation;
import oracle.opatchauto.oms.executionframework.oms.RepInterview;
import oracle.opatchauto.oms.executionframework.oms.RepositoryStatusPrerequisites;
import oracle.opatchauto.oms.executionframework.oms.StandByOMSStatusPrerequisites;
import oracle.opatchauto.oms.executionframework.oms.StopAdminServerForWindowsOperation;
import oracle.opatchauto.oms.executionframework.oms.UpdateMRSOperation;
import oracle.opatchauto.oms.executionframework.oms.UpdateRcuOperation;
import oracle.opatchauto.oms.nodeframework.oms.OMSNodeKeys;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.opatchauto.oms.syspatchrep.SystemPatch;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

/*
 * Builds the execution graph which is used by the node executor framework.
 */
public class BuildExecutionGraph
{

    /**
     * Running count of patches placed under patch container vertices. processNonAutoApply adds
     * each feature-set group's size and processNonAutoRollback adds one per patch. processAllNodes
     * reads it when it chains an OMS to the previous one through a container vertex (auto
     * "false"): it numbers that extra edge count plus one and then resets the count to zero.
     * Example: three patches on the first OMS and three on the second give a count of 6 when the
     * second OMS is chained, so the edge is numbered 7.
     */
    protected static int processPatchCount = 0 ;
    /**
     * Holds the steps that insertAutomationNodeAndEdge decides to drop: OmsRegister steps whose
     * plugin file list was already started, and rollback register steps with nothing registered.
     * processOneNode clears it at the start of each phase and removes its entries from that
     * phase's step list only after the step loop ends, so the list never changes while the
     * for-each loop walks it. Because the steps are removed from the plan itself, later OMS nodes
     * built from the same plan no longer see them.
     */
    private static List<ExecutionStep>  stepToBeRemoved = new ArrayList<ExecutionStep>();
    /**
     * Copy of OPatchOMSEnv.getFileList(), refreshed by each buildGraph call.
     * insertAutomationNodeAndEdge searches it by substring for "service:plugin" and
     * "service:plugin:fileName" entries to choose a _parent or _child suffix for a register file
     * list.
     */
    private static String fileList ="";
    /**
     * Starts true and is set false at the end of insertDowntimeNodesAndEdge. processOneNode adds
     * the downtime sequence only while it is true, so the sequence is built once per JVM process
     * even when several plans or OMS nodes reach that point.
     */
    private static boolean nzdtNode =true;
    /**
     * One-shot guard for insertNonNzdtNodesAndEdge, cleared when that method finishes. Later plan
     * iterations and later OMS nodes skip the non-NZDT closing sequence.
     */
    private static boolean nonNzdtNode =true;
    /**
     * Cleared after the first RcuApply step in NZDT mode adds the acquire-lock node, so only one
     * acquire-lock node is built per process.
     */
    private static boolean notAcquired =true;
    /**
     * Cleared after the first RcuApply step adds the update-flag node, so later RcuApply steps, on
     * this or any later OMS node, add no further update-flag node.
     */
    private static boolean runUpdate=true;
    private static boolean runReset=true;
    /**
     * Builds a one-level graph: one SimpleCommandOperation child of the root for each applicable
     * system patch, then one for each applicable subpatch. Entries whose isApplicable() is false
     * get no node. Example: system patches [A applicable, B not] and subpatches [C applicable]
     * give Generic_Command_node0 for A with edge number 0 and Generic_Command_node1 for C with
     * number 1. The children have no edges between them; only their edge numbers express sequence.
     */
    public static Object[] buildWrapperExecutionGraph(String refOH,
                                                      SystemPatch[] sysPatches,
                                                      SubPatch[] oneoffs,
                                                      char[] repPwd,
                                                      boolean ignoreAutomation,
                                                      OMSActivity oa)
    {
        OLogger.debug("BuildExecutionGraph::buildWrapperExecutionGraph()");

        AdjacencyListGraph alg = new AdjacencyListGraph(true);

        // *******************************************************
        // 1. Creating the root.
        // *******************************************************
        GraphVertex root = null;

        // creating the base node
        Attributes attr = AttributeMap.setRestoreIgnore();

        // The root carries only restore-ignore attributes and no NodeExecuteVisitor. Its only job
        // is to be the common parent that every command node's edge starts from.
        GraphVertex topLevelNode =
            BuildExecutionGraphUtil.getNode(attr, null, null,
                                            "Top_Level_GC_Node");
        root = topLevelNode;
        alg.insertVertex(topLevelNode);

        // Shared by both loops, so subpatch edge numbers continue where the system patch numbers
        // stop instead of restarting at 0.
        int order = 0;

        // *******************************************************
        // Adding the system patch apply and subpatch node. Adding the
        // system patch first and then the subpatches.
        // *******************************************************

        List<SystemPatch> applicableSysPatchList = new ArrayList<SystemPatch>();
        List<SubPatch> applicableSubPatchList = new ArrayList<SubPatch>();

        // Iterate the system patches
        for (int i = 0; i < sysPatches.length; i++)
        {
            SystemPatch sp = sysPatches[i];
            if (sp.isApplicable())
                applicableSysPatchList.add(sp);
        }

        // Iterate the subpatches
        for (int i = 0; i < oneoffs.length; i++)
        {
            SubPatch sp = oneoffs[i];
            if (sp.isApplicable())
                applicableSubPatchList.add(sp);
        }

        // One command node per applicable system patch, added in order.
        for (int i = 0; i < applicableSysPatchList.size(); i++)
        {
            List<String> commandArr = new ArrayList<String>();

            SystemPatch sp = applicableSysPatchList.get(i);
            String patchLoc = sp.getLocation();
            String sysPatchID = sp.getSysPatchID();
            boolean bitOnly = sp.isBitOnly();
            // The apply command is built from the patch location, the reference home, the
            // ignore-automation switch, the patch's bit-only flag and the OMSActivity. Only this
            // single command is put in commandArr, and insertSimpleCommandNode reads just its
            // first element.
            String sysPatchApplyCmd =
                OMSSessionHelper.constructOPatchAutoApplyCommandForExecution(patchLoc,
                                                                             refOH,
                                                                             ignoreAutomation,
                                                                             bitOnly,
                                                                             oa);
            commandArr.add(sysPatchApplyCmd);

            String commitCmd = "";

            // The screen text is looked up in the OLogger message catalogue, formatted with the
            // patch location, and becomes the node's msgOnScreen attribute.
            String commandStr = OLogger.getString("OUI-68066", new Object []{patchLoc});
            // order++ hands the current value to the node and then advances it. The repository
            // password char array is turned into a String and stored as feederPwd, and the system
            // patch ID doubles as logUniqueID. Host and patchingPhase stay empty; local and apply
            // are both true.
            BuildExecutionGraph.insertSimpleCommandNode(refOH, patchLoc,
                                                        commandArr,
                                                        commandStr, alg, order++,
                                                        root, "", true, "",true,"",
                                                        new String(repPwd), sysPatchID, oa);
        }

        for (int i = 0; i < applicableSubPatchList.size(); i++)
        {
            List<String> commandArr = new ArrayList<String>();
            
            SubPatch sub = applicableSubPatchList.get(i);
            String patchLoc = sub.getSubPatchLocation();
            String patchID = sub.getSubPatchID();
            // The napply command targets the Oracle home the subpatch is related to, while the
            // node's coreOracleHomePath and OMS user still come from refOH.
            String oh = sub.getOHRelationship().getOracleHome();

            String subPatchApplyCmd =
                OMSSessionHelper.constructOPatchNApplyCommandForExecution(patchLoc, refOH, oh, oa);               
            commandArr.add(subPatchApplyCmd);

            String commitCmd = "";
           
            String commandStr = OLogger.getString("OUI-68069", new Object []{patchLoc});
            // Unlike the system patch nodes, subpatch nodes get an empty feederPwd. The subpatch
            // ID becomes logUniqueID, and the order counter keeps rising from the system patch
            // loop.
            BuildExecutionGraph.insertSimpleCommandNode(refOH, patchLoc,
                                                        commandArr,
                                                        commandStr, alg, order++,
                                                        root, "", true, "",true,
                                                        "", "", patchID, oa);
        }

        // Index 0 holds the graph and index 1 the root. Every build method in this class returns
        // this same two-element layout.
        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;
        return obj;
    }

    /**
     * @param refOH Reference Oracle home
     * @param automation Automation object containing the interview variables
     * @param repoDriverMode Repository driver mode
     * @return Object array containing graph and root node
     */
    public static Object[] buildInterviewGraph(String refOH,
                                                    Automation automation, boolean repoDriverMode) {
          OLogger.debug("BuildExecutionGraph::buildInterviewGraph() called");
          AdjacencyListGraph alg = new AdjacencyListGraph(true);

          GraphVertex root = null;
          Attributes attr = AttributeMap.setRestoreIgnore();
          GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null,
                                                                     null,
                                                                     "Top_Level_GC_Node");
          root = topLevelNode;

          alg.insertVertex(topLevelNode);
          // Repository driver mode asks only for the repository password, through one RepInterview
          // node. Otherwise one InterviewOperation node is built for each automation variable that
          // has a prompt.
          if(!repoDriverMode)
            processInterviewNodes(root, alg, refOH, automation);
          else
            processRepInterview(root, alg);

          Object[] obj = new Object[2];
          obj[0] = alg;
          obj[1] = topLevelNode;
          return obj;
      }
    
    /**
     * Interview graph for purely repository upgrade.
     * @param root
     * @param alg
     */
    public static void processRepInterview(GraphVertex root, AdjacencyListGraph alg) 
    {
        OLogger.debug("BuildExecutionGraph::processRepInterview() called");
    
        int order = 0;
    
        // The prompt text comes from the message catalogue, and the answer key is reposkey. The
        // required and secured flags are stored as the strings "true" and "false", not as
        // booleans. The node hangs directly under the root with edge number 0.
        Attributes interviewNodeAttr = AttributeMap.setEmpty();
        String promptMsg = OLogger.getString("OUI-68065");
        interviewNodeAttr.setAttribute("key", "reposkey");
        interviewNodeAttr.setAttribute("prompt",promptMsg);
        interviewNodeAttr.setAttribute("required", "true");
        interviewNodeAttr.setAttribute("secured", "false");
  
        NodeExecuteVisitor ne = new RepInterview();
        GraphVertex interviewNode = 
            BuildExecutionGraphUtil.getNode(interviewNodeAttr, ne, null,
                                            "Interview_Rep_Node" + order);
        alg.insertVertex(interviewNode);
    
        Attributes interviewEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
        GraphEdge interviewEdge = 
            BuildExecutionGraphUtil.getEdge(root, interviewNode,
                                            interviewEdgeAttr,
                                            "Interview_Rep_Edge" +
                                            order);
        alg.insertDirectedEdge(root, interviewNode, interviewEdge);
    
        order++;
    }

      /**
       * @param root Initial Graph Node
       * @param alg Algorithmic Graph
       * @param refOH Oracle Home Path
       * @param automation AutomationVariables object containing interview variables
       */
      public static void processInterviewNodes(GraphVertex root,
                                                       AdjacencyListGraph alg,
                                                       String refOH,
                                                       Automation automation) {

          int order = 0;

          NodeExecuteVisitor ne = null;
          AutomationVariables autoVariable =
              automation.getAutomationVariables();
          List<Variable> variables = autoVariable.getVariable();

          for (Variable variable : variables) {
                // Variables with no promptUser, or with a blank one, are skipped and use up no
                // order number. Example: variables A (prompt), B (none) and C (prompt) give
                // Interview_Node0 for A and Interview_Node1 for C, with edges numbered 0 and 1.
                if (variable.getPromptUser() == null ||
                    variable.getPromptUser().getValue() == null ||
                    variable.getPromptUser().getValue().trim().equals(""))
                  continue;

              Attributes interviewNodeAttr = AttributeMap.setEmpty();
              interviewNodeAttr.setAttribute("key", variable.getName());
              interviewNodeAttr.setAttribute("prompt",
                                             variable.getPromptUser().getValue());
              // Boolean flags become the strings "true" or "false", the same form the other node
              // attributes in this class use.
              interviewNodeAttr.setAttribute("secured", variable.isSecured() ? "true" : "false");
              interviewNodeAttr.setAttribute("required", variable.isRequired() ? "true" : "false");

              // Each vertex receives its own InterviewOperation instance. The interview vertices
              // are siblings under the root, with no edges between them.
              ne = new InterviewOperation();
              GraphVertex interviewNode =
                  BuildExecutionGraphUtil.getNode(interviewNodeAttr, ne, null,
                                                  "Interview_Node" + order);
              alg.insertVertex(interviewNode);

              Attributes interviewEdgeAttr =
                  AttributeMap.setDependencyLinkNumber(order);
              GraphEdge interviewEdge =
                  BuildExecutionGraphUtil.getEdge(root, interviewNode,
                                                  interviewEdgeAttr,
                                                  "Interview_Edge" + order);
              alg.insertDirectedEdge(root, interviewNode, interviewEdge);

              order++;
          }
      }
    
    /**
       * @param po Array of OPatchPatch objects for apply/rollback operations
     * @param patchIDs Patch IDs for rollback operations
     * @param refOH Oracle Management Agent Home Path
     * @param applyPlan Apply/Rollback Execution plan
       * @param autoRbPlanMap Map of patch id and corresponding rollback execution plan
     * @param instance OMS Instance Model
     * @throws Exception
     */
    public static Object[] buildDeploymentPrereqGraph(OPatchPatch[] po,
                                                    String[] patchIDs,
                                                    String refOH,
                                                    ExecutionPlan applyPlan,
                                                    Map<ExecutionPlan, String> autoRbPlanMap,
                                                    SystemInstance instance,
                                                    boolean apply) throws Exception 
    {
        // Unlike the other prerequisite builders, this one adds no OMS_Local_Node:
        // processDeploymentPrereqs hangs its nodes directly on the root.
        OLogger.debug("BuildExecutionGraph::buildDeploymentPrereqGraph() called");
        AdjacencyListGraph alg = new AdjacencyListGraph(true);

        GraphVertex root = null;
        Attributes attr = AttributeMap.setRestoreIgnore();
        GraphVertex topLevelNode =
            BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
        root = topLevelNode;

        alg.insertVertex(topLevelNode);

        processDeploymentPrereqs(po, patchIDs, refOH, applyPlan, autoRbPlanMap, 
                                 instance, topLevelNode, alg, apply);

        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;
        return obj;

    }
      
    /**
       * @param po Array of OPatchPatch objects for apply/rollback operations
       * @param patchIDs Patch IDs for rollback operations
       * @param refOH Oracle Management Agent Home Path
       * @param plan Apply/Rollback Execution plan
       * @param instance OMS Instance Model
       * @param auto Automation Operation
       * @param local Local Operation
       * @param apply Apply/Rollback Execution plan
       * @throws Exception
       */
      public static Object[] buildPreDeploymentPrereqGraph(OPatchPatch[] po,
                                                      String[] patchIDs,
                                                      String refOH,
                                                      ExecutionPlan plan,
                                                      SystemInstance instance,
                                                      boolean auto,
                                                      boolean local,
                                                      boolean apply,
                                                      boolean repoDriverMode) throws Exception 
      {
          OLogger.debug("BuildExecutionGraph::buildPreDeploymentPrereqGraph() called");
          AdjacencyListGraph alg = new AdjacencyListGraph(true);

          GraphVertex root = null;
          Attributes attr = AttributeMap.setRestoreIgnore();
          GraphVertex topLevelNode =
              BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
          root = topLevelNode;

          GraphVertex localOMSNode =
              BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node");
          alg.insertVertex(topLevelNode);
          alg.insertVertex(localOMSNode);

          // The edge from the root to the local node is numbered 1. The prerequisite nodes below
          // the local node are numbered from 0 by processLocalPreDeploymentPrereqs.
          attr = AttributeMap.setDependencyLinkNumber(1);
          GraphEdge omsEdge =
              BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode, attr,
                                              "OMS_Edge1");
          OLogger.debug("Edge created: " + omsEdge.toString());
          alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);

          processLocalPreDeploymentPrereqs(po, patchIDs, refOH, plan, instance,
                                   localOMSNode, alg, auto, apply, repoDriverMode);

          Object[] obj = new Object[2];
          obj[0] = alg;
          obj[1] = topLevelNode;
          return obj;

      }

    /**
     * Creates an execution graph containing the admin server lock prerequisite step for Windows.
     * <p>
     *  This method is called for both apply and rollback operations.
     *     
     * @param po OPatchPatch objects.
     * @param patchIDs  patch Ids.
     * @param refOH Reference OH.
     * @param apply   true for Patch apply operations
     * @return  graph and its root node.
     * @throws Exception
     */
    public static Object[] buildAdminServerLockPrereqGraphForWindows( OPatchPatch[] po,
            String[] patchIDs,
            String refOH,
            boolean apply ) throws Exception
    {        
    	OLogger.debug("BuildExecutionGraph::buildAdminServerOperationGraphForWindows() called");
    	AdjacencyListGraph alg = new AdjacencyListGraph(true);

        GraphVertex root = null;
        Attributes attr = AttributeMap.setRestoreIgnore();
        GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
        root = topLevelNode;
		
		// OMS_Local_Node is created with the same restore-ignore attributes as the root, before
		// attr is replaced by the edge's dependency attributes.
		GraphVertex localOMSNode = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node");
		alg.insertVertex(topLevelNode);
		alg.insertVertex(localOMSNode);

		attr = AttributeMap.setDependencyLinkNumber(1);
		GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode, attr, "OMS_Edge1");
		OLogger.debug("Edge created: " + omsEdge.toString());
		alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);
		
		// The apply flag decides whether the lock node's attributes come from the apply
		// patch-to-home map of the OPatchPatch array or from the rollback map of the given IDs.
		processLocalAdminServerLockPrereqForWindows(po, patchIDs, refOH, localOMSNode, alg, apply);
		
		Object[] obj = new Object[2];
		obj[0] = alg;
		obj[1] = topLevelNode;
		return obj;

    }
    
    /**
     * Creates an execution graph containing the step to stop admin services on Windows.
     * 
     * @param refOH Reference OMS Home Path.
     * @return graph and its root node.
     * @throws Exception
     */
    public static Object[] buildAdminServerOperationGraphForWindows(String refOH ) throws Exception
    {        
    	OLogger.debug("BuildExecutionGraph::buildAdminServerOperationGraphForWindows() called");
    	AdjacencyListGraph alg = new AdjacencyListGraph(true);

        GraphVertex root = null;
        Attributes attr = AttributeMap.setRestoreIgnore();
        GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
        root = topLevelNode;
		
		GraphVertex localOMSNode = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node");
		alg.insertVertex(topLevelNode);
		alg.insertVertex(localOMSNode);

		attr = AttributeMap.setDependencyLinkNumber(1);
		GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode, attr, "OMS_Edge1");
		OLogger.debug("Edge created: " + omsEdge.toString());
		alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);
		
		// Adds a single StopAdminServerForWindowsOperation node under the local node; the only
		// input it carries is the reference home path.
		processLocalAdminServerOperationForWindows(refOH, localOMSNode, alg);
		
		Object[] obj = new Object[2];
		obj[0] = alg;
		obj[1] = topLevelNode;
		return obj;

    }
    
      /**
       * @param po Array of OPatchPatch objects for apply/rollback operations
       * @param patchIDs Patch IDs for rollback operations
       * @param refOH Oracle Management Agent Home Path
       * @param plan Apply/Rollback Execution plan
       * @param instance OMS Instance Model
       * @param auto Automation Flag
       * @param local Local Session Flag
       * @param apply Apply/Rollback Execution plan
       * @throws Exception
       */
      public static Object[] buildPatchPrereqGraph(OPatchPatch[] po,
                                                      String[] patchIDs,
                                                      String refOH,
                                                      ExecutionPlan plan,
                                                      SystemInstance instance,
                                                      boolean auto,
                                                      boolean local,
                                                      boolean apply, boolean skipCreation) throws Exception 
     {
    	  // Delegates with autoRb false, so rollback prerequisites use the two-argument rollback
    	  // map lookup.
    	  return buildPatchPrereqGraph(po, patchIDs, refOH, plan, instance, auto, local, apply, false, skipCreation);
      }
      
      /**
       * @param po Array of OPatchPatch objects for apply/rollback operations
       * @param patchIDs Patch IDs for rollback operations
       * @param refOH Oracle Management Agent Home Path
       * @param plan Apply/Rollback Execution plan
       * @param instance OMS Instance Model
       * @param auto Automation Flag
       * @param local Local Session Flag
       * @param apply Apply/Rollback Execution plan
       * @param autoRb Auto rollback
       * @throws Exception
       */
      public static Object[] buildPatchPrereqGraph(OPatchPatch[] po,
                                                      String[] patchIDs,
                                                      String refOH,
                                                      ExecutionPlan plan,
                                                      SystemInstance instance,
                                                      boolean auto,
                                                      boolean local,
                                                      boolean apply, boolean autoRb, boolean skipCreation) throws Exception 
      {
          OLogger.debug("BuildExecutionGraph::buildPrerequisiteGraph() called");
          AdjacencyListGraph alg = new AdjacencyListGraph(true);

          GraphVertex root = null;
          Attributes attr = AttributeMap.setRestoreIgnore();
          GraphVertex topLevelNode =
              BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
          root = topLevelNode;

          GraphVertex localOMSNode =
              BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node");
          alg.insertVertex(topLevelNode);
          alg.insertVertex(localOMSNode);

          attr = AttributeMap.setDependencyLinkNumber(1);
          GraphEdge omsEdge =
              BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode, attr,
                                              "OMS_Edge1");
          OLogger.debug("Edge created: " + omsEdge.toString());
          alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);

          // apply chooses between apply prerequisites built from the OPatchPatch array and
          // rollback prerequisites built from patchIDs. With skipCreation the helper still
          // computes the map but adds no node, which leaves just the root and the local node.
          processLocalPatchPrereqs(po, patchIDs, refOH, plan, instance,
                                   localOMSNode, alg, auto, apply, autoRb, skipCreation);

          Object[] obj = new Object[2];
          obj[0] = alg;
          obj[1] = topLevelNode;
          return obj;

      }
    
    /**
       * @param po the po
       * @param patchID the patch id
       * @param refOH Reference Oracle home
       * @param plan plan
       * @param instance instance
       * @param auto Automation
       * @param local Local Session
       * @param apply Apply
       * @param skipCreation skipCreation
       * @return object[]
       * @throws Exception
       */
    public static Object[] buildPatchAutoRollbackablePrereqGraph(OPatchPatch[] po,
                                                    String patchID,
                                                    String refOH,
                                                    ExecutionPlan plan,
                                                    SystemInstance instance,
                                                    boolean auto,
                                                    boolean local,
                                                    boolean apply, boolean skipCreation) throws Exception 
    {
        OLogger.debug("BuildExecutionGraph::buildPatchAutoRollbackablePrerqGraph() called");
        AdjacencyListGraph alg = new AdjacencyListGraph(true);

        GraphVertex root = null;
        Attributes attr = AttributeMap.setRestoreIgnore();
        GraphVertex topLevelNode =
            BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
        root = topLevelNode;

        GraphVertex localOMSNode =
            BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node");
        alg.insertVertex(topLevelNode);
        alg.insertVertex(localOMSNode);

        attr = AttributeMap.setDependencyLinkNumber(1);
        GraphEdge omsEdge =
            BuildExecutionGraphUtil.getEdge(topLevelNode, localOMSNode, attr,
                                            "OMS_Edge1");
        OLogger.debug("Edge created: " + omsEdge.toString());
        alg.insertDirectedEdge(topLevelNode, localOMSNode, omsEdge);

        // Only an apply request adds a node, a LocalApplyConflictPrerequisites check. For
        // rollback, the local node gets no children.
        processLocalPatchAutoRollbackablePrereqs(po, patchID, refOH, plan, instance,
                                 localOMSNode, alg, auto, apply, skipCreation);

        Object[] obj = new Object[2];
        obj[0] = alg;
        obj[1] = topLevelNode;
        return obj;

    }

    /**
     * Creates the admin server lock prerequisite node.
     * @param po  OPatchPatch Object.
     * @param patchIDs an array of Patch IDs.
     * @param refOH  Reference Oracle home.
     * @param root Root Node.
     * @param alg AdjacencyListGraph Object.
     * @param apply  Apply/Rollback Switch.
     * @throws Exception
     */
    private static void processLocalAdminServerLockPrereqForWindows(
    		OPatchPatch[] po,
    		String[] patchIDs,
            String refOH, 
            GraphVertex root,
            AdjacencyListGraph alg, boolean apply) throws Exception {

            // Only one node is built, so its name suffix and its edge number are both 0.
            int order = 0;

            NodeExecuteVisitor ne = null;
            
            ne = new AdminServerLockPrerequisite();            
            Attributes stopAdminServerAttr = null;
            
            // apply builds the prerequisite attributes from the patch-to-home map of the
            // OPatchPatch array; rollback builds them from the rollback map of patchIDs. The
            // ActionType attribute records which of the two was used.
            if(apply){
            	OracleHomePatchMap ohp = OracleHomePatchMapUtil.getApplyPatchOHMap(po, refOH);
            	stopAdminServerAttr = AttributeMap.setPatchPrereqAttr(ohp, refOH);
            	stopAdminServerAttr.setAttribute("ActionType","apply");
            }
            else{
            	HashMap<String, LinkedList<String>> m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIDs);
            	stopAdminServerAttr = AttributeMap.setPatchRollbackPrereqAttr(m, refOH);
            	stopAdminServerAttr.setAttribute("ActionType","rollback");
            }
            
            GraphVertex stopAdminServerNode = BuildExecutionGraphUtil.getNode(stopAdminServerAttr, ne, null, "stop_admin_server_for_windows_Node" + order);
            alg.insertVertex(stopAdminServerNode);
            
            Attributes stopAdminServerEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
            GraphEdge stopAdminServerEdge = BuildExecutionGraphUtil.getEdge(root, stopAdminServerNode, stopAdminServerEdgeAttr, "stop_admin_server_for_windows_Edge" + order++);
            alg.insertDirectedEdge(root, stopAdminServerNode, stopAdminServerEdge);          
    }
    
    /**
     * Creates an execution graph containing step to stop admin services.
     * @param refOH  Reference Oracle home.
     * @param root Root Node.
     * @param alg AdjacencyListGraph Object.
     * @throws Exception
     */
    private static void processLocalAdminServerOperationForWindows(
            String refOH, 
            GraphVertex root,
            AdjacencyListGraph alg) throws Exception {

            int order = 0;

            NodeExecuteVisitor ne = null;
            
            ne = new StopAdminServerForWindowsOperation();            
            // The node's only attribute is coreOracleHomePath, set to the reference home.
            Attributes stopAdminServerAttr = AttributeMap.setEmpty();
            stopAdminServerAttr.setAttribute("coreOracleHomePath",refOH);            
            GraphVertex stopAdminServerNode = BuildExecutionGraphUtil.getNode(stopAdminServerAttr, ne, null, "stop_admin_server_for_windows_Node" + order);
            alg.insertVertex(stopAdminServerNode);
            
            Attributes stopAdminServerEdgeAttr = AttributeMap.setDependencyLinkNumber(order);
            GraphEdge stopAdminServerEdge = BuildExecutionGraphUtil.getEdge(root, stopAdminServerNode, stopAdminServerEdgeAttr, "stop_admin_server_for_windows_Edge" + order++);
            alg.insertDirectedEdge(root, stopAdminServerNode, stopAdminServerEdge);          
    }

    /**
     * Creates the nodes to run prior to executing local pre-patch operations
     * (such as Admin Server Up Status, Repository Up Status, ...)
     * @param po  OPatchPatch Object.
     * @param patchIDs an array of Patch IDs.
     * @param refOH  Reference Oracle home.
     * @param plan OPatch Auto Execution Plan.
     * @param instance model of the target Oracle home..
     * @param root Root Node.
     * @param alg AdjacencyListGraph Object.
     * @param auto Automated Switch.
     * @param apply Apply/Rollback Switch.
     * @param repoDriverMode Repository driver mode; skips the admin server check
     * @throws Exception
     */
    private static void processLocalPreDeploymentPrereqs(
    		             OPatchPatch[] po, 
                         String[] patchIDs,
                         String refOH, 
                         ExecutionPlan plan, 
                         SystemInstance instance,
                         GraphVertex root,
                         AdjacencyListGraph alg, 
                         boolean auto,
                         boolean apply,
                         boolean repoDriverMode) throws Exception {

        // order numbers the sibling checks under the local node. Example: with repoDriverMode
        // false and an automated session whose patches carry MRS artifacts, the admin server,
        // repository and software library checks get 0, 1 and 2. In repository driver mode the
        // admin server check is left out and the other two get 0 and 1.
        int order = 0;
        NodeExecuteVisitor ne = null;

        if (!repoDriverMode) {
            ne = new AdminServerStatusPrerequisites();
            Attributes adminServerPrereqAttr = AttributeMap.setEmpty();
            GraphVertex adminServerPrereqNode =
                BuildExecutionGraphUtil.getNode(adminServerPrereqAttr, ne, null,
                                                "Admin_Server_Prerequisites_Node" +
                                                order);
            alg.insertVertex(adminServerPrereqNode);

            Attributes adminServerPrereqEdgeAttr =
                AttributeMap.setDependencyLinkNumber(order);
            GraphEdge adminServerPrereqEdge =
                BuildExecutionGraphUtil.getEdge(root, adminServerPrereqNode,
                                                adminServerPrereqEdgeAttr,
                                                "Admin_Server_Prerequisites_Edge" +
                                                order++);
            alg.insertDirectedEdge(root, adminServerPrereqNode,
                                  adminServerPrereqEdge);
        }


        // The repository connection comes from the first primary OMS of the first OMSSystem
        // entity. The code needs such an entity: otherwise db stays null and reading its
        // connection string below throws NullPointerException.
        List<BaseClass> entities = instance.getEntities();
        DB db = null;
        for (BaseClass entity : entities) 
        {
            if (entity instanceof OMSSystem)
            {
                OMSSystem omsSystem = (OMSSystem)entity;
                db = omsSystem.getPrimaryOMSs().get(0).getDB();
                break;
            }
        }

        ne = new RepositoryStatusPrerequisites();
        Attributes reposPrereqAttr = AttributeMap.setEmpty();
        reposPrereqAttr.setAttribute("connectionString",db.getConnectionString());
        reposPrereqAttr.setAttribute("username",ProductDriverWrapper.getReposUsername());                
        // The repository password is fetched once. It is stored on the node, pushed into the
        // session through setSysmanPwd, and reused for the software library check.
        String reposKey = ProductDriverWrapper.getReposPassword();
        reposPrereqAttr.setAttribute("reposkey",reposKey);
        
        // Set the REPOS pwd in session
        OPatchOMSEnv.setSysmanPwd(reposKey);
         
        GraphVertex reposPrereqNode =
            BuildExecutionGraphUtil.getNode(reposPrereqAttr, ne, null,
                                            "Repository_Prerequisites_Node" +
                                            order);
        alg.insertVertex(reposPrereqNode);

        Attributes reposPrereqEdgeAttr =
            AttributeMap.setDependencyLinkNumber(order);
        GraphEdge reposPrereqEdge =
            BuildExecutionGraphUtil.getEdge(root, reposPrereqNode,
                                            reposPrereqEdgeAttr,
                                            "Repository_Prerequisites_Edge" +
                                            order++);
        alg.insertDirectedEdge(root, reposPrereqNode, reposPrereqEdge);		

        // The software library check is added only in automated sessions, and only when
        // ESysPatchSDKHandler reports MRS artifacts in the patches for this apply or rollback
        // direction.
        if (auto && ESysPatchSDKHandler.doesSystemPatchContainMRSArtifacts(po, apply)) 
        {

            ne = new SwlibPrerequisite();
            Attributes swlibPrereqAttr = AttributeMap.setEmpty();
            swlibPrereqAttr.setAttribute("connectionString",db.getConnectionString());
            swlibPrereqAttr.setAttribute("username",ProductDriverWrapper.getReposUsername());
            swlibPrereqAttr.setAttribute("reposkey",reposKey);
            GraphVertex swlibPrereqNode =
                BuildExecutionGraphUtil.getNode(swlibPrereqAttr, ne, null,
                                                "Check_Swlib_Configuration_Node" +
                                                order);
            alg.insertVertex(swlibPrereqNode);

            Attributes swlibPrereqEdgeAttr =
                AttributeMap.setDependencyLinkNumber(order);
            GraphEdge swlibPrereqEdge =
                BuildExecutionGraphUtil.getEdge(root, swlibPrereqNode,
                                                swlibPrereqEdgeAttr,
                                                "Check_Swlib_Configuration_Edge" +
                                                order++);
            alg.insertDirectedEdge(root, swlibPrereqNode, swlibPrereqEdge);
        }

    }
    
     /**
       * @param po  OPatchPatch Object.
       * @param patchIDs an array of Patch IDs.
       * @param refOH  Reference Oracle home.
       * @param plan OPatch Auto Execution Plan.
       * @param instance model of the target Oracle home..
       * @param root Root Node.
       * @param alg AdjacencyListGraph Object.
       * @param auto Automated Switch.
       * @param apply Apply/Rollback Switch.
       * @param autoRb Automatically Rollbackable patches.
       * @param skipCreation Skip Creation Switch.
       * @throws Exception
       */
      private static void processLocalPatchPrereqs(OPatchPatch[] po,
                                      String[] patchIDs,
                                      String refOH, 
                                      ExecutionPlan plan, 
                                      SystemInstance instance,
                                      GraphVertex root,
                                      AdjacencyListGraph alg, boolean auto, 
                                      boolean apply, boolean autoRb, boolean skipCreation) throws Exception 
      {

          // Both helpers receive order 0, so the single prerequisite node either of them adds is
          // numbered 0 under the local node.
          int order = 0;

          if (apply)
          {
              processLocalNonAutoApplyPrereqs(po, refOH, root, alg, order, skipCreation);
          } 
        else 
          {
              processLocalNonAutoRollbackPrereqs(patchIDs, refOH, root, alg, order, autoRb, skipCreation);
          }

      }
    
    private static void processLocalPatchAutoRollbackablePrereqs(OPatchPatch[] po,
                                      String patchID,
                                      String refOH, 
                                      ExecutionPlan plan, 
                                      SystemInstance instance,
                                      GraphVertex root,
                                      AdjacencyListGraph alg, boolean auto, 
                                      boolean apply, boolean skipCreation) throws Exception 
    {

        int order = 0;

        if (apply) 
        {
            processLocalNonAutoApplyAutoRollbackablePrereqs(po, refOH, root, alg, order, skipCreation);
        }
      }
    
    /**
     * Adds one LocalRollbackPrerequisites node under root for the rollback patch-to-home map. The
     * map is looked up before skipCreation is checked; with skipCreation the method returns
     * without a node. A null or empty map throws RuntimeException, whereas the apply counterpart
     * returns quietly in that case.
     */
    private static void processLocalNonAutoRollbackPrereqs(String [] patchIDs, 
                                              String refOH, 
                                              GraphVertex root, 
                                              AdjacencyListGraph alg,
                                              int startOrder, boolean autoRb, boolean skipCreation) throws Exception
    {
        HashMap<String, LinkedList<String>> m = new HashMap<String, LinkedList<String>>();
        // autoRb selects the three-argument lookup with false as its last argument; otherwise the
        // two-argument form is used. Both return a string-keyed map of patch ID lists.
        if(autoRb)
        {
            m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIDs, false);
        }
        else
        {
            m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIDs);
        }

        if(skipCreation) {
            return;
        }
        
        if(m == null || m.size() == 0){
            throw new RuntimeException("OracleHome-Patch Map object is <null> or empty. OPatch was not able to get the map.");
        }

        Attributes attr = AttributeMap.setPatchRollbackPrereqAttr(m, refOH);
        // omsAnalyze carries the report switch as the string "true" or "false".
        attr.setAttribute("omsAnalyze", new Boolean(OPatchOMSEnv.isReport()).toString());

        NodeExecuteVisitor nev = new LocalRollbackPrerequisites();
        GraphVertex gv = BuildExecutionGraphUtil.getNode(attr, nev, null, "Rollback_Patch_Prerequisites_Node" + startOrder);
        // attr is reused for the edge only after the node has been built from the prerequisite
        // attributes, so the node and the edge hold different attribute sets.
        attr = AttributeMap.setDependencyLinkNumber(startOrder);
        alg.insertVertex(gv);
        GraphEdge omsEdge =
            BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" +
                                            startOrder);
        alg.insertDirectedEdge(root, gv, omsEdge);
        OLogger.debug("Edge created: " + omsEdge.toString());

    }
    
    /**
     * Adds one LocalApplyPrerequisites node for the apply patch-to-home map. With skipCreation, a
     * null map, or a map with no homes, it returns without adding anything, so the local node may
     * end up with no children.
     */
    private static void processLocalNonAutoApplyPrereqs(OPatchPatch[] po, String refOH, 
                                        GraphVertex root, 
                                        AdjacencyListGraph alg, 
                                        int startOrder,
                                        boolean skipCreation) throws Exception
    {
        OracleHomePatchMap ohp = OracleHomePatchMapUtil.getApplyPatchOHMap(po, refOH);
        
        if(skipCreation){
          OLogger.debug("BuildExecutionGraph::processLocalNonAutoApplyPrereqs(): Do not process the localapply preqrequisites.");
          OLogger.log(OLogger.INFO, "Skip running apply prerequisites");
          return;
        }
        
        if (ohp == null) {
            return;
        }

        if(ohp.getAllHomes() == null || ohp.getAllHomes().length == 0){
            return;
        }

        Attributes attr = AttributeMap.setPatchPrereqAttr(ohp, refOH);
        attr.setAttribute("omsAnalyze", new Boolean(OPatchOMSEnv.isReport()).toString());

        NodeExecuteVisitor nev = new LocalApplyPrerequisites();
        GraphVertex gv = BuildExecutionGraphUtil.getNode(attr, nev, null, "Apply_Patch_Prerequisites_Node" + startOrder);
        attr = AttributeMap.setDependencyLinkNumber(startOrder);
        alg.insertVertex(gv);
        GraphEdge omsEdge =
            BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" +
                                            startOrder++);
        alg.insertDirectedEdge(root, gv, omsEdge);
        OLogger.debug("Edge created: " + omsEdge.toString());

    }
    
    /**
     * Used for patches that can be rolled back automatically; it builds a
     * LocalApplyConflictPrerequisites node. A null map throws RuntimeException, but a map with no
     * homes is not checked here and still gets a node.
     */
    private static void processLocalNonAutoApplyAutoRollbackablePrereqs(OPatchPatch[] po, String refOH, 
                                        GraphVertex root, 
                                        AdjacencyListGraph alg, 
                                        int startOrder,
                                         boolean skipCreation) throws Exception
    {
        OracleHomePatchMap ohp = OracleHomePatchMapUtil.getApplyPatchOHMap(po, refOH);
        if(skipCreation) {
            return;
        }

        if (ohp == null) {
            throw new RuntimeException("OracleHome-PatchMap object is <null>.");
        }

        Attributes attr = AttributeMap.setPatchPrereqAttr(ohp, refOH);
        attr.setAttribute("omsAnalyze", new Boolean(OPatchOMSEnv.isReport()).toString());

        NodeExecuteVisitor nev = new LocalApplyConflictPrerequisites();
        GraphVertex gv = BuildExecutionGraphUtil.getNode(attr, nev, null, "AUTO_Rollbackable_Prerequisites_Node" + startOrder);
        attr = AttributeMap.setDependencyLinkNumber(startOrder);
        alg.insertVertex(gv);
        GraphEdge omsEdge =
            BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" +
                                            startOrder++);
        alg.insertDirectedEdge(root, gv, omsEdge);
        OLogger.debug("Edge created: " + omsEdge.toString());
    }
    
    /**
     * @param refOH Reference Oracle home
     * @return Object array containing graph and root node
     */
    public static Object[] buildIdenticalPatchesUpdateAutomationGraph(String refOH) {
          OLogger.debug("BuildExecutionGraph::buildIdenticalPatchesUpdateAutomationGraph() called");
          AdjacencyListGraph alg = new AdjacencyListGraph(true);

          GraphVertex root = null;
          Attributes attr = AttributeMap.setRestoreIgnore();
          GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null,
                                                                     null,
                                                                     "Top_Level_GC_Node");
          root = topLevelNode;

          alg.insertVertex(topLevelNode);

          // The single identical-patches node sits under the root with edge number 0.
          processIdenticalPatchesUpdateAutomationNodes(topLevelNode, alg, refOH);

          Object[] obj = new Object[2];
          obj[0] = alg;
          obj[1] = topLevelNode;
          return obj;
      }
    
    /**
     * @param refOH Reference Oracle home
     * @return Object array containing graph and root node
     */
    public static Object[] buildCommitAutomationGraph(String refOH) {
          OLogger.debug("BuildExecutionGraph::buildCommitAutomationGraph() called");
          AdjacencyListGraph alg = new AdjacencyListGraph(true);

          GraphVertex root = null;
          Attributes attr = AttributeMap.setRestoreIgnore();
          GraphVertex topLevelNode = BuildExecutionGraphUtil.getNode(attr, null,
                                                                     null,
                                                                     "Top_Level_GC_Node");
          root = topLevelNode;

          alg.insertVertex(topLevelNode);

          processCommitAutomationNodes(topLevelNode, alg, refOH);

          Object[] obj = new Object[2];
          obj[0] = alg;
          obj[1] = topLevelNode;
          return obj;
      }
    
    /**
     * @param root Initial Graph Node
     * @param alg Algorithmic Graph
     * @param refOH Oracle Home Path
     */
     private static void processIdenticalPatchesUpdateAutomationNodes(GraphVertex root,
                                                              AdjacencyListGraph alg,
                                                              String refOH) {
          // patch_objects comes from ESysPatchSDKHandler.getPatchObjects(). The node and its edge
          // share one name string.
          NodeExecuteVisitor nev = new IdenticalPatchesUpdateApplyAutomation();
         Attributes attr = AttributeMap.setSubmitAutomationNodes(refOH);
         attr.setAttribute("patchingPhase", "identical-patches-update");
         attr.setAttribute("patch_objects", ESysPatchSDKHandler.getPatchObjects());

          GraphVertex identicalPatchesUpdateNode =
              BuildExecutionGraphUtil.getNode(attr, nev, null,
                                              "Apply_Identical_Patches_Update_Node");
          alg.insertVertex(identicalPatchesUpdateNode);

          Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(0);
          GraphEdge omsEdge =
              BuildExecutionGraphUtil.getEdge(root, identicalPatchesUpdateNode,
                                              edgeAttr,
                                              "Apply_Identical_Patches_Update_Node");
          alg.insertDirectedEdge(root, identicalPatchesUpdateNode, omsEdge);
      }
    
    /**
     * @param root Initial Graph Node
     * @param alg Algorithmic Graph
     * @param refOH Oracle Home Path
     */
      private static void processCommitAutomationNodes(GraphVertex root,
                                                       AdjacencyListGraph alg,
                                                       String refOH) {
          // Same shape as the identical-patches node, but with patchingPhase commit and no
          // patch_objects attribute.
          NodeExecuteVisitor nev = new CommitApplyAutomation();
          Attributes attr = AttributeMap.setSubmitAutomationNodes(refOH);
          attr.setAttribute("patchingPhase", "commit");

          GraphVertex commitNode =
              BuildExecutionGraphUtil.getNode(attr, nev, null,
                                              "Apply_Patch_OH_Map_Commit_Node");
          alg.insertVertex(commitNode);

          Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(0);
          GraphEdge omsEdge =
              BuildExecutionGraphUtil.getEdge(root, commitNode, edgeAttr,
                                              "Apply_Patch_OH_Map_Commit_Node");
          alg.insertDirectedEdge(root, commitNode, omsEdge);
      }
    
     /**
       * @param po Array of OPatchPatch objects for apply/rollback operations
     * @param patchIDs Patch IDs for rollback operations
     * @param refOH Oracle Management Agent Home Path
     * @param applyPlan Apply/Rollback Execution plan
     * @param instance OMS Instance Model
     * @param auto Automation Flag
     * @param local Offline Session Flag
       * @param apply Apply Phase Flag
     * @throws Exception
       * @param autoRbPlanMap the Map of Patch Id and Execution Plan for Automatic Rollback Patches
       * @param checkPlan the check execution plan 
       * @param isIgnoreAutomationMode a boolean value whether we are in ignore automation mode or not
     */
    public static Object[] buildGraph(OPatchPatch[] po,
                                      String[] patchIDs,
                                      String refOH,
                                      ExecutionPlan applyPlan,
                                      Map<ExecutionPlan, String> autoRbPlanMap,
                                      ExecutionPlan checkPlan,
                                      SystemInstance instance,
                                      boolean auto,
                                      boolean local, boolean apply, boolean isIgnoreAutomationMode) throws Exception 
      {
          OLogger.debug("BuildExecutionGraph::buildGraph() called");
          
          // fileList is static and is refreshed here on every call, before processAllNodes reaches
          // the register steps that search it.
          fileList = OPatchOMSEnv.getFileList();
          
          AdjacencyListGraph alg = new AdjacencyListGraph(true);
            
    	  // *******************************************************
          // 1. Creating the root.
          // *******************************************************
          GraphVertex root = null;
          
          // creating the base node
          Attributes attr = AttributeMap.setRestoreIgnore();
          
          GraphVertex topLevelNode =
              BuildExecutionGraphUtil.getNode(attr, null, null, "Top_Level_GC_Node");
          root = topLevelNode;
          alg.insertVertex(topLevelNode);
    	  
          processAllNodes(po, patchIDs, refOH, instance, applyPlan, autoRbPlanMap, checkPlan, 
        		                topLevelNode, alg, auto, local, apply, isIgnoreAutomationMode);

          Object[] obj = new Object[2];
          obj[0] = alg;
          obj[1] = topLevelNode;
          return obj;    	  
      }
    
     /**
       * @param po Array of OPatchPatch objects for apply/rollback operations
       * @param patchIDs Patch IDs for rollback operations
       * @param refOH Oracle Management Agent Home Path
       * @param instance OMS Instance Model
       * @param applyPlan Apply/Rollback Execution plan
       * @param autoRbPlanMap Map of automatic rollback patch IDS and corresponding execution plan
       * @param checkPlan Check Execution plan
       * @param root Initial Graph Node
       * @param alg Algorithmic Graph
       * @param auto Automation Flag
       * @param local Offline Session Flag
       * @param apply Apply Phase Flag
       * @param isIgnoreAutomationMode a boolean value whether we are in ignore automation mode or not
     * @throws Exception
       */
    private static void processAllNodes(OPatchPatch[] po, 
                                    String[] patchIDs,
                                    String refOH,
                                    SystemInstance instance,
                                    ExecutionPlan applyPlan,
                                    Map<ExecutionPlan, String> autoRbPlanMap,
                                    ExecutionPlan checkPlan,
                                    GraphVertex root, 
                                    AdjacencyListGraph alg,
                                    boolean auto,
                                    boolean local,
                                    boolean apply,
                                    boolean isIgnoreAutomationMode) throws Exception 
      {
          
          int order = 0;
        	  
          // Read once per graph. When the mode is not rolling compatible, matching extra nodes of
          // consecutive OMS nodes are chained with Extra_Edge edges further down.
          boolean isRollingCompatible = BuildExecutionGraphUtil.isRollingModeCompatible();
          
          if (instance != null) 
          {
              Map<String, GraphVertex> lastExtraNodes = null;
              Map<String, GraphVertex> currentExtraNodes = null;
              List<BaseClass> entities = instance.getEntities();
              OMSSystem omsSystem = null;
              OMS localOMS = null;
              List<BaseClass> halfSortedEntities = new ArrayList<BaseClass>();
              List<BaseClass> sortedEntities = new ArrayList<BaseClass>();
              
              // Only the first OMSSystem entity is used (see the break below). In a standby
              // session its standby OMS list is split, otherwise its primary list. The OMS whose
              // WebLogic listen address is the local host becomes localOMS, and the rest are kept
              // in list order.
              for (BaseClass entity : entities) 
              {
                        if (!(entity instanceof OMSSystem))
                            continue;
                        
                        omsSystem = (OMSSystem)entity;
                        if (OPatchOMSEnv.isStandBy())
                        {
                          List<OMS> standOMS = omsSystem.getStandByOMSs();
                          for (OMS oms: standOMS)
                          {
                              String host = oms.getEMplatform().getWLServer().getListenAddress();
                              if (ProductDriverWrapper.isLocalHost(host))
                                  localOMS = oms;
                              else
                                  halfSortedEntities.add(oms);
                          }
                        }
                        else
                        {
                              List<OMS> priOMS = omsSystem.getPrimaryOMSs();
                          for (OMS oms: priOMS)
                          {
                              String host = oms.getEMplatform().getWLServer().getListenAddress();
                              if (ProductDriverWrapper.isLocalHost(host))
                                  localOMS = oms;
                              else
                                  halfSortedEntities.add(oms);
                          }						
                        }
                        
                        break;
              }

              // The local OMS goes first, then the remote ones. Example: primaries [remoteA,
              // local, remoteB] become [local, remoteA, remoteB], so the local OMS gets
              // OMS_Local_Node0 and edge number 0.
              if (null != localOMS)
                  sortedEntities.add(localOMS);

              for (BaseClass oms: halfSortedEntities)
                  sortedEntities.add(oms);
              
              for (BaseClass entity : sortedEntities) 
              {
                if (entity instanceof OMS) //if Local OMS, insert directly under root
                {
                    OMS oms = (OMS)entity;
                    String host = oms.getEMplatform().getWLServer().getListenAddress();
                    // In a local-only session, remote OMS entries are skipped before any node is
                    // added. The continue also skips the order increment and the lastExtraNodes
                    // update at the end of the loop.
                    if (!ProductDriverWrapper.isLocalHost(host) && local)
                        continue;
                    
                    // *******************************************************
                    // 2. Adding the OMS_Local_Node to the graph
                    // *******************************************************
                    Attributes attr = AttributeMap.setRestoreIgnore();
                    // actOnHost on the OMS node is how processOneNode learns which host it is
                    // building for.
                    attr.setAttribute("actOnHost", host);
                    GraphVertex OMSNode = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Node" + order);
                    alg.insertVertex(OMSNode);
                    
                    // *******************************************************
                    // 3. Add the OMS node to the root node
                    // *******************************************************
                    attr = AttributeMap.setDependencyLinkNumber(order);
                    GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, OMSNode, attr, "OMS_Edge" + order);
                    alg.insertDirectedEdge(root, OMSNode, omsEdge);
                    
                    // The local argument passed on is whether this OMS's host is the local host,
                    // not the session's local flag. processOneNode returns its extra nodes keyed
                    // by role, for the chaining step below.
                    currentExtraNodes = processOneNode(po, patchIDs, refOH, applyPlan, autoRbPlanMap, checkPlan,
                                                       instance, OMSNode, alg, 
                                                       auto, ProductDriverWrapper.isLocalHost(host), apply,
                                                       isIgnoreAutomationMode);
                }

                // In non-rolling mode, each OMS after the first is linked to the previous one. For
                // each key present in both maps, such as stop-oms or commit, an edge runs from the
                // previous OMS's vertex to the current OMS's vertex. Entries that belong to the
                // standby OMS list are not linked.
                if (!isRollingCompatible && null != lastExtraNodes)
                {
                    if (omsSystem.getStandByOMSs() == null || (omsSystem.getStandByOMSs() != null && 
                        !omsSystem.getStandByOMSs().contains(entity)))
                    {
                        for (String vertexKey: lastExtraNodes.keySet())
                        {
                            GraphVertex lastExtraNode = lastExtraNodes.get(vertexKey);
                            GraphVertex currentExtraNode = currentExtraNodes.get(vertexKey);
                            if (lastExtraNode != null && currentExtraNode != null)
                            {
                                // Ordinary extra edges are numbered 2. When the previous vertex is
                                // a patch container (auto false), the number is processPatchCount
                                // + 1 and the counter restarts at 0. The count includes the
                                // patches just added for the current OMS; for example, a count of
                                // 4 gives 5.
                                int dependencyNumber = 2;
                                if (lastExtraNode.getAttributes().getAttribute("auto").equals("false"))
                                {
                                    dependencyNumber = processPatchCount + 1;
                                    processPatchCount = 0;
                                }
                            Attributes extraAttr =
                                    AttributeMap.setDependencyLinkNumber(dependencyNumber);
                            GraphEdge extraEdge = BuildExecutionGraphUtil.getEdge(lastExtraNode, currentExtraNode, 
                                                                                  extraAttr, "Extra_Edge" + dependencyNumber);
                            alg.insertDirectedEdge(lastExtraNode, currentExtraNode, extraEdge);
                        }
                      }
                    }
                }
                
                lastExtraNodes = currentExtraNodes;
                order++;
            }
        } 
        else //when no instance or machine info given: Offline
        {
            // Offline mode: the host lookup result is discarded, but the call still throws
            // UnknownHostException if the local host name cannot be resolved.
            InetAddress.getLocalHost().getCanonicalHostName();

            // An offline graph gets a single apply or rollback container directly under the root,
            // with a null host and local true.
            if (apply) {
                insertApplyOperationNode(po, refOH, root, alg, null, true, 
                                           order++);
            } else {
                insertRollbackOperationNode(patchIDs, refOH, root, alg, null, 
                                             true, order++);
            }
        }
          
    }
    
    private static void processDeploymentPrereqs(OPatchPatch[] po,
                                                String[] patchIDs,
                                                String refOH,
                                                ExecutionPlan applyPlan,
                                                Map<ExecutionPlan, String> autoRbPlanMap,
                                                SystemInstance instance,
                                                GraphVertex root,
                                                AdjacencyListGraph alg, boolean apply) throws Exception 
    {
        // The auto-rollback plans are the map's keys, taken in its iteration order. With no map
        // the array is empty and only applyPlan is scanned.
        ExecutionPlan[] autoRbPlans = new ExecutionPlan[0];
        if (autoRbPlanMap != null)
        {
            autoRbPlans = new ExecutionPlan[autoRbPlanMap.keySet().size()];
            autoRbPlanMap.keySet().toArray(autoRbPlans);
        }
        // The repository connection, taken from the first primary OMS of the first OMSSystem
        // entity, is used by the standby check and the procedures checks.
        List<BaseClass> entities = instance.getEntities();
        DB db = null;
        for (BaseClass entity : entities) 
        {
            if (entity instanceof OMSSystem)
            {
                OMSSystem omsSystem = (OMSSystem)entity;
                db = omsSystem.getPrimaryOMSs().get(0).getDB();
                break;
            }
        }

        int order = 0;
        // A standby OMS is patched while the standby OMS instances are down
        if (OPatchOMSEnv.isStandBy())
        {
            Attributes standByAttr = AttributeMap.setEmpty();
            standByAttr.setAttribute("connectionString", db.getConnectionString());
            standByAttr.setAttribute("username", ProductDriverWrapper.getReposUsername());
            standByAttr.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            GraphVertex standByVertex = BuildExecutionGraphUtil.getNode(standByAttr, new StandByOMSStatusPrerequisites(),
                                                                        null, OMSNodeKeys.STAND_BY_OMS_PREREQ_NODE);
            alg.insertVertex(standByVertex);
            alg.insertDirectedEdge(root, standByVertex, BuildExecutionGraphUtil.getEdge(root, standByVertex,
                                   AttributeMap.setDependencyLinkNumber(order++), OMSNodeKeys.STAND_BY_OMS_PREREQ_EDGE));
        }
        // The loop runs one index past the array. Indices below its length scan auto-rollback
        // plans, and the last index scans applyPlan. Example: two auto-rollback plans give i = 0
        // and 1 for them and i = 2 for applyPlan, which therefore must be non-null.
        for (int i = 0; i <= autoRbPlans.length; i++) 
        {
            ExecutionPlan plan = null;
            if (i < autoRbPlans.length) 
            {
                plan = autoRbPlans[i];
            } 
            else 
            {
                plan = applyPlan;
            }

            List<ExecutionPhase> phases = plan.getExecutionPhase();
            for (ExecutionPhase phase : phases) 
            {
                List<ExecutionStep> steps = phase.getExecutionStep();
                for (ExecutionStep step : steps) 
                {
                    ActionType action = step.getAutomationAction();

                    NodeExecuteVisitor ne = null;
                    Attributes nodeAttr = AttributeMap.setEmpty();
                    nodeAttr.setAttribute("leafNode", "true");
                    nodeAttr.setAttribute("coreOracleHomePath", refOH);
                    nodeAttr.setAttribute("ActionType", apply? "apply" : "rollback");

                    Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
                    String nodeString = "";
                    String edgeString = "";

                    // Active procedures check for deregistering the procedures service
                    if (action instanceof OmsDeregister) 
                    {
                        OmsDeregister ra = (OmsDeregister)action;
                        // Only deregistration of the procedures service produces a node here.
                        // Every other step leaves ne null and is skipped, so the graph holds the
                        // optional standby check plus one ProceduresPrerequisite node per matching
                        // step, numbered in scan order.
                        if (ra.getService().equals("procedures")) 
                        {
                            nodeAttr.setAttribute("connectionString",db.getConnectionString());
                            nodeAttr.setAttribute("username",ProductDriverWrapper.getReposUsername());
                            String reposKey = ProductDriverWrapper.getReposPassword();
                            nodeAttr.setAttribute("reposkey",reposKey);
                            ne = new ProceduresPrerequisite();
                            nodeString = "Check_Active_Procedures_Node";
                            edgeString = "Check_Active_Procedures_Edge";
                        }
                    }

                    if (ne == null)
                        continue;
                    
                    // Node and edge names carry the order value; for example,
                    // Check_Active_Procedures_Node1 follows a standby check that took 0.
                    GraphVertex deploymentVertex =
                        BuildExecutionGraphUtil.getNode(nodeAttr, ne, null,
                                                        nodeString +
                                                        order);
                    alg.insertVertex(deploymentVertex);

                    GraphEdge deploymentEdge =
                        BuildExecutionGraphUtil.getEdge(root, deploymentVertex,
                                                        edgeAttr,
                                                        edgeString +
                                                        order++);
                    alg.insertDirectedEdge(root, deploymentVertex, deploymentEdge);
                }
            }
        }

    }
      
    /**
     * Method to process individual OMS node i.e., create node and edge to parent, create all dependent nodes
       *
       * @param po Array of OPatchPatch objects for apply/rollback operations
       * @param patchIDs Patch IDs for rollback operations
       * @param refOH Oracle Management Agent Home Path
       * @param instance OMS Instance Model
       * @param applyPlan Apply/Rollback Execution plan
       * @param autoRbPlanMap Map of automatic rollback patch IDS and corresponding execution plan
       * @param checkPlan Check Execution plan
      * @param root OMS Node
      * @param alg Algorithmic Graph
      * @param auto Automation Flag
      * @param local Offline Session Flag
       * @param apply Apply Phase Flag
      * @param isIgnoreAutomationMode a boolean value whether we are in ignore automation mode or not
      * @throws Exception
      */
    private static Map<String, GraphVertex> processOneNode(OPatchPatch[] po,
                                                           String[] patchIDs,
                                                           String refOH,
                                                           ExecutionPlan applyPlan,
                                                           Map<ExecutionPlan, String> autoRbPlanMap,
                                                           ExecutionPlan checkPlan,
                                                           SystemInstance instance,
                                                           GraphVertex root,
                                                           AdjacencyListGraph alg, boolean auto,
                                                           boolean local, boolean apply, boolean isIgnoreAutomationMode) throws Exception 
      {
      
    	  // order restarts at 0 for each OMS node and numbers that OMS's children.
    	  int order = 0;
    	  // host is the actOnHost attribute that processAllNodes put on this OMS node.
    	  String host = (String)(root.getAttributes().getAttribute("actOnHost"));
      
          // Maps a role key, such as stop-oms, patch0 or commit, to the vertex that plays that
          // role. A later put with the same key replaces the earlier vertex, so execute-sql-cmd
          // ends up holding the last SQL node added. processAllNodes uses this map to chain the
          // same roles across OMS nodes.
          Map<String, GraphVertex> allExtraNodes = new HashMap<String, GraphVertex>(); 
          // The most recent node produced by the plan walk. A non-multi automation node gets a
          // dependency-1 edge from it, unless it is a patch container.
          GraphVertex lastVertex = null;
          
          ExecutionPlan[] autoRbPlans = new ExecutionPlan[0];
          if (autoRbPlanMap != null)
          {
              autoRbPlans = new ExecutionPlan[autoRbPlanMap.keySet().size()];
              autoRbPlanMap.keySet().toArray(autoRbPlans);
          }
          
          if(auto){
        	  
        	  NodeExecuteVisitor nev1 = null;  
              Attributes attr1 = null;
              Attributes edgeAttr1 = null;
              GraphEdge omsEdge1 = null;
              
              
        	  String operType = OPatchOMSEnv.getSessionType();
        	  OPatchAutoLogger.println("local "+local+" operType "+operType);
        	  
        	  // A local apply session gets one of two opening nodes. It gets an NZDT
        	  // create-edition SQL node when edition creation is requested outside downtime mode,
        	  // and an emctl stop command otherwise.
        	  if (local && operType.equalsIgnoreCase("apply")) 
        	  {
        		  if (OPatchOMSEnv.isCreateEdition() && !OPatchOMSEnv.isDowntimeMode())
        		  {
        			  OPatchAutoLogger.println("************Adding the node to create edition *********");
                      nev1 = new SimpleJDBCOperation();
                      attr1 = AttributeMap.setSubmitAutomationNodes(refOH);
                      attr1.setAttribute("patchingPhase", "execute-sql-cmd");
                      attr1.setAttribute("auto", "true");
                      attr1.setAttribute("leafNode", "true");
                      attr1.setAttribute("actOnHost", host);
                      attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                      attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
                      attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
                      attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
                      // The create-edition SQL is built from the original home, while the node's
                      // other attributes are keyed to refOH.
                      attr1.setAttribute("command", BuildExecutionGraphUtil.getNZDTCreateEditionCommand(OPatchOMSEnv.getOriginalHome()));
                      attr1.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_PREDOWNTIME_CREATE_EDITION.name());
                      attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                      attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
    	              
                  	GraphVertex nZDTCreateEditionNode =
                              BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                              "NZDT_CREATE_EDITION_NODE");
                          alg.insertVertex(nZDTCreateEditionNode);

                          edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                          omsEdge1 =
                              BuildExecutionGraphUtil.getEdge(root, nZDTCreateEditionNode,
                                                              edgeAttr1,
                                                              "NZDT_CREATE_EDITION_NODE");
                          alg.insertDirectedEdge(root, nZDTCreateEditionNode, omsEdge1);
                          allExtraNodes.put("execute-sql-cmd", nZDTCreateEditionNode); 
                          order++;

        		  }
        		  else
        		  {
                        OPatchAutoLogger.println("************Adding the node to stop the oms*********");
                        // Example on a non-Windows host: the command reads <refOH>/bin/emctl  stop
                        // oms -force -all. The -all is left off when starting the OMS is skipped.
                        StringBuffer commandBuf = new StringBuffer(refOH);
                        commandBuf.append(File.separator);
                        commandBuf.append("bin");
                        commandBuf.append(File.separator);
                        if(OMSUtil.isWindows())
                           commandBuf.append("emctl.bat ");
                        else
                           commandBuf.append("emctl ");
                        String command = commandBuf.toString()+" stop oms -force";
                        if(!OPatchOMSEnv.isSkipStartOms())
                            command=command+" -all";
                        
				        nev1 = new SimpleCommandOperation();
			            attr1 = AttributeMap.setSubmitAutomationNodes(refOH);
			            attr1.setAttribute("patchingPhase", "stop-oms");
			            attr1.setAttribute("logUniqueID", "stop_oms");
			            attr1.setAttribute("coreOracleHomePath", refOH);
			            attr1.setAttribute("msgOnScreen", "Stopping the OMS.....");
			            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
			            attr1.setAttribute("auto", "true");
			            attr1.setAttribute("leafNode", "true");
			            attr1.setAttribute("actOnHost", host);
			            attr1.setAttribute("command", command);
			            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
				        

				        GraphVertex gv = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "Generic_Command_node");
				        alg.insertVertex(gv);

				        edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
				        omsEdge1 = BuildExecutionGraphUtil.getEdge(root, gv, edgeAttr1, "Generic_Command_edge");
				        alg.insertDirectedEdge(root, gv, omsEdge1);
				        allExtraNodes.put("stop-oms", gv);
				        order++;
				        

        		  	  // On Windows, a start-blackout SQL node follows the stop command at the next
        		  	  // order number.
        		  	  if(local && OMSUtil.isWindows())
        		  	  {
        		  		 OPatchAutoLogger.println("************Adding the node to start blackout *********");
        		  	     insertStartBlackoutNodesAndEdge(refOH, alg, root, order++, host, allExtraNodes);
        		  	  }

        		  }
        	      
        	  }
        	  
        	  // A local rollback on Windows also starts a blackout, at the next order number,
        	  // before any plan node.
        	  if (local && OMSUtil.isWindows() && operType.equalsIgnoreCase("rollback")) 
        	  {
        		  OPatchAutoLogger.println("************Adding the node to start blackout *********");
        	      insertStartBlackoutNodesAndEdge(refOH, alg, root, order++, host, allExtraNodes);
        	  }
        	  
			  //Add the copy patch node first before the pre-patch automation nodes
	          ExecutionStep copyPatchStep = BuildExecutionGraphUtil.computeCopyPatchNode(applyPlan);
	          // The copy step is looked up in applyPlan only. order advances only when a vertex
	          // comes back, and the vertex is recorded under CopyGCPatch.
	          if (null != copyPatchStep) {
                  GraphVertex copyPatchVertex =
	              insertCopyPatchNodeAndEdge(refOH, copyPatchStep, alg, root, order,
                                           host, local, "pre", apply);
                  if (null != copyPatchVertex) {
                      allExtraNodes.put("CopyGCPatch", copyPatchVertex);
                      order++;
                  }
	          }

              ExecutionStep prereqStep = BuildExecutionGraphUtil.computePrereqNode(applyPlan);
              // Same pattern for the combined prerequisite step, which is built as a pre-phase
              // node and recorded as all-prereqs.
              if (null != prereqStep) {
                  GraphVertex prereqVertex =
                      insertAllPrereqNodeAndEdge(refOH, prereqStep, alg, root,
                                               order, host, local, "pre",
                                                 apply);
                  if (null != prereqVertex) {
                      allExtraNodes.put("all-prereqs", prereqVertex);
                      order++;
                  }
              }

              // The stop and start steps are chosen across all auto-rollback plans and applyPlan.
              // Each OMS therefore gets at most one stop node and one start node from them, placed
              // before and after the per-plan loop.
              ExecutionStep stopStep = BuildExecutionGraphUtil.computeStopNode(autoRbPlans, applyPlan);
              ExecutionStep startStep = BuildExecutionGraphUtil.computeStartNode(autoRbPlans, applyPlan);


              if (null != stopStep) {
                  // allowStop is true and allowStart false here, so only a stop lifecycle action
                  // makes a node. That node replaces any earlier stop-oms entry in the map.
                  GraphVertex autoVertex =
                      insertAutomationNodeAndEdge(refOH, stopStep, checkPlan, 
                                                  instance, stopStep.getAutomationAction(), alg, 
                                                  root, order, host, local, "pre", apply, true, false, isIgnoreAutomationMode,
                                                  allExtraNodes);
                  if (null != autoVertex) {
                      allExtraNodes.put("stop-oms", autoVertex);
                      order++;
                  }
              }

              for (int i = 0; i <= autoRbPlans.length; i++) 
              {
                  ExecutionPlan plan = null;
                  if (i < autoRbPlans.length) {
                      plan = autoRbPlans[i];
                  } else {
                      plan = applyPlan;
                  }

                  List<ExecutionPhase> phases = plan.getExecutionPhase();
                  // preEnd flips on the first phase that is not PRE_PATCH and requests the patch
                  // node before that phase's steps. Example: phases [PRE, PRE, POST] put the patch
                  // node between the second PRE phase's steps and the POST steps. A plan with only
                  // PRE_PATCH phases gets no patch node.
                  boolean preEnd = false;
                  boolean shouldAddPatchNode = false;


                  for (ExecutionPhase phase : phases)
                  {
                      // Post-deploy-only skips every phase except POST_PATCH, and pre-deploy-only
                      // skips every phase except PRE_PATCH. Skipped phases never flip preEnd.
                      if(OPatchOMSEnv.isPostDeployOnly() && (!phase.getPhaseType().equals(ExecutionPhase.PhaseType.POST_PATCH)))
                      {
                      continue;
                      }
                      if(OPatchOMSEnv.isPreDeployOnly() && (!phase.getPhaseType().equals(ExecutionPhase.PhaseType.PRE_PATCH)))
                      {
                      continue;
                      }
                      if ((!phase.getPhaseType().equals(ExecutionPhase.PhaseType.PRE_PATCH)) &&
                              !preEnd) {
                          preEnd = true;
                          shouldAddPatchNode = true;
                      }
                      List<ExecutionStep> steps = phase.getExecutionStep();
                      stepToBeRemoved.clear();

                      // The patch node goes right after the pre-patch phase
                      if(shouldAddPatchNode && ( !OPatchOMSEnv.isDeployOnly())){
                          GraphVertex patchVertex = null;
                          // In an apply session, the applyPlan iteration adds the apply container
                          // for all patches. Earlier iterations add a rollback container for that
                          // plan's single auto-rollback patch ID, with autoRb true. A rollback
                          // session adds the rollback container for all patchIDs. Deploy-only
                          // sessions add none of these.
                          if (apply) {
                              if (i == autoRbPlans.length) {
                                  GraphVertex applyVertex =
                                      insertApplyOperationNode(po, refOH, root, alg,
                                                               host,
                                   local, order);
                                  patchVertex = applyVertex;
                              } else {
                                  String [] autoRbPatchIDs = new String [1];
                                  autoRbPatchIDs[0] = autoRbPlanMap.get(plan);
                                  GraphVertex rollbackVertex =
                                      insertRollbackOperationNode(autoRbPatchIDs, refOH, root,
                                           alg,
                                                                  host,
                                   local, order, true);
                                  patchVertex = rollbackVertex;
                              }
                          } else {
                              GraphVertex rollbackVertex =
                                  insertRollbackOperationNode(patchIDs, refOH, root, alg,
                                                              host,
                               local, order);
                              patchVertex = rollbackVertex;
                          }
                          // Recorded as patch0, patch1 and so on. The container has auto false, so
                          // the next non-multi step gets no dependency edge from it.
                          allExtraNodes.put("patch" + i , patchVertex);
                          lastVertex = patchVertex;
                          order++;
                          shouldAddPatchNode = false;
                      }

                      for (ExecutionStep step : steps) {
                          Host actOnHost = step.getHost();
                          ActionType action = step.getAutomationAction();
                          // Skip steps meant for another host
                          if (host != null && actOnHost != null &&
                              !host.equals(actOnHost.getHostName()))
                              continue;

                          // A step naming another host is skipped; a step with no host runs on
                          // this OMS's host. apply is passed as true only for the applyPlan
                          // iteration of an apply session, so steps of auto-rollback plans are
                          // built as rollback actions. allowStop and allowStart are false, so
                          // lifecycle actions inside phases add no node.
                          GraphVertex autoVertex =
                              insertAutomationNodeAndEdge(refOH, step, checkPlan, 
                                                          instance, action, alg, root, order, 
                                                          actOnHost == null ? host : actOnHost.getHostName(), local, 
                                                          phase.getPhaseType().equals(ExecutionPhase.PhaseType.POST_PATCH) ? "post" : "pre", 
                                                          apply && (i == autoRbPlans.length), false, false, isIgnoreAutomationMode,
                                                          allExtraNodes);
                          if (null != autoVertex) 
                          {             
                              // Multi-OMS nodes are recorded as deploy i, each replacing the
                              // previous one for that plan. Single-OMS nodes get a sequence edge
                              // numbered 1 from the previous plan node. Either way, the new node
                              // becomes lastVertex and order advances.
                              if (autoVertex.getAttributes().getAttribute("multi").equals("true")) 
                              {
                                  allExtraNodes.put("deploy " + i, autoVertex);
                              } 
                              else 
                              {
                                  if (lastVertex != null && !(lastVertex.getAttributes().getAttribute("auto").equals("false"))) 
                                  {
                                      int dependencyNumber = 1;
                                      Attributes extraAttr =
                                          AttributeMap.setDependencyLinkNumber(dependencyNumber);
                                      GraphEdge extraEdge =
                                          BuildExecutionGraphUtil.getEdge(lastVertex, autoVertex,
                                                                          extraAttr,
                                                                          "Extra_Edge" +
                                                                          dependencyNumber);
                                      alg.insertDirectedEdge(lastVertex, autoVertex,
                                                             extraEdge);
                                  }
                              }

                              lastVertex = autoVertex;
                              order++;
                          }
                      
                      }

                      // The dropped register steps are removed from the phase now that its step
                      // loop has finished.
                      if(stepToBeRemoved.size() > 0){
                        for(ExecutionStep step:stepToBeRemoved){
                            phase.getExecutionStep().remove(step);                              
                          }
                        }
                      }
                      

                  // Downtime or non-NZDT nodes are added only once
                  if(operType.equalsIgnoreCase("apply") && OPatchOMSEnv.isDowntimeMode() && nzdtNode){
                        // This check runs inside the plan loop. With auto-rollback plans, the
                        // sequence is therefore added during the first iteration and numbered
                        // before the apply plan's patch node. Downtime nodes need an apply session
                        // in downtime mode; otherwise non-NZDT nodes are added when NZDT mode is
                        // off.
                        insertDowntimeNodesAndEdge(refOH, alg, root, order++, host, allExtraNodes);
                  }
                  else if( !OPatchOMSEnv.isNZDTMode() && nonNzdtNode){
                        insertNonNzdtNodesAndEdge(refOH, alg, root, order++, host, allExtraNodes);
                  } 
                  // Only the applyPlan iteration adds the start step and, in an apply session, the
                  // closing identical-patches and commit nodes.
                  if (i == autoRbPlans.length) 
                  {
                      if(startStep != null)
                      {
                          // allowStart is true here, so only a start lifecycle action yields a
                          // node. It is built in the post phase and recorded as start-oms.
                          GraphVertex autoVertex = insertAutomationNodeAndEdge(refOH, startStep, checkPlan, 
                                                                                instance, startStep.getAutomationAction(), alg, root, 
                                                                                order++, host, local, "post", apply, false, true, isIgnoreAutomationMode,
                                                                                allExtraNodes);
                          if(null != autoVertex)
                          {
                              if (!local && autoVertex.getAttributes().getAttribute("multi").equals("true")) 
                              {
                                  allExtraNodes.put("start-oms", autoVertex);
                              } 
                              else
                              {
                                  allExtraNodes.put("start-oms", autoVertex);
                              }
                              lastVertex = autoVertex;
                              order++;
                          }
                      }

                    if (apply)
                    {


                        NodeExecuteVisitor nev = null;  
                        Attributes attr = null;
                        Attributes edgeAttr = null;
                        GraphEdge omsEdge = null;

                        String[] skipPatchIDs = OPatchOMSEnv.getSkipPatchIDs();

                        boolean isCompositePresent = false;
                        for (OPatchPatch patch : po) {
                          if(patch.isComposite())
                            isCompositePresent = true;
                          
                        }
                        // An identical-patches-skip node is added when skip IDs exist or any patch
                        // is composite. Unlike the non-automated branch, it also carries the
                        // OPatchPatch array as patch_objects.
                        if ((skipPatchIDs != null && skipPatchIDs.length != 0) | isCompositePresent)
                        {
                            nev = new IdenticalPatchesUpdateApplyAutomation();
                            attr = AttributeMap.setSubmitAutomationNodes(refOH);
                            attr.setAttribute("patchingPhase", "identical-patches-skip");
                            attr.setAttribute("auto", "true");
                            attr.setAttribute("leafNode", "true");
                            attr.setAttribute("actOnHost", host);
                            attr.setAttribute("patch_objects", po);
                            attr.setAttribute("command", BuildExecutionGraphUtil.getIdenticalPatchesUpdateCommandString(refOH, po));
                            attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                            
                            GraphVertex identicalPatchesNode =
                                BuildExecutionGraphUtil.getNode(attr, nev, null,
                                                                "Apply_Identical_Patches_Update_Node");
                            alg.insertVertex(identicalPatchesNode);

                            edgeAttr = AttributeMap.setDependencyLinkNumber(order++);
                            omsEdge =
                                BuildExecutionGraphUtil.getEdge(root, identicalPatchesNode, edgeAttr,
                                                                "Apply_Identical_Patches_Update_Node");
                            alg.insertDirectedEdge(root, identicalPatchesNode, omsEdge);
                            allExtraNodes.put("identical-patches-skip", identicalPatchesNode);

                          }


                        // Every automated apply graph for this OMS ends with a commit node
                        // recorded as commit. Non-rolling chaining therefore links the commit
                        // nodes across OMS nodes.
                        nev = new CommitApplyAutomation();
                        attr = AttributeMap.setSubmitAutomationNodes(refOH);
                        attr.setAttribute("patchingPhase", "commit");
                        attr.setAttribute("auto", "true");
                        attr.setAttribute("leafNode", "true");
                        attr.setAttribute("actOnHost", host);
                        attr.setAttribute("command", BuildExecutionGraphUtil.getCommitStepCommandString(refOH, po));
                          attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                        
                        GraphVertex commitNode =
                            BuildExecutionGraphUtil.getNode(attr, nev, null,
                                                            "Apply_Patch_OH_Map_Commit_Node");
                        alg.insertVertex(commitNode);

                        edgeAttr = AttributeMap.setDependencyLinkNumber(order++);
                        omsEdge =
                            BuildExecutionGraphUtil.getEdge(root, commitNode, edgeAttr,
                                                            "Apply_Patch_OH_Map_Commit_Node");
                        alg.insertDirectedEdge(root, commitNode, omsEdge);
                        allExtraNodes.put("commit", commitNode);


                    }
                  }
                  }
          }    
          else
          {
              // Non-automated sessions skip the plans. They get only the apply or rollback
              // container and, for apply, an identical-patches-skip node when skip IDs exist;
              // composite patches do not trigger it here.
              if (apply) 
              {
                  GraphVertex applyVertex = 
                      insertApplyOperationNode(po, refOH, root, alg, host, local, 
                                               order++);
                  allExtraNodes.put("patch", applyVertex);
                  String[] skipPatchIDs = OPatchOMSEnv.getSkipPatchIDs();
                  if (skipPatchIDs != null && skipPatchIDs.length != 0) {
                      NodeExecuteVisitor nev =
                          new IdenticalPatchesUpdateApplyAutomation();
                      Attributes attr = AttributeMap.setSubmitAutomationNodes(refOH);
                      attr.setAttribute("patchingPhase", "identical-patches-skip");
                      attr.setAttribute("auto", "true");
                      attr.setAttribute("leafNode", "true");
                      attr.setAttribute("actOnHost", host);
                      attr.setAttribute("command", BuildExecutionGraphUtil.getIdenticalPatchesUpdateCommandString(refOH, po));
                      attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));

                      GraphVertex identicalPatchesNode =
                          BuildExecutionGraphUtil.getNode(attr, nev, null,
                                                          "Apply_Identical_Patches_Update_Node");
                      alg.insertVertex(identicalPatchesNode);

                      Attributes edgeAttr =
                          AttributeMap.setDependencyLinkNumber(order++);
                      GraphEdge omsEdge =
                          BuildExecutionGraphUtil.getEdge(root, identicalPatchesNode,
                                                          edgeAttr,
                                                          "Apply_Identical_Patches_Update_Node");
                      alg.insertDirectedEdge(root, identicalPatchesNode, omsEdge);
                      allExtraNodes.put("identical-patches-skip", identicalPatchesNode);
                    }
              } 
              else 
              {
                  GraphVertex rollbackVertex = 
                      insertRollbackOperationNode(patchIDs, refOH, root, alg, host, 
                                                  local, order++);
                  allExtraNodes.put("patch", rollbackVertex);
              }
          }

          return allExtraNodes;
      }

      
      /**
       * @param omsOracleHomePath the oms oracle home path
       * @param patchLoc the patch loc
       * @param commands the commands
       * @param commandStr the commandStr
       * @param alg the alg
       * @param order the order
       * @param root the root
       * @param host the host
       * @param local the local
       * @param patchingPhase the patchingPhase
       * @param apply the apply
       * @param customStateMsg the customStateMsg
       * @param password the password
       * @param logUniqueID the logUniqueID
       * @param oa the OMS activity
       * @return GraphVertex
       */
      private static GraphVertex insertSimpleCommandNode(String omsOracleHomePath, 
                                              String patchLoc,
                                              List<String> commands, 
                                              String commandStr,
                                              AdjacencyListGraph alg, 
                                              int order,
                                              GraphVertex root,
                                              String host, boolean local, String patchingPhase, boolean apply,
                                              String customStateMsg, String password, String logUniqueID,
                                              OMSActivity oa) 
      {
          // Builds one SimpleCommandOperation leaf marked multi true and auto true. Only the first
          // entry of commands is used, so the list must hold at least one. The node and edge names
          // carry order, for example Generic_Command_node2.
          Attributes nodeAttr = AttributeMap.setEmpty();
          NodeExecuteVisitor ne = null;
          
                  
          nodeAttr.setAttribute("logUniqueID", logUniqueID);
          nodeAttr.setAttribute("feederPwd", password);
          nodeAttr.setAttribute("actOnHost", host);
          nodeAttr.setAttribute("command", commands.get(0));
          nodeAttr.setAttribute("msgOnScreen", commandStr);
          nodeAttr.setAttribute("patchLoc", patchLoc);
          nodeAttr.setAttribute("omsActivityID", oa);
          nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
          nodeAttr.setAttribute("multi", "true");
          nodeAttr.setAttribute("leafNode", "true");
          nodeAttr.setAttribute("auto", "true");
          nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
          nodeAttr.setAttribute("patchingPhase", patchingPhase);
          nodeAttr.setAttribute("ActionType", apply ? "apply" : "rollback");

          Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
          String nodeString = "";
          String edgeString = "";
          ne = new SimpleCommandOperation();
          
          GraphVertex gv = BuildExecutionGraphUtil.getNode(nodeAttr, ne, null, "Generic_Command_node" + order);
          alg.insertVertex(gv);

          GraphEdge ge = BuildExecutionGraphUtil.getEdge(root, gv, edgeAttr, "Generic_Command_edge" + order);
          OLogger.debug("Edge created: " + ge.toString());
          alg.insertDirectedEdge(root, gv, ge);

          // Appends a line to the shared deployment summary: customStateMsg, a quote, the host,
          // then a closing quote and semicolon. With both empty, as from
          // buildWrapperExecutionGraph, the line reads "";.
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("" +  
                                                                 customStateMsg + "\"");
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append(host);
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
          
          return gv;
            
      }
      
      /**
       * @param po Array of OPatchPatch objects for apply/rollback operations
       * @param refOH Oracle Management Agent Home Path
       * @param root Initial Graph Node
       * @param alg Algorithmic Graph
       * @param actOnHost Host Name
       * @param local Local Operation
       * @param order Graph Order
       * @throws Exception
       */
      private static GraphVertex insertApplyOperationNode(OPatchPatch[] po,
                                             String refOH,
                                             GraphVertex root,
                                             AdjacencyListGraph alg, String actOnHost, boolean local,
                                             int order) throws Exception 
      {
     
   
          // *****************************************************
          // 2. Adding the OMS_Local_Node_Apply to the graph
          // *****************************************************
          Attributes attr = AttributeMap.setRestoreIgnore();	
          // auto false marks this vertex as a patch container. processOneNode adds no sequence
          // edges from it, and processAllNodes numbers chaining edges from it using
          // processPatchCount. It has no visitor; the work is done by the per-group children that
          // processNonAutoApply adds.
          attr.setAttribute("auto", "false");
          
          GraphVertex applyVertex = null;
          
          // local only chooses the vertex name, Local or Remote; both have the same attributes.
          if (local) {
              applyVertex = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Apply_Node");
          } else {
              applyVertex = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Remote_Apply_Node");
          }
          
          alg.insertVertex(applyVertex);

          // *****************************************************
          // 3. Add the OMS node to the root node
          // *****************************************************
          attr = AttributeMap.setDependencyLinkNumber(order);
          GraphEdge applyEdge =
              BuildExecutionGraphUtil.getEdge(root, applyVertex, attr,
                                              "OMS_Edge" + order);
          OLogger.debug("Edge created: " + applyEdge.toString());
          alg.insertDirectedEdge(root, applyVertex, applyEdge);

          // *****************************************************
          // 4. Create the node executors for every patch apply and set them
          // as the children the OMS_Local_Node_Apply node.
        // *****************************************************
          
          processNonAutoApply(po, refOH, applyVertex, alg, actOnHost, local);  
          
          return applyVertex;
      }

      /**
       * @param patchIDs Patch IDs for rollback operations
       * @param refOH Oracle Management Agent Home Path
       * @param root Initial Graph Node
       * @param alg Algorithmic Graph
       * @param actOnHost Host Name
       * @param local Local Operation
       * @param order Graph Order
       * @throws Exception
       */
      private static GraphVertex insertRollbackOperationNode(String [] patchIDs, String refOH, 
                                                GraphVertex root, 
                                                AdjacencyListGraph alg, String actOnHost, boolean local,
                                                  int order) throws Exception
      {
            // Ordinary rollback: autoRb false selects the two-argument rollback map lookup.
            return insertRollbackOperationNode(patchIDs, refOH, root, alg, actOnHost, local, order, false);
      }

      /**
       * @param patchIDs Patch IDs for rollback operations
       * @param refOH Oracle Management Agent Home Path
       * @param root Initial Graph Node
       * @param alg Algorithmic Graph
       * @param actOnHost Host Name
       * @param local Local Operation
       * @param order Graph Order
       * @param autoRb Auto rollback
       * @throws Exception
       */
      private static GraphVertex insertRollbackOperationNode(String [] patchIDs, String refOH, 
                                                GraphVertex root, 
                                                AdjacencyListGraph alg, String actOnHost, boolean local,
                                                  int order, boolean autoRb) throws Exception
        {
    
            // *******************************************************************
            // 2. Adding the OMS_Local_Node_Rollback or OMS_Remote_Rollback node to the graph
            // *******************************************************************
            Attributes attr = AttributeMap.setRestoreIgnore();	
            // Marked as a container in the same way as insertApplyOperationNode. The per-group
            // LocalRollbackOperation children come from processNonAutoRollback.
            attr.setAttribute("auto", "false");
            
            GraphVertex rollbackVertex = null;
            
            if (local) {
                rollbackVertex = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Local_Rollback_Node");
            } else {
                rollbackVertex = BuildExecutionGraphUtil.getNode(attr, null, null, "OMS_Remote_Rollback_Node");
            }
            
            alg.insertVertex(rollbackVertex);

            // *******************************************************************
            // 3. Add the OMS_Local_Node_Rollback or OMS_Remote_Rollback node to the root node
            // *******************************************************************
            attr = AttributeMap.setDependencyLinkNumber(order);
            GraphEdge rollbackEdge =
                BuildExecutionGraphUtil.getEdge(root, rollbackVertex, attr,
                                                "OMS_Edge" + order);
            OLogger.debug("Edge created: " + rollbackEdge.toString());
            alg.insertDirectedEdge(root, rollbackVertex, rollbackEdge);
    
            // *****************************************************
            // 4. Create the node executors for every patch rollback and set them
            // as the children of the rollback node.
          // *****************************************************
            processNonAutoRollback(patchIDs, refOH, rollbackVertex, alg, actOnHost, autoRb, local);
            return rollbackVertex;
         }

      /**
       * @param omsOracleHomePath Oracle Management Agent Home Path
       * @param step Execution Step
       * @param alg Algorithmic Graph
       * @param src Root Node
       * @param order Graph Order
       * @param host Host Name
       * @param local Local Operation
       * @param patchingPhase Patching Phase
       * @param apply Apply phase
       * @return GraphVertex
       */
      private static GraphVertex insertAllPrereqNodeAndEdge(String omsOracleHomePath, ExecutionStep step, 
                                             AdjacencyListGraph alg, GraphVertex src,int order, String host, 
                                             boolean local, String patchingPhase, boolean apply)
    {
          // A leaf with no visitor. It holds the prerequisite command for this apply or rollback,
          // the ExecutionStep itself and the report switch.
          Attributes nodeAttr = AttributeMap.setEmpty();

            nodeAttr.setAttribute("actOnHost", host);
            nodeAttr.setAttribute("command", BuildExecutionGraphUtil.getPrereqExecutionStepCommandString(omsOracleHomePath, apply));
            nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            nodeAttr.setAttribute("leafNode", "true");
            nodeAttr.setAttribute("auto", "true");
            nodeAttr.setAttribute("omsAnalyze", new Boolean(OPatchOMSEnv.isReport()).toString());
            nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
            nodeAttr.setAttribute("ExecutionStep", step);
            nodeAttr.setAttribute("patchingPhase", patchingPhase);
            nodeAttr.setAttribute("ActionType", apply ? "apply" : "rollback");

            Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
            GraphVertex prereqVertex = BuildExecutionGraphUtil.getNode(nodeAttr, null, null, "OMS_Prereq_Node" + order);
            alg.insertVertex(prereqVertex);
            GraphEdge prereqEdge = BuildExecutionGraphUtil.getEdge(src, prereqVertex, edgeAttr, "omS_Prereq_Edge" + order);
            alg.insertDirectedEdge(src, prereqVertex, prereqEdge);
          return prereqVertex;
        }
    
      /**
       * @param omsOracleHomePath Oracle Management Agent Home Path
       * @param step Execution Step
       * @param alg Algorithmic Graph
       * @param src Root Node
       * @param order Graph Order
       * @param host Host Name
       * @param local Local Operation
       * @param patchingPhase Patching Phase
       * @param apply Apply phase
       * @return GraphVertex
       */
      private static GraphVertex insertCopyPatchNodeAndEdge(String omsOracleHomePath, ExecutionStep step, 
                                             AdjacencyListGraph alg, GraphVertex src, int order,
                                             String host, boolean local, String patchingPhase,
                                             boolean apply) 
      {
          // For a remote OMS the node is marked local=remote and leafNode true. For the local OMS
          // it has no local attribute and leafNode false. The copy command comes from
          // BuildExecutionGraphUtil and takes no arguments.
          Attributes nodeAttr = AttributeMap.setEmpty();

          String cmd = BuildExecutionGraphUtil.getCopyPatchExecutionStepCommandString();

              if (!local) {
                  nodeAttr.setAttribute("local", "remote");
              }
              nodeAttr.setAttribute("actOnHost", host);
              nodeAttr.setAttribute("command", cmd);
              nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
              nodeAttr.setAttribute("leafNode", local ? "false" : "true");
              nodeAttr.setAttribute("auto", "true");
              nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
              nodeAttr.setAttribute("ExecutionStep", step);
              nodeAttr.setAttribute("patchingPhase", patchingPhase);
              nodeAttr.setAttribute("ActionType", apply ? "apply" : "rollback");
              
              Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
              GraphVertex copyPatchVertex = BuildExecutionGraphUtil.getNode(nodeAttr, null, null, "OMS_Copy_Patch_Node" + order);
              alg.insertVertex(copyPatchVertex);
              GraphEdge copyPatchEdge = BuildExecutionGraphUtil.getEdge(src, copyPatchVertex, edgeAttr, "OMS_Copy_Patch_Edge" + order);
              alg.insertDirectedEdge(src, copyPatchVertex, copyPatchEdge);
          return copyPatchVertex;
    }
      
      /**
       * @param omsOracleHomePath Oracle Management Agent Home Path
       * @param step Execution Step
       * @param instance OMS Model
       * @param action Action Type
       * @param alg Algorithmic Graph
       * @param src Root Node
       * @param order Graph Order
       * @param host Host Name
       * @param local Local Operation
       * @param patchingPhase Patch Phase
       * @param apply Apply Phase
       * @param allowStop Allow Stop Flag
       * @param allowStart Allow Start Flag
       * @param isIgnoreAutomationMode a boolean value whether we are in ignore automation mode or not
       * @return GraphVertex
       */
    private static GraphVertex insertAutomationNodeAndEdge(String omsOracleHomePath,
                                             ExecutionStep step, ExecutionPlan checkPlan, 
                                             SystemInstance instance, ActionType action, 
                                             AdjacencyListGraph alg, GraphVertex src,
                                             int order, String host, boolean local, 
                                             String patchingPhase, boolean apply,
                                                 boolean allowStop, boolean allowStart, boolean isIgnoreAutomationMode,
                                             Map<String, GraphVertex> allExtraNodes) 
    {
        // In ignore-automation mode no node is built and nothing is recorded. Callers see null, so
        // they neither advance order nor store a map entry.
        if(isIgnoreAutomationMode)
            return null;
        NodeExecuteVisitor ne = null;
        Attributes nodeAttr = AttributeMap.setEmpty();
        nodeAttr.setAttribute("actOnHost", host);
        // Defaults for every automation node: multi true, and the step's command as it reads at
        // this moment. The register branch may later replace command and exec_command after
        // rewriting the step.
        nodeAttr.setAttribute("command", BuildExecutionGraphUtil.getExecutionStepCommandString(step));
        nodeAttr.setAttribute("exec_command", BuildExecutionGraphUtil.getExecutionStepExecCommand(step));
        nodeAttr.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
        nodeAttr.setAttribute("leafNode", "true");
        nodeAttr.setAttribute("multi", "true");
        nodeAttr.setAttribute("auto", "true");
        nodeAttr.setAttribute("coreOracleHomePath", omsOracleHomePath);
        nodeAttr.setAttribute("ExecutionStep", step);
        nodeAttr.setAttribute("patchingPhase", patchingPhase);
        nodeAttr.setAttribute("ActionType", apply ? "apply" : "rollback");
      
        // The edge attributes are fixed here from the incoming order. Extra nodes added inside the
        // register or RCU branches below advance the order used in this node's name but not its
        // edge number.
        Attributes edgeAttr = AttributeMap.setDependencyLinkNumber(order);
        String nodeString = "";
        String edgeString = "";
        
        //*******************************************************************
        // Creating OMSLifeCycleOperation Node
        //*******************************************************************
        if (action instanceof OmsLifecycleAction)
        {
            // A lifecycle action makes a node only when the caller allows its type: the stop step
            // is passed with allowStop and the start step with allowStart.
            if((allowStop && action.getType().equals("stop")) || (allowStart && action.getType().equals("start")))
            {
            OmsLifecycleAction la = (OmsLifecycleAction)action;
            nodeAttr.setAttribute("lifecycleType", la.getType());            
            // When a standby OMS is configured, a start node is marked omsStatusChecked true.
            if (action.getType().equals("start") && BuildExecutionGraphUtil.isStandByOMSConfigured(instance)) 
            {
                nodeAttr.setAttribute("omsStatusChecked", "true");    
            }
            
            ne = new OMSLifecycleOperation();
            nodeString = "Oms_Lifecycle_Node";
            edgeString = "OMS_Lifecycle_Edge";
            
            // Appends a summary line such as Stop OMS instance on host "h";.
            OracleHomePatchMapUtil.patchAndDeploymentDetail.append(la.getType().equals("stop") ? "Stop" : "Start");
            OracleHomePatchMapUtil.patchAndDeploymentDetail.append(" OMS instance on host \"");
            OracleHomePatchMapUtil.patchAndDeploymentDetail.append(host);
            OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");			
            }
        }
        
        //*******************************************************************
        // Creating OMSRepManagerOperation Node
        //*******************************************************************
        if (action instanceof OmsRepManager && !OPatchOMSEnv.isStandBy()) 
        {
            // RepManager steps are skipped in standby sessions. The repository connection comes
            // from the first primary OMS of the first OMSSystem entity, as in the other repository
            // checks.
            List<BaseClass> entities = instance.getEntities();
            DB db = null;
            for (BaseClass entity : entities) 
            {
                if (entity instanceof OMSSystem)
                {
                      OMSSystem omsSystem = (OMSSystem)entity;
                      db = omsSystem.getPrimaryOMSs().get(0).getDB();
                      break;
                }
            }

            AttributeMap.setEmpty();
            // multi false makes this a single-OMS node. It is dropped near the end for a non-local
            // OMS, and processOneNode chains it to the previous plan node.
            nodeAttr.setAttribute("multi","false");
            nodeAttr.setAttribute("connectionString",db.getConnectionString());
            nodeAttr.setAttribute("username",ProductDriverWrapper.getReposUsername());
            nodeAttr.setAttribute("reposkey",ProductDriverWrapper.getReposPassword());
            OmsRepManager ra = (OmsRepManager)action;
            nodeAttr.setAttribute("action",ra.getAction());
            ne = new OMSRepManagerOperation();
            nodeString = "OMS_Rep_Manager_Node";
            edgeString = "OMS_Rep_Manager_Edge";
            
            OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Run \"RepManager\" command with action \"");
            OracleHomePatchMapUtil.patchAndDeploymentDetail.append(ra.getAction());
            OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");			 
        }
        
        //*******************************************************************
        // Creating UpdateMRSOperation Node
        //*******************************************************************
        if (action instanceof OmsRegister && local && !OPatchOMSEnv.isStandBy()) {
            // Only local, non-standby sessions reach here. While the session's stop-OMS flag is
            // set, the first register step first starts the OMS in disconnected mode with the
            // patching edition (unless starting is skipped) and stops each additional OMS.
            // setStopOMS(false) then keeps this from repeating.
            if(OPatchOMSEnv.isStopOMSSet()){
                NodeExecuteVisitor nev1 = null;  
                Attributes attr1 = null;
                Attributes edgeAttr1 = null;
                GraphEdge omsEdge1 = null;
                OPatchAutoLogger.println("************Adding the node to start the oms in disconnect*********");
                StringBuffer command = new StringBuffer(OPatchOMSEnv.getOriginalHome());
                command.append(File.separator);
                command.append("bin");
                command.append(File.separator);
                if(OMSUtil.isWindows())
                  command.append("emctl.bat ");
                else
                  command.append("emctl ");
                String cmd = "";

                if(!OPatchOMSEnv.isSkipStartOms())  {
                  // Example: <original home>/bin/emctl  start oms -disconnected -edition <patching
                  // edition>. The node is recorded as start-disconnect.
                  cmd = command.toString()+" start oms -disconnected -edition "+OPatchOMSEnv.getPatchingEditionName();
                  nev1 = new SimpleCommandOperation();
                  attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                  attr1.setAttribute("patchingPhase", "start-disconnect");
                  attr1.setAttribute("logUniqueID", "start_disconnect");
                  attr1.setAttribute("coreOracleHomePath", omsOracleHomePath);
                  attr1.setAttribute("msgOnScreen", "Starting the OMS in disconnected mode ...");
                  attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                  attr1.setAttribute("auto", "true");
                  attr1.setAttribute("leafNode", "true");
                  attr1.setAttribute("actOnHost", host);
                  attr1.setAttribute("command", cmd);
                  attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                  
          
                  GraphVertex gv = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "Generic_Command_node");
                  alg.insertVertex(gv);
          
                  edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                  omsEdge1 = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttr1, "Generic_Command_edge");
                  alg.insertDirectedEdge(src, gv, omsEdge1);
                  allExtraNodes.put("start-disconnect", gv);
                  order++;
                }
                
                //Explicitly stop the add_oms
                command.append("stop oms -force -oms_name ");
                String allAddOmsNames = OMSSessionHelper.getAddOmsNames();
                if(allAddOmsNames.length() > 0)
                {  
                   OPatchAutoLogger.println("************Adding the node to stop the add oms *********");
                   StringTokenizer strToken = new StringTokenizer(allAddOmsNames, "|");
                   while (strToken.hasMoreTokens()) 
                   {
                        String omsname = strToken.nextToken().trim();
                        cmd = command.toString() + " "+omsname;

                        nev1 = new SimpleCommandOperation();
                        attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                        attr1.setAttribute("patchingPhase", "stop-addoms");
                        attr1.setAttribute("logUniqueID", "stop_addoms");
                        attr1.setAttribute("coreOracleHomePath", omsOracleHomePath);
                        attr1.setAttribute("msgOnScreen", "Stopping the add oms : "+omsname);
                        attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                        attr1.setAttribute("auto", "true");
                        attr1.setAttribute("leafNode", "true");
                        attr1.setAttribute("actOnHost", host);
                        attr1.setAttribute("command", cmd);
                        attr1.setAttribute("feederPwd", ProductDriverWrapper.getReposPassword());
                        attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                        
        
                        GraphVertex gv = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "Generic_Command_node");
                        alg.insertVertex(gv);
        
                        edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                        omsEdge1 = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttr1, "Generic_Command_edge");
                        alg.insertDirectedEdge(src, gv, omsEdge1);
                        allExtraNodes.put("stop-addoms", gv);
                        order++;
                    }
                  }
                OPatchOMSEnv.setStopOMS(false);
            }

            OmsRegister ra = (OmsRegister)action;
            nodeAttr.setAttribute("multi","false");
            nodeAttr.setAttribute("reposkey",ProductDriverWrapper.getReposPassword());            
            nodeAttr.setAttribute("updateType","register");
            nodeAttr.setAttribute("service",ra.getService());
            nodeAttr.setAttribute("homeType",ra.getStripe().getHomeType());
            String registerFile = ra.getRegister();
            String registerFileList = ra.getRegisterList();
            String pluginID = ra.getPluginId();
            String serviceName = ra.getService();
            // A missing plugin ID means core. Example: service pagehierarchy with no plugin gives
            // mrsPlugin pagehierarchy_core.
            if (null == pluginID || pluginID.equals(""))
              pluginID = "core";
            String mrsPlugin = serviceName+"_"+pluginID;

            // Builds <OracleHome>/.omspatcher_storage/registerFile/<ESysPatchID>/ and creates it
            // if needed. pluginTxtPatch keeps that directory with its trailing separator, and
            // tempBuf then names <mrsPlugin>.txt inside it.
            StringBuffer tempBuf = new StringBuffer();
            tempBuf.append(OPatchOMSEnv.getOracleHome());
            tempBuf.append(File.separator);
            tempBuf.append(".omspatcher_storage");
            tempBuf.append(File.separator);
            tempBuf.append("registerFile");
            tempBuf.append(File.separator);
            tempBuf.append(OPatchOMSEnv.getESysPatchID());
            File dir = new File(tempBuf.toString());
            dir.mkdirs();
            tempBuf.append(File.separator);
            String pluginTxtPatch = tempBuf.toString();
            tempBuf.append(mrsPlugin);
            tempBuf.append(".txt");

            StringBuffer command = new StringBuffer();

            //"register oms metadata -service pagehierarchy -file_list $$SOMEFOLDER/pagehierarchy.txt"
            //pagehierarchy.txt contains the entries like DISPLAY_EN_US=/opt/home/pagehierarchy/DISPLAY_EN_US.pt

            command.append(OPatchOMSEnv.getOracleHome());
            command.append(File.separator);
            command.append("bin");
            command.append(File.separator);
            if(!OPatchOMSEnv.isWindows())
              command.append("emctl ");
            else
              command.append("emctl.bat ");
            
            command.append("register");
            command.append(" oms metadata -service ");
            command.append(ra.getService());
            command.append(" -file_list ");
            command.append(tempBuf);
            if (pluginID.equals("core"))
              command.append(" -core ");
            else
            {
              command.append(" -pluginId ");
              command.append(pluginID);
            }

            // Only the first step command is rewritten to use the file list
            List<ExecutionStep.Command> commandList = step.getCommand();
            Iterator iterator=commandList.iterator();
            if(iterator.hasNext())
            {
                ExecutionStep.Command commandObj = (ExecutionStep.Command)iterator.next();
                // getCommand swaps the step's -file argument for -file_list with the unsuffixed
                // .txt path. The result is written back into the step, so later readers of the
                // step see the rewritten command.
                command = getCommand(commandObj.getValue(), tempBuf.toString());
                commandObj.setValue(command.toString());
            }

            registerFile = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFile);
            
            String mrsFileName = mrsPlugin;
            // When fileList mentions this service and plugin, the suffix depends on the register
            // file's name. With fileList containing pagehierarchy:core:a.xml, register file a.xml
            // gives pagehierarchy_core_parent and b.xml gives pagehierarchy_core_child.
            if(fileList.indexOf(serviceName+":"+pluginID) != -1)
            {
              String registerFileName = (new File(registerFile)).getName();
              String checkStr = serviceName+":"+pluginID+":"+registerFileName;
              if (fileList.indexOf(checkStr) != -1)
              {
                  mrsPlugin = serviceName+"_"+pluginID+"_parent";
              }
              else
              {
                  mrsPlugin = serviceName+"_"+pluginID+"_child";
              }
            }

            tempBuf = new StringBuffer(pluginTxtPatch);
            tempBuf.append(mrsPlugin);
            tempBuf.append(".txt");
     
            String fileListPath = tempBuf.toString();

            // For a plugin name seen before, this register file is only appended to its list and
            // the step is dropped, returning null. The first occurrence records the name and goes
            // on to build the node.
            if(mrsPlugins.contains(mrsPlugin))
            {
                writeIntoFile(fileListPath, registerFile, "");
                stepToBeRemoved.add(step);
                return null;
            }
            else
            {
                mrsPlugins.add(mrsPlugin);
            }
            // On the first occurrence, any old file and both stored lists for this path are
            // cleared before the first entry is written.
            File file = new File(fileListPath);
            file.delete();

            OPatchOMSEnv.setPatchedList(fileListPath,"");
            OPatchOMSEnv.setMrsList(fileListPath,"");
            
            writeIntoFile(fileListPath, registerFile, "");
            // file_list and the rewritten command are set only the first time the unsuffixed name
            // appears. A later parent or child of the same service and plugin keeps the command
            // that was read before the rewrite.
            if(!mrsPluginsList.contains(mrsFileName))
            {
              mrsPluginsList.add(mrsFileName);
              nodeAttr.setAttribute("file_list",fileListPath);

              nodeAttr.setAttribute("command", BuildExecutionGraphUtil.getExecutionStepCommandString(step));
              nodeAttr.setAttribute("exec_command", BuildExecutionGraphUtil.getExecutionStepExecCommand(step));
            }

            OracleHomePatchMapUtil.resolveGlobalVariables(OPatchOMSEnv.getPatchTopLocation() + File.separator + "files", registerFile);
            registerFile =  OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFile);
            registerFileList = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFileList);  
            if(null != registerFile && !registerFile.equals(""))
            {
                nodeAttr.setAttribute("registerFile",registerFile);
                // During rollback, a register step whose file is not currently registered is
                // dropped and gets no node.
                if(!apply && !BuildExecutionGraphUtil.isOmsRegisterPresented(omsOracleHomePath, registerFile))
                {
                    stepToBeRemoved.add(step);
                    return null;
                }

            }
            if(null != registerFileList && !registerFileList.equals(""))
            {
                nodeAttr.setAttribute("registerFileList",registerFileList);
            }
            
            if(null != pluginID && !pluginID.equals(""))
            {
                 nodeAttr.setAttribute("pluginID",pluginID);
            }
            ne = new UpdateMRSOperation();                
            nodeString = "MRS_Update_Node";
            edgeString = "OMS_MRS_Update_Edge";
            // The summary line is written once per service name for the whole process.
            if(isNewMRSArtifact(ra.getService())) {
                OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Register MRS artifact \"");
                OracleHomePatchMapUtil.patchAndDeploymentDetail.append(ra.getService());
                OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
            }
        }
        
        if (action instanceof OmsDeregister && local && !OPatchOMSEnv.isStandBy()) {

            // Deregistration mirrors registration without the file-list handling. The resolved
            // register file and list, the plugin ID and the deregister update type go on an
            // UpdateMRSOperation node.
            OmsDeregister ra = (OmsDeregister)action;
            nodeAttr.setAttribute("multi","false");
            nodeAttr.setAttribute("reposkey",ProductDriverWrapper.getReposPassword());            
            nodeAttr.setAttribute("updateType","deregister");
            nodeAttr.setAttribute("service",ra.getService());
            nodeAttr.setAttribute("homeType",ra.getStripe().getHomeType());
            String registerFile = ra.getRegister();
            String registerFileList = ra.getRegisterList();
            String pluginID = ra.getPluginId();

            List<ExecutionStep.Command> commandList = step.getCommand();
            StringBuffer fileName = new StringBuffer("");
            Iterator iterator=commandList.iterator();
            if(iterator.hasNext())
            {
                ExecutionStep.Command commandObj = (ExecutionStep.Command)iterator.next();
                fileName.append(commandObj.getValue());
            }

            registerFile = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFile);
            registerFileList = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, registerFileList);
            if(null != registerFile && !registerFile.equals(""))
            {
                nodeAttr.setAttribute("registerFile",registerFile);
            }
            if(null != registerFileList && !registerFileList.equals(""))
            {
                nodeAttr.setAttribute("registerFileList",registerFileList);
            }
            
            if(null != pluginID && !pluginID.equals(""))
            {
                 nodeAttr.setAttribute("pluginID",pluginID);
            }
            ne = new UpdateMRSOperation();                
            nodeString = "MRS_Update_Node";
            edgeString = "OMS_MRS_Update_Edge";
            if(isNewMRSDeRegArtifact(ra.getService())) {
                OracleHomePatchMapUtil.patchAndDeploymentDetail.append("De-register MRS artifact \"");
                OracleHomePatchMapUtil.patchAndDeploymentDetail.append(ra.getService());
                OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
            }
        }
        
     //*******************************************************************
      // Creating UpdateRcuOperation Node
      //*******************************************************************
      if (action instanceof RcuApply && local && !OPatchOMSEnv.isStandBy()) {

          // In NZDT mode, the first RcuApply step is preceded by one acquire-lock node per
          // process. The first RcuApply in any mode also gets the update-flag node. Both take the
          // next order values.
          if(notAcquired && OPatchOMSEnv.isNZDTMode())
          {
        	  acquireLCMLock(omsOracleHomePath,alg,src,order++,host,allExtraNodes);
        	  notAcquired=false;
          }

          if(runUpdate) 
          {
              updateFlagStep(omsOracleHomePath,alg,src,order++,host,allExtraNodes);
              runUpdate = false;
          }

          RcuApply ra = (RcuApply)action;
          nodeAttr.setAttribute("multi","false");
          // RCU nodes use the sys password, not the repository password.
          nodeAttr.setAttribute("reposkey",OPatchOMSEnv.getSysPassword());
          nodeAttr.setAttribute("updateType","applypatch");
          String reference = ra.getRcuReference();

          reference = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, reference);
          nodeAttr.setAttribute("rcuReference",reference);
          
          String pluginHome = ra.getPluginHome();
          pluginHome = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, pluginHome);
          nodeAttr.setAttribute("pluginHome",pluginHome);
          ne = new UpdateRcuOperation();                
          nodeString = "Rcu_Update_Node";
          edgeString = "OMS_Rcu_Update_Edge";
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Apply RCU artifact with patch \"");
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append(reference);
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
         
      }

      if (action instanceof RcuRollback && local && !OPatchOMSEnv.isStandBy()) {

          RcuRollback ra = (RcuRollback)action;
          nodeAttr.setAttribute("multi","false");
          nodeAttr.setAttribute("reposkey",OPatchOMSEnv.getSysPassword());
          nodeAttr.setAttribute("updateType","rollbackpatch");
          String reference = ra.getRcuReference();
          String tempOmsPath = ".omspatcher_storage/opatchauto_oms";
          // Rollback references are moved from the patch storage area into the OMS patcher storage
          // before variables are resolved. For example, <home>/.patch_storage/123/x becomes
          // <home>/.omspatcher_storage/opatchauto_oms/123/x.
          reference = reference.replaceFirst(".patch_storage", tempOmsPath);
          reference = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, reference);
          nodeAttr.setAttribute("rcuReference",reference);
          
          String pluginHome = ra.getPluginHome();
          pluginHome = OracleHomePatchMapUtil.resolveGlobalVariables(omsOracleHomePath, pluginHome);
          nodeAttr.setAttribute("pluginHome",pluginHome);
          ne = new UpdateRcuOperation();                
          nodeString = "Rcu_Update_Node";
          edgeString = "OMS_Rcu_Update_Edge";
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Rollback RCU artifact with patch \"");
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append(reference);
          OracleHomePatchMapUtil.patchAndDeploymentDetail.append("\";\n");
         
      }

        
        
          // Actions that matched no branch, or were filtered out by the standby, locality or allow
          // checks, produce no node.
          if (ne == null)
            return null;
        
        // Single-OMS nodes are built only for the local OMS.
        if (nodeAttr.getAttribute("multi").equals("false") && !local)
          return null;
        
        GraphVertex automationVertex = null;
            // Names carry the order value, for example MRS_Update_Node5.
            automationVertex = BuildExecutionGraphUtil.getNode(nodeAttr, ne, null, nodeString + order);
            alg.insertVertex(automationVertex);
            GraphEdge automationEdge = BuildExecutionGraphUtil.getEdge(src, automationVertex, edgeAttr, edgeString + order);
            alg.insertDirectedEdge(src, automationVertex, automationEdge);
        return automationVertex;

    }
    
    /*
     * Method to process all nodes that will execute non-automated rollback operation
     */
    private static void processNonAutoRollback(String [] patchIds, String refOH, 
                                              GraphVertex root, 
                                                  AdjacencyListGraph alg, String actOnHost, boolean autoRb, boolean local) throws Exception 
    {
            // Builds one LocalRollbackOperation leaf per feature-set group under the rollback
            // container. A null or empty map throws RuntimeException before anything is added.
            HashMap<String, LinkedList<String>> m = new HashMap<String, LinkedList<String>>();
            ArrayList<GraphVertex> rollbackNodes = new ArrayList<GraphVertex>();
        if(autoRb)
        {
            m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIds, false);
        }
        else
        {
            m = OracleHomePatchMapUtil.getRollbackPatchOHMap(refOH, patchIds);
        }
            String curOH = refOH;
            
            if (m == null || m.size() == 0)
            {
                throw new RuntimeException("OracleHome-Patch Map object is <null> or empty. OMSPatcher was not able to get the map.");	
            }
            
                   // *****************************************************
           // Roll back the subpatches in sorted order
           // *****************************************************	
           
           List<OPatchPatch> patchList = new ArrayList<OPatchPatch>();
           
           // Every patch ID of every home in the map is resolved to its installed active patch
           // through the session's OPatchContext. All of them are then sorted by relationships
           // (false) and grouped by feature set.
           OPatchContext oc = OPatchOMSEnv.getOPatchContext();
           for(String key:m.keySet())
           {
               LinkedList<String> patchIDList = m.get(key);
               for(String patchID:patchIDList)
               {
                   patchList.add(oc.getInstalledActivePatch(patchID));
               }
           }
           
           OPatchPatch[] patchArr = new OPatchPatch[patchList.size()];
           patchList.toArray(patchArr);
           
           patchArr = OMSSessionHelper.sortOnRelationships(patchArr, false);		
           
           List<FeatureSetPatchMap> fMap = OracleHomePatchMapUtil.getPatchGroup(refOH, patchArr);
                   
           // count numbers the groups from 1 for node names and edge numbers. Example: groups of
           // two patches and one patch give Rollback_Patch_Node1 with edge 1 and
           // Rollback_Patch_Node2 with edge 2, and processPatchCount grows by 3.
           int count = 0;
           for (FeatureSetPatchMap fpm : fMap) 
           {		
               FeatureSetEntity fe = fpm.getFeatureSetEntity();

               String fComponent = fe.getFeatureSetName();
               String fVersion = fe.getFeatureSetVersion();

               List<OPatchPatch> pArr = fpm.getOPatchPatchList();

               String[] patchIDs = new String[pArr.size()];
               int patchCount = 0;
               // For the local OMS, the summary gets a line such as Rollback sub-patch(es) [ 11 12
               // ].
               if(local)
               OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Rollback sub-patch(es) [ ");
               for (OPatchPatch p : pArr) 
               {
                   String selectedPatch = p.getPatchId();

                   patchIDs[patchCount] = selectedPatch;
                   patchCount++;
                   processPatchCount++;
                   if(local)
                   {   
                   OracleHomePatchMapUtil.patchAndDeploymentDetail.append(selectedPatch);
                   OracleHomePatchMapUtil.patchAndDeploymentDetail.append(" ");
                   }
               }
                if(local){
                // Auto-rollback commands are stored under the first ID passed in, each group
                // replacing the previous entry. Ordinary rollback appends each group's commands to
                // the shared list.
                if(autoRb)
                {
                    OracleHomePatchMapUtil.modifiedPatchingStepCommandsForAutoRollback.put(patchIds[0], 
                            BuildExecutionGraphUtil.getPatchingStepCommands(refOH, curOH, patchIDs, false));
                }
                else
                {
                    OracleHomePatchMapUtil.modifiedPatchingStepCommands.addAll(BuildExecutionGraphUtil.getPatchingStepCommands(refOH, curOH, patchIDs, false));
                }
                OracleHomePatchMapUtil.patchAndDeploymentDetail.append("]\n");
               }
               count++;
               List<String> filteroutList=OMSSessionHelper.getFilterOutPatchIdsForPatchingCmd(patchIDs);

               // Failures are logged with their stack trace and rethrown, so a single failing
               // group stops the graph build.
               try {
                   Attributes attr = AttributeMap.setPatchRollbackAttr(patchIDs, curOH, refOH);
                   attr.setAttribute("patchingPhase", "patch");
                   attr.setAttribute("ohComp", fComponent);
                   attr.setAttribute("ohVersion", fVersion);
                   attr.setAttribute("actOnHost", actOnHost);
                   attr.setAttribute("leafNode", "true");
                   // Rollback commands are built from the group's patch IDs, while the apply side
                   // builds them from patch locations.
                   attr.setAttribute("command", BuildExecutionGraphUtil.getPatchingStepCommandString(refOH, curOH, patchIDs, false, local,filteroutList));
                   attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));

                    NodeExecuteVisitor nev = new LocalRollbackOperation();
                   GraphVertex gv = BuildExecutionGraphUtil.getNode(attr, nev, null, "Rollback_Patch_Node" + count);

                   attr = AttributeMap.setDependencyLinkNumber(count);
                   alg.insertVertex(gv);
                   rollbackNodes.add(gv);
                   GraphEdge omsEdge = BuildExecutionGraphUtil.getEdge(root, gv, attr, "OMS_Edge" + count);
                   alg.insertDirectedEdge(root, gv, omsEdge);
                   OLogger.debug("Edge created: " + omsEdge.toString());
               } catch (Exception e) {
                   OLogger.printStackTrace(e);
                   throw e;
               }
               
                   }
    }
    
    /*
     * Method to process all nodes that will execute non-automated apply operation
     */
    private static void processNonAutoApply(OPatchPatch[] po, String refOH, 
                                        GraphVertex root, 
                                        AdjacencyListGraph alg, String actOnHost, boolean local) throws Exception
    {
            List<GraphVertex> applyNodes = new ArrayList<GraphVertex>();
            
            // Patches are sorted by relationships (true) and grouped by feature set. Each group
            // gets one LocalApplyOperation leaf, numbered from 1 like the rollback side.
            po = OMSSessionHelper.sortOnRelationships(po, true);

        List<FeatureSetPatchMap> fMap = OracleHomePatchMapUtil.getPatchGroup(refOH, po);
            int count =0;
            
          for (FeatureSetPatchMap fpm : fMap) 
          {
                FeatureSetEntity fe = fpm.getFeatureSetEntity();

                String curOH = refOH;
                String fComponent = fe.getFeatureSetName();
                String fVersion = fe.getFeatureSetVersion();

                List<OPatchPatch> pArr = fpm.getOPatchPatchList();

                OPatchPatch[] selectedPo = new OPatchPatch[pArr.size()];
                pArr.toArray(selectedPo);

                List<String> filteroutList=OMSSessionHelper.getFilterOutPatchIdsForPatchingCmd(pArr);

                String[] selectedPoLoc = new String[selectedPo.length];
                for(int index=0; index<selectedPoLoc.length; index++ ){
                    selectedPoLoc[index] = selectedPo[index].getPatchLocation();
                }
                // Apply adds the group size to processPatchCount and rollback adds one per patch,
                // so both reach the same total for the same patches.
                processPatchCount += selectedPo.length;
                count++;

                try {

                          
                    Attributes attr = AttributeMap.setPatchApplyAttr(selectedPo, curOH, refOH);
                    attr.setAttribute("ohComp", fComponent);
                    attr.setAttribute("ohVersion", fVersion);
                    attr.setAttribute("actOnHost", actOnHost);
                    attr.setAttribute("local", local ? "true" : "false");
                    attr.setAttribute("leafNode", "true");
                    attr.setAttribute("command", BuildExecutionGraphUtil.getPatchingStepCommandString(refOH, curOH, selectedPoLoc, true, local,filteroutList));
                        attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
                        attr.setAttribute("patchingPhase", "patch");
                    
                    NodeExecuteVisitor nev = new LocalApplyOperation();
                    GraphVertex gv = BuildExecutionGraphUtil.getNode(attr, nev, null, "Apply_Patch_Node" + count);
                    
                    attr = AttributeMap.setDependencyLinkNumber(count);
                    alg.insertVertex(gv);
                    applyNodes.add(gv);
                        
                    GraphEdge  omsEdge =
                        BuildExecutionGraphUtil.getEdge(root, gv, attr,
                                                        "OMS_Edge" + count);
                    alg.insertDirectedEdge(root, gv, omsEdge);
                    // For the local OMS, the group's commands are added to the shared list, and
                    // the summary lists the group's IDs minus the filter-out ones. For example,
                    // group [p1, p2] with p2 filtered gives Apply sub-patch(es) [ p1 ].
                    if(local){
                        OracleHomePatchMapUtil.modifiedPatchingStepCommands.addAll(BuildExecutionGraphUtil.getPatchingStepCommands(refOH, curOH, selectedPoLoc, true));
                        OracleHomePatchMapUtil.patchAndDeploymentDetail.append("Apply sub-patch(es) [ ");
                        for(int index=0; index<selectedPo.length; index++ ){
                            if(filteroutList.contains(selectedPo[index].getPatchId()) )
                                continue;
                         OracleHomePatchMapUtil.patchAndDeploymentDetail.append(selectedPo[index].getPatchId());
                        OracleHomePatchMapUtil.patchAndDeploymentDetail.append(" ");
                        }
                        OracleHomePatchMapUtil.patchAndDeploymentDetail.append("]\n");
                    }
                    
                    OLogger.debug("Edge created: " + omsEdge.toString());
                } catch (Exception e) {
                    OLogger.printStackTrace(e);
                    throw e;
                }
                    }
    }

    /**
     * Adds the downtime sequence as siblings under src with rising order: post-NZDT action, switch
     * edition, activate MRS, recompile, job submission on multi-OMS setups, lock release, Windows
     * stop blackout, post-downtime action, flag reset, and OMS start unless skipped. The SQL nodes
     * share the execute-sql-cmd key, so the map ends up holding the reset-flag node.
     */
    private static void insertDowntimeNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg,
                                                                GraphVertex src, int order, String host, 
                                                                     Map<String, GraphVertex> allExtraNodes){

            NodeExecuteVisitor nev1 = null;  
            Attributes attr1 = null;
            Attributes edgeAttr1 = null;
            GraphEdge omsEdge1 = null;
           
            OPatchAutoLogger.println("************Adding the node to run to run disable the jobs *********");
            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("command", BuildExecutionGraphUtil.getPatchPostNzdtAction(omsOracleHomePath));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.MGMT_PATCH_POST_NZDT_ACTION.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
                
        GraphVertex postNzdtActionNode =
                BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                "PATCH_POST_NZDT_ACTION_NODE");
            alg.insertVertex(postNzdtActionNode);
            
            edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 =
                        BuildExecutionGraphUtil.getEdge(src, postNzdtActionNode, edgeAttr1,
                                                        "PATCH_POST_NZDT_ACTION_NODE");
                    alg.insertDirectedEdge(src, postNzdtActionNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", postNzdtActionNode);
                    order++;

            OPatchAutoLogger.println("************Adding the node to run the switch the edition*********");
            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            // The switch-edition and recompile steps connect as sys with the session's sys
            // password; the other SQL steps use the repository user.
            attr1.setAttribute("username", "sys");
            attr1.setAttribute("reposkey", OPatchOMSEnv.getSysPassword());
            attr1.setAttribute("command", BuildExecutionGraphUtil.getNZDTSwitchEditionCommand(omsOracleHomePath));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_DOWNTIME_SWITCH_EDITION.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
        
                
        GraphVertex nZDTSwitchEditionNode =
                BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                "NZDT_SWITCH_EDITION_NODE");
            alg.insertVertex(nZDTSwitchEditionNode);

                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 =
                        BuildExecutionGraphUtil.getEdge(src, nZDTSwitchEditionNode, edgeAttr1,
                                                        "NZDT_SWITCH_EDITION_NODE");
                    alg.insertDirectedEdge(src, nZDTSwitchEditionNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", nZDTSwitchEditionNode);
                    order++;
                    
                    
            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("command", BuildExecutionGraphUtil.getNZDTActivateMrsCommand(omsOracleHomePath));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_DOWNTIME_ACTIVATE_MRS.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
        
                
        GraphVertex nZDTActivateMrsNode =
                BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                "NZDT_ACTIVATE_MRS_NODE");
            alg.insertVertex(nZDTActivateMrsNode);

                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 =
                        BuildExecutionGraphUtil.getEdge(src, nZDTActivateMrsNode, edgeAttr1,
                                                        "NZDT_ACTIVATE_MRS_NODE");
                    alg.insertDirectedEdge(src, nZDTActivateMrsNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", nZDTActivateMrsNode);
                    order++;

            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", "sys");
            attr1.setAttribute("reposkey", OPatchOMSEnv.getSysPassword());
            attr1.setAttribute("command", BuildExecutionGraphUtil.getNZDTRecompileCommand(omsOracleHomePath));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_DOWNTIME_RECOMPILE.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
        
                
        GraphVertex nZDTRecompileNode =
                BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                "NZDT_RECOMPILE_NODE");
            alg.insertVertex(nZDTRecompileNode);

                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 =
                        BuildExecutionGraphUtil.getEdge(src, nZDTRecompileNode, edgeAttr1,
                                                        "NZDT_RECOMPILE_NODE");
                    alg.insertDirectedEdge(src, nZDTRecompileNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", nZDTRecompileNode);
                    order++;

            // Job submission is added only in a multi-OMS environment, and only when automatic
            // patching of additional OMS nodes is not skipped.
            if(OPatchOMSEnv.isMultiOMSEnv() && !OPatchOMSEnv.isSkipAutoPatchAddOMS())
            {
                OPatchAutoLogger.println("************Adding the node to submit the job*********");
                nev1 = new SimpleJDBCOperation();
                attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                attr1.setAttribute("patchingPhase", "execute-sql-cmd");
                attr1.setAttribute("auto", "true");
                attr1.setAttribute("leafNode", "true");
                attr1.setAttribute("actOnHost", host);
                attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
                attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
                attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
                attr1.setAttribute("command", BuildExecutionGraphUtil.getSubmitCommand(omsOracleHomePath));
                attr1.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_SUBMIT_JOB.name());
                attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
            
                    
            GraphVertex nZDTSubmitJobNode =
                    BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                    "NZDT_SUBMIT_JOB_NODE");
                alg.insertVertex(nZDTSubmitJobNode);
    
                        edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                        omsEdge1 =
                            BuildExecutionGraphUtil.getEdge(src, nZDTSubmitJobNode, edgeAttr1,
                                                            "NZDT_SUBMIT_JOB_NODE");
                        alg.insertDirectedEdge(src, nZDTSubmitJobNode, omsEdge1);
                allExtraNodes.put("execute-sql-cmd", nZDTSubmitJobNode);
                        order++;
            }

            // The release-lock node is added whether or not an acquire-lock node was built
            // earlier.
            releaseLCMLock(omsOracleHomePath,alg,src,order,host,allExtraNodes);

            if(OMSUtil.isWindows())
            {
                OPatchAutoLogger.println("************Adding the node to stop blackout *********");
                insertStopBlackoutNodesAndEdge( omsOracleHomePath,  alg,
                                                    src, order++,  host, 
                                                    allExtraNodes);
            }

            OPatchAutoLogger.println("************Adding the node to run to run enable the jobs *********");
            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("command", BuildExecutionGraphUtil.getPatchPostDowntimeAction(omsOracleHomePath));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.MGMT_PATCH_POST_DOWNTIME_ACTION.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
                
        GraphVertex postDowntimeActionNode =
                BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                "PATCH_POST_DOWNTIME_ACTION_NODE");
            alg.insertVertex(postDowntimeActionNode);
                    
                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 =
                        BuildExecutionGraphUtil.getEdge(src, postDowntimeActionNode, edgeAttr1,
                                                        "PATCH_POST_DOWNTIME_ACTION_NODE");
                    alg.insertDirectedEdge(src, postDowntimeActionNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", postDowntimeActionNode);
                    order++;

            resetFlagStep(omsOracleHomePath,alg,src,order++,host,allExtraNodes);

            if(!OPatchOMSEnv.isSkipStartOms())
            {
                OPatchAutoLogger.println("************Adding the node to start the oms*********");
                // Example: <home>/bin/emctl start oms on non-Windows hosts, with -connected
                // appended in a multi-OMS environment.
                String command = omsOracleHomePath + File.separator + "bin" + File.separator + "emctl start oms";
                if (OMSUtil.isWindows()) {
                    command = omsOracleHomePath + File.separator + "bin" + File.separator + "emctl.bat start oms";
                }
                if(OPatchOMSEnv.isMultiOMSEnv()){
                    command=command+" -connected";
                }
                OPatchAutoLogger.println("Starting OMS, command:[ " + command + "]");
                nev1 = new SimpleCommandOperation();
                attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                attr1.setAttribute("patchingPhase", "start-oms");
                attr1.setAttribute("logUniqueID", "start_oms");
                attr1.setAttribute("coreOracleHomePath", omsOracleHomePath);
                attr1.setAttribute("msgOnScreen", "Starting the oms ");
                attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                attr1.setAttribute("auto", "true");
                attr1.setAttribute("leafNode", "true");
                attr1.setAttribute("actOnHost", host);
                attr1.setAttribute("command", command);
                attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                
        
                GraphVertex gv = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "Generic_Command_node");
                alg.insertVertex(gv);
        
                edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                omsEdge1 = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttr1, "Generic_Command_edge");
                alg.insertDirectedEdge(src, gv, omsEdge1);
                allExtraNodes.put("start-oms", gv);
                order++;
            }

          // Cleared so that processOneNode will not add this sequence again in this process.
          nzdtNode = false;
    }

    /**
     * Adds one START_BLACKOUT_TARGETS SQL node under src and records host in the session through
     * setLocalHost. The command is built from the original home.
     */
    private static void insertStartBlackoutNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg,
                                                                GraphVertex src, int order, String host, 
                                                                     Map<String, GraphVertex> allExtraNodes){

            NodeExecuteVisitor nev1 = null;  
            Attributes attr1 = null;
            Attributes edgeAttr1 = null;
            GraphEdge omsEdge1 = null;

           
            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            OPatchOMSEnv.setLocalHost(host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("command", BuildExecutionGraphUtil.getStartBlackoutTargetCommand(OPatchOMSEnv.getOriginalHome()));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.START_BLACKOUT_TARGETS.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
        
                
        GraphVertex startBlackoutTargetNode =
                BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                "START_BLACKOUT_TARGETS_NODE");
            alg.insertVertex(startBlackoutTargetNode);

                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 =
                        BuildExecutionGraphUtil.getEdge(src, startBlackoutTargetNode, edgeAttr1,
                                                        "START_BLACKOUT_TARGETS_NODE");
                    alg.insertDirectedEdge(src, startBlackoutTargetNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", startBlackoutTargetNode);
                    order++;


    }

    /**
     * Adds one STOP_BLACKOUT_TARGETS SQL node under src and records host in the session through
     * setLocalHost. Both closing sequences add it on Windows.
     */
    private static void insertStopBlackoutNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg,
                                                                GraphVertex src, int order, String host, 
                                                                     Map<String, GraphVertex> allExtraNodes){

            NodeExecuteVisitor nev1 = null;  
            Attributes attr1 = null;
            Attributes edgeAttr1 = null;
            GraphEdge omsEdge1 = null;

           
            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            OPatchOMSEnv.setLocalHost(host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("command", BuildExecutionGraphUtil.getStopBlackoutTargetCommand(OPatchOMSEnv.getOriginalHome()));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.STOP_BLACKOUT_TARGETS.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
        
                
        GraphVertex stopBlackoutTargetNode =
                BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                "STOP_BLACKOUT_TARGETS_NODE");
            alg.insertVertex(stopBlackoutTargetNode);

                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 =
                        BuildExecutionGraphUtil.getEdge(src, stopBlackoutTargetNode, edgeAttr1,
                                                        "STOP_BLACKOUT_TARGETS_NODE");
                    alg.insertDirectedEdge(src, stopBlackoutTargetNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", stopBlackoutTargetNode);
                    order++;


    }

    /**
     * Adds one RESET_JOB_QUEUE SQL node. insertNonNzdtNodesAndEdge adds it every time it builds
     * its sequence.
     */
    private static void insertResetJobQueueNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg,
                                                                GraphVertex src, int order, String host, 
                                                                     Map<String, GraphVertex> allExtraNodes){

            NodeExecuteVisitor nev1 = null;
            Attributes attr1 = null;
            Attributes edgeAttr1 = null;
            GraphEdge omsEdge1 = null;

           
            nev1 = new SimpleJDBCOperation();
            OPatchAutoLogger.println("************Adding the node to reset the job queue process*********");
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            OPatchOMSEnv.setLocalHost(host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("command", BuildExecutionGraphUtil.getResetJobQueueCommand(OPatchOMSEnv.getOriginalHome()));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.RESET_JOB_QUEUE.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");


        GraphVertex targetNode =
                BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                "RESET_JOB_QUEUE_NODE");
            alg.insertVertex(targetNode);

                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 =
                        BuildExecutionGraphUtil.getEdge(src, targetNode, edgeAttr1,
                                                        "RESET_JOB_QUEUE_NODE");
                    alg.insertDirectedEdge(src, targetNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", targetNode);
            order++;

    }
    /**
     * Builds the non-NZDT closing sequence under src: job submission on multi-OMS setups, Windows
     * stop blackout, flag reset for apply, job queue reset, and OMS start for apply or multi-OMS
     * sessions unless starting is skipped.
     */
    private static void insertNonNzdtNodesAndEdge(String omsOracleHomePath, AdjacencyListGraph alg,
                                                                GraphVertex src, int order, String host, 
                                                                     Map<String, GraphVertex> allExtraNodes) 
    {
            NodeExecuteVisitor nev1 = null;  
            Attributes attr1 = null;
            Attributes edgeAttr1 = null;
            GraphEdge omsEdge1 = null;

            OPatchAutoLogger.println("************Adding the node to submit the job*********");
            String patchLoc=OPatchOMSEnv.getPatchloc();
            String operType = "apply";
            // In a rollback session, the job's patchLoc becomes the user-supplied patch IDs joined
            // by commas; for example, [11, 12] gives 11,12. At least one ID is needed, since
            // trimming the last comma of an empty buffer throws.
            if(OPatchOMSEnv.getSessionType().equals("rollback"))
            {
              StringBuffer strBuf= new StringBuffer();
              String[] str =OPatchOMSEnv.getUserSuppliedPatchIDs();
              for(int i=0;i<str.length;i++)
              {
                strBuf.append(str[i]+",");
              }
              strBuf.delete(strBuf.length()-1,strBuf.length());
              patchLoc=strBuf.toString();
              operType = "rollback";
            }
            if(!OPatchOMSEnv.isSkipAutoPatchAddOMS() && OPatchOMSEnv.isMultiOMSEnv()){
               nev1 = new SimpleJDBCOperation();
               attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
               attr1.setAttribute("patchingPhase", "execute-sql-cmd");
               attr1.setAttribute("auto", "true");
               attr1.setAttribute("leafNode", "true");
               attr1.setAttribute("actOnHost", host);
               attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
               attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
               attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
               attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
               attr1.setAttribute("command", BuildExecutionGraphUtil.getSubmitCommand(omsOracleHomePath));
               attr1.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_SUBMIT_JOB.name());
               attr1.setAttribute("patchLoc", patchLoc);
               attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");


           GraphVertex nZDTSubmitJobNode =
                   BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                   "NZDT_SUBMIT_JOB_NODE");
               alg.insertVertex(nZDTSubmitJobNode);

                       edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                       omsEdge1 =
                           BuildExecutionGraphUtil.getEdge(src, nZDTSubmitJobNode, edgeAttr1,
                                                           "NZDT_SUBMIT_JOB_NODE");
                       alg.insertDirectedEdge(src, nZDTSubmitJobNode, omsEdge1);
               allExtraNodes.put("execute-sql-cmd", nZDTSubmitJobNode);
                       order++;
            }

            if(OMSUtil.isWindows())
            {
                OPatchAutoLogger.println("************Adding the node to stop blackout *********");
                insertStopBlackoutNodesAndEdge( omsOracleHomePath,  alg,
                                                    src, order++,  host, 
                                                    allExtraNodes);
            }

            // The flag reset is added only in apply sessions; the job queue reset that follows is
            // added in both.
            if(operType.equalsIgnoreCase("apply")){
            resetFlagStep(omsOracleHomePath,alg,src,order++,host,allExtraNodes);
             }
            
            insertResetJobQueueNodesAndEdge(omsOracleHomePath, alg,
                                                    src, order++, host, 
                                                    allExtraNodes);


            // A rollback session starts the OMS here only in a multi-OMS environment.
            if(!OPatchOMSEnv.isSkipStartOms())
            {
                if(operType.equalsIgnoreCase("apply") || OPatchOMSEnv.isMultiOMSEnv()){
                    OPatchAutoLogger.println("************Adding the node to start the oms*********");
                    String command = omsOracleHomePath + File.separator + "bin" + File.separator + "emctl start oms";
                    if (OMSUtil.isWindows()) {
                        command = omsOracleHomePath + File.separator + "bin" + File.separator + "emctl.bat start oms";
                    }
                    OPatchAutoLogger.println("Starting OMS, command:[ " + command + "]");
                    nev1 = new SimpleCommandOperation();
                    attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
                    attr1.setAttribute("patchingPhase", "start-oms");
                    attr1.setAttribute("logUniqueID", "start_oms");
                    attr1.setAttribute("coreOracleHomePath", omsOracleHomePath);
                    attr1.setAttribute("msgOnScreen", "Starting the oms");
                    attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
                    attr1.setAttribute("auto", "true");
                    attr1.setAttribute("leafNode", "true");
                    attr1.setAttribute("actOnHost", host);
                    attr1.setAttribute("command", command);
                    attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
                    
            
                    GraphVertex gv = BuildExecutionGraphUtil.getNode(attr1, nev1, null, "Generic_Command_node");
                    alg.insertVertex(gv);
            
                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 = BuildExecutionGraphUtil.getEdge(src, gv, edgeAttr1, "Generic_Command_edge");
                    alg.insertDirectedEdge(src, gv, omsEdge1);
                    allExtraNodes.put("start-oms", gv);
                    order++;
                }
            }

          nonNzdtNode=false;
    }

    /**
     * Service names whose registration summary line has already been written; see
     * isNewMRSArtifact.
     */
    private static List mrsArtifacts = new ArrayList();
    /**
     * Suffixed plugin names whose first register step already built a node. Later steps for the
     * same name only append to its file list.
     */
    private static List mrsPlugins = new ArrayList();
    /**
     * Unsuffixed plugin names that have already received a file_list attribute and a rewritten
     * command.
     */
    private static List mrsPluginsList = new ArrayList();

    /**
     * Returns true and records the name the first time it is seen, and false afterwards. The list
     * lives for the whole process.
     */
    private static boolean isNewMRSArtifact(String mrsArtifact) {
        if(!mrsArtifacts.contains(mrsArtifact)) {
            mrsArtifacts.add(mrsArtifact);
            return true;
        }
        return false;
    }
    private static List<String> mrsDeRegArtifacts = new ArrayList<String>();
    /**
     * The same first-seen test as isNewMRSArtifact, kept in a separate list for deregistration.
     */
    private static boolean isNewMRSDeRegArtifact(String mrsArtifact) {
        if(!mrsDeRegArtifacts.contains(mrsArtifact)) {
            mrsDeRegArtifacts.add(mrsArtifact);
            return true;
        }
        return false;
    }

    /**
     * Keeps per-file content in OPatchOMSEnv as two lists: lines mentioning patched_metadata, and
     * all others. It rewrites the whole file as the patched list followed by the other list, each
     * followed by a newline when non-empty. Example: other list a plus content b gives a file
     * reading a, newline, b, newline. Errors are printed to standard output and not rethrown.
     */
    private static void writeIntoFile(String fileName, String content, String data){

        try{
            File file = new File(fileName);
            // Opening the FileWriter empties the file, which is why both lists are written back in
            // full each time.
            FileWriter fw = new FileWriter(file);
            StringBuffer patchedList  = new StringBuffer();
            StringBuffer mrsList = new StringBuffer();
            String str = "";
            if(content.indexOf("patched_metadata") != -1)
            {
                 str = OPatchOMSEnv.getPatchedList(fileName);
                patchedList.append(str);
                if(!str.equals(""))
                patchedList.append("\n");
                 patchedList.append(content);
                 OPatchOMSEnv.setPatchedList(fileName,patchedList.toString());
            }
            else
            {
                 str = OPatchOMSEnv.getMrsList(fileName);
            mrsList.append(str);
            if(!str.equals(""))
            mrsList.append("\n");
            mrsList.append(content);
               OPatchOMSEnv.setMrsList(fileName,mrsList.toString());
            }
            str = OPatchOMSEnv.getPatchedList(fileName);
            fw.write(str);
            if(!str.equals(""))
            fw.write("\n");
            str = OPatchOMSEnv.getMrsList(fileName);
            fw.write(str);
            if(!str.equals(""))
            fw.write("\n");
            fw.close();
        }
        catch ( Exception e )
        {
           System.out.println(e);
        }
    

    }

     /**
      * Splits the command on whitespace and replaces -file and its value with -file_list fileName,
      * rejoining the tokens with single spaces and a trailing one. Example: register oms metadata
      * -service s -file f.xml -core becomes register oms metadata -service s -file_list <fileName>
      * -core, followed by a space. A trailing -file with no value makes nextToken throw.
      */
     private static StringBuffer getCommand(String command,String fileName)
    {
        String str="";
        StringBuffer newCmd = new StringBuffer();
        
        StringTokenizer strToken=new StringTokenizer(command);
        while (strToken.hasMoreTokens())
        {
            str = strToken.nextToken().trim();
            if(str.equals("-file"))
            {
                str = "-file_list "+fileName;
                strToken.nextToken();
            }
            newCmd.append(str);
            newCmd.append(" ");
        }
        return newCmd;
    }

        /**
         * Reads the whole file with the platform default charset. On any error it prints the stack
         * trace and returns an empty string.
         */
        public static String readFile(String FileName)
    {
        String data="";
        try{
            data = new String (Files.readAllBytes( Paths.get(FileName)));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Adds one NZDT_ACQUIRE_LOCK SQL node under src at the given order. The trailing increment
     * changes only this method's copy, so callers advance their own counter.
     */
    private static void acquireLCMLock(String omsOracleHomePath, AdjacencyListGraph alg,
                                                       GraphVertex src, int order, String host, 
                                                       Map<String, GraphVertex> allExtraNodes){
            NodeExecuteVisitor nev1 = null;  
            Attributes attr1 = null;
            Attributes edgeAttr1 = null;
            GraphEdge omsEdge1 = null;

            OPatchAutoLogger.println("************Proceeding to acquire the lock*********");
            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("command", BuildExecutionGraphUtil.getAcquireLockCommand(OPatchOMSEnv.getOriginalHome()));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_ACQUIRE_LOCK.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
                
        GraphVertex nZDTAcquireLockNode =
                BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                "NZDT_ACQUIRE_LOCK_NODE");
            alg.insertVertex(nZDTAcquireLockNode);

                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 =
                        BuildExecutionGraphUtil.getEdge(src, nZDTAcquireLockNode, edgeAttr1,
                                                        "NZDT_ACQUIRE_LOCK_NODE");
                    alg.insertDirectedEdge(src, nZDTAcquireLockNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", nZDTAcquireLockNode);
                    order++;
    }

    /**
     * Adds one NZDT_RELEASE_LOCK SQL node under src at the given order, recorded as
     * execute-sql-cmd; the caller's counter is unaffected.
     */
    private static void releaseLCMLock(String omsOracleHomePath, AdjacencyListGraph alg,
                                                       GraphVertex src, int order, String host, 
                                                       Map<String, GraphVertex> allExtraNodes){
            NodeExecuteVisitor nev1 = null;  
            Attributes attr1 = null;
            Attributes edgeAttr1 = null;
            GraphEdge omsEdge1 = null;

            OPatchAutoLogger.println("************Proceeding to release the lock*********");
            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("command", BuildExecutionGraphUtil.getReleaseLockCommand(OPatchOMSEnv.getOriginalHome()));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.NZDT_RELEASE_LOCK.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
                
        GraphVertex nZDTReleaseLockNode =
                BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                "NZDT_RELEASE_LOCK_NODE");
            alg.insertVertex(nZDTReleaseLockNode);

                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 =
                        BuildExecutionGraphUtil.getEdge(src, nZDTReleaseLockNode, edgeAttr1,
                                                        "NZDT_RELEASE_LOCK_NODE");
                    alg.insertDirectedEdge(src, nZDTReleaseLockNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", nZDTReleaseLockNode);
                    order++;
    }

    /**
     * Adds one UPD_FLAG_VALUE SQL node built from the original home, at the given order.
     * insertAutomationNodeAndEdge calls it at most once per process, guarded by runUpdate.
     */
    private static void updateFlagStep(String omsOracleHomePath, AdjacencyListGraph alg,
                                                       GraphVertex src, int order, String host, 
                                                       Map<String, GraphVertex> allExtraNodes){
            NodeExecuteVisitor nev1 = null;  
            Attributes attr1 = null;
            Attributes edgeAttr1 = null;
            GraphEdge omsEdge1 = null;

            OPatchAutoLogger.println("************ Updating the Upgrade Flag *********");
            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("command", BuildExecutionGraphUtil.getUpdateFlagCommand(OPatchOMSEnv.getOriginalHome()));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.UPD_FLAG_VALUE.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
                
        GraphVertex updateFlagValueNode =
                BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                "UPD_FLAG_VALUE_NODE");
            alg.insertVertex(updateFlagValueNode);

                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 =
                        BuildExecutionGraphUtil.getEdge(src, updateFlagValueNode, edgeAttr1,
                                                        "UPD_FLAG_VALUE_NODE");
                    alg.insertDirectedEdge(src, updateFlagValueNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", updateFlagValueNode);
                    order++;
    }

    
    
    /**
     * Adds one RESET_FLAG_VALUE SQL node built from the original home. Both closing sequences call
     * it; the non-NZDT one does so only in apply sessions.
     */
    private static void resetFlagStep(String omsOracleHomePath, AdjacencyListGraph alg,
                                                       GraphVertex src, int order, String host, 
                                                       Map<String, GraphVertex> allExtraNodes){
            NodeExecuteVisitor nev1 = null;  
            Attributes attr1 = null;
            Attributes edgeAttr1 = null;
            GraphEdge omsEdge1 = null;

            OPatchAutoLogger.println("************ Resetting the upgrade flag value *********");
            nev1 = new SimpleJDBCOperation();
            attr1 = AttributeMap.setSubmitAutomationNodes(omsOracleHomePath);
            attr1.setAttribute("patchingPhase", "execute-sql-cmd");
            attr1.setAttribute("auto", "true");
            attr1.setAttribute("leafNode", "true");
            attr1.setAttribute("actOnHost", host);
            attr1.setAttribute("user", ProductDriverWrapper.getOMSUser(omsOracleHomePath));
            attr1.setAttribute("connectionString", ProductDriverWrapper.getEMReposConnectionString());
            attr1.setAttribute("username", ProductDriverWrapper.getReposUsername());
            attr1.setAttribute("reposkey", ProductDriverWrapper.getReposPassword());
            attr1.setAttribute("command", BuildExecutionGraphUtil.getResetFlagCommand(OPatchOMSEnv.getOriginalHome()));
            attr1.setAttribute("nzdtCommandType", NZDTFwkState.RESET_FLAG_VALUE.name());
            attr1.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
            attr1.setAttribute("skipstartoms", OPatchOMSEnv.isSkipStartOms()+"");
                
        GraphVertex resetFlagValueNode =
                BuildExecutionGraphUtil.getNode(attr1, nev1, null,
                                                "RESET_FLAG_VALUE_NODE");
            alg.insertVertex(resetFlagValueNode);

                    edgeAttr1 = AttributeMap.setDependencyLinkNumber(order);
                    omsEdge1 =
                        BuildExecutionGraphUtil.getEdge(src, resetFlagValueNode, edgeAttr1,
                                                        "RESET_FLAG_VALUE_NODE");
                    alg.insertDirectedEdge(src, resetFlagValueNode, omsEdge1);
            allExtraNodes.put("execute-sql-cmd", resetFlagValueNode);
                    order++;
    }
}
