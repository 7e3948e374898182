/*
 * Defines the admin server URL check phase, whose fixed description is printed with the session's
 * mandatory phases.
 */
package oracle.opatchauto.oms;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Class representing the state of checking the weblogic admin server URL.
 */

class OPatchOMSCheckAdminServerURLState extends OPatchAutoState
{
	public OPatchOMSCheckAdminServerURLState ()
	{
		// The same error code is passed twice.
		super (21, OMSErrorCodeResID.S_OMS_PATCH_ADMIN_SERVER_URL_CHECK_ERROR, OMSErrorCodeResID.S_OMS_PATCH_ADMIN_SERVER_URL_CHECK_ERROR, "Check weblogic admin server URL", OLogger.INFO, true) ;
	}

	/**
	 * Ignores the Oracle home and patches; printMandatoryStates prints this text after the phase
	 * name.
	 */
	protected  String getStateAssociatedMessage (String oracleHome, OPatchPatch[] patchObject)
	{
		StringBuffer buff = new StringBuffer ("") ;

		buff.append ("Validation of the weblogic admin server URL") ;

		return buff.toString ();

	}
}
