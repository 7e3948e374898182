// Stand-in for the OPlan execution API's ExecutionPhase: the steps of one phase of a plan (before, during or
// after the patch is applied or rolled back), in the order they run.
package oracle.oplan.sdk.exec.api;

import java.util.ArrayList;
import java.util.List;

public class ExecutionPhase
{
    public enum PhaseType
    {
        PRE_PATCH,
        PATCH,
        POST_PATCH
    }

    private final PhaseType phaseType;

    private final List<ExecutionStep> executionStep = new ArrayList<ExecutionStep>();

    public ExecutionPhase(PhaseType phaseType)
    {
        this.phaseType = phaseType;
    }

    public PhaseType getPhaseType()
    {
        return phaseType;
    }

    public List<ExecutionStep> getExecutionStep()
    {
        return executionStep;
    }
}
