// Stand-in for the system-patch SDK (oracle.osysmodel.patchsdk): recognises one kind of patch at a location (or in streamed contents) and builds its patch object.
package oracle.osysmodel.patchsdk;

import java.util.Map;

import model.patchmodel.PatchPackage;

public interface PatchValidatorAndGenerator
{
    boolean isPatchValid(String patchLocation) throws PatchPackageException;

    boolean isPatchValid(Map map) throws PatchPackageException;

    PatchPackage generate(String patchLocation) throws PatchPackageException;

    PatchPackage generate(Map map) throws PatchPackageException;

    String getPatchTool();
}
