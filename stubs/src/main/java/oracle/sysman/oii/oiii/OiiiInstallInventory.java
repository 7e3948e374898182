// Stand-in for OUI's OiiiInstallInventory: the central inventory, ContentsXML/inventory.xml, listing the homes as
// <HOME NAME= LOC= IDX=/> (LOC relative to that file's folder), and each home's components from its
// <OH>/inventory/ContentsXML/comps.xml.
package oracle.sysman.oii.oiii;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OiiiInstallInventory
{
    private final List<OiiiOracleHomeInfo> homes = new ArrayList<OiiiOracleHomeInfo>();

    OiiiInstallInventory(File inventoryXml) throws Exception
    {
        NodeList list = parse(inventoryXml).getElementsByTagName("HOME");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element home = (Element) list.item(i);
            File loc = new File(inventoryXml.getParentFile(), home.getAttribute("LOC")).getCanonicalFile();
            homes.add(new OiiiOracleHomeInfo(home.getAttribute("NAME"), loc, Integer.parseInt(home.getAttribute("IDX"))));
        }
    }

    /** the registered home at this path, null when none is */
    public OiiiOracleHomeInfo getHomeWithLocation(String ohPath) throws Exception
    {
        File path = new File(ohPath).getCanonicalFile();
        for (OiiiOracleHomeInfo home : homes)
        {
            if (home.getLocation().equals(path))
                return home;
        }
        return null;
    }

    /** the components installed in the home with this index, as OiiiInstallCompInvEntry */
    public Vector getAllCompsVect(int homeIndex) throws Exception
    {
        Vector<OiiiCompInvEntry> comps = new Vector<OiiiCompInvEntry>();
        for (OiiiOracleHomeInfo home : homes)
        {
            if (home.getIndex() != homeIndex)
                continue;
            File compsXml = new File(new File(new File(home.getLocation(), "inventory"), "ContentsXML"), "comps.xml");
            NodeList list = parse(compsXml).getElementsByTagName("COMP");
            for (int i = 0; i < list.getLength(); i++)
                comps.add(new OiiiInstallCompInvEntry((Element) list.item(i)));
        }
        return comps;
    }

    private static Element parse(File xml) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
    }
}
