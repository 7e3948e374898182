/*
 * Registers or de-registers an MRS artifact for one service by running the vertex's prepared
 * "exec_command", with the "reposkey" value passed to SystemCall.runtimeExec. A progress message
 * is first built from the vertex attributes. In report mode that message is only logged, with a
 * "[REPORT] " prefix, and nothing is run. Otherwise a per-operation log file is opened, the
 * command runs, and its outcome is recorded in PatchingSummaryUtil under "MRS-" plus the service
 * name. Every failure inside the try sets the MRS deploy error code and is rethrown as a
 * RuntimeException that holds only the original message, and the log file is always closed.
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

public class UpdateMRSOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public UpdateMRSOperation()
  {
    super("Deploy MRS artifact");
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
      String service = (String)attr.getAttribute("service");
      String registerFile = (String)attr.getAttribute("registerFile");
      String registerFileList = (String)attr.getAttribute("registerFileList");
      String pluginID = (String)attr.getAttribute("pluginID");
      String reposKey = (String)attr.getAttribute("reposkey");
      String patchingPhase = (String) attr.getAttribute("patchingPhase");
      String actionType = (String)attr.getAttribute("ActionType");
      boolean registerFileFailure = false;
      
      StringBuffer buff = new StringBuffer("\n");
      if(OPatchOMSEnv.isReport())
        buff.append("[REPORT] ");
      
      // Any updateType other than "register" is reported as de-registering. The value also becomes
      // part of the log file name below.
      if (updateType.equals("register"))
        buff.append("Registering");
      else {
        buff.append("De-registering");
      }
      buff.append(" service \"");
      buff.append(service);
      buff.append("\" with register file ");
      // The register file's existence is checked only outside report mode. A missing file in the
      // two phases below ends the step quietly. In any other phase the problem is only flagged
      // here and raised later, after the log file exists, so the error reaches that log.
      if ((null != registerFile) && (!registerFile.equals(""))) {
        
        if(!OPatchOMSEnv.isReport())
        {
          File register = new File(registerFile);
          if ( !register.exists() ) {
            
            // In these phases the old version of the register file may
            // legitimately be gone, so the deployment is skipped.
            if((patchingPhase.equals("post") && actionType.equals("rollback")) || (patchingPhase.equals("pre") && actionType.equals("apply"))) {
              // Returning here means no log file is opened, no command runs and nothing is
              // recorded in the patching summary.
              OPatchAutoLogger.println("\nSkip MRS artifacts deployment of artifact with service \"" + service + "\" as old version of file \"" + registerFile + "\" is not present.");
              return;
            }
            
            registerFileFailure = true;
          }
        }
       
        buff.append("\"");
        buff.append(registerFile);
      }
      
      if ((null != registerFileList) && (!registerFileList.equals(""))) {
        buff.append(" list \"");
        buff.append(registerFileList);
      }
      buff.append("\"");
      if ((null != pluginID) && (!pluginID.equals(""))) {
        buff.append(" for plugin id as \"");
        buff.append(attr.getAttribute("pluginID"));
        buff.append("\"");
      }
      // Example: registering service "svc" with file "/a/reg.xml" and no list or plugin id gives
      // "Registering service "svc" with register file "/a/reg.xml"..." after a leading newline.
      buff.append("...");
      
      if(!OPatchOMSEnv.isReport())
        OLogger.println(buff.toString());
      OPatchAutoLogger.println(buff.toString());
      
      if(OPatchOMSEnv.isReport())
        return;
      
      try {
        // The log file name starts from "emctl_", the update type and the service, for example
        // "emctl_register_svc". The full path is shown to the user, while the bare file name is
        // what the summary records.
        String logFileLocation = NodeUtils.initLogFile("emctl_" + updateType + "_" + service, OLogger.getFormatTimeStamp(), t, false, true);

        File logFile = new File(logFileLocation);
        String logFileName = logFile.getName();
        
        String updateMRSCommand = (String)attr.getAttribute("exec_command");
        
        String debugStr = OLogger.getString("OUI-67956", new Object[] { updateMRSCommand });
        OPatchAutoLogger.println(debugStr);
        OLogger.printlnOnLog(debugStr);
        OPatchAutoLogger.println(debugStr, t);
        OPatchAutoLogger.println(OLogger.getString("OUI-68067", new Object[]{logFileLocation}));
        OLogger.println(OLogger.getString("OUI-68067", new Object[]{logFileLocation}));
        
        if(registerFileFailure)
        {
          String errorMsg = "Register file location \""+registerFile+"\" is expected to be present but not found for service \""+service+"";
          OPatchAutoLogger.error(errorMsg);
          OPatchAutoLogger.error(errorMsg, t);
          throw new RuntimeException(errorMsg);
        }
          
        SystemCall.ExecReturn rs = SystemCall.runtimeExec(new String[] { updateMRSCommand }, null, null, reposKey, false, t);
        
        if (!rs.isOK()) {
          String normalOutput = rs.getNormalMessage();
          String errorOutput = rs.getErrorMessage();
          
          // Either output stream may be null. Both are turned into empty strings so the combined
          // message never contains the text "null".
          if(normalOutput == null) normalOutput = "";
          if(errorOutput == null) errorOutput = "";
          
          String msg = normalOutput + errorOutput;
          
          String errorMsg = OLogger.getString("OUI-67958", new Object[]{logFileLocation});
          errorMsg = errorMsg + "\n" + OLogger.getString("OUI-67959", new Object[] { msg });
          OPatchAutoLogger.println(errorMsg);

          PatchingSummaryUtil.putFailedArtifact("MRS-" + service, logFileName);

          throw new RuntimeException(errorMsg);
        }
        String normalOutput = rs.getNormalMessage();
        String successMsg = OLogger.getString("OUI-67957", new Object[] { normalOutput });
        OLogger.printlnOnLog(successMsg);
        OPatchAutoLogger.println(successMsg);

        PatchingSummaryUtil.putSuccessArtifact("MRS-" + service, logFileName);
      }
      catch (Exception e) {
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_MRS_ARTIFACT_DEPLOY_FAILED);
        throw new RuntimeException(e.getMessage());
      } finally {
        NodeUtils.closeLogFile(t);
      }
    }
  }
}
