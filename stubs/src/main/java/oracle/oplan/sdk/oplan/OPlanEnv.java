// Stand-in for the OPlan SDK's environment: the patches and the operation (apply or rollback) of the plan
// being built, and the strategy by which commands reach the hosts (LOCAL: host by host).
package oracle.oplan.sdk.oplan;

import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.Strategy;

public class OPlanEnv
{
    private PatchesBag patchesBag;

    private Operation operation;

    private final Strategy strategy = Strategy.LOCAL;

    public PatchesBag getPatchesBag()
    {
        return patchesBag;
    }

    void setPatchesBag(PatchesBag patchesBag)
    {
        this.patchesBag = patchesBag;
    }

    public Operation getOperation()
    {
        return operation;
    }

    void setOperation(Operation operation)
    {
        this.operation = operation;
    }

    public Strategy getStrategy()
    {
        return strategy;
    }
}
