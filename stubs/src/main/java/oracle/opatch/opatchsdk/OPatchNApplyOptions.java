// Stand-in for the OPatch SDK's OPatchNApplyOptions: the options of a multi-patch apply (napply).
package oracle.opatch.opatchsdk;

/**
 * Options of {@link OPatchTarget#NApplyReport}. As with "opatch napply -skip_subset -skip_duplicate":
 * skipSubset leaves out a patch whose bugs are all fixed by installed patches, skipDuplicate leaves out a
 * patch whose id is installed already (in any build). A patch installed in the very same build is always
 * left out.
 */
public class OPatchNApplyOptions
{
    private final boolean skipSubset;
    private final boolean skipDuplicate;

    public OPatchNApplyOptions()
    {
        this(false, false);
    }

    public OPatchNApplyOptions(boolean skipSubset, boolean skipDuplicate)
    {
        this.skipSubset = skipSubset;
        this.skipDuplicate = skipDuplicate;
    }

    boolean isSkipSubset()
    {
        return skipSubset;
    }

    boolean isSkipDuplicate()
    {
        return skipDuplicate;
    }
}
