// Stand-in for the system model library's EM platform application of an OMS: the WebLogic managed server
// the OMS platform (PBS) runs on.
package model.oms;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import model.fafmw.WLServer;

@XmlAccessorType(XmlAccessType.FIELD)
public class EMplatform
{
    private WLServer wlServer;

    public WLServer getWLServer()
    {
        return wlServer;
    }

    public void setWLServer(WLServer wlServer)
    {
        this.wlServer = wlServer;
    }
}
