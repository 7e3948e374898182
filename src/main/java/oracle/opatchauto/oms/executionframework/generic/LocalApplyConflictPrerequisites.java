/*
 * For each Oracle home in the vertex's PATCH_OH_MAP, visit asks the OPatch context which applied
 * patches would have to be rolled back to apply that home's patches. It passes those patches to
 * conflictDetect together with the home's applied patch entries from ESysPatchMetadataCommit.
 * Homes with conflicts add their lists to per-type totals, and homes without conflicts record
 * their rollback patch ids. After all homes are processed, any conflict makes printErrorMsg print
 * one message per conflict type and the operation fail. Otherwise the id map goes to
 * NodeUtils.addOhRollbackPatchIDsMap. Failures mark the handler unsuccessful, set the
 * auto-rollback error code and are rethrown as RuntimeException, and setDone(true) runs on every
 * GraphVertex path.
 */
package oracle.opatchauto.oms.executionframework.generic;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;
import java.util.logging.Level;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.ESysPatchMetadataCommit;
import oracle.opatchauto.oms.OMSErrorCodeResID;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.MapPatchEntry;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMap;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * For every Oracle home, determines which applied patches would have to be rolled back
 * for the patches being applied. If any of them cannot be rolled back automatically,
 * an error message is printed and the operation fails; otherwise the patches to be
 * rolled back are recorded per Oracle home.
 */

public class LocalApplyConflictPrerequisites extends OperationErrorHandler implements NodeExecuteVisitor {

    /**
     * Keys for grouping conflicting patch entries. conflictDetect assigns only
     * NONAUTOONEPATCH_CONFLICT_WITH_AUTOSINGLETON and SINGLETON_CONFLICT_WITH_AUTOSINGLETON, while
     * printErrorMsg has a message branch for all four.
     */
    enum ConflictType {
        ONEPATCH_CONFLICT_WITH_AUTOONEPATCH,//a autoonepatch rollback(a = b + c) contains a onepatch which has been applied.
                                            //the onepatch is not a part of some autosingleton catalog(a = b + c).
               
        SINGLETON_CONFLICT_WITH_AUTOSINGLETON, //a singleton patch (a = b)has been applied,but patch(s) (b)which is above singleton patch is missing in autosingleton catalog(a = b + c).
                                               //selected autosingleton patch(s) could be applied on autosingleton patch(s) which has been applied.
        SINGLETON_CONFLICT_WITH_AUTOONEPATCH,//a singleton patch (a = b)has been applied,patch(s) (b)which is above singleton patch is missing in autoonepatch catalog(a = b + c).
                                             //selected autoonepatch patch(s) could be applied on autosingleton patch(s) which has been applied.  
        NONAUTOONEPATCH_CONFLICT_WITH_AUTOSINGLETON//autosingleton case,patch(s) which is above command patch is missing in autosingleton catalog.
                                                   //selected autosingleton patch(s) could be applied on autoonepatch patch(s) which has been applied.
    }




    public LocalApplyConflictPrerequisites() {
        super("Conflict detection for apply patch");
    }


    /**
     * A missing PATCH_OH_MAP makes getAllHomes throw inside the try, so it ends as the same
     * wrapped RuntimeException as any other failure. A non-GraphVertex node is rejected by the
     * else branch at the end.
     */
    public void visit(Object nodeObject, Object threadObject) {
        if (nodeObject instanceof GraphVertex) {
            GraphVertex gv = (GraphVertex) nodeObject;
            OracleHomePatchMap map = (OracleHomePatchMap)
            gv.getAttributes().getAttribute("PATCH_OH_MAP");
            // coreOH is used only to build the lspatches command shown in the error messages.
            String coreOH = (String) gv.getAttributes().getAttribute("SET_CORE_HOME");
           
            try {
                StringBuffer warningPatchesBuff=new StringBuffer("");
                // Reset for each home; it holds that home's patch ids, each followed by a space,
                // for example "111 222 ".
                StringBuffer patches=new StringBuffer();
                StringBuffer conflictHomesPatches=new StringBuffer();
                String[] oracleHomes = map.getAllHomes();
                // Applied patch entries keyed first by Oracle home and then by patch id. A home
                // missing from this map makes conflictDetect report no conflicts for it.
                HashMap<String, HashMap<String, MapPatchEntry>> ohOMSPatchEntryMap =
                        ESysPatchMetadataCommit.getRelatedAppliedPatchEntryOHMap(map);
                HashMap<String, LinkedList<String>> ohRollbackPatchIDsMap=new HashMap<String, LinkedList<String>>();
                HashMap<String, HashMap<ConflictType,LinkedList<MapPatchEntry>>> ohConflictPatchesMap=
                        new HashMap<String, HashMap<ConflictType,LinkedList<MapPatchEntry>>>();
                // Merges the conflict lists of every home by type; only this merged map is used
                // for the final messages.
                HashMap<ConflictType,LinkedList<MapPatchEntry>> allConflictPatches=
                new HashMap<ConflictType,LinkedList<MapPatchEntry>>();


                for (int i = 0; i < oracleHomes.length; i++) {
                    OPatchPatch[] ohPatches = map.getOPatchPatches(oracleHomes[i]);
                    // Each patch is rebuilt from its patch location, and these new objects are
                    // passed to getDeltaPatchesToRollBack.
                    OPatchPatch[] patch = new OPatchPatch[ohPatches.length];
                    patches=new StringBuffer();
                    for (int j = 0; j < patch.length; j++) {
                        String patchLoc = ohPatches[j].getPatchLocation();
                        patch[j] = new OPatchPatch(patchLoc);
                        patches.append(ohPatches[j].getPatchId()+" ");
                    }
                    OPatchContext oc = OPatchOMSEnv.getOPatchContext();
                    OPatchOMSEnv.getOPatchTarget();
                    try {
                      
                        // The per-home message, formatted with the home path, goes to the log and,
                        // when a Thread is supplied, to that thread's log at INFO level.
                        String s = OLogger.getString("OUI-67991", new Object[]{oracleHomes[i]});
                        
                        OLogger.printlnOnLog(s);
                        if (threadObject != null && threadObject instanceof Thread) {
                            Thread t = (Thread) threadObject;
                            OLogger.writeLog(t, Level.INFO.intValue(), s);

                        }
                        
                        // null means nothing must be rolled back for this home, so the home is
                        // neither a conflict nor recorded in the rollback map.
                        OPatchPatch[] rollbackPatches = oc.getDeltaPatchesToRollBack(patch);
                        if (rollbackPatches != null) {
                            HashMap<ConflictType,LinkedList<MapPatchEntry>> conflictPatches=
                                conflictDetect(rollbackPatches,ohOMSPatchEntryMap.get(oracleHomes[i]));
                            if(!conflictPatches.isEmpty()){
                                ohConflictPatchesMap.put(oracleHomes[i], conflictPatches);
                                // The home's patch ids are appended to the text later shown by the
                                // singleton-conflict messages; the ids of all conflicting homes
                                // are concatenated.
                                conflictHomesPatches.append(patches);
                                Set<ConflictType> conflictTypeSet=conflictPatches.keySet();
                                for(ConflictType conflictType:conflictTypeSet){
                                    LinkedList conflictPatchList=conflictPatches.get(conflictType);
                                    // Example: home A yields type X with [p1] and home B yields
                                    // type X with [p2]. A's list object is stored and p2 is
                                    // appended to it, giving [p1, p2]. Because that list is the
                                    // same object held in ohConflictPatchesMap for A, it grows
                                    // there too.
                                    if(allConflictPatches.get(conflictType)!=null){
                                       allConflictPatches.get(conflictType).addAll(conflictPatchList);
                                     
                                    }else{
                                        allConflictPatches.put(conflictType,conflictPatchList);
                                    }
                                }
                            }else{
                                //no conflicts in this home: record the patches to be rolled back automatically
                                LinkedList<String> ids=new LinkedList<String>();
                                StringBuffer idStr=new StringBuffer("");
                                // Example: rollback patches 101 and 102 give idStr " 101 102", and
                                // the log line reads "patch(es) 101 102 will be auto rollbacked".
                                for (int j = 0; j < rollbackPatches.length; j++) {
                                    String id=rollbackPatches[j].getPatchId();
                                    idStr.append(" "+id);
                                    ids.add(id);
                                }
                                // An empty rollback array leaves this home out of the map and
                                // writes no log line.
                                if(!ids.isEmpty()){
                                    ohRollbackPatchIDsMap.put(oracleHomes[i],ids);
                                    OLogger.printlnOnLog("patch(es)"+idStr+" will be auto rollbacked");
                                }
                            
                            }
                        }
                    } catch (Throwable t) {
                        setVertex((GraphVertex) nodeObject);
                        setSuccess(false);

                        // The replacement carries only the message. The original stack trace is
                        // copied onto it rather than being attached as a cause.
                        RuntimeException re = new RuntimeException(t.getMessage());
                        re.setStackTrace(t.getStackTrace());
                        setExceptionTrace(re);

                        throw(re);
                    }
                }
                // Checked only after the loop, so every conflicting home contributes its patches
                // to the message before the operation fails.
                if(!ohConflictPatchesMap.isEmpty()){
                    printErrorMsg(allConflictPatches,coreOH,conflictHomesPatches.toString().trim());
                    // This checked Exception is caught by the outer catch and converted to a
                    // RuntimeException with the same message.
                    throw new Exception("some patches can't be auto rollbackable");
                }
                   // Reached only when no home had a conflict; the map may be empty when no home
                   // needs a rollback.
                   NodeUtils.addOhRollbackPatchIDsMap(ohRollbackPatchIDsMap);

            } catch (Throwable t) {
                setVertex((GraphVertex) nodeObject);
                setSuccess(false);

                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                setExceptionTrace(re);
                throw(re);
            }
            finally{
               // The auto-rollback error code is set only when a catch has marked the handler
               // unsuccessful, while setDone(true) runs on every path.
               if(!isSuccess()){
                   setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_AUTO_ROLLBACK_PREREQ_FAILED);
               }
                setDone(true);
             
            }

        } else {
            throw new RuntimeException("Parameter <v1> for <LocalApplyPrerequisites> is not a GraphVertex.");
        }
    }

  /**
   * Finds the patches to be rolled back that cannot be rolled back automatically.
   *
   * @param rollbackPatches patches that would have to be rolled back
   * @param idOMSPatchEntryMap applied patch entries by patch id
   * @return conflicting patch entries grouped by conflict type
   */
  public HashMap<ConflictType,LinkedList<MapPatchEntry>> conflictDetect(OPatchPatch[] rollbackPatches,HashMap<String,MapPatchEntry> idOMSPatchEntryMap) {
      // Only rollback patches that have an applied entry under their id can be conflicts. The
      // result is empty when none qualify, and visit treats an empty result as no conflict.
      HashMap<ConflictType,LinkedList<MapPatchEntry>> conflictPatches=
              new HashMap<ConflictType,LinkedList<MapPatchEntry>>();
      // A home with no applied entries yields an empty result, so all of its rollback patches are
      // treated as auto-rollbackable.
      if (idOMSPatchEntryMap==null) {
          return conflictPatches;
      }


      // The session-wide auto flag is compared with each entry's own isAuto flag.
      boolean auto= OPatchOMSEnv.getisAuto();
      StringBuffer warningPatchesBuff=new StringBuffer("");

    // Decision per patch: no entry or a bundle entry gives no conflict, and a non-bundle entry
    // conflicts only when isAuto is true and the session flag is false. Example: a non-bundle
    // entry with isAuto true in a non-auto session becomes
    // NONAUTOONEPATCH_CONFLICT_WITH_AUTOSINGLETON when the ESys patch id list is non-empty, and
    // SINGLETON_CONFLICT_WITH_AUTOSINGLETON when it is empty.
    for (int j = 0; j < rollbackPatches.length; j++) {
        OPatchPatch patch = rollbackPatches[j];
        String id =patch.getPatchId();
        ConflictType conflictType=null;
        MapPatchEntry omsPatchEntry=idOMSPatchEntryMap.get(id);
        if(omsPatchEntry!=null){
            if(!(OPatchOMSEnv.getESysPatchIDList().isEmpty())){
                if(omsPatchEntry.isBundle()){
                    //bundle patches are not treated as conflicts
                   
                }else{//bellow codes is used to check validate of rollbacklist for onepatch(applied)
                        if(omsPatchEntry.isAuto() && !auto){
                          conflictType=ConflictType.NONAUTOONEPATCH_CONFLICT_WITH_AUTOSINGLETON;
                        }
                }
            }else{
                    if(omsPatchEntry.isBundle()){
                       //bundle patches are not treated as conflicts
                      }else{
                           if(omsPatchEntry.isAuto() && !auto){
                           conflictType=ConflictType.SINGLETON_CONFLICT_WITH_AUTOSINGLETON;//Singleton conflicts singleton.
                        }
                   }
              }
            }

       // The list for a type is created on its first conflict; later conflicts of that type are
       // appended in rollback-patch order.
       if(conflictType!=null){
           if(conflictPatches.get(conflictType)==null){
               LinkedList<MapPatchEntry> patchEntryList=new LinkedList<MapPatchEntry>();
               patchEntryList.add(omsPatchEntry);
               conflictPatches.put(conflictType,patchEntryList);
            }else{
               conflictPatches.get(conflictType).add(omsPatchEntry);
            }
         }
      }
      
      return conflictPatches;
      
    }



    /**
     * Example: coreOH "/u01/oms" on a "/" separator system gives "/u01/oms/OPatch/opatch
     * lspatches".
     */
    public String getLsPatchesCmdStr(String coreOH){
        StringBuffer builder = new StringBuffer(coreOH);
        builder.append(File.separator).append("OPatch").append(File.separator).append("opatch ");
        builder.append("lspatches");
        return builder.toString();
    }

    //print suggestion to user,tell user which patch cannot be auto rollback.
    public void printErrorMsg(HashMap<ConflictType,LinkedList<MapPatchEntry>> conflictTypePatchMap,String coreOH,String patches){
        StringBuffer message=new StringBuffer("");
        Set<ConflictType> conflictTypeSet=conflictTypePatchMap.keySet();
        for(ConflictType conflictType:conflictTypeSet){
            LinkedList conflictPatchList=conflictTypePatchMap.get(conflictType);
            ListIterator patchEntries = conflictPatchList.listIterator(0);
            if(patchEntries!=null && conflictType==ConflictType.ONEPATCH_CONFLICT_WITH_AUTOONEPATCH){
                // The ids are joined with single spaces and no trailing space; entries 11 and 22
                // give "11 22".
                StringBuffer ids=new StringBuffer("");
                while(patchEntries.hasNext()){
                    MapPatchEntry patch=(MapPatchEntry)patchEntries.next();
                    ids.append(patch.getPatchID());
                    if(patchEntries.hasNext()){
                        ids.append(" ");
                    }
                }

                // This message gets the conflicting ids and the lspatches command for the core
                // home.
                String s = OLogger.getString("OUI-67989", new Object[]{ids.toString().trim(),getLsPatchesCmdStr(coreOH)});
                OLogger.println(s);
            }else if(patchEntries!=null && conflictType==ConflictType.NONAUTOONEPATCH_CONFLICT_WITH_AUTOSINGLETON){
                StringBuffer ids=new StringBuffer("");
                while(patchEntries.hasNext()){
                    MapPatchEntry patch=(MapPatchEntry)patchEntries.next();
                    ids.append(patch.getPatchID());
                    if(patchEntries.hasNext()){
                        ids.append(" ");
                    }
                }
                // This message gets only the conflicting ids.
                String s = OLogger.getString("OUI-67987", new Object[]{ids.toString().trim()});
                OLogger.println(s);
            }else if(patchEntries!=null && conflictType==ConflictType.SINGLETON_CONFLICT_WITH_AUTOONEPATCH){
                StringBuffer ids=new StringBuffer("");
                while(patchEntries.hasNext()){
                     MapPatchEntry patch=(MapPatchEntry)patchEntries.next();
                     ids.append(patch.getPatchID());
                    if(patchEntries.hasNext()){
                        ids.append(" ");
                    }
                }
                // This message gets the patch ids of the conflicting homes, the conflicting ids
                // and the lspatches command.
                String s = OLogger.getString("OUI-67988", new Object[]{patches.trim(),ids.toString().trim(),getLsPatchesCmdStr(coreOH)});
                OLogger.println(s);
            }else if(patchEntries!=null && conflictType==ConflictType.SINGLETON_CONFLICT_WITH_AUTOSINGLETON){
                StringBuffer ids=new StringBuffer("");
               while(patchEntries.hasNext()){
                    MapPatchEntry p=(MapPatchEntry)patchEntries.next();
                    ids.append(p.getPatchID());
                     if(patchEntries.hasNext()){
                         ids.append(" ");
                     }
               }
                // This message gets the conflicting ids followed by the patch ids of the
                // conflicting homes.
                String s = OLogger.getString("OUI-67990", new Object[]{ids.toString().trim(),patches.trim()});
                OLogger.println(s);
            }
        }
    }

    public String toString() {
        return super.toString();
    }

}
