// Stand-in for the system model library's Host: a machine of the system configuration, with its network
// host name and cluster node name.
package model.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Host extends AbstractBaseTarget
{
    @XmlAttribute
    private String hostName;

    @XmlAttribute
    private String nodeName;

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }
}
