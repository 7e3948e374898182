// Stand-in for the OPatch SDK's OPatchComponent: a component a patch touches (a <component name= version=/> of its inventory.xml).
package oracle.opatch.opatchsdk;

public class OPatchComponent
{
    private final String name;
    private final String version;

    OPatchComponent(String name, String version)
    {
        this.name = name;
        this.version = version;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }
}
