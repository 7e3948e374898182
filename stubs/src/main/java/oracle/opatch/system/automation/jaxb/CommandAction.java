// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): action running scripts.
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommandAction", propOrder = { "command" })
public class CommandAction extends ActionType
{
    protected List<Command> command;

    public List<Command> getCommand()
    {
        if (command == null)
        {
            command = new ArrayList<Command>();
        }
        return command;
    }
}
