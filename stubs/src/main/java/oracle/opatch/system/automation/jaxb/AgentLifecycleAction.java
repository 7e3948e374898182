// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): agent-side lifecycle action.
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AgentLifecycleAction")
public class AgentLifecycleAction extends ActionType
{
}
