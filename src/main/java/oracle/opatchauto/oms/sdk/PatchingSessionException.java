/*
 * Checked exception carrying an error message and, optionally, the ActivityID it concerns.
 */
package oracle.opatchauto.oms.sdk;

public class PatchingSessionException extends Exception
{

  private String errorMsg = "";
  /**
   * Null until setActivityID is called.
   */
  private ActivityID aID = null;
  
  public PatchingSessionException(String errorMsg)
  {
    super(errorMsg);
    this.errorMsg = errorMsg;
  }
  
  public void setActivityID(ActivityID aID)
  {
    this.aID = aID;
  }
  
  public ActivityID getActivityID()
  {
    return aID;
  }
  
  public String getErrorMessge()
  {
    return errorMsg;
  }
}
