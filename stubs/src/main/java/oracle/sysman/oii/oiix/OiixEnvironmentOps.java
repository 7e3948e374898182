// Stand-in for OUI's OiixEnvironmentOps: the environment and user of this process. Variables set through it are
// seen by its getEnv (a JVM can't change its own process environment).
package oracle.sysman.oii.oiix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class OiixEnvironmentOps
{
    private static final Map<String, String> setVariables = new HashMap<String, String>();

    public static synchronized String getEnv(String name)
    {
        if (setVariables.containsKey(name))
            return setVariables.get(name);
        return System.getenv(name);
    }

    public static synchronized void setEnv(String name, String value)
    {
        setVariables.put(name, value);
    }

    /** the primary group of the user */
    public static String ssgetCurrentActiveUserGroupux(String user) throws Exception
    {
        Process p = new ProcessBuilder("id", "-gn", user).redirectErrorStream(true).start();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream())))
        {
            String group = in.readLine();
            if (p.waitFor() != 0 || group == null)
                throw new Exception("Can't find the group of user " + user + ": " + group);
            return group.trim();
        }
    }

    /** the name of the user running this process */
    public static String ssgetUidNameux() throws Exception
    {
        return Files.getOwner(Paths.get("/proc/self")).getName();
    }

    /** the uid of the user running this process (0 is root) */
    public static int ssgetUidux() throws Exception
    {
        return (Integer) Files.getAttribute(Paths.get("/proc/self"), "unix:uid");
    }
}
