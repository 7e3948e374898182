package oracle.opatchauto.oms.sdk;

import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSACL;
import oracle.opatchauto.oms.SystemCall;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * This class will be responsible to provide the utility functions
 */
class OMSPatchUtilities {

    /**
     * This same instance is passed to every invokeOLogger call.
     */
    private static OMSPatchUtilities markerObj = new OMSPatchUtilities();

    /**
     * Closes the file associated to the logger
     */
    protected static void closeLogFile(){
        OMSSessionHelper.closeLogFile();
    }

    /**
     * re initiates the closed logFile of the logger
     *
     * @param logFileLocation the absolute path of the log file
     * @throws Exception if reInitLogFile of OMSSessionHelper throws an exception
     */
    protected static void reInitLogFile(String logFileLocation) throws Exception{
        try
        {
            OMSSessionHelper.reInitLogFile(logFileLocation);
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * initializes the OLogger log to file
     * @param oracleHomePath the Oracle home path
     * @param timeStampID the time stamp identifier
     * @param keyword the log file keyword
     * @param printLogFile whether to print the log file
     * @return the log file location
     * @throws Exception Logger initialization fails, calls initJavaLogger() in oracle.opatchauto.oms.opatchomslogger.OLogger class
     */
     protected static String initLogFile(String oracleHomePath, String timeStampID, String keyword, boolean printLogFile)
        throws  Exception {
        try {
            // setTimeString is invoked before initJavaLogger, and the log file location is read
            // only after both calls succeed.
            OPatchOMSACL.invokeOLogger(markerObj, "setTimeString", null);
            OPatchOMSACL.invokeOLogger(markerObj,
                                       "initJavaLogger",new Object[]{oracleHomePath, timeStampID, keyword, "OFF", "INFO", printLogFile, false});
            return OLogger.getLogFileLocation();
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Executes the command with password
     * @param cmd the command to run
     * @param pwd the password passed to the command
     * @param oracleHomePath the Oracle home path
     * @throws Exception if the command could not be successfully executed
     */
    protected static void executeCommand(String cmd, String pwd,String oracleHomePath) throws Exception {

        SystemCall.ExecReturn ret = null;

        try {

            // The whole command string goes in as one array element, and the password is passed
            // separately.
            ret = SystemCall.runtimeExec(new String[] { cmd }, null, oracleHomePath, pwd, false, Thread.currentThread());

            // A null result counts as success and prints nothing.
            if (ret == null) {
                return;
            }

            if (!ret.isOK()) { // post execution exit code check
                StringBuffer err = new StringBuffer(ret.getNormalMessage());
                err.append(" " + ret.getErrorMessage());
                // The command is appended without a separator. For example, normal output "a",
                // error "b" and command "c" give the message "a bc".
                throw new Exception(err.toString() + cmd);
            } else {
                System.out.println(ret.getNormalMessage());
            }
        }
        catch(Throwable throwable)
        {
            //Create a new exception
            Exception e = new Exception(throwable.getMessage()) ;
            // Every Throwable, including the exception thrown above, is rethrown as a plain
            // Exception carrying only the message and stack trace. Its type and cause are dropped.
            e.setStackTrace(throwable.getStackTrace());

            throw e;
        }

    }

}
