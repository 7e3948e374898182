package oracle.opatchauto.oms;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.oplan.oms.driver.jmx.oms.GCDomainJMXProductDriverConstants;

import oracle.opatchauto.oms.nodeframework.OracleHomeLogMap;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Environment of one OMSPatcher session. The command line (OPatchAuto) or the SDK fills it,
 * the sessions, the graph builder and the operations read it. All members are static: there
 * is one session per process.
 */
public class OPatchOMSEnv
{
    /** The OPatch storage of a patch inside an Oracle home */
    private static final String OPATCH_STORAGE_NAME = ".patch_storage";

    /** OMSPatcher's own storage inside an Oracle home */
    private static final String OMSPATCHER_STORAGE_NAME = ".omspatcher_storage";

    /** OMSPatcher's copy of the OPatch storage, inside its own storage */
    private static final String PATCH_STORAGE_NAME = OMSPATCHER_STORAGE_NAME + File.separator + "opatchauto_oms";

    /** The copy of the patch kept in a patch storage directory */
    private static final String PATCH_BACKUP_NAME = "original_patch";

    /** The files OPatch saved before patching them */
    private static final String OPATCH_ROLLBACK_DIR_NAME = "files";

    private static final String DATE_PATTERN = "yyyy-MM-dd_HH-mm-ssa";

    /** System property the launcher and the SDK set to the Oracle home */
    private static final String ORACLE_HOME_PROPERTY = "OMSPatcher.ORACLE_HOME";

    /** OUI's global inventory pointer property */
    private static final String OUI_INV_PTR_LOC_PROPERTY = "oracle.installer.invPtrLoc";

    // session, mode and command line values
    private static String sessionType = "";
    private static String sessionName = "";
    private static boolean silent = false;
    private static boolean report = false;
    private static String propertyFile = "";
    private static Properties opatchProperties = null;
    private static String configFile = "";
    private static String phBaseFile = "";
    private static String phBaseDir = "";
    private static String jdkLoc = "";
    private static String invPtrLoc = null;
    private static String oracleHome = null;
    private static boolean bitOnly = false;
    private static boolean standBy = false;
    private static boolean nzdtMode = false;
    private static boolean downtimeMode = false;
    private static boolean createEdition = false;
    private static boolean skipStartOms = false;
    private static String patchingEditionName = "";
    private static boolean multiOMSEnv = false;
    private static boolean skipAutoPatchAddOMS = false;
    private static boolean deployOnly = false;
    private static boolean preDeployOnly = false;
    private static boolean postDeployOnly = false;
    private static boolean stopOMS = false;
    private static boolean delayCleanUp = false;
    private static boolean rollbackAll = false;
    private static boolean exitWithUserReq = false;
    private static String fileList = "";

    // product
    private static String patcher = "OMSPatcher";
    private static String prod = "OMS";

    // patch inputs, ids and results
    private static String patchloc = null;
    private static String patchTopLocation = null;
    private static String eSysPatchID = null;
    private static List<String> eSysPatchIDList = new ArrayList<String>();
    private static String[] userSuppliedPatchIDs = null;
    private static String[] skipPatchIDs = new String[0];
    private static boolean auto = false;
    private static HashMap<String, List<String>> processedCookedPatchIDs = new HashMap<String, List<String>>();
    private static List<String> failedApplyPatchIds = new ArrayList<String>();
    private static List<String> failedRollbackPatchIds = new ArrayList<String>();
    private static HashMap<String, List<String>> failedRestorePatchIds = new HashMap<String, List<String>>();
    private static boolean restoreFailed = false;
    private static int opatchExitCode = 0;
    private static HashMap<String, String> patchedList = new HashMap<String, String>();
    private static HashMap<String, String> mrsList = new HashMap<String, String>();

    // paths
    private static String clonedHome = null;
    private static String originalHome = null;

    // logs, reports, tracking, credentials and the OPatch SDK context
    private static final String initDateStr = new SimpleDateFormat(DATE_PATTERN).format(new Date());
    private static OracleHomeLogMap omsOHLogMap = new OracleHomeLogMap();
    private static boolean logFileLocationSpecified = false;
    private static String specifiedLogFileLocation = "";
    private static String specifiedOLoggerPatchID = "";
    private static String specifiedOLoggerPatchLoc = "";
    private static String patchApplicationState = "";
    private static Properties envInfo = new Properties();
    private static LinkedHashMap<String, String> interviewVariables = new LinkedHashMap<String, String>();
    private static String sysPassword = null;
    private static String localHost = null;
    private static OPatchContext opatchContext = null;
    private static OPatchTarget opatchTarget = null;
    private static IAnalysisReport nApplyNRollbackReport = null;

    private OPatchOMSEnv()
    {
    }

    // --------------------------------------------------------------------------------------------------------
    // Session, mode and command line values

    public static String getSessionType()
    {
        return sessionType;
    }

    public static void setSessionType(String type)
    {
        sessionType = (type == null) ? "" : type;
    }

    public static String getSessionName()
    {
        return sessionName;
    }

    public static void setSessionName(String name)
    {
        sessionName = (name == null) ? "" : name;
    }

    public static boolean isSilent()
    {
        return silent;
    }

    public static void setSilent(boolean value)
    {
        silent = value;
    }

    public static boolean isReport()
    {
        return report;
    }

    public static void setReport(boolean value)
    {
        report = value;
    }

    /**
     * Returns the property file given with -property_file, "" when none was given.
     */
    public static String getPropertyFile()
    {
        return propertyFile;
    }

    public static void setPropertyFile(String file)
    {
        propertyFile = (file == null) ? "" : file;
    }

    public static boolean isPropertyFileSpecified()
    {
        return !propertyFile.equals("");
    }

    public static Properties getOPatchProperties()
    {
        return opatchProperties;
    }

    public static void setOPatchProperties(Properties props)
    {
        opatchProperties = props;
    }

    public static String getConfigFile()
    {
        return configFile;
    }

    public static void setConfigFile(String file)
    {
        configFile = (file == null) ? "" : file;
    }

    /**
     * Returns the file listing system patch locations given with -phBaseFile, "" when none was given.
     */
    public static String getPhBaseFile()
    {
        return phBaseFile;
    }

    public static void setPhBaseFile(String file)
    {
        phBaseFile = (file == null) ? "" : file;
    }

    /**
     * Returns the directory of system patches given with -phBaseDir, "" when none was given.
     */
    public static String getPhBaseDir()
    {
        return phBaseDir;
    }

    public static void setPhBaseDir(String dir)
    {
        phBaseDir = (dir == null) ? "" : dir;
    }

    public static boolean isJdkOptionSpecified()
    {
        return !jdkLoc.equals("");
    }

    public static String getJdkLoc()
    {
        return jdkLoc;
    }

    public static void setJdkLoc(String loc)
    {
        jdkLoc = (loc == null) ? "" : loc;
    }

    public static String getInvPtrLoc()
    {
        return invPtrLoc;
    }

    public static void setInvPtrLoc(String loc)
    {
        invPtrLoc = loc;
    }

    /**
     * Returns the inventory pointer of the session, or OUI's global one when the session has none.
     */
    public static String getGlobalInvPtrLoc()
    {
        if (invPtrLoc != null && !invPtrLoc.equals(""))
            return invPtrLoc;
        return System.getProperty(OUI_INV_PTR_LOC_PROPERTY);
    }

    /**
     * Returns the Oracle home of the session, or the one the launcher or the SDK put in the
     * system property OMSPatcher.ORACLE_HOME.
     */
    public static String getOracleHome()
    {
        if (oracleHome != null && !oracleHome.equals(""))
            return oracleHome;
        return System.getProperty(ORACLE_HOME_PROPERTY);
    }

    public static void setOracleHome(String oh)
    {
        oracleHome = oh;
    }

    public static boolean isBitOnly()
    {
        return bitOnly;
    }

    public static void setBitOnly(boolean value)
    {
        bitOnly = value;
    }

    public static boolean isStandBy()
    {
        return standBy;
    }

    public static void setStandBy(boolean value)
    {
        standBy = value;
    }

    public static boolean isNZDTMode()
    {
        return nzdtMode;
    }

    public static void setNZDTMode(boolean value)
    {
        nzdtMode = value;
    }

    public static boolean isDowntimeMode()
    {
        return downtimeMode;
    }

    public static void setDowntimeMode(boolean value)
    {
        downtimeMode = value;
    }

    public static boolean isCreateEdition()
    {
        return createEdition;
    }

    public static void setCreateEdition(boolean value)
    {
        createEdition = value;
    }

    public static boolean isSkipStartOms()
    {
        return skipStartOms;
    }

    public static void setSkipStartOms(boolean value)
    {
        skipStartOms = value;
    }

    public static String getPatchingEditionName()
    {
        return patchingEditionName;
    }

    public static void setPatchingEditionName(String name)
    {
        patchingEditionName = name;
    }

    public static boolean isMultiOMSEnv()
    {
        return multiOMSEnv;
    }

    public static boolean isSkipAutoPatchAddOMS()
    {
        return skipAutoPatchAddOMS;
    }

    public static void setSkipAutoPatchAddOMS(boolean value)
    {
        skipAutoPatchAddOMS = value;
    }

    public static boolean isDeployOnly()
    {
        return deployOnly;
    }

    public static void setDeployOnly(boolean value)
    {
        deployOnly = value;
    }

    public static boolean isPreDeployOnly()
    {
        return preDeployOnly;
    }

    public static void setPreDeployOnly(boolean value)
    {
        preDeployOnly = value;
    }

    public static boolean isPostDeployOnly()
    {
        return postDeployOnly;
    }

    public static void setPostDeployOnly(boolean value)
    {
        postDeployOnly = value;
    }

    public static boolean isStopOMSSet()
    {
        return stopOMS;
    }

    public static void setStopOMS(boolean value)
    {
        stopOMS = value;
    }

    public static void setDelayCleanUp(boolean value)
    {
        delayCleanUp = value;
    }

    public static void setRollbackAll(boolean value)
    {
        rollbackAll = value;
    }

    /**
     * True when the session ends because the user asked for it (no error phase is reported then).
     */
    public static boolean isExitWithUserReq()
    {
        return exitWithUserReq;
    }

    /**
     * Returns the files registered per service and plug-in, as "service:pluginID[:file]" entries.
     */
    public static String getFileList()
    {
        return fileList;
    }

    // --------------------------------------------------------------------------------------------------------
    // Product and platform

    public static String getPatcher()
    {
        return patcher;
    }

    public static String getProd()
    {
        return prod;
    }

    public static boolean isAgent()
    {
        return prod.equalsIgnoreCase("Agent");
    }

    /**
     * Returns the top component of the patched product.
     */
    public static String getTopComp()
    {
        return GCDomainJMXProductDriverConstants.OMS_TOP_COMPONENT_NAME;
    }

    public static boolean isWindows()
    {
        return OMSUtil.isWindows();
    }

    public static boolean isLinux()
    {
        String OS = System.getProperty("os.name").toLowerCase();
        return (OS.indexOf("linux") >= 0);
    }

    /**
     * Returns a string of n blanks, the empty string when n is not positive.
     */
    public static String getSpaceString(int n)
    {
        StringBuffer buff = new StringBuffer("");
        for (int i = 0; i < n; i++)
            buff.append(" ");
        return buff.toString();
    }

    /**
     * Returns the time stamp of the session start.
     */
    public static String getInitDateStr()
    {
        return initDateStr;
    }

    // --------------------------------------------------------------------------------------------------------
    // Patch inputs, ids and results

    public static String getPatchloc()
    {
        return patchloc;
    }

    public static void setPatchloc(String loc)
    {
        patchloc = loc;
    }

    public static String getPatchTopLocation()
    {
        return patchTopLocation;
    }

    public static void setPatchTopLocation(String loc)
    {
        patchTopLocation = loc;
    }

    public static String getESysPatchID()
    {
        return eSysPatchID;
    }

    public static void setESysPatchID(String id)
    {
        eSysPatchID = id;
    }

    /**
     * Returns the live list of the system patch ids of the session.
     */
    public static List<String> getESysPatchIDList()
    {
        return eSysPatchIDList;
    }

    /**
     * Returns the patch ids given with -id, null when none were given.
     */
    public static String[] getUserSuppliedPatchIDs()
    {
        return userSuppliedPatchIDs;
    }

    public static void setUserSuppliedPatchIDs(String[] ids)
    {
        userSuppliedPatchIDs = ids;
    }

    /**
     * Returns the ids of the identical patches skipped during apply; never null.
     */
    public static String[] getSkipPatchIDs()
    {
        return skipPatchIDs;
    }

    public static void setSkipPatchIDs(String[] ids)
    {
        skipPatchIDs = ids;
    }

    /**
     * True when the session patches with automation.
     */
    public static boolean getisAuto()
    {
        return auto;
    }

    public static void setAutoDone(boolean value)
    {
        auto = value;
    }

    public static void addProcessedCookedPatchID(String oracleHome, String cookedPatchID)
    {
        List<String> ids = processedCookedPatchIDs.get(oracleHome);
        if (ids == null)
        {
            ids = new ArrayList<String>();
            processedCookedPatchIDs.put(oracleHome, ids);
        }
        ids.add(cookedPatchID);
    }

    public static void addFailedApplyPatchIds(String[] ids)
    {
        for (String id : ids)
            failedApplyPatchIds.add(id);
    }

    public static void addFailedRollbackPatchIds(String[] ids)
    {
        for (String id : ids)
            failedRollbackPatchIds.add(id);
    }

    public static void addFailedRestorePatchIds(String oracleHome, String[] ids)
    {
        List<String> list = failedRestorePatchIds.get(oracleHome);
        if (list == null)
        {
            list = new ArrayList<String>();
            failedRestorePatchIds.put(oracleHome, list);
        }
        for (String id : ids)
            list.add(id);
    }

    /**
     * True when OPatch could not restore the home after a failed apply or rollback.
     */
    public static boolean getRestoreFailed()
    {
        return restoreFailed;
    }

    public static void resetRestoreFailed()
    {
        restoreFailed = false;
    }

    public static int getOpatchExitCode()
    {
        return opatchExitCode;
    }

    /**
     * Returns the patched list stored under the given file name, "" when there is none.
     */
    public static String getPatchedList(String file)
    {
        String content = patchedList.get(file);
        return (content == null) ? "" : content;
    }

    public static void setPatchedList(String file, String content)
    {
        patchedList.put(file, content);
    }

    /**
     * Returns the MRS list stored under the given file name, "" when there is none.
     */
    public static String getMrsList(String file)
    {
        String content = mrsList.get(file);
        return (content == null) ? "" : content;
    }

    public static void setMrsList(String file, String content)
    {
        mrsList.put(file, content);
    }

    // --------------------------------------------------------------------------------------------------------
    // Paths

    /**
     * Returns the central log directory of the given Oracle home.
     */
    public static String getLogFileLocation(String oracleHome)
    {
        return oracleHome + File.separator + StringConstants.CENTRAL_LOG_DIR;
    }

    /**
     * Returns OMSPatcher's patch storage, relative to an Oracle home.
     */
    public static String getPatchStorageName()
    {
        return PATCH_STORAGE_NAME;
    }

    /**
     * Returns the name of the patch copy inside a patch storage directory.
     */
    public static String getPatchBackupName()
    {
        return PATCH_BACKUP_NAME;
    }

    /**
     * Returns OMSPatcher's backup directory of a patch: its copy of the OPatch backup.
     */
    public static String getPatchBackupDirectoryPath(String oracleHome, String cookedID)
    {
        return getPatchStorageDirectoryPath(oracleHome, cookedID);
    }

    /**
     * Returns OMSPatcher's storage directory of a patch.
     */
    public static String getPatchStorageDirectoryPath(String oracleHome, String cookedID)
    {
        StringBuffer buff = new StringBuffer(oracleHome);
        buff.append(File.separator).append(PATCH_STORAGE_NAME);
        buff.append(File.separator).append(cookedID);
        return buff.toString();
    }

    /**
     * Returns the OPatch backup directory of a patch.
     */
    public static String getOPatchPatchBackupDirectoryPath(String oracleHome, String cookedID)
    {
        return getOPatchPatchStorageDirectoryPath(oracleHome, cookedID);
    }

    /**
     * Returns the OPatch storage directory of a patch.
     */
    public static String getOPatchPatchStorageDirectoryPath(String oracleHome, String cookedID)
    {
        StringBuffer buff = new StringBuffer(oracleHome);
        buff.append(File.separator).append(OPATCH_STORAGE_NAME);
        buff.append(File.separator).append(cookedID);
        return buff.toString();
    }

    /**
     * Returns the directory of the files OPatch saved before patching them.
     */
    public static String getOPatchRollbackDirectoryPath(String oracleHome, String cookedID)
    {
        return getOPatchPatchStorageDirectoryPath(oracleHome, cookedID) + File.separator + OPATCH_ROLLBACK_DIR_NAME;
    }

    /**
     * Creates and returns a new stage directory into which the session unzips patches.
     */
    public static String getPatchStageDirBaseFileForUnzip(String oracleHome) throws IOException
    {
        File stageBase = new File(oracleHome + File.separator + OMSPATCHER_STORAGE_NAME + File.separator + "stage");
        stageBase.mkdirs();
        String stageBasePath = stageBase.getAbsolutePath();
        if (!stageBase.exists())
            throw new IOException(OLogger.getString(OMSResID.S_OMS_STAGE_DIR_ERROR_NOT_EXIST, new Object[] { stageBasePath }));
        if (!stageBase.isDirectory())
            throw new IOException(OLogger.getString(OMSResID.S_OMS_STAGE_DIR_ERROR_NOT_DIRECTORY, new Object[] { stageBasePath }));
        if (!stageBase.canWrite())
            throw new IOException(OLogger.getString(OMSResID.S_OMS_STAGE_DIR_ERROR_NOT_WRITEABLE, new Object[] { stageBasePath }));

        File stageDir = new File(stageBase, new SimpleDateFormat(DATE_PATTERN).format(new Date()) + "_" + UUID.randomUUID());
        if (!stageDir.mkdirs())
            throw new IOException(OLogger.getString(OMSResID.S_OMS_STAGE_DIR_ERROR_NOT_WRITEABLE, new Object[] { stageBasePath }));
        return stageDir.getCanonicalPath();
    }

    /**
     * Returns the file that maps activity ids to activity files, creating it when absent.
     */
    public static String getPatchActivityMasterFile(String coreOH) throws IOException
    {
        File master = new File(coreOH + File.separator + OMSPATCHER_STORAGE_NAME + File.separator + "activities"
                               + File.separator + "OMSActivityMaster.properties");
        if (!master.exists())
        {
            master.getParentFile().mkdirs();
            master.createNewFile();
        }
        return master.getCanonicalPath();
    }

    public static String getClonedHome()
    {
        return clonedHome;
    }

    public static void setClonedHome(String home)
    {
        clonedHome = home;
    }

    public static String getOriginalHome()
    {
        return originalHome;
    }

    public static void setOriginalHome(String home)
    {
        originalHome = home;
    }

    // --------------------------------------------------------------------------------------------------------
    // Logs, reports, tracking, credentials and the OPatch SDK context

    public static OracleHomeLogMap getOMSOHLogMap()
    {
        return omsOHLogMap;
    }

    public static void setLogFileLocationSpecified(boolean value)
    {
        logFileLocationSpecified = value;
    }

    public static void setSpecifiedLogFileLocation(String loc)
    {
        specifiedLogFileLocation = loc;
    }

    public static void setSpecifiedOLoggerPatchID(String id)
    {
        specifiedOLoggerPatchID = id;
    }

    public static void setSpecifiedOLoggerPatchLoc(String loc)
    {
        specifiedOLoggerPatchLoc = loc;
    }

    public static void setPatchApplicationState(String state)
    {
        patchApplicationState = state;
    }

    /**
     * Creates the execution tracker file of the session in the Oracle home when it is absent.
     */
    public static void setupExecutionTracker(String oracleHome, String trackerFile) throws IOException
    {
        File f = new File(trackerFile);
        if (!f.isAbsolute())
            f = new File(oracleHome, trackerFile);
        if (!f.exists())
        {
            if (f.getParentFile() != null)
                f.getParentFile().mkdirs();
            f.createNewFile();
        }
    }

    /**
     * Returns a new unique id for an OMS patching activity.
     */
    public static String generateOMSActivityID()
    {
        return "OMS_" + UUID.randomUUID().toString();
    }

    public static void setEnvInfo(Properties p)
    {
        envInfo = p;
    }

    public static void addInterviewVariable(String key, String value)
    {
        interviewVariables.put(key, value);
    }

    /**
     * Returns the value given for an interview variable, or null.
     */
    public static String getInterviewVariable(String key)
    {
        return interviewVariables.get(key);
    }

    public static void setSysmanPwd(String pwd)
    {
        sysPassword = pwd;
    }

    /**
     * Returns the SYS password asked for the steps that log in as SYS (zero downtime), else the repository password.
     */
    public static String getSysPassword()
    {
        String sys = interviewVariables.get("SysPassword");
        return sys != null ? sys : sysPassword;
    }

    public static String getLocalHost()
    {
        if (localHost == null)
        {
            try
            {
                localHost = InetAddress.getLocalHost().getHostName();
            }
            catch (IOException e)
            {
                localHost = "localhost";
            }
        }
        return localHost;
    }

    public static void setLocalHost(String host)
    {
        localHost = host;
    }

    public static OPatchContext getOPatchContext()
    {
        return opatchContext;
    }

    public static void setOPatchContext(OPatchContext context)
    {
        opatchContext = context;
    }

    public static OPatchTarget getOPatchTarget()
    {
        return opatchTarget;
    }

    public static void setOPatchTarget(OPatchTarget target)
    {
        opatchTarget = target;
    }

    public static IAnalysisReport getNApplyNRollbackReport()
    {
        return nApplyNRollbackReport;
    }

    public static void setNApplyNRollbackReport(IAnalysisReport analysisReport)
    {
        nApplyNRollbackReport = analysisReport;
    }

    /**
     * Returns the report of the patches an apply rolls back on its own: the apply's NApply report
     * carries their rollback delta files.
     */
    public static IAnalysisReport getAutoRollbackReport()
    {
        return nApplyNRollbackReport;
    }
}
