/*
 * Defines the OPatchAutoState step for applying and deploying patches. It is built with 101, the
 * patch deploy error ID twice, a title, OLogger.INFO and true.
 */
package oracle.opatchauto.oms;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Class representing the state of applying and deploying the patches.
 */

class OPatchOMSPatchAndDeploymentState extends OPatchAutoState
{
	public OPatchOMSPatchAndDeploymentState ()
	{
		super (101, OMSErrorCodeResID.S_OMS_PATCH_PATCH_DEPLOY_FAILED, OMSErrorCodeResID.S_OMS_PATCH_PATCH_DEPLOY_FAILED, "Apply and deploy the patch(es)", OLogger.INFO, true) ;
	}

	/**
	 * Returns fixed text; the Oracle home and the patch array are not read.
	 */
	protected  String getStateAssociatedMessage (String oracleHome, OPatchPatch[] patchObject)
	{
		StringBuffer buff = new StringBuffer ("") ;

		buff.append ("Application and deployment of the patch(es)") ;

		return buff.toString ();

	}
}
