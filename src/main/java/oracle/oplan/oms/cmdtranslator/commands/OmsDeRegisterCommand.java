/*
 * Builds the single execution step that runs emctl to deregister OMS metadata, using the OMS whose
 * listen address belongs to this machine. The command line is assembled from the action's service,
 * register file, register list and stripe home type. On a PS3 home it also looks up the prior
 * backup of the register location. When the register is a directory, it rebuilds that backup under
 * the home's .omspatcher_storage tree before passing it as -old_file. The backup path flows from
 * getBackupDirectoryforMRSDeRegister through getCorrespondingOracleHomePath, the recursive file
 * listers, the filename filter and createBackupForMRSDeregister, which share the static directory
 * counter.
 */
package oracle.oplan.oms.cmdtranslator.commands;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.oms.OMS;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.oplan.oms.engine.OMSContextPopulator;
import oracle.oplan.oms.oplan.OMSOPlanEnv;
import oracle.oplan.oms.oplan.OMSVariableResolver;
import oracle.oplan.oms.oplan.SystemCall;
import oracle.oplan.sdk.cmdtranslator.Command;
import oracle.oplan.sdk.cmdtranslator.CommandBuilder;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.cmdtranslator.CommandUtils;
import oracle.oplan.sdk.engine.ContextPopulator;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.exec.api.User;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.util.OPlanUtils;
import oracle.sysman.oii.oiix.OiixFileOps;

public class OmsDeRegisterCommand extends Command {

  private static Logger logger = Logger.getLogger(OmsDeRegisterCommand.class .getName());

  /**
   * Ancestor directory name that getCorrespondingOracleHomePath searches for; its parent is taken
   * as the Oracle Home.
   */
  public static final String OPATCH_PATCH_STORAGE_DIR_NAME = ".patch_storage";

  /**
   * Directory under the Oracle Home in which createBackupForMRSDeregister places new backup
   * directories.
   */
  public static final String PATCH_STORAGE_DIR_NAME = ".omspatcher_storage";

  public static final String DIR_MRS_NAME = "Dir_MRS";

  /**
   * Timestamp pattern for backup directory names: the date, an underscore, then hour, minute and
   * second joined by hyphens and followed by the AM/PM marker.
   */
  public static final String DATE_PATTERN     = "yyyy-MM-dd'_'HH-mm-ssa";

  /**
   * Static counter appended to each backup directory name; it is shared by all instances and
   * increments once per backup, so two backups made within the same second still get distinct
   * names.
   */
  public static int indexForBackupMRSDir = 0;

  public OmsDeRegisterCommand(ActionType automationAction) {
    super(automationAction);
  }

  /**
   * Returns a command only for OmsDeregister actions and null for any other action type; the
   * strategy is not consulted.
   */
  public static class Builder implements CommandBuilder {
    @Override
    public Command getCommand(ActionType action, Strategy strategy) {
      if (!(action instanceof OmsDeregister)) {
        return null;
      }
      return new OmsDeRegisterCommand(action);
    }
  }

  /**
   * Returns an empty list in the apply session; otherwise returns exactly one step whose command
   * reads, for example, "<home>/bin/emctl deregister oms metadata -service S -file R -pluginId P"
   * on non-Windows hosts.
   */
  @Override
  public List<ExecutionStep> generateExecutionSteps(ConfigGraph g, List<? extends AbstractBaseTarget> actsOnlyOnTargets) {
    List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
    if(OPatchOMSEnv.getSessionName().equals("apply")){
      return steps;
    }

    OmsDeregister deregisterAction = (OmsDeregister) automationAction;
    // A missing stripe gives an empty home type, which later selects -pluginId rather than -core.
    String homeType = deregisterAction.getStripe() == null ? "" : deregisterAction.getStripe().getHomeType();
    // Global context properties are substituted and separators made platform dependent, for both
    // the single register path and the register list.
    String register = OPlanUtils.getPlatformDependentPath(OMSVariableResolver.replaceGlobalGCContextProperties(deregisterAction.getRegister()));
    String registerList = OPlanUtils.getPlatformDependentPath(OMSVariableResolver.replaceGlobalGCContextProperties(deregisterAction.getRegisterList()));
    String service = deregisterAction.getService();
    String pluginID = deregisterAction.getPluginId();

    AbstractBaseTarget target = null;
    // Takes the first OMS whose WebLogic listen address resolves to a local interface; if none
    // matches, target stays the last OMS visited.
    for (AbstractBaseTarget omsTarget : g.getVertices()) {
      if (!(omsTarget instanceof OMS)) {
        continue;
      }
      OMS oms = (OMS) omsTarget;
      target = omsTarget;
      String listenAddress = oms.getEMplatform().getWLServer().getListenAddress();
      if(this.isLocalHost(listenAddress))
        break;

    }
    // The first Oracle Home connected to the chosen OMS, and the first Host of that home, supply
    // the command's install path, the step context and the step host.
    OracleHome oh = g.getConnectedTargets(target, OracleHome.class).get(0);
    Host host = g.getConnectedTargets(oh, Host.class).get(0);
    ContextPopulator contextPopulator = new OMSContextPopulator();
    CommandContext context = contextPopulator.populateContext(g, oh);

    ExecutionStep step = new ExecutionStep(automationAction);
    step.setStepProperties(context);
    step.setHost(host);
    StringBuffer deRegisterMRSCommand = new StringBuffer(oh.getPath());
    deRegisterMRSCommand.append(File.separator);
    deRegisterMRSCommand.append(CommandUtils.isWindowsPlatform() ? "BIN" : "bin" );
    deRegisterMRSCommand.append(File.separator);
    deRegisterMRSCommand.append(CommandUtils.isWindowsPlatform() ? "emctl.bat" : "emctl");
    deRegisterMRSCommand.append(" ");
    deRegisterMRSCommand.append("deregister");
    deRegisterMRSCommand.append(" ");
    deRegisterMRSCommand.append("oms metadata -service");
    deRegisterMRSCommand.append(" ");
    deRegisterMRSCommand.append(service);

    if(OMSOPlanEnv.isPS3OMSHome()){
      // The map is keyed by the unresolved register value, so the lookup uses getRegister() before
      // any substitution.
      String rawOldFileLoc=OMSOPlanEnv.getMRSDeRegisterNewOldFileMap().get(deregisterAction.getRegister()) ;
      String oldRegister= OPlanUtils.getPlatformDependentPath(OMSVariableResolver.replaceGlobalGCContextProperties(rawOldFileLoc));

	  if(null != register && !register.equals("")){
        deRegisterMRSCommand.append(" ");
        deRegisterMRSCommand.append("-file");
        deRegisterMRSCommand.append(" ");
        deRegisterMRSCommand.append(register);
      }

      // -old_file is passed only when the mapped old location exists on disk; otherwise
      // -no_old_file tells emctl there is no prior copy.
      File oldRegisterFile = new File(oldRegister);
      if(oldRegisterFile.exists()){
        deRegisterMRSCommand.append(" ");
        deRegisterMRSCommand.append("-old_file");
        deRegisterMRSCommand.append(" ");

        File registerFile = new File (register);
        String backupDir = "";
        // For a directory register the old backup is not passed directly. A fresh backup tree is
        // built, the old contents are copied over it, and that new path becomes the -old_file
        // argument.
        if (registerFile.isDirectory()){
          String newOldRegister = this.getBackupDirectoryforMRSDeRegister(oh.getPath(), register, oldRegister);
          copyBackupFilesToDir(new File(oldRegister),new File(newOldRegister));
          oldRegister = newOldRegister;
        }
        deRegisterMRSCommand.append(oldRegister);
      }else{
        deRegisterMRSCommand.append(" ");
        deRegisterMRSCommand.append("-no_old_file");
      }
    }else {
      if(null != register && !register.equals("")){
        deRegisterMRSCommand.append(" ");
        deRegisterMRSCommand.append("-file");
        deRegisterMRSCommand.append(" ");
        deRegisterMRSCommand.append(register);
      }
    }

    if(null != registerList && !registerList.equals("")){
      deRegisterMRSCommand.append(" ");
      deRegisterMRSCommand.append("-file_list");
      deRegisterMRSCommand.append(" ");
      deRegisterMRSCommand.append(registerList);
    }

    // Only the exact home type "core" adds -core; any other value, including an empty one, adds
    // -pluginId with the action's plugin ID.
    if (homeType.equals("core")) {
      deRegisterMRSCommand.append(" ");
      deRegisterMRSCommand.append("-core");
    } else {
      deRegisterMRSCommand.append(" ");
      deRegisterMRSCommand.append("-pluginId");
      deRegisterMRSCommand.append(" ");
      deRegisterMRSCommand.append(pluginID);
    }
    step.getCommand().add(new ExecutionStep.Command(deRegisterMRSCommand.toString()));
    // The runAs value may hold context placeholders, which are resolved against the same home
    // context used for the step properties.
    String auto_user = automationAction.getRunAs();
    String resolved_user = OMSVariableResolver.replaceContextProperties(auto_user, context);
    User user = new User();
    user.setValue(resolved_user);
    step.setUser(user);
    steps.add(step);

    return steps;
  }
  /**
   * Builds a new backup directory that mirrors the register tree and returns the path inside it
   * that matches the register. Example: register "/oh/sysman/metadata" and oldRegister
   * "/oh/.patch_storage/P1/files/sysman/metadata" give home "/oh". They also give relative path
   * "sysman/metadata", backup location "/oh/.patch_storage/P1/files" and the return value "<new
   * backup dir>/sysman/metadata".
   */
  private String getBackupDirectoryforMRSDeRegister(String coreHomePath, String register, String oldRegister){

    String oracleHomePath="";
    String backupLocation="";
    String relFilePath="";
    // Collapsing repeated slashes lets the textual prefix replacements below match.
    coreHomePath=coreHomePath.replaceAll("/+", "/");
    register=register.replaceAll("/+", "/");
    oldRegister=oldRegister.replaceAll("/+", "/");
    oracleHomePath=this.getCorrespondingOracleHomePath(register, oldRegister);

    // relFilePath is the register path with the home prefix removed; backupLocation is the old
    // path with that relative tail removed.
    relFilePath=register.replace(oracleHomePath+File.separator, "");
    backupLocation=oldRegister.replace(File.separator+relFilePath, "");

    List<String> excludeFileList = new ArrayList<String>();
    List<String> filteredFileList = new ArrayList<String>();

    String canonicalOHPath="";
    String canonicalBackupLocation;

    // Canonical forms are needed because the file listers and the filter compare canonical paths;
    // either failure is rethrown unchecked with the original stack trace.
    try {
      canonicalOHPath=(new File(oracleHomePath)).getCanonicalPath();
      canonicalBackupLocation="";
    } catch (IOException io) {
      printStackTrace(io);
      logger.info(io.getMessage());
      RuntimeException re=new RuntimeException("Exception occurred while getting canonical path of \""+oracleHomePath+"\"");
      re.setStackTrace(io.getStackTrace());
      throw re;
    }
    try {
      canonicalBackupLocation=(new File(backupLocation)).getCanonicalPath();
    } catch (IOException io) {
      printStackTrace(io);
      logger.info(io.getMessage());
      RuntimeException re=new RuntimeException("Exception occurred while getting canonical path of \""+backupLocation+"\"");
      re.setStackTrace(io.getStackTrace());
      throw re;
    }

    // Every file of the old backup goes into the exclusion list, so the filtered list holds only
    // register entries with no counterpart in the old backup.
    addFiles(new File(oldRegister), excludeFileList);
    FilenameFilter filterObj=new MyFileNameFilter(excludeFileList,canonicalOHPath,canonicalBackupLocation);
    addFilteredFiles(new File(register), filteredFileList, filterObj);

    logger.info("List of excluded files from Oracle Home: "+excludeFileList);
    logger.info("List of files to be copied from Oracle Home: "+filteredFileList);

    String backupLocForMRS=createBackupForMRSDeregister(oracleHomePath);

    File filteredFile;
    File dstFile;
    StringBuffer temp;
    // Directories are created in a first pass so that the file copies in the next pass find their
    // parent directories. Paths are relocated by stripping the canonical home prefix.
    for (String filteredFileStr:filteredFileList){
      filteredFile=new File(filteredFileStr);
      if (filteredFile.isDirectory()){
        temp=new StringBuffer(backupLocForMRS);
        temp.append(filteredFileStr.replace(canonicalOHPath, ""));//relative path

        dstFile=new File(temp.toString());
        if (!dstFile.exists()){
          dstFile.mkdirs();
          if (!dstFile.exists()){
            logger.severe("Could not create directory \""+dstFile.toString()+"\". Please check the file permissions");
            throw new RuntimeException("Could not create directory \""+dstFile.toString()+"\"");
          }
        }
      }
    }

    for (String filteredFileStr:filteredFileList){
      filteredFile=new File(filteredFileStr);
      // An existing destination is deleted before copying. On non-Windows hosts the source
      // permission is read first and reapplied to the copy, and failures there are only logged.
      if (filteredFile.isFile()){
        temp=new StringBuffer(backupLocForMRS);
        temp.append(filteredFileStr.replace(canonicalOHPath, ""));//relative path

        File destFile=new File(temp.toString());
        if (destFile.exists()){
          destFile.delete();
        }

        int permission=0;
        try{
          if(!CommandUtils.isWindowsPlatform()){
            permission=OiixFileOps.getPermission(filteredFileStr);
          }
        } catch (RuntimeException e){
          logger.warning("Getting permission of file \""+filteredFileStr+"\" failed.");
        }

        SystemCall.copy(filteredFileStr,temp.toString());

        try{
          if(!CommandUtils.isWindowsPlatform()){
            OiixFileOps.changePermission(temp.toString(), permission);
          }
        }catch (RuntimeException e){
          logger.warning("Changing permission of file \""+temp.toString()+"\" failed.");
        }
      }
    }

    // Old backup entries are then laid down the same way, relocated by stripping the canonical
    // backup location. The result holds the register's files not covered by the backup plus the
    // backup's own versions of the files it covers.
    for (String excludeFileStr:excludeFileList){
      filteredFile=new File(excludeFileStr);
      if (filteredFile.isDirectory()){
        temp=new StringBuffer(backupLocForMRS);
        temp.append(excludeFileStr.replace(canonicalBackupLocation, ""));//relative path

        dstFile=new File(temp.toString());
        if (!dstFile.exists()){
          dstFile.mkdirs();
          if (!dstFile.exists()){
            logger.severe("Could not create directory \""+dstFile.toString()+"\". Please check File Permissions");
            throw new RuntimeException("Could not create directory \""+dstFile.toString()+"\"");
          }
        }
      }
    }

    for (String excludeFileStr:excludeFileList){
      filteredFile=new File(excludeFileStr);
      if (filteredFile.isFile()){
        temp=new StringBuffer(backupLocForMRS);
        temp.append(excludeFileStr.replace(canonicalBackupLocation, ""));//relative path

        File destFile=new File(temp.toString());
        if (destFile.exists()){
          destFile.delete();
        }

        int permission=0;
        try{
          if(!CommandUtils.isWindowsPlatform()){
            permission=OiixFileOps.getPermission(excludeFileStr);
          }
        } catch (RuntimeException e){
          logger.warning(e.getMessage());
          logger.warning("Getting permission of file \""+excludeFileStr+"\" failed.");
        }

        SystemCall.copy(excludeFileStr,temp.toString());

        try{
          if(!CommandUtils.isWindowsPlatform()){
            OiixFileOps.changePermission(temp.toString(), permission);
          }
        }catch (RuntimeException e){
          logger.warning("Changing permission of file \""+temp.toString()+"\" failed.");
        }
      }
    }

    // The returned path ends with the non-canonical relative path computed above, which lines up
    // with where the register entries were relocated.
    StringBuffer sbLoc=new StringBuffer(backupLocForMRS);
    sbLoc.append(File.separator);
    sbLoc.append(relFilePath);
    return sbLoc.toString();
  }

  /**
   * Creates, if absent, <home>/.omspatcher_storage/Dir_MRS/Dir_MRS<timestamp>_<counter> and
   * returns that path; a directory that still does not exist after mkdirs causes a
   * RuntimeException.
   */
  private String createBackupForMRSDeregister(String oh){

    DateFormat dateFormatter = new SimpleDateFormat(DATE_PATTERN);
    String formattedDate = dateFormatter.format(new Date());

    // Incremented before use, so the first backup in a run gets suffix 1.
    indexForBackupMRSDir++;

    StringBuffer sb=new StringBuffer(oh);
    sb.append(File.separator);

    sb.append(PATCH_STORAGE_DIR_NAME);
    sb.append(File.separator);
    sb.append(DIR_MRS_NAME);
    sb.append(File.separator);
    sb.append(DIR_MRS_NAME);
    sb.append(formattedDate);
    sb.append("_");
    sb.append(indexForBackupMRSDir);

    String strBackup=sb.toString();
    File backupFile= new File(strBackup);
    if (!backupFile.exists()) {
      backupFile.mkdirs();
      if (!backupFile.exists()){
        logger.severe("Failed to create backup directory \""+strBackup+"\" for MRS DeRegister command.");
        throw new RuntimeException("Failed to create backup directory \""+strBackup+"\" for MRS DeRegister command.");
      }
    }
    logger.info("Backup directory =\""+strBackup+"\"");
    logger.info("Backup directory for MRS DeRegister command created successfully.");
    return strBackup;
  }

  /**
   * Recursively collects canonical paths of regular files only; directories are descended into but
   * not themselves listed.
   */
  private void addFiles(File file, List<String> list) {
    for (File subfile: file.listFiles()) {
      if (subfile.isFile()) {
        try{
          list.add(subfile.getCanonicalPath());
        }catch(IOException io){
          printStackTrace(io);
          logger.info(io.getMessage());
          RuntimeException re=new RuntimeException("Exception occured in getting canonical path of \""+subfile.toString()+"\"");
          re.setStackTrace(io.getStackTrace());
          throw re;
        }
      }
      else {
        addFiles(subfile, list);
      }
    }
  }

  /**
   * Recursively collects canonical paths of both accepted files and accepted directories,
   * descending only into directories the filter accepts.
   */
  private void addFilteredFiles(File file, List<String> list, FilenameFilter fnfilter) {
    for (File filterFile: file.listFiles(fnfilter)) {
      try{
        if (filterFile.isFile()){
          list.add(filterFile.getCanonicalPath());
        }
        else {
          list.add(filterFile.getCanonicalPath());
          addFilteredFiles(filterFile, list, fnfilter);
        }
      }catch(IOException io){
        printStackTrace(io);
        logger.info(io.getMessage());
        RuntimeException re=new RuntimeException("Exception occured in getting canonical path of \""+filterFile.toString()+"\"");
        re.setStackTrace(io.getStackTrace());
        throw re;
      }
    }
  }

  /*
   * Returns the Oracle Home path, taken as the parent of the first
   * .patch_storage directory found among the ancestors of dir2.
   */
  private String getCorrespondingOracleHomePath(String dir1, String dir2) {
    File f = new File(dir2);
    boolean found = false;
    // The walk stops at the nearest .patch_storage ancestor of dir2; reaching the root without a
    // match throws, and dir1 is used only in that message.
    while (f.getParentFile() != null) {
      f = f.getParentFile();
      if (f.getName().equals(OPATCH_PATCH_STORAGE_DIR_NAME)) {
        f = f.getParentFile();
        found = true;
        break;
      }
    }
    if (found) {
      return f.toString();
    }
    logger
    .info("Could not retrieve Oracle Home path from input directory of emctl deregister of a directory \""+dir1+"\"");
    throw new RuntimeException("Could not retrieve Oracle Home path from input directory of emctl deregister of directory \""+dir1+"\"");
  }

  /**
   * Resolves the host name and returns true if the address equals any address on any local network
   * interface; any resolution or enumeration failure yields false.
   */
  private boolean isLocalHost(String host) {
    try {
      InetAddress other = InetAddress.getByName(host);
      Enumeration<NetworkInterface> enumIter = NetworkInterface.getNetworkInterfaces();   // Loop through our interfaces
      ArrayList<InetAddress> arr = new ArrayList<InetAddress>();
      while (enumIter.hasMoreElements()) {
        NetworkInterface n = enumIter.nextElement();
        Enumeration ee = n.getInetAddresses();
        while (ee.hasMoreElements()) {
          InetAddress hostAddr = (InetAddress) ee.nextElement();
          if (hostAddr.equals(other))
            return true;

        }
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }
  /**
   * Applicable targets are the Oracle Homes in the action's stripe.
   */
  @Override
  protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph g) {
    return g.getTargets(OracleHome.class, automationAction.getStripe());
  }

  /**
   * Logs the throwable's message, when present, and then each stack frame at info level.
   */
  private static void printStackTrace(Throwable t) {
    StackTraceElement[] stackTrace=t.getStackTrace();
    String msgStr=null;

    if (t.getMessage()!=null){
      logger.info(t.getMessage());
    }

    for (int i=0;i<stackTrace.length;i++){
      logger.info(stackTrace[i].toString());
    }
  }

  /**
   * Rejects an entry when its canonical path, minus the home prefix, equals an excluded file's
   * path minus the backup prefix. For example, "/oh/sysman/metadata/a.xml" is rejected when
   * "/oh/.patch_storage/P1/files/sysman/metadata/a.xml" is excluded, since both reduce to
   * "/sysman/metadata/a.xml".
   */
  public static class MyFileNameFilter implements FilenameFilter {

    private List<String> excludeFileList;
    private String OH;
    private String backupLoc;

    public MyFileNameFilter(List<String>list,String oracleHomePath, String backupPath){
      this.excludeFileList=list;
      this.OH=oracleHomePath;
      this.backupLoc=backupPath;
    }
    /**
     * Since the exclusion list holds only files, directories normally pass, which lets
     * addFilteredFiles recurse into them; an I/O failure while canonicalizing becomes a
     * RuntimeException.
     */
    @Override
    public boolean accept(File dir, String name) {
      File checkFile=new File(dir,name);
      boolean matchFound=false;
      String exFile;
      String repexFile = "";
      String repCheckFilePath="";
      try{
        String checkFilePath=checkFile.getCanonicalPath();

        Iterator<String> iterator=excludeFileList.iterator();

        while(iterator.hasNext()){
          exFile=iterator.next();
          repexFile=exFile.replace(this.backupLoc, "");
          repCheckFilePath=checkFilePath.replace(this.OH, "");

          if (repexFile.equals(repCheckFilePath)){
            matchFound=true;
            break;
          }
        }
        if(matchFound){
          return false;
        }else{
          return true;
        }
      }catch(IOException io){
        printStackTrace(io);
        logger.info(io.getMessage());
        RuntimeException re=new RuntimeException("Exception occured while copying into backup location for emctl de-register command");
        re.setStackTrace(io.getStackTrace());
        throw re;
      }
    }
  }

  /**
   * Recursively copies a file or tree, creating each destination directory one level at a time
   * before its children and replacing existing files; a failed file copy is printed to standard
   * output and the copy continues.
   */
  private static void copyBackupFilesToDir(File sourceFolder, File destinationFolder) {
    if(sourceFolder.isDirectory()){
      if(!destinationFolder.exists()){
        destinationFolder.mkdir();
      }

      for (String file: sourceFolder.list()){
        copyBackupFilesToDir(new File(sourceFolder, file),
            new File(destinationFolder, file));
      }
    }
    else{
      try {
        Files.copy(sourceFolder.toPath(), destinationFolder.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      catch(IOException io){
        System.out.println("Could not copy "+sourceFolder.toPath().toString()+" to "+destinationFolder.toPath());
      }
    }
  }
}
