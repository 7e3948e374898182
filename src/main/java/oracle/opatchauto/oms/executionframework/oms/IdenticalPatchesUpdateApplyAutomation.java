/*
 * Tags installed patches with the system patch ID taken from OPatchOMSEnv, in the inventory of the
 * core Oracle home named by the vertex. The IDs are the session's skip patch IDs, then the
 * sub-patch IDs of the composite patches among the vertex's patch_objects, without duplicates and
 * in first-seen order. Report mode logs the list and stops. An ID not installed in the core home
 * is logged and skipped; any other failure sets the error code and is rethrown.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.ESysPatchMetadataCommit;
import oracle.opatchauto.oms.OMSErrorCodeResID;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class IdenticalPatchesUpdateApplyAutomation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public IdenticalPatchesUpdateApplyAutomation()
  {
    super("Update the system patch ID of the identical patches");
  }

  @Override
  public void visit(Object vertex, Object context)
  {
    if ((vertex instanceof GraphVertex))
    {
      GraphVertex gv = (GraphVertex)vertex;
      Thread t = null;
      if ((context != null) && ((context instanceof Thread)))
      {
        t = (Thread)context;
      }
      String coreOH = (String)gv.getAttributes().getAttribute("SET_CORE_HOME");
      OPatchPatch[] po = (OPatchPatch[])gv.getAttributes().getAttribute("patch_objects");
      String eSysPatchID = OPatchOMSEnv.getESysPatchID();

      // the installed patches identical to sub-patches of the system patch, and the
      // sub-patches of its composite patches, now belong to the system patch
      List<String> patchIDs = new ArrayList<String>();
      // The contains checks keep only the first occurrence; for example, skip IDs [A, B] and
      // composite sub-patches [B, C] give [A, B, C].
      String[] skipPatchIDs = OPatchOMSEnv.getSkipPatchIDs();
      if (skipPatchIDs != null) {
        for (String id : skipPatchIDs) {
          if (!patchIDs.contains(id))
            patchIDs.add(id);
        }
      }
      // Without patch_objects, only the skip IDs are updated.
      if (po != null) {
        for (String id : OMSSessionHelper.getCompositeSubPatchIds(po)) {
          if (!patchIDs.contains(id))
            patchIDs.add(id);
        }
      }

      StringBuffer buff = new StringBuffer("");
      if(OPatchOMSEnv.isReport())
        buff.append("[REPORT] ");
      // The list prints in bracket form, for example "[A, B, C]".
      buff.append(OLogger.getString("OUI-68070", new Object[] { eSysPatchID, patchIDs.toString() }));
      OPatchAutoLogger.println(buff.toString());
      OPatchAutoLogger.println(buff.toString(), t);

      if(OPatchOMSEnv.isReport())
        return;

      try {
        for (String patchID : patchIDs) {
          // The lookup is given only the core home; null means the patch is not installed there.
          String oh = ESysPatchMetadataCommit.getCorrectOracleHomePath(new String[] { coreOH }, patchID);
          if (oh == null) {
            OPatchAutoLogger.println("Patch \"" + patchID + "\" is not installed in \"" + coreOH + "\"; its system patch ID is not updated.", t);
            continue;
          }
          // A failure ends the loop; updates already made for earlier IDs are not undone here.
          ESysPatchMetadataCommit.updateESysPatchMetadata(eSysPatchID, oh, patchID);
          OPatchAutoLogger.println("System patch ID \"" + eSysPatchID + "\" is recorded for patch \"" + patchID + "\".", t);
        }
      }
      catch (Exception e) {
        OPatchAutoLogger.error(e.getMessage());
        OPatchAutoLogger.error(e.getMessage(), t);
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_IDENTICAL_PATCHES_UPDATE_FAILED);
        throw new RuntimeException(e.getMessage());
      }
    }
  }
}
