package oracle.opatchauto.oms.sdk;

import oracle.opatchauto.oms.sdk.omspatchexceptions.OMSPatchingSessionException;

/**
 * A factory class provided for creating an instance of {@code PatchingSession} 
 * 
 *
 */
public class PatchingSessionFactory
{
  /*
   * This method returns a patching session corresponding to the OMS patching session type.
   */
  public static PatchingSession getInstance(PatchingSessionType sessionType)
  {
      // Any other value, including null, gets null.
      if (sessionType == PatchingSessionType.OMS_PATCHING)
      {
        return OMSPatchingSession.getInstance();
      }
      return null;
  }
  
  /**
   * 
   * @param activityID
   *          activityID which maps to an activity
   * 
   * The use case we have in mind for this is the case when you would have done an applyAndDeployPatches via 
   * the tool / UI or something and you crashed. However when you wake up you are given an activityID to find what the status is
   */
  public static PatchingActivity getCreatedActivity(PatchingSessionType sessionType,String activityID,String oracleHomePath) throws PatchingSessionException
  {
    // Every failure, including a null activity, is rethrown as OMSPatchingSessionException with
    // the original message and stack trace. Other session types return null. The activity keeps
    // the signature stored with it.
    if (sessionType == PatchingSessionType.OMS_PATCHING)
    {
      try
      {
        PatchingActivity pActivity = OMSPatchingActivity.getOMSActivity(new ActivityID(activityID),oracleHomePath);
        if (pActivity == null)
        {
          String errorMsg = "Activity is <null>. Please check if you passed an already created activityID";
          throw new OMSPatchingSessionException(errorMsg);
        }
        return pActivity;
      }
      catch (Exception e)
      {
        PatchingSessionException re  = new OMSPatchingSessionException(e.getMessage());
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
    }
    return null;
  }
}
