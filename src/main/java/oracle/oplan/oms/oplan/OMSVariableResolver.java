/*
 * Replaces %ORACLE_HOME% and %PATCH_LOCATION% placeholders in text with the OracleHome and
 * BundlePatchLocation properties from OMSOPlanEnv. Both patterns use DOTALL so they match across
 * line breaks.
 */
package oracle.oplan.oms.oplan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.oplan.sdk.oplan.OPlanInternalException;
import oracle.oplan.sdk.oplan.VariableResolver;

public class OMSVariableResolver extends VariableResolver {
	public final static Pattern GCOHPATTERN = Pattern
			.compile("(.*)(%ORACLE_HOME%)(.*)", Pattern.DOTALL);
	public final static Pattern GCPHPATTERN = Pattern
			.compile("(.*)(%PATCH_LOCATION%)(.*)", Pattern.DOTALL);

	/**
	 * A missing property throws instead of returning null.
	 */
	static String resolveGlobalVariable(String propName) {
		String property = OMSOPlanEnv.getProperty(propName);
		if (property == null)
			throw new OPlanInternalException("Unable to resolve property "
					+ propName);
		return property;
	}

	/**
	 * Null text returns null before any lookup. Otherwise both properties are resolved up front,
	 * so a missing one throws even when the text has no placeholders.
	 */
	public static String replaceGlobalGCContextProperties(String text) {
		if (null == text)
			return null;
		String oracleHomePath = resolveGlobalVariable("OracleHome");
		String patchLocation = resolveGlobalVariable("BundlePatchLocation");
		Matcher m = GCOHPATTERN.matcher(text);
		// The greedy first group makes each match hit the last occurrence, and re-matching repeats
		// until none is left. For example, with OracleHome "/u01", "a%ORACLE_HOME%b%ORACLE_HOME%"
		// becomes "a%ORACLE_HOME%b/u01" and then "a/u01b/u01".
		while (m.find()) {
			String preText = m.group(1);
			String postText = m.group(3);
			text = preText + oracleHomePath + postText;
			m = GCOHPATTERN.matcher(text);
		}
		m = GCPHPATTERN.matcher(text);
		while (m.find()) {
			String preText = m.group(1);
			String postText = m.group(3);
			text = preText + patchLocation + postText;
			m = GCPHPATTERN.matcher(text);
		}
		return text;
	}
}
