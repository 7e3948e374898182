// Stand-in for the system-patch model library (model.bundle_xml): the bundle's automation directory (bundle.xml "automation", location attribute).
package model.bundle_xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Automation
{
    @XmlAttribute(name = "location")
    private String location;
}
