/*
 * Runs the OMS session that updates patches found identical to ones already installed. process
 * opens an OPatch context and target on the Oracle home and stores both, with the system patch ID
 * from the patch location, in OPatchOMSEnv shared state. It then records the identical patch IDs,
 * builds an execution graph and pushes its root on a stack. The graph runs only when OPatchOMSEnv
 * reports at least one skip patch ID, and a non-empty result queue fails the session. The help
 * methods print a text resource bundled next to the class.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Queue;
import java.util.Stack;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.oms.executionframework.GraphExecution;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraph;
import oracle.opatchauto.oms.nodeframework.GenericNode;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class OMSUpdateIdenticalPatchesSession extends OMSPatchingSession implements Help {
	
	protected OMSUpdateIdenticalPatchesSession(String sessionName, boolean readOnly) {
		super(sessionName, readOnly);
	}

	/**
	 * Precondition: 
	 * .  oracleHomePath is not null and oracleHomePath is an absolute path
	 * .  patchLocation is not null and patchLocation is an absolute path
	 */	
	protected void process(String patchLocation,
			String[] patchIDs, String oracleHomePath) throws RuntimeException, Error 
	{
		try
		{									
			OPatchContext oc = null;
			OPatchTarget target = null;
	
			try									
			{
				oc = OPatchContext.getInstance(oracleHomePath, OPatchOMSEnv.getInvPtrLoc());
				target = new OPatchTarget(oc);
				OPatchOMSEnv.setOPatchContext(oc);
				OPatchOMSEnv.setOPatchTarget(target);
			} catch (Throwable t)
			{
				// Any Throwable from opening the context or target is logged with its stack trace
				// and replaced by a generic message naming the patcher.
				OLogger.printStackTrace(t);
				throw new RuntimeException(OPatchOMSEnv.getPatcher() + " was not able to read patches from input patch location.");
			}	  			  	      	  
			
			////////////////////////////////////////////////////////////////////////////////////////////////////////////
			Object[] obj = null;
			AdjacencyListGraph alg = null;
			GenericNode root = null;
			Queue<NodeExecuteVisitor> q = null;
			Stack<GenericNode> s = new Stack<GenericNode>();
			
			// the system patch of the location and its sub-patches identical to installed patches
			OPatchOMSEnv.setESysPatchID(ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(patchLocation));
			// Called after the system patch ID is stored, and before the graph is built, so both
			// values are already set when the builder runs.
			OMSSessionHelper.setIdenticalPatchIDs(patchLocation, oracleHomePath);

			// build the execution graph
			obj = BuildExecutionGraph.buildIdenticalPatchesUpdateAutomationGraph(oracleHomePath);
		    OLogger.println("");
		    
			// The builder returns an Object array: element 0 is the graph and element 1 its root
			// node; a different layout fails the casts, and that error is rewrapped below.
			alg = (AdjacencyListGraph)obj[0];
			root = (GenericNode)obj[1];
	    
			s.push(root);
		    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
		    //Traverse the graph and execute the each node

			boolean flag = false;
			String eSysPatchID = OPatchOMSEnv.getESysPatchID();		
			String[] skipPatchIDs = OPatchOMSEnv.getSkipPatchIDs();
		    StringBuffer patchesToBeUpdated = new StringBuffer("");
		    
		    // Joins the skip patch IDs with commas; flag records that at least one was seen. For
		    // IDs A and B the buffer holds "A,B,", and the substring below drops the last
		    // character to give "A,B".
		    for (String patchID : skipPatchIDs)
		    {
		    	patchesToBeUpdated.append(patchID);
				patchesToBeUpdated.append(",");
				flag = true;
		    }				
			
			String patchesToBeUpdatedStr = "";
			// With no skip patch IDs the graph is built but never executed, and process returns
			// normally.
			if (flag) {
				patchesToBeUpdatedStr = patchesToBeUpdated.toString().substring(0, patchesToBeUpdated.toString().length()-1);
				OLogger.println(OLogger.getString("OUI-68070",new Object[] {eSysPatchID, patchesToBeUpdatedStr }));		
				q = GraphExecution.executeGraphByOrderingLinks(alg, s, true, "");
				// A null or empty queue counts as success; any entry in it makes the session fail
				// with a pointer to the logs.
				if(q == null || q.size() == 0)
				{
					//success case, return
				}
				else
				{
					throw new RuntimeException("OPatchauto failed to execute some of the OMS operations. Please refer "
								+ "log file(s) for details.");						
				}						
		    }
	  ////////////////////////////////////////////////////////////////////////////////////////////////////////////      
		} catch (ExitOPatchautoException e) {
				// ExitOPatchautoException passes through unchanged; the handlers below keep only
				// the message and the original stack trace and drop the cause, and this also
				// applies to the RuntimeExceptions thrown inside this try.
				throw e;
		} catch (Exception e) {
				RuntimeException re = new RuntimeException(e.getMessage());
				re.setStackTrace(e.getStackTrace());
				throw re;
		} catch (Throwable t) {
				RuntimeException re = new RuntimeException(t.getMessage());
				re.setStackTrace(t.getStackTrace());
				throw re;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Methods for implementing Help.
	///////////////////////////////////////////////////////////////////////////
	public boolean helpPresent() {
		return true;
	}

	/**
	 * Reads the help file line by line as a resource relative to this class's package and logs it
	 * at INFO level; if the resource cannot be opened or read, the OUI-67108 message with the file
	 * name is printed instead.
	 */
	public void displayHelp() {
		StringBuffer helpM = new StringBuffer("\n");      
		String helpFile = "";
		helpFile = "oms_identical_patches_help.txt";
		try
		{         
			InputStream is = getClass().getResourceAsStream(helpFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String thisLine;
			while ((thisLine = br.readLine()) != null) 
			{
				helpM.append(thisLine);
				helpM.append("\n");
			}
			OLogger.log(OLogger.INFO,helpM.toString());
			br.close();
			is.close();
		} catch (Exception e) {
			String msg = OLogger.getString("OUI-67108", new Object[] { helpFile });
			OLogger.println(msg);
		}
	}
}
