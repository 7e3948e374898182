package oracle.opatchauto.oms.nodeframework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.opatch.opatchsdk.OPatchComponent;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.ESysPatchMetadataCommit;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.invoperation.OMSInstalledComponent;
import oracle.opatchauto.oms.invoperation.OMSInventorySession;
import oracle.opatchauto.oms.invoperation.OMSOracleHomes;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.syspatchrep.Applicability;
import oracle.opatchauto.oms.syspatchrep.OHRep;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;

/**
 * Keeps, for the session, which patches go to which Oracle home: the apply map of
 * the patches to be applied, the patch ID to Oracle home map of the patches whose
 * automation gets committed, the patches whose prerequisite checks failed and the
 * Oracle home of every sub-patch compatible with the OMS. It also collects the
 * patching and deployment details and the patching commands of the session.
 */
public class OracleHomePatchMapUtil
{
    /** Details of the patching and deployment steps of the session */
    public static StringBuffer patchAndDeploymentDetail = new StringBuffer();

    /** The OPatch commands of the session */
    public static List<String> modifiedPatchingStepCommands = new ArrayList<String>();

    /** The OPatch commands of every patch rolled back automatically, by patch ID */
    public static Map<String, List<String>> modifiedPatchingStepCommandsForAutoRollback =
        new LinkedHashMap<String, List<String>>();

    // the patches to be applied and their Oracle homes
    static OracleHomePatchMap applyPatchOHMap = null;

    // patch ID -> Oracle home of the patches whose automation is committed
    private static Map<String, String> omsPatchMap = new LinkedHashMap<String, String>();

    // patches whose prerequisite checks failed
    private static List<String> failurePatchList = new ArrayList<String>();

    // sub-patch -> Oracle home it is compatible with
    private static Map<OPatchPatch, String> compatibleHomeMap = new HashMap<OPatchPatch, String>();

    /**
     * Maps the patches to be applied to their Oracle homes and keeps the map for the
     * session; the patches are also the ones whose automation gets committed. No
     * patch of the new map has failed its prerequisite checks yet.
     *
     * @param po patches to be applied
     * @param refOH OMS Oracle home
     * @return OracleHomePatchMap
     */
    public static OracleHomePatchMap getApplyPatchOHMap(OPatchPatch[] po, String refOH)
    {
        OracleHomePatchMap map = new OracleHomePatchMap();
        omsPatchMap.clear();
        failurePatchList.clear();
        if (po != null)
        {
            for (OPatchPatch patch : po)
            {
                String oh = getCorrespondingOracleHomePath(patch);
                if (oh == null || oh.equals(""))
                {
                    oh = refOH;
                }
                map.add(patch, oh);
                omsPatchMap.put(patch.getPatchId(), oh);
            }
        }
        OLogger.debug("OracleHomePatchMapUtil::getApplyPatchOHMap(): " + map.toString());
        applyPatchOHMap = map;
        return map;
    }

    /**
     * Takes the patches of an Oracle home out of the apply map after their
     * prerequisite checks failed.
     *
     * @param oracleHome Oracle home
     */
    public static void removeApplyPatchObject(String oracleHome)
    {
        if (applyPatchOHMap == null)
        {
            return;
        }
        OPatchPatch[] removed = applyPatchOHMap.remove(oracleHome);
        for (OPatchPatch patch : removed)
        {
            omsPatchMap.remove(patch.getPatchId());
            if (!failurePatchList.contains(patch.getPatchId()))
            {
                failurePatchList.add(patch.getPatchId());
            }
        }
    }

    /**
     * @return true if no patch failed its prerequisite checks
     */
    public static boolean isFailurePatchListEmpty()
    {
        return failurePatchList.isEmpty();
    }

    /**
     * @return patch ID -> Oracle home of the patches whose automation is committed
     */
    public static Map<String, String> getOMSPatchMap()
    {
        return omsPatchMap;
    }

    /**
     * Forgets the patches of an earlier run: the apply map, the commit map and the failures.
     */
    public static void resetOMSPatchMap()
    {
        omsPatchMap.clear();
        failurePatchList.clear();
        applyPatchOHMap = null;
    }

    /**
     * The installed patches to roll back for the given patch IDs, each with the
     * other members of its system patch.
     *
     * @param refOH OMS Oracle home
     * @param patchIDs patch IDs
     * @return Oracle home -> patch IDs
     */
    public static HashMap<String, LinkedList<String>> getRollbackPatchOHMap(String refOH, String[] patchIDs)
    {
        return getRollbackPatchOHMap(refOH, patchIDs, true);
    }

    /**
     * The installed patches to roll back for the given patch IDs.
     *
     * @param refOH OMS Oracle home
     * @param patchIDs patch IDs
     * @param withSystemPatchMembers true to add the other members of each patch's
     *        system patch, false for the given patches only (automatic rollback)
     * @return Oracle home -> patch IDs
     */
    public static HashMap<String, LinkedList<String>> getRollbackPatchOHMap(String refOH, String[] patchIDs,
                                                                            boolean withSystemPatchMembers)
    {
        HashMap<String, LinkedList<String>> m = new HashMap<String, LinkedList<String>>();
        if (patchIDs == null)
        {
            return m;
        }
        String[] oracleHomes = new String[] { refOH };
        for (String patchID : patchIDs)
        {
            if (withSystemPatchMembers)
            {
                merge(m, getRollbackPatchOHMap(refOH, patchID));
            }
            else
            {
                String oh = ESysPatchMetadataCommit.getCorrectOracleHomePath(oracleHomes, patchID);
                if (oh != null)
                {
                    HashMap<String, LinkedList<String>> single = new HashMap<String, LinkedList<String>>();
                    single.put(oh, new LinkedList<String>(Arrays.asList(patchID)));
                    merge(m, single);
                }
            }
        }
        return m;
    }

    /**
     * The installed patch and the other members of its system patch.
     *
     * @param oracleHome OMS Oracle home
     * @param patchID patch ID (a sub-patch or the system patch)
     * @return Oracle home -> patch IDs, empty if the patch is not installed
     */
    public static HashMap<String, LinkedList<String>> getRollbackPatchOHMap(String oracleHome, String patchID)
    {
        return ESysPatchMetadataCommit.getRollbackPatchOracleHomeMap(OPatchOMSEnv.getESysPatchIDList(),
                                                                     new String[] { oracleHome }, patchID);
    }

    /**
     * The installed patch and the other members of its system patch, whose automation
     * is to be committed; they are kept for the commit.
     *
     * @param oracleHome OMS Oracle home
     * @param patchID patch ID (a sub-patch or the system patch)
     * @return Oracle home -> patch IDs, empty if the patch is not installed
     */
    public static HashMap<String, LinkedList<String>> getCommitPatchOHMap(String oracleHome, String patchID)
    {
        HashMap<String, LinkedList<String>> m =
            ESysPatchMetadataCommit.getCommitPatchOracleHomeMap(OPatchOMSEnv.getESysPatchIDList(),
                                                                new String[] { oracleHome }, patchID);
        for (String oh : m.keySet())
        {
            for (String id : m.get(oh))
            {
                omsPatchMap.put(id, oh);
            }
        }
        return m;
    }

    /**
     * The patches installed in the platform home.
     *
     * @param platformHome OMS Oracle home
     * @return Oracle home -> installed patches
     * @throws Exception if the inventory of the home can't be read
     */
    public static Map<String, List<OPatchPatch>> getPatchesOHMap(String platformHome) throws Exception
    {
        Map<String, List<OPatchPatch>> m = new HashMap<String, List<OPatchPatch>>();
        OPatchContext oc = OPatchContext.getInstance(platformHome, OPatchOMSEnv.getGlobalInvPtrLoc());
        m.put(platformHome, new ArrayList<OPatchPatch>(Arrays.asList(oc.getInstalledActivePatches())));
        return m;
    }

    /**
     * A sub-patch is compatible with the platform home when the home has the component
     * (name and version) the sub-patch patches; it then becomes applicable to that home.
     * Otherwise it stays not applicable (its plug-in is not deployed).
     *
     * @param platformHome OMS Oracle home
     * @param subPatch sub-patch
     * @param omsInvSession inventory of the home, read
     */
    public static void loadCompatibleHomeForSubPatch(String platformHome, SubPatch subPatch,
                                                     OMSInventorySession omsInvSession)
    {
        OPatchPatch patch = subPatch.getOPatchPatch();
        OMSOracleHomes[] homes = omsInvSession.getOracleHomes();
        if (patch == null || homes == null)
        {
            return;
        }
        for (OMSOracleHomes home : homes)
        {
            if (!home.getOracleHomePath().equals(platformHome))
                continue;
            for (OPatchComponent component : patch.getComponentsAffected())
            {
                for (OMSInstalledComponent installed : home.getAllComponents())
                {
                    if (component.getName().equals(installed.getCompName())
                        && component.getVersion().equals(installed.getCompInternalVersion()))
                    {
                        subPatch.setComponent(installed);
                        subPatch.setOHRep(new OHRep(platformHome, home.getOracleHomeName()));
                        subPatch.setApplicableStatus(Applicability.APPLICABLE);
                        subPatch.setApplicableStatusAsStr("Applicable");
                        compatibleHomeMap.put(patch, platformHome);
                        return;
                    }
                }
            }
        }
        OLogger.debug("Sub-patch \"" + subPatch.getSubPatchID() + "\" has no compatible component in \""
                      + platformHome + "\"");
    }

    /**
     * @param po sub-patch
     * @return the Oracle home the sub-patch is compatible with, "" if none is known
     */
    public static String getCorrespondingOracleHomePath(OPatchPatch po)
    {
        String oh = compatibleHomeMap.get(po);
        return (oh == null) ? "" : oh;
    }

    /**
     * Groups the patches, in their order, by the feature set they patch: the OMS core
     * or a plug-in. The feature set is named after the component the patch affects.
     *
     * @param refOH OMS Oracle home
     * @param po patches
     * @return one FeatureSetPatchMap per feature set
     */
    public static List<FeatureSetPatchMap> getPatchGroup(String refOH, OPatchPatch[] po)
    {
        Map<String, FeatureSetPatchMap> groups = new LinkedHashMap<String, FeatureSetPatchMap>();
        for (OPatchPatch patch : po)
        {
            OPatchComponent[] components = patch.getComponentsAffected();
            String name = OPatchOMSEnv.getTopComp();
            String version = "";
            if (components != null && components.length != 0)
            {
                name = components[0].getName();
                version = components[0].getVersion();
            }
            String key = name + "/" + version;
            FeatureSetPatchMap group = groups.get(key);
            if (group == null)
            {
                group = new FeatureSetPatchMap(new PatchFeatureSet(name, version));
                groups.put(key, group);
            }
            group.addPatch(patch);
        }
        return new ArrayList<FeatureSetPatchMap>(groups.values());
    }

    /**
     * Replaces the global variables of the automation in a path.
     *
     * @param oracleHome value of %ORACLE_HOME%
     * @param text path with variables, may be null
     * @return the path with the variables replaced
     */
    public static String resolveGlobalVariables(String oracleHome, String text)
    {
        if (text == null)
        {
            return null;
        }
        String resolved = text.replace("%ORACLE_HOME%", oracleHome);
        String patchLoc = OPatchOMSEnv.getPatchloc();
        if (patchLoc != null)
        {
            resolved = resolved.replace("%PATCH_LOCATION%", patchLoc);
        }
        return resolved;
    }

    private static void merge(HashMap<String, LinkedList<String>> into, HashMap<String, LinkedList<String>> from)
    {
        for (String oh : from.keySet())
        {
            LinkedList<String> ids = into.get(oh);
            if (ids == null)
            {
                ids = new LinkedList<String>();
                into.put(oh, ids);
            }
            for (String id : from.get(oh))
            {
                if (!ids.contains(id))
                {
                    ids.add(id);
                }
            }
        }
    }

    // The feature set (OMS core or plug-in) a group of patches belongs to
    private static class PatchFeatureSet extends FeatureSetEntity
    {
        PatchFeatureSet(String name, String version)
        {
            super(name, version);
        }
    }
}
