/*
 * Runs one external command for a graph vertex and tracks it as an OMS activity. It reads the core
 * home, screen message, optional password, log ID, patch location and command from vertex
 * attributes. It then opens a log file, marks the activity in progress and runs the command with
 * the core home as working context. Success is judged one way for -disconnected commands, another
 * for OMS stop commands and a third for everything else. A failure sets code 239, marks the
 * activity failed and throws. In report mode nothing runs, and the log file close in finally is
 * reached on every path.
 */
package oracle.opatchauto.oms.executionframework.generic;

import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.omsactivities.OMSPatchingActivityManager;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.sdk.ActivityStatus;

public class SimpleCommandOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
    public SimpleCommandOperation()
    {
        super("Simple command operation");
    }

    /**
     * A vertex that is not a GraphVertex is ignored without error, since there is no else branch.
     */
    public void visit(Object vertex, Object extra)
    {
        if (vertex instanceof GraphVertex)
        {
            GraphVertex gv = (GraphVertex)vertex;
            Thread t = null;
            // A Thread passed as extra is used for log file setup, for running the command and for
            // closing the log.
            if (extra != null && extra instanceof Thread) {
                t = (Thread)extra;
            }

            String coreHome = (String)gv.getAttributes().getAttribute("coreOracleHomePath");
            String msgOnScreen = (String)gv.getAttributes().getAttribute("msgOnScreen");
            String feederPwd = (String)gv.getAttributes().getAttribute("feederPwd");
            String logIDRef = (String)gv.getAttributes().getAttribute("logUniqueID");
            String patchTop = (String)gv.getAttributes().getAttribute("patchLoc");
            String command = (String)gv.getAttributes().getAttribute("command");
            OMSActivity oa = (OMSActivity)gv.getAttributes().getAttribute("omsActivityID");
            String logFileLocation = "";
            try
            {
                if (!OPatchOMSEnv.isReport()) {
                    boolean isSuccess = true;
                    StringBuffer msg = null;

                    // The core home is set and the cooked patch dir cleared before the log
                    // directory name is derived from the core home and patch location. The log
                    // file name combines the log ID with a timestamp.
                    NodeUtils.setCoreOracleHome(coreHome);
                    NodeUtils.setCookedPatchDir("");
                    NodeUtils.getCookedTopLogDirectoryName(coreHome, patchTop);
                    logFileLocation = NodeUtils.initLogFile(logIDRef, OLogger.getFormatTimeStamp(), t, false, true);

                    System.out.println(msgOnScreen);
                    System.out.println(OLogger.getString("OUI-68067", new Object[] { logFileLocation }));
                    OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.IN_PROGRESS, new String[] { logFileLocation }, "");

                    SystemCall.ExecReturn ret = null;
                    // A non-empty feederPwd is handed to runtimeExec; a null or empty one is
                    // passed as "".
                    if ((feederPwd != null) && (!feederPwd.equals("")))
                    {
                        ret = SystemCall.runtimeExec(new String[] { command }, null, coreHome, feederPwd, false, t);
                    }
                    else
                    {
                        ret = SystemCall.runtimeExec(new String[] { command }, null, coreHome, "", false, t);
                    }
                    // For -disconnected commands the return code is ignored; the step succeeds
                    // only when standard output contains "Context not fully initialized yet".
                    if (command.indexOf("-disconnected") != -1)
                    {
                        String rmsg = ret.getNormalMessage();
                        if (rmsg.indexOf("Context not fully initialized yet") == -1) {
                            isSuccess = false;
                            msg = new StringBuffer(ret.getNormalMessage());
                            msg.append("return value : " + ret.getReturnCode());
                            msg.append(" " + ret.getErrorMessage());
                        }
                    }
                    else if ((command.indexOf("-oms_name") != -1 && command.indexOf("stop") != -1 && command.indexOf("oms") != -1))
                    {
                        if ((ret.getReturnCode() != 0) && (ret.getReturnCode() != 2))
                        {
                            isSuccess = false;
                            msg = new StringBuffer(ret.getNormalMessage());
                            msg.append("return value : " + ret.getReturnCode());
                            msg.append(" " + ret.getErrorMessage());
                        }
                    }
                    else if (ret.getReturnCode() != 0)
                    {
                        isSuccess = false;
                        msg = new StringBuffer(ret.getNormalMessage());
                        msg.append("return value : " + ret.getReturnCode());
                        msg.append(" " + ret.getErrorMessage());
                    }

                    // The failure text is standard output, then "return value : <code>", then
                    // standard error.
                    if (!isSuccess)
                    {
                        System.out.println(msg.toString());
                        OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, new String[] { logFileLocation }, "");
                        OPatchAutoStateManagerFactory.getInstance().setErrorCode(Integer.valueOf(239));

                        throw new RuntimeException(msg.toString());
                    }

                    OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_SUCCESS, new String[] { logFileLocation }, "");
                }
            }
            catch (Exception e)
            {
                OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, new String[] { logFileLocation }, "");
                // a failing command has already set its own error code
                if (OPatchAutoStateManagerFactory.getInstance().getErrorCode() != 239)
                {
                    OPatchAutoStateManagerFactory.getInstance().setErrorCode(Integer.valueOf(232));
                }

                throw new RuntimeException(e.getMessage());
            }
            catch (Throwable tx)
            {
                tx.printStackTrace();
                OMSPatchingActivityManager.updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, new String[] { logFileLocation }, "");
                OPatchAutoStateManagerFactory.getInstance().setErrorCode(Integer.valueOf(232));
                throw new RuntimeException(tx.getMessage());
            }
            finally {
                // The log is closed even in report mode, where this method opened no log file.
                NodeUtils.closeLogFile(t);
            }
        }
    }
}
