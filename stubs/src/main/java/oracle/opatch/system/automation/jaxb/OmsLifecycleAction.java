// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): stops or starts the OMS (type stop/start).
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "OmsLifecycleAction")
public class OmsLifecycleAction extends ActionType
{
}
