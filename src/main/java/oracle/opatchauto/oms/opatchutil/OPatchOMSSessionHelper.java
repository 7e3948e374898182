/*
 * Static helpers for OMS patching sessions. One builds the path of a backed-up file inside a
 * patch's rollback directory from a data entity's relative path and component properties. Two walk
 * an ExecutionPlan's phases and steps and print numbered manual-action instructions, optionally
 * skipping a host and deploy-type actions. One collects interview values from OPatch properties,
 * then from defaults in silent mode or from console prompts otherwise. The rest add jar paths to
 * the system class loader through reflection on addURL, or split a server URL into protocol, host
 * and port; shared settings come from OPatchOMSEnv.
 */
package oracle.opatchauto.oms.opatchutil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.common.Host;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.AgentBlackout;
import oracle.opatch.system.automation.jaxb.AgentLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatchauto.core.utilities.SecurePrompter;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.omsdata.jaxb.AutomationData;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.security.OMSSecurePrompter;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

public class OPatchOMSSessionHelper
{
 
    
    /**
     * Result is rollbackDir/compName/compVersion/compSymbol/[compName_compVersion/]relativePath,
     * where rollbackDir comes from the current Oracle home and the patch's cooked ID. Any failure
     * is rethrown as a RuntimeException that keeps the original message and stack trace.
     */
    public static String getOldFileForMRSDeRegisterCommand(
        String patchLoc,
        AutomationData.DataEntity entity)
    {
        String data = entity.getData();
                
        AutomationData.DataEntity.Stripe stripe = entity.getStripe();
        stripe.getName();   
        stripe.getTargetHome();
        stripe.getHomeType();
        
        String targetOracleHomePath = "";
        String relFilePath = "";
        
        String pattern = "%ORACLE_HOME%" + File.separator + "%SYMBOL%";
        String unixFileSeparator = "/";
        
        targetOracleHomePath = "%ORACLE_HOME%";
      
        // The prefix is 13 + 1 + 8 + 1 = 23 characters, so on Unix
        // '%ORACLE_HOME%/%SYMBOL%/sysman/a.xml' leaves 'sysman/a.xml'; the data is not checked to
        // start with that prefix, and shorter data throws StringIndexOutOfBoundsException.
        relFilePath = data.substring((pattern + unixFileSeparator).length());
        
        try
        {
            // On Windows both the relative path and the home token are converted by
            // getPlatformDependentPath before being joined.
            if(OPatchOMSEnv.isWindows())
            {
                relFilePath = OMSSessionHelper.getPlatformDependentPath(relFilePath);
                targetOracleHomePath = OMSSessionHelper.getPlatformDependentPath(targetOracleHomePath);
            }
        }
        catch(Exception e)
        {
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        
        OPatchContext context = null;
        String backupFile = "";
        
        try
        {
            context = OPatchOMSEnv.getOPatchContext();
            OPatchPatch opatchPatch = new OPatchPatch(patchLoc);
            
            String compName            = "";
            String compVersion         = "";
            String compSymbol         = "";
            
            // Only ComponentName, ComponentVersion and ComponentSymbol are read; a missing key
            // leaves an empty path segment and a repeated key keeps its last value.
            for(AutomationData.DataEntity.ExtraProperty property : entity.getExtraProperty())
            {
                if( property.getPropertyKey().equals("ComponentName"))
                {
                    compName = property.getPropertyValue();
                }
                else if ( property.getPropertyKey().equals("ComponentVersion"))
                {
                    compVersion = property.getPropertyValue();
                }
                else if ( property.getPropertyKey().equals("ComponentSymbol"))
                {
                    compSymbol = property.getPropertyValue();
                }
            }
            
            
            String opatchPatchBackupPath = OPatchOMSEnv.getOPatchRollbackDirectoryPath(
                        OPatchOMSEnv.getOracleHome(), opatchPatch.getCookedPatchID());
            
            StringBuffer temp = new StringBuffer("");
            temp.append(opatchPatchBackupPath);
            temp.append(File.separator);
            temp.append(compName);
            temp.append(File.separator);
            temp.append(compVersion);
            temp.append(File.separator);
            temp.append(compSymbol);
            temp.append(File.separator);
            
            // Plugin-common components get an extra directory, e.g. compName 'p' and compVersion
            // '2' add 'p_2' after the symbol directory.
            if( compSymbol.equals("em.plugin.common.symbol"))
            {
                temp.append(compName);
                temp.append("_");
                temp.append(compVersion); 
                temp.append(File.separator);
            }
            
            temp.append(relFilePath);
            
            backupFile = temp.toString();            
        }
        catch (Exception e)
        {
            OLogger.printStackTrace(e);
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        return backupFile;
    }
    
    /**
     * Picks the name of a step host that resolves to this machine and passes it as
     * excludeHostName, so only other hosts' steps are printed, with deploy-type actions dropped
     * and the partial-completion heading. The break leaves only the inner loop, so every phase is
     * scanned and the last local match wins. If nothing matches, null is passed and no host is
     * excluded. A step with an empty host name counts as local, so it yields "" and excludes hosts
     * with that empty name.
     */
    public static void generatePatchingStepsWithExecutionPlanForRemoteNodes(ExecutionPlan plan) throws RuntimeException
    {
    	if(plan == null)
    	{
    		return;
    	}
    	
    	String localHostName = null;
    	List<ExecutionPhase> phases = plan.getExecutionPhase();
    	
    	for(ExecutionPhase phase : phases)
    	{
	    	List<ExecutionStep> steps = phase.getExecutionStep();
	    	
	    	for(ExecutionStep step : steps)
	    	{
	    		Host actOnHost = step.getHost();
	    		
	    		if(isLocalHost(actOnHost.getName()))
	    		{
	    			localHostName = actOnHost.getName();
	    			break;
	    		}
	    	}
    	}
    	
    	generatePatchingStepsWithExecutionPlan(plan, localHostName, false, true);
    }
    /**
     * Steps are numbered only when they contribute at least one non-blank command; each such
     * command is labelled stepNo.commandNo, so output reads 'Step 1 …', 'Action 1.1', 'Action
     * 1.2', then 'Step 2 …'. totalMode chooses the heading, and excludeHostName matches host names
     * exactly. If no command is printed at all, only 'No steps generated.' is logged.
     */
    public static void generatePatchingStepsWithExecutionPlan(ExecutionPlan plan, String excludeHostName, boolean totalMode, boolean excludeDeploy) throws RuntimeException
    {
    	if(plan == null)
    	{
    		return;
    	}
    	
    	List<ExecutionPhase> phases = plan.getExecutionPhase();
    	
    	StringBuffer buff = null;
    	
    	if(totalMode)
    	{
    		buff =  new StringBuffer("\nTo apply the patch, Please do the following manual actions:\n\n");
    	}
    	else
    	{
    		buff =  new StringBuffer("\nTo complete the patch application, Please do the following manual actions:\n\n");
    	}
    	
    	boolean haveCommand = false;
    	
    	int stepNo = 1;
    	for(ExecutionPhase phase : phases)
    	{
	    	List<ExecutionStep> steps = phase.getExecutionStep();
	    	
	    	for(ExecutionStep step : steps)
	    	{
	    		Host actOnHost = step.getHost();
	    		ActionType action = step.getAutomationAction();
	    		
	    		// With excludeDeploy, OMS lifecycle, register, deregister and repository-manager
	    		// actions, RCU apply and rollback, and agent lifecycle and blackout actions are
	    		// skipped whatever their host.
	    		if( (excludeHostName != null && excludeHostName.equals(actOnHost.getName())) ||
	    		    (excludeDeploy && action != null && (
	    		                                           action instanceof OmsLifecycleAction
	    		                                        || action instanceof OmsRegister
	    		                                        || action instanceof OmsDeregister
	    		                                        || action instanceof OmsRepManager
	    		                                        || action instanceof RcuApply
	    		                                        || action instanceof RcuRollback
	    		                                        || action instanceof AgentLifecycleAction
	    		                                        || action instanceof AgentBlackout  ))
	    		  )
	    		{
	    			continue;
	    		}
	    		
	    		actOnHost.getHostName();
	    		
	    		List<ExecutionStep.Command> commands = step.getCommand();
	    		String username = "";	    		
	    		if(step.getUser() != null && step.getUser().getValue() != null)
	    		{
	    			username = step.getUser().getValue();
	    		}
	    		
	    		String ind = indt(2);
	    		int commandNo = 0;
	    		
	    		boolean haveWritten = false;
	    		
	    		for(ExecutionStep.Command command : commands)
	    		{
	    			// Null or blank commands are skipped before counting, so they leave no gaps in
	    			// the action numbers.
	    			if(command == null || command.getValue() == null || command.getValue().trim().equals(""))
	    			{
	    				continue;
	    			}
	    			else
	    			{
	    				commandNo++;
	    			}
	    			
	    			// The step header is written on the first real command, so a step whose
	    			// commands are all blank prints nothing and does not consume a step number.
	    			if(!haveWritten)
	    			{
	    			    buff.append("Step ");
				    buff.append(stepNo);
				    buff.append(" ");
	    			    buff.append(OLogger.getString("OUI-67964", new Object[]{username , step.getHost().getDisplayName()}));
	    			    buff.append("\n");
	    			    haveWritten = true;
	    			}
	    
	    			if(!haveCommand)
	    			{
	    				haveCommand = true;
	    			}
	    			
	    			buff.append(ind);
	    			buff.append("Action ");
	    			buff.append(stepNo);
	    			buff.append(".");
	    			buff.append(commandNo);
	    			buff.append(" ");
	    			
	    			// Non-shell prompts print only the type's prompt text; shell prompts are
	    			// prefixed with [user@displayName] followed by the type's prompt.
	    			if(command.getType().isNonShellPrompt())
	    			{
	    				buff.append(command.getType().getPrompt(step) + " ");
	    			}
	    			else
	    			{
	    				buff.append("[");
			    		buff.append(username);
			    		buff.append("@");
			    		buff.append(step.getHost().getDisplayName());
			    		buff.append("]");
			    		
			    		buff.append(command.getType().getPrompt(step));
			    			
			    		buff.append(" ");
	    			}
	    			
	    			buff.append("\n");
	    			buff.append(ind);
	    			buff.append(command.getValue());
	    			buff.append("\n\n");
	    		}
	    		
	    		if(haveWritten)
	    		{
	    			stepNo++;
	    		}
	    	}
    	}
    	
    	if(haveCommand)
    	{
    		OLogger.println(buff.toString());
    	}
    	else
    	{
    		OLogger.println("\nNo steps generated.");
    	}
    }
    
    /**
     * A null or empty host counts as local. Otherwise the name is resolved and compared with
     * getLocalHost; InetAddress.equals compares addresses, so an alias resolving to the same
     * address matches, but an address of another interface on this machine does not. Resolution
     * failures are logged and give false.
     */
    public static boolean isLocalHost(String host)
    {
        try
        {
            if ((host == null) || (host.equals("")))
            {
                OLogger.debug("Since host is empty, OPatch till take this as 'local host'.");
                return true;
            }
            InetAddress local = InetAddress.getLocalHost();
            OLogger.debug("Local Host Name [" + local.getHostName() + "] IP [" + local.getHostAddress() + "]");

            InetAddress other = InetAddress.getByName(host);
            OLogger.debug("Server Host Name [" + other.getHostName() + "] IP [" + other.getHostAddress() + "]");

            return local.equals(other);
        }
        catch (Exception e)
        {
            OLogger.printStackTrace(e);
        }
        return false;
    }
    
    
    /**
     * Returns i spaces; zero or a negative count gives an empty string.
     */
    private static String indt(int i)
    {
    	StringBuilder sb = new StringBuilder();
    	
    	while(i > 0)
    	{
    		sb.append(" ");
    		i--;
    	}
    	
    	return sb.toString();
    }
    
    
    
    /**
     * Fills one value per variable in passes recorded in a BitSet. First come non-blank, trimmed
     * OPatch properties. In silent mode, non-empty defaults fill the gaps, and any variables still
     * unset cause a RuntimeException naming them all. Otherwise each gap is prompted for. Every
     * accepted value is also stored through addInterviewVariable. desc, visible and defaultValues
     * are indexed alongside variables and must be at least as long.
     */
    public static String[] interviewUser(String[] variables, String[] desc, boolean[] visible, String[] defaultValues)
    {
      int size = variables.length;
      BitSet bits = new BitSet(size);
      String[] result = new String[size];

      Properties props = OPatchOMSEnv.getOPatchProperties();
      if (props != null)
      {
        for (int i = 0; i < variables.length; i++) {
          String value = norm(props.getProperty(variables[i]));
          if (check(variables[i], value))
          {
            OPatchOMSEnv.addInterviewVariable(variables[i], value);
            result[i] = value;
            bits.set(i);
          }
        }
      }

      if (OPatchOMSEnv.isSilent())
      {
        for (int i = 0; i < variables.length; i++)
        {
          if ((!bits.get(i)) && (defaultValues[i] != null) && (!defaultValues[i].equals("")))
          {
            OPatchOMSEnv.addInterviewVariable(variables[i], defaultValues[i]);
            result[i] = defaultValues[i];
            bits.set(i);
          }
        }

        StringBuffer sb = null;
        for (int i = 0; i < size; i++)
        {
          if (!bits.get(i))
          {
            // Builds a comma-separated list, e.g. unset A and C gives 'A, C'.
            sb = sb == null ? new StringBuffer(variables[i]) : sb.append(", ").append(variables[i]);
          }
        }

        if (sb != null) {
          throw new RuntimeException(OLogger.getString("OUI-67715", new Object[] { sb.toString() }));
        }
        
      }

      if (!OPatchOMSEnv.isSilent()) {
        for (int i = 0; i < size; i++)
        {
          if (!bits.get(i))
          {
            char[] data = null;
            // Repeats until a non-empty answer arrives. Hidden entries try OMSSecurePrompter first
            // and fall back to SecurePrompter on any Throwable. Exceptions from prompting are
            // logged and the loop asks again.
            do {
              try {
                if (!visible[i])
                {
                  try {
                    data = OMSSecurePrompter.readPassword(desc[i]);
                  } catch (Throwable t) {
                    data = SecurePrompter.readResponse(desc[i], defaultValues[i], visible[i]);
                  }
                } else {
                  data = SecurePrompter.readResponse(desc[i], defaultValues[i], visible[i]);
                }
              } catch (Exception e) {
                OLogger.printStackTrace(e);
              }
            }
            while ((data == null) || (data.length == 0));

            OPatchOMSEnv.addInterviewVariable(variables[i], String.valueOf(data));
            result[i] = String.valueOf(data);
            // Overwrites the answer's char buffer once its value has been copied into strings.
            Arrays.fill(data, '0');
          }
        }
      }

      return result;
    }

    /**
     * Expects a value already passed through norm, so missing and blank properties are both
     * rejected; the debug line is written only in silent mode.
     */
    private static boolean check(String property, String value)
    {
      if ("".equals(value))
      {
        if (OPatchOMSEnv.isSilent())
        {
          OLogger.debug("[" + property + "] not provided.");
        }
        return false;
      }
      return true;
    }

    private static String norm(String s)
    {
      return s == null ? "" : s.trim();
    }
    
    /**
     * Adds an existing file to the system class loader's search path via the reflective addURL; a
     * path that does not exist is ignored. The cast throws ClassCastException if the system loader
     * is not a URLClassLoader. Invocation failures are logged, reported at INFO with a fixed
     * message and rethrown with the original stack trace.
     */
    public static void loadExternalLibFile(String libFilePath){
      
      Method addURL = initAddMethod();             
      URLClassLoader loader = (URLClassLoader) ClassLoader.getSystemClassLoader();
      
      File externalLibFile = new File(libFilePath);      
      if( externalLibFile.exists() ){
          try {          
              URL u = externalLibFile.toURI().toURL();              
              addURL.invoke( loader, new Object[]{ u } );              
          } catch (Exception e) {
              StringBuffer exceptionBuff = new StringBuffer("OPatch was not able to load FMW-FA related libraries for auto operations. Please refer log file for more details");
              OLogger.printStackTrace(e);
              OLogger.log(OLogger.INFO, exceptionBuff.toString());
              RuntimeException re = new RuntimeException(exceptionBuff.toString());
              re.setStackTrace(e.getStackTrace());
              throw re; 
          }                        
      }      
    }
    
    /**
     * Reads the WebLogic and OPatch classpath properties, appends each to java.class.path with ';'
     * on Windows or ':' elsewhere, and loads every entry into the system class loader, WebLogic
     * entries first. For example, on Unix with 'a.jar', 'w1:w2' and 'o1', the result is
     * 'a.jar:w1:w2:o1', and w1, w2 and o1 are loaded in that order.
     */
    public static void loadFMWRelatedLibFile()
    {
        Properties prop = System.getProperties();    
        
        boolean isWindows = OPatchOMSEnv.isWindows();
        
        
        if(prop != null){
            
            prop.getProperty("OMSPatcher.ORACLE_HOME");
            prop.getProperty("OMSPatcher.FMW_COMPONENT_HOME"); 
            prop.getProperty("OMSPatcher.COMMON_COMPONENTS_HOME");
            String weblogicClasspath = prop.getProperty("OMSPatcher.WEBLOGIC_CLASSPATH");
            String opatchClasspath = prop.getProperty("OMSPatcher.OPATCH_CLASSPATH");
            String classpath = prop.getProperty("java.class.path");
            StringTokenizer weblogicTokenizer = null;
            
            if((null != weblogicClasspath)){
                if(isWindows){
                    classpath = classpath + ";" + weblogicClasspath;
                    weblogicTokenizer = new StringTokenizer(weblogicClasspath, ";");                
                }else{
                    classpath = classpath + ":" + weblogicClasspath;
                    weblogicTokenizer = new StringTokenizer(weblogicClasspath, ":");                    
                }
                
                prop.setProperty("java.class.path", classpath);                
            }
            
            StringTokenizer opatchTokenizer = null;
            
            if(null != opatchClasspath){
                if(isWindows)
                {
                        classpath = classpath + ";" + opatchClasspath; 
                        opatchTokenizer = new StringTokenizer(opatchClasspath, ";");
                }else
                {
                    classpath = classpath + ":" + opatchClasspath;
                    opatchTokenizer = new StringTokenizer(opatchClasspath, ":");
                }                                
            }
            
            ArrayList fmwRelatedLibFileList = new ArrayList();
            
                prop.setProperty("java.class.path", classpath);
                
                // StringTokenizer drops empty tokens, so 'w1::w2' yields two entries.
                while((weblogicTokenizer!=null) && weblogicTokenizer.hasMoreTokens()){
                    fmwRelatedLibFileList.add(weblogicTokenizer.nextToken());
                }
                
                while((opatchTokenizer!=null) && opatchTokenizer.hasMoreTokens()){
                    fmwRelatedLibFileList.add(opatchTokenizer.nextToken());
                }
            
                for( int i = 0; i < fmwRelatedLibFileList.size(); i++ ){
                    loadExternalLibFile( (String) fmwRelatedLibFileList.get(i) );
                }                
        }           
    }
    
    /**
     * Opens the protected URLClassLoader.addURL for reflective calls; any reflection failure is
     * wrapped in a RuntimeException.
     */
    private static Method initAddMethod() {
        try {        
          Method add = URLClassLoader.class.getDeclaredMethod("addURL", new Class[]{ URL.class } );
          add.setAccessible(true);
          return add;
        } catch ( Exception e ) {        
          throw new RuntimeException( e );
        }        
    }
    
    public static String[] parseServerURL(String url)
    {
    	Pattern pattern = Pattern.compile("(.*)://(.*):(.*?)(/.*)?");
    	String[] infos = new String[3];
    	
    	Matcher m = pattern.matcher(url);
    	
    	String errorMsg = "";
    	if(m.matches())
    	{
    		infos[0] = m.group(1).trim();
    		if("".equals(infos[0]))
    		{
    			errorMsg = "Admin Server protocol is not specified";
    		}
    		
    		infos[1] = m.group(2).trim();
    		if("".equals(infos[1]))
    		{
    			errorMsg = "Admin Server host is not specified";
    		}
    		
    		infos[2] = m.group(3).trim();
    		if("".equals(infos[2]))
    		{
    			errorMsg = "Admin Server port is not specified";
    		}
    	}
    	else
    	{
    		errorMsg = "Admin Server URL is not valid";
    	}
    	
    	if(!errorMsg.equals(""))
    	{
    		throw new RuntimeException(errorMsg);
    	}
    	
    	return infos;
    }
}
