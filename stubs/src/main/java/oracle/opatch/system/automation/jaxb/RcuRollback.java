// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): action that rolls back the repository (RCU) SQL of a patch; type is before/after.
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RcuRollback")
public class RcuRollback extends ActionType
{
    @XmlAttribute(name = "rcu-reference")
    protected String rcuReference;
    @XmlAttribute(name = "plugin-home")
    protected String pluginHome;

    public String getRcuReference()
    {
        return rcuReference;
    }

    public void setRcuReference(String value)
    {
        this.rcuReference = value;
    }

    public String getPluginHome()
    {
        return pluginHome;
    }

    public void setPluginHome(String value)
    {
        this.pluginHome = value;
    }
}
