/*
 * Runs one RepManager action against the repository. The vertex supplies the action, the
 * repository password (reposkey), the core Oracle home and an exec_command holding a password
 * placeholder. Report mode only logs the step. Otherwise a log file named after the action is
 * opened, and the command is logged with the placeholder still in place. The password, with double
 * quotes removed, is put in place of the placeholder, and the command runs. Success or failure
 * output is logged; any failure sets the RepManager error code and is rethrown.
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
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class OMSRepManagerOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  // The RepManager command carries this placeholder instead of the repository password
  private static final String PASSWORD_PLACEHOLDER = "%EM_REPOS_PASSWORD%";

  public OMSRepManagerOperation()
  {
    super("Run RepManager action");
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
      String action = (String)attr.getAttribute("action");
      // Outside report mode reposkey must be non-null, since contains is called on it below.
      String reposKey = (String)attr.getAttribute("reposkey");
      String coreOH = (String)attr.getAttribute("coreOracleHomePath");

      StringBuffer buff = new StringBuffer("\n");
      if(OPatchOMSEnv.isReport())
        buff.append("[REPORT] ");
      buff.append("Running \"RepManager\" with action \"");
      buff.append(action);
      buff.append("\"...");

      if(!OPatchOMSEnv.isReport())
        OLogger.println(buff.toString());
      OPatchAutoLogger.println(buff.toString());

      if(OPatchOMSEnv.isReport())
        return;

      try {
        // The log name includes the action, for example repmanager_upgrade for action "upgrade",
        // plus a timestamp.
        String logFileLocation = NodeUtils.initLogFile("repmanager_" + action, OLogger.getFormatTimeStamp(), t, false, true);

        // the command is logged with the placeholder, and run with the password
        String repManagerCommand = (String)attr.getAttribute("exec_command");
        OPatchAutoLogger.println("RepManager command: " + repManagerCommand, t);
        OPatchAutoLogger.println(OLogger.getString("OUI-68067", new Object[]{logFileLocation}));

        // Every double quote is removed, for example "\"abc\"" becomes abc, so quoting in the
        // stored value does not reach the command line.
        if (reposKey.contains("\"")) {
          reposKey = reposKey.replace("\"", "");
        }
        // Every occurrence of the placeholder is replaced; a command without it runs unchanged.
        // The command with the password is never logged.
        String execCommand = repManagerCommand.replace(PASSWORD_PLACEHOLDER, reposKey);

        SystemCall.ExecReturn rs = SystemCall.runtimeExec(new String[] { execCommand }, null, coreOH, null, false, t);

        if (!rs.isOK()) {
          String normalOutput = rs.getNormalMessage();
          String errorOutput = rs.getErrorMessage();

          // Null outputs become empty strings; error output is placed before normal output in the
          // message.
          if(normalOutput == null) normalOutput = "";
          if(errorOutput == null) errorOutput = "";

          OLogger.println(OLogger.getString("OUI-67981", new Object[]{logFileLocation}));
          String errorMsg = OLogger.getString("OUI-67982", new Object[] { errorOutput + normalOutput });
          OPatchAutoLogger.println(errorMsg);
          OPatchAutoLogger.println(errorMsg, t);

          throw new RuntimeException(errorMsg);
        }
        String normalOutput = rs.getNormalMessage();
        String successMsg = OLogger.getString("OUI-67980", new Object[] { normalOutput });
        OLogger.printlnOnLog(successMsg);
        OPatchAutoLogger.println(successMsg);
        OPatchAutoLogger.println(successMsg, t);
      }
      catch (Exception e) {
        // The RepManager error code is set for every failure, including the not-OK case; only the
        // message is rethrown.
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_REPMANAGER_FAILED);
        throw new RuntimeException(e.getMessage());
      } finally {
        // The log file is closed whether the action succeeded or failed.
        NodeUtils.closeLogFile(t);
      }
    }
  }
}
