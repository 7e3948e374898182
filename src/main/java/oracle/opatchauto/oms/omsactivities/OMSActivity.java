/*
 * Represents one node in a tree of patching activities: each node holds a status, a progress
 * indicator, log files, an error message and an ordered list of child nodes. Because it is
 * Serializable, a whole tree is written and read as one object graph by
 * OMSPatchingActivityManager. That manager builds the tree, assigns progress ranges and drives
 * status changes, while this class only stores that state. Children are kept unique through
 * equals, which compares only the activity definition and the definition identifier.
 */
package oracle.opatchauto.oms.omsactivities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.opatchauto.oms.sdk.ActivitySignature;
import oracle.opatchauto.oms.sdk.ActivityStatus;

/**
 * DataStructure to maintain the hierarchy of OMS patching activities
 */
public class OMSActivity implements Serializable {

    /**
     * Shared by a root and every child built for it, and it plays no part in equals or hashCode.
     */
    private String activityID = "";

    /**
     * Canonical path of the serialized copy of this tree. The manager sets it before writing, so a
     * copy that is read back knows where to commit itself.
     */
    private String activityFilePath = "";

    private String activityDefnIdentifier = "";

    /**
     * Must be set through setProgressObject before any progress method is used. The only exception
     * is getProgressPercent on a NOT_STARTED activity.
     */
    private OMSActivityProgressIndicator progIndicator = null;

    private ActivitySignature activitySignature = null;

    private String activityErrorMsg = "";

    private String activityLogFile[] = new String[0];

    private List<OMSActivity> childActivities = new ArrayList<OMSActivity>();

    private ActivityStatus activityStatus = ActivityStatus.NOT_STARTED;

    /**
     * Defaults to the top-level definition, so the manager's update methods accept a node built
     * without setActivityDefinition as a tree root.
     */
    private OMSActivityDefinition activityDefn = OMSActivityDefinition.TOP_LEVEL_ACTIVITY_DEFN;

    public OMSActivity(String activityID) {
        this.activityID = activityID;
    }

    public String getActivityID() {
        return activityID;
    }

    public String getActivityErrorMsg() {
        return activityErrorMsg;
    }

    public void setActivityErrorMsg(String activityErrorMsg) {
        this.activityErrorMsg = activityErrorMsg;
    }

    public ActivitySignature getActivitySignature() {
        return activitySignature;
    }

    public void setActivitySignature(ActivitySignature aSignature) {
        this.activitySignature = aSignature;
    }

    public String getActivityDefnIdentifier() {
        return activityDefnIdentifier;
    }

    public void setActivityDefnIdentifier(String identifier) {
        activityDefnIdentifier = identifier;
    }

    public String getActivityFilePath() {
        return activityFilePath;
    }

    public void setActivityFilePath(String filePath) {
        activityFilePath = filePath;
    }

    /**
     * Returns 0 for NOT_STARTED without consulting the indicator. Any other status reports the
     * indicator's current value.
     */
    public int getProgressPercent() {
        if (getActivityStatus() != ActivityStatus.NOT_STARTED) {
            return progIndicator.getCurrentProgress();
        }
        return 0;
    }

    /**
     * Jumps straight to the indicator's end value, for example 30 for an UNZIP_ARCHIVES activity
     * whose range is 10 to 30.
     */
    public void setFinalProgress() {
        progIndicator.setCurrentProgress(progIndicator.getEndProgress());
    }

    /**
     * Advances by one weighted step, or straight to the end when the weight is 0.
     */
    public void setProgress() {
        progIndicator.setNextProgress();
    }

    public void setProgressObject(OMSActivityProgressIndicator progIndicator) {
        this.progIndicator = progIndicator;
    }

    protected OMSActivityProgressIndicator getProgressObject() {
        return progIndicator;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getActivityLogFiles() {
        return activityLogFile;
    }

    public void setActivityLogFiles(String logFile[]) {
        activityLogFile = logFile;
    }

    public void setActivityStatus(ActivityStatus status) {
        activityStatus = status;
    }

    public ActivityStatus getActivityStatus() {
        return activityStatus;
    }

    public void setActivityDefinition(OMSActivityDefinition activityDefn) {
        this.activityDefn = activityDefn;
    }

    public OMSActivityDefinition getActivityDefinition() {
        return this.activityDefn;
    }

    /**
     * The manager records status updates only on leaves; parents derive their status from their
     * children.
     */
    public boolean isLeaf() {
        return (childActivities.size() == 0);
    }

    /**
     * A new array is filled on each call, so callers can iterate it while children are added, but
     * its elements are the same objects.
     */
    public OMSActivity[] getChildActivities() {
        OMSActivity[] childActivitiesArr = new OMSActivity[childActivities.size()];
        return childActivities.toArray(childActivitiesArr);
    }

    /**
     * Relies on equals, so a second child with the same definition and identifier as an existing
     * one is silently ignored.
     */
    public void addChildActivity(OMSActivity activity) {
        if (!childActivities.contains(activity)) {
            childActivities.add(activity);
        }
    }

    @Override
    public boolean equals(Object o) {
        // An exact class match rather than instanceof keeps equals symmetric for any subclass.
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }

        OMSActivity act = (OMSActivity) o;

        // Definitions are enum constants, so reference comparison is exact. Activity ID, status
        // and progress are not compared.
        if (act.activityDefn != this.activityDefn || !act.activityDefnIdentifier.equals(this.activityDefnIdentifier)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the definition, which is consistent with equals because equal objects always
        // share it.
        return activityDefn.hashCode();
    }

    /**
     * Prints this node, then a short summary of each direct child, then recurses into each child.
     * A child of a non-leaf therefore appears twice: once in its parent's summary and again as the
     * current parent of its own section.
     */
    private String toString(OMSActivity act) {
        StringBuffer buff = new StringBuffer("");
        ActivitySignature actSignature = null;

        buff.append("\n------------------------------------------------------");
        buff.append("\nCurrent Parent:");
        buff.append("\n  Activity type: " + act.getActivityDefinition());
        buff.append("\n  Activity ID: " + act.getActivityID());
        buff.append("\n  Activity defn identifier: " + act.getActivityDefnIdentifier());

        actSignature = act.getActivitySignature();
        if (actSignature != null) {
            buff.append("\n  Activity signature: " + actSignature);
        }

        buff.append("\n  Current status: " + act.getActivityStatus());
        buff.append("\n  Progress: " + act.getProgressPercent());

        // A leaf has no child section, so the closing rule is written here and the recursion
        // stops.
        if (act.isLeaf()) {
            buff.append("\n------------------------------------------------------");
            return buff.toString();
        }

        for (OMSActivity child : act.childActivities) {
            buff.append("  \nChild:");

            buff.append("  \n  Activity type: " + child.getActivityDefinition());
            buff.append("  \n  Activity ID: " + child.getActivityID());
            buff.append("  \n  Activity defn identifier: " + child.getActivityDefnIdentifier());

            actSignature = child.getActivitySignature();
            if (actSignature != null) {
                buff.append("\n  Activity signature: " + actSignature);
            }

            buff.append("  \n  Current status: " + child.getActivityStatus());
            buff.append("\n  Progress: " + child.getProgressPercent());
        }
        buff.append("\n------------------------------------------------------");
        for (OMSActivity child : act.childActivities) {
            buff.append(act.toString(child));
        }
        return buff.toString();
    }

    @Override
    public String toString() {
        return toString(this);
    }

}
