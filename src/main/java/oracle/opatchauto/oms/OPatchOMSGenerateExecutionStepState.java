/*
 * Defines the OPatchAutoState step that generates execution steps. It passes 91, the
 * S_OMS_PATCH_GENERATE_EXECUTION_STEP_FAILED ID twice, a title, OLogger.INFO and true to the base
 * constructor.
 */
package oracle.opatchauto.oms;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Class representing the state of generating the execution steps.
 */

class OPatchOMSGenerateExecutionStepState extends OPatchAutoState
{
	public OPatchOMSGenerateExecutionStepState ()
	{
		super (91, OMSErrorCodeResID.S_OMS_PATCH_GENERATE_EXECUTION_STEP_FAILED, OMSErrorCodeResID.S_OMS_PATCH_GENERATE_EXECUTION_STEP_FAILED, "Generate execution steps", OLogger.INFO, true) ;
	}

	/**
	 * Both arguments are unused, so the message is fixed text.
	 */
	protected  String getStateAssociatedMessage (String oracleHome, OPatchPatch[] patchObject)
	{
		StringBuffer buff = new StringBuffer ("") ;

		buff.append ("Generation of the steps to apply and deploy the patch(es)") ;

		return buff.toString ();

	}
}
