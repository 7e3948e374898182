/*
 * Stops all OMS processes on Windows by running emctl.bat from the BIN directory of the vertex's
 * core Oracle home. The run counts as failed when the command reports failure or its output
 * mentions an error. Success and failure are both announced on standard output and in the log. A
 * failure is raised as a RuntimeException that carries the command output.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.io.File;

import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class StopAdminServerForWindowsOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public StopAdminServerForWindowsOperation()
  {
    super("Stop GCDomain admin server for windows platform");
  }
  
  @Override
  public void visit(Object vertex, Object context)
  {
    if ((vertex instanceof GraphVertex))
    {
      GraphVertex gv = (GraphVertex)vertex;

      String coreOH = (String)gv.getAttributes().getAttribute("coreOracleHomePath");
      // With coreOracleHomePath "C:\oms" the command becomes "C:\oms\BIN\emctl.bat stop  oms
      // -all". The doubled spaces come from the padded fragments.
      StringBuffer lifecycleCommand = new StringBuffer(coreOH);
      lifecycleCommand.append(File.separator);
      lifecycleCommand.append("BIN");
      lifecycleCommand.append(File.separator);
      lifecycleCommand.append("emctl.bat");
      lifecycleCommand.append(" stop ");
      lifecycleCommand.append(" oms ");
      lifecycleCommand.append(" -all");

      SystemCall.ExecReturn rs = SystemCall.runtimeExec(lifecycleCommand.toString());
      String strOutput = rs.getNormalMessage();
      
      // (?s) lets .* cross line breaks, so "error" or "Error" anywhere in multi-line output fails
      // the step even when the command itself returns OK.
      boolean matchFound = strOutput.matches("(?s).*[eE]rror.*");
      
      if ((!rs.isOK()) || (matchFound))
      {
        String errorOutput = strOutput;
        System.out.println("OMSPatcher was not able to stop all OMS processes. Please check OMSPatcher log file for more details.\n");
        OPatchAutoLogger.println("OMSPatcher was not able to stop all OMS processes. Please check OMSPatcher logfile for more details.\n");
        String debugStr = OLogger.getString("OUI-67955", new Object[] { errorOutput });
        throw new RuntimeException(debugStr);
      }
      String normalOutput = strOutput;
      String debugStr = OLogger.getString("OUI-67953", new Object[] { normalOutput });
      OPatchAutoLogger.println(debugStr);
      System.out.println("OMSPatcher has stopped all OMS processes successfully.\n");
      OPatchAutoLogger.println("OMSPatcher has stopped all OMS processes successfully.\n");
    }
  }
}
