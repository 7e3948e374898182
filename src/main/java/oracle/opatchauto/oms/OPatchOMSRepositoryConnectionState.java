package oracle.opatchauto.oms;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Class representing the state of connecting to the OMS Repository.
 */

class OPatchOMSRepositoryConnectionState extends OPatchAutoState
{
	public OPatchOMSRepositoryConnectionState ()
	{
		super (31, OMSErrorCodeResID.S_OMS_PATCH_REPOSITORY_CONNECTION_ERROR, OMSErrorCodeResID.S_OMS_PATCH_REPOSITORY_CONNECTION_ERROR, "Connect to OMS Repository", OLogger.INFO, true) ;		
	}

	/**
	 * The message is fixed and ignores the home and patches passed in.
	 */
	protected  String getStateAssociatedMessage (String oracleHome, OPatchPatch[] patchObject)
	{
		StringBuffer buff = new StringBuffer ("") ;

		buff.append ("Connection to OMS Repository") ;

		return buff.toString ();

	}

	/**
	 * This method describes the implementation to set the present state or to set to be not mandatory based on the users request on opatch launch. 
	 */
	public void setPresent (OPatchPatch[] po)
	{
		// The repository connection is not needed for a bits-only run.
		present = !(OPatchOMSEnv.isBitOnly ()) ;
	}

}
