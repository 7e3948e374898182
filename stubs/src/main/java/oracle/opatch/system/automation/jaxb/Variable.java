// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): one automation variable.
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Variable", propOrder = { "promptUser", "defaultValue" })
public class Variable
{
    @XmlElement(name = "prompt-user")
    protected PromptUser promptUser;
    @XmlElement(name = "default-value")
    protected String defaultValue;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "required")
    protected Boolean required;
    @XmlAttribute(name = "secured")
    protected Boolean secured;

    public PromptUser getPromptUser()
    {
        return promptUser;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public String getName()
    {
        return name;
    }

    public boolean isRequired()
    {
        return required != null && required;
    }

    public boolean isSecured()
    {
        return secured != null && secured;
    }

    /** The question put to the user. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class PromptUser
    {
        @XmlValue
        protected String value;

        public String getValue()
        {
            return value;
        }
    }
}
