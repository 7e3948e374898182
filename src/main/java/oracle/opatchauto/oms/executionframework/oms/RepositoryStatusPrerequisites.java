/*
 * Checks that the EM repository database can be reached. It opens a JDBC thin connection with the
 * vertex's connection string, username and "reposkey", then runs a one-row query. On success it
 * prints a pass message. Any SQLException sets the repository connection error code, prints a fail
 * message and is rethrown wrapped in a RuntimeException. The optional Thread context selects the
 * per-thread log file, which stays open for the duration of the check.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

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

public class RepositoryStatusPrerequisites extends OperationErrorHandler implements NodeExecuteVisitor
{
  public RepositoryStatusPrerequisites()
  {
    super("Check EM Repository status");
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

      // context is used only when it is a Thread. Otherwise t stays null and is still passed to
      // the logging calls.
      if ((context != null) && ((context instanceof Thread)))
      {
        t = (Thread)context;
      }

      StringBuffer buff = new StringBuffer(OLogger.getString("OUI-67947"));
      OPatchAutoLogger.println(buff.toString());
      
      Connection conn = null;
      PreparedStatement stmt = null;

      buff = new StringBuffer("OMS repository status check: ");

      try
      {
        NodeUtils.initLogFile("RepositoryStatusPrerequisites", OLogger.getFormatTimeStamp(), t, false, false);

        DriverManager.registerDriver(new OracleDriver());

        // The attribute is appended after the thin driver prefix, so a connectionString of
        // "dbhost:port/service" becomes "jdbc:oracle:thin:@dbhost:port/service".
        String jdbcConnStr = "jdbc:oracle:thin:@" + connectionString;
        
        conn = DriverManager.getConnection(jdbcConnStr, username, password);
        String sql = "select sysdate from dual";
        stmt = conn.prepareStatement(sql);

        // The query result is never read. Reaching the next line without a SQLException is what
        // counts as a passed check.
        stmt.executeQuery();

        String debugStr = OLogger.getString("OUI-67948");
        OPatchAutoLogger.println(debugStr);
        OPatchAutoLogger.println(debugStr, t);
        buff.append("[PASSED]");
        OPatchAutoLogger.println(buff.toString());
      }
      catch (SQLException e) {
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_REPOSITORY_CONNECTION_ERROR);

        OPatchAutoLogger.println(OLogger.getString("OUI-67949"));
        OPatchAutoLogger.println(OLogger.getString("OUI-67949"), t);
        buff.append("[FAILED]");
        OPatchAutoLogger.println(buff.toString());
        throw new RuntimeException(e);
      }
      finally
      {
        // An error while closing the connection is ignored, so it cannot replace the outcome of
        // the check. The log file is then closed in every case.
        try
        {
          if (conn != null)
            conn.close();
        }
        catch (SQLException e)
        {
        }
        NodeUtils.closeLogFile(t);
      }
    }
  }
}
