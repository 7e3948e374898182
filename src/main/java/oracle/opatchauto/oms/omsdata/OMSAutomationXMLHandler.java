/*
 * Builds a final automation XML from a template automation XML and one or more per-patch data
 * XMLs, then writes it to disk. generateAutomationXml walks the three patching phases of the
 * template and, for each OMS action type, emits one concrete action per matching data entity. For
 * register, deregister and RCU actions it first calls isDeltaAutomationAction, which resolves
 * entity paths through getPathAfterResolvingSymbol and compares them with the patch's delta file
 * sets held by OPatchOMSEnv. The RCU rollback check also rewrites rollback_files.sql in the patch
 * backup directory as a side effect. Deregister generation records old-file mappings in the shared
 * OMSOPlanEnv map.
 */
package oracle.opatchauto.oms.omsdata;

import com.oracle.cie.gdr.external.InventoryException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.AutomationHelper;
import oracle.opatch.system.automation.AutomationXMLValidationException;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.ObjectFactory;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.OpatchAction;
import oracle.opatch.system.automation.jaxb.PatchingPhase;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatch.system.automation.jaxb.Readme;
import oracle.opatch.system.automation.jaxb.Stripe;
import oracle.opatch.system.automation.jaxb.UserMessage;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.omsdata.jaxb.AutomationData;
import oracle.opatchauto.oms.omsdata.jaxb.AutomationData.DataEntity;
import oracle.opatchauto.oms.omsdata.jaxb.AutomationTagValue;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.oplan.oms.driver.jmx.oms.NGOUIInventoryFactory;
import oracle.oplan.oms.driver.jmx.oms.NGOUIInventoryUtil;
import oracle.oplan.oms.oplan.OMSOPlanEnv;

public class OMSAutomationXMLHandler {
  /**
   * Shared factory used by every generate method to wrap a built action in its JAXBElement.
   */
  public static ObjectFactory of = new ObjectFactory();

  /**
   * Returns whether an entity's action must run for the sub-patch at subPatchLoc. Register and
   * deregister match a resolved file path against the patch's delta files, RCU apply looks for any
   * .sql delta, and RCU rollback filters rollback_files.sql and then returns true. Any other tag
   * throws. A patch id with no delta entry yields false.
   */
  private static boolean isDeltaAutomationAction(
          AutomationData.DataEntity dataEntity, String subPatchLoc)
          throws Exception {
    String oracleHomePath = OPatchOMSEnv.getOracleHome();
    // Home choice: the original home, replaced by the cloned home in NZDT mode, and switched back
    // to the original home when downtime mode is also set.
    if (OPatchOMSEnv.isNZDTMode()) {
      oracleHomePath = OPatchOMSEnv.getClonedHome();
    }
    if (OPatchOMSEnv.isDowntimeMode())
      oracleHomePath = OPatchOMSEnv.getOracleHome();
    OPatchPatch patch = new OPatchPatch(subPatchLoc);
    if (dataEntity.getAutomationTag() == AutomationTagValue.OMS_REGISTER) {
      Set<String> applyDeltaFiles = new HashSet<String>();
      Set<String> tmpFiles = new HashSet<String>();
      // Apply deltas come from the napply/nrollback report and are keyed by patch id; a missing
      // key falls through to the final false.
      Map<String, Set> applyDeltaFilesMap = OPatchOMSEnv
              .getNApplyNRollbackReport().getNApplyDeltaFiles();
      if (applyDeltaFilesMap != null && applyDeltaFilesMap.get(patch.getPatchId()) != null) {
        tmpFiles.addAll((Set<String>) applyDeltaFilesMap.get(patch.getPatchId()));
        if (tmpFiles.size() == 0) {
          return false;
        }
        // Deltas are turned into absolute paths so they compare equal with processedFilePath,
        // which is made absolute the same way.
        for (String delta : tmpFiles) {
          applyDeltaFiles.add(new File(delta).getAbsolutePath());
        }
        String data = dataEntity.getData();
        // Example: "%ORACLE_HOME%/comp/1.0/comp.symbol/sysman/a.jar" first becomes
        // "%ORACLE_HOME%/<dir>/sysman/a.jar", then "<home>/<dir>/sysman/a.jar".
        String processedFilePath = getPathAfterResolvingSymbol(oracleHomePath, data);
        processedFilePath = processedFilePath.replace("%ORACLE_HOME%", oracleHomePath);
        processedFilePath = new File(processedFilePath).getAbsolutePath();
        if (applyDeltaFiles.contains(processedFilePath)) {
          return true;
        }
        // Substring fallback: a delta path that contains the entity path also matches, so entity
        // "/h/d/lib" matches delta "/h/d/lib/x.jar".
        for (String str : applyDeltaFiles) {
          if (str.indexOf(processedFilePath) != -1) {
            return true;
          }
        }
      }
    } else if (dataEntity.getAutomationTag() == AutomationTagValue.OMS_DEREGISTER) {
      Set<String> rollbackDeltaFiles = new HashSet<>();
      Set<String> tmpFiles = new HashSet<>();
      Map<String, Set> rollbackDeltaFilesMap = null;
      // The rollback delta source depends on the session type: "apply" reads the auto-rollback
      // report, and any other session type reads the napply/nrollback report.
      if (OPatchOMSEnv.getSessionType().equals("apply")) {
        rollbackDeltaFilesMap = OPatchOMSEnv.getAutoRollbackReport().getNRollbackDeltaFiles();
      } else {
        rollbackDeltaFilesMap = OPatchOMSEnv.getNApplyNRollbackReport().getNRollbackDeltaFiles();
      }
      if (rollbackDeltaFilesMap == null || rollbackDeltaFilesMap.get(patch.getPatchId()) == null) {
        return false;
      }
      tmpFiles.addAll((Set<String>) rollbackDeltaFilesMap.get(patch.getPatchId()));
      if (tmpFiles.size() == 0) {
        return false;
      }
      for (String delta : tmpFiles) {
        rollbackDeltaFiles.add(new File(delta).getAbsolutePath());
      }
      String data = dataEntity.getData();
      String processedFilePath = getPathAfterResolvingSymbol(oracleHomePath, data);
      processedFilePath = processedFilePath.replace("%ORACLE_HOME%", oracleHomePath);
      processedFilePath = new File(processedFilePath).getAbsolutePath();
      if (rollbackDeltaFiles.contains(processedFilePath)) {
        return true;
      }
      for (String str : rollbackDeltaFiles) {
        if (str.indexOf(processedFilePath) != -1) {
          return true;
        }
      }
    } else if (dataEntity.getAutomationTag() == AutomationTagValue.OMS_RCUAPPLY) {
      // No path comparison is done here: any delta ending in ".sql" is enough, so an empty delta
      // set gives false.
      Set<String> tmpFiles = new HashSet<String>();
      Map<String, Set> applyDeltaFilesMap = OPatchOMSEnv
              .getNApplyNRollbackReport().getNApplyDeltaFiles();
      if (applyDeltaFilesMap != null && applyDeltaFilesMap.get(patch.getPatchId()) != null) {
        tmpFiles.addAll((Set<String>) applyDeltaFilesMap.get(patch.getPatchId()));
        boolean isSqlPresent = false;
        for (String delta : tmpFiles) {
          if (delta.endsWith(".sql"))
            isSqlPresent = true;
        }
        return isSqlPresent;
      }
    } else if (dataEntity.getAutomationTag() == AutomationTagValue.OMS_RCUROLLBACK) {
      // Uses canonical paths rather than absolute ones, because each script line is compared after
      // its home token is replaced with a canonical home, including oracleHomePath at the step
      // where the home is canonicalized.
      Map<String, Set> rollbackDeltaFilesMap = null;
      Set<String> tmpFiles = new HashSet<String>();
      Set<String> rollbackDeltaFiles = new HashSet<String>();
      if (OPatchOMSEnv.getSessionType().equals("apply")) {
        rollbackDeltaFilesMap = OPatchOMSEnv.getAutoRollbackReport().getNRollbackDeltaFiles();
      } else {
        rollbackDeltaFilesMap = OPatchOMSEnv.getNApplyNRollbackReport().getNRollbackDeltaFiles();
      }
      if (rollbackDeltaFilesMap != null && rollbackDeltaFilesMap.get(patch.getPatchId()) != null) {
        tmpFiles.addAll((Set<String>) rollbackDeltaFilesMap.get(patch.getPatchId()));
        if (tmpFiles.size() == 0) {
          return false;
        }
        for (String delta : tmpFiles) {
          rollbackDeltaFiles.add((new File(delta)).getCanonicalPath());
        }
        String pluginHome = "";
        String patchHome = "";
        // Only the first plugin_home property counts. With none, pPluginHome stays empty and any
        // @&PLUGIN_HOME line in the script throws below.
        for (DataEntity.ExtraProperty property : dataEntity.getExtraProperty()) {
          if (property.getPropertyKey().equals("plugin_home")) {
            pluginHome = property.getPropertyValue();
            break;
          }
        }
        String pPluginHome = "";
        if (!pluginHome.isEmpty()) {
          pPluginHome = getPathAfterResolvingSymbol(oracleHomePath, pluginHome);
          pPluginHome = pPluginHome.replace("%ORACLE_HOME%", oracleHomePath);
          pPluginHome = (new File(pPluginHome)).getCanonicalPath();
        }
        // All four files live in the patch backup directory: rollback_files.sql is the script
        // being filtered, the _bkp copy becomes its input, exclude.txt lists entries kept
        // regardless of delta, and checkSQL.txt lists entries whose stored copies are checked.
        String cookedPatchID = OMSSessionHelper.getCookedPatchID(oracleHomePath, patch.getPatchId());
        String patchBackupLoc = OPatchOMSEnv.getPatchBackupDirectoryPath(oracleHomePath, cookedPatchID);
        String rollbackScript = patchBackupLoc + File.separator + "rollback_files.sql";
        String rollbackScriptBkp = patchBackupLoc + File.separator + "rollback_files_bkp.sql";
        String excludeFile = patchBackupLoc + File.separator + "exclude.txt";
        String checkSql = patchBackupLoc + File.separator + "checkSQL.txt";
        File rollbackScriptFile = new File(rollbackScript);
        File rollbackScriptBkpFile = new File(rollbackScriptBkp);
        // A single string of exclude.txt entries with home tokens substituted; lines are matched
        // against it with contains().
        String fileContent = getFileContent(excludeFile, oracleHomePath, pPluginHome);
        String opatchStorageLoc = OPatchOMSEnv.getOPatchPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        // Holds checkSQL.txt entries whose stored copy is absent under the patch storage location;
        // matching lines are dropped even when they are deltas.
        String rollbackExcFiles = checkIfFileExist(checkSql, opatchStorageLoc, oracleHomePath, pluginHome, pPluginHome);
        // Checked before any file is touched, so a missing script leaves the backup directory
        // unchanged.
        if (!rollbackScriptFile.exists()) {
          throw new RuntimeException("Could not find file to process rollback for sqls : " + rollbackScript);
        }
        // Clears a stale backup, with one retry, so the rename below has a free target.
        if (rollbackScriptBkpFile.exists()) {
          boolean deleted = rollbackScriptBkpFile.delete();
          if (!deleted) {
            deleted = rollbackScriptBkpFile.delete();
            if (!deleted) {
              throw new RuntimeException("Could not delete file while processing rollback sql ops: " + rollbackScriptBkp);
            }
          }
        }
        // The original script is moved aside and rollback_files.sql is recreated from the filtered
        // lines. If a later step throws, the original content is still in the _bkp file.
        boolean rename = rollbackScriptFile.renameTo(rollbackScriptBkpFile);
        if (!rename) {
          throw new RuntimeException("Internal error: Could not rename file during processing rollback sql ops: [" + rollbackScript + "] to [" + rollbackScriptBkp + "]");
        }
        OPatchAutoLogger.println("Delta files for patch: [" + patch.getPatchId() + "]");
        for (String str : rollbackDeltaFiles) {
          OPatchAutoLogger.println(str);
        }
        oracleHomePath = (new File(oracleHomePath)).getCanonicalPath();
        Scanner sc = null;
        BufferedWriter fw = null;
        try {
          sc = new Scanner(rollbackScriptBkpFile);
          fw = new BufferedWriter(new FileWriter(rollbackScriptFile));
          // Matching uses the trimmed line, but the untrimmed original is written. Blank, DEFINE
          // and ALTER lines are always kept. A line with any other prefix outside the three home
          // tokens keeps include false and is dropped.
          while (sc.hasNext()) {
            boolean include = false;
            String origLine = sc.nextLine();
            String tempLine = origLine.trim();
            if (!tempLine.isEmpty() && !tempLine.startsWith("DEFINE") && !tempLine.startsWith("ALTER")) {
              // Kept when the substituted path is a delta or appears in the exclude text, unless
              // it is listed as missing from storage.
              if (tempLine.startsWith("@&PLUGIN_HOME")) {
                if (pPluginHome.isEmpty()) {
                  throw new RuntimeException("Intenal Error: Plugin Home retrieved during processing is empty");
                }
                tempLine = tempLine.replaceFirst("@&PLUGIN_HOME", Matcher.quoteReplacement(pPluginHome));
                if (rollbackDeltaFiles.contains(tempLine) || fileContent.contains(tempLine)) {
                  include = true;
                }
                if (rollbackExcFiles.contains(tempLine)) {
                  OPatchAutoLogger.println("----------Removing the file from rollback  " + tempLine);
                  include = false;
                }
              } else if (tempLine.startsWith("@&PATCH_HOME")) {
                if (pPluginHome.isEmpty()) {
                  tempLine = tempLine.replaceFirst("@&PATCH_HOME", Matcher.quoteReplacement(oracleHomePath + File.separator + "patchsql"));
                } else {
                  tempLine = tempLine.replaceFirst("@&PATCH_HOME", Matcher.quoteReplacement(pPluginHome + File.separator + "patchsql"));
                }
                if (rollbackDeltaFiles.contains(tempLine)) {
                  include = true;
                }
              } else if (tempLine.startsWith("@&ORACLE_HOME")) {
                tempLine = tempLine.replaceFirst("@&ORACLE_HOME", Matcher.quoteReplacement(oracleHomePath));
                if (rollbackDeltaFiles.contains(tempLine) || fileContent.contains(tempLine) || tempLine.contains("admin_recompile_invalid")) {
                  include = true;
                }
                if (rollbackExcFiles.contains(tempLine)) {
                  OPatchAutoLogger.println("----------Removing the file from rollback  " + tempLine);
                  include = false;
                }
              }
            } else {
              include = true;
            }
            if (include) {
              OPatchAutoLogger.println("Including this entry from rollback_files.sql: [" + origLine + "]");
              fw.write(origLine);
              fw.newLine();
            } else {
              OPatchAutoLogger.println("Excluding this entry from rollback_files.sql: [" + origLine + "]");
            }
          }
        } catch (Exception notSupportedAppArti) {
          OPatchAutoLogger
                  .println("Trying to filter out automation actions based on delta raised  a not supported artifact exception for sub-patch " + "'" + subPatchLoc + "'");
          throw new RuntimeException(notSupportedAppArti);
        } finally {
          if (fw != null) {
            fw.close();
          }
          if (sc != null) {
            sc.close();
          }
        }
        // True whenever a delta set exists, however many lines survived the filter.
        return true;
      }
    } else {
      // Unsupported tags throw a checked Exception, which generateAutomationXml wraps in a
      // RuntimeException.
      OLogger.printlnOnLog("Trying to filter out automation actions based on delta raised  a not supported artifact exception for sub-patch '" + subPatchLoc + "'");
      throw new Exception("Not a supported artifact");
    }
    return false;
  }

  /**
   * Rewrites originalAutomationXml into finalAutomationXml. Each OMS template action is expanded
   * against the entities of every data XML in array order; other actions are copied unchanged. The
   * apply flag selects which data XML name the patch root is cut at, and adds commit steps. Each
   * data XML path must contain that relative name, or substring throws.
   */
  public static void generateAutomationXml(String originalAutomationXml,
                                           String[] originalDataXml, String finalAutomationXml, boolean apply)
          throws AutomationXMLValidationException,
          OMSDataXMLValidationException, JAXBException {
    boolean stopInserted = false;
    boolean startInserted = false;
    String patchLoc = "";
    Map<AutomationData, String> dataXmlPatchMap = new HashMap<>(10);
    AutomationHelper ah = AutomationHelper.getInstance();
    OMSDataHelper adh = OMSDataHelper.getInstance();
    // Relative location of a data XML inside a patch; it is used only to cut the patch root out of
    // each data XML path.
    String rollbackDataXmlRelPath =
            new StringBuffer("etc" + File.separator + "config" +
                    File.separator + "artifact_rollback" + ".xml").toString();
    String applyDataXmlRelPath =
            new StringBuffer("etc" + File.separator + "config" +
                    File.separator + "artifact_apply" + ".xml").toString();
    // In NZDT mode the apply data XML name depends on downtime mode; the rollback name never
    // changes.
    if (OPatchOMSEnv.isNZDTMode()) {
      if (OPatchOMSEnv.isDowntimeMode()) {
        applyDataXmlRelPath = new StringBuffer("etc" + File.separator + "config" +
                File.separator + "artifact_downtime_apply" + ".xml").toString();
      } else {
        applyDataXmlRelPath = new StringBuffer("etc" + File.separator + "config" +
                File.separator + "artifact_predowntime_apply" + ".xml").toString();
      }
    }
    String dataXmlRelPath = "";
    Automation automation = ah.readAutomation(new File(originalAutomationXml), true);
    AutomationData[] omsdatas = new AutomationData[originalDataXml.length];
    for (int i = 0; i < originalDataXml.length; ++i) {
      omsdatas[i] = adh.readAutomation(new File(originalDataXml[i]), true);

      // Collapsing repeated slashes keeps indexOf from missing the relative path.
      originalDataXml[i] = originalDataXml[i].replaceAll("/+", "/");
      if (apply) {
        dataXmlRelPath = applyDataXmlRelPath;
      } else {
        dataXmlRelPath = rollbackDataXmlRelPath;
      }
      // Example: "/p/123/etc/config/artifact_apply.xml" has the relative path at index 7, so the
      // root is substring(0, 6) = "/p/123".
      patchLoc = originalDataXml[i].substring(0, originalDataXml[i].indexOf(dataXmlRelPath) - 1);
      dataXmlPatchMap.put(omsdatas[i], patchLoc);
    }
    // commitStepPhase ends as the index of the last non-null phase. With pre and patch phases but
    // no post phase it is 1; with no phases it stays 2 and nothing is added.
    PatchingPhase[] phases = new PatchingPhase[3];
    int commitStepPhase = 2;
    phases[0] = automation.getPrePatchApplication();
    if (phases[0] != null) {
      commitStepPhase = 0;
    }
    phases[1] = automation.getPatchApplication();
    if (phases[1] != null) {
      commitStepPhase = 1;
    }
    phases[2] = automation.getPostPatchApplication();
    if (phases[2] != null) {
      commitStepPhase = 2;
    }
    // Each phase is rebuilt into a fresh PatchingPhase, so template actions are replaced in place
    // and the phase type is kept.
    for (int ii = 0; ii < phases.length; ++ii) {
      PatchingPhase phase = phases[ii];
      if (null != phase) {
        PatchingPhase finalPhase = new PatchingPhase();
        finalPhase.setPhaseType(phase.getPhaseType());
        List<JAXBElement<? extends ActionType>> actions = phase.getAction();
        for (JAXBElement<? extends ActionType> element : actions) {
          if (element.getValue() instanceof OmsRegister) {
            OmsRegister action = (OmsRegister) element.getValue();
            String service = action.getService();
            for (AutomationData omsdata : omsdatas) {
              List<DataEntity> dataEntities = omsdata.getDataEntity();
              for (DataEntity entity : dataEntities) {
                // Register entities must carry the same key as the template's service. The
                // continue inside the try skips only this entity. Failures are rethrown unchecked
                // with the original stack trace.
                if (entity.getAutomationTag() == AutomationTagValue.OMS_REGISTER && entity.getKey().equals(service)) {
                  boolean isDelta = false;
                  try {
                    isDelta = isDeltaAutomationAction(entity, dataXmlPatchMap.get(omsdata));
                    if (!isDelta)
                      continue;
                  } catch (Exception e) {
                    RuntimeException re = new RuntimeException(e);
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                  }
                  finalPhase.getAction().add(generateOmsRegister(action, entity));
                }
              }
            }
            continue;
          } else if (element.getValue() instanceof OmsDeregister) {
            OmsDeregister action = (OmsDeregister) element.getValue();
            String service = action.getService();
            for (AutomationData omsdata : omsdatas) {
              List<DataEntity> dataEntities = omsdata.getDataEntity();
              for (DataEntity entity : dataEntities) {
                // Same matching as register. The entity's patch root is passed on so the old file
                // can be located in that patch's rollback directory.
                if (entity.getAutomationTag() == AutomationTagValue.OMS_DEREGISTER && entity.getKey().equals(service)) {
                  boolean isDelta = false;
                  try {
                    isDelta = isDeltaAutomationAction(entity, dataXmlPatchMap.get(omsdata));
                    if (!isDelta)
                      continue;
                  } catch (Exception e) {
                    RuntimeException re = new RuntimeException(e);
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                  }
                  finalPhase.getAction().add(generateOmsDeregister(action, entity, dataXmlPatchMap.get(omsdata)));
                }
              }
            }
            continue;
          } else if (element.getValue() instanceof RcuApply) {
            RcuApply action = (RcuApply) element.getValue();
            for (AutomationData omsdata : omsdatas) {
              List<DataEntity> dataEntities = omsdata.getDataEntity();
              for (DataEntity entity : dataEntities) {
                // The first rcu-type property decides: "after" marks an after entity, anything
                // else or no property means before. A template of null or "before" type takes
                // before entities, and "after" takes after entities.
                if ((entity.getAutomationTag() == AutomationTagValue.OMS_RCUAPPLY)) {
                  boolean rcuBefore = true;
                  for (DataEntity.ExtraProperty property : entity.getExtraProperty()) {
                    if (!property.getPropertyKey().equals("rcu-type"))
                      continue;
                    if (property.getPropertyValue().equals("after")) {
                      rcuBefore = false;
                    }
                    break;
                  }
                  if ((action.getType() == null && rcuBefore) || ("before".equals(action.getType()) && rcuBefore) || ("after".equals(action.getType()) && !rcuBefore)) {
                    boolean isDelta = false;
                    try {
                      isDelta = isDeltaAutomationAction(entity, dataXmlPatchMap.get(omsdata));
                      if (!isDelta)
                        continue;
                    } catch (Exception e) {
                      RuntimeException re = new RuntimeException(e);
                      re.setStackTrace(e.getStackTrace());
                      throw re;
                    }
                    finalPhase.getAction().add(generateRcuApply(action, entity));
                  }
                }
              }
            }
            continue;
          } else if (element.getValue() instanceof RcuRollback) {
            RcuRollback action = (RcuRollback) element.getValue();
            for (AutomationData omsdata : omsdatas) {
              List<DataEntity> dataEntities = omsdata.getDataEntity();
              for (DataEntity entity : dataEntities) {
                // Same before/after pairing as RCU apply. Calling the delta check here also
                // rewrites the patch's rollback_files.sql.
                if ((entity.getAutomationTag() == AutomationTagValue.OMS_RCUROLLBACK)) {
                  boolean rcuBefore = true;
                  for (DataEntity.ExtraProperty property : entity.getExtraProperty()) {
                    if (!property.getPropertyKey().equals("rcu-type"))
                      continue;
                    if (property.getPropertyValue().equals("after")) {
                      rcuBefore = false;
                    }
                    break;
                  }
                  if ((action.getType() == null & rcuBefore) || ("before".equals(action.getType()) && rcuBefore) || ("after".equals(action.getType()) && !rcuBefore)) {
                    boolean isDelta = false;
                    try {
                      isDelta = isDeltaAutomationAction(entity, dataXmlPatchMap.get(omsdata));
                      if (!isDelta)
                        continue;
                    } catch (Exception e) {
                      RuntimeException re = new RuntimeException(e);
                      re.setStackTrace(e.getStackTrace());
                      throw re;
                    }
                    finalPhase.getAction().add(generateRcuRollback(action, entity));
                  }
                }
              }
            }
            continue;
          } else if (element.getValue() instanceof OmsLifecycleAction) {
            OmsLifecycleAction action = (OmsLifecycleAction) element.getValue();
            for (AutomationData omsdata : omsdatas) {
              List<DataEntity> dataEntities = omsdata.getDataEntity();
              for (DataEntity entity : dataEntities) {
                if (entity.getAutomationTag() == AutomationTagValue.OMS_LIFECYCLE) {
                  if ((action.getType().equals("stop") && stopInserted) || (action.getType().equals("start") && startInserted))
                    continue;
                  finalPhase.getAction().add(generateOmsLifecycleAction(action, entity));
                  if (action.getType().equals("stop")) {
                    stopInserted = true;
                    continue;
                  }
                  startInserted = true;
                }
              }
            }
            continue;
          } else if (element.getValue() instanceof OmsRepManager) {
            OmsRepManager action = (OmsRepManager) element.getValue();
            for (AutomationData omsdata : omsdatas) {
              List<DataEntity> dataEntities = omsdata.getDataEntity();
              for (DataEntity entity : dataEntities) {
                if (entity.getAutomationTag() == AutomationTagValue.OMS_REPMANAGER) {
                  finalPhase.getAction().add(generateOmsRepManager(action, entity));
                }
              }
            }
            continue;
          }
          // Reached only by action types not handled above, which are copied unchanged.
          finalPhase.getAction().add(element);
        }
        // On apply only, the commit action and then the identical-patches-skip action go at the
        // end of the last present phase.
        if (ii == commitStepPhase) {
          if (apply) {
            finalPhase.getAction().add(generateOPatchAutoCommitAction());
            finalPhase.getAction().add(generateOPatchAutoIdenticalPatchesAction());
          }
        }
        // A phase whose actions were all filtered out is set to null, so it is left out of the
        // written XML.
        if (finalPhase.getAction().size() > 0) {
          if (ii == 0) {
            automation.setPrePatchApplication(finalPhase);
          }
          if (ii == 1) {
            automation.setPatchApplication(finalPhase);
          }
          if (ii == 2) {
            automation.setPostPatchApplication(finalPhase);
          }
        } else {
          if (ii == 0) {
            automation.setPrePatchApplication(null);
          }
          if (ii == 1) {
            automation.setPatchApplication(null);
          }
          if (ii == 2) {
            automation.setPostPatchApplication(null);
          }
        }
      }
    }
    // Writes formatted output with a schema location attribute and replaces any existing file at
    // finalAutomationXml.
    JAXBContext contextObj = JAXBContext.newInstance(Automation.class);
    Marshaller marshallerObj = contextObj.createMarshaller();
    marshallerObj.setProperty("jaxb.formatted.output", true);
    marshallerObj.setProperty("jaxb.schemaLocation", "http://oracle.com/schema/opatch/Automation ../../xsd/automation.xsd");
    marshallerObj.marshal(automation, new File(finalAutomationXml));
  }

  /**
   * Copies only the property keys of title and message into new objects. A null readme, title or
   * message throws NullPointerException.
   */
  public static Readme cloneReadme(Readme readme) {
    Readme cloneReadme = new Readme();
    UserMessage title = new UserMessage();
    title.setPropertyKey(readme.getTitle().getPropertyKey());
    UserMessage message = new UserMessage();
    message.setPropertyKey(readme.getMessage().getPropertyKey());
    cloneReadme.setTitle(title);
    cloneReadme.setMessage(message);
    return cloneReadme;
  }

  /**
   * Builds a new Stripe from the entity's stripe name, target home and home type. Register and
   * deregister actions use it, while RCU, lifecycle and repository manager actions take the
   * template's stripe.
   */
  public static Stripe createStripe(AutomationData.DataEntity entity) {
    Stripe stripe = new Stripe();
    stripe.setName(entity.getStripe().getName());
    stripe.setTargetHome(entity.getStripe().getTargetHome());
    stripe.setHomeType(entity.getStripe().getHomeType());
    return stripe;
  }

  /**
   * The register value is the symbol-resolved path, still carrying the %ORACLE_HOME% token, unlike
   * the fully substituted path used in the delta check. If several plugin_id properties exist, the
   * last one wins.
   */
  public static JAXBElement<OmsRegister> generateOmsRegister(OmsRegister action, AutomationData.DataEntity entity) {
    OmsRegister finalAction = new OmsRegister();

    finalAction.setReadme(cloneReadme(action.getReadme()));

    String data = entity.getData();
    String processedRegisterVal = getPathAfterResolvingSymbol(OPatchOMSEnv.getOracleHome(), data);

    finalAction.setStripe(createStripe(entity));
    String service = action.getService();
    finalAction.setService(service);
    finalAction.setRegister(processedRegisterVal);
    for (DataEntity.ExtraProperty property : entity.getExtraProperty()) {
      if (property.getPropertyKey().equals("plugin_id")) {
        finalAction.setPluginId(property.getPropertyValue());
      }
    }
    return of.createOmsRegister(finalAction);
  }

  /**
   * Besides building the action, stores a mapping from the resolved register value to the matching
   * old file in the patch rollback directory in OMSOPlanEnv's shared map.
   */
  public static JAXBElement<OmsDeregister> generateOmsDeregister(OmsDeregister action, AutomationData.DataEntity entity, String subPatchLoc) {
    OmsDeregister finalAction = new OmsDeregister();
    finalAction.setReadme(cloneReadme(action.getReadme()));
    finalAction.setStripe(createStripe(entity));
    String service = action.getService();
    finalAction.setService(service);
    String data = entity.getData();
    // resolve the component symbol in the data path and use it as the register value
    String processedRegisterVal = getPathAfterResolvingSymbol(OPatchOMSEnv.getOracleHome(), data);
    finalAction.setRegister(processedRegisterVal);

    String backupFile = getOldFileForMRSDeRegisterCommand(subPatchLoc, entity);
    OMSOPlanEnv.getMRSDeRegisterNewOldFileMap().put(processedRegisterVal, backupFile);

    for (DataEntity.ExtraProperty property : entity.getExtraProperty()) {
      if (property.getPropertyKey().equals("plugin_id")) {
        finalAction.setPluginId(property.getPropertyValue());
      }
    }
    return of.createOmsDeregister(finalAction);
  }

  /**
   * Expects "<home token>/<component>/<version>/<symbol>/<relative path>" and needs at least five
   * slash-separated tokens. The first token is ignored, and the result always starts with
   * %ORACLE_HOME%. Example: "%ORACLE_HOME%//comp/1.0/comp.symbol/sysman/a.jar" becomes
   * "%ORACLE_HOME%/<dir>/sysman/a.jar", where <dir> is the first product directory reported by the
   * inventory for that component.
   */
  private static String getPathAfterResolvingSymbol(String oracleHomePath, String registerValue) {
    String compName = "";
    String compVersion = "";
    String compSymbol = "";
    String symbolRuntimevalue = "";
    String relFilePath = "";
    // Null or empty input throws instead of returning.
    if (registerValue != null && !"".equals(registerValue)) {
      registerValue = registerValue.replaceAll("/+", "/");
      String[] tokens = registerValue.split("/");
      StringBuffer relFilePathBuffer = new StringBuffer("");
      if (tokens.length < 5) {
        String errMessage = "Invalid input file \"" + registerValue + "\"specified for automation metadata";
        OLogger.printlnOnLog(errMessage);
        OLogger.printlnOnLog("File should be of format %ORACLE_HOME%/oracle.sysman.top.oms/13.1.0.0.0/oracle.sysman.top.oms.symbol/sysman/...");
        throw new RuntimeException(errMessage);
      } else {
        // Name and version are trimmed, but the symbol is not. Tokens from index 4 on are trimmed
        // and rejoined with "/".
        for (int i = 0; i < tokens.length; ++i) {
          if (i != 0) {
            if (i == 1) {
              compName = tokens[1].trim();
            } else if (i == 2) {
              compVersion = tokens[2].trim();
            } else if (i == 3) {
              compSymbol = tokens[3];
            } else {
              relFilePathBuffer.append(tokens[i].trim());
              if (i != tokens.length - 1) {
                relFilePathBuffer.append("/");
              }
            }
          }
        }
        relFilePath = relFilePathBuffer.toString();
        if (!"".equals(compName) && !"".equals(compVersion) && !"".equals(compSymbol)) {
          try {
            // Only InventoryException is translated here. An empty directory set makes
            // iterator().next() throw NoSuchElementException.
            NGOUIInventoryUtil ngOuiUtil = NGOUIInventoryFactory.getInventoryUtil(oracleHomePath);
            Set prodSet = ngOuiUtil.getProductDirectories(compName, compVersion, compSymbol);
            symbolRuntimevalue = (String) prodSet.iterator().next();
          } catch (InventoryException e) {
            throw new RuntimeException("Exception occured in accessing NGOUI to deference symbol value for component : oracleHomePath " + oracleHomePath + " ---- " + "\"" + compName + " " + compVersion + "\"", e);
          }
          StringBuffer sbFilePath = new StringBuffer("");
          sbFilePath.append("%ORACLE_HOME%");
          sbFilePath.append("/");
          // An empty directory value leaves "%ORACLE_HOME%/<relative path>".
          if (symbolRuntimevalue != null && !"".equals(symbolRuntimevalue)) {
            sbFilePath.append(symbolRuntimevalue);
            sbFilePath.append("/");
          }
          sbFilePath.append(relFilePath);
          return sbFilePath.toString();
        } else {
          throw new RuntimeException("Input Register value for deploy operation is invalid : \"" + registerValue + "\"");
        }
      }
    } else {
      throw new RuntimeException("Invalid automation metadata specified");
    }
  }

  /**
   * With a template readme, its keys and type are copied; without one, fixed keys and type
   * "before" are used. The RCU reference is the raw entity data. Each plugin_home property is
   * symbol-resolved, and the last one wins.
   */
  public static JAXBElement<RcuApply> generateRcuApply(RcuApply action, AutomationData.DataEntity entity) {
    RcuApply finalAction = new RcuApply();
    if (action.getReadme() != null) {
      finalAction.setReadme(cloneReadme(action.getReadme()));
      finalAction.setType(action.getType());
    } else {
      Readme readme = new Readme();
      UserMessage title = new UserMessage();
      title.setPropertyKey("Rcu-Apply-Title");
      UserMessage message = new UserMessage();
      message.setPropertyKey("Rcu-Apply-Message");
      readme.setTitle(title);
      readme.setMessage(message);
      finalAction.setReadme(readme);
      finalAction.setType("before");
    }
    finalAction.setStripe(action.getStripe());
    String data = entity.getData();
    finalAction.setRcuReference(data);
    for (DataEntity.ExtraProperty property : entity.getExtraProperty()) {
      if (property.getPropertyKey().equals("plugin_home")) {
        String pluginHome = property.getPropertyValue();
        String symbolResolvedPath = getPathAfterResolvingSymbol(OPatchOMSEnv.getOracleHome(), pluginHome);
        finalAction.setPluginHome(symbolResolvedPath);
      }
    }
    return of.createRcuApply(finalAction);
  }
  /**
   * Mirrors generateRcuApply with rollback readme keys. The rollback script it points to may
   * already have been filtered by the delta check.
   */
  public static JAXBElement<RcuRollback> generateRcuRollback(RcuRollback action, AutomationData.DataEntity entity) {
    RcuRollback finalAction = new RcuRollback();
    if (action.getReadme() != null) {
      finalAction.setReadme(cloneReadme(action.getReadme()));
      finalAction.setType(action.getType());
    } else {
      Readme readme = new Readme();
      UserMessage title = new UserMessage();
      title.setPropertyKey("Rcu-Rollback-Title");
      UserMessage message = new UserMessage();
      message.setPropertyKey("Rcu-Rollback-Message");
      readme.setTitle(title);
      readme.setMessage(message);
      finalAction.setReadme(readme);
      finalAction.setType("before");
    }
    finalAction.setStripe(action.getStripe());
    String data = entity.getData();
    finalAction.setRcuReference(data);
    for (DataEntity.ExtraProperty property : entity.getExtraProperty()) {
      if (property.getPropertyKey().equals("plugin_home")) {
        String pluginHome = property.getPropertyValue();
        String resolvedSymbolPath = getPathAfterResolvingSymbol(OPatchOMSEnv.getOracleHome(), pluginHome);
        finalAction.setPluginHome(resolvedSymbolPath);
      }
    }
    return of.createRcuRollback(finalAction);
  }
  /**
   * The entity is ignored; type, readme and stripe all come from the template action.
   */
  public static JAXBElement<OmsLifecycleAction> generateOmsLifecycleAction(OmsLifecycleAction action, AutomationData.DataEntity entity) {
    OmsLifecycleAction finalAction = new OmsLifecycleAction();
    finalAction.setType(action.getType());
    finalAction.setReadme(cloneReadme(action.getReadme()));
    finalAction.setStripe(action.getStripe());
    return of.createOmsLifecycleAction(finalAction);
  }

  /**
   * The action value is the entity's raw data, and readme and stripe come from the template.
   */
  public static JAXBElement<OmsRepManager> generateOmsRepManager(OmsRepManager action, AutomationData.DataEntity entity) {
    OmsRepManager finalAction = new OmsRepManager();
    finalAction.setAction(entity.getData());
    finalAction.setReadme(cloneReadme(action.getReadme()));
    finalAction.setStripe(action.getStripe());
    return of.createOmsRepManager(finalAction);
  }

  /**
   * Fixed action of type identical-patches-skip. It is added only on apply, right after the commit
   * action.
   */
  public static JAXBElement<OpatchAction> generateOPatchAutoIdenticalPatchesAction() {
    OpatchAction finalAction = new OpatchAction();
    Readme commitReadme = new Readme();
    UserMessage title = new UserMessage();
    title.setPropertyKey("OPatch-Auto-Identical-Patches-Skip-Title");
    UserMessage message = new UserMessage();
    message.setPropertyKey("OPatch-Auto-Identical-Patches-Skip-Message");
    commitReadme.setTitle(title);
    commitReadme.setMessage(message);
    finalAction.setReadme(commitReadme);
    finalAction.setType("identical-patches-skip");
    return of.createOpatchAction(finalAction);
  }

  /**
   * Fixed action of type commit-automation, appended to the last present phase on apply.
   */
  public static JAXBElement<OpatchAction> generateOPatchAutoCommitAction() {
    OpatchAction finalAction = new OpatchAction();
    Readme commitReadme = new Readme();
    UserMessage title = new UserMessage();
    title.setPropertyKey("OPatch-Auto-Commit-Title");
    UserMessage message = new UserMessage();
    message.setPropertyKey("OPatch-Auto-Commit-Message");
    commitReadme.setTitle(title);
    commitReadme.setMessage(message);
    finalAction.setReadme(commitReadme);
    finalAction.setType("commit-automation");
    return of.createOpatchAction(finalAction);
  }

  /**
   * Old file path: the entity data with %ORACLE_HOME% replaced by the patch's rollback directory
   * under the original home, with symbol tokens left unresolved. Example:
   * "%ORACLE_HOME%/comp/1.0/sym/a.jar" becomes "<rollbackDir>/comp/1.0/sym/a.jar". Failures are
   * logged and rethrown with the message and stack trace, but without the cause.
   */
  private static String getOldFileForMRSDeRegisterCommand(String patchLoc, AutomationData.DataEntity entity) {
    String data = entity.getData();
    data = data.replaceAll("/+", "/");
    var stripe = entity.getStripe();
    String targetOracleHomePath = "";
    String backupFile = "";
    try {
      // On Windows the data path is converted to platform separators before substitution.
      if (OPatchOMSEnv.isWindows()) {
        data = OMSSessionHelper.getPlatformDependentPath(data);
        targetOracleHomePath = OMSSessionHelper.getPlatformDependentPath(targetOracleHomePath);
      }
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }

    OPatchContext context = null;
    try {
      context = OPatchOMSEnv.getOPatchContext();
      OPatchPatch opatchPatch = new OPatchPatch(patchLoc);
      /* the old file is located under the patch's rollback directory */
      String opatchPatchBackupPath = OPatchOMSEnv.getOPatchRollbackDirectoryPath(OPatchOMSEnv.getOracleHome(), opatchPatch.getCookedPatchID());
      backupFile = data.replace("%ORACLE_HOME%", opatchPatchBackupPath);
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
    return backupFile;
  }

  /**
   * Returns the file name and a newline, followed by each line joined with "; " after its first
   * @&PLUGIN_HOME and @&ORACLE_HOME tokens are substituted. Example: "@&ORACLE_HOME/a.sql" with
   * home "/h" adds "/h/a.sql; ". A missing file yields only the name line.
   */
  private static String getFileContent(String fileName, String oracleHomePath, String pPluginHome){
    StringBuffer strBuf = new StringBuffer( fileName+"\n");
    try {
      File myObj = new File(fileName);
      Scanner myReader = new Scanner(myObj);
      String file = "";
      while (myReader.hasNextLine()) {
        file = myReader.nextLine();
        file = file.replaceFirst("@&PLUGIN_HOME", Matcher.quoteReplacement(pPluginHome));
        file = file.replaceFirst("@&ORACLE_HOME", Matcher.quoteReplacement(oracleHomePath));
        strBuf.append(file +"; ");
      }
      myReader.close();
    } catch (FileNotFoundException e) {
    }
    return strBuf.toString();
  }
  /**
   * For each checkSQL.txt line, builds a path under the storage location given as patchBacLoc and
   * tests whether that file exists. Lines with no stored copy are appended with home tokens
   * substituted, in the same "; "-joined form as getFileContent, so callers can test them with
   * contains(). A missing list file yields only the name line.
   */
  private static String checkIfFileExist(String fileName, String patchBacLoc, String oracleHomePath, String pluginHome, String pPluginHome){
    StringBuffer strBuf = new StringBuffer( fileName+"\n");
    try {
      File myObj = new File(fileName);
      Scanner myReader = new Scanner(myObj);
      String file = "";
      String homeFile = "";
      while (myReader.hasNextLine()) {
        file = myReader.nextLine();
        homeFile = file;
        file = file.replaceFirst("@&PLUGIN_HOME", Matcher.quoteReplacement(patchBacLoc + pluginHome));

        // With no plugin home, a fixed component path under the storage location is used for
        // @&ORACLE_HOME lines.
        if (pluginHome.equals("")){
          pluginHome = "/files/oracle.sysman.top.oms/13.5.0.0.0/oracle.sysman.top.oms.symbol/";
        }
        file = file.replaceFirst("@&ORACLE_HOME", Matcher.quoteReplacement(patchBacLoc + pluginHome));
        file = file.replaceFirst("%ORACLE_HOME%", "/files");
        File storedFile = new File(file);
        // homeFile holds the untouched line, so the reported entry uses real home paths rather
        // than storage paths.
        if(!storedFile.exists()) {
          homeFile = homeFile.replaceFirst("@&PLUGIN_HOME", Matcher.quoteReplacement(pPluginHome));
          homeFile = homeFile.replaceFirst("@&ORACLE_HOME", Matcher.quoteReplacement(oracleHomePath));
          strBuf.append(homeFile +"; ");
        }
      }
      myReader.close();
    } catch (FileNotFoundException e) {
    }
    return strBuf.toString();
  }

}
