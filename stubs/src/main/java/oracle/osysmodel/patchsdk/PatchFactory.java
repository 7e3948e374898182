// Stand-in for the system-patch SDK (oracle.osysmodel.patchsdk): registry of validators; a location becomes the patch of the first validator that accepts it.
package oracle.osysmodel.patchsdk;

import java.util.ArrayList;
import java.util.List;

import model.patchmodel.PatchPackage;
import oracle.osysmodel.engineeredsystem.EngineeredSystemPatchValidatorAndGenerator;

public class PatchFactory
{
    private final List<PatchValidatorAndGenerator> validators = new ArrayList<PatchValidatorAndGenerator>();

    /**
     * @param registerDefaults whether the default system-patch validator is registered first
     */
    public PatchFactory(boolean registerDefaults)
    {
        if (registerDefaults)
        {
            addPatchValidatorAndGenerator(new EngineeredSystemPatchValidatorAndGenerator());
        }
    }

    public void addPatchValidatorAndGenerator(PatchValidatorAndGenerator validator)
    {
        if (validator instanceof EngineeredSystemPatchValidatorAndGenerator)
        {
            // a system patch builds its sub-patches through this factory
            ((EngineeredSystemPatchValidatorAndGenerator) validator).setPatchFactory(this);
        }
        validators.add(validator);
    }

    /**
     * @return the patch built by the first validator accepting the location, or null when none does
     */
    public PatchPackage getInstance(String patchLocation) throws PatchPackageException
    {
        for (PatchValidatorAndGenerator validator : validators)
        {
            if (validator.isPatchValid(patchLocation))
            {
                return validator.generate(patchLocation);
            }
        }
        return null;
    }
}
