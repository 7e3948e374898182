/*
 * Defines the OPatchAutoState step for the input interview. Its base constructor gets 11, the
 * interview error ID twice, a title, OLogger.INFO and true.
 */
package oracle.opatchauto.oms;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Class representing the state of getting the required inputs from the user.
 */

class OPatchOMSInterviewState extends OPatchAutoState
{
	public OPatchOMSInterviewState ()
	{
		super (11, OMSErrorCodeResID.S_OMS_PATCH_INTERVIEW_ERROR, OMSErrorCodeResID.S_OMS_PATCH_INTERVIEW_ERROR, "Interview for the required inputs", OLogger.INFO, true) ;
	}

	/**
	 * Returns constant text naming the admin server and repository inputs, without reading either
	 * argument.
	 */
	protected  String getStateAssociatedMessage (String oracleHome, OPatchPatch[] patchObject)
	{
		StringBuffer buff = new StringBuffer ("") ;

		buff.append ("Interview for the weblogic admin server and OMS repository inputs") ;

		return buff.toString ();

	}
}
