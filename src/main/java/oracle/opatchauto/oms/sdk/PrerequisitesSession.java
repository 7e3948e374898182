package oracle.opatchauto.oms.sdk;

/**
 * Checks paired with the apply and rollback operations of PatchingUpdateSession. Each returns an
 * activity whose status can be read through PatchingActivity.
 */
public interface PrerequisitesSession
{
    /**
     * Function : runApplyDeployPrerequisites
     * 
     * Description : This function runs the pre-requisite checks for apply patches and returns the activity with last status
     * <p>
     * @param pc - contains parameters,Oracle , session related information
     *  
     * @return <code>PatchingActivity</code>
     */
    public PatchingActivity runApplyDeployPrerequisites(PatchingContext pc) throws PatchingSessionException;
    
    /**
    *
    * Function : runRollbackUndeployPrerequisites
    * 
    * Description : This function is designed to run the pre-requisite checks for roll back phase
    * <p>
    * @param pc - contains parameters,Oracle , session related information
     *  
    * @return <code>PatchingActivity</code>
    */
    public PatchingActivity runRollbackUndeployPrerequisites(PatchingContext pc) throws PatchingSessionException;
}
