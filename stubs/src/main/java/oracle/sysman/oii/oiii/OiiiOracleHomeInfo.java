// Stand-in for OUI's OiiiOracleHomeInfo: a home registered in the central inventory (a HOME entry of ContentsXML/inventory.xml).
package oracle.sysman.oii.oiii;

import java.io.File;

public class OiiiOracleHomeInfo
{
    private final String name;
    private final File location;
    private final int index;

    OiiiOracleHomeInfo(String name, File location, int index)
    {
        this.name = name;
        this.location = location;
        this.index = index;
    }

    public String getName()
    {
        return name;
    }

    public int getIndex()
    {
        return index;
    }

    File getLocation()
    {
        return location;
    }
}
