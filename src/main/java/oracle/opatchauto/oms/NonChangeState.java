/*
 * The session state used when no phase runs: it is built with zero values and INFO level, and its
 * message ignores the home and patches it is given.
 */
package oracle.opatchauto.oms;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Default state of a session: no phase is running.
 */

class NonChangeState extends OPatchAutoState
{
	public NonChangeState ()
	{
		super (0, 0, 0, "Default State", OLogger.INFO, false) ;
	}

	protected  String getStateAssociatedMessage (String oracleHome, OPatchPatch[] patchObject)
	{
		StringBuffer buff = new StringBuffer ("") ;

		buff.append ("No phase is running") ;

		return buff.toString ();

	}
}
