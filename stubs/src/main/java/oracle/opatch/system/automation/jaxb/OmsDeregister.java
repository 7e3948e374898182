// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): action that deregisters metadata files from an OMS service (emctl deregister).
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OmsDeregister")
public class OmsDeregister extends ActionType
{
    @XmlAttribute(name = "service", required = true)
    protected String service;
    @XmlAttribute(name = "file")
    protected String register;
    @XmlAttribute(name = "file_list")
    protected String registerList;
    @XmlAttribute(name = "plugin-id")
    protected String pluginId;

    public String getService()
    {
        return service;
    }

    public void setService(String value)
    {
        this.service = value;
    }

    public String getRegister()
    {
        return register;
    }

    public void setRegister(String value)
    {
        this.register = value;
    }

    public String getRegisterList()
    {
        return registerList;
    }

    public String getPluginId()
    {
        return pluginId;
    }

    public void setPluginId(String value)
    {
        this.pluginId = value;
    }
}
