/*
 * Runs a patching graph depth-first from a caller-supplied stack of nodes. Each node's visitor
 * runs on a worker thread that the calling thread joins at once, so nodes run one at a time.
 * Static state links the methods: executeGraphByOrderingLinks fills failureQueue with failed
 * visitors and failedNodes with their nodes, printErrorNodesMessage drains a failure queue into
 * the log, and restoreExecutedNode pops failedNodes and runs each node's restore visitor.
 * getRemainSteps walks the graph the same way and prints numbered manual steps for nodes that have
 * not succeeded. In both walks successors are taken in sorted edge order, lowest first.
 */
package oracle.opatchauto.oms.executionframework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraphUtil;
import oracle.opatchauto.oms.nodeframework.GenericEdge;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class GraphExecution
{
    /**
     * Cleared at the start of each execution run and then returned to the caller as this same
     * object, so a later run, or printErrorNodesMessage draining it, empties what an earlier
     * caller holds.
     */
    private static Queue<NodeExecuteVisitor>     failureQueue = new LinkedList<NodeExecuteVisitor>();
    /**
     * Shared the same way: each restoreExecutedNode call clears it, refills it and returns it.
     */
    private static Queue<NodeRestoreVisitor>     restoreFailureQueue = new LinkedList<NodeRestoreVisitor>();
    /**
     * Nodes whose execution threw, in failure order. restoreExecutedNode pops them, so the last
     * failure is restored first; popping is the only way entries leave.
     */
    private static Stack<GenericNode>            failedNodes = new Stack<GenericNode>();
    /**
     * Numbers the steps printed by getRemainSteps. Nothing in this class resets it, so numbering
     * carries on across calls within one run of the program.
     */
    private static int stepCount = 1;


    /**
     * Clears the failure queue.
     */
    public static void clearFailureQueue()
    {
        failureQueue.clear();
    }

    /**
     * This method prints the list of problem nodes along with
     * its error message  in the failure queue, in-order.
     *
     *
     * @param queue
     */
    public static void printErrorNodesMessage(Queue<NodeExecuteVisitor> queue)
    {
        if (queue == null || queue.size() == 0) return;

        int count = 1;
        // Polling drains the queue, so the caller's queue is empty afterwards. Visitors that are
        // not OperationErrorHandler are dropped with no output and take no number.
        while(queue.peek() != null)
        {
            NodeExecuteVisitor nev = queue.poll();
            if (nev instanceof OperationErrorHandler)
            {
                OperationErrorHandler oeh = (OperationErrorHandler) nev;
                StringBuffer buff = new StringBuffer("Prerequsite Check ");
                buff.append(count++);buff.append(". ");
                buff.append(oeh.getOperationName());
                buff.append("\nError Message:\n"
                +"-------------------------------------------------------------------------------------------------");
                // The leading "\r\n" makes the message start on an indented line below the dashed
                // rule. For example, "\r\nDisk full" becomes "\n    \n    Disk full".
                buff.append(formatPreqErrorMsg("\r\n"+oeh.getErrorMessage()));
                buff.append("\n-------------------------------------------------------------------------------------------------");

                OLogger.printlnOnLog(buff.toString());
            }
        }
        return;
    }


    /**
     * This method is used to restore the reverse operation done
     * to restore the SUCCESSFUL patches when the patching failed
     * at any point of the OMSPatcher lifecycle.
     *
     * @return the restore visitors that failed; empty if every restore succeeded
     */
    public static Queue<NodeRestoreVisitor> restoreExecutedNode()
    {
        // Clearing here discards any result handed out by a previous call.
        restoreFailureQueue.clear();
        if ( failedNodes != null && !failedNodes.empty())
        {
           for(;;)
           {
               if(failedNodes.empty()) break;

               // Popping empties failedNodes. A node without a restore handle is dropped without a
               // restore and without a failure entry.
               GenericNode node = failedNodes.pop();

               NodeRestoreVisitor nrv = node.getRestoreHandle();
               Thread tmain = Thread.currentThread();

               if(nrv != null)
               {
                   // The thread is started and joined at once below, so restores still run one at
                   // a time in LIFO order. The caller's thread is handed to the visitor.
                   class ApplyRestoreThread extends Thread
                   {

                       private GenericNode rootNode;
                       private NodeRestoreVisitor nrv;
                       private Thread mainThread;

                       ApplyRestoreThread(GenericNode rootNode, NodeRestoreVisitor nrv, Thread mainThread)
                       {
                           this.rootNode = rootNode;
                           this.nrv = nrv;
                           this.mainThread = mainThread;
                       }

                       @Override
                       public void run()
                       {
                           try
                           {
                               nrv.visit(rootNode, mainThread);
                               rootNode.setVisited();
                               // Reset the attribute stored
                               rootNode.getAttributes().setAttribute("successful", "false");
                           }
                           catch(Exception e)
                           {
                               // The exception's message and the exception itself are stored on
                               // visitors that carry error state, so callers can read them from
                               // the returned queue.
                               if(nrv instanceof OperationErrorHandler)
                               {
                                   OperationErrorHandler oeh = (OperationErrorHandler)nrv;
                                   oeh.setErrorMessage(e.getMessage());
                                   oeh.setExceptionTrace(e);
                               }
                               restoreFailureQueue.add(nrv);
                           }
                       }
                   }

                   ApplyRestoreThread t = new ApplyRestoreThread(node, nrv, tmain);
                   try
                   {
                       t.start();
                       t.join();
                   }
                   catch(Exception e)
                   {
                       // A failure to start the worker, or to wait for it, also counts as a failed
                       // restore.
                       restoreFailureQueue.add(nrv);
                   }

               }
           }
        }
        return restoreFailureQueue;
   }

    // Replace error messages with a FIXED Regex pattern
    private static String formatPreqErrorMsg(String source)
    {

        if (source == null)
            return source;

        // The class is a range from \n to \r, so it covers \n, vertical tab, form feed and \r.
        // Each of these becomes a newline plus four spaces, and a "\r\n" pair therefore yields two
        // lines, the first one empty.
        String reg = "[\n-\r]";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(source);
        return m.replaceAll("\n    ");
    }
    
    /**
     * Consumes the stack. Returns null for a null graph and "" for a null or empty stack;
     * otherwise it returns the concatenated steps, which may be empty.
     */
    public static String getRemainSteps(OPatchPatch[] po, AdjacencyListGraph alg, Stack<GenericNode> s){
    	StringBuffer buff = new StringBuffer("");
    	
        if (alg == null)
        	return null;
        if (s != null && !s.empty())
        {
            while (!s.empty())
            {
                GenericNode rootNode = s.pop();
                if (rootNode == null)
                    throw new RuntimeException("The node from stack of the Execution Graph is <null>.");

                String succeed = (String) rootNode.getAttributes().getAttribute("successful");
                // Successful nodes are never listed, but their successors are still pushed below.
                if ( succeed == null || !succeed.equals("true")){
                	String leaf = (String) rootNode.getAttributes().getAttribute("leafNode");
                	String processed = (String) rootNode.getAttributes().getAttribute("processedRemain");
                	String omsStatusCheckedRequired = (String) rootNode.getAttributes().getAttribute("omsStatusChecked");
                	boolean continued = true;
                	// When "omsStatusChecked" is "true" and the OMS is found up, the node is left
                	// out of the steps, yet it is still marked processed and expanded.
                	if (omsStatusCheckedRequired != null && omsStatusCheckedRequired.equals("true")){
                		if ( BuildExecutionGraphUtil.isOMSUp(ProductDriverWrapper.getEMReposConnectionString(),
                				ProductDriverWrapper.getReposUsername(), 
                				ProductDriverWrapper.getReposPassword(),
                				OPatchOMSEnv.isStandBy())){
                			continued = false;
                		}
                	}
                	if ( continued && leaf != null && leaf.equals("true")
                			&& (processed == null || !processed.equals("true"))){
                		String host = (String)rootNode.getAttributes().getAttribute("actOnHost");
                		// Nodes for other hosts are skipped together with their successors
                		if(!OPatchOMSEnv.isBitOnly() && host != null && !host.equals(OPatchOMSEnv.getLocalHost())){
                			continue;
                		}
                		String command = (String) rootNode.getAttributes().getAttribute("command");
                		// For remote nodes, the copy command for the first patch alone is
                		// appended. With a null patch array the command is left unchanged.
                		if ("remote".equals((String) rootNode.getAttributes().getAttribute("local"))
                				&& po != null){
                			command = command + BuildExecutionGraphUtil.getCopyPatchCmdForAutomation(po[0].getCookedPatchID());
                		}
                		String user = (String)rootNode.getAttributes().getAttribute("user");
                		// The output has the form "\nStep 3. On host h1 run below command(s) as
                		// user \"u1\":\n" followed by the command.
                		buff.append("\nStep " + stepCount++);
                		buff.append(". ");
                		if(host == null){
                			buff.append("Run below command(s)");
                		}else{
                			buff.append("On host " + host + " run below command(s)");
                		}
                		buff.append(" as user" + " \"" );
                		buff.append(user);
                		buff.append("\":\n");
                		buff.append(command);
                	}
                	rootNode.getAttributes().setAttribute("processedRemain", "true");
                }
                Iterator<GenericEdge> itr = alg.getOutgoingEdges(rootNode);
                ArrayList aList = new ArrayList();
                while(itr != null && itr.hasNext())
                {
                    GenericEdge ge = itr.next();
                    aList.add(ge);
                }

                GenericEdge geArr[] = new GenericEdge[aList.size()];
                // toArray fills geArr in place because its size equals the list size, so sorting
                // the returned array sorts geArr. The sort relies on GenericEdge's natural
                // ordering.
                Arrays.sort(aList.toArray(geArr));

                // Pushing from highest to lowest leaves the lowest successor on top, so it is
                // handled next. With sorted edges [e1,e2,e3], the targets of e3, e2 and e1 are
                // pushed in that order, and e1's target pops first.
                for(int i=aList.size()-1;i>=0;i--)
                {
                    GenericEdge ge = geArr[i];
                    GenericNode gn = (GenericNode) ge.getV1();
                    s.push(gn);
                }
            }
            return buff.toString();
        }
        // Reached only when the stack is null or empty.
        OLogger.debug("Stack is empty, terminating graph execution.");
    	return "";
    }

    /**
     * Consumes the stack depth-first and returns the shared failureQueue. With exitOnError it
     * stops after the first failure and leaves the failed node on the stack; without it, it keeps
     * walking and collects every failure. It throws for a null graph.
     */
    public static Queue<NodeExecuteVisitor> executeGraphByOrderingLinks(AdjacencyListGraph alg, Stack<GenericNode> s, boolean exitOnError , String logFile)
    throws Exception
    {
        NodeExecuteVisitor nev = null;
        Thread tmain = null;

        if (alg == null)
            throw new Exception("The Graph object is <null>. Please provide a non-null graph object.");
        clearFailureQueue();
        if (s != null && !s.empty())
        {
            while(true)
            {
                if(s.empty()) break;
                GenericNode rootNode = s.pop();
                if (rootNode == null)
                    throw new Exception("The node from stack of the Execution Graph is <null>.");
                OLogger.disableConsoleOutput();
                OLogger.enableConsoleOutput();
                // Executing node if not visited.
                boolean visited = rootNode.isVisited();

                // A visited node is not run again, but its successors are still pushed, so a node
                // reached by several edges executes once.
                if (visited == false)
                {
                    OLogger.debug("Execute Node ---> " + rootNode.toString());

                    nev = rootNode.getExecuteHandle();
                    tmain = Thread.currentThread();

                    if (nev != null)
                    {
                    	class ApplyExecuteThread extends Thread
                        {
                            private GenericNode     rootNode;
                            private NodeExecuteVisitor nev;
                            private Thread       mainThread;
                            private String logFile = "";

                            ApplyExecuteThread(GenericNode rootNode, NodeExecuteVisitor nev, Thread mainThread, String logFile)
                            {
                                this.rootNode = rootNode;
                                this.nev = nev;
                                this.mainThread = mainThread;
                                this.logFile = logFile;
                            }

                            @Override
                            public void run()
                            {
                                try
                                {
                                	// When a log file is given, the worker reopens it before the
                                	// visit and closes it in finally.
                                	if ( logFile != null && !logFile.equals("")){
                                		OMSSessionHelper.reInitLogFile(this.logFile);
                                	}
                                	// The node's "patchingPhase" attribute becomes the global
                                	// patch application state before the visit.
                                	OPatchOMSEnv.setPatchApplicationState((String) this.rootNode.getAttributes().getAttribute( "patchingPhase"));
                                	// "successful" is set to false first and to true only after
                                	// visit returns. A throwing visitor therefore leaves it false,
                                	// and getRemainSteps then lists the node as still to do.
                                	this.rootNode.getAttributes().setAttribute("successful", "false");
                                    this.nev.visit(this.rootNode, mainThread);
                                    this.nev.setDone(true);
                                    this.rootNode.setVisited();
                                    this.rootNode.getAttributes().setAttribute("successful", "true");
                                }
                                catch(Exception e)
                                {
                                    if(nev instanceof OperationErrorHandler)
                                    {
                                        OperationErrorHandler oeh = (OperationErrorHandler)nev;
                                        oeh.setErrorMessage(e.getMessage());
                                        oeh.setExceptionTrace(e);
                                    }
                                    failureQueue.add(nev);
                                    // This failed node is kept so that restoreExecutedNode can
                                    // restore it.
                                    failedNodes.push(rootNode);
                                } finally {
                                	if(logFile != null && !logFile.equals("")){
                                		OMSSessionHelper.closeLogFile();
                                	}
                                }
                            }
                        }
                        ApplyExecuteThread t = new ApplyExecuteThread(rootNode, nev, tmain, logFile);
                        try
                        {
                            t.start();
                            // Joining right after start makes execution sequential; only the visit
                            // and its log handling run on the worker.
                            t.join();
                        }
                        catch(Exception e)
                        {
                        	e.printStackTrace();
                        	OLogger.printStackTrace(e);
                            // If the worker cannot be started or waited for, the visitor is
                            // recorded and a RuntimeException then aborts the whole walk.
                            failureQueue.add(nev);
                            throw new RuntimeException(e);
                        }

                    }
                    else
                    {
                        // A node without an execute visitor counts as done and successful.
                        OLogger.debug("Node Execute Visitor is <null>. Set Visited & successful as 'true'");
                        rootNode.setVisited();
                        rootNode.getAttributes().setAttribute("successful", "true");
                    }
                }

                // Failures from earlier nodes in this call count here as well, because
                // failureQueue is cleared only at the start.
                if ( (failureQueue == null || failureQueue.size()==0) ||  !exitOnError )
                {
                    Iterator<GenericEdge> itr = alg.getOutgoingEdges(rootNode);
                    ArrayList aList = new ArrayList();
                    while(itr != null && itr.hasNext())
                    {
                        GenericEdge ge = itr.next();
                        aList.add(ge);
                    }

                    GenericEdge geArr[] = new GenericEdge[aList.size()];
                    Arrays.sort(aList.toArray(geArr));

                    for(int i=aList.size()-1;i>=0;i--)
                    {
                        GenericEdge ge = geArr[i];
                        GenericNode gn = (GenericNode) ge.getV1();
                        s.push(gn);
                    }
                }
                else
                {
                    // push back node, so rollback entities can, rollback on this node,
                    // if required
                    s.push(rootNode);
                    return failureQueue;
                }
            }
        }
        else
        {
            OLogger.debug("Stack is empty, terminating graph execution.");
        }
        return failureQueue;
    }
}
