// Stand-in for OUI's OiiiVersion: a dotted component version (comps.xml COMP/@VER).
package oracle.sysman.oii.oiii;

public class OiiiVersion
{
    private final String verString;

    OiiiVersion(String verString)
    {
        this.verString = verString;
    }

    public String getVerString()
    {
        return verString;
    }
}
