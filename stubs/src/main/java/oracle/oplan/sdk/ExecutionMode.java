// Stand-in for the OPlan SDK's ExecutionMode: what the planning engine is asked to do with a configuration
// (this stand-in only plans; the steps are run by the caller).
package oracle.oplan.sdk;

public enum ExecutionMode
{
    PLAN
}
