// Stand-in for the system model library's OMSHome: the platform (core) Oracle home of an OMS and the
// plug-in homes deployed in it.
package model.oms;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import model.common.OracleHome;

@XmlAccessorType(XmlAccessType.FIELD)
public class OMSHome extends OracleHome
{
    @XmlElement(name = "pluginHome")
    private List<PluginHome> homePlugins = new ArrayList<PluginHome>();

    public List<PluginHome> getHomePlugins()
    {
        return homePlugins;
    }
}
