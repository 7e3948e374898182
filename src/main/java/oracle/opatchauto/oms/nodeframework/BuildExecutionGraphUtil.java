package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.BaseClass;
import model.SystemInstance;
import model.oms.OMSSystem;

import oracle.jdbc.driver.OracleDriver;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OpatchAction;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.NodeRestoreVisitor;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.patchsdk.OPatchOMSPatch;
import oracle.oplan.oms.driver.jmx.oms.GCDomainJMXProductDriverConstants;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

/**
 * Helper of BuildExecutionGraph: creates the graph nodes and edges, answers the
 * questions the graph builder asks about the OMS system, picks the steps out of
 * the execution plans and forms the command lines and repository statements the
 * nodes run or print as manual steps.
 */
public class BuildExecutionGraphUtil
{
    // Patches that are rolled back automatically before the new patches go in
    private static String[] patchIdsToBeRolledBack = new String[0];

    // Repository parameter rows used by the patching session (table mgmt_parameters)
    private static final String JOBS_SUSPENDED_PARAMETER = "EM_PATCHING_JOBS_SUSPENDED";
    private static final String UPGRADE_FLAG_PARAMETER   = "EM_PATCHING_UPGRADE_IN_PROGRESS";
    private static final String LCM_LOCK_PARAMETER       = "EM_PATCHING_LCM_LOCK";
    private static final String ADD_OMS_JOB_PARAMETER    = "EM_PATCHING_ADD_OMS_REQUEST";
    private static final String JOB_QUEUE_PARAMETER      = "EM_PATCHING_JOB_QUEUE_PROCESSES";

    // *******************************************************************
    // Graph construction
    // *******************************************************************

    /**
     * Creates a graph node carrying a copy of the given attributes and the
     * visitors that execute and restore it.
     *
     * @param attr attributes of the node
     * @param nev visitor that executes the node, or null for a structural node
     * @param nrv visitor that restores the node, or null
     * @param key unique key of the node
     * @return GraphVertex (a GenericNode)
     */
    public static GraphVertex getNode(Attributes attr, NodeExecuteVisitor nev, NodeRestoreVisitor nrv, String key)
    {
        return new GenericNode(key, attr, nev, nrv);
    }

    /**
     * Creates the directed edge from one node to another.
     *
     * @param from origin node
     * @param to destination node
     * @param attr attributes of the edge (the dependency link number)
     * @param key unique key of the edge
     * @return GraphEdge (a GenericEdge)
     */
    public static GraphEdge getEdge(GraphVertex from, GraphVertex to, Attributes attr, String key)
    {
        return new GenericEdge(from, to, key, attr);
    }

    // *******************************************************************
    // State of the session and of the OMS system
    // *******************************************************************

    /**
     * Stores the patches that the session rolls back automatically.
     *
     * @param patchIds patch IDs
     */
    public static void setPatchIdsToBeRolledBack(String[] patchIds)
    {
        patchIdsToBeRolledBack = (patchIds == null) ? new String[0] : patchIds;
    }

    /**
     * The OMS instances can be patched one after the other only when every patch
     * of the session, the ones applied and the ones rolled back, is OMS rolling
     * installable.
     *
     * @return true if all the patches are OMS rolling
     */
    public static boolean isRollingModeCompatible()
    {
        List<OPatchPatch> patches = new ArrayList<OPatchPatch>();

        OracleHomePatchMap applyMap = OracleHomePatchMapUtil.applyPatchOHMap;
        Iterator<OPatchPatch> itr = (applyMap == null) ? null : applyMap.getListOfOPatchPatches();
        while (itr != null && itr.hasNext())
        {
            patches.add(itr.next());
        }

        OPatchContext oc = OPatchOMSEnv.getOPatchContext();
        List<String> rollbackIds = new ArrayList<String>();
        for (String id : patchIdsToBeRolledBack)
        {
            rollbackIds.add(id);
        }
        String[] userIds = OPatchOMSEnv.getUserSuppliedPatchIDs();
        if ("rollback".equals(OPatchOMSEnv.getSessionType()) && userIds != null)
        {
            for (String id : userIds)
            {
                rollbackIds.add(id);
            }
        }
        for (String id : rollbackIds)
        {
            try
            {
                OPatchPatch installed = (oc == null) ? null : oc.getInstalledActivePatch(id);
                if (installed != null)
                {
                    patches.add(installed);
                }
            }
            catch (Exception e)
            {
                OLogger.printStackTrace(e);
            }
        }

        if (patches.size() == 0)
        {
            return false;
        }

        for (OPatchPatch patch : patches)
        {
            OPatchOMSPatch omsPatch = new OPatchOMSPatch(patch);
            if (!omsPatch.isOMSRolling())
            {
                OLogger.debug("Patch \"" + patch.getPatchId() + "\" is not OMS rolling installable");
                return false;
            }
        }
        return true;
    }

    /**
     * Tells whether the OMS system has standby OMS instances.
     *
     * @param instance model of the OMS system
     * @return true if at least one standby OMS is configured
     */
    public static boolean isStandByOMSConfigured(SystemInstance instance)
    {
        if (instance == null || instance.getEntities() == null)
        {
            return false;
        }
        for (BaseClass entity : instance.getEntities())
        {
            if (entity instanceof OMSSystem)
            {
                OMSSystem omsSystem = (OMSSystem)entity;
                if (omsSystem.getStandByOMSs() != null && omsSystem.getStandByOMSs().size() != 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the repository whether an OMS instance of the site being patched is up.
     * The primary site is the GCDomain, every other domain is a standby site.
     *
     * @param connectionString repository connect descriptor
     * @param username repository user
     * @param password repository password
     * @param standBy true for the standby site
     * @return true if an OMS of the site reports the status OMSUP
     */
    public static boolean isOMSUp(String connectionString, String username, String password, boolean standBy)
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            DriverManager.registerDriver(new OracleDriver());
            conn = DriverManager.getConnection("jdbc:oracle:thin:@" + connectionString, username, password);
            stmt = conn.prepareStatement(GCDomainJMXProductDriverConstants.S_QUERY_ALL_OMS_INSTANCE);
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
                boolean primary = "GCDomain".equals(rs.getString("value"));
                if (primary != standBy && "OMSUP".equals(rs.getString("status")))
                {
                    OLogger.debug("OMS instance \"" + rs.getString("server_name") + "\" on host \""
                                  + rs.getString("host_name") + "\" is up");
                    return true;
                }
            }
            return false;
        }
        catch (Exception e)
        {
            OLogger.printStackTrace(e);
            return false;
        }
        finally
        {
            try
            {
                if (stmt != null)
                    stmt.close();
                if (conn != null)
                    conn.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Tells whether the register file of an MRS artifact is present in the Oracle home,
     * i.e. whether there is something to de-register on rollback.
     *
     * @param oracleHome Oracle home the file path is relative to
     * @param registerFile register file (resolved path)
     * @return true if the file exists
     */
    public static boolean isOmsRegisterPresented(String oracleHome, String registerFile)
    {
        if (registerFile == null || registerFile.trim().equals(""))
        {
            return false;
        }
        File file = new File(registerFile);
        if (!file.isAbsolute())
        {
            file = new File(oracleHome, registerFile);
        }
        return file.exists();
    }

    // *******************************************************************
    // Steps of the execution plans
    // *******************************************************************

    /**
     * @param plan execution plan
     * @return the step that copies the patch to the other OMS hosts, or null
     */
    public static ExecutionStep computeCopyPatchNode(ExecutionPlan plan)
    {
        for (ExecutionStep step : getSteps(new ExecutionPlan[] { plan }))
        {
            ActionType action = step.getAutomationAction();
            if (action instanceof CommandAction && "CopyGCPatch".equals(action.getType()))
            {
                return step;
            }
        }
        return null;
    }

    /**
     * @param plan execution plan
     * @return the step that runs all the patch prerequisite checks, or null
     */
    public static ExecutionStep computePrereqNode(ExecutionPlan plan)
    {
        for (ExecutionStep step : getSteps(new ExecutionPlan[] { plan }))
        {
            ActionType action = step.getAutomationAction();
            if (action instanceof OpatchAction && "all-prereqs".equals(action.getType()))
            {
                return step;
            }
        }
        return null;
    }

    /**
     * The OMS is stopped once for all the plans: before the first step of the
     * automatic rollback plans and of the apply plan.
     *
     * @param autoRbPlans automatic rollback plans
     * @param applyPlan apply (or rollback) plan
     * @return the first stop step, or null
     */
    public static ExecutionStep computeStopNode(ExecutionPlan[] autoRbPlans, ExecutionPlan applyPlan)
    {
        List<ExecutionStep> steps = getLifecycleSteps(autoRbPlans, applyPlan, "stop");
        return steps.isEmpty() ? null : steps.get(0);
    }

    /**
     * The OMS is started once for all the plans: after the last step.
     *
     * @param autoRbPlans automatic rollback plans
     * @param applyPlan apply (or rollback) plan
     * @return the last start step, or null
     */
    public static ExecutionStep computeStartNode(ExecutionPlan[] autoRbPlans, ExecutionPlan applyPlan)
    {
        List<ExecutionStep> steps = getLifecycleSteps(autoRbPlans, applyPlan, "start");
        return steps.isEmpty() ? null : steps.get(steps.size() - 1);
    }

    /**
     * The commands of the step, one per line, as the user would type them.
     *
     * @param step execution step
     * @return command text
     */
    public static String getExecutionStepCommandString(ExecutionStep step)
    {
        StringBuffer buff = new StringBuffer("");
        for (ExecutionStep.Command command : step.getCommand())
        {
            if (command == null || command.getValue() == null || command.getValue().trim().equals(""))
                continue;
            if (buff.length() != 0)
                buff.append("\n");
            buff.append(command.getValue());
        }
        return buff.toString();
    }

    /**
     * The shell commands of the step as one command line to execute; the
     * commands that only prompt the user are left out.
     *
     * @param step execution step
     * @return command line
     */
    public static String getExecutionStepExecCommand(ExecutionStep step)
    {
        StringBuffer buff = new StringBuffer("");
        for (ExecutionStep.Command command : step.getCommand())
        {
            if (command == null || command.getValue() == null || command.getValue().trim().equals(""))
                continue;
            if (command.getType() != null && command.getType().isNonShellPrompt())
                continue;
            if (buff.length() != 0)
                buff.append(" && ");
            buff.append(command.getValue().trim());
        }
        return buff.toString();
    }

    // *******************************************************************
    // Command lines printed as manual steps
    // *******************************************************************

    /**
     * @param oracleHome OMS Oracle home
     * @param apply true for the apply prerequisites, false for rollback
     * @return the checkApplicable command of the session's patch(es)
     */
    public static String getPrereqExecutionStepCommandString(String oracleHome, boolean apply)
    {
        StringBuffer buff = new StringBuffer(getPatcherCommand(oracleHome));
        buff.append(" checkApplicable");
        if (apply)
        {
            buff.append(" -ph ");
            buff.append(OPatchOMSEnv.getPatchloc());
        }
        else
        {
            buff.append(" -id ");
            buff.append(join(OPatchOMSEnv.getUserSuppliedPatchIDs(), null));
        }
        buff.append(getInvPtrLocOption());
        buff.append(" -oh ");
        buff.append(oracleHome);
        return buff.toString();
    }

    /**
     * @return the commands that copy the patch from this host to another OMS host
     */
    public static String getCopyPatchExecutionStepCommandString()
    {
        File patch = new File(OPatchOMSEnv.getPatchloc());
        StringBuffer buff = new StringBuffer("mkdir -p ");
        buff.append(patch.getAbsoluteFile().getParent());
        buff.append("\nscp -r ");
        buff.append(getLocalHostName());
        buff.append(":");
        buff.append(patch.getAbsolutePath());
        buff.append(" ");
        buff.append(patch.getAbsolutePath());
        return buff.toString();
    }

    /**
     * The patch storage of the applied patch holds the backup of the artifacts
     * the automation of another OMS host needs; these commands copy it there.
     *
     * @param cookedPatchId cooked ID of the patch
     * @return the commands, each on its own line
     */
    public static String getCopyPatchCmdForAutomation(String cookedPatchId)
    {
        String storage = OPatchOMSEnv.getPatchStorageDirectoryPath(OPatchOMSEnv.getOracleHome(), cookedPatchId);
        File storageDir = new File(storage);
        StringBuffer buff = new StringBuffer("\nmkdir -p ");
        buff.append(storageDir.getAbsoluteFile().getParent());
        buff.append("\nscp -r ");
        buff.append(getLocalHostName());
        buff.append(":");
        buff.append(storageDir.getAbsolutePath());
        buff.append(" ");
        buff.append(storageDir.getAbsoluteFile().getParent());
        return buff.toString();
    }

    /**
     * @param refOH OMS Oracle home
     * @param po applied patches
     * @return the command that marks the automation of the patches as done
     */
    public static String getCommitStepCommandString(String refOH, OPatchPatch[] po)
    {
        StringBuffer buff = new StringBuffer(getPatcherCommand(refOH));
        buff.append(" commit -id ");
        buff.append(join(getPatchIds(po), null));
        buff.append(getInvPtrLocOption());
        buff.append(" -oh ");
        buff.append(refOH);
        return buff.toString();
    }

    /**
     * @param refOH OMS Oracle home
     * @param po patches of the system patch
     * @return the command that tags the identical installed patches with the system patch
     */
    public static String getIdenticalPatchesUpdateCommandString(String refOH, OPatchPatch[] po)
    {
        String patchLoc = OPatchOMSEnv.getPatchloc();
        if ((patchLoc == null || patchLoc.equals("")) && po != null && po.length != 0)
        {
            patchLoc = po[0].getPatchLocation();
        }
        StringBuffer buff = new StringBuffer(getPatcherCommand(refOH));
        buff.append(" updateIdenticalPatches ");
        buff.append(patchLoc);
        buff.append(getInvPtrLocOption());
        buff.append(" -oh ");
        buff.append(refOH);
        return buff.toString();
    }

    /**
     * The OPatch commands that apply (napply) or roll back (nrollback) one group of sub-patches.
     *
     * @param refOH OMS Oracle home
     * @param curOH Oracle home patched
     * @param idsOrLocs patch locations (apply) or patch IDs (rollback)
     * @param apply true for apply
     * @return the commands
     */
    public static List<String> getPatchingStepCommands(String refOH, String curOH, String[] idsOrLocs, boolean apply)
    {
        List<String> commands = new ArrayList<String>();
        commands.add(getOPatchCommand(curOH, idsOrLocs, apply, true, new ArrayList<String>()));
        return commands;
    }

    /**
     * The OPatch command of one group of sub-patches as printed for the user.
     *
     * @param refOH OMS Oracle home
     * @param curOH Oracle home patched
     * @param idsOrLocs patch locations (apply) or patch IDs (rollback)
     * @param apply true for apply
     * @param local true when the command runs on this host (the session's inventory pointer applies)
     * @param filterOut patch IDs not to name (sub-patches of composite patches)
     * @return the command
     */
    public static String getPatchingStepCommandString(String refOH, String curOH, String[] idsOrLocs, boolean apply,
                                                      boolean local, List<String> filterOut)
    {
        return getOPatchCommand(curOH, idsOrLocs, apply, local, filterOut);
    }

    // *******************************************************************
    // Repository statements run by SimpleJDBCOperation
    // *******************************************************************

    /**
     * @param oracleHome OMS Oracle home
     * @return statement that creates the patching edition
     */
    public static String getNZDTCreateEditionCommand(String oracleHome)
    {
        return "CREATE EDITION " + OPatchOMSEnv.getPatchingEditionName();
    }

    /**
     * After the patch went into the patching edition, the jobs are kept from running.
     *
     * @param oracleHome OMS Oracle home
     * @return statement that suspends the jobs
     */
    public static String getPatchPostNzdtAction(String oracleHome)
    {
        return getSetParameterCommand(JOBS_SUSPENDED_PARAMETER, "1");
    }

    /**
     * @param oracleHome OMS Oracle home
     * @return statement (as SYS) that makes the patching edition the default edition
     */
    public static String getNZDTSwitchEditionCommand(String oracleHome)
    {
        return "ALTER DATABASE DEFAULT EDITION = " + OPatchOMSEnv.getPatchingEditionName();
    }

    /**
     * @param oracleHome OMS Oracle home
     * @return statement that makes the OMS instances use the metadata of the patching edition
     */
    public static String getNZDTActivateMrsCommand(String oracleHome)
    {
        return "UPDATE em_oms_edition_info_e SET prev_edition = curr_edition, curr_edition = '"
               + OPatchOMSEnv.getPatchingEditionName() + "'";
    }

    /**
     * @param oracleHome OMS Oracle home
     * @return statement (as SYS) that recompiles the invalid objects of the repository schema
     */
    public static String getNZDTRecompileCommand(String oracleHome)
    {
        return "BEGIN DBMS_UTILITY.COMPILE_SCHEMA(schema => 'SYSMAN', compile_all => FALSE); END;";
    }

    /**
     * The other OMS instances pick up the request and patch themselves. The
     * statement takes the patch (locations or IDs), the session type and the
     * skip-start flag as bind values.
     *
     * @param oracleHome OMS Oracle home
     * @return statement that submits the patching request
     */
    public static String getSubmitCommand(String oracleHome)
    {
        return "UPDATE mgmt_parameters SET parameter_value = ? || '|' || ? || '|' || ? WHERE parameter_name = '"
               + ADD_OMS_JOB_PARAMETER + "'";
    }

    /**
     * @param oracleHome OMS Oracle home
     * @return statement that blacks out the targets of the local host during patching
     */
    public static String getStartBlackoutTargetCommand(String oracleHome)
    {
        return "UPDATE mgmt_targets SET blackout_status = 1 WHERE host_name = '" + OPatchOMSEnv.getLocalHost() + "'";
    }

    /**
     * @param oracleHome OMS Oracle home
     * @return statement that ends the blackout of the targets of the local host
     */
    public static String getStopBlackoutTargetCommand(String oracleHome)
    {
        return "UPDATE mgmt_targets SET blackout_status = 0 WHERE host_name = '" + OPatchOMSEnv.getLocalHost() + "'";
    }

    /**
     * @param oracleHome OMS Oracle home
     * @return statement that gives the database its job queue processes back
     */
    public static String getResetJobQueueCommand(String oracleHome)
    {
        return "DECLARE processes VARCHAR2(64); BEGIN SELECT parameter_value INTO processes FROM mgmt_parameters"
               + " WHERE parameter_name = '" + JOB_QUEUE_PARAMETER + "';"
               + " EXECUTE IMMEDIATE 'ALTER SYSTEM SET job_queue_processes = ' || processes; END;";
    }

    /**
     * The lifecycle lock is taken only when no other host holds it.
     *
     * @param oracleHome OMS Oracle home
     * @return statement that takes the lock for the local host
     */
    public static String getAcquireLockCommand(String oracleHome)
    {
        String host = OPatchOMSEnv.getLocalHost();
        return "UPDATE mgmt_parameters SET parameter_value = '" + host + "' WHERE parameter_name = '"
               + LCM_LOCK_PARAMETER + "' AND (parameter_value IS NULL OR parameter_value = '" + host + "')";
    }

    /**
     * @param oracleHome OMS Oracle home
     * @return statement that releases the lifecycle lock of the local host
     */
    public static String getReleaseLockCommand(String oracleHome)
    {
        return "UPDATE mgmt_parameters SET parameter_value = NULL WHERE parameter_name = '" + LCM_LOCK_PARAMETER
               + "' AND parameter_value = '" + OPatchOMSEnv.getLocalHost() + "'";
    }

    /**
     * @param oracleHome OMS Oracle home
     * @return statement that flags the repository as being upgraded
     */
    public static String getUpdateFlagCommand(String oracleHome)
    {
        return getSetParameterCommand(UPGRADE_FLAG_PARAMETER, "1");
    }

    /**
     * @param oracleHome OMS Oracle home
     * @return statement that clears the upgrade flag
     */
    public static String getResetFlagCommand(String oracleHome)
    {
        return getSetParameterCommand(UPGRADE_FLAG_PARAMETER, "0");
    }

    /**
     * After the downtime the jobs run again.
     *
     * @param oracleHome OMS Oracle home
     * @return statement that resumes the jobs
     */
    public static String getPatchPostDowntimeAction(String oracleHome)
    {
        return getSetParameterCommand(JOBS_SUSPENDED_PARAMETER, "0");
    }

    // *******************************************************************
    // private helpers
    // *******************************************************************

    private static String getSetParameterCommand(String parameter, String value)
    {
        return "UPDATE mgmt_parameters SET parameter_value = '" + value + "' WHERE parameter_name = '" + parameter + "'";
    }

    private static List<ExecutionStep> getSteps(ExecutionPlan[] plans)
    {
        List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
        for (ExecutionPlan plan : plans)
        {
            if (plan == null || plan.getExecutionPhase() == null)
                continue;
            for (ExecutionPhase phase : plan.getExecutionPhase())
            {
                if (phase.getExecutionStep() != null)
                    steps.addAll(phase.getExecutionStep());
            }
        }
        return steps;
    }

    private static List<ExecutionStep> getLifecycleSteps(ExecutionPlan[] autoRbPlans, ExecutionPlan applyPlan, String type)
    {
        int count = (autoRbPlans == null) ? 0 : autoRbPlans.length;
        ExecutionPlan[] plans = new ExecutionPlan[count + 1];
        for (int i = 0; i < count; i++)
            plans[i] = autoRbPlans[i];
        plans[count] = applyPlan;

        List<ExecutionStep> lifecycleSteps = new ArrayList<ExecutionStep>();
        for (ExecutionStep step : getSteps(plans))
        {
            ActionType action = step.getAutomationAction();
            if (action instanceof OmsLifecycleAction && type.equals(action.getType()))
                lifecycleSteps.add(step);
        }
        return lifecycleSteps;
    }

    private static String getPatcherCommand(String oracleHome)
    {
        return oracleHome + File.separator + "OMSPatcher" + File.separator
               + (OPatchOMSEnv.isWindows() ? "omspatcher.bat" : "omspatcher");
    }

    private static String getOPatchCommand(String oracleHome, String[] idsOrLocs, boolean apply, boolean local,
                                           List<String> filterOut)
    {
        StringBuffer buff = new StringBuffer(oracleHome);
        buff.append(File.separator);
        buff.append("OPatch");
        buff.append(File.separator);
        buff.append(OPatchOMSEnv.isWindows() ? "opatch.bat" : "opatch");
        if (apply)
        {
            // napply takes the common base directory of the patches and their IDs
            List<String> ids = new ArrayList<String>();
            String baseDir = null;
            for (String loc : idsOrLocs)
            {
                File patchDir = new File(loc);
                if (baseDir == null)
                    baseDir = patchDir.getAbsoluteFile().getParent();
                if (filterOut == null || !filterOut.contains(patchDir.getName()))
                    ids.add(patchDir.getName());
            }
            buff.append(" napply ");
            buff.append(baseDir);
            buff.append(" -id ");
            buff.append(join(ids.toArray(new String[ids.size()]), null));
        }
        else
        {
            buff.append(" nrollback -id ");
            buff.append(join(idsOrLocs, filterOut));
        }
        buff.append(" -oh ");
        buff.append(oracleHome);
        if (local)
            buff.append(getInvPtrLocOption());
        return buff.toString();
    }

    private static String getInvPtrLocOption()
    {
        String invPtrLoc = OPatchOMSEnv.getInvPtrLoc();
        if (OPatchOMSEnv.isWindows() || invPtrLoc == null || invPtrLoc.equals(""))
            return "";
        return " -invPtrLoc " + invPtrLoc;
    }

    private static String[] getPatchIds(OPatchPatch[] po)
    {
        if (po == null)
            return new String[0];
        String[] ids = new String[po.length];
        for (int i = 0; i < po.length; i++)
            ids[i] = po[i].getPatchId();
        return ids;
    }

    private static String join(String[] values, List<String> filterOut)
    {
        StringBuffer buff = new StringBuffer("");
        if (values == null)
            return "";
        for (String value : values)
        {
            if (filterOut != null && filterOut.contains(value))
                continue;
            if (buff.length() != 0)
                buff.append(",");
            buff.append(value);
        }
        return buff.toString();
    }

    private static String getLocalHostName()
    {
        try
        {
            return InetAddress.getLocalHost().getCanonicalHostName();
        }
        catch (Exception e)
        {
            return OPatchOMSEnv.getLocalHost();
        }
    }
}
