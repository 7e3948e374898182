// Stand-in for the OPlan SDK's ContextPopulator: builds the context of a command's target from the
// configuration graph (the target first, then the targets joined to it).
package oracle.oplan.sdk.engine;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;

import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.graphlib.ConfigGraph;

public class ContextPopulator
{
    public CommandContext populateContext(ConfigGraph graph, AbstractBaseTarget target)
    {
        CommandContext context = new CommandContext();
        context.getTargets().add(target);
        context.getTargets().addAll(graph.getConnectedTargets(target, AbstractBaseTarget.class));
        for (AbstractBaseTarget t : context.getTargets())
        {
            if (t instanceof OracleHome)
            {
                OracleHome oh = (OracleHome) t;
                putIfKnown(context, "ORACLE_HOME", oh.getPath());
                putIfKnown(context, "ORACLE_HOME_OWNER", oh.getOwner());
            }
            else if (t instanceof Host)
            {
                putIfKnown(context, "HOST_NAME", ((Host) t).getHostName());
            }
        }
        return context;
    }

    private static void putIfKnown(CommandContext context, String name, String value)
    {
        if (value != null && !context.getProperties().containsKey(name))
        {
            context.getProperties().setProperty(name, value);
        }
    }
}
