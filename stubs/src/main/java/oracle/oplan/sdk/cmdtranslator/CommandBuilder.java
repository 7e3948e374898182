// Stand-in for the OPlan SDK's CommandBuilder: builds the command of an automation action, or returns null
// when the action is not of its kind.
package oracle.oplan.sdk.cmdtranslator;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Strategy;

public interface CommandBuilder<T extends Command>
{
    T getCommand(ActionType action, Strategy strategy);
}
