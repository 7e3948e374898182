// Stand-in for OUI's OiicStandardInventorySession: a read session on the central inventory that an oraInst.loc
// (inventory pointer, "inventory_loc=<dir>", relative to the pointer's folder) names.
package oracle.sysman.oii.oiic;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import oracle.sysman.oii.oiii.OiiiInstallAreaControl;

public class OiicStandardInventorySession
{
    /** OUI's system property naming the inventory pointer when a session is given none */
    public static final String INV_PTR_LOC_PROPERTY = "oracle.installer.invPtrLoc";

    private final String invPtrLoc;
    private final String inventoryLoc;
    private OiiiInstallAreaControl installAreaControl = null;

    /**
     * @param invPtrLoc the oraInst.loc to read; "" for the one the system property oracle.installer.invPtrLoc names,
     *                  else /etc/oraInst.loc
     * @param inventoryLoc the inventory folder itself; "" to take it from the pointer
     */
    public OiicStandardInventorySession(String invPtrLoc, String inventoryLoc)
    {
        this.invPtrLoc = invPtrLoc;
        this.inventoryLoc = inventoryLoc;
    }

    /** Opens the session on the inventory; only mode 0, read, is had here. */
    public void initSession(int mode) throws Exception
    {
        if (mode != 0)
            throw new IllegalArgumentException("Only read sessions (mode 0) are supported, not mode " + mode + ".");
        File inventoryDir;
        if (inventoryLoc != null && !inventoryLoc.equals(""))
        {
            inventoryDir = new File(inventoryLoc);
        }
        else
        {
            String ptr = invPtrLoc;
            if (ptr == null || ptr.equals(""))
                ptr = System.getProperty(INV_PTR_LOC_PROPERTY, "/etc/oraInst.loc");
            File ptrFile = new File(ptr).getAbsoluteFile();
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(ptrFile))
            {
                props.load(in);
            }
            String loc = props.getProperty("inventory_loc", "").trim();
            if (loc.equals(""))
                throw new Exception("The inventory pointer " + ptrFile + " names no inventory_loc.");
            inventoryDir = new File(loc).isAbsolute() ? new File(loc) : new File(ptrFile.getParentFile(), loc);
        }
        installAreaControl = new OiiiInstallAreaControl(inventoryDir);
    }

    public OiiiInstallAreaControl getInstallAreaControl() throws Exception
    {
        if (installAreaControl == null)
            throw new IllegalStateException("The inventory session is not open.");
        return installAreaControl;
    }

    public void endSession()
    {
        installAreaControl = null;
    }
}
