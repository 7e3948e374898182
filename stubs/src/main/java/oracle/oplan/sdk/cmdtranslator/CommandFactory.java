// Stand-in for the OPlan SDK's CommandFactory: the command builders a product plug-in registers
// (constructables); an action is translated by the first builder that accepts it.
package oracle.oplan.sdk.cmdtranslator;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Strategy;

public abstract class CommandFactory
{
    protected List<CommandBuilder> constructables = new ArrayList<CommandBuilder>();

    /**
     * The command of the first registered builder that accepts the action, or null if none does.
     */
    public Command getCommand(ActionType action, Strategy strategy)
    {
        for (CommandBuilder builder : constructables)
        {
            Command command = builder.getCommand(action, strategy);
            if (command != null)
            {
                return command;
            }
        }
        return null;
    }
}
