// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): OPatch-side step (type commit-automation, identical-patches-skip, all-prereqs).
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "OpatchAction")
public class OpatchAction extends ActionType
{
}
