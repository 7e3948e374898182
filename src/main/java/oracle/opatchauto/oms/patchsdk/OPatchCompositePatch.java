package oracle.opatchauto.oms.patchsdk;

import java.util.ArrayList;
import java.util.List;

import model.patchmodel.GenericPatch;
import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.PatchType;

/**
 * This class represents an OPatch composite patch: one patch made of several singleton sub-patches
 */
public class OPatchCompositePatch extends GenericPatch
{
    private List<GenericSingletonPatch> subPatches = new ArrayList<GenericSingletonPatch>();

    private String compositeXmlLocation;

    protected OPatchCompositePatch(String patchLocation)
    {
        this.setPatchLocation(patchLocation);
        this.setPatchTool("opatch");
    }

    @Override
    public PatchType getPatchType()
    {
        return PatchType.COMPOSITE;
    }

    /**
     * @return the singleton sub-patches of the composite patch
     */
    public List<GenericSingletonPatch> getSubPatches()
    {
        return subPatches;
    }

    protected void setSubPatches(List<GenericSingletonPatch> subPatches)
    {
        this.subPatches = subPatches;
    }

    /**
     * @return the location of the composite XML of the patch
     */
    public String getCompositeXmlLoc()
    {
        return compositeXmlLocation;
    }

    protected void setCompositeXmlLoc(String compositeXmlLoc)
    {
        this.compositeXmlLocation = compositeXmlLoc;
    }
}
