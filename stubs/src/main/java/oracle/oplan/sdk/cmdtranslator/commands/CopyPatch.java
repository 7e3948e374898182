// Stand-in for the OPlan SDK's CopyPatch command: the base of the commands that bring the patch to the
// Oracle homes of other hosts; it acts on the Oracle homes of the action's stripe.
package oracle.oplan.sdk.cmdtranslator.commands;

import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.oplan.sdk.cmdtranslator.Command;
import oracle.oplan.sdk.graphlib.ConfigGraph;

public abstract class CopyPatch extends Command
{
    public CopyPatch(ActionType automationAction)
    {
        super(automationAction);
    }

    @Override
    protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph g)
    {
        return g.getTargets(OracleHome.class, automationAction.getStripe());
    }
}
