// Stand-in for the system-patch model library (model.bundle_xml): the target system type a bundle is for (bundle.xml "system", type attribute).
package model.bundle_xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class TargetType
{
    @XmlAttribute(name = "type")
    private String type;
}
