// Stand-in for the OPatch SDK's OPatchPatch: one OPatch patch, read from <patch>/etc/config/inventory.xml and the
// copy actions of <patch>/etc/config/actions.xml. An installed patch is its copy under <OH>/inventory/oneoffs/<id>/.
package oracle.opatch.opatchsdk;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A patch on disk. inventory.xml (root element free):
 * <pre>
 *   &lt;patch_id number="35000001"/&gt;  &lt;creation_time&gt;2024-03-01 10:00:00&lt;/creation_time&gt;
 *   &lt;bugs&gt;&lt;bug number="..."/&gt;&lt;/bugs&gt;
 *   &lt;prereq_patches&gt;&lt;patch id="..."/&gt;&lt;/prereq_patches&gt;  &lt;overlay_patches&gt;&lt;patch id="..."/&gt;&lt;/overlay_patches&gt;
 *   &lt;components&gt;&lt;component name="..." version="..."/&gt;&lt;/components&gt;
 *   &lt;auto&gt;true&lt;/auto&gt;  &lt;composite&gt;false&lt;/composite&gt;  &lt;esyspatch_id id="..."/&gt; (written at commit)
 * </pre>
 * actions.xml lists the payload: {@code <copy file_name="sysman/..."/>}, a file under the patch's files/ directory
 * that goes to the same relative path in the Oracle home.
 */
public class OPatchPatch
{
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final File location;
    private final String patchId;
    private final Date creationTime;
    private final OPatchBug[] bugs;
    private final String[] prereqPatchIDs;
    private final String[] overlayPatchIDs;
    private final OPatchComponent[] components;
    private final boolean autoPatch;
    private final boolean composite;
    private final String eSysPatchID;
    private final String[] files;

    public OPatchPatch(String patchLocation) throws OPatchException
    {
        if (patchLocation == null)
            throw new OPatchException("No patch location given.");
        location = new File(patchLocation).getAbsoluteFile();
        File config = new File(new File(location, "etc"), "config");
        if (!new File(config, "inventory.xml").isFile())
            throw new OPatchException("\"" + location + "\" is not an OPatch patch: it has no etc/config/inventory.xml.");
        Element inventory = parse(new File(config, "inventory.xml"));
        Element actions = parse(new File(config, "actions.xml"));

        patchId = firstAttribute(inventory, "patch_id", "number");
        if (patchId.equals(""))
            throw new OPatchException("The inventory.xml of the patch at \"" + location + "\" names no patch id.");
        String created = firstText(inventory, "creation_time");
        try
        {
            creationTime = new SimpleDateFormat(TIME_FORMAT).parse(created);
        }
        catch (ParseException e)
        {
            throw new OPatchException("The inventory.xml of patch " + patchId + " has no valid creation_time: \""
                    + created + "\"", e);
        }
        List<String> bugIds = attributes(inventory, "bugs", "bug", "number");
        bugs = new OPatchBug[bugIds.size()];
        for (int i = 0; i < bugs.length; i++)
            bugs[i] = new OPatchBug(bugIds.get(i));
        prereqPatchIDs = attributes(inventory, "prereq_patches", "patch", "id").toArray(new String[0]);
        overlayPatchIDs = attributes(inventory, "overlay_patches", "patch", "id").toArray(new String[0]);
        List<String> names = attributes(inventory, "components", "component", "name");
        List<String> versions = attributes(inventory, "components", "component", "version");
        components = new OPatchComponent[names.size()];
        for (int i = 0; i < components.length; i++)
            components[i] = new OPatchComponent(names.get(i), versions.get(i));
        autoPatch = Boolean.parseBoolean(firstText(inventory, "auto"));
        composite = Boolean.parseBoolean(firstText(inventory, "composite"));
        eSysPatchID = firstAttribute(inventory, "esyspatch_id", "id");
        files = attributes(actions, null, "copy", "file_name").toArray(new String[0]);
    }

    public String getPatchId()
    {
        return patchId;
    }

    public String getPatchLocation()
    {
        return location.getPath();
    }

    /** The patch id with its build time, as OPatch names the patch's storage: 35000001_Mar_1_2024_10_00_00. */
    public String getCookedPatchID()
    {
        return patchId + "_" + new SimpleDateFormat("MMM_d_yyyy_HH_mm_ss", Locale.ENGLISH).format(creationTime);
    }

    /** The system patch this patch was committed as part of, "" when none. */
    public String getESysPatchID()
    {
        return eSysPatchID;
    }

    /** The id shown in messages: the patches here carry no language part. */
    public String getPatchLanguageId()
    {
        return patchId;
    }

    public Date getCreationTime()
    {
        return creationTime;
    }

    public OPatchBug[] getBugs()
    {
        return bugs;
    }

    public String[] getPrereqPatchIDs()
    {
        return prereqPatchIDs;
    }

    public String[] getOverLayPatchIDs()
    {
        return overlayPatchIDs;
    }

    public boolean isComposite()
    {
        return composite;
    }

    public boolean isAutoPatch()
    {
        return autoPatch;
    }

    public OPatchComponent[] getComponentsAffected()
    {
        return components;
    }

    /** payload files, relative both to the patch's files/ directory and to the Oracle home */
    String[] getFiles()
    {
        return files;
    }

    public boolean equals(Object o)
    {
        return (o instanceof OPatchPatch) && patchId.equals(((OPatchPatch) o).patchId);
    }

    public int hashCode()
    {
        return patchId.hashCode();
    }

    public String toString()
    {
        return patchId;
    }

    // ---- plain DOM reading, shared by the stand-in's classes ----

    static Element parse(File xml) throws OPatchException
    {
        if (!xml.isFile())
            throw new OPatchException(xml + " is missing.");
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document doc = factory.newDocumentBuilder().parse(xml);
            return doc.getDocumentElement();
        }
        catch (Exception e)
        {
            throw new OPatchException("Can't read " + xml + ": " + e.getMessage(), e);
        }
    }

    private static Element first(Element root, String tag)
    {
        NodeList list = root.getElementsByTagName(tag);
        return (list.getLength() == 0) ? null : (Element) list.item(0);
    }

    private static String firstText(Element root, String tag)
    {
        Element e = first(root, tag);
        return (e == null) ? "" : e.getTextContent().trim();
    }

    private static String firstAttribute(Element root, String tag, String attribute)
    {
        Element e = first(root, tag);
        return (e == null) ? "" : e.getAttribute(attribute).trim();
    }

    /** the given attribute of each <tag> inside the first <list> (inside root when list is null) */
    private static List<String> attributes(Element root, String list, String tag, String attribute)
    {
        List<String> values = new ArrayList<String>();
        Element parent = (list == null) ? root : first(root, list);
        if (parent == null)
            return values;
        NodeList items = parent.getElementsByTagName(tag);
        for (int i = 0; i < items.getLength(); i++)
            values.add(((Element) items.item(i)).getAttribute(attribute).trim());
        return values;
    }
}
