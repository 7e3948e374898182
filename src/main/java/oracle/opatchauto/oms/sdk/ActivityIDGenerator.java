package oracle.opatchauto.oms.sdk;

import oracle.opatchauto.oms.OPatchOMSEnv;

/**
 * This class facilitates the ActivityID generation
 */
class ActivityIDGenerator
{
	/**
	 * This method generates an activityID for the patching session
	 * of an OMS
	 *
	 * @return an {@link ActivityID} uniquely identifying the OMS-patching session,
	 * if is called by {@link PatchingSessionType#OMS_PATCHING}, else it will return null.
	 */
	static ActivityID generatedActivityID(PatchingSessionType sessionType)
	{
	   // Any other session type, including null, yields null. The comparison is by reference, so a
	   // null argument does not throw.
	   if(sessionType == PatchingSessionType.OMS_PATCHING)
	   {
           String activityID = OPatchOMSEnv.generateOMSActivityID();
	       return new ActivityID(activityID);
       }
	   else
		  return null;
	}
}
