// Stand-in for the OPatch SDK's OPatchBug: one bug fixed by a patch (a <bug number="..."/> of its inventory.xml).
package oracle.opatch.opatchsdk;

public class OPatchBug
{
    private final String bugID;

    OPatchBug(String bugID)
    {
        this.bugID = bugID;
    }

    public String getBugID()
    {
        return bugID;
    }
}
