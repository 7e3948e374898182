// Stand-in for the OPatch SDK's IAnalysisReport: what OPatchTarget.NApplyReport/NRollbackReport found.
package oracle.opatch.opatchsdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IAnalysisReport
{
    /** result of each prerequisite check */
    HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> getPrereqResults();

    /** the patches the apply will install (those installed in the same build are left out) */
    List<OPatchPatch> getNApplyPatches();

    /** the installed patches the operation rolls back */
    List<OPatchPatch> getNRollbackPatches();

    /** patch id -> absolute paths of the home's files the apply writes */
    Map<String, Set> getNApplyDeltaFiles();

    /** patch id -> absolute paths of the home's files the rollback restores or removes */
    Map<String, Set> getNRollbackDeltaFiles();
}
