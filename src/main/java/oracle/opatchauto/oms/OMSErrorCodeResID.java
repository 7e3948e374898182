package oracle.opatchauto.oms;

/**
 * Contains the OMS patching error code ids.
 */
public class OMSErrorCodeResID
{
    // -------------------------------------------------------------
    // Generic messages
    // -------------------------------------------------------------
    
    // Used when the required inputs can't be obtained
    public static final int S_OMS_PATCH_INTERVIEW_ERROR = 231;

    // Used when the OMS instance domain configuration can't be read
    public static final int S_OMS_PATCH_BUILD_CONFIGURATION_GRAPH_FAILED = 232;
    
    // Used when execution steps can't be generated
    public static final int S_OMS_PATCH_GENERATE_EXECUTION_STEP_FAILED = 239;
    
    // Used when deployment prereq's fail
    public static final int S_OMS_PATCH_DEPLOYMENT_PREREQ_FAILED = 233;

    // Used when the admin server URL check fails
    public static final int S_OMS_PATCH_ADMIN_SERVER_URL_CHECK_ERROR = 234;
    
    /**
     * The ID values are looked up as string keys in OMSErrorCodeErrorMsgRes and
     * OMSErrorCodeRecommendMsgRes, so a new code needs entries there.
     */
    public static final int S_OMS_PATCH_REPOSITORY_CONNECTION_ERROR = 235;
        
    public static final int S_OMS_PATCH_OUI_INVENTORY_READ_ERROR = 236;

    public static final int S_OMS_PATCH_ADMIN_SERVER_STATUS_ERROR = 237;
    
    /**
     * Shares the value 252 with S_OMS_PATCH_AUTO_ROLLBACK_PREREQ_FAILED, so both resolve to the
     * same auto-rollback messages.
     */
    public static final int S_OMS_PATCH_STAND_BY_OMS_STATUS_ERROR = 252;

    public static final int S_OMS_PATCH_PATCH_PREREQ_FAILED = 238;
    
    public static final int S_OMS_PATCH_PATCH_DEPLOY_FAILED = 240;
    
    /**
     * The bundle text for 252 describes auto-rollback prerequisite checks.
     */
    public static final int S_OMS_PATCH_AUTO_ROLLBACK_PREREQ_FAILED = 252;

    // Application and deployment messages
    public static final int S_OMS_PATCH_APPLY_FAILED = 241;
    
    public static final int S_OMS_PATCH_ROLLBACK_FAILED = 242;
    
    public static final int S_OMS_COMMIT_PATCH_MAP_FAILED = 243;
    
    public static final int S_OMS_PATCH_MRS_ARTIFACT_DEPLOY_FAILED = 244;
    
    public static final int S_OMS_PATCH_RCU_ARTIFACT_DEPLOY_FAILED = 245;
    
    public static final int S_OMS_PATCH_LIFECYCLE_FAILED = 246;
    
    public static final int S_OMS_PATCH_REPMANAGER_FAILED = 247;
    
    public static final int S_OMS_PATCH_APPLY_RESTORE_FAILED = 248;
    
    public static final int S_OMS_PATCH_ROLLBACK_RESTORE_FAILED = 249;
    
    /**
     * The 250 text covers registering the automation attribute in the Platform Home inventory.
     */
    public static final int S_OMS_COMMIT_AUTOMATION_MAP_FAILED = 250;
    
    public static final int S_AGENT_PATCH_LIFECYCLE_FAILED = 253;
    
    public static final int S_AGENT_PATCH_BLACK_OUT_FAILED = 251;

    public static final int S_OMS_IDENTICAL_PATCHES_UPDATE_FAILED = 254;
    
}
