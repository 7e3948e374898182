// Stand-in for the system model library's EM console application of an OMS: the WebLogic managed server
// the EM console runs on.
package model.oms;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import model.fafmw.WLServer;

@XmlAccessorType(XmlAccessType.FIELD)
public class EMConsole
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
