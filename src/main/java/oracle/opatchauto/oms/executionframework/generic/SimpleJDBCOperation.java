/*
 * Runs one repository statement for a graph vertex, taking the connection string, user, key,
 * statement, step type, patch location and skip-start flag from the vertex attributes. After it
 * prints the step header, report mode stops there. Otherwise it opens a thin JDBC connection.
 * PL/SQL blocks run through a CallableStatement and other statements through a PreparedStatement.
 * It then commits when needed and closes everything. Any failure sets the deploy-failed error code
 * on the state manager and is rethrown as a RuntimeException, which stops the caller.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSErrorCodeResID;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Runs the SQL or PL/SQL statement of its node on the EM repository, as
 * SimpleCommandOperation runs the command of its node on the host.
 */
public class SimpleJDBCOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
    public SimpleJDBCOperation()
    {
        super("Simple JDBC operation");
    }

    /**
     * Vertices that are not GraphVertex are ignored. The extra argument is used only when it is a
     * Thread, and it selects the per-thread log.
     */
    public void visit(Object vertex, Object extra)
    {
        if (vertex instanceof GraphVertex)
        {
            GraphVertex gv = (GraphVertex)vertex;
            Thread t = null;
            if (extra != null && extra instanceof Thread) {
                t = (Thread)extra;
            }

            Attributes attr = gv.getAttributes();
            // These casts sit outside the try block, so an attribute of another type fails here
            // without setting the error code.
            String coreHome = (String)attr.getAttribute("SET_CORE_HOME");
            String connectionString = (String)attr.getAttribute("connectionString");
            String username = (String)attr.getAttribute("username");
            String password = (String)attr.getAttribute("reposkey");
            String command = (String)attr.getAttribute("command");
            String nzdtCommandType = (String)attr.getAttribute("nzdtCommandType");
            String patchLoc = (String)attr.getAttribute("patchLoc");
            String skipStartOms = (String)attr.getAttribute("skipstartoms");

            StringBuffer buff = new StringBuffer("\n");
            // In report mode the header gets a "[REPORT] " prefix, and the return below skips the
            // connection entirely. No log file is opened in that case, so the finally block is
            // never reached.
            if (OPatchOMSEnv.isReport())
                buff.append("[REPORT] ");
            buff.append("Running repository step \"");
            buff.append(nzdtCommandType);
            buff.append("\" as user \"");
            buff.append(username);
            buff.append("\"...");
            OPatchAutoLogger.println(buff.toString());

            if (OPatchOMSEnv.isReport())
                return;

            Connection conn = null;
            PreparedStatement stmt = null;
            try
            {
                NodeUtils.setCoreOracleHome(coreHome);
                // The log name is "sql_" followed by the step type, so each repository step gets
                // its own log for thread t.
                String logFileLocation = NodeUtils.initLogFile("sql_" + nzdtCommandType, OLogger.getFormatTimeStamp(), t, false, true);
                OPatchAutoLogger.println("Statement: " + command, t);
                OPatchAutoLogger.println(OLogger.getString("OUI-68067", new Object[] { logFileLocation }));

                DriverManager.registerDriver(new OracleDriver());
                Properties props = new Properties();
                props.setProperty("user", username);
                props.setProperty("password", password);
                // equalsIgnoreCase matches "SYS" or "sys" and returns false for a null name, so
                // only that user gets the sysdba logon property.
                if ("sys".equalsIgnoreCase(username)) {
                    // SYS logs in with the SYSDBA role
                    props.setProperty("internal_logon", "sysdba");
                }
                // The connection string is appended to the thin prefix, so host:1521/svc becomes
                // jdbc:oracle:thin:@host:1521/svc.
                conn = DriverManager.getConnection("jdbc:oracle:thin:@" + connectionString, props);

                // Trimming and uppercasing are only for the prefix test, so " begin null; end;" is
                // detected as a block. A null statement throws here and is reported as a failed
                // step.
                String statement = command.trim();
                String upper = statement.toUpperCase();
                if (upper.startsWith("BEGIN") || upper.startsWith("DECLARE")) {
                    CallableStatement call = conn.prepareCall(statement);
                    // The call is kept in stmt so the finally block closes it too.
                    stmt = call;
                    call.execute();
                }
                else {
                    stmt = conn.prepareStatement(statement);
                    // Only the submit-job step binds parameters, as three strings in this order:
                    // patch location, session type, skip-start flag. Its SQL therefore needs those
                    // three placeholders.
                    if (NZDTFwkState.NZDT_SUBMIT_JOB.name().equals(nzdtCommandType)) {
                        stmt.setString(1, patchLoc);
                        stmt.setString(2, OPatchOMSEnv.getSessionType());
                        stmt.setString(3, skipStartOms);
                    }
                    stmt.execute();
                    int count = stmt.getUpdateCount();
                    // For the acquire-lock step, an update count of exactly 0 means no row was
                    // taken, and it becomes a failure that the catch block reports.
                    if (NZDTFwkState.NZDT_ACQUIRE_LOCK.name().equals(nzdtCommandType) && count == 0) {
                        throw new RuntimeException("The patching lock of the repository is held by another host.");
                    }
                }
                // JDBC connections start in auto-commit mode, so an explicit commit happens only
                // if the connection was switched off it.
                if (!conn.getAutoCommit())
                    conn.commit();

                // The success line is written twice: once to the thread's step log and once to the
                // main log.
                OPatchAutoLogger.println("Repository step \"" + nzdtCommandType + "\" completed successfully.", t);
                OPatchAutoLogger.println("Repository step \"" + nzdtCommandType + "\" completed successfully.");
            }
            catch (Exception e)
            {
                // Every failure, including the lock failure above, is printed to stdout and both
                // logs. It then sets the deploy-failed code and is rethrown with only its message
                // text.
                String msg = "Repository step \"" + nzdtCommandType + "\" failed: " + e.getMessage();
                System.out.println(msg);
                OPatchAutoLogger.error(msg);
                OPatchAutoLogger.error(msg, t);
                OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_PATCH_DEPLOY_FAILED);
                throw new RuntimeException(msg);
            }
            finally
            {
                // Close errors are swallowed so they do not replace the step's own result. The
                // statement is closed before its connection, and the log file is closed in every
                // non-report case.
                try
                {
                    if (stmt != null)
                        stmt.close();
                    if (conn != null)
                        conn.close();
                }
                catch (Exception e)
                {
                }
                NodeUtils.closeLogFile(t);
            }
        }
    }
}
