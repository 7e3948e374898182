/*
 * Resolves patch directories into patch-SDK package objects through one shared factory, sorts them
 * into singleton, composite and engineered-system ("System") patches, and flattens them into
 * per-patch OPatchPatch objects for the rest of the tool. The inspection helpers read each patch's
 * etc/config artifact XML, picked by apply or rollback and by the NZDT and downtime modes of
 * OPatchOMSEnv, to see whether automation tags such as OMS registration are present. The
 * createTempPatchForOplan family builds a "<id>_temp" copy of a patch's metadata and merges the
 * per-patch artifact XMLs into a generated apply or rollback automation XML. All state is static:
 * the factory set up in the static block, and the patchInstances cache that getPatchInstances
 * fills lazily and that getESysPatchID and getPatchObjects() load before use.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import model.patchmodel.GenericPatch;
import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.PatchPackage;
import model.patchmodel.PatchType;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.AutomationXMLValidationException;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.omsdata.OMSAutomationXMLHandler;
import oracle.opatchauto.oms.omsdata.OMSDataHelper;
import oracle.opatchauto.oms.omsdata.OMSDataXMLValidationException;
import oracle.opatchauto.oms.omsdata.jaxb.AutomationData;
import oracle.opatchauto.oms.omsdata.jaxb.AutomationTagValue;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.patchsdk.OPatchCompositePatch;
import oracle.opatchauto.oms.patchsdk.OPatchCompositePatchValidatorAndGenerator;
import oracle.opatchauto.oms.patchsdk.OPatchEngineeredSystemPatch;
import oracle.opatchauto.oms.patchsdk.OPatchEngineeredSystemPatchValidatorAndGenerator;
import oracle.opatchauto.oms.patchsdk.OPatchOMSPatch;
import oracle.opatchauto.oms.patchsdk.OPatchSingletonPatch;
import oracle.opatchauto.oms.patchsdk.OPatchSingletonPatchValidatorAndGenerator;
import oracle.osysmodel.patchsdk.PatchFactory;
import oracle.osysmodel.patchsdk.PatchPackageException;

public class ESysPatchSDKHandler
{
  /**
   * Cache of the packages for OPatchOMSEnv.getPatchloc(). An empty array means "not loaded yet",
   * so getPatchInstances rebuilds it while it is null or empty. Once filled it holds the single
   * package for that location and is not refreshed.
   */
  private static PatchPackage[] patchInstances = new PatchPackage[0];

  /**
   * Shared by every lookup through getPatchInstance. The static block below registers the
   * singleton, composite and engineered-system validator-generators on it before any lookup can
   * run.
   */
  private static PatchFactory factory = new PatchFactory(false);

  static {
    factory.addPatchValidatorAndGenerator(new OPatchSingletonPatchValidatorAndGenerator());

    factory.addPatchValidatorAndGenerator(new OPatchCompositePatchValidatorAndGenerator());

    factory.addPatchValidatorAndGenerator(new OPatchEngineeredSystemPatchValidatorAndGenerator());
  }

  /**
   * Maps a backup file path (key) to the path it is copied back to (value).
   * copyBackAutomationXmlFiles reads it.
   */
  private static Map<String, String> backupAutomationFileMap = new HashMap<String, String>();
  /**
   * Directory that copyBackAutomationXmlFiles tries to remove after restoring; null means none was
   * recorded.
   */
  private static String backupAutomationDir = null;

  /**
   * Apply mode returns true as soon as any patch's artifact apply XML holds an OMS_REGISTER,
   * OMS_DEREGISTER, OMS_RCUAPPLY or OMS_LIFECYCLE entry, and false otherwise; an empty array also
   * gives false. Rollback mode reads no XML and returns true only if every patch's OPatchOMSPatch
   * reports isAutoDone, so an empty array gives true. Any failure is rethrown as a
   * RuntimeException.
   */
  public static boolean isSystemPatchAutoOperation(OPatchPatch[] patchObjects, boolean apply)
  {
    boolean isAutoOperation = true;
    try {
      for (int i = 0; i < patchObjects.length; ++i) {
        String patchLoc = patchObjects[i].getPatchLocation();

        // Every artifact file lives under <patch location>/etc/config/.
        StringBuffer osPatchDataXmlLoc = new StringBuffer(patchLoc);

        osPatchDataXmlLoc.append(File.separator);
        osPatchDataXmlLoc.append("etc");
        osPatchDataXmlLoc.append(File.separator);
        osPatchDataXmlLoc.append("config");
        osPatchDataXmlLoc.append(File.separator);

        // File choice: NZDT with downtime gives artifact_downtime_apply.xml, NZDT without downtime
        // gives artifact_predowntime_apply.xml, and non-NZDT gives artifact_apply.xml. A patch
        // whose file is absent is skipped and does not count as a match.
        if (apply) {
          if (OPatchOMSEnv.isNZDTMode()) {
            if (OPatchOMSEnv.isDowntimeMode()) {
              osPatchDataXmlLoc.append("artifact_downtime_apply.xml");
            } else {
              osPatchDataXmlLoc.append("artifact_predowntime_apply.xml");
            }
          }
          else {
            osPatchDataXmlLoc.append("artifact_apply.xml");
          }

          File f = new File(osPatchDataXmlLoc.toString());
          if (f.exists())
          {
            AutomationData ad = OMSDataHelper.getInstance().readAutomation(f, true);

            List<AutomationData.DataEntity> deList = ad.getDataEntity();

            for (AutomationData.DataEntity ade : deList) {

              if ((ade.getAutomationTag() == AutomationTagValue.OMS_REGISTER) || (ade.getAutomationTag() == AutomationTagValue.OMS_DEREGISTER) || (ade.getAutomationTag() == AutomationTagValue.OMS_RCUAPPLY)

                || (ade.getAutomationTag() == AutomationTagValue.OMS_LIFECYCLE))
              {
                // In apply mode the flag is never cleared, so it is still true here and this early
                // return means "found".
                return isAutoOperation;
              }
            }
          }
        } else {
          // The rollback branch ANDs isAutoDone across all patches and keeps looping. Example:
          // results true, false, true leave the flag false.
          OPatchOMSPatch oPatch = new OPatchOMSPatch(patchObjects[i]);

          isAutoOperation = (isAutoOperation) && (oPatch.isAutoDone());
        }
      }
    }
    catch (Exception e) {
      OLogger.printStackTrace(e);
      // Only the message and the stack frames are carried over; the original exception is not
      // attached as the cause.
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }

    // Reaching here in apply mode means no patch matched, so the still-true flag is inverted to
    // false.
    if (apply) {
      return !isAutoOperation;
    }
    return isAutoOperation;
  }

  /**
   * Same artifact-file lookup as isSystemPatchAutoOperation, but it matches only OMS_REGISTER and
   * OMS_DEREGISTER entries, and rollback reads artifact_rollback.xml instead of calling
   * isAutoDone. It returns true on the first match and false when no patch matches, including for
   * an empty array.
   */
  public static boolean doesSystemPatchContainMRSArtifacts(OPatchPatch[] patchObjects, boolean apply)
  {
    boolean isMRSArtifact = false;

    try
    {
      for (int i = 0; i < patchObjects.length; ++i) {
        String patchLoc = patchObjects[i].getPatchLocation();

        StringBuffer osPatchDataXmlLoc = new StringBuffer(patchLoc);

        osPatchDataXmlLoc.append(File.separator);
        osPatchDataXmlLoc.append("etc");
        osPatchDataXmlLoc.append(File.separator);
        osPatchDataXmlLoc.append("config");
        osPatchDataXmlLoc.append(File.separator);

        if (apply) {
          if (OPatchOMSEnv.isNZDTMode())
          {
            if (OPatchOMSEnv.isDowntimeMode())
              osPatchDataXmlLoc.append("artifact_downtime_apply.xml");
            else {
              osPatchDataXmlLoc.append("artifact_predowntime_apply.xml");
            }
          }
          else osPatchDataXmlLoc.append("artifact_apply.xml"); 
        }
        else
        {
          // Rollback uses one file name whatever the NZDT or downtime mode is.
          osPatchDataXmlLoc.append("artifact_rollback.xml");
        }

        File f = new File(osPatchDataXmlLoc.toString());
        f.getCanonicalFile();
        if (f.exists())
        {
          AutomationData ad = OMSDataHelper.getInstance().readAutomation(f, true);

          List<AutomationData.DataEntity> deList = ad.getDataEntity();

          for (AutomationData.DataEntity ade : deList) {

            if ((ade.getAutomationTag() == AutomationTagValue.OMS_REGISTER) || (ade.getAutomationTag() == AutomationTagValue.OMS_DEREGISTER))
              return true;
          }
        }
      }
    }
    catch (Exception e) {
      // A read or parse failure is reported as "contains artifacts" (true) rather than propagated.
      OLogger.printStackTrace(e);
      return true;
    }

    return isMRSArtifact;
  }

  /**
   * Lazily loads the package at OPatchOMSEnv.getPatchloc() and caches it. It throws a
   * RuntimeException when the location is null or empty (getPatchInstance returns null), when the
   * factory rejects it, or when the package's tool is not "opatch". In each of those cases nothing
   * is cached.
   */
  public static PatchPackage[] getPatchInstances() {
    if ((patchInstances == null) || (patchInstances.length == 0)) {
      ArrayList<PatchPackage> patchList = new ArrayList<PatchPackage>();

      String patchLoc = OPatchOMSEnv.getPatchloc();
      try {
        PatchPackage instance = getPatchInstance(patchLoc);

        if ((instance == null) || 
          (!instance.getPatchTool().equals("opatch"))) {
          throw new RuntimeException("Patch \"" + patchLoc + "\" is not an valid opatch patch.");
        }

        patchList.add(instance); }
      catch (PatchPackageException pe) {
        throw new RuntimeException("Patch \"" + patchLoc + "\" is not a valid opatch patch.", pe);
      }

      // The list holds at most one package, so the cache is a one-element array.
      patchInstances = new PatchPackage[patchList.size()];
      patchList.toArray(patchInstances);
    }
    return patchInstances;
  }

  /**
   * Searches the cached packages for an ENGSYSTEM package whose flattened sub-patches include
   * patchID. It returns the last path element of that package's location, not getPatchID. Example:
   * a match inside a package at /stage/P1 returns "P1". It returns null when there is no match or
   * the cached package is not a System patch.
   */
  public static String getESysPatchID(String patchID) {
    getPatchInstances();

    for (PatchPackage instance : patchInstances) {
      if (instance.getPatchType() == PatchType.ENGSYSTEM)
      {
        List<OPatchPatch> poList = getPatchObjects(instance);

        for (OPatchPatch po : poList) {
          if (po.getPatchId().equals(patchID))
          {
            String instanceLocation = instance.getPatchLocation();
            File instanceFile = new File(instanceLocation);
            return instanceFile.getName();
          } }
      }
    }
    return null;
  }

  /**
   * Does a fresh factory lookup instead of using the cache. ENGSYSTEM returns the package ID.
   * SINGLETON returns the ID that its patch object reports through getESysPatchID. Every other
   * type, and an empty location, returns null. A factory failure becomes a RuntimeException.
   */
  public static String getESysPatchIDFromPatchLocation(String patchLocation) {
    try {
      PatchPackage instance = getPatchInstance(patchLocation);
      if (instance == null)
        return null;
      if (instance.getPatchType() == PatchType.ENGSYSTEM) {
        return instance.getPatchID();
      }
      if (instance.getPatchType() == PatchType.SINGLETON)
      {
        OPatchSingletonPatch sPatch = (OPatchSingletonPatch)instance;
        OPatchPatch patchObject = sPatch.getPatchObject();
        return patchObject.getESysPatchID();
      }
    } catch (PatchPackageException e) {
      throw new RuntimeException(e);
    }
    return null;
  }

  /**
   * Returns null for a null or empty location without touching the factory. Otherwise it asks the
   * shared factory to classify the directory and rethrows a PatchPackageException unchanged.
   */
  public static PatchPackage getPatchInstance(String patchLocation)
    throws PatchPackageException
  {
    if ((patchLocation == null) || (patchLocation.equals(""))) {
      return null;
    }

    PatchPackage patch = null;

    // The prior console state is remembered so that the finally block re-enables output only if
    // this call was the one that disabled it. A caller that already muted the console stays muted.
    boolean isConsoleOutputDisabled = OLogger.isConsoleOutputDisabled();
    try {
      if (!isConsoleOutputDisabled) {
        OLogger.disableConsoleOutput(true);
      }
      patch = factory.getInstance(patchLocation); }
    catch (PatchPackageException pe) {
      throw pe;
    } finally {
      if (!isConsoleOutputDisabled) {
        OLogger.enableConsoleOutput(true);
      }
    }
    return patch;
  }

  /**
   * Collects cooked patch IDs. A SINGLETON gives its own ID. An ENGSYSTEM gives the IDs of its
   * direct singleton sub-patches only; composites nested inside it are not descended. Any other
   * type yields an empty list.
   */
  public static ArrayList<String> getPatchIDList(PatchPackage patch) {
    ArrayList<String> patchIDList = new ArrayList<String>();
    if (patch.getPatchType() == PatchType.SINGLETON) {
      OPatchSingletonPatch singletonPatch = (OPatchSingletonPatch)patch;

      patchIDList.add(singletonPatch.getPatchObject().getCookedPatchID());
    }

    if (patch.getPatchType() == PatchType.ENGSYSTEM) {
      OPatchEngineeredSystemPatch eSysPatch = (OPatchEngineeredSystemPatch)patch;
      List<GenericPatch> subPatchList = eSysPatch.getSubPatches();

      for (GenericPatch subPatch : subPatchList) {

        if (subPatch instanceof OPatchSingletonPatch) {
          OPatchSingletonPatch singletonPatch = (OPatchSingletonPatch)subPatch;

          patchIDList.add(singletonPatch.getPatchObject().getCookedPatchID());
        }
      }
    }

    return patchIDList;
  }

  /**
   * Returns the locations of the direct singleton sub-patches of a System patch, in getSubPatches
   * order.
   */
  public static List<String> getSingletonPatchLocations(PatchPackage patch) {
    OLogger.debug("ESysPatchSDKHandler::getSingletonPatchLocations()");
    List<String> patchLocs = new ArrayList<String>();
    try {
      if (patch.getPatchType() != PatchType.ENGSYSTEM) {
        // This exception is caught by the catch below, so callers see the generic "failed to
        // locate" message instead of this text.
        throw new RuntimeException("Only System patch location is allowed as input to find out sub-patch locations");
      }
      OPatchEngineeredSystemPatch eSysPatch = (OPatchEngineeredSystemPatch)patch;
      List<GenericPatch> subPatchList = eSysPatch.getSubPatches();

      for (GenericPatch subPatch : subPatchList) {

        if (subPatch instanceof OPatchSingletonPatch) {
          OPatchSingletonPatch singletonPatch = (OPatchSingletonPatch)subPatch;

          patchLocs.add(singletonPatch.getPatchLocation());
        }
      }
      return patchLocs; } catch (Exception e) {
      throw new RuntimeException(OPatchOMSEnv.getPatcher() + " failed to locate sub-patches locations of System patch");
    }
  }

  /**
   * Flattens a package into one OPatchPatch per singleton directory. A SINGLETON gives itself, a
   * COMPOSITE gives each sub-patch, and an ENGSYSTEM gives each direct singleton plus every
   * singleton inside its composite children. Example: a System patch holding a two-patch composite
   * and one singleton yields three objects. Any failure becomes a RuntimeException without the
   * cause.
   */
  public static ArrayList<OPatchPatch> getPatchObjects(PatchPackage patch)
  {
    ArrayList<OPatchPatch> patchObjectList = new ArrayList<OPatchPatch>();
    try {
      if (patch.getPatchType() == PatchType.SINGLETON) {
        OPatchSingletonPatch singletonPatch = (OPatchSingletonPatch)patch;

        patchObjectList.add(new OPatchPatch(singletonPatch.getPatchLocation()));
      }
      if (patch.getPatchType() == PatchType.COMPOSITE) {
        OPatchCompositePatch compositePatch = (OPatchCompositePatch)patch;

        List<GenericSingletonPatch> subPatchList = compositePatch.getSubPatches();

        for (GenericSingletonPatch subPatch : subPatchList) {

          patchObjectList.add(new OPatchPatch(subPatch.getPatchLocation()));
        }
      }

      if (patch.getPatchType() == PatchType.ENGSYSTEM) {
        OPatchEngineeredSystemPatch eSysPatch = (OPatchEngineeredSystemPatch)patch;

        List<GenericPatch> subPatchList = eSysPatch.getSubPatches();

        for (GenericPatch subPatch : subPatchList) {

          if (subPatch instanceof OPatchCompositePatch) {
            OPatchCompositePatch compositePatch = (OPatchCompositePatch)subPatch;

            List<GenericSingletonPatch> compSubPatchList = compositePatch.getSubPatches();

            for (GenericSingletonPatch compSubPatch : compSubPatchList) {

              patchObjectList.add(new OPatchPatch(compSubPatch.getPatchLocation()));
            }
          }
          if (subPatch instanceof OPatchSingletonPatch) {
            OPatchSingletonPatch singletonPatch = (OPatchSingletonPatch)subPatch;

            patchObjectList.add(new OPatchPatch(singletonPatch.getPatchLocation()));
          }
        }
      }

      return patchObjectList; } catch (Exception e) {
      throw new RuntimeException("Failed to create PatchObject instance.");
    }
  }

  /**
   * Flattens every cached package. When the user supplied no IDs it returns all of them. Otherwise
   * it returns the matches grouped in the order of the supplied IDs and throws if any supplied ID
   * matches nothing. Example: IDs {A, B} against patches {A, C} throws because B is missing.
   */
  public static OPatchPatch[] getPatchObjects()
  {
    getPatchInstances();

    ArrayList<OPatchPatch> poList = new ArrayList<OPatchPatch>();

    for (PatchPackage instance : patchInstances) {
      poList.addAll(getPatchObjects(instance));
    }

    boolean sListOK = false;
    boolean isPatchIDListOk = true;

    String[] selectedList = OPatchOMSEnv.getUserSuppliedPatchIDs();

    if ((selectedList == null) || (selectedList.length == 0)) {
      OPatchPatch[] patchObjects = new OPatchPatch[poList.size()];
      poList.toArray(patchObjects);
      return patchObjects;
    }
    ArrayList<OPatchPatch> sList = new ArrayList<OPatchPatch>();
    int count = 0;
    for (int i = 0; i < selectedList.length; ++i) {
      // Reset for each supplied ID. A repeated ID adds the same patch object again, and one ID
      // matching several objects adds them all.
      sListOK = false;
      String sid = selectedList[i];

      for (OPatchPatch po : poList) {
        if ((po != null) && 
          (sid.equals(po.getPatchId()))) {
          sList.add(po);
          sListOK = true;
        }

      }

      if (!sListOK) {
        isPatchIDListOk = false;
      }
    }

    if (!isPatchIDListOk) {
      throw new RuntimeException("Some of the patch IDs specified by 'id' option do not exist among the given individual patches.");
    }

    OPatchPatch[] patchObjects = new OPatchPatch[sList.size()];
    sList.toArray(patchObjects);
    return patchObjects;
  }

  /**
   * True only when the factory resolves the location and the tool is "opatch". A null or empty
   * location gives false. A factory rejection throws instead of returning false.
   */
  public static boolean isValidPatchLoc(String loc)
  {
    PatchPackage patch = null;
    try {
      patch = getPatchInstance(loc); }
    catch (PatchPackageException pe) {
      OLogger.printStackTrace(pe);
      throw new RuntimeException("Location \"" + loc + "\" is not a valid OPatch patch location.");
    }

    if ((patch != null) && 
      (patch.getPatchTool().equals("opatch"))) {
      return true;
    }

    return false;
  }

  public static boolean isSystemPatchLoc(String loc)
  {
    PatchPackage patch = null;

    File f = new File(loc);

    // File.canExecute is also false for a path that does not exist, so a missing location fails
    // here before any factory lookup.
    if (!f.canExecute()) {
      throw new RuntimeException(OPatchOMSEnv.getPatcher() + " will not apply the patch from the location \"" + loc + "\" unless until the patch location will not have execute permission.\n");
    }

    try
    {
      patch = getPatchInstance(loc); }
    catch (PatchPackageException pe) {
      OLogger.printStackTrace(pe);
      throw new RuntimeException("Location \"" + loc + "\" is not a valid System patch location.");
    }

    if ((patch != null) && 
      (patch.getPatchType() == PatchType.ENGSYSTEM)) {
      return true;
    }

    return false;
  }

  /**
   * Unlike isSystemPatchLoc, this never throws on a factory rejection; it returns false for a
   * rejected, empty or non-System location.
   */
  public static boolean isSystemPatch(String loc)
  {
    PatchPackage patch = null;

    try {
      patch = getPatchInstance(loc); } catch (PatchPackageException pe) {
      OLogger.printStackTrace(pe);
      return false;
    }

    if (patch == null) {
      return false;
    }

    return patch.getPatchType() == PatchType.ENGSYSTEM;
  }

  /**
   * Reads the file line by line and treats each non-empty line as a candidate patch directory.
   * Lines that are directories and pass isSystemPatch are kept as canonical paths in file order;
   * the rest are logged and skipped. It throws when the argument is empty, when reading fails, or
   * when no line qualifies.
   */
  public static String[] getValidSystemPatchLocationsFromPhBaseFile(String phBaseFileRef) {
    if ((phBaseFileRef == null) || (phBaseFileRef.equals(""))) {
      throw new RuntimeException("OMSPatcher finds that 'phBaseFile' option - value is <null> or empty. Please check 'phBaseFile' option input.");
    }
    List<String> correctPaths = new ArrayList<String>();
    try
    {
      File f = new File(phBaseFileRef);
      File fCanonicalMainPath = f.getCanonicalFile();

      FileReader fr = new FileReader(fCanonicalMainPath);
      BufferedReader br = new BufferedReader(fr);
      // The resource form closes the reader, and the FileReader under it, on every exit from the
      // loop.
      try (br) {

      List<String> al = new ArrayList<String>();

      String line = br.readLine();
      while (line != null) {
        // Duplicates are detected on the raw line text. Two different spellings of the same
        // directory both pass and can add the same canonical path twice.
        if ((!al.contains(line)) && (!line.equals(""))) {
          al.add(line);
          File pDir = new File(line);
          if ((pDir != null) && (pDir.isDirectory())) {
            try {
              File fCanonical = pDir.getCanonicalFile();
              String canonicalPath = fCanonical.getCanonicalPath();

              if (!isSystemPatch(canonicalPath)) {
                OLogger.println("Skip \"" + canonicalPath + "\" as it is not a System patch.");
              } else {
                correctPaths.add(canonicalPath);
              }
            }
            catch (IOException e) {
              OLogger.printStackTrace(e);
              throw e;
            }
          } else {
            OLogger.println("Skip \"" + line + "\" as it is not a valid file path.");
          }
        }
        line = br.readLine();
      }
      }
    }
    catch (Throwable t) {
      // Any failure in the block, including a missing file and the rethrown IOException, ends up
      // as this one message. Details appear only where printStackTrace already ran.
      throw new RuntimeException("OMSPatcher was not able to find System patches from path \"" + phBaseFileRef + "\". Please check log file for details.");
    }

    // Every line was skipped or the file was empty.
    if (correctPaths.size() == 0) {
      throw new RuntimeException("OMSPatcher was not able to find atleast one valid System patch from 'phBaseFile' path \"" + phBaseFileRef + "\"");
    }

    String[] validPaths = new String[correctPaths.size()];

    correctPaths.toArray(validPaths);

    return validPaths;
  }

  /**
   * Canonicalizes the stage directory, requires it to exist and be a directory, then keeps each
   * direct child that is a directory and passes isSystemPatch. It does not recurse. The order of
   * the result follows File.listFiles, which has no guaranteed order. It throws if no child
   * qualifies.
   */
  public static String[] getValidSystemPatchLocations(String stageDir) {
    String canonicalStageDir = "";
    File fCanonical = null;
    File fTemp = null;
    try
    {
      // A null stageDir makes the File constructor throw NullPointerException, which this catch
      // turns into the stage-directory message.
      fTemp = new File(stageDir);
      fCanonical = fTemp.getCanonicalFile();
      canonicalStageDir = fCanonical.getCanonicalPath(); } catch (Exception e) {
      OLogger.printStackTrace(e);
      throw new RuntimeException("OMSPatcher was not able to retrieve System patches from stage directory. Please check stage directory input.");
    }

    if (!fCanonical.exists()) {
      throw new RuntimeException("OMSPatcher was not able to find stage directory \"" + canonicalStageDir + "\". Please check stage directory input.");
    }

    if (!fCanonical.isDirectory()) {
      throw new RuntimeException("Stage location \"" + canonicalStageDir + "\" present but not a directory. " + "OMSPatcher requires stage location as directory of System patches.");
    }

    List<String> correctPaths = new ArrayList<String>();
    if (fCanonical != null) {
      // listFiles returns null on an I/O error; the resulting NullPointerException in the loop is
      // caught below and reported as a retrieval failure.
      File[] fList = fCanonical.listFiles();
      try {
        for (int i = 0; i < fList.length; ++i) {
          String currentPath = fList[i].getCanonicalPath();

          if (!fList[i].isDirectory()) {
            OLogger.println("Skip \"" + currentPath + "\" as it is not a directory.");
          } else if (!isSystemPatch(currentPath)) {
            OLogger.println("Skip \"" + currentPath + "\" as it is not a System patch.");
          } else {
            correctPaths.add(currentPath);
          }
        }
      }
      catch (Exception e) {
        OLogger.printStackTrace(e);
        throw new RuntimeException("OMSPatcher was not able to retrieve System patches from stage directory. Please refer log file for details.");
      }

      if (correctPaths.size() == 0) {
        throw new RuntimeException("OMSPatcher was not able to find atleast one valid System patch from stage directory \"" + canonicalStageDir + "\"");
      }
    }
    else
    {
      throw new RuntimeException("OMSPatcher was not able to list of System patches from stage directory \"" + canonicalStageDir + "\"");
    }

    String[] validPaths = new String[correctPaths.size()];

    correctPaths.toArray(validPaths);

    return validPaths;
  }

  /**
   * Only "opatch" packages count. For ENGSYSTEM the package's own isAutoPatch answers in both
   * directions. For SINGLETON, apply asks the patch object's isAutoPatch and rollback asks
   * OPatchOMSPatch.isAutoDone. Composite packages, other tools, empty locations and factory
   * failures all give false.
   */
  public static boolean isAutoPatch(String loc, boolean apply)
  {
    PatchPackage patch = null;
    try {
      patch = getPatchInstance(loc); } catch (PatchPackageException pe) {
      OLogger.printStackTrace(pe);
      return false;
    }

    if (patch == null) {
      return false;
    }

    if ((patch.getPatchType() == PatchType.ENGSYSTEM) && (patch.getPatchTool().equals("opatch")))
    {
      OPatchEngineeredSystemPatch eSysPatch = (OPatchEngineeredSystemPatch)patch;
      return eSysPatch.isAutoPatch();
    }
    if ((patch.getPatchType() == PatchType.SINGLETON) && (patch.getPatchTool().equals("opatch")))
    {
      OPatchSingletonPatch singletonPatch = (OPatchSingletonPatch)patch;
      if (apply) {
        return singletonPatch.getPatchObject().isAutoPatch();
      }

      OPatchOMSPatch oPatch = new OPatchOMSPatch(singletonPatch.getPatchObject());
      return oPatch.isAutoDone();
    }

    return false;
  }

  /**
   * Returns null both for an empty location and for a location the factory rejects, so callers
   * cannot tell those cases from each other.
   */
  public static PatchType getPatchType(String loc)
  {
    PatchPackage patch = null;
    try {
      patch = getPatchInstance(loc); } catch (PatchPackageException pe) {
      OLogger.printStackTrace(pe);
      return null;
    }

    if (patch == null) {
      return null;
    }

    return patch.getPatchType();
  }

  /**
   * Looks only at the direct singleton sub-patches of an "opatch" ENGSYSTEM package. A sub-patch
   * whose OPatchPatch cannot be built is skipped silently. A factory rejection becomes a
   * RuntimeException.
   */
  public static boolean isIdFoundInSystemPatch(String id, String loc)
  {
    PatchPackage patch = null;
    try {
      patch = getPatchInstance(loc); }
    catch (PatchPackageException pe) {
      OLogger.printStackTrace(pe);
      throw new RuntimeException("Location \"" + loc + "\" is not a valid opatch patch location.");
    }

    if ((patch.getPatchType() == PatchType.ENGSYSTEM) && (patch.getPatchTool().equals("opatch")))
    {
      OPatchEngineeredSystemPatch eSysPatch = (OPatchEngineeredSystemPatch)patch;
      List<GenericPatch> subPatchList = eSysPatch.getSubPatches();

      for (GenericPatch subPatch : subPatchList) {

        if (subPatch instanceof OPatchSingletonPatch) {
          OPatchSingletonPatch instance = (OPatchSingletonPatch)subPatch;
          OPatchPatch po = null;
          try {
            po = new OPatchPatch(instance.getPatchLocation());
          } catch (Exception e) {
            po = null;
          }

          if ((po != null) && 
            (id.equals(po.getPatchId()))) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * A null data-XML list makes the builder collect each singleton's artifact XML itself, filtered
   * by filterPatchID.
   */
  public static String createTempPatchForOplan(String patchLocation, String tempLocation, List<String> filterPatchID, boolean apply)
  {
    return createTempPatchForOplan(patchLocation, tempLocation, null, null, filterPatchID, apply);
  }

  /**
   * Passes no data lists and no filter, so every singleton's artifact XML is used.
   */
  public static String createTempPatchForOplan(String patchLocation, String tempLocation, boolean apply) {
    return createTempPatchForOplan(patchLocation, tempLocation, null, null, apply);
  }

  /**
   * A null filter keeps every singleton when artifact XMLs are discovered.
   */
  public static String createTempPatchForOplan(String patchLocation, String tempLocation, List<String> applyDataXmlList, List<String> rollbackDataXmlList, boolean apply)
  {
    return createTempPatchForOplan(patchLocation, tempLocation, applyDataXmlList, rollbackDataXmlList, null, apply);
  }

  /**
   * Builds <tempLocation>/<patchID>_temp. It copies the first singleton's metadata, then writes a
   * merged automation XML for the requested direction into its automation/ folder and copies the
   * opposite direction's automation XML unchanged. It returns that temp root. Example:
   * tempLocation /tmp with System patch P1 returns /tmp/P1_temp, with the generated file at
   * /tmp/P1_temp/automation/apply_automation.xml. Any failure is wrapped in a RuntimeException.
   */
  public static String createTempPatchForOplan(String patchLocation, String tempLocation, List<String> applyDataXmlList, List<String> rollbackDataXmlList, List<String> filterPatchID, boolean apply)
  {
    StringBuffer tempPatchLocation = new StringBuffer(tempLocation);
    tempPatchLocation.append(File.separator);

    // For singleton and composite packages this stays at tempLocation/, so the singleton copy
    // lands in its own subfolder. Only a System patch extends it to the _temp root below.
    StringBuffer dstLocation = new StringBuffer(tempPatchLocation);

    List<OPatchSingletonPatch> osPatchList = new ArrayList<OPatchSingletonPatch>();
    boolean rename = false;
    boolean etcDirectly = false;
    try {
      PatchPackage patch = getPatchInstance(patchLocation);

      tempPatchLocation.append(patch.getPatchID());
      tempPatchLocation.append("_temp");

      StringBuffer dstAutomationLocation = new StringBuffer(tempPatchLocation);
      dstAutomationLocation.append(File.separator);
      dstAutomationLocation.append("automation");
      dstAutomationLocation.append(File.separator);

      StringBuffer srcAutomationLocation = new StringBuffer(patchLocation);
      srcAutomationLocation.append(File.separator);

      // Singleton and composite packages keep their automation XMLs in etc/config, while a System
      // patch keeps them in a top-level automation folder.
      if (patch.getPatchType() == PatchType.SINGLETON) {
        srcAutomationLocation.append("etc");
        srcAutomationLocation.append(File.separator);
        srcAutomationLocation.append("config");

        OPatchSingletonPatch osPatch = (OPatchSingletonPatch)patch;
        osPatchList.add(osPatch);
        // With rename set, the singleton is copied to <tempLocation>/<id>_temp, the same directory
        // that is returned. A composite's first sub-patch instead goes to <tempLocation>/<subID>
        // without the suffix.
        rename = true;
      }

      if (patch.getPatchType() == PatchType.COMPOSITE) {
        srcAutomationLocation.append("etc");
        srcAutomationLocation.append(File.separator);
        srcAutomationLocation.append("config");

        OPatchCompositePatch compositePatch = (OPatchCompositePatch)patch;
        List<GenericSingletonPatch> compSubPatchList = compositePatch.getSubPatches();
        for (GenericSingletonPatch compSubPatch : compSubPatchList) {

          osPatchList.add((OPatchSingletonPatch)compSubPatch);
        }
      }

      if (patch.getPatchType() == PatchType.ENGSYSTEM) {
        srcAutomationLocation.append("automation");
        srcAutomationLocation.append(File.separator);
        // etcDirectly makes the first singleton's etc/config, automation and files folders go
        // straight into the System patch's _temp root instead of a subfolder.
        etcDirectly = true;

        dstLocation.append(patch.getPatchID());
        dstLocation.append("_temp");

        OPatchEngineeredSystemPatch oesPatch = (OPatchEngineeredSystemPatch)patch;
        // Composite children are flattened so the artifact lookup below sees every singleton.
        // Other sub-patch kinds are ignored.
        for (GenericPatch gsPatch : oesPatch.getSubPatches()) {
          if (gsPatch instanceof OPatchSingletonPatch) {
            osPatchList.add((OPatchSingletonPatch)gsPatch);
          } else if (gsPatch instanceof OPatchCompositePatch) {
            OPatchCompositePatch compositePatch = (OPatchCompositePatch)gsPatch;
            List<GenericSingletonPatch> compSubPatchList = compositePatch.getSubPatches();
            for (GenericSingletonPatch compSubPatch : compSubPatchList) {

              osPatchList.add((OPatchSingletonPatch)compSubPatch);
            }
          }

        }

        StringBuffer srcMessagesLoc = new StringBuffer(srcAutomationLocation);
        srcMessagesLoc.append("messages.properties");

        StringBuffer dstMessagesLoc = new StringBuffer(dstAutomationLocation);
        dstMessagesLoc.append("messages.properties");

        // messages.properties is optional, but bundle.xml is copied unconditionally.
        if (new File(srcMessagesLoc.toString()).exists()) {
          SystemCall.copyFile(new File(srcMessagesLoc.toString()), new File(dstMessagesLoc.toString()));
        }
        SystemCall.copyFile(new File(patchLocation, "bundle.xml"), new File(tempPatchLocation.toString(), "bundle.xml"));

      }

      // Only the first singleton's inventory and actions files are copied. An empty list copies
      // none.
      if (osPatchList.size() > 0) {
        OPatchSingletonPatch osPatch = osPatchList.get(0);
        createTempSingletonPatchForOplan(osPatch, dstLocation.toString(), rename, etcDirectly);
      }

      // The requested direction is regenerated from the artifact XMLs. The other direction's
      // automation XML is copied as it is, so the temp patch holds both.
      if (apply) {
        createTempAutomationXmlForOplan(osPatchList, srcAutomationLocation.toString(), dstAutomationLocation.toString(), applyDataXmlList, filterPatchID, apply, true);

        String srcRollAutomationXml = srcAutomationLocation + File.separator + "rollback_automation.xml";

        String dstRollAutomationXml = dstAutomationLocation + File.separator + "rollback_automation.xml";

        SystemCall.copyFile(new File(srcRollAutomationXml), new File(dstRollAutomationXml));
      }
      else {
        createTempAutomationXmlForOplan(osPatchList, srcAutomationLocation.toString(), dstAutomationLocation.toString(), rollbackDataXmlList, filterPatchID, apply, false);

        String srcApplyAutomationXml = srcAutomationLocation + File.separator + "apply_automation.xml";

        String dstApplyAutomationXml = dstAutomationLocation + File.separator + "apply_automation.xml";

        SystemCall.copyFile(new File(srcApplyAutomationXml), new File(dstApplyAutomationXml));
      }

    }
    catch (PatchPackageException e)
    {
      // A PatchPackageException is wrapped directly. Any other exception is printed and then
      // wrapped.
      throw new RuntimeException(e); } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }

    return tempPatchLocation.toString();
  }

  /**
   * Copies one singleton's metadata into a temp layout: etc/config/inventory.xml and actions.xml
   * always, automation/messages.properties, apply_automation.xml and rollback_automation.xml only
   * when present, plus an empty files/ folder. Example: dstLocation /tmp/ with ID 111 and rename
   * gives /tmp/111_temp/etc/config/inventory.xml.
   */
  private static void createTempSingletonPatchForOplan(OPatchSingletonPatch osPatch, String dstLocation, boolean rename, boolean etcDirectly)
  {
    StringBuffer patchEtcConfig = new StringBuffer(osPatch.getPatchLocation());

    patchEtcConfig.append(File.separator);
    patchEtcConfig.append("etc");
    patchEtcConfig.append(File.separator);
    patchEtcConfig.append("config");
    patchEtcConfig.append(File.separator);

    StringBuffer srcInventoryXmlLoc = new StringBuffer(patchEtcConfig);
    srcInventoryXmlLoc.append("inventory.xml");

    StringBuffer srcActionXmlLoc = new StringBuffer(patchEtcConfig);
    srcActionXmlLoc.append("actions.xml");

    StringBuffer srcMessagesLoc = new StringBuffer(patchEtcConfig);
    srcMessagesLoc.append("messages.properties");

    StringBuffer srcApplyAutomationLoc = new StringBuffer(patchEtcConfig);
    srcApplyAutomationLoc.append("apply_automation.xml");

    StringBuffer srcRollbackAutomationLoc = new StringBuffer(patchEtcConfig);
    srcRollbackAutomationLoc.append("rollback_automation.xml");

    StringBuffer dstSingletonPatchLocation = new StringBuffer(dstLocation);
    // With etcDirectly the destination itself is used as the singleton root and no ID folder is
    // added.
    if (!etcDirectly) {
      dstSingletonPatchLocation.append(File.separator);
      dstSingletonPatchLocation.append(osPatch.getPatchID());
      if (rename) {
        dstSingletonPatchLocation.append("_temp");
      }
    }

    StringBuffer dstMessagesLoc = new StringBuffer(dstSingletonPatchLocation);
    dstMessagesLoc.append(File.separator);
    dstMessagesLoc.append("automation");
    dstMessagesLoc.append(File.separator);
    dstMessagesLoc.append("messages.properties");

    StringBuffer dstApplyAutomationLoc = new StringBuffer(dstSingletonPatchLocation);
    dstApplyAutomationLoc.append(File.separator);
    dstApplyAutomationLoc.append("automation");
    dstApplyAutomationLoc.append(File.separator);
    dstApplyAutomationLoc.append("apply_automation.xml");

    StringBuffer dstRollbackAutomationLoc = new StringBuffer(dstSingletonPatchLocation);
    dstRollbackAutomationLoc.append(File.separator);
    dstRollbackAutomationLoc.append("automation");
    dstRollbackAutomationLoc.append(File.separator);
    dstRollbackAutomationLoc.append("rollback_automation.xml");

    StringBuffer dstFilesLoc = new StringBuffer(dstSingletonPatchLocation);
    dstFilesLoc.append(File.separator);
    dstFilesLoc.append("files");

    // This builder is extended in place, so it must be done after the automation and files paths
    // were derived from the root above.
    dstSingletonPatchLocation.append(File.separator);
    dstSingletonPatchLocation.append("etc");
    dstSingletonPatchLocation.append(File.separator);
    dstSingletonPatchLocation.append("config");
    dstSingletonPatchLocation.append(File.separator);

    StringBuffer dstInventoryXmlLoc = new StringBuffer(dstSingletonPatchLocation);
    dstInventoryXmlLoc.append("inventory.xml");

    StringBuffer dstActionXmlLoc = new StringBuffer(dstSingletonPatchLocation);
    dstActionXmlLoc.append("actions.xml");

    SystemCall.copyFile(new File(srcInventoryXmlLoc.toString()), new File(dstInventoryXmlLoc.toString()));

    SystemCall.copyFile(new File(srcActionXmlLoc.toString()), new File(dstActionXmlLoc.toString()));

    if (new File(srcMessagesLoc.toString()).exists()) {
      SystemCall.copyFile(new File(srcMessagesLoc.toString()), new File(dstMessagesLoc.toString()));
    }

    if (new File(srcApplyAutomationLoc.toString()).exists()) {
      SystemCall.copyFile(new File(srcApplyAutomationLoc.toString()), new File(dstApplyAutomationLoc.toString()));
    }

    if (new File(srcRollbackAutomationLoc.toString()).exists()) {
      SystemCall.copyFile(new File(srcRollbackAutomationLoc.toString()), new File(dstRollbackAutomationLoc.toString()));
    }

    // Creates an empty files/ folder and throws if it still does not exist afterwards.
    File dstFile = new File(dstFilesLoc.toString());
    if (!dstFile.exists()) {
      dstFile.mkdirs();
      if (!dstFile.exists())
        throw new RuntimeException("Unable to create temporary patch location :" + dstFilesLoc);
    }
  }

  /**
   * Passes a null data-XML list so the artifact XMLs are discovered from osPatchList.
   */
  private static void createTempAutomationXmlForOplan(List<OPatchSingletonPatch> osPatchList, String srcPatchLocation, String dstPatchLocation, List<String> filterPatchID, boolean apply, boolean applyAutomation)
  {
    createTempAutomationXmlForOplan(osPatchList, srcPatchLocation, dstPatchLocation, null, filterPatchID, apply, applyAutomation);
  }

  /**
   * Chooses apply_automation.xml or rollback_automation.xml in both folders and returns quietly
   * when the source is absent. It then merges the data XMLs into the destination through
   * OMSAutomationXMLHandler and records the output in the OMS log map under the "temp" key.
   * Validation and JAXB errors are wrapped in a RuntimeException.
   */
  private static void createTempAutomationXmlForOplan(List<OPatchSingletonPatch> osPatchList, String srcPatchLocation, String dstPatchLocation, List<String> originalDataXmlList, List<String> filterPatchID, boolean apply, boolean applyAutomation)
  {
    StringBuffer dstAutomationXmlLocation = new StringBuffer(dstPatchLocation);
    dstAutomationXmlLocation.append(File.separator);

    StringBuffer srcAutomationXmlLocation = new StringBuffer(srcPatchLocation);
    srcAutomationXmlLocation.append(File.separator);

    if (applyAutomation) {
      dstAutomationXmlLocation.append("apply_automation.xml");

      srcAutomationXmlLocation.append("apply_automation.xml");
    }
    else {
      dstAutomationXmlLocation.append("rollback_automation.xml");

      srcAutomationXmlLocation.append("rollback_automation.xml");
    }

    File srcAutomationXml = new File(srcAutomationXmlLocation.toString());

    if (!srcAutomationXml.exists()) {
      return;
    }

    // A caller-supplied list is used as it is; filterPatchID applies only when the list is
    // discovered here.
    if (originalDataXmlList == null) {
      originalDataXmlList = new ArrayList<String>();
      for (OPatchSingletonPatch osPatch : osPatchList)
      {
        // A null filter keeps every singleton. Otherwise a singleton is skipped unless its
        // patch-object ID is listed.
        if ((filterPatchID != null) && (!filterPatchID.contains(osPatch.getPatchObject().getPatchId())))
          continue;
        StringBuffer osPatchDataXmlLoc = new StringBuffer(osPatch.getPatchLocation());
        osPatchDataXmlLoc.append(File.separator);
        osPatchDataXmlLoc.append("etc");
        osPatchDataXmlLoc.append(File.separator);
        osPatchDataXmlLoc.append("config");
        osPatchDataXmlLoc.append(File.separator);

        // Same name choice as the inspection methods: downtime or predowntime artifact under NZDT,
        // artifact_apply.xml otherwise, and artifact_rollback.xml for rollback. Absent files are
        // left out of the merge.
        if (applyAutomation) {
          if (OPatchOMSEnv.isNZDTMode()) {
            if (OPatchOMSEnv.isDowntimeMode())
              osPatchDataXmlLoc.append("artifact_downtime_apply.xml");
            else
              osPatchDataXmlLoc.append("artifact_predowntime_apply.xml");
          }
          else {
            osPatchDataXmlLoc.append("artifact_apply.xml");
          }
        }
        else
        {
          osPatchDataXmlLoc.append("artifact_rollback.xml");
        }

        File dataXml = new File(osPatchDataXmlLoc.toString());
        if (dataXml.exists()) {
          originalDataXmlList.add(osPatchDataXmlLoc.toString());
        }
      }
    }

    String[] originalDataXmls = new String[originalDataXmlList.size()];
    originalDataXmlList.toArray(originalDataXmls);
    File dstAutomationXml = new File(dstAutomationXmlLocation.toString());
    // The automation folder may not exist yet in the temp patch, so the parent is created before
    // the handler writes the file.
    if (!dstAutomationXml.getParentFile().exists()) {
      dstAutomationXml.getParentFile().mkdirs();
    }
    try
    {
      OMSAutomationXMLHandler.generateAutomationXml(srcAutomationXmlLocation.toString(), originalDataXmls, dstAutomationXmlLocation.toString(), applyAutomation);

      // Registered against the home from NodeUtils.getCoreOracleHome() with the "temp" tag.
      OPatchOMSEnv.getOMSOHLogMap().add(NodeUtils.getCoreOracleHome(), dstAutomationXmlLocation.toString(), "temp");
    }
    catch (AutomationXMLValidationException e)
    {
      throw new RuntimeException(e); } catch (OMSDataXMLValidationException e) {
      throw new RuntimeException(e); } catch (JAXBException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * For each recorded backup whose file still exists, copies it back to its mapped location and
   * deletes the backup; entries whose backup file is gone are skipped. The map itself is not
   * cleared, so a second call finds no files to restore.
   */
  public static void copyBackAutomationXmlFiles()
  {
    for (String srcFileLocation : backupAutomationFileMap.keySet()) {
      File srcFile = new File(srcFileLocation);
      File dstFile = new File(backupAutomationFileMap.get(srcFileLocation));

      if (srcFile.exists()) {
        SystemCall.copyFile(srcFile, dstFile);
        srcFile.delete();
      }
    }

    // no backup directory was ever recorded, so there is nothing to remove
    if (backupAutomationDir == null)
      return;

    // File.delete removes a directory only when it is empty, and the result is ignored, so a
    // folder that still holds files is left in place.
    File srcDir = new File(backupAutomationDir);
    if (srcDir.exists())
      srcDir.delete();
  }
}
