/*
 * Holds process-wide static settings for OMS patching: an inventory pointer location, a PS3 OMS
 * home flag, a name map and a Properties table. Other classes read these through static accessors,
 * for example OMSVariableResolver through getProperty.
 */
package oracle.oplan.oms.oplan;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.oplan.sdk.oplan.OPlanInternalException;

public class OMSOPlanEnv {
	private static boolean ps3OMSHome = false;
	/**
	 * The getter returns this same map instance, so entries that callers add are shared by every
	 * reader.
	 */
	private static Map<String, String> mrsDeRegisterNewOldFileMap = new HashMap<String, String>(
			5);
	private static String invPtrLoc = "";

	static public void setInvPtrLoc(String loc) {
		invPtrLoc = loc;
	}

	static public String getInvPtrLoc() {
		return invPtrLoc;
	}

	static public Map<String, String> getMRSDeRegisterNewOldFileMap() {
		return mrsDeRegisterNewOldFileMap;
	}

	static public void setPS3OMSHome(boolean flag) {
		ps3OMSHome = flag;
	}

	static public boolean isPS3OMSHome() {
		return ps3OMSHome;
	}

	private static Properties props = new Properties();

	/**
	 * The given Properties object is kept by reference, then every entry is checked.
	 * Properties.getProperty returns null for non-String values, so any non-String key or value
	 * raises OPlanInternalException.
	 */
	static public void setProperties(Properties props) {
		OMSOPlanEnv.props = props;
		for (Map.Entry<Object, Object> e : OMSOPlanEnv.props.entrySet()) {
			Object key = e.getKey();
			Object value = e.getValue();
			if (!(key instanceof String))
				throw new OPlanInternalException("Non-string property key");
			String skey = (String) key;
			if (!(value instanceof String))
				throw new OPlanInternalException("Non-string property value of "
						+ skey);
		}
	}

	static public void setProperty(String propName, String propValue) {
		props.setProperty(propName, propValue);
	}

	static public String getProperty(String propName) {
		return props.getProperty(propName);
	}
}
