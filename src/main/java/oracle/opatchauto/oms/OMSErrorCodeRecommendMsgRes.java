/*
 * Resource bundle that gives the recommended user action for an OMS error code. It uses the same
 * string keys as the error message bundle. Only some codes have a recommendation: 233, 240 and 250
 * through 253 have none here, so a getString call for them throws MissingResourceException unless
 * a parent bundle supplies the key. Codes 248 and 249 share identical advice, and the texts for
 * 243 and 254 assume the caller has already printed the content to copy.
 */
package oracle.opatchauto.oms;

import java.util.ListResourceBundle;

public class OMSErrorCodeRecommendMsgRes extends ListResourceBundle 
{    
	public Object[][] getContents() 
    {        
		// Returns the static array, not a copy; the bundle builds its lookup map from it on first
		// use.
		return contents;    
	}    
	
	/**
	 * Each row pairs a code string with advice text. Row order has no effect on lookups.
	 */
	final static Object[][] contents = 
	{   
        {"231", "Please verify the error details and try again."},
        {"234", "If the weblogic admin server URL is already defaulted (value given), Please type just <enter>. If it is not given, Please construct weblogic admin server URL as t3s://<weblogic admin server host address>:<weblogic admin server port>"},
        {"237", "Please make sure the weblogic admin server of the OMS instance domain is running and reachable at the given URL, and try again."},
        {"235", "Please check OMS repository connectivity for SYSMAN user and run 'opatchauto' again. "},
        {"236", "Please check if OUI inventory is locked by some other processes. Please check if OUI inventory is readable. "},
        {"232", "Please check if weblogic admin server of the OMS instance domain is reachable with the username and password that has been entered as inputs."},
        {"239", "Please refer log file(s) for errors. Please contact Oracle support."},
        {"238", "Please refer log file(s) for more details on the errors. Please contact Oracle Support."},
        {"241", "Please refer log file(s) for more details on the errors. Please contact Oracle Support."},
        {"242", "Please check opatchauto, opatch, patches(es) binary rollback log files for more details on the errors. If not resolved, Please contact Oracle Support."},
        {"243", "Please make sure the xml file specified is writable and copy the file content printed above into the xml file specified."},
        {"244", "Please check log file(s) for failed MRS artifact action(s) and contact Oracle Support with the logs."},
        {"245", "Please check log file(s) for failed RCU artifact action(s) and contact Oracle Support with the logs."},
        {"246", "Please check the log file for this failed lifecycle action and contact Oracle Support"},
        {"247", "Please check the log file for this \"RepManager\" command and contact Oracle Support."},
        {"254", "Please make sure the XML file(s) specified is writeable and update the content (printed) into the file."},
        {"248", "Please run the restore.sh script in each Oracle Home that failed to restore themselves to restore the Oracle Homes manually."},
        {"249", "Please run the restore.sh script in each Oracle Home that failed to restore themselves to restore the Oracle Homes manually."},
	};    
}
