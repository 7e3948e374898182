// Stand-in for the OPatch SDK's OPatchNApplyOptions: the options of a multi-patch apply (napply).
package oracle.opatch.opatchsdk;

/**
 * Options of {@link OPatchTarget#NApplyReport}. The callers only pass the defaults (two flags, both false), with
 * which a patch installed in the very same build is left out and every other patch is applied.
 */
public class OPatchNApplyOptions
{
    public OPatchNApplyOptions()
    {
    }

    public OPatchNApplyOptions(boolean flag1, boolean flag2)
    {
        this();
    }
}
