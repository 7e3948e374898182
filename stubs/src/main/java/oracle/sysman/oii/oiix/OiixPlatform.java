// Stand-in for OUI's OiixPlatform: the OUI platform id of this machine (46 Linux, 227 Linux on POWER, 610 AIX,
// 0 other), with its directory name, compatible platforms and OS name.
package oracle.sysman.oii.oiix;

import java.util.Vector;

public class OiixPlatform
{
    public static int getCurrentPlatform()
    {
        String os = System.getProperty("os.name", "");
        String arch = System.getProperty("os.arch", "");
        if (os.equals("Linux"))
            return arch.startsWith("ppc") ? 227 : 46;
        if (os.equals("AIX"))
            return 610;
        return 0;
    }

    public static String getCurrentPlatformDirectoryName()
    {
        switch (getCurrentPlatform())
        {
            case 46:
                return "linux";
            case 227:
                return "linuxppc";
            case 610:
                return "aix";
            default:
                return System.getProperty("os.name", "").toLowerCase().replace(" ", "");
        }
    }

    /** the platforms whose software runs here: this one */
    public static Vector getCurrentPlatformVector()
    {
        Vector<Integer> platforms = new Vector<Integer>();
        platforms.add(getCurrentPlatform());
        return platforms;
    }

    public static String getCurrentPlatformOSName()
    {
        return System.getProperty("os.name");
    }
}
