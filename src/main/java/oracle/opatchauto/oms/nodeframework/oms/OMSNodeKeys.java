/*
 * Defines string keys that name the nodes and edges of the OMS patching workflow; the class holds
 * only public static final String constants and has no behaviour. Most keys come in node/edge
 * pairs or action/prerequisite pairs that share a stem. Two constants here hold the same value, so
 * anything that matches on the string cannot tell them apart.
 */
package oracle.opatchauto.oms.nodeframework.oms;

public class OMSNodeKeys
{

    /**
     * In this upper-case group each value is the constant name itself, unlike the mixed-case keys
     * further down.
     */
    public static final String           NZDT_CREATE_EDITION_NODE         = "NZDT_CREATE_EDITION_NODE";
    public static final String           NZDT_SWITCH_EDITION_NODE         = "NZDT_SWITCH_EDITION_NODE";
    public static final String           NZDT_ACTIVATE_MRS_NODE           = "NZDT_ACTIVATE_MRS_NODE";
    public static final String           NZDT_RECOMPILE_NODE              = "NZDT_RECOMPILE_NODE";
    public static final String           NZDT_SUBMIT_JOB_NODE             = "NZDT_SUBMIT_JOB_NODE";
    public static final String           NZDT_ACQUIRE_LOCK_NODE           = "NZDT_ACQUIRE_LOCK_NODE";
    public static final String           NZDT_RELEASE_LOCK_NODE           = "NZDT_RELEASE_LOCK_NODE";

    public static final String            START_BLACKOUT_TARGETS_NODE    = "START_BLACKOUT_TARGETS_NODE";
    public static final String            STOP_BLACKOUT_TARGETS_NODE    = "STOP_BLACKOUT_TARGETS_NODE";
    public static final String            PATCH_POST_NZDT_ACTION_NODE    = "PATCH_POST_NZDT_ACTION_NODE";
    public static final String            PATCH_POST_DOWNTIME_ACTION_NODE    = "PATCH_POST_DOWNTIME_ACTION_NODE";

    public static final String            UPD_FLAG_VALUE_NODE = "UPD_FLAG_VALUE_NODE";
    public static final String            RESET_FLAG_VALUE_NODE = "RESET_FLAG_VALUE_NODE";
    public static final String            RESET_JOB_QUEUE_NODE  = "RESET_JOB_QUEUE_NODE";

    /**
     * From here on the values are mixed case and differ from the constant names. Java string
     * comparison is case-sensitive, so it is the exact value, not the constant name, that has to
     * match.
     */
    public static final String           TOP_LEVEL_GC_NODE                   = "Top_Level_GC_Node";
    public static final String           OMS_LOCAL_NODE                      = "OMS_Local_Node";
    public static final String           APPLY_PATCH_NODE                    = "Apply_Patch_Node";
    public static final String           ROLLBACK_PATCH_NODE                 = "Rollback_Patch_Node";

    /**
     * These prerequisite keys mirror the apply and rollback keys above, with an extra
     * conflict-check variant for apply.
     */
    public static final String           APPLY_PATCH_PREREQS_NODE                    = "Apply_Patch_Prerequisites_Node";
    public static final String           ROLLBACK_PATCH_PREREQS_NODE                 = "Rollback_Patch_Prerequisites_Node";
    public static final String           AUTO_ROLLBACKABLE_PREREQS_NODE              = "AUTO_Rollbackable_Prerequisites_Node";
    public static final String           APPLY_PATCH_CONFLICT_PREREQS_NODE = "Apply_Patch_Conflict_Prerequisites_Node";

    public static final String           ROLLBACK_PATCH_OH_MAP_COMMIT_NODE = "Rollback_Patch_OH_Map_Commit_node";
    public static final String           APPLY_PATCH_OH_MAP_COMMIT_NODE = "Apply_Patch_OH_Map_Commit_Node";
    public static final String           APPLY_IDENTICAL_PATCHES_UPDATE_NODE = "Apply_Identical_Patches_Update_Node";

    public static final String           OMS_EDGE                            = "OMS_Edge";
    /**
     * Holds the same value as OMS_LOCAL_NODE, so the two constants act as one key.
     */
    public static final String           OMS_NODE                            = "OMS_Local_Node";
    public static final String           COMMAND_NODE                        = "Generic_Command_node";
    public static final String           COMMAND_EDGE                        = "Generic_Command_edge";

    /**
     * The local and remote apply keys each have a matching prerequisite key. The local and remote
     * rollback keys further down have no such pair.
     */
    public static final String           OMS_LOCAL_APPLY_NODE                = "OMS_Local_Apply_Node";
    public static final String           OMS_LOCAL_APPLY_PREREQ_NODE         = "OMS_Local_Apply_Prerequisites_Node";

    public static final String           OMS_REMOTE_APPLY_NODE               = "OMS_Remote_Apply_Node";
    public static final String           OMS_REMOTE_APPLY_PREREQ_NODE        = "OMS_Remote_Apply_Prerequisites_Node";

    /**
     * The update steps each have a prerequisite node key here and an edge key in the edge group
     * below.
     */
    public static final String           RCU_UPDATE_PREREQS_NODE             = "Rcu_Update_Prerequisites_Node";
    public static final String           RCU_UPDATE_NODE                     = "Rcu_Update_Node";
    public static final String           MRS_UPDATE_PREREQS_NODE             = "MRS_Update_Prerequisites_Node";
    public static final String           MRS_UPDATE_NODE                     = "MRS_Update_Node";

    /**
     * The lifecycle and interview keys get their edge counterparts in the edge group below, except
     * the lifecycle prerequisite, which has none.
     */
    public static final String           OMS_LIFECYCLE_NODE                  = "Oms_Lifecycle_Node";
    public static final String           OMS_LIFECYCLE_PREREQ_NODE           = "Oms_Lifecycle_Prerequisites_Node";
    public static final String           INTERVIEW_NODE                      = "Interview_Node";
    public static final String           INTERVIEW_REP_NODE                  = "Interview_Rep_Node";

    /**
     * From here most checks are declared as a node key and an edge key with the same stem,
     * differing only in the final suffix.
     */
    public static final String           ADMIN_SERVER_PREREQ_NODE            = "Admin_Server_Prerequisites_Node";
    public static final String           ADMIN_SERVER_PREREQ_EDGE            = "Admin_Server_Prerequisites_Edge";

    public static final String           REPOS_PREREQ_NODE                   = "Repository_Prerequisites_Node";
    public static final String           REPOS_PREREQ_EDGE                   = "Repository_Prerequisites_Edge";

    /**
     * OMS_APPLY_EDGE and EXTRA_EDGE have no node key with the same stem in this class.
     */
    public static final String           OMS_APPLY_EDGE                      = "OMS_Apply_Edge";
    public static final String           EXTRA_EDGE                          = "Extra_Edge";

    public static final String           OMS_LIFECYCLE_EDGE                  = "OMS_Lifecycle_Edge";
    /**
     * The update edge values carry an OMS_ prefix that their node values lack, so their stems do
     * not line up exactly.
     */
    public static final String           RCU_UPDATE_EDGE                     = "OMS_Rcu_Update_Edge";
    public static final String           MRS_UPDATE_EDGE                     = "OMS_MRS_Update_Edge";
    public static final String           INTERVIEW_EDGE                      = "Interview_Edge";
    public static final String           INTERVIEW_REP_EDGE                  = "Interview_Rep_Edge";
    public static final String           OMS_LOCAL_ROLLBACK_NODE             = "OMS_Local_Rollback_Node";
    public static final String           OMS_REMOTE_ROLLBACK_NODE            = "OMS_Remote_Rollback_Node";
    public static final String           REP_MANAGER_NODE                    = "OMS_Rep_Manager_Node";
    public static final String           REP_MANAGER_EDGE                    = "OMS_Rep_Manager_Edge";

    public static final String           CHECK_SWLIB_NODE                    = "Check_Swlib_Configuration_Node";
    public static final String           CHECK_SWLIB_EDGE                    = "Check_Swlib_Configuration_Edge";

    public static final String           CHECK_PROCEDURES_NODE               = "Check_Active_Procedures_Node";
    public static final String           CHECK_PROCEDURES_EDGE               = "Check_Active_Procedures_Edge";
    public static final String           STAND_BY_OMS_PREREQ_NODE            = "Check_Stand_By_OMS_Status_Node";
    public static final String           STAND_BY_OMS_PREREQ_EDGE            = "Check_Stand_By_OMS_Status_Edge";

    public static final String           OMS_PREREQ_NODE                     = "OMS_Prereq_Node";
    /**
     * This value's case differs from OMS_PREREQ_NODE's ("omS" against "OMS"), so a lookup that
     * retypes the string in another case will not match.
     */
    public static final String           OMS_PREREQ_EDGE                     = "omS_Prereq_Edge";

    public static final String           STOP_ADMIN_SERVER_NODE              = "stop_admin_server_for_windows_Node";
    public static final String           STOP_ADMIN_SERVER_EDGE              = "stop_admin_server_for_windows_Edge";

    /**
     * The node and edge values for copying the patch differ only in their final word, like the
     * other paired keys.
     */
    public static final String           OMS_COPY_PATCH_NODE                    = "OMS_Copy_Patch_Node";
    public static final String           OMS_COPY_PATCH_EDGE                = "OMS_Copy_Patch_Edge";

}
