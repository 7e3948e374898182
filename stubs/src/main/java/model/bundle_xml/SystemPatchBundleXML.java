// Stand-in for the system-patch model library (model.bundle_xml): the bound content of a system patch's bundle.xml.
package model.bundle_xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import model.patchmodel.PatchType;

@XmlRootElement(name = "system_patch_bundle_xml")
@XmlAccessorType(XmlAccessType.FIELD)
public class SystemPatchBundleXML
{
    @XmlAttribute(name = "unique_patch_id")
    private String uniquePatchID;
    @XmlAttribute(name = "patch_id")
    private String patchID;
    @XmlAttribute(name = "bundle_type")
    private PatchType bundleType;
    @XmlAttribute(name = "type_version")
    private String typeVersion;
    @XmlElement(name = "patch_abstract")
    private String patchAbstract;
    @XmlElement(name = "system")
    private TargetType system;
    @XmlElement(name = "fvalue")
    private fvalue fvalue;
    @XmlElementWrapper(name = "subpatches")
    @XmlElement(name = "subpatch")
    private List<Subpatch> subpatches = new ArrayList<Subpatch>();
    @XmlElement(name = "automation")
    private Automation automation;

    public String getUniquePatchID()
    {
        return uniquePatchID;
    }

    public String getPatchID()
    {
        return patchID;
    }

    public PatchType getBundleType()
    {
        return bundleType;
    }

    public String getTypeVersion()
    {
        return typeVersion;
    }

    public String getPatchAbstract()
    {
        return patchAbstract;
    }

    public TargetType getSystem()
    {
        return system;
    }

    public fvalue getFvalue()
    {
        return fvalue;
    }

    public List<Subpatch> getSubpatches()
    {
        return subpatches;
    }

    public Automation getAutomation()
    {
        return automation;
    }
}
