/*
 * Loads, creates, updates and saves serialized activity trees for a patching session. A properties
 * master file, found through OPatchOMSEnv for a given coreOH, maps each activity ID to the path of
 * a file holding one serialized OMSActivity tree. addChildActivities and updateActivity act only
 * on a tree whose root has the top-level definition, as getActivity builds it. commitActivity
 * needs the file path that storeActivity recorded in the tree. The methods that read or write
 * files are synchronized on the class, which serializes them within one JVM only; the tree-editing
 * methods are not synchronized.
 */
package oracle.opatchauto.oms.omsactivities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Stack;

import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.sdk.ActivityStatus;

public class OMSPatchingActivityManager {

    /**
     * Only static methods are offered, and the private constructor blocks instantiation.
     */
    private OMSPatchingActivityManager() {}

    /**
     * API provide an abstraction for the I/O operations. It interacts with the
     * patching activity master file and retrieves the activityFilePath of the
     * required patching activity. The return patching activity DS has the
     * complete patching activity hierarchy.
     *
     * @param activityID
     *            Activity identifier
     * @param coreOH
     * @return The activity data structure or NULL
     * @throws Exception
     */
    public static synchronized OMSActivity getActivity(String activityID, String coreOH) throws Exception {
        // A missing master file surfaces as an IOException from FileInputStream and is rethrown.
        String activityMasterFile = OPatchOMSEnv.getPatchActivityMasterFile(coreOH);
        Properties p = new Properties();
        InputStream is = null;
        OutputStream os = null;
        OMSActivity activity = null;

        try {
            is = new FileInputStream(new File(activityMasterFile));
            p.load(is);
            is.close();
        } catch (IOException e) {
            if (is != null) {
                is.close();
            }
            throw e;
        }

        // An unmapped ID, or a mapped file that no longer exists, yields null rather than an
        // error. This overload never creates or stores anything.
        String omsActivityFile = p.getProperty(activityID);
        if (omsActivityFile != null) {
            File f = new File(omsActivityFile);
            if (f.exists()) {
                ObjectInputStream in = null;
                FileInputStream fis = null;

                try {
                    fis = new FileInputStream(f);
                    in = new ObjectInputStream(fis);
                    // The cast expects content written by commitActivity. Anything else fails with
                    // a ClassCastException or a deserialization exception, and either is rethrown.
                    activity = (OMSActivity) in.readObject();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (in != null) {
                        // Closing the object stream also closes the file stream beneath it.
                        in.close();
                    }
                }
                return activity;
            }
        }

        return null;
    }

    /**
     * API provide an abstraction for the I/O operations. It interacts with the
     * patching activity master file and retrieves the activityFilePath of the
     * required patching activity. If not found it creates and stores a new
     * patching activity entry in the patching activity master file. The return
     * patching activity DS has the complete patching activity hierarchy.
     *
     * @param activityID
     *            Activity identifier
     * @param coreOH
     * @return The activity data structure
     * @throws Exception
     */
    public static synchronized OMSActivity getActivity(String activityID, String coreOH, boolean analyze,
            boolean bitonly) throws Exception {

        String activityMasterFile = OPatchOMSEnv.getPatchActivityMasterFile(coreOH);
        Properties p = new Properties();
        InputStream is = null;
        OutputStream os = null;
        OMSActivity activity = null;

        try {
            is = new FileInputStream(new File(activityMasterFile));
            p.load(is);
            is.close();
        } catch (IOException e) {
            throw e;
        }

        try {
            String omsActivityFile = p.getProperty(activityID);
            if (omsActivityFile != null) {
                File f = new File(omsActivityFile);
                // When the mapped file has been deleted, a new tree is stored in a new timestamped
                // file and the mapping is overwritten.
                if (!f.exists()) {
                    activity = constructEmptyActivity(activityID, analyze, bitonly);
                    String filePath = storeActivity(activity, activityID, coreOH);
                    p.setProperty(activityID, filePath);
                } else {
                    ObjectInputStream in = null;
                    FileInputStream fis = null;

                    try {
                        fis = new FileInputStream(f);
                        in = new ObjectInputStream(fis);
                        activity = (OMSActivity) in.readObject();
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                }
            } else {
                // analyze and bitonly decide which first-level activities the new tree receives.
                activity = constructEmptyActivity(activityID, analyze, bitonly);
                String filePath = storeActivity(activity, activityID, coreOH);
                p.setProperty(activityID, filePath);
            }

            // The master file is rewritten on every call, even when an existing tree was only
            // read. Other entries survive only because all of them were loaded into p first.
            os = new FileOutputStream(new File(activityMasterFile));
            p.store(os, "");
        } catch (Exception e) {
            throw e;
        } finally {
            // is was already closed after loading, and closing a closed stream has no effect.
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }

        return activity;
    }

    /**
     * API to commit any changes done to the patching activity DS to the
     * location obtained from getActivityFilePath API
     *
     * @param activity
     * @throws Exception
     */
    public static synchronized void commitActivity(OMSActivity activity) throws Exception {
        // A null activity, or one with no recorded path, is skipped silently, so a tree that was
        // never stored cannot be committed here.
        if (activity == null) {
            return;
        }
        String activityFilePath = activity.getActivityFilePath();

        if (activityFilePath != null && !activityFilePath.equals("")) {
            try {
                commitActivity(activity, activityFilePath);
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Serializes the activity to the given file path and records the canonical
     * path in the activity.
     *
     * @param activity
     * @param activityFilePath
     * @throws Exception
     */
    private static void commitActivity(OMSActivity activity, String activityFilePath) throws Exception {
        try {
            File fActivity = new File(activityFilePath);
            fActivity = fActivity.getCanonicalFile();
            // Creates the file only if it is absent. An existing file is then truncated and
            // overwritten by FileOutputStream.
            fActivity.createNewFile();
            activityFilePath = fActivity.getCanonicalPath();
            // The canonical path is set before serializing, so the saved copy carries the path
            // that later commits will use.
            activity.setActivityFilePath(activityFilePath);

            FileOutputStream fos = null;
            ObjectOutputStream out = null;
            try {
                fos = new FileOutputStream(fActivity);
                out = new ObjectOutputStream(fos);
                out.writeObject(activity);
            } catch (Exception e) {
                throw e;
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Write the patching activity to a file next to the patching activity
     * master file and return its location. Location format:
     * OMSActivity_<timestamp>
     *
     * @param activity
     * @param activityID
     * @param coreOH
     * @return
     * @throws Exception
     */
    private static String storeActivity(OMSActivity activity, String activityID, String coreOH) throws Exception {
        String activityFilePath = "";

        try {
            String activityMasterFile = OPatchOMSEnv.getPatchActivityMasterFile(coreOH);
            File f = new File(activityMasterFile);
            File fParent = f.getParentFile();

            // The file sits in the master file's directory and is named OMSActivity_ followed by
            // OLogger's formatted timestamp.
            String activityFileName = "OMSActivity_" + OLogger.getFormatTimeStamp();
            activityFilePath = fParent.getCanonicalPath() + File.separator + activityFileName;
            commitActivity(activity, activityFilePath);
            return activityFilePath;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Utility method for updateActivity method Use with care. Exectuted at the
     * lowest level in the tree. This only pertains to updating progress values
     * and status
     */
    private static void updateParentActivity(OMSActivity parent) {
        if (parent == null) {
            return;
        }

        OMSActivity[] childAct = parent.getChildActivities();
        boolean completedWithFailure = false;
        boolean inProgress = false;
        boolean notStarted = false;
        String activityLogFiles[] = new String[0];

        for (OMSActivity child : childAct) {
            if (child.getActivityStatus() == ActivityStatus.COMPLETED_WITH_FAILURE) {
                activityLogFiles = child.getActivityLogFiles();
                completedWithFailure = true;
                break;
            } else if (child.getActivityStatus() == ActivityStatus.IN_PROGRESS) {
                inProgress = true;
                break;
            } else if (child.getActivityStatus() == ActivityStatus.NOT_STARTED) {
                notStarted = true;
                break;
            }
        }

        // A failed child finishes the parent too: the parent's progress jumps to its end and the
        // failing child's log files are copied up.
        if (completedWithFailure) {
            parent.setActivityStatus(ActivityStatus.COMPLETED_WITH_FAILURE);
            parent.setFinalProgress();
            parent.setActivityLogFiles(activityLogFiles);
            return;
        }

        if (inProgress) {
            parent.setActivityStatus(ActivityStatus.IN_PROGRESS);
            return;
        }

        // A not-started child also marks the parent IN_PROGRESS, even when no child has begun.
        if (notStarted) {
            parent.setActivityStatus(ActivityStatus.IN_PROGRESS);
            return;
        }

        // Reached when every child has a status other than the three checked, and also when there
        // are no children at all.
        parent.setFinalProgress();
        parent.setActivityStatus(ActivityStatus.COMPLETED_WITH_SUCCESS);
        return;
    }

    /**
     * API to add childActivities to an activity.
     *
     * @param parent
     * @param childDefn
     * @param childActivities
     */
    public static void addChildActivities(OMSActivity parent, OMSActivityDefinition childDefn,
            OMSActivity[] childActivities) {

        // Does nothing when any input is null or empty, when the parent is not a top-level root,
        // or when no first-level child has childDefn.
        if (parent == null) {
            return;
        }

        if (childDefn == null) {
            return;
        }

        if (childActivities == null || childActivities.length == 0) {
            return;
        }

        OMSActivityDefinition inputDefn = parent.getActivityDefinition();

        if (inputDefn != OMSActivityDefinition.TOP_LEVEL_ACTIVITY_DEFN) {
            return;
        }

        OMSActivity[] childAct = parent.getChildActivities();

        // Only the first first-level child with the requested definition receives the new
        // activities.
        for (OMSActivity child : childAct) {
            if (child.getActivityDefinition() != childDefn) {
                continue;
            }

            // re-evaluating the progress percentages for all the existing children
            int weightedAverageCount = child.getChildActivities().length + childActivities.length;
            OMSActivityDefinition defn = child.getActivityDefinition();
            int startProgress = defn.getStartProgress();
            int endProgress = defn.getEndProgress();
            OMSActivityProgressIndicator pi;
            double weightedAverage;
            int count = 0;

            // Existing grandchildren keep their current progress but get the new step and
            // positions 1 to n in list order, so their later increments fit the enlarged group.
            for (OMSActivity olderInnerChild : child.getChildActivities()) {
                pi = olderInnerChild.getProgressObject();
                // Step is ceil((end - start) / total); for example, UNZIP_ARCHIVES (10 to 30) with
                // three grandchildren gives ceil(6.67) = 7.
                weightedAverage = (endProgress - (double) startProgress) / weightedAverageCount;
                weightedAverage = Math.ceil(weightedAverage);
                pi.setWeightedAverage((int) weightedAverage);
                count += 1;
                pi.setWeightedAverageCount(count);
                olderInnerChild.setProgressObject(pi);
            }

            // New activities take positions after the existing ones. With a step of 7, completing
            // positions 1, 2 and 3 from a start of 10 yields 17, 24 and 31, and 31 is capped to
            // 30.
            for (OMSActivity innerChild : childActivities) {
                weightedAverage = (endProgress - (double) startProgress) / weightedAverageCount;
                weightedAverage = Math.ceil(weightedAverage);
                pi = new OMSActivityProgressIndicator(startProgress, endProgress, (int) weightedAverage);
                count += 1;
                pi.setWeightedAverageCount(count);
                innerChild.setProgressObject(pi);
                // An activity equal to one already present is not added, though it has still used
                // up a position number.
                child.addChildActivity(innerChild);
            }
            break;
        }

        return;
    }

    /**
     * All exceptions from update and commit activity are supressed as we donot
     * want any failures in updating and committing the current status of the
     * patching to cause our current patching process to fail.
     *
     * @param oa
     * @param status
     * @param activityLogFiles
     * @param activityErrorMsg
     */
    public static void updateAndCommitActivity(OMSActivity oa, ActivityStatus status, String[] activityLogFiles,
            String activityErrorMsg) {
        try {
            updateActivity(oa, status, activityLogFiles, activityErrorMsg);
            commitActivity(oa);
        } catch (Exception e) {

        }
    }

    /**
     * Checks only the given node and its direct children, so a definition nested deeper yields
     * null.
     */
    public static OMSActivity getFirstLevelChild(OMSActivity oa, OMSActivityDefinition defn) {
        if (oa == null || defn == null) {
            return null;
        }

        OMSActivityDefinition currentDefn = oa.getActivityDefinition();

        if (currentDefn == null) {
            return null;
        } else if (currentDefn == defn) {
            return oa;
        } else {
            OMSActivity[] childActivities = oa.getChildActivities();

            for (OMSActivity child : childActivities) {
                OMSActivityDefinition childDefn = child.getActivityDefinition();
                if (childDefn == defn) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Same lookup as getFirstLevelChild, but returns the match's status; null means no match or
     * null input.
     */
    public static ActivityStatus getActivityDefnStatus(OMSActivity oa, OMSActivityDefinition defn) {
        if (oa == null || defn == null) {
            return null;
        }

        OMSActivityDefinition currentDefn = oa.getActivityDefinition();

        if (currentDefn == null) {
            return null;
        } else if (currentDefn == defn) {
            return oa.getActivityStatus();
        } else {
            OMSActivity[] childActivities = oa.getChildActivities();

            for (OMSActivity child : childActivities) {
                OMSActivityDefinition childDefn = child.getActivityDefinition();
                if (childDefn == defn) {
                    return child.getActivityStatus();
                }
            }
        }

        return null;
    }

    /**
     * API to update the status and all of it's parents.
     *
     * @param parent
     * @param status
     * @param activityLogFiles
     * @param activityErrorMsg
     */
    public static void updateActivity(OMSActivity parent, ActivityStatus status, String[] activityLogFiles,
            String activityErrorMsg) {
        // Walks down in child order to the first leaf that can still take the given status and
        // updates only that leaf. It then recomputes each ancestor on the path, innermost first. A
        // completed root only has its progress forced to its end, and a root with any other
        // definition is ignored.
        if (parent == null) {
            return;
        }

        OMSActivityDefinition inputDefn = parent.getActivityDefinition();

        if (inputDefn != OMSActivityDefinition.TOP_LEVEL_ACTIVITY_DEFN) {
            return;
        }

        if (parent.getActivityStatus() == ActivityStatus.COMPLETED_WITH_SUCCESS) {
            parent.getProgressObject().setEndProgressToCurrentProgress();
            return;
        }

        // The stack always holds the path from the root to the node being visited, because at most
        // one child is pushed per level.
        Stack<OMSActivity> s = new Stack<OMSActivity>();
        OMSActivity sTop;
        OMSActivity[] childAct;
        OMSActivity parentItem;
        OMSActivityProgressIndicator parentProgress = null;
        s.push(parent);

        while (!s.empty()) {
            sTop = s.pop();

            // Nodes whose status value is above the requested one are not changed or descended
            // into.
            if (sTop.getActivityStatus().getValue() > status.getValue()) {
                continue;
            }

            if (!sTop.isLeaf()) {
                // The node goes back beneath its chosen child, so it is still on the path when the
                // leaf update unwinds the stack.
                s.push(sTop);
                childAct = sTop.getChildActivities();

                for (OMSActivity child : childAct) {
                    // A child is passed over if its status value is above the requested one, if it
                    // is a parent that completed successfully, or if it is a leaf that has already
                    // finished either way. The first remaining child is descended into.
                    if (child.getActivityStatus().getValue() > status.getValue() || (!child.isLeaf() && 
                            (child.getActivityStatus() == ActivityStatus.COMPLETED_WITH_SUCCESS)) ||
                        (child.isLeaf() &&  
                            (child.getActivityStatus() == ActivityStatus.COMPLETED_WITH_FAILURE ||
                            child.getActivityStatus() == ActivityStatus.COMPLETED_WITH_SUCCESS))) {
                        continue;
                    }
                    s.push(child);
                    break;
                }

                // no child is left to take the update
                if (s.peek() == sTop) {
                    // This ends the whole walk, not just this branch, leaving every status
                    // unchanged.
                    break;
                }
            } else {
                // Only leaves take the status, log files and error text directly.
                sTop.setActivityStatus(status);
                sTop.setActivityLogFiles(activityLogFiles);
                sTop.setActivityErrorMsg(activityErrorMsg);

                // Progress advances only on a completing status, and only by one weighted step.
                if(status == ActivityStatus.COMPLETED_WITH_SUCCESS || status == ActivityStatus.COMPLETED_WITH_FAILURE) {
                    sTop.setProgress();
                }

                // Pops every ancestor, innermost to root, which empties the stack and ends the
                // outer loop after this single leaf.
                while (!s.empty()) {
                    parentItem = s.pop();
                    // Each pass gives the root a fresh indicator with the root's own range and
                    // weight but the updated leaf's current value. The root therefore reports that
                    // leaf's percentage unless updateParentActivity moves it to its end.
                    parentProgress = new OMSActivityProgressIndicator(
                                            parent.getProgressObject().getStartProgress(),
                                            parent.getProgressObject().getEndProgress(),
                                            parent.getProgressObject().getWeightedAverage());

                    parentProgress.setCurrentProgress(sTop.getProgressObject().getCurrentProgress());
                    parent.setProgressObject(parentProgress);
                    updateParentActivity(parentItem);
                }
            }
        }
    }

    /**
     * Utility method for the method - getActivity
     */
    private static OMSActivity constructEmptyActivity(String activityID, boolean analyze, boolean bitonly) {
        // Builds a flat tree: a top-level root ranging from 0 to 100 and up to seven first-level
        // children that share the root's activity ID. The two validation sub-steps sit directly
        // under the root beside PATCH_VALIDATION_CHECKS.
        OMSActivity activity = new OMSActivity(activityID);
        OMSActivityProgressIndicator pi = null;
        OMSActivity childActivity = null;
        OMSActivityDefinition defn = null;

        defn = OMSActivityDefinition.TOP_LEVEL_ACTIVITY_DEFN;
        activity.setActivityDefinition(defn);
        int startProgress = defn.getStartProgress();
        int endProgress = defn.getEndProgress();
        int weightedAverage = defn.getWeightedAverage();
        pi = new OMSActivityProgressIndicator(startProgress, endProgress, weightedAverage);
        activity.setProgressObject(pi);
        activity.setActivityDefinition(defn);

        // Listed in increasing order of progress range, and this is the child order that
        // updateActivity and updateParentActivity walk.
        OMSActivityDefinition[] defnArr = { 
                                            OMSActivityDefinition.LOAD_OUI_INSTALLER_CLASSES,
                                            OMSActivityDefinition.OMS_REPOSITORY_CONNECTIVITY_CONFIG_VALIDATION,
                                            OMSActivityDefinition.OUI_INVENTORY_SUBSYSTEMS_READ,
                                            OMSActivityDefinition.UNZIP_ARCHIVES,
                                            OMSActivityDefinition.PATCH_VALIDATION_CHECKS,
                                            OMSActivityDefinition.BINARY_ANALYZE_CHECK,
                                            OMSActivityDefinition.DEPLOY
                                        };
        for (int i = 0 ; i < defnArr.length ; i++) {
            addChildActivityToTopLevelActivity(activity, activityID, defnArr[i], analyze, bitonly);
        }

        return activity;
    }

    /**
     * Utility method for the method - constructEmptyActivity
     */
    private static void addChildActivityToTopLevelActivity(OMSActivity parentActivity, String activityID,
            OMSActivityDefinition defn, boolean analyze, boolean bitonly) {
        OMSActivityProgressIndicator pi = null;

        // bitonly leaves out the repository connectivity check and analyze leaves out DEPLOY; with
        // both set, the root gets five children.
        if (bitonly && defn == OMSActivityDefinition.OMS_REPOSITORY_CONNECTIVITY_CONFIG_VALIDATION) {
            return;
        }

        if (analyze && defn == OMSActivityDefinition.DEPLOY) {
            return;
        }

        // The definition identifier stays empty, so under equals these children differ only by
        // definition and addChildActivity rejects none of them.
        OMSActivity childActivity = new OMSActivity(activityID);
        childActivity.setActivityDefinition(defn);
        int startProgress = defn.getStartProgress();
        int endProgress = defn.getEndProgress();
        int weightedAverage = defn.getWeightedAverage();
        pi = new OMSActivityProgressIndicator(startProgress, endProgress, weightedAverage);
        childActivity.setProgressObject(pi);
        parentActivity.addChildActivity(childActivity);
    }
}
