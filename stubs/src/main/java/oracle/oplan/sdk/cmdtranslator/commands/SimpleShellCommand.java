// Stand-in for the OPlan SDK's SimpleShellCommand: a command whose step on each Oracle home of the action's
// stripe runs the shell command lines the subclass gives for that home's context.
package oracle.oplan.sdk.cmdtranslator.commands;

import java.util.ArrayList;
import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.oplan.sdk.cmdtranslator.Command;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.cmdtranslator.CommandUtils;
import oracle.oplan.sdk.engine.ContextPopulator;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;

public abstract class SimpleShellCommand extends Command
{
    public SimpleShellCommand(ActionType automationAction)
    {
        super(automationAction);
    }

    /**
     * The command lines to run in the given context.
     */
    public abstract List<String> getShellCommands(CommandContext context);

    @Override
    public List<ExecutionStep> generateExecutionSteps(ConfigGraph g, List<? extends AbstractBaseTarget> actsOnlyOnTargets)
    {
        List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
        for (AbstractBaseTarget target : actsOnlyOnTargets)
        {
            CommandContext context = new ContextPopulator().populateContext(g, target);
            ExecutionStep step = CommandUtils.getStepWithContext(automationAction, context);
            for (String cmd : getShellCommands(context))
            {
                step.getCommand().add(new ExecutionStep.Command(cmd));
            }
            steps.add(step);
        }
        return steps;
    }

    @Override
    protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph g)
    {
        return g.getTargets(OracleHome.class, automationAction.getStripe());
    }
}
