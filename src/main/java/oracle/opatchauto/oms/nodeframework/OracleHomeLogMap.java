package oracle.opatchauto.oms.nodeframework;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Class that stores the log file names for their corresponding Oracle Home names.
 *
 */

public class OracleHomeLogMap
{
	private HashMap <String, HashMap<String,String>> logOHMap = null;

	/**
	 * Constructor
	 */
	public OracleHomeLogMap()
	{
		logOHMap = new HashMap <String, HashMap<String,String>> ();
	}

	/**
	 * Add a <String oracleHome, HashMap<String,String> logFileMap> item to the map unless the original log file name is already present as a value in the HashMap for the given Oracle Home.
	 * @param oracleHome String representing the Oracle Home.
	 * @param originalLogFileName String representing the original log file name corresponding to Patch Id.
	 * @param requiredLogFileName String representing the desired log file name for creation.
	 */
	public void add( String oracleHome, String originalLogFileName, String requiredLogFileName ) throws RuntimeException
	{
		HashMap logFileMap = logOHMap.get( oracleHome );

		if ( logFileMap == null )
		{
			logFileMap = new HashMap <String,String>() ;
		}

		// The check looks at values, not keys: a name already used as a required name is skipped,
		// while repeating an original name replaces its earlier required name.
		if ( logFileMap.containsValue( originalLogFileName )  == false )
		{
			logFileMap.put( originalLogFileName , requiredLogFileName );
		}

		// Putting the map back stores a newly created inner map; for an existing one it puts back
		// the same instance. add never stores an empty inner map.
		logOHMap.put( oracleHome , logFileMap );

	}


	/**
	 * Method that returns the Iterator<String> for the list of Oracle Homes which are mapped for log files.
	 * @return Iterator<String> for the list of Oracle Homes.
	 */
	public Iterator<String> getListOfOracleHomes()
	{
		if ( logOHMap == null )
		{
			return null;
		}
		Set oracleHomes = logOHMap.keySet();
		if ( oracleHomes == null )
		{
			return null;
		}
		return oracleHomes.iterator();

	}

	/**
	 * Method that returns the String[] representing all Oracle Homes which are mapped for log files.
	 * @return String[] for the list of Oracle Homes.
	 */
	public String[] getOracleHomes()
	{
		if ( logOHMap == null )
		{
			return null;
		}
		Set <String> oracleHomes = logOHMap.keySet();
		return oracleHomes.toArray( new String[oracleHomes.size()] );

	}


	/**
	 * Method that returns the number of Oracle Home.
	 * @return number of Oracle Homes.
	 */
	public int getNumberOfOracleHomes()
	{
		if ( logOHMap == null )
		{
			return 0;
		}
		Set oracleHomes = logOHMap.keySet();
		if ( oracleHomes == null )
		{
			return 0;
		}
		return oracleHomes.size();
	}

     /**
	 * Method that returns the log file names corresponding to the requested Oracle Home .
	 * @param oracleHome String representing the requested Oracle Home.
	 * @return HashMap<String,String> for requested Oracle Home with original log file name as String and required log file name as String representing OH.
	 */
	public HashMap getListOfLogFiles( String oracleHome )
	{
		if ( logOHMap == null )
		{
			return null;
		}
		// The inner map itself is returned, not a copy, so changes made by callers alter this map.
		HashMap logFileMap = logOHMap.get( oracleHome  );
		if ( logFileMap == null )
		{
			return null;
		}
		return logFileMap;
	}


	/**
	 * Method that prints the Log file names and their corresponding Oracle Home values.
	 * @return String representing the log file(s) and their corresponding Oracle Home values.
	 */
	 public String toString()
	 {
		 StringBuffer buff = new StringBuffer();


		 // Homes and log pairs come out in HashMap order, which is unspecified.
		 Iterator <String> itr = this.getListOfOracleHomes() ;
		 StringBuffer logFilesBuffer = null;
		 while ( itr != null && itr.hasNext() )
		 {
			 String oh = itr.next();
			 // This is not null here, since every key was stored by add together with a map.
			 HashMap logFileMap = getListOfLogFiles( oh );

			 logFilesBuffer = new StringBuffer();
			 Set logSets = logFileMap.keySet();


			 Iterator <String> logItr = logSets.iterator();

			 while (  logItr != null && logItr.hasNext() )
			 {
				 String originalLogFileName = logItr.next();
				 logFilesBuffer.append ( " [ original log file name : \" " + originalLogFileName + "\" , changed log file name: \" " + logFileMap.get( originalLogFileName ) + "\" ] " );
			 }

			 buff.append(" [ Oracle Home: \"" + oh + "\", logfilepairs: (" + logFilesBuffer.toString() + ") ] " );
		 }

		 return buff.toString();
	 }
}
