package oracle.opatchauto.oms;

import java.io.File;

/**
 * Directory names, command fragments and file locations shared by the
 * OMSPatcher sessions.
 */
public class StringConstants
{
    // Central log directory of OMSPatcher, relative to the Oracle home.
    public static final String CENTRAL_LOG_DIR = "cfgtoollogs" + File.separator + "omspatcher";

    // Log directory of the opatchauto logs of OMSPatcher, relative to the Oracle home.
    public static final String CENTRAL_OPATCHAUTO_LOG_DIR = CENTRAL_LOG_DIR;

    // Log directory of the opatchauto logs of AgentPatcher, relative to the Oracle home.
    public static final String CENTRAL_OPATCHAUTO_AGENT_LOG_DIR = "cfgtoollogs" + File.separator + "agentpatcher";

    // 'jar' command of a JDK location given by the user.
    public static final String JDK_BIN_JAR_CMD_WINDOWS = "\\bin\\jar.exe";

    public static final String JDK_BIN_JAR_CMD_UNIX = "/bin/jar";

    // 'jar' command of the JDK inside the Oracle home.
    public static final String JDK_JAR_CMD_WINDOWS = "jdk\\bin\\jar.exe";

    public static final String JDK_JAR_CMD_UNIX = "jdk/bin/jar";

    // Value of the 'autoDone' flag recorded for patches applied by OMSPatcher.
    public static final boolean G_AUTO_FLAG = true;

    /**
     * Returns the script that prints the environment as name=value lines.
     *
     * @return String
     */
    public static String getEnvScriptString()
    {
        if (OPatchOMSEnv.isWindows())
        {
            return "@echo off\r\nset";
        }
        return "env";
    }

    /**
     * Returns the property file holding the cloned home of a zero downtime
     * patching session (CLONED_HOME_PATH).
     *
     * @param oracleHomePath
     * @return String
     */
    public static String getNZDTPatchingPropertyFile(String oracleHomePath)
    {
        return getCentralLogFile(oracleHomePath, "omspatcher_nzdt.properties");
    }

    /**
     * Returns the property file holding the inputs needed to resume a session.
     *
     * @param oracleHomePath
     * @return String
     */
    public static String getResumePropertyFile(String oracleHomePath)
    {
        return getCentralLogFile(oracleHomePath, "omspatcher_resume.properties");
    }

    /**
     * Returns the command that stops all the OMS processes.
     *
     * @param coreOH
     * @return String
     */
    public static String getStopOMSAllCommand(String coreOH)
    {
        return getEmctlCommand(coreOH) + " stop oms -all";
    }

    /**
     * Returns the command that starts only the admin server of the OMS domain.
     *
     * @param coreOH
     * @return String
     */
    public static String getStartAdminOnlyCommand(String coreOH)
    {
        return getEmctlCommand(coreOH) + " start oms -admin_only";
    }

    private static String getEmctlCommand(String coreOH)
    {
        StringBuffer buff = new StringBuffer(coreOH);
        buff.append(File.separator);
        buff.append("bin");
        buff.append(File.separator);
        buff.append(OPatchOMSEnv.isWindows() ? "emctl.bat" : "emctl");
        return buff.toString();
    }

    private static String getCentralLogFile(String oracleHomePath, String fileName)
    {
        File logDir = new File(oracleHomePath, CENTRAL_LOG_DIR);
        if (!logDir.exists())
        {
            logDir.mkdirs();
        }
        return new File(logDir, fileName).getPath();
    }
}
