/*
 * Keeps a list of distinct PatchRep objects: instances come from getOMSPatchesContext, patches are
 * added through addPatches, and the list is read back as an array copy.
 */
package oracle.opatchauto.oms.sdk;

import java.util.ArrayList;
import java.util.List;

public class OMSPatchesContext implements PatchesContext {
    private List<PatchRep> patches = new ArrayList<PatchRep>();

    // instantiation via the static method
    private OMSPatchesContext()
    {

    }

    protected static PatchesContext getOMSPatchesContext()
    {
        return new OMSPatchesContext();
    }

    /**
     * Returns a new array on each call, so changing the array leaves the stored list unchanged.
     */
    public PatchRep[] getPatches() {
        if( patches != null )
        {
            PatchRep[] patchAsArr = new PatchRep[patches.size()];
            patches.toArray(patchAsArr);
            return patchAsArr;
        }
        else
            return new PatchRep[0];
    }

    public void resetPatches() {
        patches.clear();
    }

    /**
     * Duplicates are detected by contains, which uses PatchRep equals, so adding an equal patch
     * twice leaves size at one.
     */
    public void addPatches(PatchRep patch) {
        if(!patches.contains(patch))
            patches.add(patch);
    }

    public int size() {
        return patches.size();
    }
}
