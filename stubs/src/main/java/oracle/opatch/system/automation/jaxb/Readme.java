// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): title and message keys (looked up in messages.properties) shown for an action.
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Readme", propOrder = { "title", "message" })
public class Readme
{
    @XmlElement(required = true)
    protected UserMessage title;
    @XmlElement(required = true)
    protected UserMessage message;

    public UserMessage getTitle()
    {
        return title;
    }

    public void setTitle(UserMessage value)
    {
        this.title = value;
    }

    public UserMessage getMessage()
    {
        return message;
    }

    public void setMessage(UserMessage value)
    {
        this.message = value;
    }
}
