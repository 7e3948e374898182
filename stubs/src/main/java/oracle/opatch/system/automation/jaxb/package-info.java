// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): namespace of automation.xsd.
@XmlSchema(namespace = "http://oracle.com/schema/opatch/Automation", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
