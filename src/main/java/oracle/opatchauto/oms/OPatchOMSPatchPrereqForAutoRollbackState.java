/*
 * Defines the OPatchAutoState step for the rollback prerequisite checks of auto-rollback patches,
 * built with 81 and its error ID twice. Its last base argument is false, where the interview,
 * inventory, configuration, prerequisite, execution-step and deployment states pass true.
 */
package oracle.opatchauto.oms;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Class representing the state of the rollback prerequisite checks of the auto-rollback patches.
 */

class OPatchOMSPatchPrereqForAutoRollbackState extends OPatchAutoState
{
	public OPatchOMSPatchPrereqForAutoRollbackState ()
	{
		super (81, OMSErrorCodeResID.S_OMS_PATCH_AUTO_ROLLBACK_PREREQ_FAILED, OMSErrorCodeResID.S_OMS_PATCH_AUTO_ROLLBACK_PREREQ_FAILED, "auto-rollback validity", OLogger.INFO, false) ;
	}

	/**
	 * Returns fixed text; both arguments are ignored.
	 */
	protected  String getStateAssociatedMessage (String oracleHome, OPatchPatch[] patchObject)
	{
		StringBuffer buff = new StringBuffer ("") ;

		buff.append ("Rollback prerequisite checks of the patch(es) to be auto-rolled back") ;

		return buff.toString ();

	}
}
