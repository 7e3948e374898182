package oracle.opatchauto.oms.patchsdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.patchmodel.EngineeredSystemPatch;

/**
 * This class contains methods related to the Engineered System Patch
 * 
 *
 */

public class OPatchEngineeredSystemPatch extends EngineeredSystemPatch implements
		ApplyAutomation, RollbackAutomation {

	/**
	 * to check if the patch is AutoPatch or not.
	 * 
	 * 
	 */
	private boolean isAuto = false;

	/**
	 * Both action arrays start empty rather than null, so the pre/post filters and the getAll
	 * methods return an empty array when no automation file was loaded.
	 */
	private OPatchAutomationAction[] applyAutomationActions = new OPatchAutomationAction[0];

	private OPatchAutomationAction[] rollbackAutomationActions = new OPatchAutomationAction[0];

	private String applyAutomationXMLLocation;

	private String rollbackAutomationXMLLocation;

	/**
	 * Location and bundle.xml path are left unset here; the generator copies them from the parsed
	 * patch afterwards.
	 */
	protected OPatchEngineeredSystemPatch() {
		super();
		setPatchTool("opatch");
	}

	protected OPatchEngineeredSystemPatch(String patchLocation) {
		super();
		setPatchLocation(patchLocation);
		setPatchTool("opatch");
		// Builds the bundle.xml path under the patch location, e.g. "/stage/p1" on Unix gives
		// "/stage/p1/bundle.xml".
		StringBuffer bundleXmlLocBuff = new StringBuffer(patchLocation);
		bundleXmlLocBuff.append(File.separator);
		bundleXmlLocBuff.append("bundle.xml");
		File bundleXml = new File(bundleXmlLocBuff.toString());
		// Checked only when assertions are enabled; otherwise the path is stored whether or not
		// the file exists.
		assert bundleXml.exists();
		setBundleXmlLoc(bundleXmlLocBuff.toString());
	}

	/**
	 * This method retrieves an array of OPatchAutomationAction objects that are
	 * pre rollback
	 * 
	 * @return OPatchAutomationAction[] collection of OPatchAutomationAction
	 *         objects
	 */
	@Override
	public OPatchAutomationAction[] getPreRollbackAutomationActions() {
		List<OPatchAutomationAction> preRollbackAutomationActionList = new ArrayList<OPatchAutomationAction>();
		// The split relies on isPreAction of every entry, so the array must hold no null entries.
		for (int i = 0; i < rollbackAutomationActions.length; i++) {
			if (rollbackAutomationActions[i].isPreAction()) {
				preRollbackAutomationActionList.add(rollbackAutomationActions[i]);
			}
		}
		// A new array is built on each call, keeping the relative order of the stored actions.
		OPatchAutomationAction[] preRollbackAutomationActions = new OPatchAutomationAction[preRollbackAutomationActionList
				.size()];
		preRollbackAutomationActionList.toArray(preRollbackAutomationActions);
		return preRollbackAutomationActions;
	}

	/**
	 * This method retrieves an array of OPatchAutomationAction objects that are
	 * post rollback
	 * 
	 * @return OPatchAutomationAction[] collection of OPatchAutomationAction
	 *         objects
	 */
	@Override
	public OPatchAutomationAction[] getPostRollbackAutomationActions() {
		List<OPatchAutomationAction> postRollbackAutomationActionList = new ArrayList<OPatchAutomationAction>();
		for (int i = 0; i < rollbackAutomationActions.length; i++) {
			// Every action that is not a pre action counts as post, so the pre and post results
			// together always cover the whole array.
			if (rollbackAutomationActions[i].isPreAction() == false) {
				postRollbackAutomationActionList.add(rollbackAutomationActions[i]);
			}
		}
		OPatchAutomationAction[] postRollbackAutomationActions = new OPatchAutomationAction[postRollbackAutomationActionList
				.size()];
		postRollbackAutomationActionList.toArray(postRollbackAutomationActions);
		return postRollbackAutomationActions;
	}

	/**
	 * This method retrieves an array of OPatchAutomationAction objects all the
	 * patch specific automation
	 * 
	 * @return OPatchAutomationAction[] collection of OPatchAutomationAction
	 *         objects
	 */
	@Override
	public OPatchAutomationAction[] getAllRollbackAutomationActions() {
		// Returns the stored array itself, so changes made by a caller show up in later pre/post
		// results.
		return rollbackAutomationActions;
	}

	/**
	 * This method retrieves an array of OPatchAutomationAction objects that are
	 * pre apply
	 * 
	 * @return OPatchAutomationAction[] collection of OPatchAutomationAction
	 *         objects
	 */
	@Override
	public OPatchAutomationAction[] getPreApplyAutomationActions() {
		List<OPatchAutomationAction> preApplyAutomationActionList = new ArrayList<OPatchAutomationAction>();
		for (int i = 0; i < applyAutomationActions.length; i++) {
			if (applyAutomationActions[i].isPreAction()) {
				preApplyAutomationActionList.add(applyAutomationActions[i]);
			}
		}
		OPatchAutomationAction[] preApplyAutomationActions = new OPatchAutomationAction[preApplyAutomationActionList
				.size()];
		preApplyAutomationActionList.toArray(preApplyAutomationActions);
		return preApplyAutomationActions;
	}

	/**
	 * This method retrieves an array of OPatchAutomationAction objects that are
	 * post apply
	 * 
	 * @return OPatchAutomationAction[] collection of OPatchAutomationAction
	 *         objects
	 */
	@Override
	public OPatchAutomationAction[] getPostApplyAutomationActions() {
		List<OPatchAutomationAction> postApplyAutomationActionList = new ArrayList<OPatchAutomationAction>();
		for (int i = 0; i < applyAutomationActions.length; i++) {
			if (applyAutomationActions[i].isPreAction() == false) {
				postApplyAutomationActionList.add(applyAutomationActions[i]);
			}
		}
		OPatchAutomationAction[] postApplyAutomationActions = new OPatchAutomationAction[postApplyAutomationActionList
				.size()];
		postApplyAutomationActionList.toArray(postApplyAutomationActions);
		return postApplyAutomationActions;
	}

	/**
	 * This method retrieves an array of OPatchAutomationAction objects all the
	 * patch specific automation
	 * 
	 * @return OPatchAutomationAction[] collection of OPatchAutomationAction
	 *         objects
	 */
	@Override
	public OPatchAutomationAction[] getAllApplyAutomationActions() {
		return applyAutomationActions;
	}

	/**
	 * This method sets the applyAutomationActions values.
	 * 
	 * @param applyAutomationActions
	 *            OPatchAutomationAction[]
	 */
	protected void setApplyAutomationActions(OPatchAutomationAction[] applyAutomationActions) {
		// Stores the given reference as is; a null array would make the pre/post filters fail.
		this.applyAutomationActions = applyAutomationActions;
	}

	/**
	 * This method sets the rollbackAutomationActions values.
	 * 
	 * @param rollbackAutomationActions
	 *            OPatchAutomationAction[]
	 */
	protected void setRollbackAutomationActions(OPatchAutomationAction[] rollbackAutomationActions) {
		this.rollbackAutomationActions = rollbackAutomationActions;
	}

	/**
	 * This method retrieves the rollback automation xml location
	 * 
	 * @return String
	 */
	@Override
	public String getRollbackAutomationXMLLoc() {
		return this.rollbackAutomationXMLLocation;
	}

	/**
	 * This method retrieves the apply automation xml location
	 * 
	 * @return String
	 */
	@Override
	public String getApplyAutomationXMLLoc() {
		return this.applyAutomationXMLLocation;
	}

	/**
	 * This method sets the ApplyAutomationXMLLocation
	 * 
	 * @param applyAutomationXMLLoc
	 *            String
	 */
	protected void setApplyAutomationXMLLoc(String applyAutomationXMLLoc) {
		this.applyAutomationXMLLocation = applyAutomationXMLLoc;
	}

	/**
	 * This method sets the RollbackAutomationXMLLocation
	 * 
	 * @param rollbackAutomationXMLLoc
	 *            String
	 */
	protected void setRollbackAutomationXMLLoc(String rollbackAutomationXMLLoc) {
		this.rollbackAutomationXMLLocation = rollbackAutomationXMLLoc;
	}

	// Sets whether the patch is an AutoPatch.
	protected void setIsAuto(boolean isAuto) {
		// Set by the generator only after it has looked for both the apply and rollback automation
		// files.
		this.isAuto = isAuto;
	}

	/**
	 * This method tells whether the patch is AutoPatch or not.
	 * 
	 * @return boolean true if it is an AutoPatch
	 */
	public boolean isAutoPatch() {

		return this.isAuto;
	}
}
