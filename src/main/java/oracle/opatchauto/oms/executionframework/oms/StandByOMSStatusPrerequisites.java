/*
 * Fails the patching run when any standby OMS instance recorded in the repository is still up. It
 * connects to the repository over JDBC with the vertex's connection attributes and reads the
 * EM_MTM_EM_INFO rows whose application_type is 'pbs'. It skips the GCDomain row and logs each
 * remaining host as up or down. Whether the cause is a running instance or a database error, the
 * catch block prints a failure, sets the standby status error code, reports the collected host
 * names and rethrows.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.jdbc.driver.OracleDriver;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSErrorCodeResID;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class StandByOMSStatusPrerequisites extends OperationErrorHandler implements NodeExecuteVisitor
{
  public StandByOMSStatusPrerequisites()
  {
    super("StandBy OMS status prerequisite check");
  }
  
  @Override
  public void visit(Object vertex, Object context)
  {
    if ((vertex instanceof GraphVertex))
    {
      GraphVertex gv = (GraphVertex)vertex;
      Attributes attr = gv.getAttributes();
      String connectionString = (String)attr.getAttribute("connectionString");
      String username = (String)attr.getAttribute("username");
      String password = (String)attr.getAttribute("reposkey");
      Thread t = null;

      if ((context != null) && ((context instanceof Thread)))
      {
        t = (Thread)context;
      }
      StringBuffer buff = new StringBuffer(OLogger.getString("OUI-68029"));
      OPatchAutoLogger.println(buff.toString(), t);
      
      Connection conn = null;
      PreparedStatement stmt = null;

      // Collects the host of every non-GCDomain row, up or down, each followed by a space. It is
      // declared outside the try so the catch block can put it into the OUI-68030 message.
      StringBuffer errorDetail = new StringBuffer("");
      
      try
      {
        NodeUtils.initLogFile("StandByOMSStatusPrerequisites", OLogger.getFormatTimeStamp(), t, false, false);

        DriverManager.registerDriver(new OracleDriver());
        String jdbcConnStr = "jdbc:oracle:thin:@" + connectionString;
        conn = DriverManager.getConnection(jdbcConnStr, username, password);
        String sql = "select domain_name as value, server_name, host_name, status from EM_MTM_EM_INFO where application_type='pbs'";

        stmt = conn.prepareStatement(sql);

        ResultSet rs = stmt.executeQuery();

        boolean badStatus = false;
        StringBuffer debugStr = new StringBuffer();

        while (rs.next())
        {
          String hostName = rs.getString("host_name");
          String domainName = rs.getString("value");
          String status = rs.getString("status");
          // Rows in the GCDomain domain are left out of both the log text and the host list.
          if (domainName.equals("GCDomain"))
          {
            continue;
          }

          debugStr.append("Stand By OMS instance running on host \"");
          debugStr.append(hostName);
          
          errorDetail.append(hostName);
          errorDetail.append(" ");
          
          debugStr.append("\" is ");
          debugStr.append(status.equals("OMSUP") ? "up\n" : "down\n");
         
          // Only the exact status "OMSUP" counts as running. Example: rows (GCDomain, h1, OMSUP),
          // (d2, h2, OMSUP) and (d3, h3, any other status) log h2 as up and h3 as down.
          // errorDetail becomes "h2 h3 " and badStatus is set, so the check fails.
          if(status.equals("OMSUP"))
            badStatus = true;
        }
        
        OPatchAutoLogger.println(debugStr.toString());
        
        // The empty exception only moves control into the catch block below, which does all the
        // failure reporting.
        if(badStatus)
          throw new RuntimeException("");
        
        OPatchAutoLogger.println("[PASSED]\n", t);
      }
      catch (Exception e) {
        OPatchAutoLogger.println("[FAILED]\n", t);
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_STAND_BY_OMS_STATUS_ERROR);
        OPatchAutoLogger.println(OLogger.getString("OUI-68030",new Object[]{errorDetail.toString()}), t);
        throw new RuntimeException(e);
      }
      finally
      {
        NodeUtils.closeLogFile(t);
      }
    }
  }
}
