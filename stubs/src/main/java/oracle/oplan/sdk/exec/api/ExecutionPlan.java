// Stand-in for the OPlan execution API's ExecutionPlan: the phases (pre-patch, patch, post-patch) OPlan
// generated for the patches and the operation.
package oracle.oplan.sdk.exec.api;

import java.util.ArrayList;
import java.util.List;

public class ExecutionPlan
{
    private final List<ExecutionPhase> executionPhase = new ArrayList<ExecutionPhase>();

    public List<ExecutionPhase> getExecutionPhase()
    {
        return executionPhase;
    }
}
