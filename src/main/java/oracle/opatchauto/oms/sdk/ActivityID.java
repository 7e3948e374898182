package oracle.opatchauto.oms.sdk;

/**
 *  ActivityID is a unique identifier to represent the Session of a given
 *  patching.
 */
public class ActivityID
{
    private String activityIDStr = "";

	/**
      * Creates an instance of ActivityID.
      */
    private ActivityID() { }

	/**
	 * Creates a unique identifier object using the String representation of it.
	 * @param activityID as a string.
	 */
	protected ActivityID(String activityID)
	{
       activityIDStr = activityID;
	}

    /**
     * Returns the string representation of the ActivityID.
     *
     * @return the string representation of the ActivityID.
     */
    public String getActivityIdentifier()
	{
       return activityIDStr;
	}
}
