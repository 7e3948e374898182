/*
 * Fails the prerequisite when the repository holds top-level executions of the vertex's job type
 * and version that are in state type 0 and whose status is outside the excluded set. visit reads
 * the connection details, job type and version from the vertex attributes, opens a thin JDBC
 * connection and runs one parameterized query. It collects the job name and owner of each matching
 * row. A non-empty result is logged and ends in a RuntimeException, while an empty one logs a pass
 * line. The per-thread log file is opened before the database work and is closed in finally
 * together with the connection.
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

/* This class will check if any active procedures exists in repository i.e has state_type=0 */
public class ProceduresPrerequisite extends OperationErrorHandler implements NodeExecuteVisitor {

    public ProceduresPrerequisite() {
        super("Check if any active procedures exists");
    }

    /**
     * nodeObject is cast without a check, so anything other than a GraphVertex fails with
     * ClassCastException before any logging or connection work.
     */
    public void visit(Object nodeObject, Object threadObject) {
        OLogger.debug("ProceduresPrerequisite::visit() called");
        GraphVertex gv = (GraphVertex) nodeObject;
        Attributes attr = gv.getAttributes();
        String username = (String) attr.getAttribute("username");
        String password = (String) attr.getAttribute("reposkey");
        String connectionString = (String) attr.getAttribute("connectionString");
        String jobType = (String) attr.getAttribute("jobType");
        // A vertex without a jobType skips the check entirely: no log file is opened and neither a
        // pass nor a fail line is written.
        if(jobType == null){
            return;
        }

        // Both versions must hold decimal integers. They are parsed inside the try, so a null or
        // non-numeric value surfaces as the wrapped failure below.
        String majorVersion = (String) attr.getAttribute("majorVersion");
        String minorVersion = (String) attr.getAttribute("minorVersion");
        if (jobType == null) return;

        // t stays null when the caller supplies no Thread, and the thread-aware logging calls then
        // receive null.
        Thread t = null;
        if (threadObject != null && threadObject instanceof Thread) {
            t = (Thread) threadObject;
        }

        // buff starts as a localized header formatted with jobType, and later gets [PASSED] or
        // [FAILED] appended before it is logged.
        StringBuffer buff = new StringBuffer(OLogger.getString("OUI-68017", new Object[]{jobType}));
        Connection conn = null;

        try {
            NodeUtils.initLogFile("Procedures_Prerequisite", OLogger.getFormatTimeStamp(), t, false, false);
            DriverManager.registerDriver(new oracle.jdbc.driver.OracleDriver());
            // connectionString is placed right after the thin-driver "@" prefix, so it must
            // already be in a form that driver accepts there.
            String jdbcConnStr = "jdbc:oracle:thin:@" + connectionString;
            conn = DriverManager.getConnection(jdbcConnStr, username, password);

            // The join links each job to its execution summary, job type, execution and execution
            // state. parent_execution_guid is null keeps only top-level executions, and the three
            // placeholders take the job type, major version and minor version.
            PreparedStatement ps = conn.prepareStatement("select job.job_name jobName, " +
                    "job.job_owner jobOwner from mgmt_job job, em_paf_executions pex, mgmt_job_exec_summary js, " +
                    "mgmt_job_type_info jt, em_paf_states eps where jt.job_type = ? and jt.major_version = ? and " +
                    "jt.minor_version2 = ? and jt.job_type_id = js.job_type_id and job.job_id = js.job_id and " +
                    "pex.execution_guid = js.execution_id and pex.parent_execution_guid is null and " +
                    "pex.execution_guid = eps.execution_guid and eps.state_type = 0 and eps.status not in (5, 6, 7, 9)");

            ps.setString(1, jobType);
            ps.setInt(2, Integer.parseInt(majorVersion));
            ps.setInt(3, Integer.parseInt(minorVersion));

            ResultSet rs = ps.executeQuery();
            StringBuffer activeDPBuff = new StringBuffer("");
            while (rs.next()) {
                String jobOwner = rs.getString("jobOwner");
                String jobName = rs.getString("jobName");
                // Each matching row adds one line, for example "DP Instance = J1, Owner = U1"
                // followed by a newline.
                activeDPBuff.append("DP Instance = ").append(jobName).append(", Owner = ").append(jobOwner).append("\n");
            }

            // An empty buffer means the query returned no rows, which is the passing case.
            if (!activeDPBuff.toString().equals("")) {
                OPatchAutoLogger.println("Active procedures exists in repository..\n");
                OPatchAutoLogger.println(activeDPBuff.toString());
                buff.append("[FAILED]");
                OPatchAutoLogger.println(buff.toString(), t);
                // This exception is thrown inside the try, so the catch below also receives it and
                // rethrows it as the cause of its own generic failure.
                throw new RuntimeException("Active procedures exists in repository");
            }
            OPatchAutoLogger.println("No active procedures exists in repository.\n");
            buff.append("[PASSED]");
            OPatchAutoLogger.println(buff.toString(), t);

        } catch(Exception e){
            buff.append("[FAILED]");
            OPatchAutoLogger.println(buff.toString(), t);
            OPatchAutoLogger.println("OPatch failed to check whether active procedures exists.");
            throw new RuntimeException("OPatch failed to check whether active procedures exists.", e);

        } finally {
            // Errors while closing the connection are ignored so that they cannot replace an
            // exception already in flight. The log file is then closed on every path.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
            NodeUtils.closeLogFile(t);
        }
    }
}
