// Stand-in for the system-patch model library (model.patchmodel): a system patch: bundle.xml, its automation directory and the sub-patches bundle.xml lists.
package model.patchmodel;

import java.util.ArrayList;
import java.util.List;

public class EngineeredSystemPatch extends PatchPackage
{
    private String bundleXmlLoc;
    private String bundleXml;
    private String automationXmlLocation;
    private List<String> autoXmls = new ArrayList<String>();
    private String resourceBundle;
    private List<GenericPatch> subPatches = new ArrayList<GenericPatch>();

    @Override
    public PatchType getPatchType()
    {
        return PatchType.ENGSYSTEM;
    }

    /** Path of bundle.xml. */
    public String getBundleXmlLoc()
    {
        return bundleXmlLoc;
    }

    public void setBundleXmlLoc(String bundleXmlLoc)
    {
        this.bundleXmlLoc = bundleXmlLoc;
    }

    /** Content of bundle.xml. */
    public String getBundleXml()
    {
        return bundleXml;
    }

    public void setBundleXml(String bundleXml)
    {
        this.bundleXml = bundleXml;
    }

    /** Directory of apply_automation.xml / rollback_automation.xml; null when the patch has no automation. */
    public String getAutomationXmlLocation()
    {
        return automationXmlLocation;
    }

    public void setAutomationXmlLocation(String automationXmlLocation)
    {
        this.automationXmlLocation = automationXmlLocation;
    }

    public List<String> getAutoXmls()
    {
        return autoXmls;
    }

    public void setAutoXmls(List<String> autoXmls)
    {
        this.autoXmls = autoXmls;
    }

    /** Text of the automation's messages.properties, or null. */
    public void setResourceBundle(String resourceBundle)
    {
        this.resourceBundle = resourceBundle;
    }

    public List<GenericPatch> getSubPatches()
    {
        return subPatches;
    }

    public void setSubPatches(List<GenericPatch> subPatches)
    {
        this.subPatches = subPatches;
    }
}
