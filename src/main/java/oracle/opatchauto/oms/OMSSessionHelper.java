package oracle.opatchauto.oms;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.BaseClass;
import model.SystemInstance;
import model.fafmw.WLServer;
import model.oms.OMS;
import model.oms.OMSSystem;
import model.patchmodel.PatchPackage;
import model.patchmodel.PatchType;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.invoperation.OMSInventorySession;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nodeframework.oms.OMSConfigurationPrinter;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.opatchauto.oms.syspatchrep.SysPatchUtil;
import oracle.opatchauto.oms.syspatchrep.SystemPatch;

/**
 * Helper functions shared by the OMSPatcher sessions: reading the input
 * patches, version checks, the command lines run for the SDK deployment,
 * ordering of patches and handling of the session log file.
 */
public class OMSSessionHelper
{
    // Marker object of this package, for the OLogger access control
    private static OMSSessionHelper markerObj = new OMSSessionHelper();

    // Execution tracker of a session, relative to the Oracle home
    private static final String EXECUTION_TRACKER_FILE = StringConstants.CENTRAL_LOG_DIR + File.separator + "execution_tracker.properties";

    private OMSSessionHelper()
    {
    }

    /**
     * Returns the minimum OMSPatcher version the system patch needs, as
     * given in its bundle.xml; null or "" when there is no constraint.
     *
     * @param patchTop system patch location
     * @return String
     */
    public static String getMinPatchingToolVersion(String patchTop)
    {
        StringBuffer bundleXml = new StringBuffer(patchTop);
        bundleXml.append(File.separator);
        bundleXml.append("bundle.xml");
        return ESysPatchMetadataCommit.getMinimumOpatchVersion(bundleXml.toString());
    }

    /**
     * Tells whether the given tool version is at least the minimum version.
     * Versions are compared field by field as numbers (13.9.5.0.0); missing
     * fields count as 0.
     *
     * @param toolVersion
     * @param minVersion
     * @return boolean
     */
    public static boolean isVersionCompatible(String toolVersion, String minVersion)
    {
        String[] tool = toolVersion.trim().split("\\.");
        String[] min = minVersion.trim().split("\\.");
        int fields = Math.max(tool.length, min.length);
        for (int i = 0; i < fields; i++)
        {
            long toolField = (i < tool.length) ? Long.parseLong(tool[i].trim()) : 0;
            long minField = (i < min.length) ? Long.parseLong(min[i].trim()) : 0;
            if (toolField != minField)
            {
                return toolField > minField;
            }
        }
        return true;
    }

    /**
     * Returns the cooked id (id and build time) of a patch installed in the
     * Oracle home.
     *
     * @param oracleHomePath
     * @param patchID
     * @return String
     */
    public static String getCookedPatchID(String oracleHomePath, String patchID)
    {
        try
        {
            OPatchContext oc = OPatchContext.getInstance(oracleHomePath, OPatchOMSEnv.getGlobalInvPtrLoc());
            OPatchPatch patch = oc.getInstalledActivePatch(patchID);
            if (patch == null)
            {
                throw new RuntimeException("Patch \"" + patchID + "\" is not installed in Oracle home \"" + oracleHomePath + "\".");
            }
            return patch.getCookedPatchID();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            OLogger.printStackTrace(e);
            throw new RuntimeException(OPatchOMSEnv.getPatcher() + " was not able to read patch \"" + patchID
                    + "\" from the inventory of Oracle home \"" + oracleHomePath + "\".", e);
        }
    }

    /**
     * Prints the configuration of the OMS instance domain.
     *
     * @param instance
     */
    public static void printGCDomainConfigurationGraph(SystemInstance instance)
    {
        OMSConfigurationPrinter.printGCDomainConfigurationGraph(instance);
    }

    /**
     * Closes the log file of the session.
     */
    public static void closeLogFile()
    {
        try
        {
            OPatchOMSACL.invokeOLogger(markerObj, "closeDiskLogFile", null);
        }
        catch (IllegalAccessException e)
        {
            OLogger.printStackTrace(e);
        }
    }

    /**
     * Reopens the given log file of the session, appending to it, with the console level of the session.
     *
     * @param logFile
     * @throws Exception if the log file can't be opened
     */
    public static void reInitLogFile(String logFile) throws Exception
    {
        OPatchOMSACL.invokeOLogger(markerObj, "initJavaLogger",
                new Object[] { "", "", logFile, OLogger.getConsoleLevelName(), "INFO", false, true });
    }

    /**
     * Reads the system patches among the given patch locations, numbering
     * their sub-patches in order.
     *
     * @param patchLocs
     * @return SystemPatch[]
     * @throws Exception if a system patch can't be read
     */
    public static SystemPatch[] getSystemPatches(String[] patchLocs) throws Exception
    {
        List<SystemPatch> sysPatches = new ArrayList<SystemPatch>();
        int serialCount = 0;
        for (String patchLoc : patchLocs)
        {
            if (!ESysPatchSDKHandler.isSystemPatch(patchLoc))
            {
                continue;
            }
            PatchPackage patch = ESysPatchSDKHandler.getPatchInstance(patchLoc);
            List<SubPatch> subPatches = new ArrayList<SubPatch>();
            for (OPatchPatch po : ESysPatchSDKHandler.getPatchObjects(patch))
            {
                SubPatch subPatch = new SubPatch(po);
                subPatch.setSerialCount(++serialCount);
                subPatches.add(subPatch);
            }
            sysPatches.add(new SystemPatch(patch.getPatchID(), patchLoc, subPatches));
        }
        return sysPatches.toArray(new SystemPatch[0]);
    }

    /**
     * Keeps as the skip patch IDs of the session the sub-patches of the system
     * patch that are identical to patches installed in the Oracle home
     * ("Identical in OH"); they get the system patch ID instead of being applied.
     *
     * @param patchLoc system patch location
     * @param oracleHomePath OMS Oracle home
     * @throws Exception if the system patch can't be read
     */
    public static void setIdenticalPatchIDs(String patchLoc, String oracleHomePath) throws Exception
    {
        SystemPatch[] sysPatches = getSystemPatches(new String[] { patchLoc });
        OMSInventorySession invSession = new OMSInventorySession(oracleHomePath);
        invSession.lockAndReadInventory();
        for (SystemPatch sysPatch : sysPatches)
        {
            for (SubPatch subPatch : sysPatch.getSubPatchList())
            {
                OracleHomePatchMapUtil.loadCompatibleHomeForSubPatch(oracleHomePath, subPatch, invSession);
            }
        }
        SysPatchUtil.filterCandidateSubsetsAndIdenticalPatches(sysPatches, null, oracleHomePath);
        List<String> identical = new ArrayList<String>();
        for (SystemPatch sysPatch : sysPatches)
        {
            for (SubPatch subPatch : sysPatch.getSubPatchList())
            {
                if ("Identical in OH".equals(subPatch.getApplicableStatusAsStr()))
                {
                    identical.add(subPatch.getSubPatchID());
                }
            }
        }
        OPatchOMSEnv.setSkipPatchIDs(identical.toArray(new String[0]));
    }

    /**
     * Reads the one-off patches among the given patch locations (those
     * that are not system patches), numbering them after the given count.
     *
     * @param patchLocs
     * @param serialCount the last number given to a sub-patch
     * @return SubPatch[]
     */
    public static SubPatch[] getOneOffPatches(String[] patchLocs, int serialCount)
    {
        List<SubPatch> oneoffs = new ArrayList<SubPatch>();
        for (String patchLoc : patchLocs)
        {
            if (ESysPatchSDKHandler.isSystemPatch(patchLoc))
            {
                continue;
            }
            PatchPackage patch = null;
            try
            {
                patch = ESysPatchSDKHandler.getPatchInstance(patchLoc);
            }
            catch (Exception e)
            {
                OLogger.printStackTrace(e);
                throw new RuntimeException("Location \"" + patchLoc + "\" is not a valid OPatch patch location.");
            }
            for (OPatchPatch po : ESysPatchSDKHandler.getPatchObjects(patch))
            {
                SubPatch oneoff = new SubPatch(po);
                oneoff.setSerialCount(++serialCount);
                oneoffs.add(oneoff);
            }
        }
        return oneoffs.toArray(new SubPatch[0]);
    }

    /**
     * Returns the path with the file separator of this platform.
     *
     * @param path
     * @return String
     */
    public static String getPlatformDependentPath(String path)
    {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /**
     * Returns the OMSPatcher command that applies and deploys a system patch
     * on the OMS of the reference Oracle home, unattended (-silent): with the
     * -property_file of this session it asks the admin server, else it reads
     * the repository password from its standard input, where it is given.
     *
     * @param patchLoc system patch location
     * @param refOH reference (platform) Oracle home
     * @param ignoreAutomation true to apply the binaries only, leaving the automation out
     * @param bitOnly true to apply the binaries only
     * @param oa activity of the deployment
     * @return String
     */
    public static String constructOPatchAutoApplyCommandForExecution(String patchLoc, String refOH,
            boolean ignoreAutomation, boolean bitOnly, OMSActivity oa)
    {
        StringBuffer cmd = new StringBuffer(refOH);
        cmd.append(File.separator);
        cmd.append("OMSPatcher");
        cmd.append(File.separator);
        cmd.append(OPatchOMSEnv.isWindows() ? "omspatcher.bat" : "omspatcher");
        cmd.append(" apply ");
        cmd.append(patchLoc);
        if (bitOnly || ignoreAutomation)
        {
            cmd.append(" -bitonly");
        }
        appendHomeOptions(cmd, refOH);
        cmd.append(" -silent");
        if (OPatchOMSEnv.isPropertyFileSpecified())
        {
            cmd.append(" -property_file ");
            cmd.append(OPatchOMSEnv.getPropertyFile());
        }
        OLogger.debug("Command for activity " + oa.getActivityID() + ": " + cmd.toString());
        return cmd.toString();
    }

    /**
     * Returns the OPatch command that applies a one-off patch to an Oracle home.
     *
     * @param patchLoc one-off patch location
     * @param refOH reference (platform) Oracle home, whose OPatch runs the command
     * @param oracleHomePath Oracle home to patch
     * @param oa activity of the deployment
     * @return String
     */
    public static String constructOPatchNApplyCommandForExecution(String patchLoc, String refOH, String oracleHomePath, OMSActivity oa)
    {
        StringBuffer cmd = new StringBuffer(refOH);
        cmd.append(File.separator);
        cmd.append("OPatch");
        cmd.append(File.separator);
        cmd.append(OPatchOMSEnv.isWindows() ? "opatch.bat" : "opatch");
        cmd.append(" napply ");
        cmd.append(patchLoc);
        cmd.append(" -silent");
        appendHomeOptions(cmd, oracleHomePath);
        OLogger.debug("Command for activity " + oa.getActivityID() + ": " + cmd.toString());
        return cmd.toString();
    }

    private static void appendHomeOptions(StringBuffer cmd, String oracleHomePath)
    {
        cmd.append(" -oh ");
        cmd.append(oracleHomePath);
        String invPtrLoc = OPatchOMSEnv.getInvPtrLoc();
        if (invPtrLoc != null && !invPtrLoc.equals(""))
        {
            cmd.append(" -invPtrLoc ");
            cmd.append(invPtrLoc);
        }
    }

    /**
     * Returns the names of the additional OMS instances (the primary OMS
     * instances on other hosts), separated by '|'; "" if there are none.
     *
     * @return String
     */
    public static String getAddOmsNames()
    {
        StringBuffer names = new StringBuffer("");
        SystemInstance instance = ProductDriverWrapper.getSystemInstance();
        for (BaseClass entity : instance.getEntities())
        {
            if (!(entity instanceof OMSSystem))
            {
                continue;
            }
            for (OMS oms : ((OMSSystem) entity).getPrimaryOMSs())
            {
                WLServer server = oms.getEMConsole().getWLServer();
                if (ProductDriverWrapper.isLocalHost(server.getListenAddress()))
                {
                    continue;
                }
                if (names.length() > 0)
                {
                    names.append("|");
                }
                names.append(server.getName());
            }
        }
        return names.toString();
    }

    /**
     * Orders the patches by their prerequisite and overlay relationships.
     * In apply order a patch comes after the patches it needs; otherwise
     * (rollback order) before them.
     *
     * @param patches
     * @param applyOrder
     * @return OPatchPatch[]
     */
    public static OPatchPatch[] sortOnRelationships(OPatchPatch[] patches, boolean applyOrder)
    {
        Map<String, OPatchPatch> byId = new LinkedHashMap<String, OPatchPatch>();
        for (OPatchPatch patch : patches)
        {
            byId.put(patch.getPatchId(), patch);
        }
        List<OPatchPatch> sorted = new ArrayList<OPatchPatch>();
        for (OPatchPatch patch : patches)
        {
            addAfterBase(patch, byId, sorted, new ArrayList<String>());
        }
        if (!applyOrder)
        {
            java.util.Collections.reverse(sorted);
        }
        return sorted.toArray(new OPatchPatch[0]);
    }

    // Adds the patch after the given patches it depends on (once; a cycle is cut where it closes).
    private static void addAfterBase(OPatchPatch patch, Map<String, OPatchPatch> byId, List<OPatchPatch> sorted, List<String> path)
    {
        if (sorted.contains(patch) || path.contains(patch.getPatchId()))
        {
            return;
        }
        path.add(patch.getPatchId());
        List<String> baseIds = new ArrayList<String>();
        for (String id : patch.getPrereqPatchIDs())
        {
            baseIds.add(id);
        }
        for (String id : patch.getOverLayPatchIDs())
        {
            baseIds.add(id);
        }
        for (String id : baseIds)
        {
            OPatchPatch base = byId.get(id);
            if (base != null)
            {
                addAfterBase(base, byId, sorted, path);
            }
        }
        sorted.add(patch);
    }

    /**
     * Returns the ids, among the given installed patches, to leave out of
     * the printed patching command: the sub-patches of composite patches.
     *
     * @param patchIDs
     * @return List
     */
    public static List<String> getFilterOutPatchIdsForPatchingCmd(String[] patchIDs)
    {
        List<OPatchPatch> patches = new ArrayList<OPatchPatch>();
        OPatchContext oc = OPatchOMSEnv.getOPatchContext();
        try
        {
            for (String patchID : patchIDs)
            {
                OPatchPatch patch = oc.getInstalledActivePatch(patchID);
                if (patch != null)
                {
                    patches.add(patch);
                }
            }
        }
        catch (Exception e)
        {
            OLogger.printStackTrace(e);
            throw new RuntimeException("Failed to get details of the patch from oracle home inventory.", e);
        }
        return getFilterOutPatchIdsForPatchingCmd(patches);
    }

    /**
     * Returns the ids, among the given patches, to leave out of the printed
     * patching command: the sub-patches of composite patches.
     *
     * @param patches
     * @return List
     */
    public static List<String> getFilterOutPatchIdsForPatchingCmd(List<OPatchPatch> patches)
    {
        return getCompositeSubPatchIds(patches.toArray(new OPatchPatch[0]));
    }

    /**
     * Returns the ids of the sub-patches of the composite patches among the
     * given patches (never null).
     *
     * @param patches
     * @return List
     */
    public static List<String> getCompositeSubPatchIds(OPatchPatch[] patches)
    {
        List<String> subPatchIds = new ArrayList<String>();
        for (OPatchPatch patch : patches)
        {
            if (patch == null || !patch.isComposite())
            {
                continue;
            }
            PatchPackage composite = null;
            try
            {
                composite = ESysPatchSDKHandler.getPatchInstance(patch.getPatchLocation());
            }
            catch (Exception e)
            {
                OLogger.printStackTrace(e);
                throw new RuntimeException("Location \"" + patch.getPatchLocation() + "\" is not a valid OPatch patch location.");
            }
            if (composite == null || composite.getPatchType() != PatchType.COMPOSITE)
            {
                continue;
            }
            for (OPatchPatch subPatch : ESysPatchSDKHandler.getPatchObjects(composite))
            {
                if (!subPatch.getPatchId().equals(patch.getPatchId()) && !subPatchIds.contains(subPatch.getPatchId()))
                {
                    subPatchIds.add(subPatch.getPatchId());
                }
            }
        }
        return subPatchIds;
    }

    /**
     * Fails if the cloned home still holds a patching session that has not
     * ended, which re-creating the cloned home would lose.
     *
     * @param clonedHome
     * @throws Exception if a previous session is incomplete
     */
    public static void checkPreviousSessionRemnants(String clonedHome) throws Exception
    {
        SessionTracker tracker = new SessionTracker(clonedHome, clonedHome + File.separator + EXECUTION_TRACKER_FILE);
        if (!tracker.isPrevSessionEnded())
        {
            OLogger.printlnOnLog("Incomplete session of cloned home \"" + clonedHome + "\": " + tracker.getCurrentSessionLogFile());
            throw new Exception(OLogger.getString(OMSResID.S_ERROR_INCOMPLETE_SESSION, new Object[] { tracker.getCurrentSessionLogFile() }));
        }
    }

    /**
     * Records the steps a session leaves to the user (GraphExecution.getRemainSteps) in the
     * execution tracker of the Oracle home, the first of them as failed.
     *
     * @param oracleHomePath
     * @param remainSteps
     * @throws Exception
     */
    public static void recordRemainingSteps(String oracleHomePath, String remainSteps) throws Exception
    {
        File logDir = new File(OLogger.getLogFileLocation()).getParentFile();
        File stepsFile = new File(logDir, "remaining_steps.txt");
        Files.write(stepsFile.toPath(), remainSteps.getBytes());
        SessionTracker tracker = new SessionTracker(oracleHomePath, oracleHomePath + File.separator + EXECUTION_TRACKER_FILE);
        tracker.updateDataToExecutionTracker(new File(logDir, "session.properties").getPath(), OLogger.getLogFileLocation());
        tracker.updateSingleOMSRemainSteps(oracleHomePath, stepsFile, new File(logDir, "remaining_steps.sh").getPath());
    }
}
