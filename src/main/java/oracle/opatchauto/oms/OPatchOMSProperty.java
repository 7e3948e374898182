package oracle.opatchauto.oms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * This class provides the utility methods to get environment variable from the
 * different places. This central property manager is responsible for getting all the
 * necessary properties in one place.
 *
 */
 
 public class OPatchOMSProperty 
{
	protected final static String OPATCH_RESOURCE_FILE = "/oracle/opatchauto/oms/properties" ;
	private final static String  SEPARATOR = ":" ;
	
	protected static final String USER_DIR_KEY = "user.dir" ;
	protected static final String PATH ="OPatch.PATH" ;
	protected static final String PATH_SEPARATOR_KEY = "path.separator" ;

	private static Properties systemProp = null ;
	private static String _pathSeparator = null ;
	private static String _path = null ;
	
	/**
	 * Fills the shared static fields. Until one instance exists, the path separator, OPatch.PATH
	 * and system properties are all null, so the static and instance lookups find nothing. Each
	 * new instance re-reads them from the current system properties.
	 */
	public OPatchOMSProperty ()
	{
		systemProp = System.getProperties () ;
		_pathSeparator = systemProp.getProperty (PATH_SEPARATOR_KEY) ;
		_path = systemProp.getProperty (PATH) ;
	}
	
	 
	/**
	 * This method returns a new properties object comprising of all the property values found in
	 * the default build-in location for opatchauto to be found.
	 * It can possible return an empty Properties object
	*/
	public Properties getBundledProperty ()
	{
		// The absolute resource name is resolved from the classpath root, not from this class's
		// package.
		InputStream is = getClass ().getResourceAsStream (OPATCH_RESOURCE_FILE) ;
		Properties prop = new Properties () ;
		
		if (is != null)
		{
			// Closes the stream whether load succeeds or fails.
			try (is)
			{
				prop.load (is) ;
			} catch (IOException _i) {
				// Just return the prop as a empty
				return prop ;
			}
		}
		return prop ;
	}

	/*
	 This method returns a new Properties object comprising of all the properties from the
	 user given property file, or else from the property file under the directory opatch is
	 launched from. Returns an empty object instead of null if any problem is encountered.
	 Throws a RuntimeException if the user given property file cannot be read.
	*/ 
	public static Properties getUserProperty ()
	{
		Properties userProp = new Properties () ;
		// An empty property-file setting selects the launch directory. Any other value must name a
		// readable file.
		if (OPatchOMSEnv.getPropertyFile ().equals (""))
		{
			// systemProp is null until the constructor has run, so a static call made before that
			// loads nothing.
			String launchLoc = (systemProp != null) ? systemProp.getProperty (USER_DIR_KEY) : null ;
		
			if (launchLoc != null)
			{
				StringBuffer buff = new StringBuffer (launchLoc) ;
				buff.append (File.separator) ;
				// The resource name starts with a separator, so the joined path has a doubled one,
				// e.g. "/work" gives "/work//oracle/opatchauto/oms/properties". java.io.File
				// collapses the repeat on Unix.
				buff.append (OPATCH_RESOURCE_FILE) ;
				
				File file = new File (buff.toString ()) ;

				if (file.exists () && file.canRead ())
				{
					try (FileInputStream fis = new FileInputStream (file))
					{
						// On an IOException, entries read before the failure stay in userProp.
						userProp.load (fis) ;	
					} 
					catch (IOException _i)
					{
						// Just return the userProp as a empty object
						return userProp ;
					}
				}
				
			}
		}
		else
		{
			File file = new File (OPatchOMSEnv.getPropertyFile ()) ;
			
			if (file.exists () && file.canRead ())
			{
				try (FileInputStream fis = new FileInputStream (file))
				{
					userProp.load (fis) ;	
				} 
				catch (IOException _i)
				{
					// Just return the userProp as a empty
					return userProp ;
				}
			}
			else
			{
				// Only a missing or unreadable user-named file throws. A read error part-way
				// returns what was loaded.
				throw new RuntimeException ("User given property file does not exist.") ;
			}
		}
		return userProp ;
	}
	
	/*
	 for the givne properties in the argument, this method will return unique set of properties in the output 
	 If there is an override, then the '1' object available for the key is preferred. 
	 If two objects are null, then return empty object. 
	 If any one of the object is null, then the other object is returned.
	*/
	public static Properties mergeProperties (Properties p1, Properties p2)
	{
		Properties mProp = new Properties () ;

		// Nothing to be done
		if (p1 == null && p2 == null)
			return mProp ;

		// Returns the caller's own object, not a copy, so later changes to the result reach the
		// argument.
		if (p1 == null)
			return p2 ;

		if (p2 == null)
			return p1 ;


		// Compare two set of keys and retrive the entries
		Set firstKeys = p1.keySet () ;
		Set secondKeys = p2.keySet () ;
		Iterator iter = firstKeys.iterator () ;
		
		// Put the first set of keys along with the value in the merged set of properties as such
		while (iter.hasNext ())
		{
			String firstKey = (String) iter.next () ;
			String firstValue = (p1.getProperty (firstKey)) ;
			
			mProp.setProperty (firstKey, firstValue) ;
		}
		   
		// SEcond set of keys along with the value will be put in the merged set of properties IF
		// the first set of keys do not have same key 
		Set mergedKey = firstKeys ;
		iter = secondKeys.iterator () ;
		
		while (iter.hasNext ())
		{
			String secondKey = (String) iter.next () ;
			if (!mergedKey.contains(secondKey))
			{
				String secondValue = (p2.getProperty(secondKey)) ;
				mProp.setProperty(secondKey, secondValue) ;
			}
		}

		return mProp ;
	}// merge property ends		
	
	/**
		   Looks in the supplied path for a reference to the symbolic representation of ORACLE_HOME. If found, the part after it is resolved against the ORACLE_HOME known to the environment.
		   @returns String - String which substitutes, reference made to ORACLE_HOME with absolute path.   
		 */

	private String replaceLiteralOHWithPath (String path)
	{
		int beginIndex = 0 ;
		// Text before the literal is dropped, and the part after it is rebased on ORACLE_HOME.
		beginIndex = path.indexOf ("%ORACLE_HOME%") ;
		if (beginIndex == -1) {
			return path ;
		}
		beginIndex += "%ORACLE_HOME%".length () ; // get length of the literal
	
		try
		{
			// Skips one character after the literal. "%ORACLE_HOME%/bin" has the literal at 0 plus
			// 13 characters, so substring(14) gives "bin". A literal at the very end throws here,
			// and the input is returned unchanged.
			path = path.substring (beginIndex+1) ; // remember to advance over the next slash
			path = OMSSessionHelper.getPlatformDependentPath (path) ; 
			
			String oracleHomePath = OPatchOMSEnv.getOracleHome ();
			
			path = oracleHomePath + File.separator + path ;
			
		} 
		catch (Exception e)
		{
			// ignored
		}
		// If a helper throws after the substring step, the partly rewritten path is returned.
		return path ;
	}
	/**
	 * This method searches through all the possible property files and returns the command that is
	 * available in the property files.
	 * @return String The found command in path is returned. <code>null</code> otherwise.
    */	
	protected String getCommandInPropertyFiles (String command)
	{
		StringBuffer buff = new StringBuffer () ;
		StringBuffer tmp = new StringBuffer ("getCommandInPropertyFiles():  looking up command \"") ;
		tmp.append (command) ;
		tmp.append ("\" in property file \"") ;
		tmp.append (OPATCH_RESOURCE_FILE) ;
		tmp.append ("\"") ;
		
		OLogger.debug (tmp) ;

	    // Get the bundled property file
		Properties bundledProp = getBundledProperty () ;
		// Get the properties that are available in the user place
		Properties userProp = getUserProperty () ;
		
		// Merge Properties
		Properties opatchProp = mergeProperties (userProp, bundledProp) ;
		// Shadows the static field and is not used below.
		Properties systemProp = System.getProperties () ;
		
		boolean found = false ;
		String foundPath = null ;
		
		// Now, get the command path from each property file
		String pathForCommand = opatchProp.getProperty (command) ;
		//Resolve the ORACLE_HOME literal to absolute path
		try{
		  // A missing key leaves pathForCommand null. The NullPointerException from indexOf is
		  // swallowed, so null flows on and the method returns null.
		  pathForCommand=   replaceLiteralOHWithPath(pathForCommand);
		  
		}catch (Exception e){
			 //catch the ignore
		}
		tmp = new StringBuffer ("Path in merged property files: ") ;
		tmp.append (pathForCommand) ;
		OLogger.debug (tmp) ;
				
		// The aliases select a property key, but the file searched for in each listed directory is
		// the plain name.
		if (command.equals("linux_ar") || command.equals ("unix_ar")) 
			command = "ar" ;
				
		if (command.equals("linux_make") || command.equals ("unix_make")) 
			command = "make" ;
				
		// Properties values hold directories. The file name gets the platform script extension
		// before the search.
		if (command.equals ("ptlpatch"))
		{
				tmp = new StringBuffer (command) ;
				if (OPatchOMSEnv.isWindows ()) 
					tmp.append (".cmd") ;
				else
					tmp.append (".csh") ;
						
				command = tmp.toString () ;
				tmp = new StringBuffer ("Appending command with extension before look up...") ;
				tmp.append (command) ;
				OLogger.debug (tmp) ;
		}

		if (command.equals ("sqlplus") && OPatchOMSEnv.isWindows ())
		{
			boolean isExeIndex = command.endsWith (".exe") ;
			if (!isExeIndex)
			{
				buff = new StringBuffer (command) ;
				buff.append (".exe") ;
				
				command = buff.toString () ;
			}
		}
		//Append .exe after the mkpatch command in windows alone
		
		if (command.equals ("mkpatch") && OPatchOMSEnv.isWindows ())
		{
			boolean isExeIndex = command.endsWith (".exe") ;
			if (!isExeIndex)
			{
				buff = new StringBuffer (command) ;
				buff.append (".exe") ;
				
				command = buff.toString () ;
			}
		}
				
		if (command.equals ("oracle") && OPatchOMSEnv.isWindows ())
		{
			boolean isExeIndex = command.endsWith (".exe") ;
			if (!isExeIndex)
			{
				buff = new StringBuffer (command) ;
				buff.append (".exe") ;
						
				command = buff.toString () ;
			}
		}
		
		// Both the directory list and the separator must be known, which needs a constructed
		// instance.
		if (pathForCommand != null && _pathSeparator != null)
			foundPath = searchCommand (command, pathForCommand, _pathSeparator) ;
		
		return foundPath ;
		
	}
	
	/**
	 * This util method searches though the property string as passed in and returns the applicable string 
	 * that is searched for
	 */
	public String searchCommand (String command, String path, String pathSeparator)
	{
		String foundPath = null ;
		
		// Empty segments such as "a::b" are skipped. The first entry where the file exists wins.
		// With "/usr/bin:/bin" and "ar", /usr/bin/ar is checked before /bin/ar. Only existence is
		// tested, not whether the file is executable.
		StringTokenizer st = new StringTokenizer (path, pathSeparator) ;
		while (st.hasMoreTokens ())
		{
			String eachPath = st.nextToken () ;
			StringBuffer buff = new StringBuffer (eachPath) ;
			buff.append (File.separator);
			buff.append (command);
			
			StringBuffer tmp = new StringBuffer ("  check on \"") ;
			tmp.append (buff.toString ()) ;
			tmp.append ("\"") ;
			OLogger.debug (tmp) ;
								
			File file = new File (buff.toString ()) ;
			if (file.exists ())
			{
				foundPath = buff.toString (); 
				tmp = new StringBuffer ("  found \"") ;
				tmp.append (foundPath) ;
				tmp.append ("\"") ;
							
				OLogger.debug (tmp) ;
				break ;
			}
		}
		
		return foundPath ;
	}
	
	/**
	 * This method searches for a command in the location specified by the OPatch.PATH
	 * system property and returns the command path that is available there.
	 * @return String The found command in path is returned. <code>null</code> otherwise.
    */	
	public String getCommandInPath (String command)
	{
		StringBuffer tmp = new StringBuffer ("getCommandInPath(): check for command \"") ;
		tmp.append (command) ;
		tmp.append ("\"") ;
		
		OLogger.debug (tmp) ;
	
		String foundPath = null ;
		boolean found = false ;
		// Unlike the property-file lookup, this reads OPatch.PATH as captured at construction, not
		// the process environment PATH.
		Properties systemProp = System.getProperties () ;
		Properties cache = new Properties () ;

		tmp = new StringBuffer ("  Looking up command in path \"") ;
		tmp.append(_path) ;
		tmp.append ("\"") ;
		OLogger.debug (tmp) ;

		String pathSeparator = (systemProp != null) ? systemProp.getProperty (PATH_SEPARATOR_KEY) : null ;

		// Only ptlpatch gets an extension here. Callers pass other platform names already
		// suffixed, as getJarCommand does with jar.exe.
		if (command.equals ("ptlpatch")) { 
			tmp = new StringBuffer (command) ;
			if (OPatchOMSEnv.isWindows ()) 
				tmp.append (".cmd") ;
			else
				tmp.append (".csh") ;
			
			command = tmp.toString () ;
			tmp = new StringBuffer ("Appending command with extension before look up...") ;
			tmp.append (command) ;
			OLogger.debug (tmp) ;
		}

		if (_path != null && _pathSeparator != null)
			foundPath = searchCommand (command, _path, _pathSeparator) ;
		
		return foundPath ;
		
	}
	
	/**
	 * This is a utility method to find out whether the requested command 
	 * is available
	 */
	public boolean hasCommand (String cmdToCheck)
	{
		try
		{
			// Availability means getCommand did not throw. The resolved path is discarded.
			getCommand (cmdToCheck) ;
		}
		catch (NoSuchMethodException e)
		{
			return false ;
		}
		return true ;
	}
	
	/**
	 * This is a utility method to find out whether any command that is requested is available
	 * in UNIX system
	 */
	public String getCommand (String command) throws NoSuchMethodException
	{
		// Search in the properties files
		String commandInProperties = getCommandInPropertyFiles (command) ;
		if (commandInProperties != null)
			return commandInProperties ;
			
		// else, search in the OPatch.PATH location
		String commandInPath = getCommandInPath (command) ;
		if (commandInPath != null)
			return commandInPath ;
			
		// else not found....
		String msg = OLogger.getString ("OUI-67143", new Object[] { command, OPATCH_RESOURCE_FILE, _path }) ;
		// NoSuchMethodException is the not-found signal that hasCommand and the has... methods
		// catch.
		throw new NoSuchMethodException (msg) ;
	}

	/**
	 * Methods to get the correct literal name for the command itself 
	 */
	public String getLiteralFuserCommand ()
	{
		return "fuser" ;
	}	
	
	public String getLiteralJarCommand ()
	{
		if (OPatchOMSEnv.isWindows ())
			return "jar.exe" ;
		
		return "jar" ;
	}
	
	public String getLiteralArchiveCommand ()
	{
		return "ar" ;
	}	
		
	public String getLiteralMakeCommand ()
	{
		return "make" ;
	}

	public String getLiteralMkPatchCommand ()
	{
		return "mkpatch" ;
	}

	public String getLiteralSqlplusCommand ()
	{
		return "sqlplus" ;
	}

	public String getLiteralPtlpatchCommand ()
	{
		return "ptlpatch" ;
	}

	/**
	 * This method will get the path to fuser which is now in 
	 * /oracle/opatchauto/oms/properties file or in $PATH variable. 
	 * It is given preference 1) properties files 2) $PATH defined
	 * If not found, or on Windows, NoSuchMethodException is thrown
	 */
    public String getFuserCommand () throws NoSuchMethodException 
	{
		String cmd = "" ;
		
		// On Windows this throws before any lookup, even if a property entry exists.
		if (OPatchOMSEnv.isWindows ()) {
			String msg = OLogger.getString ("OUI-67143", new Object[] { "fuser", OPATCH_RESOURCE_FILE, _path }) ;
			throw new NoSuchMethodException (msg) ;
		}
		
		cmd = getCommandInPropertyFiles ("fuser") ;
		if (cmd != null && !cmd.equals (""))
			return cmd ;
		
		cmd = getCommandInPath ("fuser") ;
		if (cmd != null)
			return cmd ;
		
		String msg = OLogger.getString ("OUI-67143", new Object[] { "fuser", OPATCH_RESOURCE_FILE, _path }) ;
		throw new NoSuchMethodException (msg) ;
	}
	
	/**
	 * This method always returns an empty path for mkpatch.
	 */
    public String getMkPatchCommand () throws NoSuchMethodException
	{
		String cmd = "" ;
		
		return "" ;
	}
	
	/**
	 * This method will get the path to ptlpatch which is now in 
	 * /oracle/opatchauto/oms/properties file or in $PATH variable. It is given
	 * preference in the order
	 * 1) properties files 2) $PATH defined
	 * If not found NoSuchMethodException is thrown
	 */
    public String getPtlpatchCommand () throws NoSuchMethodException
	{
		String cmd = "" ;
        
        cmd = getCommandInPropertyFiles ("ptlpatch") ;
		if (cmd != null && !cmd.equals ("")) 
			return cmd ;
		
		cmd = getCommandInPath ("ptlpatch") ;
		if (cmd != null)
			return cmd ;
		else {
			StringBuffer buff = new StringBuffer ("ptlpatch") ;
			if (OPatchOMSEnv.isWindows ()) 
				buff.append (".cmd") ;
			else
				buff.append (".csh") ;

			String msg = OLogger.getString ("OUI-67143", new Object[] { buff.toString (), OPATCH_RESOURCE_FILE, _path }) ; 
			throw new NoSuchMethodException (msg) ;
		}


	}	
	
	/**
	 * This method will get the path to sqlplus from the
	 * /oracle/opatchauto/oms/properties file only.
	 * If not found, the empty or null value of the lookup is returned.
	 */
    public String getSqlplusCommand () throws NoSuchMethodException
	{
		String cmd = "" ;

		StringBuffer buff = new StringBuffer ("sqlplus") ;
		 
    	// Only the property files are consulted, and nothing is thrown. A failed lookup returns
    	// null, which hasSqlplusCommand reports as false.
    	cmd = getCommandInPropertyFiles (buff.toString ()) ;
		if (cmd == null || cmd.equals ("") )
		{
			return cmd ;
		}
		return cmd ;

	}	
	
	/**
	 * The method returns the oracle binary (absolute path),
	 * test in /oracle/opatchauto/oms/properties file, then PATH
	 * environment variable. Throws NoSuchMethodException if command is not found.	
	 */
    public String getOracleBinary () throws NoSuchMethodException
	{
		String cmd = "" ;
		
		cmd = getCommandInPropertyFiles ("oracle") ;
		if (cmd != null && !cmd.equals ("")) 
			return cmd ;
		
		cmd = getCommandInPath ("oracle") ;
		if (cmd != null)
			return cmd ;
		
		
		String msg = OLogger.getString ("OUI-67143", new Object[] { "oracle", OPATCH_RESOURCE_FILE, _path }) ;
		throw new NoSuchMethodException (msg) ;

	}	

	/**
	 * This method will get the path to jar, looking in the user given JDK location,
	 * then the ORACLE_HOME location, then the $PATH variable.
	 * If not found, NoSuchMethodException is thrown.
	 */
    public String getJarCommand (String oracleHomePath) throws NoSuchMethodException
	{
		StringBuffer buff = new StringBuffer () ;
		String cmd = "" ;
		File file = null ;

		boolean jdkOptionUsed = OPatchOMSEnv.isJdkOptionSpecified () ;
		
		if (jdkOptionUsed)
		{
			// Get the location of JDK specified by the user
			String jdkLoc = OPatchOMSEnv.getJdkLoc () ;
			buff = new StringBuffer (jdkLoc) ;
			
			if (OPatchOMSEnv.isWindows ())
				buff.append (StringConstants.JDK_BIN_JAR_CMD_WINDOWS) ;
			else
				buff.append (StringConstants.JDK_BIN_JAR_CMD_UNIX) ;
				
			cmd = buff.toString () ;
			file = new File (cmd) ;
			
			// If the file resolution is made in the specified JDK location, get this return immediately
			if (file.exists ())
				return cmd ;
		}
		
		buff = new StringBuffer (oracleHomePath) ;
		buff.append (File.separator) ;
		if (OPatchOMSEnv.isWindows ())
			buff.append (StringConstants.JDK_JAR_CMD_WINDOWS) ;
		else
			buff.append (StringConstants.JDK_JAR_CMD_UNIX) ;
			
		cmd = buff.toString () ;
		file = new File (cmd) ;
			
		// If the file resolution is made in the ORACLE_HOME location, get this return immediately
		if (file.exists ())
			return cmd ;
		
		/**
		 * else, look in the PATH location specified.
		 */
		String literalCmd = null ;
		
		if (OPatchOMSEnv.isWindows ())
			literalCmd = "jar.exe" ;
		else
			literalCmd = "jar" ;
		
		cmd = getCommandInPath (literalCmd) ;
		if (cmd != null)
			return cmd ;
		
		String msg = OLogger.getString ("OUI-67143", new Object[] { literalCmd, OPATCH_RESOURCE_FILE, _path }) ; 
		throw new NoSuchMethodException (msg) ;
	}	
	
	//Get the location for OMS Archive ar command
	public String getArchiveCommand () throws NoSuchMethodException
	{
		String cmd = "" ;
		
		if (OPatchOMSEnv.isWindows ()) {
			String msg = OLogger.getString ("OUI-67143", new Object[] { "ar", OPATCH_RESOURCE_FILE, _path }) ;
			throw new NoSuchMethodException (msg) ;
		}
		
		// The generic "ar" key is tried before the platform-specific key.
		cmd = getCommandInPropertyFiles ("ar") ;
		if (cmd != null && !cmd.equals (""))
			return cmd ;
		
		if (OPatchOMSEnv.isLinux ())
		{
			cmd = getCommandInPropertyFiles ("linux_ar") ;
			if (cmd != null && !cmd.equals (""))
				return cmd ;
		}
		else if (!OPatchOMSEnv.isWindows ())
		{
			cmd = getCommandInPropertyFiles ("unix_ar") ;
			if (cmd != null && !cmd.equals (""))
				return cmd ;
		}
		
		cmd = getCommandInPath ("ar") ;
		if (cmd != null)
			return cmd ;
		
		String msg = OLogger.getString ("OUI-67143", new Object[] { "ar", OPATCH_RESOURCE_FILE, _path }) ; 
		throw new NoSuchMethodException (msg) ;
	}
		
    /**
     * A command to copy the file is always available
     */
    public boolean hasCopyCommand ()
	{
		return true ;
	}

	/**
	 * This method will get the location for OMS make command
	 * from the property files, then the $PATH variable.
	 */
    public String getMakeCommand () throws NoSuchMethodException
	{
		String cmd = "" ;
		
		if (OPatchOMSEnv.isWindows ()) {
			String msg = OLogger.getString ("OUI-67143", new Object[] { "make", OPATCH_RESOURCE_FILE, _path }) ;
			throw new NoSuchMethodException (msg) ;
		}
		
		// Same order as getArchiveCommand: generic key, platform key, then OPatch.PATH.
		cmd = getCommandInPropertyFiles ("make") ;
		if (cmd != null && !cmd.equals (""))
			return cmd ;
			
		if (OPatchOMSEnv.isLinux ())
		{
			cmd = getCommandInPropertyFiles ("linux_make") ;
			if (cmd != null && !cmd.equals (""))
				return cmd ;
		}
		else if (!OPatchOMSEnv.isWindows ())
		{
			cmd = getCommandInPropertyFiles ("unix_make") ;
			if (cmd != null && !cmd.equals (""))
				return cmd ;
		}
		
		cmd = getCommandInPath ("make") ;
		if (cmd != null)
			return cmd ;
		
		String msg = OLogger.getString ("OUI-67143", new Object[] { "make", OPATCH_RESOURCE_FILE, _path }) ; 
		throw new NoSuchMethodException (msg) ;
	}
	
	public boolean hasJarCommand (String oracleHomePath) 
	{
		try
		{
			String jarCmd = getJarCommand (oracleHomePath) ;
			
			if (jarCmd == null || jarCmd.equals (""))
				return false ;
			
			return true ;
		}
		catch (NoSuchMethodException e)
		{
			return false ;
		}
	}
	
	public boolean hasArchiveCommand () 
	{
		try
		{
			String arCmd = getArchiveCommand () ;
			
			if (arCmd == null || arCmd.equals (""))
				return false ;
			
			return true ;
		}
		catch (NoSuchMethodException e)
		{
			return false ;
		}
	}
	
	public boolean hasMakeCommand () 
	{
		try
		{
			String makeCmd = getMakeCommand () ;
			
			if (makeCmd == null || makeCmd.equals (""))
				return false ;
			
			return true ;
		}
		catch (NoSuchMethodException e)
		{
			return false ;
		}
	}
	
	public boolean hasFuserCommand () 
	{
		try
		{
			String fuserCmd = getFuserCommand () ;
			
			if (fuserCmd == null || fuserCmd.equals (""))
				return false ;
			
			return true ;
		}
		catch (NoSuchMethodException e)
		{
			return false ;
		}
	}

	public boolean hasMkPatchCommand () 
	{
		try
		{
			String mkpatchCmd = getMkPatchCommand () ;
			
			if (mkpatchCmd == null || mkpatchCmd.equals (""))
				return false ;
			
			return true ;
		}
		catch (NoSuchMethodException e)
		{
			return false ;
		}
	}

	public boolean hasPtlpatchCommand () 
	{
		try
		{
			String ptlpatchCmd = getPtlpatchCommand () ;
			
			if (ptlpatchCmd == null || ptlpatchCmd.equals (""))
				return false ;
			
			return true ;
		}
		catch (NoSuchMethodException e)
		{
			return false ;
		}
	}

	public boolean hasSqlplusCommand () 
	{
		try
		{
			String sqlplusCmd = getSqlplusCommand () ;
			
			if (sqlplusCmd == null || sqlplusCmd.equals (""))
				return false ;
			
			return true ;
		}
		catch (NoSuchMethodException e)
		{
			return false ;
		}
	}

	protected static String getPath ()
	{
		return _path ;
	}

	protected static String getPropertyFileName ()
	{
		return OPATCH_RESOURCE_FILE ;
	}

	// Just test program to dump the property file as set
	static void dumpProperties (Properties prop)
	{
		if (prop != null)
		{
			Set keySet = prop.keySet () ;
			Iterator iter = keySet.iterator () ;
			
			while (iter.hasNext ())
			{
				String key = (String) iter.next () ;
				String value = prop.getProperty (key) ;
				System.out.println (key + "-->" +value) ;
			}	
		}
	}

	public static void main (String[] argv)
	{
		// Must be constructed first so the static separator and path are populated for the
		// lookups.
		OPatchOMSProperty op = new OPatchOMSProperty () ;

		try
		{
			OPatchOMSACL.invokeOLogger (op, "setDebug", new Object[] { true } ) ;
		}
		catch (IllegalAccessException e)
		{
		}

		String command = "copy" ;
		String completePath = command ;
		
		try
		{
			// The result is only reported when the lookup fails, through the exception message.
			completePath = op.getCommand (command) ;
		}
		catch (NoSuchMethodException e)
		{
			System.out.println (e.getMessage()) ;
		}
	}
}
