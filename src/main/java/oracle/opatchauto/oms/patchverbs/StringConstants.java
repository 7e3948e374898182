/*
 * Holds the element-name strings and the default automation file name used by the patchverbs code.
 * ParserObject uses COMMAND_ACTION_EL, INTERVIEW_EL and the OMS_ names to pick an element list,
 * and AUTOMATION_XML as its default file name.
 */
package oracle.opatchauto.oms.patchverbs;

public class StringConstants
{
	public static final String LIFECYCLE_ACTION_EL = "LifecycleAction";
	public static final String DEPLOY_ACTION_EL = "DeployActions";
	public static final String COMMAND_ACTION_EL = "CommandAction";
	public static final String INTERVIEW_EL = "Interview";
	public static final String SOA_COMPOSITE_CLASS = "SOAComposite";
	public static final String SOA_RB_CLASS = "SOAResourceBundle";
	public static final String BI_CLASS = "BI";
	public static final String IDM_CLASS = "IDM";
	public static final String AGENT_LIFECYCLE_EL = "AgentLifecycleAction";
	public static final String AGENT_BLACKOUT_EL = "AgentBlackOutAction";

	public static final String AUTOMATION_XML = "automation.xml";

	/**
	 * These values must match exactly what callers pass to getAutomationElementsByName, which
	 * compares them with equals.
	 */
	public static final String OMS_LIFECYCLE_EL = "OMSLifecycleAction";
	public static final String OMS_DEREGISTER_EL = "OMSDeregisterAcion";
	public static final String OMS_REGISTER_EL = "OMSRegisterAction";
	public static final String OMS_RCU_APPLY_EL = "OMSRcuApplyAction";
	public static final String OMS_RCU_ROLLBACK_EL = "OMSRcuRollbackAction";
    public static final String OMS_REP_MANAGER_EL = "OMSRepManagerAction";

}
