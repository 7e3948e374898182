// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): a key of messages.properties.
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserMessage")
public class UserMessage
{
    @XmlAttribute(name = "property-key", required = true)
    protected String propertyKey;

    public String getPropertyKey()
    {
        return propertyKey;
    }

    public void setPropertyKey(String value)
    {
        this.propertyKey = value;
    }
}
