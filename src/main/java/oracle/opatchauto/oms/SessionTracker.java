/*
 * Tracks a patching session across runs through two property files: an execution tracker file that
 * names the current session file and log file, and a session file that holds a script path and one
 * status entry per step. The constructor optionally prepares the tracker, then reads both files to
 * fill the current session paths and decide whether the previous session ended.
 * updateDataToExecutionTracker points the tracker at a new session. updateSingleOMSRemainSteps
 * rebuilds the session file from a text listing of remaining steps and marks the first step FAIL,
 * so a later load sees an unfinished session.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class SessionTracker {

    // --------------------------------------------------------------------------------------------------------

    private String executionTrackerFile = "";
    private String currentSessionLogFile = "";
    private String currentSessionScriptFile = "";
    private String currentSessionFile = "";
    /**
     * Defaults to true, so any early exit from loadSessionData reports the previous session as
     * ended.
     */
    private boolean isSessionEnded = true;
    
    /**
     * Keys read from the execution tracker file; SCRIPT and the step statuses below are entries of
     * the session file.
     */
    private static final String SESSION_FILE_KEY = "session_file"; 
    private static final String LOG_FILE_KEY = "log_file"; 
    private static final String SCRIPT = "script";
    private static final String PASS = "PASS";
    private static final String FAIL = "FAIL";
    private static final String ANALYZED_PASS = "ANALYZED_PASS";
    private static final String ANALYZED_FAIL = "ANALYZED_FAIL";

    // --------------------------------------------------------------------------------------------------------

    private SessionTracker() {

    }

    public SessionTracker(String oracleHomePath, String executionTrackerFile) {

        try {
            // Tracker setup runs only off Windows and when the product is not Agent; any failure
            // is logged and construction goes on.
            if (!OPatchOMSEnv.isWindows() && !OPatchOMSEnv.getProd().equalsIgnoreCase("Agent")) {
                OPatchOMSEnv.setupExecutionTracker(oracleHomePath, executionTrackerFile);
            }
        } catch (Exception e) {
            OLogger.printStackTrace(e);
        }

        // A missing path or a directory leaves executionTrackerFile empty, so loadSessionData and
        // both update methods fail their existence check.
        File f = new File(executionTrackerFile);
        if (f.exists() && !f.isDirectory())
            this.executionTrackerFile = executionTrackerFile;

        loadSessionData();
    }    


    // --------------------------------------------------------------------------------------------------------

    public String getCurrentSessionLogFile() {

        return this.currentSessionLogFile;
    }

    // --------------------------------------------------------------------------------------------------------

    public String getCurrentSessionScriptFile() {

        return this.currentSessionScriptFile;
    }    

    // --------------------------------------------------------------------------------------------------------
    
    public boolean isPrevSessionEnded() {

        return (this.isSessionEnded);
    }
       
    // --------------------------------------------------------------------------------------------------------
    
    public void updateDataToExecutionTracker(String sessionFile, String logFile) throws Exception {

        // Any Throwable from the steps below, errors included, is rethrown as a plain Exception
        // carrying the same message and stack trace.
        try {
            //Get the full path name of stored execution tracker file
            File f = new File(this.executionTrackerFile);
            String executionTrackerFilePath = f.getCanonicalPath();
    
            if (f == null || !f.exists()) {
                throw new Exception("OMSPatcher was not able to get the execution tracker file to "
                                    + "update session data.");
            }
    
            if (!f.canRead()) {
                throw new Exception("OMSPatcher was not able to read the file \"" + executionTrackerFilePath
                                    + "\". Please check file permissions.");
            }
    
            Properties p = new Properties();
    
            try {
                FileInputStream fin = new FileInputStream(executionTrackerFilePath);
                p.load(fin);
                fin.close();
            } catch (Exception e) {
                OLogger.printStackTrace(e);
                throw e;
            }
    
            // Only these two keys change; all other entries loaded from the tracker are kept and
            // written back, though store does not keep the file's original comments or ordering.
            p.setProperty(SESSION_FILE_KEY, sessionFile);
            p.setProperty(LOG_FILE_KEY, logFile);
    
            try {
                FileOutputStream fout = new FileOutputStream(executionTrackerFilePath);
                p.store(fout, null);
                fout.close();
            } catch (Exception e) {
                OLogger.printStackTrace(e);
                throw e;
            }

        } catch (Throwable t) {

            Exception e = new Exception(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            throw e;
        }

    }

    // --------------------------------------------------------------------------------------------------------
    
    public void updateSingleOMSRemainSteps(String oracleHomePath, File remainStepsTxt, String scriptPath) throws Exception {
        
        // Fails with an Exception when the tracker path is empty, missing or unreadable, before
        // anything on disk is changed.
        File f = new File(this.executionTrackerFile);
        String executionTrackerFilePath = f.getCanonicalPath();

        if (f == null || !f.exists()) {
            throw new Exception("OMSPatcher was not able to get the execution tracker file to "
                                + "update session data.");
        }

        if (!f.canRead()) {
            throw new Exception("OMSPatcher was not able to read the file \"" + executionTrackerFilePath
                                + "\". Please check file permissions.");
        }

        // prepare the location of the script file
        File scriptFile = new File(scriptPath);
        // Only the script's location is prepared here: an existing script is deleted and a missing
        // parent directory is created, but no script content is written by this method.
        if(!scriptFile.exists()){

            //If the parent dir does not exist create it
            File parentFile = scriptFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            } 

        } else {

            //Delete an existing script file
            scriptFile.delete();
        }
        
        Properties p = new Properties();

        try {
            FileInputStream fis = new FileInputStream(executionTrackerFilePath);
            p.load(fis);
            fis.close();
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            throw e;
        }
        
        // The session file named by the tracker is recreated empty with mode 0660 before its new
        // content is written at the end.
        String sessionFilePath = p.getProperty(SESSION_FILE_KEY);
        File sessionFile = new File(sessionFilePath);
        if (sessionFile.exists())
            sessionFile.delete();
        sessionFile.createNewFile();
        OUIReplacer.changePermission(sessionFilePath, 0660);

        // Write the content to the sessionfile
        StringBuffer buff = new StringBuffer("");
        try {

            FileInputStream fis = new FileInputStream(remainStepsTxt);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line = "";
            boolean flag = true;
            // The first entry records scriptPath under the script key, which loadSessionData later
            // reads back as the session's script file.
            buff.append(SCRIPT).append("=").append(scriptPath).append("\n");

            //regex for evaluting the string       
            Pattern pattern = Pattern.compile("Step\\s+(.*)\\.\\s+On\\s+host\\s+(.*)\\s+run\\s+below\\s+command.*as\\s+user\\s+\"(.*)\".*");
            Matcher m = null;
            String stepId = "";
            while ((line = br.readLine()) != null) {
            
                // Lines that do not match the step pattern are skipped. For example, Step 3. On
                // host h1 run below command as user "oracle" gives group 1 of "3" and emits an
                // entry for Step3.
                m = pattern.matcher(line);
                if (m.matches()){
                  
                    stepId = m.group(1).trim();
                    buff.append("Step").append(stepId).append("=");
                    // Now we get the first one, the step we are failing on. Set fail for it
                    if(flag){
                        // Only the first matching step gets FAIL; every later step is written with
                        // an empty value, which clears allPass in validateStatusOfSession.
                        buff.append(FAIL);
                        flag = false;
                    }
                    buff.append("\n");
                }
            }
            br.close();
            fis.close();
        } catch (Exception e) {
            OLogger.printStackTrace(e);
            throw e;
        }
        //Write to the session file
        FileWriter fw = new FileWriter(sessionFile);
        // The session file already exists empty, so if reading the steps threw above it stays
        // empty; otherwise the whole buffer is written here.
        fw.write(buff.toString());
        fw.close();
    }
    
    // --------------------------------------------------------------------------------------------------------
    private void loadSessionData() {

        // Any Throwable, including the missing or unreadable tracker cases thrown below, ends
        // loading silently and keeps whatever fields were already set.
        try {
            // Get the full path name of stored execution tracker file
            File f = new File(executionTrackerFile);
            String executionTrackerFilePath = f.getCanonicalPath();
   
            if (f == null || !f.exists()) {
                throw new Exception(
                                                        "OMSPatcher was not able to get the execution tracker file to check for previous "
                                                            + "pending session.");
            }
            
            if (!(f.canRead())) {
                throw new Exception("OMSPatcher was not able to read the file \"" + executionTrackerFilePath
                                    + "\". Please check file permissions.");
            }
            
            Properties p = new Properties();
            
            // Read the executionTrackerFile to get the sessionFile name and logFile name
            // ----
            try {
                FileInputStream fin = new FileInputStream(executionTrackerFilePath);
                p.load(fin);
                fin.close();
            } catch (Exception e) {
                OLogger.printStackTrace(e);
                return;
            }
            if (p == null) {
                return;
            }
            String sessionFile = p.getProperty(SESSION_FILE_KEY);
            // Each early return keeps isSessionEnded true; currentSessionFile is set before the
            // log file is checked, so it can be filled while the log file path stays empty.
            if (sessionFile == null || sessionFile.equals("")) {
                return;
            }
            currentSessionFile = sessionFile;
            String sessionLogFile = p.getProperty(LOG_FILE_KEY);
            if (sessionLogFile == null || sessionLogFile.equals("")) {
                return;
            }
            currentSessionLogFile = sessionLogFile;
            // --------
            
            // Read the sessionFile to load session related properties to a data store (eg., hashtable)
            // Get the name of script file as the remaining session scripts will be re-run in the current
            // session
            // ---------
            p = new Properties();
            try {
                FileInputStream fin = new FileInputStream(sessionFile);
                p.load(fin);
                fin.close();
                if (p == null) {
                    return;
                }
                // A session file without a script entry leaves the session treated as ended, even
                // if it holds FAIL steps.
                String scriptLoc = p.getProperty(SCRIPT);
                if (scriptLoc == null || scriptLoc.equals(""))
                    return;
                currentSessionScriptFile = scriptLoc;
            } catch (Exception e) {
                OLogger.printStackTrace(e);
                return;
            }
            // --------
            OLogger.printlnOnLog("Execution tracker file: " + this.executionTrackerFile);
            OLogger.printlnOnLog("Previous session file: " + this.currentSessionFile);
            OLogger.printlnOnLog("Previous session log file: " + this.currentSessionLogFile);
            OLogger.printlnOnLog("Previous session script file " + this.currentSessionScriptFile);

            OLogger.printlnOnLog("Load:Name-Value pairs of the choosen session properties");
            OLogger.printlnOnLog(p.toString());

            // The loaded properties still include the script entry, which validateStatusOfSession
            // skips.
            this.isSessionEnded = validateStatusOfSession(p);

        } catch (Throwable t) {

            return;
        }

    }

    // --------------------------------------------------------------------------------------------------------
    
    private boolean validateStatusOfSession(Properties p) {

        // With no properties there is nothing pending, so the session counts as ended.
        if (p == null) {
            return true;
        }

        // A step with FAIL means the session has not ended. Otherwise the session has
        // ended if every step has a value, or if all set values are ANALYZED_PASS or
        // ANALYZED_FAIL.
        boolean allPass = true;
        boolean allEmpty = true;
        Enumeration enumKeys = p.propertyNames();

        while (enumKeys.hasMoreElements()) {
            String key = (String) enumKeys.nextElement();
            if (key != null && key.equals(SCRIPT)) {
                continue;
            }
            String value = p.getProperty(key);
            // An empty value clears allPass but leaves allEmpty true.
            if (value == null || value.equals("")) {
                allPass = false;
                continue;
            }
            // Analyzed statuses change neither flag, so a file of only analyzed and empty steps
            // still counts as ended.
            if (value.equals(ANALYZED_PASS) || value.equals(ANALYZED_FAIL)) {
                continue;
            }
            allEmpty = false;
            // Any FAIL returns at once, whatever the key order from propertyNames.
            if (value.equals(FAIL)) {
                return false;
            }
        }

        // Examples: Step1=PASS, Step2=PASS keeps allPass true, so the session ended; Step1= and
        // Step2= keep allEmpty true, so it ended; Step1=PASS, Step2= clears both flags, so it has
        // not ended.
        return (allEmpty || allPass);
    }
    
    // --------------------------------------------------------------------------------------------------------
    
}
