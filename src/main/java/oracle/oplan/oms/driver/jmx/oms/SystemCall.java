/*
 * Runs an operating-system command through Runtime.exec, optionally in a working directory and
 * with an explicit environment, and reports its output, error text and exit code in an ExecReturn.
 * Two ReaderThreads drain the process's output and error streams while the caller waits for the
 * process. They are joined before their text is copied into the result. Failures never propagate:
 * the stack trace is logged and the result carries return code -1.
 */
package oracle.oplan.oms.driver.jmx.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.logging.Logger;

/**
 * Utility class that defines method to call an executable on the 
 * operating system.
 */
public class SystemCall
{
  /**
   * Logger for the debug statements of this class
   */
    private static Logger logger = Logger.getLogger(SystemCall.class.getName());

    /**
     * Class that reads Input/Error streams of the the System Call
     */
    static class ReaderThread extends Thread
    {
      private java.io.InputStreamReader isr;
      private String name;
      /**
       * Set only once the stream reaches its end, and it stays null if reading throws.
       * executeCommand reads it after join, which makes this write visible to that thread.
       */
      public String outputString;

      public ReaderThread(java.io.InputStreamReader isr, String name)
      {
        this.isr = isr;
        this.name = name;
      }
      /**
       * Rebuilds the stream line by line, adding a newline after each line. So "a\r\nb" becomes
       * "a\nb\n", and an empty stream gives "".
       */
      public void run()
      {
          StringBuffer buff = new StringBuffer("ReaderThread::run(): Stream ");          
          buff.append( name +" about to be read");
          SystemCall.logger.info(buff.toString());
          try
          {
              BufferedReader br = new BufferedReader(isr);
              StringBuffer sb = new StringBuffer();
              String line = "";
              while ((line = br.readLine()) != null)
              {
                sb.append(line);
                sb.append("\n");
              }
              outputString = sb.toString();
              buff = new StringBuffer("ReaderThread::run(): Stream ");          
              buff.append(name +" reading completed");
              SystemCall.logger.info(buff.toString());
          }
          catch(Exception e)
          {
              // The exception is only logged, because run cannot throw checked exceptions;
              // outputString is then left null.
              printStackTrace(e);
          }
      }
    }

    /**
     * Inner class that defines the result of the system call made
     */
    public static class ExecReturn
    {
        String systemCommand = null;
        String errorMessage;
        String normalMessage;
        /**
         * retCode and ok start as success (0 and true), and only setReturnCode changes them.
         */
        int retCode;
        boolean ok;

        public ExecReturn(String cmd)
        {
            systemCommand = cmd;
            errorMessage = "";
            normalMessage = "";
            retCode = 0;
            ok = true;
        }

        /**
         * Throws only when the constructor was given a null command.
         */
        public String getCommand() throws Exception
        {
            if (systemCommand!= null) {
               return systemCommand;
            }
            else {
              throw new Exception("System command not initialized.");
            }
        }
        public String getErrorMessage()
        {
            return errorMessage;
        }
        public String getNormalMessage()
        {
            return normalMessage;
        }
        public int getReturnCode()
        {
            return retCode;
        }
        public boolean isOK()
        {
            return ok;
        }
        protected void setErrorMessage(String msg)
        {
            errorMessage = msg;
        }
        protected void setNormalMessage(String msg)
        {
            normalMessage = msg;
        }
        protected void setReturnCode(int c)
        {
            retCode = c;
            // ok follows the code: 0 gives true, and any other value, including the -1 used for a
            // failed launch, gives false.
            if (retCode == 0)
                ok = true;
            else
                ok = false;
        }
    }

    /**
     * This method executes the passed in system command.
     * @param systemCommand takes the System command as input
     * @param runDir takes the name of the directory from which to  
     * execute the command
     * @param envp environment settings for the command, or null/empty
     * to inherit the current environment
     * @return the result of the systems call as a {@link ExecReturn}
     * object.
     */
    public static ExecReturn executeCommand(String systemCommand, String runDir, String envp[])
    {
        Runtime runTime = Runtime.getRuntime();
        ExecReturn ret = null;
        int retValue = -1;
        boolean passEnvp = true;
	// A null or empty envp makes the child inherit this JVM's environment.
	if (envp == null || envp.length == 0) {
	    passEnvp = false;
        }
	ret = new ExecReturn(systemCommand);
        try
        {
            Process process = null;
            // The four exec overloads cover working directory set or unset and environment set or
            // unset; a null runDir runs in the JVM's current directory. The single-string exec
            // splits the command at whitespace, so one argument cannot contain spaces.
            if (runDir != null)
            {
              File tmpF = new File(runDir);
	      if (passEnvp) {
                process = runTime.exec(systemCommand, envp, tmpF);
	      }
	      else {
		process = runTime.exec(systemCommand, null, tmpF);
	      }
            }
            else
            {
              if (passEnvp) {
                process = runTime.exec(systemCommand, envp);
              }
              else {
                process = runTime.exec(systemCommand);
              }
            }
            InputStreamReader errorStream = new
                    InputStreamReader(process.getErrorStream());
            InputStreamReader inputStream = new
                    InputStreamReader(process.getInputStream());
            ReaderThread rerror = new ReaderThread(errorStream, "ErrorStream");
            ReaderThread rinput = new ReaderThread(inputStream, "InputStream");

            logger.info("SystemCall:RuntimeExec(cmds, runDir): "+
                                "GOING to start thread to read Input Stream");
            // Both streams are drained while the process runs; if either pipe buffer filled up,
            // the child would block and waitFor would never return.
            rinput.start();
            logger.info("SystemCall:RuntimeExec(cmds, runDir): "+
                                "Started thread to read Input Stream");
            logger.info("SystemCall:RuntimeExec(cmds, runDir): "+
                                "GOING to start thread to read Error Stream");
            rerror.start();
            logger.info("SystemCall:RuntimeExec(cmds, runDir): "+
                                "Started thread to read Error Stream");
            logger.info("SystemCall:RuntimeExec(cmds, runDir): " +
                                "GOING into process.waitFor()");

            retValue = process.waitFor();
            logger.info("SystemCall:RuntimeExec(cmds, runDir): "+
                                "process.waitFor() is OVER");

            try
            {
              // Joining after waitFor guarantees that both readers have reached end of stream, so
              // their text is complete before it is copied.
              rerror.join();
              logger.info("SystemCall:RuntimeExec(cmds, runDir): "+
                                    "Error stream thread joined successfully");
              rinput.join();

              logger.info("SystemCall:RuntimeExec(cmds, runDir): "+
                                    "Input stream thread joined successfully");
              // outputString is null when a reader failed, so a message can become null rather
              // than empty.
              ret.setNormalMessage(rinput.outputString);
              logger.info("Input stream output: "+rinput.outputString);

              ret.setErrorMessage(rerror.outputString);
                logger.info("Error stream output: "+rerror.outputString);
            }
            catch(InterruptedException ie)
            {
              // If the thread is interrupted while joining, the messages may keep their empty
              // defaults, but the exit code is still recorded below.
              printStackTrace(ie);
            }

            ret.setReturnCode(retValue);
        }
        catch (Throwable t)
        {
          // Any Throwable lands here, for example an IOException from a missing executable or a
          // bad runDir. Both messages get its text, which may be null, and -1 makes isOK false.
          printStackTrace(t);
          ret.setErrorMessage(t.getMessage());
          ret.setNormalMessage(t.getMessage());
          ret.setReturnCode(-1);
        }
        return ret;
    }

    /**
     * This method prints the stack trace to the logger.
     * @param t takes the exception object.
     */
    private static  void printStackTrace(Throwable t)  
    {
        // Logs the message when present, then each stack frame at INFO level; causes of the
        // throwable are not walked.
        StackTraceElement[] stackTrace = t.getStackTrace();
        String msgStr = null;

        if (t.getMessage() != null)
        logger.info(t.getMessage());

        for (int i=0; i<stackTrace.length; i++)
        {
          logger.info(stackTrace[i].toString());
        }
    }

}
