/*
 * Resource bundle that maps OMS error codes, written as decimal strings, to their error message
 * text. The codes line up with the integer constants in OMSErrorCodeResID. Some messages hold
 * positional slots such as {0} and {1}, which the caller fills in, for example the tool name and
 * the instance kind. Lookups go by key, so the order of the rows does not matter.
 */
package oracle.opatchauto.oms;

import java.util.ListResourceBundle;

public class OMSErrorCodeErrorMsgRes extends ListResourceBundle 
{    
	/**
	 * Hands back the static array itself. ListResourceBundle reads it on the first lookup and
	 * builds its own key map from it.
	 */
	public Object[][] getContents() 
    {        
		return contents;    
	}    
	
	/**
	 * Each row is a {code, message} pair. Code 252 is shared by two constants in
	 * OMSErrorCodeResID, so both resolve to the auto-rollback text.
	 */
	final static Object[][] contents = 
	{   
        {"231", "OMSPatcher is not able to get the required inputs."},
        {"234", "OMSPatcher finds that weblogic admin server URL is not valid (or) malformed."},
        {"237", "OMSPatcher finds that weblogic admin server is not reachable (or) not running."},
        {"235", "OMSPatcher was not able to connect to OMS repository."},
        {"236", "OMSPatcher was not able to read OUI inventory to retrieve installed user & system details. "},
        {"232", "OMSPatcher failed to get the configuration of the OMS instance domain."},
        {"239", "OMSPatcher failed to generate execution steps to apply and deploy the patch(es)."},
        {"233", "Patch deployment does not satisfy some of the prerequisite checks" },
        {"238", "Some of the prerequisite checks to apply or rollback the patch(es) have failed."},
        {"252", "Some of the prerequisite checks to auto-rollback the patch(es) have failed."},
        {"240", "Patch application failed to complete some of the actions."},
        {"241", "{0} failed to apply some of the patches to the {1} instance home(s)."},
        {"242", "{0} failed to rollback some of the patches from the {1} instance home(s)."},
        {"243", "OMSPatcher failed to register the patch and Oracle Home map into the inventory of the platform Home." },
        {"244", "OMSPatcher failed during deployment of the MRS artifact."},
        {"245", "OMSPatcher failed during deployment of the RCU artifact."},
        {"246", "Some error has occurred during stop/start the OMS instance on host \"{0}\"."},
        {"247", "Some error has occurred during running of 'RepManager' command."},
        {"248", "OPatch failed to restore some of the OMS instance Oracle home(s)."},
        {"249", "OPatch failed to restore some of the OMS instance Oracle home(s)."},
        {"250", "Failed to register the patch automation attribute into the inventory of the Platform Home."},
        {"254", "Some error occurred during update of System Patch ID in inventory of identical patches."},
		{"253", "Some error occurs during stop/start the agent."}, 
		{"251", "Some error occurs during start/stop blacking out the agent."}, 
	};    
}
