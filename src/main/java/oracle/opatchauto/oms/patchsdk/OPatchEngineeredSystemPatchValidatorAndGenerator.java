/*
 * Builds an OPatchEngineeredSystemPatch from a patch directory. The inherited generator parses the
 * location into a plain EngineeredSystemPatch, and generate copies its identity, bundle and
 * sub-patch data into the OPatch subtype. generate also attaches the text of
 * automation/messages.properties when that file exists, then reads apply_automation.xml and
 * rollback_automation.xml from the patch's automation directory. Each XML file is parsed by
 * LoadAutomationElements, and retrieveAutomationActions turns the parsed elements into
 * OPatchAutomationAction objects through OPatchAutoActionACL factory methods. The Map entry points
 * do not build anything: isPatchValid(Map) returns false and generate(Map) throws.
 */
package oracle.opatchauto.oms.patchsdk;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.GenericPatch;
import model.patchmodel.PatchPackage;

import oracle.opatchauto.oms.patchverbs.AutomationElement;
import oracle.opatchauto.oms.patchverbs.CommandActionEl;
import oracle.opatchauto.oms.patchverbs.GCDeRegisterActionEl;
import oracle.opatchauto.oms.patchverbs.GCLifecycleActionEl;
import oracle.opatchauto.oms.patchverbs.GCRcuApplyActionEl;
import oracle.opatchauto.oms.patchverbs.GCRcuRollbackActionEl;
import oracle.opatchauto.oms.patchverbs.GCRegisterActionEl;
import oracle.opatchauto.oms.patchverbs.GCRepManagerActionEl;
import oracle.opatchauto.oms.patchverbs.LoadAutomationElements;
import oracle.opatchauto.oms.patchverbs.ParserObject;
import oracle.osysmodel.engineeredsystem.EngineeredSystemPatchValidatorAndGenerator;
import oracle.osysmodel.patchsdk.PatchPackageException;

/**
 * This class contains methods related to validation of an engineered system
 * patch and generating the patch object
 * 
 * 
 */
public class OPatchEngineeredSystemPatchValidatorAndGenerator extends
		EngineeredSystemPatchValidatorAndGenerator {

	/**
	 * This verifies if it is a valid Patch Location
	 * 
	 * @param patchLocation
	 *            String
	 * 
	 * @return boolean true if it is a valid Patch Location
	 * 
	 */
	@Override
	public boolean isPatchValid(String patchLocation) throws PatchPackageException {
		// Adds no checks of its own, so validity is whatever the inherited engineered system
		// validator decides.
		return super.isPatchValid(patchLocation);
	}

	/**
	 * Validation of a patch map is not supported; always returns false.
	 * 
	 * @param map
	 *            Map
	 * 
	 * @return boolean false
	 * 
	 */
	public boolean isPatchValid(Map map) throws PatchPackageException {
		return false;
	}

	/**
	 * Returns PatchPackage object generated from the given patch location
	 * 
	 * @param patchLocation
	 *            String
	 * 
	 * @return PatchPackage object
	 * 
	 */
	@Override
	public PatchPackage generate(String patchLocation) throws PatchPackageException {
		// The inherited generator does all parsing and validation. A null result, or any
		// PatchPackage that is not an EngineeredSystemPatch, skips this block and ends in the
		// exception at the bottom of the method.
		PatchPackage patch = super.generate(patchLocation);
		if (patch != null && patch instanceof EngineeredSystemPatch) {
			EngineeredSystemPatch eSysPatch = (EngineeredSystemPatch) patch;
			// The no-argument constructor only sets the patch tool and does not look for
			// bundle.xml. Because of that, each field of the parsed patch is copied across by hand
			// below, and a field not copied here stays unset on the returned object.
			OPatchEngineeredSystemPatch oESysPatch = new OPatchEngineeredSystemPatch();
			oESysPatch.setPatchID(eSysPatch.getPatchID());
			oESysPatch.setPatchLocation(eSysPatch.getPatchLocation());
			oESysPatch.setBundleXmlLoc(eSysPatch.getBundleXmlLoc());
			oESysPatch.setBundleXml(eSysPatch.getBundleXml());
			oESysPatch.setAutomationXmlLocation(eSysPatch.getAutomationXmlLocation());
			oESysPatch.setAutoXmls(eSysPatch.getAutoXmls());
			List<GenericPatch> subPatchList = eSysPatch.getSubPatches();
			oESysPatch.setSubPatches(subPatchList);

			// Messages of the patch automation, if present
			File messageProp = new File(patchLocation + File.separator
					+ "automation" + File.separator
					+ "messages.properties");

			// The path checked is <patchLocation>/automation/messages.properties. A directory with
			// that name counts as absent, and the resource bundle is then set to null.
			if (messageProp.exists() && messageProp.isFile()) {
				try {
					// Any IOException, including the file vanishing between the exists check and
					// the open, is reported as a PatchPackageException. The original exception is
					// not attached as its cause.
					oESysPatch.setResourceBundle(this.getContent(
							new FileInputStream(messageProp)).toString());
				} catch (IOException ex) {
					throw new PatchPackageException(
							"Couldn't get the string content of the messages.properties");
				}
			} else {
				oESysPatch.setResourceBundle(null);
			}
			// This call must come after setAutomationXmlLocation above, because it finds both
			// automation XML files through that location.
			constructESysPatchAutomationMetadata(oESysPatch);
			return oESysPatch;
		}
		// This is reached only when the inherited generate returned null or a non-engineered
		// patch.
		throw new PatchPackageException("Location \"" + patchLocation
				+ "\" is not a valid System Patch location.");
	}

	/**
	 * Generation from a patch map is not supported; always throws.
	 * 
	 * @param map
	 *            Map
	 * 
	 * @return PatchPackage object
	 * 
	 */
	public PatchPackage generate(Map map) throws PatchPackageException {
		throw new PatchPackageException("PatchPackage object generation not supported through streams.");
	}

	/**
	 * This gets the patch tool that is to be used for applying the patch
	 * 
	 * @return String the tool to be used to apply the patch
	 * 
	 */
	public String getPatchTool() {
		// Returns upper case "OPATCH", while the patch object built above records its tool as
		// "opatch".
		return "OPATCH";
	}

	/**
	 * Sets the AutoPatch flag only when the automation location is non-empty and both XML files
	 * exist under it. For example, if "/p/automation" holds only apply_automation.xml, the apply
	 * actions are loaded, the rollback actions stay an empty array, and the flag ends false.
	 */
	private void constructESysPatchAutomationMetadata(OPatchEngineeredSystemPatch patch) {
		boolean isAuto = true;
		try {
			if ((null == patch.getAutomationXmlLocation())
					|| (true == patch.getAutomationXmlLocation().equals(""))) {
				isAuto = false;
			}
			if (isAuto) {
				// get the Apply Actions
				StringBuffer applyAutomationXMLLoc = new StringBuffer(
						patch.getAutomationXmlLocation());
				applyAutomationXMLLoc.append(File.separator);
				applyAutomationXMLLoc
						.append("apply_automation.xml");
				File applyAutomationXML = new File(applyAutomationXMLLoc.toString());
				// A missing apply file clears the flag, but the rollback file below is still
				// looked up and loaded.
				if (applyAutomationXML.exists()) {
					// The stored location is the absolute path, even if the automation location
					// itself was relative.
					patch.setApplyAutomationXMLLoc(applyAutomationXML.getAbsolutePath());
					patch.setApplyAutomationActions(retrieveAutomationActions(LoadAutomationElements
							.loadAutomationFile(applyAutomationXML)));
				} else {
					isAuto = false;
				}
				// get the Rollback Actions
				StringBuffer rollbackAutomationXMLLoc = new StringBuffer(
						patch.getAutomationXmlLocation());
				rollbackAutomationXMLLoc.append(File.separator);
				rollbackAutomationXMLLoc
						.append("rollback_automation.xml");
				File rollbackAutomationXML = new File(rollbackAutomationXMLLoc.toString());
				if (rollbackAutomationXML.exists()) {
					patch.setRollbackAutomationXMLLoc(rollbackAutomationXML.getAbsolutePath());
					patch.setRollbackAutomationActions(retrieveAutomationActions(LoadAutomationElements
							.loadAutomationFile(rollbackAutomationXML)));
				} else {
					isAuto = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Not able to get automation elements of the patch.";
			throw new RuntimeException(msg);
		}
		// The flag is written only once, after both files have been handled, and never when an
		// exception was thrown above.
		patch.setIsAuto(isAuto);
	}

	// Builds the automation metadata from streamed apply and rollback
	// automation content held in the map.
	private void constructESysPatchAutomationMetadata(OPatchEngineeredSystemPatch patch, Map map) {
		// Unlike the file-based variant, the flag here starts false and turns true when either the
		// apply or the rollback array holds anything.
		boolean isAuto = false;
		try {
			// Each map entry is cast to Object[], with index 0 holding the XML location string and
			// index 1 holding the XML bytes. A missing key, wrong type or short array fails inside
			// the try block and surfaces as the RuntimeException below.
			Object applyAutoArray[] = (Object[]) map
					.get(OPatchAutoZipStringConstants.APPLYAUTO);
			Object rollbackAutoArray[] = (Object[]) map
					.get(OPatchAutoZipStringConstants.ROLLBACKAUTO);
			if (applyAutoArray.length != 0 || rollbackAutoArray.length != 0) {
				isAuto = true;
				// get the Apply Actions
				patch.setApplyAutomationXMLLoc((String) applyAutoArray[0]);
				patch.setApplyAutomationActions(retrieveAutomationActions(LoadAutomationElements
						.loadAutomationFileStream(new ByteArrayInputStream(
								(byte[]) applyAutoArray[1]))));
				// get the Rollback Actions
				patch.setRollbackAutomationXMLLoc((String) rollbackAutoArray[0]);
				patch.setRollbackAutomationActions(retrieveAutomationActions(LoadAutomationElements
						.loadAutomationFileStream(new ByteArrayInputStream(
								(byte[]) rollbackAutoArray[1]))));
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Not able to get automation elements of the patch.";
			throw new RuntimeException(msg);
		}
		patch.setIsAuto(isAuto);
	}

	/**
	 * Converts the parsed elements, in their original order, into actions created by
	 * OPatchAutoActionACL, passing this generator to each factory method. Elements of any other
	 * type are skipped, and a null parser yields an empty array. For example, [CommandActionEl,
	 * unrecognised element, GCLifecycleActionEl] becomes a two-element array: the command action,
	 * then the lifecycle action.
	 */
	private OPatchAutomationAction[] retrieveAutomationActions(ParserObject parser) {
		ArrayList<OPatchAutomationAction> automationMetadata = new ArrayList<OPatchAutomationAction>();
		OPatchAutomationAction autoActions[] = new OPatchAutomationAction[0];
		try {
			if (null != parser) {
				AutomationElement elements[] = parser.getListOfElements();
				for (int i = 0; i < elements.length; i++) {
					if (elements[i] instanceof CommandActionEl) {
						CommandActionEl cael = (CommandActionEl) elements[i];
						OPatchCommandAction oca = OPatchAutoActionACL
								.getCommandActionInstance(this, cael);
						automationMetadata.add(oca);
					} else if (elements[i] instanceof GCDeRegisterActionEl) {
						GCDeRegisterActionEl odgael = (GCDeRegisterActionEl) elements[i];
						OPatchAutomationAction deRegister = OPatchAutoActionACL
								.getOMSDeRegisterActionInstance(this, odgael);
						automationMetadata.add(deRegister);
					} else if (elements[i] instanceof GCLifecycleActionEl) {
						GCLifecycleActionEl olael = (GCLifecycleActionEl) elements[i];
						OPatchAutomationAction lifecycle = OPatchAutoActionACL
								.getOMSLifecycleActionInstance(this, olael);
						automationMetadata.add(lifecycle);

					} else if (elements[i] instanceof GCRcuApplyActionEl) {
						GCRcuApplyActionEl oraael = (GCRcuApplyActionEl) elements[i];
						OPatchAutomationAction rcuApply = OPatchAutoActionACL
								.getOMSRcuApplyActionInstance(this, oraael);
						automationMetadata.add(rcuApply);

					} else if (elements[i] instanceof GCRcuRollbackActionEl) {
						GCRcuRollbackActionEl orrbael = (GCRcuRollbackActionEl) elements[i];
						OPatchAutomationAction rcuRollback = OPatchAutoActionACL
								.getOMSRcuRollbackActionInstance(this, orrbael);
						automationMetadata.add(rcuRollback);

					} else if (elements[i] instanceof GCRegisterActionEl) {
						GCRegisterActionEl orael = (GCRegisterActionEl) elements[i];
						OPatchAutomationAction register = OPatchAutoActionACL
								.getOMSRegisterActionInstance(this, orael);
						automationMetadata.add(register);

					} else if (elements[i] instanceof GCRepManagerActionEl) {
						GCRepManagerActionEl ormael = (GCRepManagerActionEl) elements[i];
						OPatchAutomationAction repManager = OPatchAutoActionACL
								.getOMSRepManagerActionInstance(this, ormael);
						automationMetadata.add(repManager);
					}
				}
				// The array is sized from the collected list, so skipped elements leave no null
				// slots.
				autoActions = new OPatchAutomationAction[automationMetadata.size()];
				automationMetadata.toArray(autoActions);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Not able to get automation elements of the patch.";
			throw new RuntimeException(msg);
		}
		return autoActions;
	}
}
