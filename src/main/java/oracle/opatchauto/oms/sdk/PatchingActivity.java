package oracle.opatchauto.oms.sdk;

public interface PatchingActivity
{
  public ActivityID getActivityID();

  public ActivityStatus getActivityStatus();

  public int getProgressPercent();
  
  public ActivitySignature getActivitySignature();

  /**
   * 
   * @param id
   *          This id identifies the patch history registered
   */
  public PatchOperationStatus getStatus(String id);
  
  /**
   * Refreshes this handle's state from the stored activity. Failures surface as
   * PatchingSessionException.
   */
  public void reloadActivity() throws PatchingSessionException;
}
