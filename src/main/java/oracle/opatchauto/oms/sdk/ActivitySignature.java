package oracle.opatchauto.oms.sdk;

/**
 * This enumeration identifies the patching activities whose status can be queried.
 */
public enum ActivitySignature {

    /** This enumerator is used to check the status for applying the binary part of the 'prereq' */
    APPLY_BINARY_PREREQ,

    /** This enumerator is used to check the status for applying the deployment */
    APPLY_DEPLOY,

    /** This enumerator is used to check the status for rollbacking the binary part of the 'prereq' */
    ROLLBACK_BINARY_PREREQ,

    /** This enumerator is used to check the status for rollbacking the undeployment */
    ROLLBACK_UNDEPLOY,

    /** This enumerator is used to check the status for system patch level entity activity */
    SYSTEM_PATCH_ENTITY,

    /** This enumerator is used to check the status for oneoff patch level entity activity */
    ONEOFF_ENTITY,

    /** This enumeration constant facilitates the status of the issue which caused the
     * patching session to stall/pause.
     */
    RESUME_ON_FAILURE

}
