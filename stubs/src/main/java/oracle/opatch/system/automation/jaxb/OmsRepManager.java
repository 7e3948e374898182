// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): action running RepManager with the given verb.
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OmsRepManager")
public class OmsRepManager extends ActionType
{
    @XmlAttribute(name = "action")
    protected String action;

    public String getAction()
    {
        return action;
    }

    public void setAction(String value)
    {
        this.action = value;
    }
}
