package oracle.opatchauto.oms.omsdata.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface
 * and Java element interface generated in the
 * oracle.opatchauto.oms.omsdata.jaxb package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: oracle.opatchauto.oms.omsdata.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link AutomationData.DataEntity.ExtraProperty }
     * 
     */
    public AutomationData.DataEntity.ExtraProperty createAutomationDataDataEntityExtraProperty() {
        // Each factory returns a new empty instance: fields are null and lists are created on
        // first access.
        return new AutomationData.DataEntity.ExtraProperty();
    }

    /**
     * Create an instance of {@link AutomationData.DataEntity.Stripe }
     * 
     */
    public AutomationData.DataEntity.Stripe createAutomationDataDataEntityStripe() {
        return new AutomationData.DataEntity.Stripe();
    }

    /**
     * Create an instance of {@link AutomationData }
     * 
     */
    public AutomationData createAutomationData() {
        // JAXBContext.newInstance on the package name finds this @XmlRegistry class, so removing
        // it breaks context creation in OMSDataHelper.
        return new AutomationData();
    }

    /**
     * Create an instance of {@link AutomationData.DataEntity }
     * 
     */
    public AutomationData.DataEntity createAutomationDataDataEntity() {
        return new AutomationData.DataEntity();
    }

}
