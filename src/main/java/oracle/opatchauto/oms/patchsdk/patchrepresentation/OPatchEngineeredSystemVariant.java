/*
 * Variant for an engineered system patch package: it verifies the package type, reports ENGSYSTEM,
 * converts each sub-patch into a singleton or composite variant, and parses the package's
 * bundle.xml into an OPatchBundleEntity on request. Its automation methods pass through to the
 * wrapped patch, which supplies the apply and rollback XML locations, the full action lists, the
 * pre/post splits and every automation XML.
 */
package oracle.opatchauto.oms.patchsdk.patchrepresentation;

import java.util.ArrayList;
import java.util.List;

import model.bundle_xml.SystemPatchBundleXML;
import model.patchmodel.GenericPatch;
import model.patchmodel.PatchPackage;
import model.util.BundleValidationException;
import model.util.BundleXmlException;
import model.util.BundleXmlHelper;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.patchsdk.OPatchAutomationAction;
import oracle.opatchauto.oms.patchsdk.OPatchCompositePatch;
import oracle.opatchauto.oms.patchsdk.OPatchEngineeredSystemPatch;
import oracle.opatchauto.oms.patchsdk.OPatchSingletonPatch;
import oracle.osysmodel.patchsdk.PatchPackageException;

public class OPatchEngineeredSystemVariant extends SystemPatchVariant
		implements OPatchAutomation {

	public OPatchEngineeredSystemVariant(PatchPackage patch)
			throws InvalidPatchPackageException {
		super(patch);
		// The check runs after super stores the package; anything other than an
		// OPatchEngineeredSystemPatch is rejected.
		if ( !(patch instanceof OPatchEngineeredSystemPatch) ) {
            throw new InvalidPatchPackageException("OPatchEngineeredSystemPatch", "OPatchEngineeredSystemVariant");
        }

	}

	public PatchVariant[] getSubPatches() throws Exception {
		OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch)this.patch;
		List<GenericPatch> subPatchList = oesPatch.getSubPatches();
		List<PatchVariant> patchVariantList = new ArrayList<PatchVariant>();

		for (GenericPatch subPatch : subPatchList) {
			try {

				// Two separate checks: singleton sub-patches become singleton variants and
				// composite ones become composite variants; other kinds are skipped, and list
				// order is kept.
				if ( subPatch instanceof OPatchSingletonPatch ) {
					patchVariantList.add( new OPatchSingletonVariant(subPatch) );
				}

				if ( subPatch instanceof OPatchCompositePatch ) {
					patchVariantList.add( new OPatchCompositeVariant(subPatch) );
				}

			} catch (InvalidPatchPackageException ex) {
                // Logs the failure, then rethrows it as a plain Exception with the original
                // message and stack trace.
                OLogger.printStackTrace(ex);
                Exception re = new Exception(ex.getMessage());
                re.setStackTrace(ex.getStackTrace());
                throw re;
            }
		}

		PatchVariant[] patchVariants = new PatchVariant[patchVariantList.size()];
		patchVariantList.toArray(patchVariants);
		return patchVariants;
	}

	public OPatchPatch getFineGrainedSubPatch() throws Exception{
		// Always throws for this variant; sub-patch content is reached through getSubPatches.
		throw new Exception("This API is not supported for the variant.");
	}

	public boolean isSupported(){
		return true;
	}
	
	public OPatchBundleEntity getBundleEntity() throws PatchPackageException
	{
		OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch)this.patch;
		//Read the bundle.xml content of the patch and parse it
		String bundleContent = oesPatch.getBundleXml();
		SystemPatchBundleXML esysbundle = null ;
		try
		{   
		  BundleXmlHelper bhxml = new BundleXmlHelper();
		  // readBundle builds the SystemPatchBundleXML; both of its failure types are turned into
		  // PatchPackageException below.
		  esysbundle = bhxml.readBundle(bundleContent);
		  
		}
		catch(BundleXmlException e)
		{
			// Parse failures keep the BundleXmlException as the cause.
			throw new PatchPackageException("Exception was thrown while creating the bundleXml object from the bundleXml. ", e);
		}
		catch (BundleValidationException e) {
			
			// Validation failures carry only this message; the BundleValidationException is not
			// attached as a cause.
			throw new PatchPackageException("The given patch has bundle.xml but it could not bevalidated to be a Engineered System Patch bundleXml. ");
			
		}
		
		return new OPatchBundleEntity(esysbundle);
	}
	
	public PatchType getPatchType(){
		return PatchType.ENGSYSTEM;
	}

	public String getApplyAutomationXml(){
		OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch)this.patch;
		return oesPatch.getApplyAutomationXMLLoc();

	}

	public String getRollbackAutomationXml(){
		OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch)this.patch;
		return oesPatch.getRollbackAutomationXMLLoc();
	}

	public OPatchAutomationAction[] getApplyAutomationActions(){
		OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch)this.patch;
		// The All getters return the complete action lists, while the pre and post getters below
		// return the patch's split sets.
		return oesPatch.getAllApplyAutomationActions();
	}

	public OPatchAutomationAction[] getRollbackAutomationActions(){
		OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch)this.patch;
		return oesPatch.getAllRollbackAutomationActions();
	}

	public OPatchAutomationAction[] getPreApplyAutomationActions(){
		OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch)this.patch;
		return oesPatch.getPreApplyAutomationActions();
	}

	public OPatchAutomationAction[] getPostApplyAutomationActions(){
		OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch)this.patch;
		return oesPatch.getPostApplyAutomationActions();
	}

	public OPatchAutomationAction[] getPreRollbackAutomationActions(){
		OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch)this.patch;
		return oesPatch.getPreRollbackAutomationActions();
	}

	public OPatchAutomationAction[] getPostRollbackAutomationActions(){
		OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch)this.patch;
		return oesPatch.getPostRollbackAutomationActions();
	}
	
	
	/*
	 * Returns all the automation xmls for a given patch
	 */
	public List<String> getAutomationXmls(){
		OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch)this.patch;
		// Unlike the single apply or rollback location above, this hands back the patch's whole
		// list of automation XMLs.
		return oesPatch.getAutoXmls();
	}
}
