/*
 * Holds the message identifiers that the OMS patching code passes to OLogger.getString, one public
 * string constant per reported situation. A caller reads a constant, passes it with an optional
 * argument array to OLogger.getString, and prints, logs or throws the returned text, as the
 * rollback prerequisite session does for an unreadable help file or an uninstalled patch. The
 * class has no state and no methods, so the one rule it keeps is that each value stays the
 * identifier the message lookup expects.
 */
package oracle.opatchauto.oms;

/**
 * Only static constants are declared here; nothing creates an instance, and callers reach the
 * fields through the class name.
 */
public class OMSResID 
{
    /**
     * Every field is a compile-time constant, so Java copies its value into each class that reads
     * it; after changing a value, recompile every user or it keeps the old identifier. The values
     * are not kept in numeric order, and no two fields share a value, so each identifier maps back
     * to exactly one name.
     */
    public final static String S_OPATCH_SESSION_FAIL               = "OUI-67073";
    public final static String S_OPATCH_SESSION_PREREQ_FAIL        = "OUI-67074";
    public final static String S_LOAD_INVENTORY_FAILURE            = "OUI-67028";
    /**
     * Looked up with a one-element argument array holding the help file name when the help text
     * resource cannot be read, so the printed message is given that name as its single argument.
     */
    public final static String S_HELP_FILE_NOT_FOUND               = "OUI-67108";
    public final static String S_NO_PATCH_IN_HOME                  = "OUI-67095";
    public final static String S_RETAIN_PERMISSION_FAILED          = "OUI-67729";
    public final static String S_OPATCH_COMPLETED_WITH_WARNINGS    = "OUI-67008";
    public final static String S_BAD_JDK_OPTION                    = "OUI-67118";
    public final static String S_COMMAND_NOT_FOUND                 = "OUI-67143";
    public final static String S_OPATCH_PROMPT_PROCEED             = "OUI-67057";
    public final static String S_COULD_NOT_READ_STDIN              = "OUI-67016";
    public final static String S_SYNTAX_ERROR                      = "OUI-67014";
    public final static String S_NO_INVENTORY_LSINV                = "OUI-67121";
    public final static String S_OPATCH_SESSION_PREP_FAIL          = "OUI-67005";
    public final static String S_DO_NOT_MEET_OUI_VERSION_REQUIREMENT  = "OUI-67114";
    public final static String S_NO_RESTORE                   = "OUI-67035";
    public final static String S_LOG_FILE_COULD_NOT_OPEN    = "OUI-67015";
    public final static String S_ARGUMENT_ERROR             = "OUI-67135";
    public final static String S_OPATCH_LOAD_INVENTORY_CAUSE_1  = "OUI-67064";
    public final static String S_COPY_RIGHT_HEADER          = "OUI-67213";
    public final static String S_SPECIFIED_PATCH_NOT_EXIST                 = "OUI-67735";

    /**
     * The message text is not held here: changing one of these values changes which text the
     * lookup returns, not the wording, so edit the value only together with the matching message
     * entry.
     */
    public final static String S_THROWABLE_MESSAGE          = "OUI-67032";
    public final static String S_STACK_TRACE                = "OUI-67038";
    
    /**
     * These two identifiers, like the FMW interview one further down, come from a range apart from
     * their neighbours; leave them as they are rather than renumbering them into the surrounding
     * sequence.
     */
    public final static String S_FMW_DEFAULT_DOMAIN_NOTFOUND        = "OUI-67831";
    public final static String S_FMW_MULTIPLE_DOMAINS_CONFIGURED    = "OUI-67832";

    public final static String S_SPECIFIED_PATCH_LOCATION_INVALID                 = "OUI-67736";
    /**
     * From here through the rollback failure identifier the numbers rise by one per field in
     * declaration order, so a skipped or repeated number shows up at once when a field is added
     * inside this run.
     */
    public final static String S_APPLY_PATCH_OMS                  = "OUI-67933";
    public final static String S_APPLY_PREREQ_PATCH_OMS           = "OUI-67934";
    public final static String S_COMMIT_OMS_MAP_METADATA          = "OUI-67935";
    public final static String S_ROLLBACK_PATCH_OMS               = "OUI-67936";
    public final static String S_ROLLBACK_PREREQ_PATCH_OMS        = "OUI-67937";
    public final static String S_ROLLBACK_BUNDLE				  = "OUI-67938";
    public final static String S_CHECKING_ADMIN_SERVER_STATUS     = "OUI-67939";
    public final static String S_ADMIN_SERVER_STATUS     		  = "OUI-67940";
    public final static String S_ADMIN_SERVER_STATE_NOT_MATCH     = "OUI-67941";
    public final static String S_ADMIN_SERVER_NOT_HEALTH          = "OUI-67942";
    public final static String S_ADMIN_SERVER_PROTOCOL_ERROR      = "OUI-67943";
    public final static String S_ADMIN_SERVER_HOST_ERROR          = "OUI-67944";
    public final static String S_ADMIN_SERVER_PORT_ERROR          = "OUI-67945";
    public final static String S_ADMIN_SERVER_URL_NOT_VALID       = "OUI-67946";
    public final static String S_CHECKING_REPOSITORY_STATUS       = "OUI-67947";
    public final static String S_REPOS_STATUS_GOOD                = "OUI-67948";
    public final static String S_REPOS_STATUS_BAD                 = "OUI-67949";
    public final static String S_STOP_OMS_INSTANCE                = "OUI-67950";
    public final static String S_START_OMS_INSTANCE               = "OUI-67951";
    /**
     * The lifecycle, MRS and RCU groups share one pattern of command, success, failure and
     * error-output identifiers; a further command of the same kind can keep it by taking four
     * consecutive numbers.
     */
    public final static String S_OMS_LIFECYCLE_COMMAND            = "OUI-67952";
    public final static String S_OMS_LIFECYCLE_SUCCEED            = "OUI-67953";
    public final static String S_OMS_LIFECYCLE_FAILED             = "OUI-67954";
    public final static String S_OMS_LIFECYCLE_ERROR_OUTPUT       = "OUI-67955";
    public final static String S_UPDATE_MRS_COMMAND               = "OUI-67956";
    public final static String S_UPDATE_MRS_SUCCEED               = "OUI-67957";
    public final static String S_UPDATE_MRS_FAILED                = "OUI-67958";
    public final static String S_UPDATE_MRS_ERROR_OUTPUT          = "OUI-67959";
    public final static String S_UPDATE_RCU_COMMAND               = "OUI-67960";
    public final static String S_UPDATE_RCU_SUCCEED               = "OUI-67961";
    public final static String S_UPDATE_RCU_FAILED                = "OUI-67962";
    public final static String S_UPDATE_RCU_ERROR_OUTPUT          = "OUI-67963";
    public final static String S_COMMAND_USER_HOST_INFO           = "OUI-67964";
    public final static String S_MULTI_OMS_UNSUPPORTED            = "OUI-67965";
    public final static String S_CONTINUE_WITH_LOCAL_ONLY         = "OUI-67966";
    public final static String S_FAILED_TO_GET_CONFIGURATION      = "OUI-67967";
    public final static String S_FAILED_TO_GET_EXECUTION_PLAN     = "OUI-67968";

    public final static String S_PATCH_PRE_DEPLOY_FAILURE         = "OUI-67969";
    public final static String S_PATCH_POST_DEPLOY_FAILURE        = "OUI-67970";
    public final static String S_PATCH_APPLICATION_FAILURE        = "OUI-67971";
    public final static String S_PATCH_COMMIT_FAILURE             = "OUI-67972";
    public final static String S_PATCH_RESTORE_FAILURE            = "OUI-67973";
    public final static String S_PATCH_RESTORE_SUCCESSFULLY       = "OUI-67974";
    public final static String S_PATCH_COMMIT_FAILURE_AUTO_MODE   = "OUI-67975";
    public final static String S_RESTORE_PATCH_OMS                = "OUI-67976";
    public final static String S_PATCH_ROLLBACK_FAILURE           = "OUI-67977";
    
    /**
     * The repository manager group reuses the success, failure and error-output pattern but has no
     * command identifier of its own.
     */
    public final static String S_REPMANAGER_ACTION_SUCCEED        = "OUI-67980";
    public final static String S_REPMANAGER_ACTION_FAILED         = "OUI-67981";
    public final static String S_REPMANAGER_ACTION_ERROR_OUTPUT   = "OUI-67982";
    
    public final static String S_OMS_BUNDLE_PATCH_FOUND           = "OUI-67983";
    public final static String S_COMMIT_OMS_MAP_AUTOMATION        = "OUI-67984";
    
    // Auto bundle patch
    public final static String S_SUBSET_OF_BUNDLE_PATCH_ALREADY_APPLIED = "OUI-67985";
    public final static String S_SUBSET_OF_BUNDLE_FOUND                 = "OUI-67986";
    public final static String S_NON_AUTO_BUNDLE_MEMBER_CONFLICT_WITH_AUTO_APPLIED_SINGLETON_PATCH = "OUI-67987";
    public final static String S_SINGLETON_CONFLICT_WITH_AUTO_APPLIED_BUNDLE_MEMBER_PATCH         = "OUI-67988";
    public final static String S_BUNDLE_MEMBER_PATCHES_CONFLICT_WITH_AUTO_APPLIED_BUNDLE_MEMBER_PATCHES   = "OUI-67989";
    public final static String S_SINGLETON_PATCH_CONFLICT_WITH_AUTO_APPLIED_SINGLETON_PATCH       = "OUI-67990";
    public final static String S_AUTO_ROLLBACK_PREREQ_PATCH_OMS   = "OUI-67991";
    /**
     * The numbering jumps here and resumes in a higher range; the numbers in the gap are not
     * assigned to any field in this class.
     */
    public final static String S_MIX_STYLE_PATCHES_FOUND          = "OUI-68002";
    public final static String S_MIX_AUTO_PATCHES_FOUND           = "OUI-68003";
    public final static String S_COMPLETE_REMAIN_PATCHING_STEPS   = "OUI-68004";
    public final static String S_PATCH_ALREADY_BEEN_APPLIED       = "OUI-68005";
    public final static String S_PATCH_ALREADY_BEEN_APPLIED_WITH_ESYSPATCH = "OUI-68006";
    
    public final static String S_OPATCH_UNMARSHAL_ERROR           = "OUI-68009";
    public final static String S_OPATCH_DIFF_CALCULATION_ERROR    = "OUI-68010";
    public final static String S_CHECKING_SWLIB_CONFIGURED        = "OUI-68011";
    public final static String S_PATCH_APPLICATION_PREREQ_CHECKS_FAILURE = "OUI-68012";
    public final static String S_OPATCHAUTO_SCRIPT_NOT_APPLICABLE = "OUI-68013";
    public final static String S_OPATCH_CRS_STACK_DOWN_PROMPT     = "OUI-68014";
    
    public final static String S_NO_SUPPORT_SYSTEM_PATCH          = "OUI-68015";
    public final static String S_NO_APPLICABLE_PATCH_FOUND        = "OUI-68016";

    /**
     * Written as static final rather than final static; Java treats both modifier orders the same,
     * and the value sits apart from the numbers around it.
     */
    public static final String S_FMW_INTERVIEW_PROPERTY_MISSING   = "OUI-67715";
    
    /**
     * From here to the end the numbers rise by one per field in declaration order, except for the
     * dummy entry, whose value comes from a lower range.
     */
    public final static String S_CHECKING_ACTIVE_PROCEDURES       = "OUI-68017";
    
    public final static String S_OPATCHAUTO_PREREQ_PASSED         = "OUI-68018";
    public final static String S_OPATCHAUTO_PREREQ_FAILED         = "OUI-68019";
    public final static String S_LSPATCHES_ALL_NOT_SUPPORTED      = "OUI-68020";
    public final static String S_PREREQ_BUNDLE                    = "OUI-68021";
    public final static String S_MARK_PATCHES_AUTO_EXECUTED       = "OUI-68022";
    public final static String S_OPATCH_AUTO_CALL_WARN            = "OUI-68023";
    public final static String S_OPATCH_NOT_SUPPORT_UNDEPLOY_SOARB  = "OUI-68024";
    public final static String S_OPATCH_NOT_SUPPORT_DEPLOY_JEE_PH = "OUI-68025";
    public final static String S_NO_ARTIFACTS_NO_POST_SCRIPT      = "OUI-68026";
    public final static String S_OUI_PLATFORM_INCOMPATIBLE        = "OUI-68027";
    
    public final static String S_CONTINUE_WITH_SUBSET_PATCHES     = "OUI-68028";
    public final static String S_CHECKING_STAND_BY_OMS_STATUS     = "OUI-68029";
    public final static String S_STAND_BY_OMS_STATUS_BAD          = "OUI-68030";
    public final static String S_SYSTEM_PATCH_ID_ROLLBACK_NOT_SUPPORTED  = "OUI-68031";
    public final static String S_NO_STANDBY_OMS_CONFIGURED_BUT_STANDBY_OPTION_SPECIFIED = "OUI-68032";
    public final static String S_OPATCHAUTO_WITH_STANDBY_SHOULD_RUN_ON_STANDBY = "OUI-68033";
    public final static String S_OPATCHAUTO_WITHOUT_STANDBY_SHOULD_RUN_ON_PRIMARY = "OUI-68034";
    public final static String S_OPATCHAUTO_RECOMMEND_OPERATION = "OUI-68035";    
    public final static String S_ANOTHER_OMS_SYSTEM_CURRENTLY_UP = "OUI-68036";    
    public final static String S_STANDBY_OMS_UNSUPPORTED            = "OUI-68037";
    public final static String S_STANDBY_OMS_PREREQUISITE_STATEMENT = "OUI-68038";
    
    /**
     * The OMS header pair here and the agent header pair near the end have similar names but
     * distinct values, so choose by the OMS or agent prefix.
     */
    public final static String S_OPATCH_AUTO_HEADER                = "OUI-68039";
    public final static String S_OPATCH_AUTO_INFO_HEADER           = "OUI-68040";
    public final static String S_RUN_PREREQ_TO_VERIFY_ACTIVE_FILE_AND_SERVICES  = "OUI-68041";
    public final static String S_STOP_ADMIN_SERVER_FOR_WINDOWS  = "OUI-68042";
 
    // Only when the system patches , oneoff or bundled patches are there in the input
    // this message will be printed.
    public final static String S_CROSS_PATCH_ID_ROLLBACK_NOT_SUPPORTED = "OUI-68043";
    // This message will be printed if the input to opatchauto is only incompatible oneoffs, subpatches , systempatches or any other unsupported patches
    public final static String S_NO_VALID_PATCH_CAN_GO                 = "OUI-68044";
    // Announce the patching steps that will be executed
    public final static String S_ANNOUNCE_STEPS_EXECUTION              = "OUI-68045";
    public final static String S_ANNOUNCE_STEPS_REPORT                 = "OUI-68046";
    // Mention about the locking activity that has to be performed in Windows
    public final static String S_WINDOWS_LOCK_MENTION                  = "OUI-68047";
    public final static String S_PROPERTY_FILE_MISSING                 = "OUI-68048";
    public final static String S_ROLLBACK_EXPLICITLY                 = "OUI-68049";
    /**
     * Looked up with a null argument array by the rollback prerequisite session when a requested
     * ID maps to no installed patch; the returned text is printed, logged and then thrown.
     */
    public final static String S_ROLLBACK_PATCHES_NOT_INSTALLED  	   = "OUI_68050";    
    public final static String S_DUMMY    = "OUI-67124";
    // after all OMS process are shutdown because of the emctl stop oms -all
    public final static String S_STOP_OMS_PROCESSES_SUCCESSFUL  	   = "OUI_68051";
    public final static String S_OMS_STAGE_DIR_ERROR_NOT_EXIST         = "OUI-68052";
    public final static String S_OMS_STAGE_DIR_ERROR_NOT_DIRECTORY     = "OUI-68053";
    public final static String S_OMS_STAGE_DIR_ERROR_NOT_WRITEABLE     = "OUI-68054";
    public final static String S_OMS_SKIP_PATCH_COMP_NO_MATCH          = "OUI-68055";
    public final static String S_OMS_BIT_ONLY                          = "OUI-68056";
    public final static String S_OMS_BIT_ONLY_DEPLOYMENT_WARN          = "OUI-68057";
    public final static String S_OMS_SUB_PATCHES_ALREADY_APPLIED       = "OUI-68058";
    public final static String S_COMPLETE_LOG_REFERENCE                = "OUI-68059";
    public final static String S_PERL_SCRIPT_ERROR                     = "OUI-68060";
    
    /**
     * This last block uses the static final order, which is equivalent, and the final field holds
     * the highest number in the class, so an appended identifier continues after it.
     */
    public static final String    S_ERROR_INCOMPLETE_SESSION	= "OUI-68061";
    public static final String    S_COMPLETE_REMAIN_PATCHING_STEPS_SINGLEOMS	  = "OUI-68062";
    public static final String    S_NO_VALID_AUTO_PATCHES_TO_COMMIT	= "OUI-68063";
    public static final String    S_PRINT_LSPATCHES_RECOMMENDATION_FOR_HOME	= "OUI-68064";
    
    /**
     * These identifiers are named for system patch deployment, sysman password prompting and agent
     * handling, and each keeps a value of its own even where a name echoes an earlier OMS
     * constant, as the two rollback-not-installed fields do.
     */
    public static final String    S_PROMPT_SYSMAN_PASSWORD = "OUI-68065";
    public static final String    S_DEPLOY_SYSTEM_PATCHES = "OUI-68066";
    public static final String    S_MONITOR_LOG_FILE = "OUI-68067";
    public static final String    S_COMMIT_SYSTEM_PATCHES = "OUI-68068";
    public static final String    S_DEPLOY_ONEOFF_PATCHES = "OUI-68069";
    public static final String    S_UPDATE_SYSTEM_PATCH_ID = "OUI-68070";
    public static final String    S_AGENT_OPATCH_AUTO_HEADER = "OUI-68071";
    public static final String    S_AGENT_OPATCH_AUTO_INFO_HEADER = "OUI-68072";
    public static final String    S_AGENT_ROLLBACK_PATCHES_NOT_INSTALLED = "OUI-68073";
    public static final String    S_STOP_AGENT_PROCESS = "OUI-68074";
}
