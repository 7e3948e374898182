// Stand-in for the OPlan SDK's OPlanUtils: path helpers.
package oracle.oplan.sdk.util;

import java.io.File;

public class OPlanUtils
{
    /**
     * The path with the file separator of this platform (null stays null).
     */
    public static String getPlatformDependentPath(String path)
    {
        if (path == null)
        {
            return null;
        }
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }
}
