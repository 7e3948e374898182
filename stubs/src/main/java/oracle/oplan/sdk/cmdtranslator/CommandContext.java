// Stand-in for the OPlan SDK's CommandContext: the target a command acts on together with the targets joined
// to it, and the properties (Oracle home, owner, host) taken from them.
package oracle.oplan.sdk.cmdtranslator;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import model.common.AbstractBaseTarget;

public class CommandContext
{
    private final List<AbstractBaseTarget> targets = new ArrayList<AbstractBaseTarget>();

    private final Properties properties = new Properties();

    public List<AbstractBaseTarget> getTargets()
    {
        return targets;
    }

    public Properties getProperties()
    {
        return properties;
    }

    /**
     * The first target of the context of the given type, or null.
     */
    public AbstractBaseTarget getFirstTarget(Class<?> type)
    {
        for (AbstractBaseTarget target : targets)
        {
            if (type.isInstance(target))
            {
                return target;
            }
        }
        return null;
    }
}
