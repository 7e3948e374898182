// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): one script of a command action with its parameters.
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Command", propOrder = { "source", "parameter" })
public class Command
{
    @XmlElement(required = true)
    protected Source source;
    protected List<String> parameter;

    public Source getSource()
    {
        return source;
    }

    public List<String> getParameter()
    {
        if (parameter == null)
        {
            parameter = new ArrayList<String>();
        }
        return parameter;
    }

    /** Path of the script. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Source
    {
        @XmlValue
        protected String value;

        public String getValue()
        {
            return value;
        }
    }
}
