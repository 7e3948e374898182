// Stand-in for the OPlan SDK's ApplicabilityTarget: a product plug-in's mapping of the target types a patch
// applies to onto the names OPlan recognizes.
package oracle.oplan.sdk.patch;

import java.util.List;

import oracle.osysmodel.patchsdk.PatchPackageException;

public abstract class ApplicabilityTarget
{
    /**
     * The OPlan target a patch applies to when it names none.
     */
    public abstract String getDefaultApplicableTarget();

    /**
     * The OPlan names of the given target types (unknown ones are left out).
     */
    public abstract List<String> makeOPlanRecognizedApplicableTargetsList(List<String> applicableTargets)
            throws PatchPackageException;
}
