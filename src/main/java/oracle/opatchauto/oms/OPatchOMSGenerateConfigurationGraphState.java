/*
 * Defines the OPatchAutoState step that reads the OMS domain configuration. It passes 51, the
 * S_OMS_PATCH_BUILD_CONFIGURATION_GRAPH_FAILED ID twice, a title, OLogger.INFO and true to the
 * base constructor.
 */
package oracle.opatchauto.oms;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Class representing the state of reading the configuration of the OMS instance domain.
 */

class OPatchOMSGenerateConfigurationGraphState extends OPatchAutoState
{
	public OPatchOMSGenerateConfigurationGraphState ()
	{
		super (51, OMSErrorCodeResID.S_OMS_PATCH_BUILD_CONFIGURATION_GRAPH_FAILED, OMSErrorCodeResID.S_OMS_PATCH_BUILD_CONFIGURATION_GRAPH_FAILED, "Generate configuration context of OMS instance domain", OLogger.INFO, true) ;
	}

	/**
	 * Neither the Oracle home nor the patches are read, so the message is always the same text.
	 */
	protected  String getStateAssociatedMessage (String oracleHome, OPatchPatch[] patchObject)
	{
		StringBuffer buff = new StringBuffer ("") ;

		buff.append ("Generation of the configuration context of the OMS instance domain") ;

		return buff.toString ();

	}
}
