/*
 * Recognizes a composite patch directory by the presence of etc/config/composite.xml and builds
 * its patch object. The patch ID is the directory name, and the sub-patches are the subdirectories
 * accepted by the singleton validator, in sorted order. Streamed (Map) input is not supported:
 * validation returns false and generation throws.
 */
package oracle.opatchauto.oms.patchsdk;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.PatchPackage;

import oracle.osysmodel.patchsdk.PatchPackageException;
import oracle.osysmodel.patchsdk.PatchValidatorAndGenerator;

/**
 * This class validates an OPatch composite patch (a patch location with etc/config/composite.xml whose
 * sub-directories are the singleton sub-patches) and generates the patch object
 */
public class OPatchCompositePatchValidatorAndGenerator implements PatchValidatorAndGenerator
{
    /**
     * Only builds the path, using the platform separator; for example, /stage/123 becomes
     * /stage/123/etc/config/composite.xml. Existence is checked by the callers.
     */
    private static File getCompositeXml(String patchLocation)
    {
        StringBuffer compositeXmlLoc = new StringBuffer(patchLocation);
        compositeXmlLoc.append(File.separator);
        compositeXmlLoc.append("etc");
        compositeXmlLoc.append(File.separator);
        compositeXmlLoc.append("config");
        compositeXmlLoc.append(File.separator);
        compositeXmlLoc.append("composite.xml");
        return new File(compositeXmlLoc.toString());
    }

    public boolean isPatchValid(String patchLocation)
    {
        // isFile is false both when the path is missing and when it is a directory, so either case
        // makes the location invalid.
        return getCompositeXml(patchLocation).isFile();
    }

    public boolean isPatchValid(Map map)
    {
        return false;
    }

    public PatchPackage generate(String patchLocation) throws PatchPackageException
    {
        OPatchCompositePatch patch = new OPatchCompositePatch(patchLocation);
        // The ID is the last path component, so /stage/30000000 gives 30000000.
        patch.setPatchID(new File(patchLocation).getName());
        patch.setCompositeXmlLoc(getCompositeXml(patchLocation).getAbsolutePath());

        OPatchSingletonPatchValidatorAndGenerator singletonGenerator = new OPatchSingletonPatchValidatorAndGenerator();
        List<GenericSingletonPatch> subPatchList = new ArrayList<GenericSingletonPatch>();
        File[] subDirs = new File(patchLocation).listFiles(File::isDirectory);
        // listFiles returns entries in no guaranteed order, so sorting by pathname keeps the
        // sub-patch order the same from one run to the next.
        Arrays.sort(subDirs);
        for (File subDir : subDirs)
        {
            // Subdirectories that the singleton validator rejects, or for which it generates null,
            // are silently skipped rather than failing the composite.
            if (singletonGenerator.isPatchValid(subDir.getPath()))
            {
                PatchPackage subPatch = singletonGenerator.generate(subDir.getPath());
                if (subPatch != null)
                {
                    subPatchList.add((OPatchSingletonPatch) subPatch);
                }
            }
        }
        // A composite with no usable sub-patch is rejected here, so a generated composite always
        // has at least one sub-patch.
        if (subPatchList.isEmpty())
        {
            throw new PatchPackageException("Location \"" + patchLocation
                    + "\" is not a valid composite patch: no sub-patch found.");
        }
        patch.setSubPatches(subPatchList);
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
}
