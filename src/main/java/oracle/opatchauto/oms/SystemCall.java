package oracle.opatchauto.oms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Helpers for running external commands and copying files. Command failures come back inside
 * ExecReturn instead of being thrown.
 */
public class SystemCall
{

   /**
    * This is set when the class is first initialized, so it holds whichever thread first touched
    * SystemCall. That is not necessarily the application's main thread.
    */
   static Thread mainThread = Thread.currentThread();
   /**
    * The six-argument runtimeExec overload sets this and never resets it. It is static, so all
    * callers share it.
    */
   protected static Thread loggingThread=null;
   
   /**
    * Result of one command run. A fresh instance reports success (code 0, empty messages) until
    * setReturnCode records something else.
    */
   public static class ExecReturn
   {
      String []systemCommand;
      String errorMessage;
      String normalMessage;
      int retCode;
      boolean ok;

      public ExecReturn(String []cmd)
      {
         this.systemCommand = cmd;
         this.errorMessage = "";
         this.normalMessage = "";
         this.retCode = 0;
         this.ok = true;
      }

      public String getCommand()
      {
         // Each element goes on its own line, e.g. {"a","b"} gives "a\nb\n".
         if (systemCommand != null)
         {        
            StringBuffer cmd = new StringBuffer();
            for (int i=0; i<systemCommand.length; i++)
            {
               cmd.append(systemCommand[i]);
               cmd.append("\n");
            }
            return cmd.toString();
         }
         else
         {
            return "Command not intialized";
         }                
      }
      
      public String getErrorMessage()
      {
         return errorMessage;
      }
      
      public String getNormalMessage()
      {
         return normalMessage;
      }
      
      public int getReturnCode()
      {
         return retCode;
      }

      
      public boolean isOK()
      {
         return ok;
      }
      
      protected void setErrorMessage(String msg)
      {
         this.errorMessage = msg;
      }
      
      protected void setNormalMessage(String msg)
      {
         this.normalMessage = msg;
      }
      
      /**
       * ok depends only on the code. 0 means success, and any other value, including the -1 used
       * for local failures, means failure.
       */
      protected void setReturnCode(int c)
      {
         this.retCode = c;
         if (retCode == 0) ok = true;
         else ok = false;
      }
      
      public String toString()
      {
         StringBuffer buff = new StringBuffer("[SystemCall.ExecReturn: ");
         buff.append("systemCommand= (");
         if (systemCommand == null)
         {
            buff.append("null");
         }
         else
         {
            for (int i=0; i<systemCommand.length; i++)
            {
               String cmd = systemCommand[i];
               // Null elements are left out of the listing.
               if (cmd != null)
               {
                  buff.append("\"");
                  buff.append(cmd);
                  buff.append("\"");
                  if (i != systemCommand.length-1) buff.append(", ");
                  
               }
            }
            buff.append(")");
         }
         
         buff.append(", errMsg= ");
         buff.append(errorMessage);
         buff.append(", normalMsg= ");
         buff.append(normalMessage);
         buff.append(", return code= ");
         buff.append(retCode);
         buff.append(", exec. ok= ");
         buff.append(ok);
         buff.append("]");
         
         return buff.toString();
      }

   }  // end of exec ReturnClass
   
   /**
    * Recursively copies files/dirs from src dir. to dst dir.
    * <br> Behavior of this method is like this:
    * <br> src is EXISTING file
    * <blockquote>
    *   <UL>
    *      <LI>dst is file >> src file is COPIED to dst file (overwritten)</LI>
    *      <LI>dst is dir  >> src file is COPIED into dst dir (overwritten)</LI>
    *   </UL>
    * </blockquote> 
    * <br> src is EXISTING dir
    * <blockquote>
    *   <UL>
    *      <LI>dst is file >> nothing happens</LI>
    *      <LI>dst is dir  >> member files of src dir are COPIED into dst
    *                         dir. Any sub dir in src is new created with same 
    *                         name into dst dir. This process works recursively
    *                         </LI>
    *   </UL>
    *</blockquote>
    *
    * Permission is set to dest. file with same permission as source file
    * 
    * @param  src Source file handle
    * @param  dst Destination file handle
    * @return true if an error happened while copying
    */
   public static boolean copyRecurse(File src, File dst)
                                            throws RuntimeException
   {
      StringBuffer tmpSb = null;
      String srcFileName = src.getPath();
      String dstFileName = dst.getPath();
      boolean errorHasHappened = false;
      try
      {

         // In the file-to-file and file-into-directory cases, any exception from copyFile becomes
         // a true return instead of propagating.
         if (!src.isDirectory() && !dst.isDirectory())
         {
            copyFile(src, dst);
            return errorHasHappened;
         }
         else if (!src.isDirectory() && dst.isDirectory())
         {
            // The target is dst plus the source's simple name, e.g. src /a/x.txt and dst /b gives
            // /b/x.txt.
            tmpSb = new StringBuffer(dst.toString());
            tmpSb.append(File.separator);
            tmpSb.append(src.getName());
            copyFile(src, new File(tmpSb.toString()));
            return errorHasHappened;
         }
      }
      catch (Throwable e)
      {
         errorHasHappened = true;
         return errorHasHappened;
      }

      // A directory source with a non-directory destination copies nothing and reports no error.
      if (src.isDirectory() && !dst.isDirectory())
         return errorHasHappened;

      else if (src.isDirectory() && dst.isDirectory())
      {
         File[] lfiles = src.listFiles();

         File tmpF = null;
         for (int i=0; i<lfiles.length; i++)
         {
            // Subdirectories are recreated under dst before recursing. Plain files recurse with
            // dst itself, so the file-into-directory branch places them inside it.
            if (lfiles[i].isDirectory())
            {
               tmpSb = new StringBuffer(dst.toString());
               tmpSb.append(File.separator);
               tmpSb.append(lfiles[i].getName());
               tmpF = new File(tmpSb.toString());
               if (!tmpF.exists())
               {
                   // If the subdirectory cannot be created, the walk stops here and returns the
                   // error state gathered so far. Remaining entries are not visited.
                   if (!tmpF.mkdir())
                      return errorHasHappened;
               }
            }
            else
            {
               tmpF = dst;
            }
            
            boolean retVal = copyRecurse(lfiles[i], tmpF);
            // This flag is sticky: once any child reports an error it stays true, but the loop
            // still visits the rest.
            errorHasHappened = (errorHasHappened == true) ? true : retVal;
         }
         
         return errorHasHappened;
      }
      
      return errorHasHappened;
   }
   
   /**
    * makes dirs recursively in supplied dir path with -p switch on Unix, AND
    * checks if dirs REALLY CREATED or due to other problems exec fails.
    * <p> In REPORT mode it returns return code 0 and Pass string.
    * 
    * @param dirsPath String
    * @return execReturn
    */
   private static ExecReturn MkDirs(String dirsPath)
   {
      ExecReturn ret = null;
      String []cmd = new String[1];
      // This text only describes the operation. No process is started for it.
      cmd[0] = "mkdir -p on Unix, mkdir on Windows using Java File::mkdirs()";
      
      ret = new ExecReturn(cmd);
      
      // In report mode nothing is created. The intended command is logged only when the path is
      // missing, and success is always returned.
      boolean cont = !OPatchOMSEnv.isReport();
      if (!cont)
      {
         File test = new File(dirsPath);
         if (!test.exists())
         {
            if (OPatchOMSEnv.isWindows())
            {
               StringBuffer tmp = new StringBuffer("REPORT: mkdir ");
               tmp.append(dirsPath);
               OLogger.log(OLogger.FINE, tmp.toString());
            }
            else
            {
               StringBuffer tmp = new StringBuffer("REPORT: mkdir -p ");
               tmp.append(dirsPath);
               OLogger.log(OLogger.FINE, tmp.toString());
            }
         }
         ret.setErrorMessage("");
         ret.setNormalMessage("Ops. not executed because no system mod. is requested");
         ret.setReturnCode(0);
         return ret;
      }
         
   
      File dirs = new File(dirsPath);
      // mkdirs also returns false when the directory already exists. A false result sets -1.
      boolean ok = dirs.mkdirs();
      if (ok)
      {
         ret.setReturnCode(0);
      }
      else
      {
         ret.setReturnCode(-1);  
      }
      
      // Only a path that is still missing afterwards gets an error message naming its absolute
      // path.
      if (!dirs.exists())
      {
         ret.setReturnCode(-1);
         StringBuffer tmp = new StringBuffer("mkdir fails for ");
         tmp.append(dirs.getAbsolutePath());
         ret.setErrorMessage(tmp.toString());
         ret.setNormalMessage("");
      }
         
      return ret;
   }

   /**
    *  public api to call runtime exec with one command
    */
   public static ExecReturn runtimeExec(String systemCommand)
   {
      String[] systemCommands = new String[1];
      
      // Only element 0 is ever executed by the full overload.
      systemCommands[0] = systemCommand;

      // A null runDir makes the child start in this process's working directory.
      String runDir = null;
      return runtimeExec(systemCommands, runDir);
   }


   /**
    *  public api to call runtime exec with specified cwd and no envp
    */
   public static ExecReturn runtimeExec(String []systemCommand,
                                        String runDir)
   {
      String[] envp = null;
      return runtimeExec(systemCommand, envp, runDir);
   }

   /**
    *  public api to call runtime exec with specified cwd and envp
    */
   public static ExecReturn runtimeExec(String []systemCommand,
                                        String[] envp, 
                                        String runDir)
   {
      return runtimeExec(systemCommand, envp, runDir, null, false);                   
   }
 
   /**
    *  public api to allow caller to specify dedicated Thread that
    *  controlling coroutine logging
    *  @param systemCommand name of command to exec.
    *  @param envp array of environment variables in format name=value
    *  @param runDir directory to be used as current working dir while cmd execution
    *  @param inputString text written to the stdin of the process
    *  @param coroutineLogging flag to suspend coroutine logging
    *  @param loggingThread is the Thread that is doing logging
    *  @return return struct. for exec. to be added in log messages
    */
    public static ExecReturn runtimeExec(String []systemCommand, 
                                        String[] envp, 
                                        String runDir,
                                        String inputString,
		                       			boolean coroutineLogging,
	                          			Thread loggingThread)
   {
      SystemCall.loggingThread = null;
      SystemCall.loggingThread = loggingThread;
      return runtimeExec(systemCommand, envp, runDir, inputString, coroutineLogging);                   
   }                                          
    /**
    *  public api to call runtime exec with specified cwd and envp
    *  <br> envp will be extended to contans ORACLE_HOME, PATH, LD_LIBRARY_PATH and
    *  EMSTATE
    *  @param systemCommand name of command to exec.
    *  @param envp array of environment variables in format name=value
    *  @param runDir directory to be used as current working dir while cmd execution
    *  @param inputString text written to the stdin of the process
    *  @param coroutineLogging flag to suspend coroutine logging
    *  @return return struct. for exec to be added in log messages
    */
   public static ExecReturn runtimeExec(String []systemCommand, 
                                        String[] envp, 
                                        String runDir,
                                        String inputString,
		                       			boolean coroutineLogging)
   {
      // Only systemCommand[0] is executed. The whole array is kept in ExecReturn for reporting.
      ExecReturn ret = null;
      List<String> envpList = new ArrayList<>();
      StringBuffer buff = new StringBuffer();
      
      OPatchOMSEnv.getOPatchProperties();
      String ohValue = "";
      try
      {
         ohValue = OPatchOMSEnv.getOracleHome();
      }
      catch (Exception e)
      {
         OLogger.printStackTrace(e);
         // If the home cannot be resolved, ORACLE_HOME is passed empty rather than failing the
         // run.
         ohValue = "";
      }
      // These values are appended as-is. A null value comes through as text, e.g. "PATH=null".
      String pathValue = OUIReplacer.getEnv("PATH");
      String ldLibPath = OUIReplacer.getEnv("LD_LIBRARY_PATH");
      String emState = OUIReplacer.getEnv("EMSTATE");



      // This is only used by the Windows emctl branch below, which replaces it.
      String specialEnvp[] = new String[4];


      buff = new StringBuffer("ORACLE_HOME");
      buff.append("=");
      buff.append(ohValue);
      envpList.add(buff.toString());

      buff = new StringBuffer("PATH");
      buff.append("=");
      buff.append(pathValue);
      envpList.add(buff.toString());

      buff = new StringBuffer("LD_LIBRARY_PATH");
      buff.append("=");
      buff.append(ldLibPath);
      envpList.add(buff.toString());


      buff = new StringBuffer("EMSTATE");
      buff.append("=");
      buff.append(emState);
      envpList.add(buff.toString());

      // A null command is reported as success with code 0, and nothing is run.
      if (systemCommand == null)
      {
         String []tmp = new String[1];
         tmp[0] = "Null Command given by caller";
         ret = new ExecReturn(tmp);
         ret.setErrorMessage("");
         ret.setNormalMessage("");
         ret.setReturnCode(0);
         return ret;
      }

      ret = new ExecReturn(systemCommand);

      if (envp != null)
      {
         for (int eIter=0; eIter<envp.length; eIter++)
         {
            envpList.add(envp[eIter]);
         }
      }
      
      // The list always holds the four fixed entries, so envpArr is non-null here. A non-null envp
      // replaces the inherited environment of the child.
      String []envpArr = null;
      if (envpList.size() != 0)
      {
         envpArr = new String[envpList.size()];
         envpList.toArray(envpArr);
      }

      
      Runtime runTime = Runtime.getRuntime();
      Process process = null;
      
      int retValue = -1;

      try
      {

         process = null;
	 
	 // Asks OPatchOMSACL to call closeDiskLogFile before the child starts.
	 if(coroutineLogging == true) 
	 {
 	    OPatchOMSACL.invokeOLogger( new SystemCall(),
                        "closeDiskLogFile",
                        null); 
	 }

	 // emctl on Windows: non start/stop commands get only NEED_EXIT_CODE=1
	 if (OPatchOMSEnv.isWindows() && 
             systemCommand[0].indexOf("emctl") != -1)
         {
            // An emctl command containing "start" or "stop" gets a null envp and inherits this
            // process's environment. Any other emctl command runs with only NEED_EXIT_CODE=1,
            // dropping the fixed variables and the caller's envp.
            if (!systemCommand[0].contains("start") &&
                !systemCommand[0].contains("stop")  )
            {
               specialEnvp = new String[1];
               specialEnvp[0] = "NEED_EXIT_CODE=1";
               envpArr = specialEnvp;
            }
            else  // windows agent start and stop command
            {
               envpArr = null;
            }
            
         }

             
         if (runDir != null)
         {
            File tmpF = new File(runDir);            
            // Runtime.exec(String) splits the command on whitespace, so arguments containing
            // spaces cannot be kept together by quoting.
            process = runTime.exec(systemCommand[0], envpArr, tmpF);
         }
         else
         {
            process = runTime.exec(systemCommand[0], envpArr);
         }
         
         
        
         // Both pipes are drained on their own threads, so a child that fills one pipe cannot
         // stall waitFor.
         InputStreamReader errorStream =
                  new InputStreamReader(process.getErrorStream());
         InputStreamReader inputStream =
                  new InputStreamReader(process.getInputStream());

         ReaderThread rerror =
                  new ReaderThread(errorStream, "ErrorStream");
         ReaderThread rinput =
                  new ReaderThread(inputStream, "InputStream");
                  
         // start stdout read first, then stderr read
         OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): GOING to start thread to read Input Stream"));
         rinput.start();
         OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): Started thread to read Input Stream"));

         OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): GOING to start thread to read Error Stream"));
         rerror.start();
         OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): Started thread to read Error Stream"));
			
         if (inputString != null)
         {
            // The input is followed by the platform line separator, e.g. "y" becomes "y\n" on
            // Unix.
            PrintWriter pw = new PrintWriter(process.getOutputStream());
            pw.print(inputString);
            pw.print(System.getProperty("line.separator"));
            pw.flush();
         }
         OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): GOING into process.waitFor()"));
         retValue = process.waitFor();
         OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): process.waitFor() is OVER"));
  
         try 
         { 
            // Joining after waitFor ensures both readers have finished before their output is
            // taken.
            rerror.join();
            OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): Error stream thread joined successfully"));

	 
            rinput.join();
            OLogger.debug(new StringBuffer("SystemCall:RuntimeExec(cmds, runDir): Input stream thread joined successfully"));
 
            ret.setNormalMessage(rinput.outputString);
            ret.setErrorMessage(rerror.outputString);
         }
         catch (InterruptedException iexc)
         {
            //nop
         }

         ret.setReturnCode(retValue);
      }
      catch (Throwable t)
      {         
         // Any failure, including a missing program or a bad runDir, yields -1 with the exception
         // message in both fields.
         ret.setErrorMessage(t.getMessage());
         ret.setNormalMessage(t.getMessage());
         ret.setReturnCode(-1);
      }

      return ret;
   }
   
   /**
    * The copyFile() method copies the src file to the dst file, creating
    * dst and its parent dirs if they do not exist.
    *
    * @param  src Source file handle 
    * @param  dst Destination file handle
    * @exception RuntimeException if the copy fails
    */
   public static void copyFile(File src, File dst)
                                            throws RuntimeException
   {
      StringBuffer tmp = new StringBuffer("SystemCall::copyFile()");
      String srcPath = src.getPath();
      String dstPath = dst.getPath();
      
      // Both flags are fixed here. As a result, the source permission is always the one applied
      // and the source timestamp is always copied.
      boolean updateTimeStamp = false;
      boolean retainPermission = false;
      boolean dstNotExist = false;
      
      // Parent directories and an empty dst are created first. dstNotExist records whether the
      // target was new.
      if(!dst.exists())
      {
    	  dstNotExist = true;
    	  try{
    	  dst.getParentFile().mkdirs();
   
    	  dst.createNewFile();
    	  } catch(Exception e)
    	  {
    		 RuntimeException re = new RuntimeException(e.getMessage());
        	 re.setStackTrace(e.getStackTrace());
        	 throw re;
    	  }
      }

      OLogger.debug(tmp);

      tmp.append(": copy file ");
      tmp.append(srcPath);
      tmp.append(" to ");
      tmp.append(dstPath);
      OLogger.debug(tmp);


      try
      {
         // This stays 0 on Windows, where no permission is applied.
         int finalPerm=0;
         if(!OPatchOMSEnv.isWindows())
         {
        	 //If updating the time stamp / retaining of permission is not required, then put the permission
        	 //of the source to the destination
        	 if(updateTimeStamp == true || retainPermission == false )
        	 {
        		 finalPerm = OUIReplacer.getPermission(src.toString());
        	 }
        	 //If the destination does not exists, then simply put the permission of the source file to the
        	 //destination
        	 else if(dstNotExist)
        	 {
        		 finalPerm = OUIReplacer.getPermission(src.toString());
        	 }
        	 //Else put the permission of the destination to the created destination file
        	 else
        	 {
        		try{
        			finalPerm = OUIReplacer.getPermission(dst.toString());
        		}
        		catch(RuntimeException e)
        		{
        			tmp = new StringBuffer("Getting permission of destination file ");
        			tmp.append("\"");
        			tmp.append(dst.toString());
        			tmp.append("\"");
        			tmp.append(" failed. ");
        			OLogger.debug(tmp.toString());
        			OLogger.warn("OUI-67729", new Object[]{dst.toString()});
        		}
        	 }
         }
        
         InputStream  in  = new FileInputStream  (src);
         OutputStream out = new FileOutputStream (dst);
   
         int len;
         byte[] buf = new byte[1024];

         // The file is copied in 1024-byte chunks until read reports end of stream.
         while ( (len = in.read(buf)) > 0 )
            out.write(buf, 0, len);

         in.close();
         out.close();
      
         if(!OPatchOMSEnv.isWindows())
         {
        	try{
        		// Permission is set after the content is written. Failures are only logged when
        		// retainPermission is set, which it never is here, so they pass silently.
        		OUIReplacer.changePermission(dst.toString(),finalPerm);
        	}
        	catch(RuntimeException e)
        	{
        		if(retainPermission)
        		{
        			tmp = new StringBuffer("Changing permission of file ");
        			tmp.append("\"");
        			tmp.append(src.toString());
        			tmp.append("\"");
        			tmp.append(" failed.");
        			OLogger.debug(tmp.toString());
        			OLogger.warn("OUI-67729", new Object[]{dst.toString()});
        		}
        	}
         }
         
         if (!updateTimeStamp)
         {
            long time = src.lastModified();
            // dst receives src's modification time.
            dst.setLastModified(time);
         }       
      }
      catch (Throwable t)
      {
         tmp = new StringBuffer("SystemCall::copyFile() failed, ");
         tmp.append(t.getMessage());
         OLogger.debug(tmp);
         // Every failure leaves as a RuntimeException that keeps the original message and stack
         // trace.
         RuntimeException re = new RuntimeException(t.getMessage());
         re.setStackTrace(t.getStackTrace());
         throw re;
      }
   } // end of method copyFile()

                                   
}
