// Stand-in for OUI's OiiiCompInstallID: the internal name of an installed component (comps.xml COMP/@NAME).
package oracle.sysman.oii.oiii;

public class OiiiCompInstallID
{
    private final String name;

    OiiiCompInstallID(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
