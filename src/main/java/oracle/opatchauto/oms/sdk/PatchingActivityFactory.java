/*
 * Static lookup taking an activity identifier and a session type.
 */
package oracle.opatchauto.oms.sdk;

public class PatchingActivityFactory
{
  public static PatchingActivity getPatchingActivity(String activityID, PatchingSessionType sessionType)
  {
    return null;
  }
}
