// Stand-in for the OPlan SDK's IsConfigSupported: the check that OPlan can plan for a configuration; the
// constructor refuses a configuration without entities.
package oracle.oplan.sdk.validation;

import model.SystemInstance;

import oracle.oplan.sdk.ExecutionMode;
import oracle.osysmodel.validation.ConfigValidationException;

public class IsConfigSupported
{
    protected final SystemInstance config;

    protected final ExecutionMode exeMode;

    public IsConfigSupported(SystemInstance config, ExecutionMode exeMode) throws ConfigValidationException
    {
        if (config == null || config.getEntities() == null || config.getEntities().isEmpty())
        {
            throw new ConfigValidationException("The system configuration has no entities; OPlan cannot plan for it.");
        }
        this.config = config;
        this.exeMode = exeMode;
    }
}
