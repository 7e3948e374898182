/*
 * Before the admin server runs, checks whether patching would touch files or services in use. It
 * turns the vertex's patch map into a list of patches and asks the OPatch target for an apply
 * report or a rollback report on the whole list at once. It then reads two prerequisite results:
 * active files and executables, and Windows services from the Oracle home. If either has status
 * code 1, every patch in the list is recorded as locked and the step throws. An error while
 * building the report sets the same prerequisite-failed code before it is rethrown.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSErrorCodeResID;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMap;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class AdminServerLockPrerequisite extends OperationErrorHandler implements NodeExecuteVisitor
{
  public AdminServerLockPrerequisite()
  {
    super("Check files and services locked by the GCDomain admin server on windows platform");
  }

  @Override
  public void visit(Object vertex, Object context)
  {
    // Vertices that are not GraphVertex are skipped. The context counts as the logging thread only
    // when it is a Thread.
    if ((vertex instanceof GraphVertex))
    {
      GraphVertex gv = (GraphVertex)vertex;
      Thread t = null;
      if ((context != null) && ((context instanceof Thread)))
      {
        t = (Thread)context;
      }
      Attributes attr = gv.getAttributes();
      // Any ActionType other than "apply", including null, takes the rollback branch below.
      String actionType = (String)attr.getAttribute("ActionType");

      OPatchAutoLogger.println(OLogger.getString("OUI-68041"));

      List<String> lockedPatchList = new ArrayList<String>();
      try
      {
        // Opened inside the try block, so the finally block closes this log even when building the
        // report fails.
        NodeUtils.initLogFile("AdminServerLockPrerequisite", OLogger.getFormatTimeStamp(), t, false, false);

        OPatchTarget ot = OPatchOMSEnv.getOPatchTarget();
        List<OPatchPatch> patches = new ArrayList<OPatchPatch>();
        IAnalysisReport report = null;
        if ("apply".equals(actionType))
        {
          OracleHomePatchMap map = (OracleHomePatchMap)attr.getAttribute("PATCH_OH_MAP");
          // Patches of every home go into one list and one report; the same patch under two homes
          // is added twice.
          for (String oh : map.getAllHomes())
          {
            for (OPatchPatch po : map.getOPatchPatches(oh))
            {
              // A new OPatchPatch is built from each patch location instead of reusing the map's
              // object.
              patches.add(new OPatchPatch(po.getPatchLocation()));
            }
          }
          report = ot.NApplyReport(patches.toArray(new OPatchPatch[patches.size()]), new OPatchNApplyOptions(false, false));
        }
        else
        {
          // For rollback, the map goes from an Oracle home to the IDs of installed patches, and
          // each ID is looked up as an active patch in the OPatch context.
          HashMap<String, LinkedList<String>> map = (HashMap<String, LinkedList<String>>)attr.getAttribute("ROLLBACK_PATCH_OH_MAP");
          OPatchContext oc = OPatchOMSEnv.getOPatchContext();
          for (String oh : map.keySet())
          {
            for (String patchID : map.get(oh))
            {
              patches.add(oc.getInstalledActivePatch(patchID));
            }
          }
          report = ot.NRollbackReport(patches.toArray(new OPatchPatch[patches.size()]));
        }

        // The files and services of the Oracle home the patches touch are in use
        // while the admin server runs
        HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> results = report.getPrereqResults();
        // A null result map flags nothing, and the check passes.
        if (results != null)
        {
          for (OPatchPatchPrereq prereq : results.keySet())
          {
            // Only these two checks count, and only with status code 1. Because the report covers
            // all patches together, one failing check marks the whole list: patches 111 and 222
            // with busy files give [111, 222].
            if ((prereq == OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES
                 || prereq == OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME)
                && results.get(prereq).getStatusCode() == 1)
            {
              OPatchAutoLogger.println(results.get(prereq).toString(), t);
              for (OPatchPatch p : patches)
              {
                // The contains test keeps each ID once when both checks fail or an ID repeats.
                if (!lockedPatchList.contains(p.getPatchId()))
                  lockedPatchList.add(p.getPatchId());
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        // Report errors set the prerequisite-failed code, print [FAILED] to the thread log, and
        // keep the original exception as the cause.
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_PATCH_PREREQ_FAILED);
        OPatchAutoLogger.println("[FAILED]\n", t);
        throw new RuntimeException(e);
      }
      finally
      {
        NodeUtils.closeLogFile(t);
      }

      // Checked after the finally block, so the step log is already closed. The message lists the
      // IDs, for example [111, 222], in the main log.
      if (lockedPatchList.size() != 0)
      {
        String msg = "Files or services of patch(es) " + lockedPatchList.toString() + " are locked by the running GCDomain admin server.";
        OPatchAutoLogger.println(msg);
        OPatchAutoLogger.println(OLogger.getString("OUI-68042"));
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_PATCH_PREREQ_FAILED);
        throw new RuntimeException(msg);
      }
      // Reached only when no patch was flagged, and printed to the main log.
      OPatchAutoLogger.println("No file or service is locked by the GCDomain admin server. [PASSED]\n");
    }
  }
}
