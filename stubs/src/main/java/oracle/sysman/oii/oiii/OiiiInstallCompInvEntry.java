// Stand-in for OUI's OiiiInstallCompInvEntry: one installed component, a COMP entry of <OH>/inventory/ContentsXML/comps.xml.
package oracle.sysman.oii.oiii;

import org.w3c.dom.Element;

public class OiiiInstallCompInvEntry extends OiiiCompInvEntry
{
    private final OiiiCompInstallID compInstallID;
    private final OiiiVersion version;
    private final String name;
    private final String description;
    private final boolean topLevel;

    /** from {@code <COMP NAME="internal name" VER="version" EXT_NAME="display name" DESC="..." TOP_LEVEL="true"/>} */
    OiiiInstallCompInvEntry(Element comp)
    {
        compInstallID = new OiiiCompInstallID(comp.getAttribute("NAME"));
        version = new OiiiVersion(comp.getAttribute("VER"));
        name = comp.getAttribute("EXT_NAME");
        description = comp.getAttribute("DESC");
        topLevel = Boolean.parseBoolean(comp.getAttribute("TOP_LEVEL"));
    }

    public boolean isTopLevel()
    {
        return topLevel;
    }

    public OiiiCompInstallID getCompInstallID()
    {
        return compInstallID;
    }

    /** the display name */
    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public OiiiVersion getHighestCompVersion()
    {
        return version;
    }
}
