/*
 * Defines the OPatchAutoState step for the binary prerequisite checks of sub-patches, built with
 * 71 and its error ID twice. Its message also lists the patch IDs.
 */
package oracle.opatchauto.oms;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Class representing the state of the sub-patches binary prerequisite checks.
 */

class OPatchOMSPatchPrereqState extends OPatchAutoState
{
	public OPatchOMSPatchPrereqState ()
	{
		super (71, OMSErrorCodeResID.S_OMS_PATCH_PATCH_PREREQ_FAILED, OMSErrorCodeResID.S_OMS_PATCH_PATCH_PREREQ_FAILED, "Run sub-patch(es) binary prerequisite checks", OLogger.INFO, true) ;
	}

	protected  String getStateAssociatedMessage (String oracleHome, OPatchPatch[] patchObject)
	{
		StringBuffer buff = new StringBuffer ("") ;

		buff.append ("Binary prerequisite checks of the sub-patch(es)") ;
		// The null test in the loop condition lets a null array leave just the prefix. The first
		// ID follows a space and later IDs follow commas, so patches 111 and 222 give
		// "...sub-patch(es) 111, 222".
		for (int i = 0; patchObject != null && i < patchObject.length; i++)
		{
			buff.append (i == 0 ? " " : ", ") ;
			buff.append (patchObject[i].getPatchId ()) ;
		}

		return buff.toString ();

	}
}
