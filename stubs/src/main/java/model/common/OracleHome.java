// Stand-in for the system model library's OracleHome: an Oracle home of the system configuration (its
// directory, home type, owner) and the hosts it lives on.
package model.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class OracleHome extends AbstractBaseTarget
{
    @XmlAttribute
    private String path;

    @XmlAttribute
    private String homeType;

    @XmlAttribute
    private String owner;

    @XmlElement(name = "host")
    private List<Host> hosts = new ArrayList<Host>();

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getHomeType()
    {
        return homeType;
    }

    public void setHomeType(String homeType)
    {
        this.homeType = homeType;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public List<Host> getHosts()
    {
        return hosts;
    }

    public void setHosts(List<Host> hosts)
    {
        this.hosts = hosts;
    }
}
