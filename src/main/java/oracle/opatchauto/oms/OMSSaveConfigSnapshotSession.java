package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.SystemInstance;

import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;

/**
 * Session for the SaveConfigurationSnapshot command: asks for the admin server details, builds the
 * GC domain instance from the Oracle home and writes its configuration to an XML file.
 */
public class OMSSaveConfigSnapshotSession extends OMSPatchingSession implements Help {
	
    public OMSSaveConfigSnapshotSession(String sessionName, boolean readOnly) {
        super(sessionName, readOnly);
    }
    /**
     * Precondition: .  oracleHomePath is not null and oracleHomePath is an
     * absolute path .  patchLocation is not null and patchLocation is an
     * absolute path
     */
    protected void process(String patchLocation, String oracleHomePath) throws RuntimeException, Error {

        StringBuffer buff = new StringBuffer("OMSSaveConfigurationSnapshotSession::process() ");
        buff.append(oracleHomePath);
        OLogger.debug(buff);			
		//save domain configuration snapshot
        String configFileLoc = saveGCConfigurationSnapshot(oracleHomePath);
		
        OLogger.println("OMSPatcher has saved the configuration at this file location: " + configFileLoc + "\n");
        OLogger.println("OMSPatcher command 'SaveConfigurationSnapshot' done.");

    }

    /**
     * save GC domain configuration snapshot. Currently,
     * this method handles GC domain installs only.
     * @param oracleHomePath the OMS Oracle home.
     * @return the absolute path of the written configuration file.
     * @throws RuntimeException
     */
    protected static String saveGCConfigurationSnapshot(String oracleHomePath) throws RuntimeException {
		// Check whether OMSPatcher is executed in silent mode without property file specification.
		if (OPatchOMSEnv.isSilent() && !OPatchOMSEnv.isPropertyFileSpecified()) {
			throw new RuntimeException(OLogger.getString("OUI-68048", null));
		}	
		
        // interviewUser returns the answers in a fixed order: URL, user name, password; fewer than
        // three answers makes the indexing below throw.
        String[] adminInfos = interviewUser();
		String adminURL = adminInfos[0];
		String adminUserName = adminInfos[1];
		String adminPassword = adminInfos[2];

		// verify the values of startup input variables
		adminURL = norm(adminURL);		
		String protocol = null;
		String host = null;		
		String portString = null;
		int port = -1;		
		Pattern p = Pattern.compile("(.*)://(.*):(.*?)(/.*)?");
		Matcher m = p.matcher(adminURL);		
		if (m.matches()) { // retrieve information from the matcher					
			protocol = norm(m.group(1));			
			if ("".equals(protocol)) {
				OLogger.error("Protocol not specified for admin URL " + adminURL);
			}			
			host = norm(m.group(2));			
			if ("".equals(host)) {
				OLogger.error("Host not specified for admin URL " + adminURL);
			}			
			portString = norm(m.group(3));		
			if ("".equals(portString)) {
				OLogger.error("Port not specified for admin URL " + adminURL);
			} else {
				try {
					port = Integer.parseInt(portString);
				} catch(Exception e) {
					OLogger.error("Port is not in correct form for admin URL " + adminURL);
				}			
				if(port <= 0) {
					OLogger.error("Port is invalid for admin URL " + adminURL);
				}
			}		
		} else {
			OLogger.error("Malformed admin URL " + adminURL);
		}		
		adminUserName = norm(adminUserName);		
		if ("".equals(adminUserName)) {
			OLogger.error("Username not specified for admin URL " + adminURL);
		}
		adminPassword = norm(adminPassword);		
		if ("".equals(adminPassword)) {
			OLogger.error("Password not specified for admin URL " + adminURL);
		}

        OPatchOMSSessionHelper.loadFMWRelatedLibFile();
		
		ProductDriverWrapper.init(oracleHomePath);		
		final SystemInstance instance = ProductDriverWrapper.getSystemInstance();		

		OMSSessionHelper.printGCDomainConfigurationGraph(instance);
		
		String configFileLoc = OPatchOMSEnv.getConfigFile();
		
    	// With no configured file the default is
    	// <home>/<CENTRAL_LOG_DIR>/sysconfig/configData.xml.
    	if (configFileLoc == null || configFileLoc.equals(""))
        {
    		configFileLoc = oracleHomePath + File.separator + StringConstants.CENTRAL_LOG_DIR + File.separator + "sysconfig" + File.separator + "configData.xml";
        }
    	
    	File configurationFile = null;    	
    	try {
    		configurationFile = new File(configFileLoc);
    		
    		try {
    			configurationFile = configurationFile.getCanonicalFile();
    		} catch (IOException e) {
    			configurationFile = configurationFile.getAbsoluteFile();
    		}
    		
    		// An existing snapshot is removed so writeFile always starts from a new file.
    		if (configurationFile.exists()) {
				configurationFile.delete();
			}
    		
    		if (!configurationFile.getParentFile().exists()) {
				configurationFile.getParentFile().mkdirs();
			}
    		
    		instance.writeFile(configurationFile);
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	}    	
    	
		return configurationFile.getAbsolutePath();
    }

    
    /**
     * prompts interview questions to retrieve the values of the following variables
     * 
     * &lt;admin_url&gt;    primary OMS weblogic admin server url
     * &lt;admin_user&gt;   primary OMS weblogic admin server username
     * &lt;admin_pass&gt;   weblogic admin server password
     * 
     * Returns the answers in the order above.
     */
    static String[] interviewUser()
    {   	
		// keys, desc, visible and defaultValue are parallel arrays; index i of each describes the
		// same question.
		String[] keys = { "AdminServerURL",  "AdminConfigFile",  "AdminKeyFile" };    	
    	String[] desc = { "Please enter primary OMS weblogic admin server URL", "Please enter primary OMS weblogic admin server username", "Please enter weblogic admin server password" };    	
    	// The password question is the only one flagged not visible.
    	boolean[] visible = { true, true, false };    	
		String[] defaultValue = { FmwHelper.getAdminURL("GCDomain"), null, null };
		
		String[] results = new String[0];		
		try {
			results = OPatchOMSSessionHelper.interviewUser(keys, desc, visible, defaultValue);			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		
				
		return results;
    }
    
    
    /**
     * returns a trimmed String
     * 
     * if the input String is null, an empty String (that is, "") is returned.
     */
    private static String norm(String s) {
    	if (s == null) {
    		return "";
    	}
    	
    	return s.trim();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods for implementing Help.
    ///////////////////////////////////////////////////////////////////////////
    public boolean helpPresent() {
        return true;
    }

    public void displayHelp() {
        StringBuffer helpM = new StringBuffer("\n");
        String helpFile = "";
        helpFile = "gc_saveconfigurationsnapshot_help.txt";
        try {
            // The resource name is resolved relative to this class's package; if it is missing,
            // the stream is null, the reader constructor throws, and the OUI-67108 message is
            // printed instead.
            InputStream is = getClass().getResourceAsStream(helpFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String thisLine;
            while ((thisLine = br.readLine()) != null) {
                helpM.append(thisLine);
                helpM.append("\n");
            }
            OLogger.log(OLogger.INFO, helpM.toString());
            br.close();
            is.close();
        } catch (Exception e) {
            String msg = OLogger.getString("OUI-67108", new Object[] {helpFile});
            OLogger.println(msg);
        }
    }
}
