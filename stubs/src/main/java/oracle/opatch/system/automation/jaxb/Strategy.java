// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): how OPlan runs a command on the hosts (dcli fan-out or locally).
package oracle.opatch.system.automation.jaxb;

public enum Strategy
{
    DCLI,
    LOCAL
}
