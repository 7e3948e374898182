// Stand-in for the OPlan SDK's bag of patches: the patches OPlan plans for; the first one is the primary patch.
package oracle.oplan.sdk.oplan;

import java.util.ArrayList;
import java.util.List;

import model.patchmodel.PatchPackage;

public class PatchesBag
{
    private final List<PatchPackage> bagContents;

    public PatchesBag(List<PatchPackage> patches)
    {
        bagContents = new ArrayList<PatchPackage>(patches);
    }

    public List<PatchPackage> getBagContents()
    {
        return bagContents;
    }

    public PatchPackage getPrimaryPatchPackage()
    {
        return bagContents.isEmpty() ? null : bagContents.get(0);
    }
}
