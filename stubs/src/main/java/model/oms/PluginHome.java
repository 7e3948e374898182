// Stand-in for the system model library's PluginHome: the Oracle home of a plug-in deployed in an OMS home
// (its name is the plug-in id).
package model.oms;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import model.common.OracleHome;

@XmlAccessorType(XmlAccessType.FIELD)
public class PluginHome extends OracleHome
{
}
