/*
 * Wraps an OMSActivity, loaded by activity identifier and Oracle Home path, and reports its
 * progress, status and per-patch operation status. Objects are made only through the two static
 * getOMSActivity factories, because both constructors are private. The first factory takes the
 * signature from the loaded activity. The second uses the caller's signature and passes an analyze
 * flag through. While no backing activity is set, status and progress fall back to local values.
 * getStatus walks the top-level activity's first-level children in order to work out one status
 * for a given patch.
 */
package oracle.opatchauto.oms.sdk;

import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.omsactivities.OMSActivityDefinition;
import oracle.opatchauto.oms.omsactivities.OMSPatchingActivityManager;

public class OMSPatchingActivity implements PatchingActivity
{
  private ActivityID activityID = null;
  /**
   * Status reported while omsActivity is null; setActivityStatus writes it together with the
   * backing activity's status.
   */
  private ActivityStatus aStatus = ActivityStatus.NOT_STARTED;
  private ActivitySignature activitySignature = null;
  private OMSActivity omsActivity = null;
  /**
   * Oracle Home path passed to OMSPatchingActivityManager on every load, including reloadActivity.
   */
  private String platformOH = "";

  private OMSPatchingActivity()
  {
  }
  
  /*
   * Constructor to set the value of ID and OracleHome path.
   */
  private OMSPatchingActivity(ActivityID activityID , String platformOH)
  {
    this.activityID = activityID;
    this.platformOH = platformOH;
  }

  /**
   * Replaces the backing activity with a fresh lookup by the same identifier and home, leaving
   * activitySignature and aStatus untouched. Any exception, checked or not, is rethrown as a
   * PatchingSessionException with the same message.
   */
  public void reloadActivity() throws PatchingSessionException
  {
    try
    {
      String activityIdentifier = getActivityID().getActivityIdentifier();
      OMSActivity oa = OMSPatchingActivityManager.getActivity(activityIdentifier , platformOH);
      this.omsActivity = oa;
    }
    catch (Exception e)
    {
      PatchingSessionException re = new PatchingSessionException(e.getMessage());
      // Copies the stack trace so the rethrown exception shows where the lookup failed, not this
      // catch block.
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
  }
  
  protected OMSActivity getInternalOMSActivity()
  {
    return this.omsActivity;
  }

  /**
   * getOMSActivity
   *
   * @param activityID activityID of the activity to load
   * @param platformOH Oracle Home path
   * @throws Exception
   */
  protected static PatchingActivity getOMSActivity(ActivityID activityID , String platformOH) throws Exception
  {
    // The signature is read from the loaded activity here, whereas the overload below takes it
    // from the caller.
    PatchingActivity pActivity = new OMSPatchingActivity(activityID, platformOH);
    OMSActivity omsActivity = OMSPatchingActivityManager.getActivity(activityID.getActivityIdentifier() , platformOH);
    OMSPatchingActivity oActivity = (OMSPatchingActivity) pActivity;
    oActivity.omsActivity = omsActivity;
    oActivity.activitySignature = omsActivity.getActivitySignature();
    return pActivity;
  }
  
  /*
   * Will return activity for OMS stack, carrying the given signature.
   */
  protected static PatchingActivity getOMSActivity(ActivityID activityID , String platformOH , boolean analyze , ActivitySignature signature ) throws Exception
  {
    PatchingActivity pActivity = new OMSPatchingActivity(activityID, platformOH);
    // The analyze flag is passed through and the last argument is fixed at false; the loaded
    // activity's own signature is not consulted.
    OMSActivity omsActivity = OMSPatchingActivityManager.getActivity(activityID.getActivityIdentifier() , platformOH,analyze,false);
    OMSPatchingActivity oActivity = (OMSPatchingActivity) pActivity;
    oActivity.omsActivity = omsActivity;
    oActivity.activitySignature = signature;
    return pActivity;
  }
  
  public ActivityID getActivityID()
  {
    return this.activityID;
  }

  public ActivitySignature getActivitySignature()
  {
    return this.activitySignature;
  }

  public int getProgressPercent()
  {
    // No backing activity yet means progress is reported as 0.
    if (omsActivity == null)
    {
      return 0;
    }
    return omsActivity.getProgressPercent();
  }
  
  protected void setActivityStatus(ActivityStatus aStatus)
  {
    this.aStatus = aStatus;
    if (omsActivity != null)
    {
      omsActivity.setActivityStatus(aStatus);
    }
  }
  
  public ActivityStatus getActivityStatus()
  {
    if (omsActivity == null)
    {
      return aStatus;
    }
    return omsActivity.getActivityStatus();
  }
  
  /**
   * Returns null when there is no backing activity, when its definition is null or is not
   * TOP_LEVEL_ACTIVITY_DEFN, or when no child matches a handled case.
   */
  public PatchOperationStatus getStatus(String patchID)
  {
    // Set after a child yields COMPLETED_WITH_FAILURE and checked at the top of the next
    // iteration, so that failing status is the one returned.
    boolean completedWithFailure = false;

    if (omsActivity == null)
    {
      return null;
    }

    
    PatchOperationStatus finalStatus = null;
    OMSActivityDefinition actDefn = omsActivity.getActivityDefinition();
    if (actDefn != null)
    {
      if (actDefn == OMSActivityDefinition.TOP_LEVEL_ACTIVITY_DEFN)
      {
        // Got child activities
        OMSActivity[] firstLevelChilds = omsActivity.getChildActivities();
        // Children are visited in array order and each handled child overwrites finalStatus, so
        // the last one visited wins. Example: UNZIP_ARCHIVES COMPLETED gives IN_PROGRESS, then
        // DEPLOY IN_PROGRESS replaces it with the status of DEPLOY's child matching patchID. Null
        // children are skipped.
        for (int i = 0 ; i < firstLevelChilds.length ; i++)
        {
          if (completedWithFailure)
          {
            // No more poking in the case it has completed with failure in the middle.
            break;
          }
          OMSActivity firstLevelChild = firstLevelChilds[i];
          if (firstLevelChild != null)
          {
            OMSActivityDefinition firstLevelDefn = firstLevelChild.getActivityDefinition();
            // This local shadows the aStatus field and holds the child's status, not this
            // wrapper's.
            ActivityStatus aStatus = firstLevelChild.getActivityStatus();
            switch (firstLevelDefn)
            {
            // Setup steps that do not depend on the patch, so the child's own status is used
            // rather than a per-patch lookup.
            case LOAD_OUI_INSTALLER_CLASSES:
            case OMS_REPOSITORY_CONNECTIVITY_CONFIG_VALIDATION:
            case OUI_INVENTORY_SUBSYSTEMS_READ:
            case UNZIP_ARCHIVES:
              // These all run once and return the same patch operation status
              if (aStatus == ActivityStatus.IN_PROGRESS || aStatus == ActivityStatus.COMPLETED_WITH_FAILURE)
              {
                finalStatus = getOMSPatchOperationStatus(firstLevelChild);
              }
              else
              {
                if (aStatus == ActivityStatus.NOT_STARTED)
                {
                  // A step not yet started reports its previous sibling's status. For example,
                  // with i = 2 it reports child 1; a first child that has not started reports the
                  // top-level activity's status.
                  if (((i - 1) >= 0))
                  {
                    // Could be yet to start
                    finalStatus = getOMSPatchOperationStatus(firstLevelChilds[i - 1]);
                  }
                  else
                  {
                    finalStatus = new OMSPatchOperationStatus(omsActivity.getActivityStatus(), omsActivity.getActivityLogFiles());
                  }
                }
                else
                {
                  // Any other status, such as COMPLETED, is reported as IN_PROGRESS with the
                  // top-level logs, so a finished setup step never reports completion.
                  finalStatus = new OMSPatchOperationStatus(ActivityStatus.IN_PROGRESS, omsActivity.getActivityLogFiles());
                }
              }
              break;
            // Once this check has finished, only the APPLY_BINARY_PREREQ signature takes the
            // per-patch result; other signatures report IN_PROGRESS.
            case BINARY_ANALYZE_CHECK:
              // This is where we see difference between the signatures i.e whether it is binary only case or not.
              if (aStatus == ActivityStatus.NOT_STARTED)
              {
                // Yet to start, so report it as in progress.
                finalStatus = new OMSPatchOperationStatus(ActivityStatus.IN_PROGRESS, omsActivity.getActivityLogFiles());
              }
              else if (aStatus == ActivityStatus.IN_PROGRESS || aStatus == ActivityStatus.COMPLETED_WITH_FAILURE)
              {
                // Can be null when no child carries the patchID, which then clears any status set
                // by an earlier child.
                finalStatus = getOMSPatchOperationStatusOnID(patchID,firstLevelChild);
    
              }
              else
              {
                if (this.activitySignature == ActivitySignature.APPLY_BINARY_PREREQ)
                {
                   // For the binary prereq signature the status of this check is the result once it has completed
                  finalStatus = getOMSPatchOperationStatusOnID(patchID,firstLevelChild);
                }
                else
                {
                   finalStatus = new OMSPatchOperationStatus(ActivityStatus.IN_PROGRESS,omsActivity.getActivityLogFiles());
                }
              }
              break;
            // Unlike the other steps, a validation step that has not started reports the top-level
            // activity's own status instead of IN_PROGRESS.
            case PATCH_VALIDATION_CHECKS:
              if (aStatus == ActivityStatus.NOT_STARTED)
              {
                finalStatus = new OMSPatchOperationStatus(omsActivity.getActivityStatus(),omsActivity.getActivityLogFiles());
              }
              else if (aStatus == ActivityStatus.IN_PROGRESS || aStatus == ActivityStatus.COMPLETED_WITH_FAILURE)
              {
                finalStatus = getOMSPatchOperationStatusOnID(patchID,firstLevelChild);
              }
              else
              {
                finalStatus = new OMSPatchOperationStatus(ActivityStatus.IN_PROGRESS,omsActivity.getActivityLogFiles());
              }
              break;
            // Both the running and the finished branch look up the child for patchID, and a
            // NOT_STARTED result becomes IN_PROGRESS.
            case DEPLOY:
              if (aStatus == ActivityStatus.NOT_STARTED)
              {
                 finalStatus = new OMSPatchOperationStatus(ActivityStatus.IN_PROGRESS,omsActivity.getActivityLogFiles());
              }
              else if (aStatus == ActivityStatus.IN_PROGRESS || aStatus == ActivityStatus.COMPLETED_WITH_FAILURE)
              {
                 finalStatus = getOMSPatchOperationStatusOnID(patchID,firstLevelChild);
                 if (finalStatus != null && finalStatus.getStatus() == ActivityStatus.NOT_STARTED)
                 {
                   // Yet to start
                   finalStatus = new OMSPatchOperationStatus(ActivityStatus.IN_PROGRESS,omsActivity.getActivityLogFiles());
                 }
              }
              else
              {
                finalStatus = getOMSPatchOperationStatusOnID(patchID,firstLevelChild);
                if (finalStatus != null && finalStatus.getStatus() == ActivityStatus.NOT_STARTED)
                {
                  // Yet to start
                  finalStatus = new OMSPatchOperationStatus(ActivityStatus.IN_PROGRESS,omsActivity.getActivityLogFiles());
                }  
              }
              break;
            // Other definitions leave finalStatus as an earlier child set it.
            default:
              break;
  
            }
            if (finalStatus != null && finalStatus.getStatus() == ActivityStatus.COMPLETED_WITH_FAILURE)
            {
              completedWithFailure = true;
            }
          }
        }
      }      
    }
    return finalStatus;
  }

  /**
   * 
   * @param identifier
   *          This could either be a patchID (or patchLocation)
   * @param activity
   *          Activity whose children are searched for the identifier
   */
  private PatchOperationStatus getOMSPatchOperationStatusOnID(String identifier, OMSActivity activity)
  {

    // Searches only direct children for one whose definition identifier equals the identifier. If
    // the activity has no children, its own status is returned. Null is returned when either
    // argument is null or nothing matches.
    if(activity != null && identifier != null)
    {
      OMSActivity[] childAct = activity.getChildActivities();
      if (childAct == null || childAct.length == 0)
      {
        return new OMSPatchOperationStatus(activity.getActivityStatus(),activity.getActivityLogFiles());
      }  
      for(OMSActivity child : childAct)
      {
        if(child == null)
        {
          continue;
        }
        String activityDefnIdentifier = child.getActivityDefnIdentifier();
        // Exact, case-sensitive match; the first matching child wins.
        if(activityDefnIdentifier != null && activityDefnIdentifier.equals(identifier))
        {
          return new OMSPatchOperationStatus(child.getActivityStatus(),child.getActivityLogFiles());
        }
      }
    }
    return null;
  }

  /**
   * Wraps the given activity's own status and log files without any child lookup.
   */
  private PatchOperationStatus getOMSPatchOperationStatus(OMSActivity oa)
  {
    return new OMSPatchOperationStatus(oa.getActivityStatus(), oa.getActivityLogFiles());
  }

  public String toString()
  {
    // Gives "null" while no backing activity is set.
    return String.valueOf(omsActivity);
  }
}
