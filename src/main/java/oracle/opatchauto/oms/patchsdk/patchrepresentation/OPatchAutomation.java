/*
 * Lets callers fetch a patch's apply and rollback automation XML locations and its automation
 * actions, in full or split into pre and post sets, without knowing which variant they hold.
 */
package oracle.opatchauto.oms.patchsdk.patchrepresentation;

import oracle.opatchauto.oms.patchsdk.OPatchAutomationAction;

public interface OPatchAutomation {

	String getApplyAutomationXml();
	String getRollbackAutomationXml();
	OPatchAutomationAction[] getApplyAutomationActions();
	OPatchAutomationAction[] getRollbackAutomationActions();
	OPatchAutomationAction[] getPreApplyAutomationActions();
	OPatchAutomationAction[] getPostApplyAutomationActions();
	OPatchAutomationAction[] getPreRollbackAutomationActions();
	OPatchAutomationAction[] getPostRollbackAutomationActions();
	
}
