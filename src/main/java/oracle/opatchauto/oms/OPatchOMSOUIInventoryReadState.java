/*
 * Defines the OPatchAutoState step for reading the OUI inventory. It is built with 41, the
 * inventory read error ID twice, a title, OLogger.INFO and true.
 */
package oracle.opatchauto.oms;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Class representing the state of reading the OUI inventory.
 */

class OPatchOMSOUIInventoryReadState extends OPatchAutoState
{
	public OPatchOMSOUIInventoryReadState ()
	{
		super (41, OMSErrorCodeResID.S_OMS_PATCH_OUI_INVENTORY_READ_ERROR, OMSErrorCodeResID.S_OMS_PATCH_OUI_INVENTORY_READ_ERROR, "Read OUI inventory", OLogger.INFO, true) ;
	}

	/**
	 * Only the Oracle home is used, wrapped in double quotes; for /u01/oms the text ends with
	 * Oracle home "/u01/oms".
	 */
	protected  String getStateAssociatedMessage (String oracleHome, OPatchPatch[] patchObject)
	{
		StringBuffer buff = new StringBuffer ("") ;

		buff.append ("Reading of the OUI inventory of Oracle home \"" + oracleHome + "\"") ;

		return buff.toString ();

	}
}
