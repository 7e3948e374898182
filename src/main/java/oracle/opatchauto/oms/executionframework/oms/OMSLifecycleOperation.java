/*
 * Stops or starts the local host's OMS instance by running the vertex's exec_command with the core
 * Oracle home. lifecycleType "stop" selects the stop message, and any other value selects the
 * start message. Vertices for remote hosts are skipped, and report mode only logs. A start is also
 * skipped when omsStatusChecked is "true" and the repository reports an OMS of the current site
 * up. Otherwise the command runs with its own log file, and a failure sets the lifecycle error
 * code.
 */
package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSErrorCodeResID;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.BuildExecutionGraphUtil;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class OMSLifecycleOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public OMSLifecycleOperation()
  {
    super("Stop/Start OMS instance");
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
      Attributes attr = gv.getAttributes();
      String host = (String)attr.getAttribute("actOnHost");
      String lifecycleType = (String)attr.getAttribute("lifecycleType");
      String coreOH = (String)attr.getAttribute("coreOracleHomePath");
      String lifecycleCommand = (String)attr.getAttribute("exec_command");
      String omsStatusChecked = (String)attr.getAttribute("omsStatusChecked");

      // A null lifecycleType throws here, before any other check.
      String msg = OLogger.getString(lifecycleType.equals("stop") ? "OUI-67950" : "OUI-67951");
      StringBuffer buff = new StringBuffer("\n");
      if (OPatchOMSEnv.isReport())
        buff.append("[REPORT] ");
      buff.append(msg);
      buff.append(" Host: \"");
      buff.append(host);
      buff.append("\"");

      // Only the OMS instance of this host can be stopped or started from here
      if ((host != null) && !ProductDriverWrapper.isLocalHost(host))
      {
        OPatchAutoLogger.println("Skip the " + lifecycleType + " of the OMS instance on remote host \"" + host + "\".");
        return;
      }

      // In report mode the line goes only to the OPatchAuto log, not to OLogger.
      if (!OPatchOMSEnv.isReport())
        OLogger.println(buff.toString());
      OPatchAutoLogger.println(buff.toString());

      if (OPatchOMSEnv.isReport())
        return;

      // With standby OMS instances, an OMS that is already up is left running
      if ("start".equals(lifecycleType) && "true".equals(omsStatusChecked)
          && BuildExecutionGraphUtil.isOMSUp(ProductDriverWrapper.getEMReposConnectionString(),
                                             ProductDriverWrapper.getReposUsername(),
                                             ProductDriverWrapper.getReposPassword(),
                                             OPatchOMSEnv.isStandBy()))
      {
        OPatchAutoLogger.println("The OMS instance is already up; it is not started again.");
        return;
      }

      try {
        // The log is named after the operation, for example emctl_stop_oms for a stop, plus a
        // timestamp.
        String logFileLocation = NodeUtils.initLogFile("emctl_" + lifecycleType + "_oms", OLogger.getFormatTimeStamp(), t, false, true);

        String debugStr = OLogger.getString("OUI-67952", new Object[] { lifecycleCommand });
        OPatchAutoLogger.println(debugStr);
        OPatchAutoLogger.println(debugStr, t);
        OPatchAutoLogger.println(OLogger.getString("OUI-68067", new Object[]{logFileLocation}));

        // The whole command line goes in as a single array element, together with the core Oracle
        // home.
        SystemCall.ExecReturn rs = SystemCall.runtimeExec(new String[] { lifecycleCommand }, null, coreOH, null, false, t);

        // Null outputs become empty strings, so the message never shows "null"; error output comes
        // before normal output.
        if (!rs.isOK()) {
          String normalOutput = rs.getNormalMessage();
          String errorOutput = rs.getErrorMessage();

          if(normalOutput == null) normalOutput = "";
          if(errorOutput == null) errorOutput = "";

          OLogger.println(OLogger.getString("OUI-67954", new Object[]{logFileLocation}));
          String errorMsg = OLogger.getString("OUI-67955", new Object[] { errorOutput + normalOutput });
          OPatchAutoLogger.println(errorMsg);
          OPatchAutoLogger.println(errorMsg, t);

          throw new RuntimeException(errorMsg);
        }
        String normalOutput = rs.getNormalMessage();
        String successMsg = OLogger.getString("OUI-67953", new Object[] { normalOutput });
        OLogger.printlnOnLog(successMsg);
        OPatchAutoLogger.println(successMsg);
        OPatchAutoLogger.println(successMsg, t);
      }
      catch (Exception e) {
        // Every failure, including the not-OK case thrown above, sets the lifecycle error code;
        // only the message is kept in the rethrown exception.
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_LIFECYCLE_FAILED);
        throw new RuntimeException(e.getMessage());
      } finally {
        // The log file is closed on every path, after success or failure.
        NodeUtils.closeLogFile(t);
      }
    }
  }
}
