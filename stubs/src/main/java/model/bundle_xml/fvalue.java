// Stand-in for the system-patch model library (model.bundle_xml): the bundle's hash function and the minimum OPatch version it needs.
package model.bundle_xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class fvalue
{
    @XmlAttribute(name = "function")
    private String function;
    @XmlAttribute(name = "min_opatch_version")
    private String minOpatchVersion;

    public String getFunction()
    {
        return function;
    }

    public String getMinOpatchVersion()
    {
        return minOpatchVersion;
    }
}
