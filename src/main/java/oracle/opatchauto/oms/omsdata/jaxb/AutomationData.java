package oracle.opatchauto.oms.omsdata.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB reads and writes the fields directly, so the accessors are not called
 * during unmarshalling. Elements live in the namespace set in package-info.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dataEntity"
})
@XmlRootElement(name = "AutomationData")
public class AutomationData {

    // Each data_entity child becomes one list entry, in document order. The element is marked
    // required, but only schema validation enforces that, so unvalidated input can leave the list
    // empty.
    @XmlElement(name = "data_entity", required = true)
    protected List<DataEntity> dataEntity;

    /**
     * Gets the value of the dataEntity property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dataEntity property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDataEntity().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AutomationData.DataEntity }
     * 
     * 
     */
    public List<DataEntity> getDataEntity() {
        // Created on first access, so callers never get null even when the XML had no data_entity
        // elements.
        if (dataEntity == null) {
            dataEntity = new ArrayList<DataEntity>();
        }
        return this.dataEntity;
    }


    // Child elements are bound in the order stripe, then extra-property. Tag, key and data are
    // attributes, not elements.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "stripe",
        "extraProperty"
    })
    public static class DataEntity {

        // There is no @XmlElement here, so the element name defaults to the field name "stripe".
        // Null when the element is absent.
        protected Stripe stripe;
        @XmlElement(name = "extra-property")
        protected List<ExtraProperty> extraProperty;
        // Attribute text is matched against the XmlEnumValue strings of AutomationTagValue, not
        // the constant names.
        @XmlAttribute(name = "automation_tag")
        protected AutomationTagValue automationTag;
        // Attributes are optional in this mapping, so key and data may be null.
        @XmlAttribute(name = "key")
        protected String key;
        @XmlAttribute(name = "data")
        protected String data;

        /**
         * Gets the value of the stripe property.
         * 
         * @return
         *     possible object is
         *     {@link Stripe }
         *     
         */
        public Stripe getStripe() {
            return stripe;
        }

        /**
         * Sets the value of the stripe property.
         * 
         * @param value
         *     allowed object is
         *     {@link Stripe }
         *     
         */
        public void setStripe(Stripe value) {
            this.stripe = value;
        }

        /**
         * Gets the value of the extraProperty property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the extraProperty property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getExtraProperty().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link AutomationData.DataEntity.ExtraProperty }
         * 
         * 
         */
        public List<ExtraProperty> getExtraProperty() {
            // Created on first access, so callers never get null when no extra-property elements
            // were present.
            if (extraProperty == null) {
                extraProperty = new ArrayList<ExtraProperty>();
            }
            return this.extraProperty;
        }

        /**
         * Gets the value of the automationTag property.
         * 
         * @return
         *     possible object is
         *     {@link AutomationTagValue }
         *     
         */
        public AutomationTagValue getAutomationTag() {
            return automationTag;
        }

        /**
         * Sets the value of the automationTag property.
         * 
         * @param value
         *     allowed object is
         *     {@link AutomationTagValue }
         *     
         */
        public void setAutomationTag(AutomationTagValue value) {
            this.automationTag = value;
        }

        /**
         * Gets the value of the key property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getKey() {
            return key;
        }

        /**
         * Sets the value of the key property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setKey(String value) {
            this.key = value;
        }

        /**
         * Gets the value of the data property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getData() {
            return data;
        }

        /**
         * Sets the value of the data property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setData(String value) {
            this.data = value;
        }


        // Carries its content only as the attributes property-key and property-value. Either may
        // be null.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ExtraProperty {

            @XmlAttribute(name = "property-key")
            protected String propertyKey;
            @XmlAttribute(name = "property-value")
            protected String propertyValue;

            /**
             * Gets the value of the propertyKey property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPropertyKey() {
                return propertyKey;
            }

            /**
             * Sets the value of the propertyKey property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPropertyKey(String value) {
                this.propertyKey = value;
            }

            /**
             * Gets the value of the propertyValue property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPropertyValue() {
                return propertyValue;
            }

            /**
             * Sets the value of the propertyValue property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPropertyValue(String value) {
                this.propertyValue = value;
            }

        }


        // Identified by the name, target-home and home-type attributes, which
        // OMSDataUtils.isStripeEquals compares. Any of them may be null.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Stripe {

            @XmlAttribute(name = "name")
            protected String name;
            @XmlAttribute(name = "target-home")
            protected String targetHome;
            @XmlAttribute(name = "home-type")
            protected String homeType;

            /**
             * Gets the value of the name property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setName(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the targetHome property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTargetHome() {
                return targetHome;
            }

            /**
             * Sets the value of the targetHome property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTargetHome(String value) {
                this.targetHome = value;
            }

            /**
             * Gets the value of the homeType property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getHomeType() {
                return homeType;
            }

            /**
             * Sets the value of the homeType property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setHomeType(String value) {
                this.homeType = value;
            }

        }

    }

}
