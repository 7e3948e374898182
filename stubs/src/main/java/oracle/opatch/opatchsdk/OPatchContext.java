// Stand-in for the OPatch SDK's OPatchContext: the session on one Oracle home. It finds the home in the central
// inventory that the oraInst.loc names and lists the patches installed in it (the copies under <OH>/inventory/oneoffs/).
package oracle.opatch.opatchsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * oraInst.loc holds {@code inventory_loc=<dir>} (relative to the oraInst.loc's folder); the central inventory is
 * {@code <dir>/ContentsXML/inventory.xml} with {@code <HOME NAME= LOC= IDX=/>} entries (LOC relative to that file's
 * folder).
 */
public class OPatchContext
{
    private static OPatchContext instance = null;

    private final File oracleHome;
    private final File invPtrLoc;

    private OPatchContext(File oracleHome, File invPtrLoc) throws OPatchException
    {
        this.oracleHome = oracleHome;
        this.invPtrLoc = invPtrLoc;
        File centralInventory = getCentralInventory(invPtrLoc);
        NodeList homes = OPatchPatch.parse(centralInventory).getElementsByTagName("HOME");
        for (int i = 0; i < homes.getLength(); i++)
        {
            String loc = ((Element) homes.item(i)).getAttribute("LOC");
            if (canonical(new File(centralInventory.getParentFile(), loc)).equals(oracleHome))
                return;
        }
        throw new OPatchException("The Oracle home \"" + oracleHome + "\" is not registered in the central inventory "
                + centralInventory + ".");
    }

    /**
     * Opens the context on the home, reading the inventory through invPtrLoc (the home's oraInst.loc when null or "").
     * The context is kept until {@link #destroyContextReference()} or a call for another home.
     */
    public static synchronized OPatchContext getInstance(String oracleHome, String invPtrLoc) throws OPatchException
    {
        File home = canonical(new File(oracleHome));
        File ptr = canonical((invPtrLoc == null || invPtrLoc.equals("")) ? new File(home, "oraInst.loc")
                : new File(invPtrLoc));
        if (instance == null || !instance.oracleHome.equals(home) || !instance.invPtrLoc.equals(ptr))
            instance = new OPatchContext(home, ptr);
        return instance;
    }

    public static synchronized void destroyContextReference()
    {
        instance = null;
    }

    /** the patches installed in the home, by id */
    public OPatchPatch[] getInstalledActivePatches() throws OPatchException
    {
        List<OPatchPatch> patches = new ArrayList<OPatchPatch>();
        String[] ids = getOneOffsDir().list();
        if (ids != null)
        {
            Arrays.sort(ids);
            for (String id : ids)
            {
                OPatchPatch patch = getInstalledActivePatch(id);
                if (patch != null)
                    patches.add(patch);
            }
        }
        return patches.toArray(new OPatchPatch[0]);
    }

    /** the installed patch with this id, null when it isn't installed */
    public OPatchPatch getInstalledActivePatch(String patchId) throws OPatchException
    {
        File record = new File(getOneOffsDir(), patchId);
        if (!new File(record, "etc" + File.separator + "config" + File.separator + "inventory.xml").isFile())
            return null;
        return new OPatchPatch(record.getPath());
    }

    public OPatchPatch[] getDeltaPatchesToRollBack(OPatchPatch[] toApply) throws OPatchException
    {
        return getDeltaPatchesToRollBack(toApply, false);
    }

    /**
     * The installed patches that applying toApply rolls back: those whose bugs the patches to apply all fix, and,
     * with replaceOtherBuilds, an installed build of a patch id that is applied in another build.
     */
    public OPatchPatch[] getDeltaPatchesToRollBack(OPatchPatch[] toApply, boolean replaceOtherBuilds)
            throws OPatchException
    {
        Map<String, OPatchPatch> applyIds = new HashMap<String, OPatchPatch>();
        Set<String> applyBugs = new HashSet<String>();
        for (OPatchPatch patch : toApply)
        {
            applyIds.put(patch.getPatchId(), patch);
            applyBugs.addAll(bugIds(patch));
        }
        List<OPatchPatch> delta = new ArrayList<OPatchPatch>();
        for (OPatchPatch installed : getInstalledActivePatches())
        {
            OPatchPatch same = applyIds.get(installed.getPatchId());
            if (same != null)
            {
                if (replaceOtherBuilds && !same.getCreationTime().equals(installed.getCreationTime()))
                    delta.add(installed);
            }
            else if (installed.getBugs().length > 0 && applyBugs.containsAll(bugIds(installed)))
            {
                delta.add(installed);
            }
        }
        return delta.toArray(new OPatchPatch[0]);
    }

    File getOracleHome()
    {
        return oracleHome;
    }

    File getOneOffsDir()
    {
        return new File(new File(oracleHome, "inventory"), "oneoffs");
    }

    static Set<String> bugIds(OPatchPatch patch)
    {
        Set<String> ids = new HashSet<String>();
        for (OPatchBug bug : patch.getBugs())
            ids.add(bug.getBugID());
        return ids;
    }

    private static File getCentralInventory(File invPtrLoc) throws OPatchException
    {
        Properties ptr = new Properties();
        try (InputStream in = new FileInputStream(invPtrLoc))
        {
            ptr.load(in);
        }
        catch (IOException e)
        {
            throw new OPatchException("Can't read the inventory pointer " + invPtrLoc + ": " + e.getMessage(), e);
        }
        String loc = ptr.getProperty("inventory_loc", "").trim();
        if (loc.equals(""))
            throw new OPatchException("The inventory pointer " + invPtrLoc + " names no inventory_loc.");
        File inventoryDir = new File(loc).isAbsolute() ? new File(loc) : new File(invPtrLoc.getParentFile(), loc);
        return new File(new File(inventoryDir, "ContentsXML"), "inventory.xml");
    }

    private static File canonical(File f) throws OPatchException
    {
        try
        {
            return f.getCanonicalFile();
        }
        catch (IOException e)
        {
            throw new OPatchException("Can't resolve " + f + ": " + e.getMessage(), e);
        }
    }
}
