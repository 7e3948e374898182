/*
 * Applies an RCU reference to the repository by running the vertex's prepared "exec_command",
 * passing the quote-stripped "reposkey" value to SystemCall.runtimeExec. The announcement is
 * always logged; in report mode it gets a "[REPORT] " prefix and the method returns early. Outside
 * report mode a per-operation log is opened and the reference directory must contain README.txt.
 * The command's outcome is then recorded in PatchingSummaryUtil under "SQL". Any failure in the
 * try sets the RCU deploy error code and is rethrown as a RuntimeException that carries only the
 * message, and the log file is closed in every case.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.io.File;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSErrorCodeResID;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.PatchingSummaryUtil;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class UpdateRcuOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public UpdateRcuOperation()
  {
    super("Deploy RCU artifact");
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
      String updateType = (String)attr.getAttribute("updateType");
      String rcuReference = (String)attr.getAttribute("rcuReference");
      String pluginHome = (String)attr.getAttribute("pluginHome");
      String reposKey = (String)attr.getAttribute("reposkey");

      StringBuffer buff = new StringBuffer("\n");
      if(OPatchOMSEnv.isReport())
        buff.append("[REPORT] ");
      buff.append("Updating repository with RCU reference file \"");
      buff.append(rcuReference);
      
      // The plugin-home part is added only for a non-empty value. Either way the message ends with
      // one closing quote.
      if ((null != pluginHome) && (!pluginHome.equals(""))) {
        buff.append("\" for plugin home \"");
        buff.append(pluginHome);
      }
      buff.append("\"");
      
      if(!OPatchOMSEnv.isReport())
        OLogger.println(buff.toString());
      OPatchAutoLogger.println(buff.toString());
      
      if(OPatchOMSEnv.isReport())
        return;
      
      try {
        File rcuReferenceFile = new File(rcuReference);
        // The last path element names the log file, so an rcuReference of "/p/sql/rcu1" gives the
        // base name "rcu_" + updateType + "_rcu1".
        String rcuReferenceID = rcuReferenceFile.getName();
        
        OLogger.getFormatTimeStamp();
        String logFileLocation = NodeUtils.initLogFile("rcu_" + updateType + "_" + rcuReferenceID, OLogger.getFormatTimeStamp(), t, false, true);

        File logFile = new File(logFileLocation);
        String logFileName = logFile.getName();
        
        // rcuReference is treated as a directory. For "/p/sql/rcu1" the file checked is
        // "/p/sql/rcu1/README.txt", and if it is absent the step fails before the command runs.
        String dummyReadMeFileName = rcuReference + File.separator + "README.txt";
        
        File file = new File(dummyReadMeFileName);
        
        if(!file.exists())
        {
          OPatchAutoLogger.println("README.txt file not found in patch.\n");
          OPatchAutoLogger.println("README.txt file not found in patch.\n", t);
          throw new RuntimeException("README.txt file not found in patch.");
        }
        
        String updateRcuCommand = (String)attr.getAttribute("exec_command");
        
        String debugStr = OLogger.getString("OUI-67960", new Object[] { updateRcuCommand });
        OPatchAutoLogger.println(debugStr);
        OPatchAutoLogger.println(debugStr, t);
        OPatchAutoLogger.println(OLogger.getString("OUI-68067", new Object[]{logFileLocation}));
        // Every double quote is removed, so a value wrapped in quotes reaches the command without
        // them.
        if (reposKey.contains("\"")) {
			reposKey = reposKey.replace("\"", "");
		}
        SystemCall.ExecReturn rs = SystemCall.runtimeExec(new String[] { updateRcuCommand }, null, null, reposKey, false, t);
        
        if (!rs.isOK()) {
          String errorOutput = rs.getErrorMessage();
          String normalOutput = rs.getNormalMessage();
          
          // Null streams become empty strings, so the message built from errorOutput followed by
          // normalOutput contains no "null" text.
          if(normalOutput == null) normalOutput = "";
          if(errorOutput == null) errorOutput = "";
          
          OPatchAutoLogger.error(OLogger.getString("OUI-67962", new Object[]{logFileLocation}));
          OLogger.println(OLogger.getString("OUI-67962", new Object[]{logFileLocation}));
          String errorMsg = OLogger.getString("OUI-67963", new Object[] { errorOutput+normalOutput });

          OPatchAutoLogger.println(errorMsg);

          // Success and failure are both filed under the fixed key "SQL" with the bare log file
          // name, not under a key for each reference.
          PatchingSummaryUtil.putFailedArtifact("SQL", logFileName);

          throw new RuntimeException(errorMsg);
        }
        String normalOutput = rs.getNormalMessage();
        OPatchAutoLogger.println(normalOutput);
        OLogger.printlnOnLog(normalOutput);

        PatchingSummaryUtil.putSuccessArtifact("SQL", logFileName);
      }
      catch (Exception e) {
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_RCU_ARTIFACT_DEPLOY_FAILED);
        throw new RuntimeException(e.getMessage());
      } finally {
        NodeUtils.closeLogFile(t);
      }
    }
  }
}
