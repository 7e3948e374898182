package oracle.opatchauto.oms.sdk;

/**
 * 
 * This interface is used by the invoker to ascertain the status of a given operation with a corresponding patch
 * PatchOperationStatus from <code>PatchingActivity</code>
 *
 */

public interface PatchOperationStatus
{
  /**
   * Status of one patch's step, as reported by PatchingActivity.getStatus.
   */
  public ActivityStatus getStatus();
  public String[] getLogFiles();
}
