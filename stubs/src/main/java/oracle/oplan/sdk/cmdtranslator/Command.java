// Stand-in for the OPlan SDK's Command: the translation of one automation action into the execution steps
// that carry it out on the targets of a configuration graph.
package oracle.oplan.sdk.cmdtranslator;

import java.util.List;

import model.common.AbstractBaseTarget;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;

public abstract class Command
{
    protected ActionType automationAction;

    public Command(ActionType automationAction)
    {
        this.automationAction = automationAction;
    }

    /**
     * The steps of the action on the given targets of the graph.
     */
    public abstract List<ExecutionStep> generateExecutionSteps(ConfigGraph g,
            List<? extends AbstractBaseTarget> actsOnlyOnTargets);

    /**
     * The targets of the graph the action acts on.
     */
    protected abstract List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph g);

    /**
     * The steps of the action on all the targets it acts on.
     */
    public List<ExecutionStep> getExecutionSteps(ConfigGraph g)
    {
        return generateExecutionSteps(g, getApplicableTargets(g));
    }
}
