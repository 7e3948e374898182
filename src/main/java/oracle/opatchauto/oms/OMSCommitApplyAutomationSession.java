/*
 * Runs the commit step of OMS patching for one Oracle home. process sets up the OPatch context and
 * target, then looks up each requested patch ID to group the IDs by Oracle home. From those groups
 * it fixes a bundle flag, the home and patch used for the inventory path, and the log directory.
 * It then builds and executes the commit automation graph and fails if the execution hands back
 * any pending entries. State is shared through static setters on OPatchOMSEnv and NodeUtils, which
 * are called before the graph is built. displayHelp logs a bundled help text.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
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
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class OMSCommitApplyAutomationSession extends OMSPatchingSession implements Help
{
    protected OMSCommitApplyAutomationSession(String sessionName, boolean readOnly)
    {
        super(sessionName, readOnly);
    }

    /**
     * Every failure leaves as a RuntimeException except ExitOPatchautoException. patchIDs must be
     * non-null with non-null elements, since the loop reads its length and calls equals on each
     * entry.
     */
    protected void process(String patchLocation, String[] patchIDs, String oracleHomePath)
        throws RuntimeException, Error
    {
        OLogger.debug("OMSCommitApplyAutomationSession::process()");

        // Saved so the finally block can put the silent setting back however the run ends.
        boolean silent = OPatchOMSEnv.isSilent();

        try
        {
             OPatchContext oc = null;
             OPatchTarget target = null;
             // form the OPatchContext and OPatchTarget object using the inventory pointer location
             // specified in OPatchOMSEnv
             try
             {
                 // A failure here is rethrown as a plain RuntimeException, which the outer
                 // catch(Exception) then wraps again with the same message.
                 oc = OPatchContext.getInstance(oracleHomePath, OPatchOMSEnv.getInvPtrLoc());
                 target = new OPatchTarget(oc);
                 // set them in the environment object
                 OPatchOMSEnv.setOPatchContext(oc);
                 OPatchOMSEnv.setOPatchTarget(target);
             }
             catch (Throwable t)
             {
                  OLogger.printStackTrace(t);
                  throw new RuntimeException(OPatchOMSEnv.getPatcher() + " was not able to read patches from input patch location.");
             }

            // output of the graph builder; contains the graph and its head node
            Object obj[] = null;

            // output graph
            AdjacencyListGraph alg = null;

            // output head node of graph
            GenericNode root = null;

            // output the queue of nodes
            Queue<NodeExecuteVisitor> q = null;

            // stack of nodes to execute
            Stack<GenericNode> s = new Stack<GenericNode>();

            // system patches buffer
            StringBuffer buff = new StringBuffer("");

            // oracle home that holds the specified patch; used to form the inventory patch location
            String specifiedOracleHomePath = oracleHomePath;

            // create patchIDBuff and patchIDList
            StringBuffer patchIDBuff = new StringBuffer(" ");
            // Blank IDs are dropped; for example {"1", "", "2"} gives patchIDList [1, 2] and
            // patchIDBuff " 1 2 ".
            ArrayList<String> patchIDList = new ArrayList<String>();

            for (int i = 0; i < patchIDs.length; i++)
            {
                if (!patchIDs[i].equals(""))
                {
                    patchIDBuff.append(patchIDs[i]);
                    patchIDBuff.append(" ");
                    patchIDList.add(patchIDs[i]);
                }
            }

            // Both flags are only ever set to true, never reset, so once any lookup marks a
            // bundle, bundle stays true for every later ID and for the log directory naming.
            boolean bundleFound = false;
            boolean bundle = false;

            // Set once, from the first entry of the first home list of the first lookup; it
            // becomes the last element of the inventory oneoffs path.
            String patchID = "";

            // use patchIDList as a temp variable
            while (!patchIDList.isEmpty())
            {
                // get first element in list
                String ID = patchIDList.get(0);

                // Maps each Oracle home to the patch IDs returned for this ID. A null or empty
                // result ends the whole run with the OUI-68063 message.
                HashMap<String, LinkedList<String>> m = OracleHomePatchMapUtil.getCommitPatchOHMap(oracleHomePath, ID);

                if (m == null || m.isEmpty())
                {
                    OLogger.println(OLogger.getString("OUI-68063"));
                    throw new RuntimeException(OLogger.getString("OUI-68063"));
                }

                Set<String> oracleHomeSet = m.keySet();

                // A system patch counts as a bundle when it spans more than one home, or when any
                // single home lists more than one patch.
                if (oracleHomeSet.size() > 1)
                {
                    bundleFound = true;
                    bundle = true;
                }

                StringBuffer patchIDString = new StringBuffer(" ");
                for (String oracleHome : oracleHomeSet)
                {
                    LinkedList<String> idList = m.get(oracleHome);

                    if (patchID.equals(""))
                    {
                        patchID = idList.get(0);
                    }

                    // remember the oracle home that contains the selected patch
                    if (idList.contains(patchID))
                    {
                        // If several homes list patchID, the last one visited wins; if none does,
                        // the home passed in is kept.
                        specifiedOracleHomePath = oracleHome;
                    }

                    if (idList.size() > 1)
                    {
                        bundleFound = true;
                        bundle = true;
                    }

                    // remove all patches from patchIDList that we've processed for current system patch
                    for (String id : idList)
                    {
                        // Each listed ID that was still pending is removed, so it is never looked
                        // up again. For example, pending [A, B, C] with a result H -> [A, B]
                        // leaves only [C]. ID itself is removed after the loop, which keeps the
                        // while loop finite even when the result does not list it.
                        if (patchIDList.contains(id))
                        {
                            patchIDString.append(id);
                            patchIDString.append(" ");

                            // remove patchID from patchIDList, because we've already processed it
                            patchIDList.remove(id);
                        }
                    }
                }

                // remove currently processed patchID from patchIDList
                patchIDList.remove(ID);

                // IDs in the ESysPatchIDList are left out of the system patch description; every
                // other ID adds one block per home while bundle is true.
                if (bundle && !OPatchOMSEnv.getESysPatchIDList().contains(ID))
                {
                    buff.append("\nPatch(es) \"" + patchIDString.toString() + "\" is part of the following oms system patch:\n");
                    for (String oracleHome : oracleHomeSet)
                    {
                        LinkedList<String> list = m.get(oracleHome);
                        buff.append("Oracle home: " + oracleHome + ", Patches: " + list.toString() + "\n");
                    }

                    buff.append("\n");
                }
            }

            // form the log directory for patching
            String logFileLocation = OPatchOMSEnv.getLogFileLocation(oracleHomePath);

            // For home /u01/oms and patchID 123 on Unix this gives /u01/oms/inventory/oneoffs/123.
            StringBuffer inventoryPatchLoc = new StringBuffer(specifiedOracleHomePath);
            inventoryPatchLoc.append(File.separator);
            inventoryPatchLoc.append("inventory");
            inventoryPatchLoc.append(File.separator);
            inventoryPatchLoc.append("oneoffs");
            inventoryPatchLoc.append(File.separator);
            inventoryPatchLoc.append(patchID);
            String inventoryPatch = inventoryPatchLoc.toString();

            // The log directory is derived from the core home, the inventory patch path and the
            // bundle flag. The core home and the log location are then stored in NodeUtils before
            // the graph is built.
            NodeUtils.getCookedTopLogDirectoryName(oracleHomePath, inventoryPatch, false, bundle);
            NodeUtils.setCoreOracleHome(oracleHomePath);

            // set logFileLocation
            NodeUtils.setLogFileLocation(logFileLocation);

            // The builder returns the graph at index 0 and the head node at index 1; the two casts
            // below depend on that order.
            obj = BuildExecutionGraph.buildCommitAutomationGraph(oracleHomePath);

            OLogger.println("");

            alg = (AdjacencyListGraph)obj[0];
            root = (GenericNode)obj[1];

            // push the current head into stack
            s.push(root);

            // print the list of patches that will be marked
            StringBuffer patchesToBeMarked = new StringBuffer("");
            // The keys of the OMS patch map are joined with commas, and the trailing comma is cut
            // off only when at least one key was appended. For example, keys 11 and 22 give
            // "11,22", and an empty map gives "".
            Map<String,String> patchOHMap = OracleHomePatchMapUtil.getOMSPatchMap();

            boolean flag = false;
            for (String id : patchOHMap.keySet())
            {
                patchesToBeMarked.append(id);
                patchesToBeMarked.append(",");
                flag = true;
            }

            String patchesToBeMarkedStr = "";
            if (flag)
            {
                patchesToBeMarkedStr = patchesToBeMarked.toString().substring(0, patchesToBeMarked.toString().length()-1);
            }

            OLogger.println(OLogger.getString("OUI-68022", new Object[]{patchesToBeMarkedStr}));

            // A null or empty queue counts as success; any entry left in it turns into the failure
            // below.
            q = GraphExecution.executeGraphByOrderingLinks(alg, s, true, "");

            if (q == null || q.size() == 0)
            {
            }
            else
            {
                throw new RuntimeException("OPatchauto failed to execute some of the OMS operations. Please refer log file(s) for details.");
            }
        }
        catch(ExitOPatchautoException e)
        {
            // This handler comes first, so the exception propagates unchanged instead of being
            // rewrapped by the handlers below.
            throw e;
        }
        catch(Exception e)
        {
            // The message and stack trace are copied onto a new RuntimeException; no cause is
            // attached.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        catch(Throwable t)
        {
            // Errors and other Throwables are converted the same way, so callers only see
            // RuntimeException.
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
        finally
        {
            // Runs on success and failure alike. It records this home's log file, copies every log
            // to the OMS core home, restores the saved silent flag and switches the logger to
            // command-line mode.
            String logFileLocation = OLogger.getLogFileLocation();
            OPatchOMSEnv.getOMSOHLogMap().add(oracleHomePath, logFileLocation, "");
            NodeUtils.copyAllLogsToOMSCoreHome();

            OPatchOMSEnv.setSilent(silent);
            OLogger.setOPatchCmdLineMode(true);
        }
    }

    public boolean helpPresent()
    {
        return true;
    }

    /**
     * Reads oms_commit_help.txt, resolved relative to this class's package, and logs it at INFO
     * with a leading newline. If the resource is absent, the null stream makes the reader
     * constructor throw, and the catch prints the OUI-67108 message naming the file.
     */
    public void displayHelp()
    {
        StringBuffer helpM = new StringBuffer("\n");

        String helpFile = "";

        helpFile = "oms_commit_help.txt";

        try{
            // read the help text from the class resource
            InputStream is = this.getClass().getResourceAsStream(helpFile);

            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String thisLine;

            while ((thisLine = br.readLine()) != null)
            {
                helpM.append(thisLine);
                helpM.append("\n");
            }

            OLogger.log(OLogger.INFO, helpM.toString());
            br.close();

            is.close();
            }
        catch(Exception e)
        {
            String msg = OLogger.getString("OUI-67108", new Object []{helpFile});
            OLogger.println(msg);
        }
    }
}
