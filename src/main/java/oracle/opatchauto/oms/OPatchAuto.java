/*
 * Runs one OMSPatcher command and turns its outcome into a process exit code. The parser fills
 * OPatchOMSEnv, and the command is read back from there. Every command except "version" and a
 * -help request first goes through prepareSession, which checks the Oracle home, sets system
 * properties and opens the session log. The switch then starts the matching session class, or
 * prints help or usage instead. The result is 0 on success, the code of an
 * ExitOPatchautoException, or the state manager's error code with 1 as the fallback, and the log
 * is closed in the finally block only if it was opened.
 */
package oracle.opatchauto.oms;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.cmdlineparser.CmdLineParser;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;

/**
 * The OMSPatcher command line: "omspatcher <command> [options]". Parses the command line into
 * OPatchOMSEnv, runs the session of the command and ends with the session's exit code.
 */
public class OPatchAuto
{
    /** System property: the user that runs the OMS */
    public static final String OMS_USER = "OPatchAuto.OMS_USER";

    /** System property: true when the session patches a standby OMS */
    public static final String OMS_STAND_BY = "OPatchAuto.OMS_STAND_BY";

    /** System property: true when the session patches the binaries only */
    public static final String OMS_BIT_ONLY = "OPatchAuto.OMS_BIT_ONLY";

    /** Exit code of a session that failed without an OMS patching error code */
    private static final int SESSION_FAILED_EXIT_CODE = 1;

    /**
     * Private, so instances exist only where this class creates them: as the first argument of its
     * OPatchOMSACL.invokeOLogger calls.
     */
    private OPatchAuto()
    {
    }

    public static void main(String[] args)
    {
        // execute never exits the JVM itself; only main turns its return value into the process
        // exit status.
        System.exit(execute(args));
    }

    /**
     * Runs the command line and returns its exit code.
     */
    public static int execute(String[] args)
    {
        // The header is printed before the command line is parsed, so it appears even when parsing
        // or the session fails.
        printHeader();
        // Becomes true only after prepareSession returns, which is after the log file was opened;
        // if prepareSession throws earlier, the finally block does not try to close a log.
        boolean logFileOpened = false;
        try
        {
            CmdLineParser parser = new CmdLineParser();
            parser.parse(args);
            String command = OPatchOMSEnv.getSessionType();

            String oracleHomePath = null;
            // Any other command, including an unknown one, needs an existing Oracle home first, so
            // an unknown command with no valid home fails with the argument error of
            // prepareSession before the default case is reached; for skipped commands
            // oracleHomePath stays null.
            if (!parser.isHelpRequested() && !command.equals("version"))
            {
                oracleHomePath = prepareSession();
                logFileOpened = true;
            }

            switch (command)
            {
                case "version":
                    if (parser.isHelpRequested())
                        printUsage(parser, command);
                    else
                        printVersion();
                    break;
                case "help":
                    // A null command makes printUsage list every command the parser knows.
                    printUsage(parser, null);
                    break;
                case "apply":
                    if (parser.isHelpRequested())
                        new OMSApplySession(command, false).displayHelp();
                    else
                        new OMSApplySession(command, false).process(parser.getPatchLocation(), oracleHomePath);
                    break;
                case "rollback":
                    if (parser.isHelpRequested())
                        new OMSRollbackSession(command, false).displayHelp();
                    else
                        new OMSRollbackSession(command, false).process(OPatchOMSEnv.getUserSuppliedPatchIDs(), oracleHomePath);
                    break;
                case "executeCommand":
                    if (parser.isHelpRequested())
                    {
                        printUsage(parser, command);
                        break;
                    }
                    // The stored session itself decides whether an apply or a rollback runs.
                    executeStoredSession(oracleHomePath);
                    break;
                case "checkApplicable":
                    if (parser.isHelpRequested())
                        new OMSApplyPrerequisiteSession(command, true).displayHelp();
                    else if (parser.hasOption("-id"))
                    {
                        OPatchOMSEnv.setSessionType("omsrollbackprereq");
                        new OMSRollbackPrerequisiteSession(command, true).process(OPatchOMSEnv.getUserSuppliedPatchIDs(),
                                                                                  oracleHomePath);
                    }
                    else
                    {
                        OPatchOMSEnv.setSessionType("omsapplyprereq");
                        new OMSApplyPrerequisiteSession(command, true).process(parser.getPatchLocation(), oracleHomePath);
                    }
                    break;
                case "saveConfigurationSnapshot":
                    if (parser.isHelpRequested())
                        new OMSSaveConfigSnapshotSession(command, true).displayHelp();
                    else
                        new OMSSaveConfigSnapshotSession(command, true).process(null, oracleHomePath);
                    break;
                case "lspatches":
                    if (parser.isHelpRequested())
                        new OMSLsPatchesSession(command, true).displayHelp();
                    else
                        new OMSLsPatchesSession(command, true).process(oracleHomePath, parser.hasOption("-all"));
                    break;
                case "deployPatchesOnCurrentOMS":
                    if (parser.isHelpRequested())
                        new OMSDeployPatchesOnCurrentOMSSession(command, false).displayHelp();
                    else
                        new OMSDeployPatchesOnCurrentOMSSession(command, false).process(oracleHomePath);
                    break;
                case "updateedition":
                    if (parser.isHelpRequested())
                    {
                        printUsage(parser, command);
                        break;
                    }
                    // The four arrays are parallel, one entry per asked value: here a single
                    // "reposkey" with the prompt text OUI-68065, so the answer is at index 0; this
                    // command is not given the Oracle home.
                    String[] reposKey = OPatchOMSSessionHelper.interviewUser(new String[] { "reposkey" },
                                                                             new String[] { OLogger.getString("OUI-68065") },
                                                                             new boolean[] { false }, new String[] { null });
                    new UpdateEditionSession(command, false).process(reposKey[0]);
                    break;
                case "commit":
                    if (parser.isHelpRequested())
                        new OMSCommitApplyAutomationSession(command, false).displayHelp();
                    else
                        new OMSCommitApplyAutomationSession(command, false).process(parser.getPatchLocation(),
                                OPatchOMSEnv.getUserSuppliedPatchIDs(), oracleHomePath);
                    break;
                case "updateidenticalpatches":
                    if (parser.isHelpRequested())
                        new OMSUpdateIdenticalPatchesSession(command, false).displayHelp();
                    else
                        new OMSUpdateIdenticalPatchesSession(command, false).process(parser.getPatchLocation(),
                                OPatchOMSEnv.getUserSuppliedPatchIDs(), oracleHomePath);
                    break;
                default:
                    if (parser.isHelpRequested())
                    {
                        printUsage(parser, command);
                        break;
                    }
                    // Reached only for a command with no case above and no -help, and only after
                    // prepareSession succeeded, so the message can name the canonical Oracle home.
                    StringBuffer buff = new StringBuffer("The command \"");
                    buff.append(command).append("\" is not available in this ").append(OPatchOMSEnv.getPatcher());
                    buff.append(" for the Oracle home \"").append(oracleHomePath).append("\".");
                    // Thrown as an ExitOPatchautoException, so it is handled by the first catch:
                    // the message is printed and 1 is returned without the "failed with error
                    // code" line.
                    throw new ExitOPatchautoException(SESSION_FAILED_EXIT_CODE,
                                                      OLogger.getString(OMSResID.S_SYNTAX_ERROR, new Object[] { buff.toString() }));
            }
            // Reached only when the chosen branch returned without throwing.
            OLogger.println("\n" + OPatchOMSEnv.getPatcher() + " succeeded.");
            return 0;
        }
        catch (ExitOPatchautoException e)
        {
            // These exceptions carry their own exit code, so the state manager is not consulted; a
            // null message prints nothing.
            if (e.getMessage() != null)
                OLogger.println(e.getMessage());
            return e.getExitCode();
        }
        catch (Throwable t)
        {
            OLogger.printStackTrace(t);
            // Any other failure takes its code from the state manager; a code of 0 is mapped to 1
            // so that a failure never ends with exit code 0, for example an error code of 0 gives
            // "failed with error code 1".
            int exitCode = OPatchAutoStateManagerFactory.getInstance().getErrorCode();
            if (exitCode == 0)
                exitCode = SESSION_FAILED_EXIT_CODE;
            String stateError = OPatchAutoStateManagerFactory.getInstance().getErrorMessage();
            if (stateError != null)
                OLogger.println("\n" + stateError);
            OLogger.println("\n" + OLogger.getString(OMSResID.S_OPATCH_SESSION_FAIL,
                                                      new Object[] { OPatchOMSEnv.getPatcher(), t.getMessage() }));
            OLogger.println(OPatchOMSEnv.getPatcher() + " failed with error code " + exitCode);
            return exitCode;
        }
        finally
        {
            // Runs after the return value is chosen, on success and failure alike.
            if (logFileOpened)
                closeLogFile();
        }
    }

    /**
     * Runs the downtime part of the zero downtime session stored in the Oracle home (nzdtfwk.OMSUtil): the
     * apply, or the rollback of the sub-patches, of the stored patch with the stored edition.
     */
    private static void executeStoredSession(String oracleHomePath) throws Exception
    {
        // The stored session is looked up as the resume property file of the Oracle home; without
        // it nothing can be executed.
        File executeFile = new File(StringConstants.getResumePropertyFile(oracleHomePath));
        if (!executeFile.isFile())
        {
            throw new ExitOPatchautoException(SESSION_FAILED_EXIT_CODE, "There is no stored session to execute: \""
                                              + executeFile.getPath() + "\" does not exist.");
        }
        // The following lines read the session type and patch location from OPatchOMSEnv, so they
        // rely on readExecuteFile having loaded them from the stored session.
        OMSUtil.readExecuteFile(oracleHomePath);
        // Both modes are set before the session starts so that it runs as the downtime part of a
        // zero downtime session.
        OPatchOMSEnv.setNZDTMode(true);
        OPatchOMSEnv.setDowntimeMode(true);
        OPatchOMSEnv.setPatchTopLocation(OPatchOMSEnv.getPatchloc());
        // Only the stored type "apply" applies; any other stored type rolls back.
        if (OPatchOMSEnv.getSessionType().equals("apply"))
            new OMSApplySession("apply", false).process(OPatchOMSEnv.getPatchloc(), oracleHomePath);
        else
        {
            List<String> patchIDs = new ArrayList<String>();
            // The patch IDs are collected from the patch objects found at the stored patch
            // location, so the rollback covers each sub-patch of that patch; no objects give an
            // empty ID array.
            for (OPatchPatch po : ESysPatchSDKHandler.getPatchObjects(ESysPatchSDKHandler.getPatchInstance(OPatchOMSEnv.getPatchloc())))
                patchIDs.add(po.getPatchId());
            new OMSRollbackSession("rollback", false).process(patchIDs.toArray(new String[0]), oracleHomePath);
        }
    }

    /**
     * Sets the system properties of the FMW and OPatch libraries of the given Oracle home that
     * are not set yet; OPatchOMSSessionHelper.loadFMWRelatedLibFile() loads the jars they list.
     */
    public static void setupEnvironment(String oracleHomePath)
    {
        // setDefaultProperty keeps any value that is already set, for example one given with -D,
        // so each of these lines only fills a missing property.
        setDefaultProperty("OMSPatcher.ORACLE_HOME", oracleHomePath);
        setDefaultProperty("OMSPatcher.FMW_COMPONENT_HOME", oracleHomePath);
        setDefaultProperty("OMSPatcher.COMMON_COMPONENTS_HOME", oracleHomePath + File.separator + "oracle_common");
        // A jar that does not exist is left out; if none exist the property is set to the empty
        // string, because an empty value still counts as set.
        setDefaultProperty("OMSPatcher.WEBLOGIC_CLASSPATH",
                           getExistingFiles(oracleHomePath, new String[] { "wlserver/server/lib/weblogic.jar" }));
        setDefaultProperty("OMSPatcher.OPATCH_CLASSPATH",
                           getExistingFiles(oracleHomePath, new String[] { "OPatch/jlib/opatch.jar",
                                                                           "OPatch/jlib/opatchsdk.jar",
                                                                           "oui/jlib/OraInstaller.jar" }));
        // OUI reads the central inventory through this pointer
        String invPtrLoc = OPatchOMSEnv.getInvPtrLoc();
        // Unlike the properties above, this one is always overwritten: a null or empty inventory
        // pointer falls back to oraInst.loc directly under the Oracle home.
        System.setProperty("oracle.installer.invPtrLoc", (invPtrLoc == null || invPtrLoc.equals(""))
                           ? oracleHomePath + File.separator + "oraInst.loc" : invPtrLoc);
    }

    /**
     * Checks the Oracle home of a session, sets up its environment, prints the session header and
     * opens the log file of the session in the home.
     *
     * @return the Oracle home
     */
    private static String prepareSession() throws Exception
    {
        String oracleHomePath = OPatchOMSEnv.getOracleHome();
        // A null, empty or non-directory home fails with exit code 1 before anything is set up.
        if (oracleHomePath == null || oracleHomePath.equals("") || !new File(oracleHomePath).isDirectory())
        {
            StringBuffer buff = new StringBuffer("The command \"").append(OPatchOMSEnv.getSessionType());
            buff.append("\" needs an existing Oracle home: give -oh <Oracle home> or set ORACLE_HOME.");
            throw new ExitOPatchautoException(SESSION_FAILED_EXIT_CODE,
                                              OLogger.getString(OMSResID.S_ARGUMENT_ERROR, new Object[] { buff.toString() }));
        }
        // The canonical form resolves relative parts such as "." and "..", and it is stored back
        // so that every later step uses the same path.
        oracleHomePath = new File(oracleHomePath).getCanonicalPath();
        OPatchOMSEnv.setOracleHome(oracleHomePath);
        // setupEnvironment reads the inventory pointer before it is defaulted on the next lines;
        // when it is null both end with the same home/oraInst.loc, but an empty value stays empty
        // in OPatchOMSEnv while the system property gets the default.
        setupEnvironment(oracleHomePath);
        // the interview answers of -property_file (OPatchOMSSessionHelper.interviewUser)
        OPatchOMSEnv.setOPatchProperties(OPatchOMSProperty.getUserProperty());
        if (OPatchOMSEnv.getInvPtrLoc() == null)
            OPatchOMSEnv.setInvPtrLoc(oracleHomePath + File.separator + "oraInst.loc");

        // The OMS user is the OS user running this JVM, as reported by the user.name property.
        System.setProperty(OMS_USER, System.getProperty("user.name"));
        // The flags are stored as the strings "true" or "false".
        System.setProperty(OMS_STAND_BY, String.valueOf(OPatchOMSEnv.isStandBy()));
        System.setProperty(OMS_BIT_ONLY, String.valueOf(OPatchOMSEnv.isBitOnly()));

        OLogger.println(OLogger.getString(OMSResID.S_OPATCH_AUTO_INFO_HEADER,
                                          new Object[] { OMSPatchingSession.getVersion(), oracleHomePath }));

        // setTimeString is called before initJavaLogger, which gets the home, an empty string, the
        // session type, the levels "INFO" and "ALL" and two flags.
        OPatchOMSACL.invokeOLogger(new OPatchAuto(), "setTimeString", null);
        OPatchOMSACL.invokeOLogger(new OPatchAuto(), "initJavaLogger",
                                   new Object[] { oracleHomePath, "", OPatchOMSEnv.getSessionType(), "INFO", "ALL",
                                                  Boolean.TRUE, Boolean.FALSE });
        // The canonical path is returned, not the value originally given.
        return oracleHomePath;
    }

    private static void closeLogFile()
    {
        try
        {
            // An IllegalAccessException from closing is only printed, so it does not change the
            // exit code execute returns.
            OPatchOMSACL.invokeOLogger(new OPatchAuto(), "closeDiskLogFile", null);
        }
        catch (IllegalAccessException e)
        {
            OLogger.printStackTrace(e);
        }
    }

    private static void printHeader()
    {
        if (OPatchOMSEnv.isAgent())
            OLogger.println(OLogger.getString(OMSResID.S_AGENT_OPATCH_AUTO_HEADER));
        else
            OLogger.println(OLogger.getString(OMSResID.S_OPATCH_AUTO_HEADER));
        OLogger.println(OLogger.getString(OMSResID.S_COPY_RIGHT_HEADER));
        OLogger.println("");
    }

    private static void printVersion()
    {
        OLogger.println(OPatchOMSEnv.getPatcher() + " Version: " + OMSPatchingSession.getVersion());
        OLogger.println("Release date: " + Version.getReleaseDate());
    }

    /**
     * Prints the usage of the given command, or of every command of CmdLineOptions.xml when null.
     */
    private static void printUsage(CmdLineParser parser, String command)
    {
        // The whole text is built first and then logged at INFO level in one call.
        StringBuffer usage = new StringBuffer("Usage: omspatcher <command> [ <options> ]\n");
        usage.append("       omspatcher <command> -help\n");
        usage.append("       omspatcher help\n\n");
        usage.append("Commands and their options:\n");
        // Commands are listed in the iteration order of the map the parser returns.
        for (Map.Entry<String, List<String>> entry : parser.getCommandOptions().entrySet())
        {
            // Commands are matched without regard to case; a command that matches no entry prints
            // only the general usage lines.
            if (command != null && !command.equalsIgnoreCase(entry.getKey()))
                continue;
            usage.append("  omspatcher ").append(entry.getKey());
            // These two commands take a positional patch location before their options.
            if (entry.getKey().equals("apply") || entry.getKey().equals("updateidenticalpatches"))
                usage.append(" <patch location>");
            for (String option : entry.getValue())
            {
                usage.append(" [").append(option);
                // An option X for which isValueOption holds prints as " [X <value>]", any other
                // option as " [X]".
                if (CmdLineParser.isValueOption(option))
                    usage.append(" <value>");
                usage.append("]");
            }
            usage.append("\n");
        }
        OLogger.log(OLogger.INFO, usage.toString());
    }

    private static void setDefaultProperty(String key, String value)
    {
        // Only a property with no value at all is filled; an empty string counts as set.
        if (System.getProperty(key) == null)
            System.setProperty(key, value);
    }

    /**
     * Returns the given files of the Oracle home that exist, as a class path.
     */
    private static String getExistingFiles(String oracleHomePath, String[] files)
    {
        // For example, if opatch.jar and OraInstaller.jar exist but opatchsdk.jar does not, the
        // result on Unix is "<home>/OPatch/jlib/opatch.jar:<home>/oui/jlib/OraInstaller.jar".
        StringBuffer classPath = new StringBuffer("");
        for (String file : files)
        {
            File f = new File(oracleHomePath, file);
            if (!f.exists())
                continue;
            // The separator goes only between entries, so the class path never starts or ends with
            // one.
            if (classPath.length() > 0)
                classPath.append(File.pathSeparator);
            classPath.append(f.getAbsolutePath());
        }
        return classPath.toString();
    }
}
