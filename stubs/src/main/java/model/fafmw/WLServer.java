// Stand-in for the system model library's WLServer: a WebLogic managed server of the system configuration,
// known by its listen address.
package model.fafmw;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import model.common.AbstractBaseTarget;

@XmlAccessorType(XmlAccessType.FIELD)
public class WLServer extends AbstractBaseTarget
{
    @XmlAttribute
    private String listenAddress;

    public String getListenAddress()
    {
        return listenAddress;
    }

    public void setListenAddress(String listenAddress)
    {
        this.listenAddress = listenAddress;
    }
}
