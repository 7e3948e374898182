// Stand-in for the system model library's AbstractBaseTarget: the base of every target of a system
// configuration (OMS, Oracle home, host, database...), i.e. of every vertex of an OPlan configuration graph.
package model.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import model.BaseClass;

@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbstractBaseTarget extends BaseClass
{
}
