package oracle.opatchauto.oms.sdk;

/**
 * This class gives the user the status of the session
 * It also returns the path to the log files for the user's information
 */
public class OMSPatchOperationStatus implements PatchOperationStatus{

    private ActivityStatus aStatus = null;
    private String[] logFiles = new String[0];

    private OMSPatchOperationStatus(){}

    protected OMSPatchOperationStatus(ActivityStatus aStatus,String[] logFiles)
    {
        this.aStatus = aStatus;
        this.logFiles = logFiles;
    }

    public ActivityStatus getStatus() {
        return aStatus;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this object.
     */
    public String[] getLogFiles() {
        return logFiles;
    }

    /**
     * Throws NullPointerException if the status or the log file array is null.
     */
    public String toString()
    {
        StringBuffer buff = new StringBuffer("");
        buff.append("Status: "+aStatus.toString());
        buff.append("\nLog files: ");
        for(String log:logFiles)
        {
            buff.append("\n"+log);
        }
        return buff.toString();
    }
}
