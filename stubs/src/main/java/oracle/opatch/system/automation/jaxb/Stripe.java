// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): the homes an action runs on (home-type core or a plug-in).
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Stripe")
public class Stripe
{
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "target-home")
    protected String targetHome;
    @XmlAttribute(name = "home-type")
    protected String homeType;

    public void setName(String value)
    {
        this.name = value;
    }

    public void setTargetHome(String value)
    {
        this.targetHome = value;
    }

    public String getHomeType()
    {
        return homeType;
    }

    public void setHomeType(String value)
    {
        this.homeType = value;
    }
}
