// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): one phase (pre/patch/post) holding actions in document order.
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PatchingPhase", propOrder = { "action" })
public class PatchingPhase
{
    @XmlElementRef(name = "action", namespace = "http://oracle.com/schema/opatch/Automation", type = JAXBElement.class)
    protected List<JAXBElement<? extends ActionType>> action;
    @XmlAttribute(name = "phase-type")
    protected String phaseType;

    public List<JAXBElement<? extends ActionType>> getAction()
    {
        if (action == null)
        {
            action = new ArrayList<JAXBElement<? extends ActionType>>();
        }
        return action;
    }

    public String getPhaseType()
    {
        return phaseType;
    }

    public void setPhaseType(String value)
    {
        this.phaseType = value;
    }
}
