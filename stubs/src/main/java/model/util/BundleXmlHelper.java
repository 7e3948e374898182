// Stand-in for the system-patch model library (model.util): reads and checks a system patch's bundle.xml.
package model.util;

import java.io.File;
import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

import model.bundle_xml.Subpatch;
import model.bundle_xml.SystemPatchBundleXML;
import model.patchmodel.PatchType;

public class BundleXmlHelper
{
    /**
     * Reads bundle.xml.
     *
     * @param bundle the path of bundle.xml, or its XML content (text starting with '<')
     */
    public SystemPatchBundleXML readBundle(String bundle) throws BundleXmlException, BundleValidationException
    {
        StreamSource source = bundle.trim().startsWith("<") ? new StreamSource(new StringReader(bundle))
                : new StreamSource(new File(bundle));
        SystemPatchBundleXML bundleXml;
        try
        {
            bundleXml = (SystemPatchBundleXML) JAXBContext.newInstance(SystemPatchBundleXML.class)
                    .createUnmarshaller().unmarshal(source);
        }
        catch (JAXBException e)
        {
            throw new BundleXmlException("Can't read bundle.xml: " + e, e);
        }
        if (bundleXml.getPatchID() == null || bundleXml.getPatchID().isEmpty())
        {
            throw new BundleValidationException("bundle.xml names no patch_id");
        }
        if (bundleXml.getBundleType() != PatchType.ENGSYSTEM)
        {
            throw new BundleValidationException("bundle.xml bundle_type is not ENGSYSTEM");
        }
        if (bundleXml.getSubpatches().isEmpty())
        {
            throw new BundleValidationException("bundle.xml lists no subpatch");
        }
        for (Subpatch subpatch : bundleXml.getSubpatches())
        {
            if (subpatch.getLocation() == null || subpatch.getLocation().isEmpty())
            {
                throw new BundleValidationException("a subpatch of bundle.xml has no location");
            }
        }
        return bundleXml;
    }
}
