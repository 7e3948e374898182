// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): root element of apply_automation.xml / rollback_automation.xml.
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "automationVariables", "prePatchApplication", "patchApplication",
        "postPatchApplication" })
@XmlRootElement(name = "automation")
public class Automation
{
    @XmlElement(name = "automation-variables")
    protected AutomationVariables automationVariables;
    @XmlElement(name = "pre-patch-application")
    protected PatchingPhase prePatchApplication;
    @XmlElement(name = "patch-application")
    protected PatchingPhase patchApplication;
    @XmlElement(name = "post-patch-application")
    protected PatchingPhase postPatchApplication;

    public AutomationVariables getAutomationVariables()
    {
        return automationVariables;
    }

    public PatchingPhase getPrePatchApplication()
    {
        return prePatchApplication;
    }

    public void setPrePatchApplication(PatchingPhase value)
    {
        this.prePatchApplication = value;
    }

    public PatchingPhase getPatchApplication()
    {
        return patchApplication;
    }

    public void setPatchApplication(PatchingPhase value)
    {
        this.patchApplication = value;
    }

    public PatchingPhase getPostPatchApplication()
    {
        return postPatchApplication;
    }

    public void setPostPatchApplication(PatchingPhase value)
    {
        this.postPatchApplication = value;
    }
}
