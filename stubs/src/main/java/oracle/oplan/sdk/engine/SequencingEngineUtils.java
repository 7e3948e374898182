// Stand-in for the OPlan SDK's SequencingEngineUtils: turns the actions of one automation phase, in document
// order, into the sequence of execution steps of that phase.
package oracle.oplan.sdk.engine;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.oplan.sdk.cmdtranslator.Command;
import oracle.oplan.sdk.cmdtranslator.CommandFactory;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlanInternalException;

public class SequencingEngineUtils
{
    /**
     * The steps of the actions, action after action; each action is translated by the factory's commands.
     * @throws OPlanInternalException if no registered command builder accepts an action
     */
    public List<ExecutionStep> sequenceSteps(List<ActionType> actions, CommandFactory factory, Strategy strategy,
            ConfigGraph graph)
    {
        List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
        for (ActionType action : actions)
        {
            Command command = factory.getCommand(action, strategy);
            if (command == null)
            {
                throw new OPlanInternalException("No command translates the automation action "
                        + action.getClass().getSimpleName() + (action.getType() == null ? "" : " of type " + action.getType()));
            }
            steps.addAll(command.getExecutionSteps(graph));
        }
        return steps;
    }
}
