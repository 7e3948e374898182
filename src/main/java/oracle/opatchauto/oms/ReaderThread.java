/*
 * Drains one character stream on its own thread, collecting every line plus a trailing newline
 * into outputString, which is assigned only once the stream reaches its end and stays null if
 * reading throws. The static printConsole and printOnLog flags are shared by all instances, so
 * setting them affects every reader. Each line is also forwarded to OPatchAutoLogger whenever
 * SystemCall.loggingThread is set.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

class ReaderThread extends Thread {
    private InputStreamReader isr;
    private String name;
    public String outputString;

    public static boolean printConsole = false;
    public static boolean printOnLog = false;

    public ReaderThread(InputStreamReader isr, String name) {
        this.isr = isr;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            // Ties this thread's logging to SystemCall.mainThread before any output; an
            // IllegalAccessException is ignored so reading still proceeds.
            OPatchOMSACL.invokeOLogger(this, "managedByParentThread", new Object[]{SystemCall.mainThread});
        }catch(IllegalAccessException e) {
            //do nothing, see the print in the parent
        } 
        StringBuffer buff = new StringBuffer("ReaderThread::run(): Stream ");
        buff.append(name).append(" about to be read");
        OLogger.debug(buff);

        try {
            BufferedReader br = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            String line = "";
            while((line = br.readLine()) != null)
            {
                sb.append(line);
                sb.append("\n");
                if(printConsole){
                    OLogger.printlnOnConsole(line);
                }
                if(printOnLog){
                    OLogger.printlnOnLog(line);
                }
                if(SystemCall.loggingThread != null)
                {
                    OPatchAutoLogger.println(line, SystemCall.loggingThread);
                }
                
            }
            // Set only after readLine returns null, so this field never holds partial output.
            this.outputString = sb.toString();
            
            buff = new StringBuffer("ReaderThread::run(): Stream ");
            buff.append(name).append(" reading completed");
            OLogger.debug(buff);
            
        }//end of the try
        catch(Exception e) {
            OLogger.printStackTrace(e);
        }
    }//end of the run

}//end of the class ReaderThread
