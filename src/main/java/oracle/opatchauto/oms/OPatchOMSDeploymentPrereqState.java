package oracle.opatchauto.oms;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Class representing the state of the deployment prerequisite checks.
 */

class OPatchOMSDeploymentPrereqState extends OPatchAutoState
{
	public OPatchOMSDeploymentPrereqState ()
	{
		// The name matches the state set in checkDeployment. In a bits-only run that method
		// returns first, and setPresent mirrors this by marking the state absent.
		super (61, OMSErrorCodeResID.S_OMS_PATCH_DEPLOYMENT_PREREQ_FAILED, OMSErrorCodeResID.S_OMS_PATCH_DEPLOYMENT_PREREQ_FAILED, "Run deployment prerequisite checks", OLogger.INFO, true) ;
	}

	protected  String getStateAssociatedMessage (String oracleHome, OPatchPatch[] patchObject)
	{
		StringBuffer buff = new StringBuffer ("") ;

		buff.append ("Deployment prerequisite checks") ;

		return buff.toString ();

	}

	/**
	 * This method describes the implementation to set the present state or to set to be not mandatory based on the users request on opatch launch. 
	 */
	public void setPresent (OPatchPatch[] po)
	{
		// Nothing is deployed in a bits-only run.
		present = !(OPatchOMSEnv.isBitOnly ()) ;
	}

}
