/*
 * Collects, in static maps shared by the whole process, which patches passed or failed
 * prerequisite checks and apply or rollback actions per Oracle home, which artifacts deployed,
 * which patches were skipped, and the log files behind each, then renders them as one text
 * summary. A caller starts a session with setSessionType, which empties every collection, then
 * records results through the put methods as the work proceeds, and finally calls
 * getPatchingSummaryMessage. isSuccess and getPrereqLogFileLocation answer per-patch questions in
 * between. Every public method is synchronized on the class, and the private helpers are only
 * reached from them, so all state is touched under one lock. The nested maps are LinkedHashMaps,
 * so homes and patches print in the order first recorded.
 */
package oracle.opatchauto.oms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Collects the results of a session (prerequisite checks and binary actions
 * per Oracle home, deployed artifacts, skipped patches) with their log files,
 * and renders the summary printed at the end of the session.
 */
public class PatchingSummaryUtil
{
    /**
     * Read only to pick the summary heading; any value other than rollbackprereq, apply or
     * rollback, including the initial one, yields the prerequisites heading.
     */
    private static String sessionType = "";

    // prerequisite type ("applyprereq"/"rollbackprereq") -> Oracle home name -> patch ids
    private static Map<String, Map<String, List<String>>> successPrereqPatches = new LinkedHashMap<String, Map<String, List<String>>>();
    /**
     * A patch may be in both this map and the success map for the same type; isSuccess then
     * reports failure, and getPrereqLogFileLocation uses the failing home's logs.
     */
    private static Map<String, Map<String, List<String>>> failurePrereqPatches = new LinkedHashMap<String, Map<String, List<String>>>();

    // prerequisite type -> Oracle home name -> log files
    private static Map<String, Map<String, List<String>>> prereqLogMap = new LinkedHashMap<String, Map<String, List<String>>>();

    // action ("apply"/"rollback") -> Oracle home name and version -> patch ids
    private static Map<String, Map<String, List<String>>> successActionPatches = new LinkedHashMap<String, Map<String, List<String>>>();
    /**
     * The inner key is whatever ohNameVersion string the caller passes, and it is printed verbatim
     * on the Featureset line.
     */
    private static Map<String, Map<String, List<String>>> failureActionPatches = new LinkedHashMap<String, Map<String, List<String>>>();

    // action -> Oracle home name and version -> log files
    private static Map<String, Map<String, List<String>>> actionLogMap = new LinkedHashMap<String, Map<String, List<String>>>();

    // artifact -> log file
    private static Map<String, String> successArtifacts = new LinkedHashMap<String, String>();
    /**
     * Each artifact keeps one log file; recording the same artifact again replaces its log but
     * keeps its first position in the LinkedHashMap.
     */
    private static Map<String, String> failedArtifacts = new LinkedHashMap<String, String>();

    private static List<String> alreadyAppliedPatches = new ArrayList<String>();

    // original log file -> log file name wanted for it / copy of the log file
    private static Map<String, String> requiredLogFiles = new HashMap<String, String>();
    /**
     * getLogFile consults this map before requiredLogFiles, so a recorded copy wins over a wanted
     * name; both maps are only looked up, never iterated.
     */
    private static Map<String, String> binOprLogFiles = new HashMap<String, String>();

    /**
     * Starts the summary of a new session of the given type
     * ("applyprereq", "rollbackprereq").
     *
     * @param type
     */
    public static synchronized void setSessionType(String type)
    {
        // Every collection is emptied along with the type, so results of an earlier session never
        // reach the next summary.
        sessionType = type;
        successPrereqPatches.clear();
        failurePrereqPatches.clear();
        prereqLogMap.clear();
        successActionPatches.clear();
        failureActionPatches.clear();
        actionLogMap.clear();
        successArtifacts.clear();
        failedArtifacts.clear();
        alreadyAppliedPatches.clear();
        requiredLogFiles.clear();
        binOprLogFiles.clear();
    }

    /**
     * Records the copy made of a binary operation log file.
     *
     * @param sourceLogFile
     * @param copiedLogFile
     */
    public static synchronized void setBinOprLogFile(String sourceLogFile, String copiedLogFile)
    {
        // A later copy of the same source file replaces the earlier one.
        binOprLogFiles.put(sourceLogFile, copiedLogFile);
    }

    public static synchronized void putSuccessfullyPrereqPatch(String type, String ohName, String patchId)
    {
        put(successPrereqPatches, type, ohName, patchId);
    }

    public static synchronized void putFailurePrereqPatch(String type, String ohName, String patchId)
    {
        put(failurePrereqPatches, type, ohName, patchId);
    }

    public static synchronized void putPrereqLogMap(String ohName, String logFile, String requiredLogFileName, String type)
    {
        // A null logFile records nothing; the wanted name is stored per log file, so the last call
        // for a given file decides how it is shown.
        putLogFile(prereqLogMap, type, ohName, logFile, requiredLogFileName);
    }

    public static synchronized void putSuccessfullyActionPatch(String action, String ohNameVersion, String patchId)
    {
        put(successActionPatches, action, ohNameVersion, patchId);
    }

    public static synchronized void putFailureActionPatch(String action, String ohNameVersion, String patchId)
    {
        put(failureActionPatches, action, ohNameVersion, patchId);
    }

    public static synchronized void putActionLogMap(String ohNameVersion, String logFile, String requiredLogFileName, String action)
    {
        putLogFile(actionLogMap, action, ohNameVersion, logFile, requiredLogFileName);
    }

    public static synchronized void putSuccessArtifact(String artifact, String logFile)
    {
        successArtifacts.put(artifact, logFile);
    }

    public static synchronized void putFailedArtifact(String artifact, String logFile)
    {
        failedArtifacts.put(artifact, logFile);
    }

    public static synchronized void putAlreadyAppliedPatch(String patchId)
    {
        // A linear scan keeps the list free of duplicates in first-seen order: recording 101, 102,
        // 101 prints [101, 102].
        if (!alreadyAppliedPatches.contains(patchId))
        {
            alreadyAppliedPatches.add(patchId);
        }
    }

    /**
     * Returns whether the prerequisite checks of the given type passed for the patch.
     *
     * @param type
     * @param patchId
     * @return boolean
     */
    public static synchronized boolean isSuccess(String type, String patchId)
    {
        // getOHName searches every home, so passing on oms1 but failing on oms2 gives false; an
        // unknown type or patch also gives false.
        return getOHName(successPrereqPatches, type, patchId) != null
                && getOHName(failurePrereqPatches, type, patchId) == null;
    }

    /**
     * Returns the log file of the prerequisite checks of the given type that
     * covered the patch, "" if none.
     *
     * @param type
     * @param patchId
     * @return String
     */
    public static synchronized String getPrereqLogFileLocation(String type, String patchId)
    {
        // The failing home is tried first so the log explaining a failure is reported; otherwise
        // the first home, in insertion order, whose success list holds the patch.
        String ohName = getOHName(failurePrereqPatches, type, patchId);
        if (ohName == null)
        {
            ohName = getOHName(successPrereqPatches, type, patchId);
        }
        // If neither map knows the patch, ohName stays null and get returns an empty list, so the
        // result is an empty string.
        List<String> logFiles = get(prereqLogMap, type, ohName);
        if (logFiles.isEmpty())
        {
            return "";
        }
        // The last log recorded for that home and type is taken: logs [a.log, b.log] give b.log,
        // then resolved to its copy or wanted name.
        return getLogFile(logFiles.get(logFiles.size() - 1));
    }

    /**
     * Returns the summary of the session; prints it when asked to.
     *
     * @param print
     * @return String
     */
    public static synchronized String getPatchingSummaryMessage(boolean print)
    {
        StringBuffer buff = new StringBuffer("");

        if (sessionType.equals("rollbackprereq"))
        {
            buff.append("\nRollback prerequisites analysis summary:\n");
            buff.append("----------------------------------------\n");
        }
        else if (sessionType.equals("apply") || sessionType.equals("rollback"))
        {
            buff.append("\nPatching summary:\n");
            buff.append("-----------------\n");
        }
        else
        {
            buff.append("\nPrerequisites analysis summary:\n");
            buff.append("-------------------------------\n");
        }

        // The eight tables always come in this fixed order whatever the session type, and a table
        // whose type has no entries prints nothing; success and failure tables of one type share a
        // log map, so a home in both shows its logs twice.
        appendTable(buff, "The following sub-patch(es) are applicable:", "applyprereq", successPrereqPatches, prereqLogMap);
        appendTable(buff, "The following sub-patch(es) failed the prerequisite checks:", "applyprereq", failurePrereqPatches, prereqLogMap);
        appendTable(buff, "The following patch(es) passed the rollback prerequisite checks:", "rollbackprereq", successPrereqPatches, prereqLogMap);
        appendTable(buff, "The following patch(es) failed the rollback prerequisite checks:", "rollbackprereq", failurePrereqPatches, prereqLogMap);
        appendTable(buff, "The following sub-patch(es) have been applied successfully:", "apply", successActionPatches, actionLogMap);
        appendTable(buff, "The following sub-patch(es) failed to apply:", "apply", failureActionPatches, actionLogMap);
        appendTable(buff, "The following sub-patch(es) have been rolled back successfully:", "rollback", successActionPatches, actionLogMap);
        appendTable(buff, "The following sub-patch(es) failed to roll back:", "rollback", failureActionPatches, actionLogMap);
        // Artifact log files are printed as recorded, without the getLogFile lookup used for the
        // tables.
        appendArtifacts(buff, "The following artifact(s) have been deployed successfully:", successArtifacts);
        appendArtifacts(buff, "The following artifact(s) failed to deploy:", failedArtifacts);

        if (!alreadyAppliedPatches.isEmpty())
        {
            // List.toString renders the IDs in brackets, for example [101, 102].
            buff.append("\nThe following patch(es) are skipped as they are already in the " + OPatchOMSEnv.getProd() + " system:\n");
            buff.append("  " + alreadyAppliedPatches.toString() + "\n");
        }

        String summary = buff.toString();
        if (print)
        {
            OLogger.println(summary);
        }
        return summary;
    }

    private static void appendTable(StringBuffer buff, String title, String type,
            Map<String, Map<String, List<String>>> patchMap, Map<String, Map<String, List<String>>> logMap)
    {
        // With type apply, {oms1 -> [p1, p2]} and log x.log, the title is followed by "Featureset:
        // oms1", "Patch(es): [p1, p2]" and "Log file: x.log", each indented two spaces.
        Map<String, List<String>> ohMap = patchMap.get(type);
        if (ohMap == null || ohMap.isEmpty())
        {
            return;
        }
        buff.append("\n" + title + "\n");
        for (String ohName : ohMap.keySet())
        {
            buff.append("  Featureset: " + ohName + "\n");
            buff.append("  Patch(es): " + ohMap.get(ohName).toString() + "\n");
            // get never returns null, so a home with no logs for this type just prints no Log file
            // lines.
            for (String logFile : get(logMap, type, ohName))
            {
                buff.append("  Log file: " + getLogFile(logFile) + "\n");
            }
        }
    }

    private static void appendArtifacts(StringBuffer buff, String title, Map<String, String> artifacts)
    {
        if (artifacts.isEmpty())
        {
            return;
        }
        buff.append("\n" + title + "\n");
        for (String artifact : artifacts.keySet())
        {
            buff.append("  " + artifact + ", Log file: " + artifacts.get(artifact) + "\n");
        }
    }

    // The copy of a log file if it was copied, else the name wanted for it, else the file itself.
    private static String getLogFile(String logFile)
    {
        // Order of preference: the recorded copy, then a non-empty wanted name, then the original
        // path.
        String copied = binOprLogFiles.get(logFile);
        if (copied != null)
        {
            return copied;
        }
        String required = requiredLogFiles.get(logFile);
        // A null or empty wanted name counts as absent and falls through to the original path.
        if (required != null && !required.equals(""))
        {
            return required;
        }
        return logFile;
    }

    private static void put(Map<String, Map<String, List<String>>> map, String key, String ohName, String value)
    {
        // Outer map and inner list are created on first use, so callers never pre-register a type
        // or home.
        Map<String, List<String>> ohMap = map.get(key);
        if (ohMap == null)
        {
            ohMap = new LinkedHashMap<String, List<String>>();
            map.put(key, ohMap);
        }
        List<String> values = ohMap.get(ohName);
        if (values == null)
        {
            values = new ArrayList<String>();
            ohMap.put(ohName, values);
        }
        // Duplicate values are dropped, keeping each list in first-recorded order.
        if (!values.contains(value))
        {
            values.add(value);
        }
    }

    private static void putLogFile(Map<String, Map<String, List<String>>> map, String key, String ohName, String logFile, String requiredLogFileName)
    {
        if (logFile == null)
        {
            return;
        }
        put(map, key, ohName, logFile);
        requiredLogFiles.put(logFile, requiredLogFileName);
    }

    private static List<String> get(Map<String, Map<String, List<String>>> map, String key, String ohName)
    {
        Map<String, List<String>> ohMap = map.get(key);
        // Any missing level, including a null ohName from getOHName, gives a fresh empty list
        // rather than null; otherwise the stored list itself is returned, so callers only read it.
        if (ohMap == null || ohName == null || ohMap.get(ohName) == null)
        {
            return new ArrayList<String>();
        }
        return ohMap.get(ohName);
    }

    private static String getOHName(Map<String, Map<String, List<String>>> map, String key, String patchId)
    {
        Map<String, List<String>> ohMap = map.get(key);
        if (ohMap == null)
        {
            return null;
        }
        // Homes are searched in insertion order and the first match wins, so a patch recorded
        // under several homes resolves to the earliest one.
        for (String ohName : ohMap.keySet())
        {
            if (ohMap.get(ohName).contains(patchId))
            {
                return ohName;
            }
        }
        return null;
    }
}
