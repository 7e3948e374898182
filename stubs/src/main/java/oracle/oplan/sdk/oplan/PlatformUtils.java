// Stand-in for the OPlan SDK's PlatformUtils: facts about the platform OPlan runs on.
package oracle.oplan.sdk.oplan;

public class PlatformUtils
{
    public static boolean isWindows()
    {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
