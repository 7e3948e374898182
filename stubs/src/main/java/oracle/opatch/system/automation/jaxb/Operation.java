// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): the patching operation an automation belongs to.
package oracle.opatch.system.automation.jaxb;

public enum Operation
{
    APPLY,
    ROLLBACK
}
