/**
 * Places this package's elements in the automation data namespace, with local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://oracle.com/schema/opatch/AutomationData", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.opatchauto.oms.omsdata.jaxb;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
