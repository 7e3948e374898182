package oracle.opatchauto.oms.sdk;

/***
 * 
 * This interface exposes APIs to deal with Apply and Rollback of patches respectively.
 * The operations accept a patching context <code>PatchingContext</code>
 *
 */


public interface PatchingUpdateSession
{
  /**
   * Apply and deploy the patches set in the context.
   * 
   * @param context
   * @return PatchingActivity
   */
  public PatchingActivity applyAndDeployPatches(PatchingContext context) throws PatchingSessionException;
  
  /**
   * Rollback and undeploy the patches set in the context .
   * @param context
   */
  public PatchingActivity rollbackAndUndeployPatches(PatchingContext context) throws PatchingSessionException;
  
  /**
   * In the event of deployment failure this will be used
   * to invoke on the activity to continue where it last left off from
   * 
   * @param context the PatchingContext to recover from
   */
  public PatchingActivity resumeOnFailure(PatchingContext context) throws PatchingSessionException;
}
