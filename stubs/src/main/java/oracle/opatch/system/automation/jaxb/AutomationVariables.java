// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): the variables an automation prompts for.
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AutomationVariables")
public class AutomationVariables
{
    protected List<Variable> variable;

    public List<Variable> getVariable()
    {
        if (variable == null)
        {
            variable = new ArrayList<Variable>();
        }
        return variable;
    }
}
