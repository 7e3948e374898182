package oracle.opatchauto.oms.patchsdk;

/**
 * This interface provides methods relevant for apply automation of singleton patches
 */
public interface ApplyAutomation
{
    public OPatchAutomationAction[] getPreApplyAutomationActions();
    public OPatchAutomationAction[] getPostApplyAutomationActions();
    public OPatchAutomationAction[] getAllApplyAutomationActions();
    public String getApplyAutomationXMLLoc();
}
