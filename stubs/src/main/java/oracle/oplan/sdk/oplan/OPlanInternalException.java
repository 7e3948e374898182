// Stand-in for the OPlan SDK's OPlanInternalException: an unchecked failure while OPlan builds a plan.
package oracle.oplan.sdk.oplan;

public class OPlanInternalException extends RuntimeException
{
    public OPlanInternalException(String message)
    {
        super(message);
    }
}
