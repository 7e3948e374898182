/*
 * Passes only when the software library has at least one usable storage location. visit opens a
 * thin JDBC connection using the vertex's connection string and credentials, then lists the
 * writable storage plugins. For each plugin of the two recognized implementation classes, it
 * queries that plugin's location table with status filters. A row from any of those tables marks
 * the library as configured; otherwise a RuntimeException is thrown. Result lines go to the
 * console logger and, through the thread, to the per-thread log file, which is opened first and
 * closed in finally.
 */
package oracle.opatchauto.oms.executionframework.artifactprereq;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/* Checks whether the software library has a usable storage location configured */
public class SwlibPrerequisite extends OperationErrorHandler implements NodeExecuteVisitor {

    public SwlibPrerequisite() {
        super("Check if software library is configured");
    }

    public void visit(Object nodeObject, Object threadObject) {
        GraphVertex gv = (GraphVertex) nodeObject;
        Attributes attr = gv.getAttributes();

        String connectionString = (String) attr.getAttribute("connectionString");
        String username = (String) attr.getAttribute("username");
        String password = (String) attr.getAttribute("reposkey");
        Thread t = null;

        if (threadObject != null && threadObject instanceof Thread) {
            t = (Thread) threadObject;
        }

        // The localized header is printed alone first; the check label and the final [PASSED] or
        // [FAILED] are appended later and printed as a second line.
        StringBuffer buff = new StringBuffer(OLogger.getString("OUI-68011"));
        OPatchAutoLogger.println(buff.toString());
        buff.append("Software library configuration check: ");

        try {
            NodeUtils.initLogFile("Swlib_Prerequisite", OLogger.getFormatTimeStamp(), t, false, false);
            DriverManager.registerDriver(new oracle.jdbc.driver.OracleDriver());
            String jdbcConnStr = "jdbc:oracle:thin:@" + connectionString;
            Connection conn = DriverManager.getConnection(jdbcConnStr, username, password);

            // Stays false unless some location query returns a row; a single location from any
            // recognized plugin is enough to pass.
            boolean isSwlibConfigured = false;
            PreparedStatement ps =  conn.prepareStatement("select name, java_classname from em_swlib_storage_plugins where is_read_only = 0");
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                // A null class name would throw NullPointerException here, and that exception
                // passes through the catch below unchanged.
                String javaClassName = rs.getString("JAVA_CLASSNAME");
                PreparedStatement lps = null;
                if (javaClassName.equals("oracle.sysman.swlib.impl.storage.plugin.OMSStoragePluginImpl")) {
                    lps = conn.prepareStatement("select name from em_swlib_oms_locations where status = 0 and disabled = 0");
                }

                if (javaClassName.equals("oracle.sysman.swlib.impl.storage.plugin.AGENTStoragePluginImpl")) {
                    lps = conn.prepareStatement("select name from em_swlib_agt_locations where status = 0 and is_external = 0");
                }

                // lps stays null for plugins whose class is neither of the two recognized
                // implementations, so those plugins contribute nothing.
                if (null != lps) {
                    ResultSet srs = lps.executeQuery();
                    // Only the first row is examined, because one matching location already proves
                    // the library configured.
                    if(srs.next()){
                        isSwlibConfigured = true;
                    }
                }
            }

            // The message is written twice, once to the console logger and once to the thread's
            // log file.
            if (!isSwlibConfigured) {
                OPatchAutoLogger.println("Software library is not configured.");
                OPatchAutoLogger.println("Software library is not configured.",t);
                buff.append("[FAILED]");
                OPatchAutoLogger.println(buff.toString());
                throw new RuntimeException("Software library is not configured");
            }
            OPatchAutoLogger.println("Software library is correctly configured.");
            OPatchAutoLogger.println("Software library is correctly configured.",t);
            buff.append("[PASSED]");
            OPatchAutoLogger.println(buff.toString());

        } catch(Exception e){
            // Any RuntimeException, including the "not configured" one thrown above, is rethrown
            // unchanged without another log line. Checked exceptions such as SQL errors are logged
            // as a failure and wrapped.
            if(!(e instanceof RuntimeException)){
                OPatchAutoLogger.println("OPatch failed to check whether software library is configured.");
                OPatchAutoLogger.println("OPatch failed to check whether software library is configured.",t);
                buff.append("[FAILED]");
                OPatchAutoLogger.println(buff.toString());
                throw new RuntimeException("OPatch failed to check whether software library is configured.",e);
            } else {
                throw (RuntimeException)e;
            }
        }
        finally {
            // The per-thread log file is closed on the pass path and on every failure path.
            NodeUtils.closeLogFile(t);
        }
    }
}
