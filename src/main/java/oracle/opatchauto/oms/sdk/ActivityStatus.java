package oracle.opatchauto.oms.sdk;

/**
 * Status of a patching activity and of each of its steps.
 * <p>
 * The value orders the statuses by precedence: a step that completed with
 * failure stays failed, whatever a later update reports.
 */
public enum ActivityStatus
{
    NOT_STARTED(0),
    IN_PROGRESS(1),
    COMPLETED_WITH_SUCCESS(2),
    COMPLETED_WITH_FAILURE(3);

    private final int value;

    ActivityStatus(int value)
    {
        this.value = value;
    }

    /**
     * Returns the precedence of this status.
     *
     * @return int
     */
    public int getValue()
    {
        return value;
    }
}
