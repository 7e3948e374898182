// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): agent-side blackout action.
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AgentBlackout")
public class AgentBlackout extends ActionType
{
}
