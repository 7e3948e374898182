/*
 * Holds the static state of one patching session and the file helpers that use it. That state is
 * the core home, the cached top log directory name, the patch type, the log location, the plugin
 * home and the rollback patch IDs. initLogFile opens a log for a thread under the core home and
 * records its path in the environment's home-to-log map. copyAllLogsToOMSCoreHome later walks that
 * map and copies each recorded log into logFileLocation/cookedPatchDir. Both read cookedPatchDir,
 * so it should be computed by getCookedTopLogDirectoryName or set before them.
 */
package oracle.opatchauto.oms.nodeframework;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import model.patchmodel.PatchPackage;
import model.patchmodel.PatchType;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.ESysPatchSDKHandler;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSACL;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.PatchingSummaryUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.patchsdk.OPatchSingletonPatch;
import oracle.sysman.oii.oiic.OiicStandardInventorySession;
import oracle.sysman.oii.oiii.OiiiInstallAreaControl;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;

public class NodeUtils 
{
	private static String coreOracleHome = "";
	/**
	 * Cached top log directory name; empty or null means not yet computed.
	 */
	private static String cookedPatchDir = "";
	/**
	 * Set to null while naming the log directory when the patch location's type is unknown.
	 */
	private static PatchType omsPatchType = PatchType.SINGLETON;
	private static String logFileLocation = "";
	/**
	 * When non-empty, copyAllLogsToOMSCoreHome inserts this home's name into cookedPatchDir.
	 */
	private static String pluginHome = "";
	private static HashMap<String, LinkedList<String>> ohRollbackPatchIDsMap = null;
	/**
	 * Destination of the last log copy, read back by getAbsoluteLogDir.
	 */
	private static String absoluteLogPatchDir = "";
	
	public static String initLogFile(String logFileName, String keyWord, Thread t, boolean plainFileFormat, boolean printLogLoc)
	{
		String fullLogFileName = null;
		
		try
		{
			NodeUtils nodeUtils = new NodeUtils(); //get a NodeUtils object to ensure global parameters
			String oh = NodeUtils.coreOracleHome;
			fullLogFileName = 
					OPatchOMSACL.invokeOLogger(nodeUtils, "getOutputFileNameForOMS",
						new Object[]{oh, NodeUtils.cookedPatchDir,logFileName, keyWord}).
							toString();
			if(printLogLoc)
				OPatchAutoLogger.println("Please monitor the log file: \"" + fullLogFileName + "\"");
			
			//initialize a log file at this core home
			OPatchAutoLogger.initOPatchAutoLogger(NodeUtils.coreOracleHome , fullLogFileName, t, false);
			
			//put the abs log file into map for later use in copyAllLogsToOMSCoreHome
			OPatchOMSEnv.getOMSOHLogMap().
			add(oh, fullLogFileName, "");
		}
		catch(Exception e)
		{
			OLogger.printStackTrace(e);
			final RuntimeException re = new RuntimeException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;			
		}
		
		return fullLogFileName;
	}
	
	/**
	 * Closes only thread t's logger, then clears the patch ID, patch location, session name and
	 * log-location flag in the environment.
	 */
	public static void closeLogFile(Thread t)
	{
		OPatchAutoLogger.closeLogFile(t);
		OPatchOMSEnv.setSpecifiedOLoggerPatchID("");
		OPatchOMSEnv.setSpecifiedOLoggerPatchLoc("");
		OPatchOMSEnv.setLogFileLocationSpecified(false);
		OPatchOMSEnv.setSessionName("");
	}
	
	/**
	 * Returns the cooked patch dir name which is used for the top level log dir name.
	 * The name is computed once and then reused until it is reset.
	 */
	public static String getCookedTopLogDirectoryName(final String oracleHomePath, final String patchLocation)
	{
		return NodeUtils.getCookedTopLogDirectoryName(oracleHomePath, patchLocation, true, false);
	}	
	
	/**
	 * Returns the cooked patch dir name which is used for the top level log dir name.
	 * The name is computed once and then reused until it is reset.
	 * 
	 * The isApply parameter tells whether the session is an apply.
	 * The isBundle parameter tells whether the patch location is a system patch.
	 */
	public static String getCookedTopLogDirectoryName(final String oracleHomePath, final String patchLocation, boolean isApply, boolean isBundle)
	{
		new NodeUtils(); //get a NodeUtils object to ensure global parameters
		// Only an empty or null cache triggers work; a type matched by none of the blocks below
		// caches an empty name, so the next call tries again.
		if(NodeUtils.cookedPatchDir == null || NodeUtils.cookedPatchDir.equals(""))
		{
			// The blocks below are separate ifs, so a later block can overwrite the name an
			// earlier one built.
			PatchType omsPatch = ESysPatchSDKHandler.getPatchType(patchLocation);
			String logTimeStamp = "";
			String timeStamp = "";
			// Unknown type gives <timestamp>_<session type>_<thread id>; a rollback flagged as
			// bundle still enters the next block and replaces it.
			if(omsPatch == null)
			{
				//WE still don't know which type
				NodeUtils.omsPatchType = null;
				
				//<time_stamp>_<session_type>_<thread_id>
				timeStamp = OLogger.getFormatTimeStamp();
				StringBuffer cookedPatchDir = new StringBuffer(timeStamp);
				cookedPatchDir.append("_").append(OPatchOMSEnv.getSessionType()).append("_")
						.append(OLogger.getThreadID());
				logTimeStamp = cookedPatchDir.toString();
			}
			
			// System patch, or any rollback flagged as bundle, gives
			// <timestamp>_SystemPatch_<id>_<thread id>. On apply the id is the last path element,
			// e.g. .../12345 gives 12345.
			if(omsPatch == PatchType.ENGSYSTEM || !isApply && isBundle)
			{
				NodeUtils.omsPatchType = PatchType.ENGSYSTEM;
				
				//<time_stamp>_SystemPatch_<oms_patch_id>_<thread_id>
				timeStamp = OLogger.getFormatTimeStamp();
				
				//<oms_patch_id>
				File patchLocationFile = new File(patchLocation);
				
				String patchId = "";
				if(isApply)
				{
					patchId = patchLocationFile.getName();
				}
				else
				{
					//patch has been deinitialized in rollback
					PatchPackage patch = null; 						
					try
					{
						// A failed lookup leaves the id empty and clears isBundle, so for a
						// SINGLETON location the next block replaces this name.
						patch = ESysPatchSDKHandler.getPatchInstance(patchLocation);
						if(patch != null)
						{
							OPatchSingletonPatch osPatch = (OPatchSingletonPatch) patch;
							patchId = osPatch.getPatchObject().getESysPatchID();	
						}
					}
					catch(Exception e)
					{
						isBundle = false;
					}
				}
												
				//Note: the "_SystemPatch_" string is hard coded
				StringBuffer cookedPatchDir = new StringBuffer(timeStamp).append("_SystemPatch_").append(patchId);
				cookedPatchDir.append("_").append(OLogger.getThreadID());
				logTimeStamp = cookedPatchDir.toString();
			}
			
			// Gives <init date>_<patch id>, with an empty id when the patch reports none.
			if(omsPatch == PatchType.SINGLETON && !isBundle)
			{
				try
				{
					NodeUtils.omsPatchType = PatchType.SINGLETON;
					
					OPatchPatch patch = new OPatchPatch(patchLocation);
					String patchid = patch.getPatchId() == null ? "" : patch.getPatchId();
					StringBuffer timeStampDir = null;
					timeStampDir = new StringBuffer(OPatchOMSEnv.getInitDateStr());
					timeStampDir.append("_");
					timeStampDir.append(patchid);
					logTimeStamp = timeStampDir.toString();
				}
				catch(Exception e)
				{
					// Returns without caching, so the next call retries.
					return "";
				}
			}
						
			NodeUtils.cookedPatchDir = logTimeStamp;			
		}
		
		return NodeUtils.cookedPatchDir;
	}
	
	/**
	 * Looks up the inventory name of oracleHomePath through a new inventory session ended in
	 * finally; any exception is printed and yields an empty string.
	 */
	public static String getHomeNameinInv(String oracleHomePath)
	{
		String homeName = "";
		OiicStandardInventorySession iSession = null;
		OiiiInstallInventory installInventory = null;
		OiiiOracleHomeInfo oracleHomeInfo = null;

		try {
			iSession = new OiicStandardInventorySession("", "");
			iSession.initSession(0);
			OiiiInstallAreaControl installAreaControl = (iSession
					.getInstallAreaControl());
			installInventory = (installAreaControl
					.getInstallInventory());
			oracleHomeInfo = 
					(installInventory.getHomeWithLocation(oracleHomePath));
			homeName = oracleHomeInfo.getName();
		} catch (Exception e) {
			OLogger.printStackTrace(e);
			return "";
		} finally {
			iSession.endSession();
		}
		
		return homeName;
	}
	
	/**
	 * Copies the log files recorded in the Oracle home log map into the absolute log patch directory.
	 */
	public static void copyAllLogsToOMSCoreHome()
	{
		copyAllLogsToOMSCoreHome(false);
	}
	
	/**
	 * Copies the log files recorded in the Oracle home log map into the absolute log patch directory.
	 * @param needLogPrint
	 */
	public static void copyAllLogsToOMSCoreHome(boolean needLogPrint)
	{		
		// Each recorded home maps its log files to a destination tag.
		OracleHomeLogMap ohLogMap = 
			OPatchOMSEnv.getOMSOHLogMap();
		
		Iterator<String> itr = ohLogMap.getListOfOracleHomes();
		
		StringBuffer logFiles = null;
		File ohFile = null;
		new NodeUtils(); //get a NodeUtils object to ensure global parameters
		
		// The plugin home's inventory name, or its last path element when the lookup returns
		// empty, goes after the first underscore-separated part. For example, A_B_C with name P
		// becomes A_P_B_C. The result is written back to the cache, so each call inserts the name
		// again.
		if(!NodeUtils.pluginHome.equals(""))
		{
			String pluginHomeName = getHomeNameinInv(NodeUtils.pluginHome);			
			if(pluginHomeName.equals(""))
			{
				ohFile = new File(NodeUtils.pluginHome);
				pluginHomeName = ohFile.getName();				
			}
			
			ohFile = new File(NodeUtils.pluginHome);
			String pluginHomeDirName = ohFile.getName();
			
			String[] cookedPatchDirs = NodeUtils.cookedPatchDir.split("_");			
			StringBuffer newCookedPatchDir = new StringBuffer(cookedPatchDirs[0]);
			
			newCookedPatchDir.append("_").append(pluginHomeName);
			
			for(int i = 1; i < cookedPatchDirs.length; i++)
			{
				newCookedPatchDir.append("_").append(cookedPatchDirs[i]);
			}
			
			NodeUtils.cookedPatchDir = newCookedPatchDir.toString();
		}
		
		// Nothing is copied while the directory name is empty.
		if(NodeUtils.cookedPatchDir != null && !NodeUtils.cookedPatchDir.equals(""))
		{		
			absoluteLogPatchDir = getAbsoluteLogPatchDir(NodeUtils.cookedPatchDir);
		
			String oh;
			while(itr != null && itr.hasNext())
			{
				oh = itr.next();
				HashMap logFileMap = ohLogMap.getListOfLogFiles(oh);
				logFiles = new StringBuffer();
				Set logSets = logFileMap.keySet();
				Iterator<String> logItr = logSets.iterator();
				String sourceLogFile;
				while(logItr != null && logItr.hasNext())
				{
					sourceLogFile = logItr.next();
					if(sourceLogFile.equals(""))
						continue;
										
					File sourceFile = new File(sourceLogFile);
					String parent = sourceFile.getParentFile().getName();
					String fileName = sourceFile.getName();
					String logLoc = "";
					StringBuffer desFileLoc = new StringBuffer(absoluteLogPatchDir);
					
					// mkdir creates only the last level, so logFileLocation must already exist.
					File tmpFile = new File(absoluteLogPatchDir);
				
					if(!tmpFile.exists()){
						tmpFile.mkdir();
					}
					
					desFileLoc.append(File.separator);
					// The tag prefixes the file name, each space-separated token followed by an
					// underscore. Tag "a b" with file x.log gives <dir>/a_b_x.log, and an empty
					// tag gives <dir>/x.log.
					String desLogFile = (String) logFileMap.get(sourceLogFile);
					if(!desLogFile.equals(""))
					{
						String[] ids = desLogFile.split(" ");
						if(ids.length > 1)
						{
							for(int i = 0; i < ids.length; i++)
							{
								desFileLoc.append(ids[i]).append("_");
							}
						}
						else
						{
							desFileLoc.append(desLogFile).append("_");
						}
					}
					desFileLoc.append(fileName);
					
					File destFile = new File(desFileLoc.toString());
						
					// A log already at its destination is neither recorded nor copied.
					boolean isSameFile = sourceLogFile.equals(desFileLoc.toString());
					boolean isSameParentDir = sourceFile.getParent().equals(destFile.getParent());
					
					if(isSameFile && isSameParentDir)
					{
						continue;
					}
					
					// Records the source and destination in the patching summary before copying.
					PatchingSummaryUtil.setBinOprLogFile(sourceLogFile, desFileLoc.toString());
					
					Copy(sourceLogFile, desFileLoc.toString());
				}
			}
			
			OPatchAutoLogger.println("\nCopying all logs to: " + absoluteLogPatchDir + "\n");
			
		}
	}
	
	/**
	 * Do straight copy the log file
	 * @param sourcePath
	 * @param desPath
	 */
	public static void Copy(String sourcePath, String desPath)
	{
	    // Streams the source into desPath in 5 KB chunks, truncating any existing target.
	    try
	    {
	    	File sourceFile = new File(sourcePath);
	    	
	    	FileInputStream input = new FileInputStream(sourceFile);
	    	
	        BufferedInputStream inBuff = new BufferedInputStream(input);
	        
	        File targetFile = new File(desPath);
	        	                
	        //skip when source and target are in the same directory
	        if(sourceFile.getParent().equals(targetFile.getParent()))
	        {
	        	inBuff.close();
	        	return;
	        }
	        
	        targetFile.createNewFile();
	        
	        FileOutputStream output = new FileOutputStream(targetFile);
	        BufferedOutputStream outBuff = new BufferedOutputStream(output);

	        // buffer
	        byte[] b = new byte[1024*5];
	        int len;
	        while((len=inBuff.read(b))!=-1){
	            outBuff.write(b,0,len);
	        } 	        
	        
	        // Flush the output buffer
	        outBuff.flush();
	        
	        //close the stream
	        inBuff.close();
	        outBuff.close();
	        output.close();
	        input.close();
	    }catch(IOException e){
	    	// A missing source or failed write surfaces here as an unchecked RuntimeException
	    	// keeping the original stack trace.
	    	final RuntimeException re = new RuntimeException(e.getMessage());
	    	re.setStackTrace(e.getStackTrace());
	    	throw re;
	    }
	}
	
	
	/**
	 * Copies a file or the content of a directory tree into dst.
	 * @param src
	 * @param dst
	 * @return
	 * @throws RuntimeException
	 */
	public static boolean copyRecurse(File src, File dst) throws RuntimeException{
		// A file onto a file or missing path copies directly, and a file into a directory copies
		// to dst/<name>. A directory onto a non-directory, including a missing path, copies
		// nothing and returns false. A directory into a directory recurses over its children.
		String srcPath = src.getPath();
		String dstPath = dst.getPath();
		boolean errorHasHappened = false;
		StringBuffer tmpSb = new StringBuffer("");
		try
		{
			if(!src.isDirectory() && !dst.isDirectory()){
				//both src and dst are files, copy the file
	
				Copy(srcPath, dstPath);
				return errorHasHappened;
			}else if(!src.isDirectory() && dst.isDirectory()){
				//copy file to destDir
				tmpSb = new StringBuffer(dst.toString());
				tmpSb.append(File.separator);
				tmpSb.append(src.getName());
				Copy(srcPath, tmpSb.toString());
				return errorHasHappened;
			}
		}
		catch(Throwable e)
		{
			errorHasHappened = true;
			final RuntimeException re = new RuntimeException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;						
		}
		
		if(src.isDirectory() && !dst.isDirectory()){
			//a directory can't be copied onto a file
			return errorHasHappened;
		}else if(src.isDirectory() && dst.isDirectory()){
			//both src and dst are directories
	        File[] lfiles = src.listFiles();
	        File tmpF = null;
	        boolean retVal;
	        // Subdirectories are created under dst before recursing into them, while files recurse
	        // with dst and take the file-into-directory case. True means some mkdir failed. That
	        // failure ends the current level at once, while a child's true is kept as its siblings
	        // continue.
	        for(int i = 0; i < lfiles.length; i++){
	            //if sub is a directory, then create new dir in dst
	            if(lfiles[i].isDirectory()){
	            	tmpSb = new StringBuffer(dst.toString());
	            	tmpSb.append(File.separator);
	            	tmpSb.append(lfiles[i].getName());
	            	tmpF = new File(tmpSb.toString());
	            	if(!tmpF.exists()){
		                if(!tmpF.mkdir()){
		                    return true;
		                }
	            	}
	            }else{
	                //if sub is not a directory, then create the file under the current dst
	                tmpF = dst;
	            }
	            retVal = copyRecurse(lfiles[i], tmpF);
	            errorHasHappened = errorHasHappened ? true : retVal;
	        }
	        return errorHasHappened;
		}
		
		return errorHasHappened;
	}
	
    /**
     * Copies the backup files from the cooked patch storage into the real patch storage.
     */
    public static void updateBackupForOMS(String patchId, String oracleHomePath)
    {
    	// Both paths use this home's cooked patch ID and end in the backup name: source under the
    	// OPatch patch storage path, destination under the plain patch storage path.
    	String cookedPatchId = OMSSessionHelper.getCookedPatchID(oracleHomePath, patchId);
    	StringBuffer buff = new StringBuffer("");
    	buff.append(OPatchOMSEnv.getOPatchPatchStorageDirectoryPath(oracleHomePath, cookedPatchId));
    	buff.append(File.separator);
    	buff.append(OPatchOMSEnv.getPatchBackupName());
    	
    	String srcPath = buff.toString();

    	buff = new StringBuffer("");
    	buff.append(OPatchOMSEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchId));
    	buff.append(File.separator);
    	buff.append(OPatchOMSEnv.getPatchBackupName());
    	
    	String dstPath = buff.toString();
    	
        File dstFile = new File(dstPath);
        
        // Creating the destination first lets a source directory take copyRecurse's
        // directory-into-directory case; a missing destination would copy nothing.
        dstFile.mkdirs();
        
    	NodeUtils.copyRecurse(new File(srcPath), dstFile);
    }
	
	public static void setCoreOracleHome(String oh)
	{
		NodeUtils.coreOracleHome = oh;
	}
	
	public static String getCoreOracleHome()
	{
		return NodeUtils.coreOracleHome;
	}
	
	/**
	 * An empty value makes the next getCookedTopLogDirectoryName call recompute the name.
	 */
	public static void setCookedPatchDir(String cookedPatchDir)
	{
		NodeUtils.cookedPatchDir = cookedPatchDir;
	}
	
	public static String getCookedPatchDir()
	{
		return NodeUtils.cookedPatchDir;
	}
	
	public static String getAbsoluteLogPatchDir(String patchDir)
	{		
		StringBuffer absoluteLogDir = new StringBuffer(NodeUtils.logFileLocation);
		absoluteLogDir.append(File.separator);
		absoluteLogDir.append(patchDir);
		
		return absoluteLogDir.toString();
	}
	
	public static void setOmsPatchType(PatchType omsPatchType)
	{
		NodeUtils.omsPatchType = omsPatchType;
	}
	
	public static PatchType getOmsPatchType()
	{
		return NodeUtils.omsPatchType;
	}
	
	public static void setLogFileLocation(String logFileLocation)
	{
		NodeUtils.logFileLocation = logFileLocation;
	}
	
	public static String getLogFileLocation()
	{
		return NodeUtils.logFileLocation;
	}
	
	public static void setPluginHome(String pluginHome)
	{
		NodeUtils.pluginHome = pluginHome;
	}
	
	public static String getPluginHome()
	{
		return NodeUtils.pluginHome;
	}
	
	public static void setOhRollbackPatchIDsMap(HashMap<String, LinkedList<String>> ohRollbackPatchIDsMap)
	{
		NodeUtils.ohRollbackPatchIDsMap = ohRollbackPatchIDsMap;
	}
	
	/**
	 * Appends each home's IDs to the list already stored for it, keeping duplicates, and creates
	 * the map and lists as needed.
	 */
	public static void addOhRollbackPatchIDsMap(HashMap<String, LinkedList<String>> ohRollbackPatchIDsMap)
	{
		if(NodeUtils.ohRollbackPatchIDsMap == null)
		{
			NodeUtils.ohRollbackPatchIDsMap = new HashMap<String, LinkedList<String>>();		
		}
		
		for(String oracleHome : ohRollbackPatchIDsMap.keySet())
		{
			LinkedList<String> patchIdList = NodeUtils.ohRollbackPatchIDsMap.get(oracleHome);
			if(null == patchIdList)
			{
				patchIdList = new LinkedList<String>();	
			}
			patchIdList.addAll(ohRollbackPatchIDsMap.get(oracleHome));
			NodeUtils.ohRollbackPatchIDsMap.put(oracleHome, patchIdList);
		}
		
		return;
	}
	
	public static HashMap<String, LinkedList<String>> getOhRollbackPatchIDsMap()
	{
		return NodeUtils.ohRollbackPatchIDsMap;
	}
	
	public static String getAbsoluteLogDir()
	{
		return absoluteLogPatchDir;
	}
}
