// Stand-in for the system-patch model library (model.bundle_xml): one sub-patch entry of bundle.xml (location relative to the system patch).
package model.bundle_xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Subpatch
{
    @XmlAttribute(name = "location")
    private String location;

    public String getLocation()
    {
        return location;
    }
}
