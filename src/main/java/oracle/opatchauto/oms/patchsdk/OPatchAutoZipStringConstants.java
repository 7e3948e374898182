package oracle.opatchauto.oms.patchsdk;

/**
 * Keys of the automation XML contents in the map of a streamed (zipped) patch; each names the entry of the
 * patch the content was read from
 */
public class OPatchAutoZipStringConstants
{
    // system patch: Object[]{String location, byte[] xml}
    public static final String APPLYAUTO = "automation/apply_automation.xml";
    public static final String ROLLBACKAUTO = "automation/rollback_automation.xml";

    // singleton patch: Map of patch location to byte[] xml
    public static final String APPLYAUTO_ETC = "etc/config/apply_automation.xml";
    public static final String AUTO_ETC = "etc/config/automation.xml";
    public static final String ROLLBACKAUTO_ETC = "etc/config/rollback_automation.xml";
}
