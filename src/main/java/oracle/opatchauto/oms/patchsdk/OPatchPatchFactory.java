/*
 * Identifies the kind of OPatch patch at a location and wraps it in the matching PatchVariant. It
 * registers the singleton, engineered system and composite validator-generators with a
 * PatchFactory, then asks the factory for an instance of the location. The instance's class
 * decides which variant wrapper is returned. OLogger console output is switched off for the whole
 * lookup.
 */
package oracle.opatchauto.oms.patchsdk;

import model.patchmodel.PatchPackage;

import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.InvalidPatchPackageException;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchCompositeVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchEngineeredSystemVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchSingletonVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.PatchVariant;
import oracle.osysmodel.patchsdk.PatchFactory;
import oracle.osysmodel.patchsdk.PatchPackageException;

/**
 * Exposes a method which returns the PatchVariant representing the type of an
 * OMS patch
 * 
 * 
 */
public class OPatchPatchFactory {
	/**
	 * Returns null when the instance matches none of the three OPatch patch classes. A
	 * PatchPackageException from the factory is rethrown unchanged.
	 */
	public static PatchVariant getPatchInstance(
			String patchLocation) throws PatchPackageException, InvalidPatchPackageException {
		try {
			OLogger.disableConsoleOutput();
			PatchFactory pf = new PatchFactory(false);
			pf.addPatchValidatorAndGenerator(new OPatchSingletonPatchValidatorAndGenerator());
			pf.addPatchValidatorAndGenerator(new OPatchEngineeredSystemPatchValidatorAndGenerator());
			pf.addPatchValidatorAndGenerator(new OPatchCompositePatchValidatorAndGenerator());
			PatchPackage instance = pf.getInstance(patchLocation);

			if (instance instanceof OPatchSingletonPatch) {
				return new OPatchSingletonVariant(instance);
			} else if (instance instanceof OPatchEngineeredSystemPatch) {
				return new OPatchEngineeredSystemVariant(instance);
			} else if (instance instanceof OPatchCompositePatch) {
				return new OPatchCompositeVariant(instance);
			}
		} catch (PatchPackageException ex) {
			throw ex;
		} finally {
			// Runs on every exit path, including the null return and thrown exceptions, so console
			// output is always switched back on.
			OLogger.enableConsoleOutput();
		}
		return null;
	}
}
