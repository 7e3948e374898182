/*
 * Static registry of one main logger plus one logger per thread, each an OPatchAutoLoggerImpl
 * writing its own file. Calls for a thread or main logger with nothing registered do nothing, so
 * init must run first for output to appear.
 */
package oracle.opatchauto.oms.nodeframework;

import java.util.HashMap;
import java.util.Map;

public class OPatchAutoLogger 
{
	private static Map<Thread, OPatchAutoLoggerImpl> opatchAutoLoggerMap = new HashMap<Thread, OPatchAutoLoggerImpl>();
	private static OPatchAutoLoggerImpl mainOPatchAutoLogger = null;
	private static int loggerCount = 0;
	private static String mainLogFileLocation = null;
	
	public static String getLogFileLocation()
	{
		return mainLogFileLocation;
	}
	
	/**
	 * The shared counter gives every logger a distinct name. The main logger derives its file from
	 * home and keyword and keeps the path for getLogFileLocation. A thread logger takes keyword as
	 * its full path and replaces any earlier entry for t.
	 */
	public static String initOPatchAutoLogger(String oracleHomePath, String keyword, Thread t, boolean mainLogger) throws Exception
	{	
		loggerCount++;
		
		if (mainLogger)
		{
			mainOPatchAutoLogger = new OPatchAutoLoggerImpl(oracleHomePath, keyword, loggerCount, false);
			mainLogFileLocation = mainOPatchAutoLogger.getOPatchAutoLoggerFileName();
			return mainOPatchAutoLogger.getOPatchAutoLoggerFileName();
		}
		else
		{
			OPatchAutoLoggerImpl newOPatchAutoLogger = new OPatchAutoLoggerImpl(oracleHomePath, keyword, loggerCount, true);		
			opatchAutoLoggerMap.put(t, newOPatchAutoLogger);
			return newOPatchAutoLogger.getOPatchAutoLoggerFileName();
		}
		
	}	
	
	public static void closeLogFile(Thread t)
	{
		if (opatchAutoLoggerMap.get(t) != null)
				opatchAutoLoggerMap.get(t).closeLogFile();
	}
	
	public static void closeLogFile()
	{
		if (mainOPatchAutoLogger != null)
			mainOPatchAutoLogger.closeLogFile();
	}
	
	public static void println(String str)
	{
		if (mainOPatchAutoLogger != null)
			mainOPatchAutoLogger.println(str);
	}
	
	public static void println(String str, Thread t)
	{
		if (opatchAutoLoggerMap.get(t) != null)
			opatchAutoLoggerMap.get(t).println(str);
	}
		
	public static void error(String str)
	{
		if (mainOPatchAutoLogger != null)
			mainOPatchAutoLogger.error(str);
	}
	
	public static void error(String str,Thread t)
	{
		if (opatchAutoLoggerMap.get(t) != null)
			opatchAutoLoggerMap.get(t).error(str);
	}
}
