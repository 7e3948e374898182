/*
 * Runs the binary prerequisite checks that come before rolling back OMS patches, reporting to the
 * console and to a dedicated log. process filters the requested IDs and opens the OPatch context.
 * It then asks OracleHomePatchMapUtil which Oracle homes hold each patch, to group the IDs and
 * detect bundles. After that it stores the patch storage and inventory paths in shared
 * OPatchOMSEnv and NodeUtils state and builds and runs a prerequisite graph. Failures other than
 * ExitOPatchautoException leave as RuntimeException, and the finally block records logs and prints
 * the summary either way.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;

public class OMSRollbackPrerequisiteSession extends OMSPatchingSession implements Help
{
    protected OMSRollbackPrerequisiteSession(String sessionName, boolean readOnly) 
    {
        super(sessionName, readOnly);
    }

    /**
     * Declares RuntimeException and Error, but every other Throwable, Errors included, leaves as a
     * RuntimeException carrying the original message and stack trace, with no cause attached.
     */
    protected void process(String[] patchIDs, String oracleHomePath) 
    throws RuntimeException, Error 
    {    
        OLogger.debug("OMSRollbackPrerequisiteSession::process()");
        // Set before the try block, so both settings are in place even when the first step fails
        // and the finally block runs.
        OPatchOMSEnv.setDelayCleanUp(true);
        PatchingSummaryUtil.setSessionType("rollbackprereq");

        // The silent flag is captured here and written back in the finally block, so whatever the
        // graph nodes set it to, the caller gets the original value back.
        boolean silent = OPatchOMSEnv.isSilent();
        try {
            OPatchOMSEnv.setSilent(silent);
            OPatchOMSEnv.setReport(true);

            String opatchAutoLogFile    = OPatchAutoLogger.initOPatchAutoLogger (
                    oracleHomePath, "SystemPatch", null,true);
            OLogger.println(OPatchOMSEnv.getPatcher()+" log file: "+opatchAutoLogFile+"\n");

            Object[] graphAndRoot                    = null;
            AdjacencyListGraph alg                   = null;
            GenericNode root                         = null;
            Queue<NodeExecuteVisitor> errorNodes     = null;
            Stack<GenericNode> executionStack        = new Stack<GenericNode>();

            OPatchOMSSessionHelper.loadFMWRelatedLibFile();

            StringBuffer buff = new StringBuffer("");

            String specifiedOracleHomePath = oracleHomePath;
            StringBuffer patchIDBuff = new StringBuffer(" ");
            ArrayList<String> patchIDList = new ArrayList<String>();
            // Empty IDs are dropped, so the input {"A", "", "B"} gives the list [A, B]; the graph
            // built below still receives the unfiltered array.
            for(int i=0; i<patchIDs.length; i++) {
                if (!patchIDs[i].equals("")) {
                    patchIDBuff.append(patchIDs[i]);
                    patchIDBuff.append(" ");
                    patchIDList.add(patchIDs[i]);
                }
            }
            
            // init OPatchContext
            OPatchContext oc = null;
            OPatchTarget target = null;
            // Console output is off only while the context loads; the finally block turns it back
            // on even when loading throws, and any failure is replaced by one fixed message after
            // its stack trace is logged.
            OLogger.disableConsoleOutput();
            try{
                oc = OPatchContext.getInstance(oracleHomePath, OPatchOMSEnv.getGlobalInvPtrLoc());
                target = new OPatchTarget(oc);
                OPatchOMSEnv.setOPatchContext(oc);
                OPatchOMSEnv.setOPatchTarget(target);
            } catch (Throwable t) {
                OLogger.printStackTrace(t);
                throw new RuntimeException(OPatchOMSEnv.getPatcher()+" was not able to read patches from input patch location.");
            } finally {
                OLogger.enableConsoleOutput();
            }

            boolean bundleFound = false;
            boolean bundle = false;
            String patchID = "";

            // Each pass removes the current ID and every other requested ID found under the same
            // homes, so the list shrinks by at least one and the loop ends. Example: requesting A
            // and B where A maps to {OH1: [A, B]} marks a bundle, removes both IDs, and the loop
            // runs once.
            while(!patchIDList.isEmpty()) {
                String ID = patchIDList.get(0);
                HashMap<String, LinkedList<String>> ohPatchMap = OracleHomePatchMapUtil.getRollbackPatchOHMap(oracleHomePath, ID);
                // A requested ID with no installed home mapping stops the whole session before any
                // graph is built.
                if(ohPatchMap.isEmpty()) {
                    String errorStr = OLogger.getString(OMSResID.S_ROLLBACK_PATCHES_NOT_INSTALLED,null);
                    OLogger.println(errorStr);
                    OPatchAutoLogger.println(errorStr);
                    throw new RuntimeException(errorStr);
                }
                
                Set<String> oracleHomeSet = ohPatchMap.keySet();
                // More than one home, or more than one patch in a home, marks a bundle; neither
                // flag is ever reset, so after the first bundle every later ID is also described
                // in the report.
                if(oracleHomeSet.size() > 1) {
                    bundleFound = true;
                    bundle = true;
                }

                StringBuffer patchIDString = new StringBuffer(" ");
                for(String oracleHome : oracleHomeSet) {
                    LinkedList<String> idList = ohPatchMap.get(oracleHome);
                    // patchID is set only once, to the first ID of the first home seen, and the
                    // home whose list contains it becomes the path used for the storage and
                    // inventory locations below.
                    if(patchID.equals("")) {
                        patchID = idList.get(0);
                    }
                    
                    if(idList.contains(patchID)) {
                        specifiedOracleHomePath = oracleHome;
                    }
                    
                    if(idList.size() > 1) {
                        bundleFound = true;
                        bundle = true;
                    }
                    
                    for(String id : idList) {
                       if(patchIDList.contains(id)) {
                           patchIDString.append(id);
                           patchIDString.append(" ");
                           patchIDList.remove(id);
                       }
                   }
                }
                
                patchIDList.remove(ID);
                // IDs found in the ESys patch list are still grouped and removed but left out of
                // the printed description.
                if(bundle && !OPatchOMSEnv.getESysPatchIDList().contains(ID)) {
                    buff.append("\nPatch(es) \""+patchIDString.toString()+"\" is part of the following oms System Patch:\n");
                    for(String oracleHome : oracleHomeSet) {
                        LinkedList<String> list = ohPatchMap.get(oracleHome);
                        buff.append("Oracle home: "+oracleHome+", Patches: "+list.toString()+"\n");
                    }
                    buff.append("\n");
                }
            }
            if (bundleFound) {
                OLogger.println(buff.toString());
            }
         
            // For home /oh the location is /oh, then the storage name, the cooked ID and the
            // backup name, joined with File.separator; it is stored globally before the graph is
            // built.
            String cookedPatchID          = OMSSessionHelper.getCookedPatchID(specifiedOracleHomePath, patchID);
            StringBuffer patchTopLoc      = new StringBuffer(specifiedOracleHomePath);
            patchTopLoc.append(File.separator);
            patchTopLoc.append(OPatchOMSEnv.getPatchStorageName());
            patchTopLoc.append(File.separator);
            patchTopLoc.append(cookedPatchID);
            patchTopLoc.append(File.separator);
            patchTopLoc.append(OPatchOMSEnv.getPatchBackupName());

            String patchTop = patchTopLoc.toString();
            OPatchOMSEnv.setPatchTopLocation(patchTop);

            String logFileLocation        = OPatchOMSEnv.getLogFileLocation(oracleHomePath);

            // For patch A under home /oh this gives /oh/inventory/oneoffs/A, which is passed to
            // NodeUtils together with the bundle flag.
            StringBuffer inventoryPatchLoc  = new StringBuffer(specifiedOracleHomePath);
            inventoryPatchLoc.append(File.separator);
            inventoryPatchLoc.append("inventory");
            inventoryPatchLoc.append(File.separator);
            inventoryPatchLoc.append("oneoffs");
            inventoryPatchLoc.append(File.separator);
            inventoryPatchLoc.append(patchID);
            String inventoryPatch           = inventoryPatchLoc.toString();

            NodeUtils.getCookedTopLogDirectoryName(oracleHomePath, inventoryPatch, false, bundle);
            NodeUtils.setCoreOracleHome (oracleHomePath);
            NodeUtils.setLogFileLocation(logFileLocation);

            graphAndRoot          = 
                BuildExecutionGraph.buildPatchPrereqGraph(
                    null,
                    patchIDs,
                    oracleHomePath,
                    null,
                    null,
                    false,
                    true,
                    false,
                    false);

            // Index 0 holds the graph and index 1 its root node; the root seeds the execution
            // stack.
            alg                   = (AdjacencyListGraph) graphAndRoot [0];
            root                  = (GenericNode)        graphAndRoot [1];

            executionStack.push(root);

            OLogger.debug("<-------Patch Prerequisite Graph------->");
            OLogger.debug(alg.toString());

            // A null or empty queue means no node failed; otherwise the failed nodes are printed,
            // and the same summary text goes to the log and into the thrown exception.
            errorNodes = GraphExecution.executeGraphByOrderingLinks(alg, executionStack,false,"");
            if(errorNodes != null && (errorNodes.size() != 0)) {
                OLogger.println("");
                GraphExecution.printErrorNodesMessage(errorNodes);
                OPatchAutoLogger.println (OPatchOMSEnv.getPatcher()+" failed to validate some or all of patches "+
                        "binary prerequisite checks. Please refer log file(s) for more details.");
                throw new RuntimeException(OPatchOMSEnv.getPatcher()+" failed to validate some or all of patches "+
                        "binary prerequisite checks. Please refer log file(s) for more details.");
            }
            OLogger.println ("");
        }
        catch (ExitOPatchautoException e) {
            // rethrown unchanged so that it keeps its exit code
            throw e;
        }
        catch (Exception e) {
            // The stack is logged first, then rewrapped with the original trace, so callers see a
            // single exception type.
            OLogger.printStackTrace(e);
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        catch (Throwable t) {
            // Errors and other throwables are wrapped first and the wrapper is logged, the reverse
            // order of the branch above.
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            OLogger.printStackTrace(re);
            throw re;
        }
        finally {
            // Runs on success and failure alike: the log location is recorded against the home and
            // logs are copied to the core home. The summary is then requested with true, its
            // result discarded, and requested again with false for the opatchauto log.
            String logFileLocation = OLogger.getLogFileLocation();
            OPatchOMSEnv.getOMSOHLogMap().add(oracleHomePath, logFileLocation, "");
            NodeUtils.copyAllLogsToOMSCoreHome ();

            OPatchOMSEnv.setSilent(silent);
            OLogger.setOPatchCmdLineMode(true);
            PatchingSummaryUtil.getPatchingSummaryMessage(true);
            OPatchAutoLogger.println(PatchingSummaryUtil.getPatchingSummaryMessage(false));
        }
    }

    @Override
    public boolean helpPresent() 
    {
        // Always reports that help exists, so callers may go on to call displayHelp.
        return true;
    }

    @Override
    public void displayHelp() 
    {
        StringBuffer helpM  = new StringBuffer("\n");
        String helpFile = "";

        helpFile = "opatchauto_prereq_help.txt";

        try {
            // The relative name resolves against this class's package; if the resource is absent
            // the stream is null, the reader constructor throws, and the catch prints the
            // not-found message with the file name.
            InputStream inputStream         = this.getClass().getResourceAsStream(helpFile);
            BufferedReader reader   = new BufferedReader(new InputStreamReader(inputStream));

            String thisLine = null;
            while ((thisLine = reader.readLine()) != null) {
                helpM.append(thisLine);
                helpM.append("\n");
            }
            // The whole text is logged at INFO only after every line is read, starting with the
            // newline the buffer was created with.
            OLogger.log(OLogger.INFO,helpM.toString());
            reader.close();
            inputStream.close();
        }
        catch (Exception e) {
            String msg = OLogger.getString(OMSResID.S_HELP_FILE_NOT_FOUND, new Object[]{helpFile});
            OLogger.println(msg);
        }
    }
}
