/*
 * Wraps a java.util.logging logger that appends to one file through a FileHandler using
 * FileFormatter. The file is either given by the caller or built from the home, agent or OMS mode
 * and the creation time. Handlers on the JVM-wide root logger are removed at construction and
 * before every write, so records reach only this file. Any other code relying on root handlers
 * loses them too.
 */
package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.opatchomslogger.FileFormatter;

public class OPatchAutoLoggerImpl 
{	
	private Logger logger = null;   
	private FileHandler fh = null;
	private Date date = new Date();
	private Logger rootLogger = Logger.getLogger("");
	private String opatchAutoLogFileName = null;
	
	protected OPatchAutoLoggerImpl(String oracleHomePath, String keyword, int loggerCount, boolean filenameSpecified) throws Exception
	{
		// Logger.getLogger returns one instance per name, so handlers left on an earlier logger of
		// this name are removed first. Level ALL on the logger with INFO on the handler lets both
		// INFO and SEVERE records through.
		logger = Logger.getLogger("OMSPatcherLogger" + loggerCount);
		if(!filenameSpecified)
			opatchAutoLogFileName = getOPatchAutoLogFileName(oracleHomePath, keyword);
		else
			opatchAutoLogFileName = keyword;
		Handler[] rootHandlers = rootLogger.getHandlers();
		
		//remove the root logger handlers.
		for(int index = 0; index < rootHandlers.length; index++)
		{
			rootLogger.removeHandler(rootHandlers[index]);
		}
		
		Handler[] handlers = logger.getHandlers();
		for(int index = 0; index < handlers.length; index++)
		{
			logger.removeHandler(handlers[index]);
		}
		
		logger.setLevel(Level.ALL);
		fh = new FileHandler(opatchAutoLogFileName, true);
		fh.setFormatter(new FileFormatter());
		fh.setLevel(Level.INFO);
		logger.addHandler(fh);    		   	
			
	}
	
	protected String getOPatchAutoLoggerFileName()
	{
		return opatchAutoLogFileName;
	}
	
	
	/**
	 * Builds <home>/<agent or central log
	 * dir>/<keyword>/<agentpatcher|omspatcher>_<timestamp>_<analyze|deploy>.log and creates the
	 * directories first; report mode picks analyze.
	 */
	protected String getOPatchAutoLogFileName(String oracleHomePath, String keyword)
	{
		StringBuffer logFileLoc = new StringBuffer(oracleHomePath);

		logFileLoc.append(File.separator);
		
		if(OPatchOMSEnv.isAgent())
		{
			logFileLoc.append(StringConstants.CENTRAL_OPATCHAUTO_AGENT_LOG_DIR);
		}
		else
		{
			logFileLoc.append(StringConstants.CENTRAL_OPATCHAUTO_LOG_DIR);
		} 
		logFileLoc.append(File.separator);
		logFileLoc.append(keyword);
		logFileLoc.append(File.separator);

		File logDir = new File(logFileLoc.toString());
		if(!logDir.exists()){
			logDir.mkdirs();
		}

		if(OPatchOMSEnv.isAgent())
		{
			logFileLoc.append("agentpatcher");
		}
		else
		{
			logFileLoc.append("omspatcher");
		}
		logFileLoc.append("_");
		logFileLoc.append(getFormatTimeStamp());
		logFileLoc.append("_");
		logFileLoc.append(OPatchOMSEnv.isReport() ? "analyze" : "deploy");
		logFileLoc.append(".log");

		return logFileLoc.toString();
	}
	
	protected void closeLogFile()
	{
	    try 
	    {
	    	// Detaching before closing keeps later records off a closed handler; failures are
	    	// ignored.
	    	if(fh != null)
	    	{
	    		logger.removeHandler(fh);
	    		fh.close();
	    	}
		} catch (Throwable e) {			
		    ;
		}
	}
	
	protected void println(String str)
	{
		Handler[] rootHandlers = rootLogger.getHandlers();
		
		//remove the root logger handlers.
		for(int index = 0; index < rootHandlers.length; index++)
		{
			rootLogger.removeHandler(rootHandlers[index]);
		}
		
		logger.log(Level.INFO, str);
	}
	
	protected void error(String str)
	{
		Handler[] rootHandlers = rootLogger.getHandlers();
		
		//remove the root logger handlers.
		for(int index = 0; index < rootHandlers.length; index++)
		{
			rootLogger.removeHandler(rootHandlers[index]);
		}
		
		logger.log(Level.SEVERE, str);
	}
	
	protected String getFormatTimeStamp()
	{		
		String s = "";
		
		try
		{
			s = getSafeFormatTimeStamp();
		}
		catch(Throwable t)
		{
			s = "default_log";
		}
				
		return s;
	}
	
	/**
	 * Formats the creation date; returns an empty string on failure.
	 * @return
	 */
	protected String getSafeFormatTimeStamp()
	{		
		try
		{
			// The pattern gives a hyphenated date, an underscore, a hyphenated time and an AM/PM
			// marker, taken from the instance's creation time, so every name from one instance
			// shares it.
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ssa");
			return dateFormatter.format(date);
		}
		catch(Throwable t)
		{
			return "";
		}
		
	}
}
