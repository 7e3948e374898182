// Stand-in for the system-patch SDK's default system-patch validator: a location with a valid bundle.xml is a
// system patch; its sub-patches (bundle.xml subpatch locations) are built through the same PatchFactory.
package oracle.osysmodel.engineeredsystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import model.bundle_xml.Subpatch;
import model.bundle_xml.SystemPatchBundleXML;
import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.GenericPatch;
import model.patchmodel.PatchPackage;
import model.util.BundleValidationException;
import model.util.BundleXmlException;
import model.util.BundleXmlHelper;
import oracle.osysmodel.patchsdk.PatchFactory;
import oracle.osysmodel.patchsdk.PatchPackageException;
import oracle.osysmodel.patchsdk.PatchValidatorAndGenerator;

public class EngineeredSystemPatchValidatorAndGenerator implements PatchValidatorAndGenerator
{
    private PatchFactory factory;

    /** Called by the factory this validator is registered with. */
    public void setPatchFactory(PatchFactory factory)
    {
        this.factory = factory;
    }

    public boolean isPatchValid(String patchLocation) throws PatchPackageException
    {
        File bundleXml = new File(patchLocation, "bundle.xml");
        if (!bundleXml.isFile())
        {
            return false;
        }
        try
        {
            new BundleXmlHelper().readBundle(bundleXml.getPath());
            return true;
        }
        catch (BundleXmlException | BundleValidationException e)
        {
            return false;
        }
    }

    public boolean isPatchValid(Map map) throws PatchPackageException
    {
        return false;
    }

    public PatchPackage generate(String patchLocation) throws PatchPackageException
    {
        File bundleXml = new File(patchLocation, "bundle.xml");
        EngineeredSystemPatch patch = new EngineeredSystemPatch();
        SystemPatchBundleXML bundle;
        try
        {
            patch.setBundleXml(new String(Files.readAllBytes(bundleXml.toPath()), StandardCharsets.UTF_8));
            bundle = new BundleXmlHelper().readBundle(patch.getBundleXml());
        }
        catch (IOException | BundleXmlException | BundleValidationException e)
        {
            throw new PatchPackageException("Location \"" + patchLocation + "\" has no valid bundle.xml", e);
        }
        patch.setPatchID(bundle.getPatchID());
        patch.setPatchLocation(patchLocation);
        patch.setPatchTool(getPatchTool());
        patch.setBundleXmlLoc(bundleXml.getPath());

        File automationDir = new File(patchLocation, "automation");
        if (automationDir.isDirectory())
        {
            patch.setAutomationXmlLocation(automationDir.getPath());
            File[] xmls = automationDir.listFiles((dir, name) -> name.endsWith(".xml"));
            Arrays.sort(xmls);
            List<String> autoXmls = new ArrayList<String>();
            for (File xml : xmls)
            {
                autoXmls.add(xml.getPath());
            }
            patch.setAutoXmls(autoXmls);
        }

        List<GenericPatch> subPatches = new ArrayList<GenericPatch>();
        for (Subpatch subpatch : bundle.getSubpatches())
        {
            File subPatchDir = new File(subpatch.getLocation());
            if (!subPatchDir.isAbsolute())
            {
                subPatchDir = new File(patchLocation, subpatch.getLocation());
            }
            PatchPackage subPatch = factory == null ? null : factory.getInstance(subPatchDir.getPath());
            if (!(subPatch instanceof GenericPatch))
            {
                throw new PatchPackageException("Sub-patch \"" + subPatchDir + "\" of system patch \""
                        + patchLocation + "\" is not a valid patch.");
            }
            subPatches.add((GenericPatch) subPatch);
        }
        patch.setSubPatches(subPatches);
        return patch;
    }

    public PatchPackage generate(Map map) throws PatchPackageException
    {
        throw new PatchPackageException("PatchPackage object generation not supported through streams.");
    }

    public String getPatchTool()
    {
        return "OPATCH";
    }

    /** The text of a stream. */
    protected StringBuffer getContent(InputStream is) throws IOException
    {
        try (InputStream in = is)
        {
            return new StringBuffer(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
