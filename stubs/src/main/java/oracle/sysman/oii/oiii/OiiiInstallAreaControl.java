// Stand-in for OUI's OiiiInstallAreaControl: access to the central inventory of an inventory session.
package oracle.sysman.oii.oiii;

import java.io.File;

public class OiiiInstallAreaControl
{
    private final OiiiInstallInventory installInventory;

    /** The control over the inventory in inventoryDir (the folder that holds ContentsXML/inventory.xml). */
    public OiiiInstallAreaControl(File inventoryDir) throws Exception
    {
        installInventory = new OiiiInstallInventory(new File(new File(inventoryDir, "ContentsXML"), "inventory.xml"));
    }

    public OiiiInstallInventory getInstallInventory()
    {
        return installInventory;
    }
}
