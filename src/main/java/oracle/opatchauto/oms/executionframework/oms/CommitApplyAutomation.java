/*
 * Records, in the inventory of the core Oracle home taken from the vertex's SET_CORE_HOME
 * attribute, that the automation of the applied patches is done. In report mode it only logs the
 * step. A failure is logged, sets the commit error code with the state manager and is rethrown as
 * a RuntimeException that carries only the message.
 */
package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.ESysPatchMetadataCommit;
import oracle.opatchauto.oms.OMSErrorCodeResID;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class CommitApplyAutomation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public CommitApplyAutomation()
  {
    super("Commit the automation of the applied patches");
  }

  @Override
  public void visit(Object vertex, Object context)
  {
    if ((vertex instanceof GraphVertex))
    {
      GraphVertex gv = (GraphVertex)vertex;
      Thread t = null;
      if ((context != null) && ((context instanceof Thread)))
      {
        t = (Thread)context;
      }
      String coreOH = (String)gv.getAttributes().getAttribute("SET_CORE_HOME");

      StringBuffer buff = new StringBuffer("");
      // The [REPORT] prefix marks a step that is only listed; report mode returns right after
      // logging, before anything is written.
      if(OPatchOMSEnv.isReport())
        buff.append("[REPORT] ");
      buff.append(OLogger.getString("OUI-67984"));
      OPatchAutoLogger.println(buff.toString());
      OPatchAutoLogger.println(buff.toString(), t);

      if(OPatchOMSEnv.isReport())
        return;

      try {
        // every patch of the session's patch map is marked 'auto-done' in its inventory
        ESysPatchMetadataCommit.commitPatchAutomation(coreOH);
        OPatchAutoLogger.println("The automation of the patches is committed into the inventory of \"" + coreOH + "\".", t);
      }
      catch (Exception e) {
        OPatchAutoLogger.error(e.getMessage());
        OPatchAutoLogger.error(e.getMessage(), t);
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_COMMIT_AUTOMATION_MAP_FAILED);
        // Only the message is kept, so the cause's stack trace is not chained.
        throw new RuntimeException(e.getMessage());
      }
    }
  }
}
