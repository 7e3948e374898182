package oracle.opatchauto.oms.patchsdk;

/**
 * This interface provides methods relevant for rollback automation of singleton patches
 */
public interface RollbackAutomation
{
    public OPatchAutomationAction[] getPreRollbackAutomationActions();
    public OPatchAutomationAction[] getPostRollbackAutomationActions();
    public OPatchAutomationAction[] getAllRollbackAutomationActions();
    /**
     * Location of the rollback automation file the actions were read from.
     */
    public String getRollbackAutomationXMLLoc();
}
