/*
 * Checks that a second failure reported to OMSPatchingActivityManager.updateActivity leaves an
 * already failed tree unchanged: the top keeps COMPLETED_WITH_FAILURE and the deploy child keeps
 * the first error message.
 */
package oracle.opatchauto.oms.omsactivities;

import static org.junit.Assert.assertEquals;

import oracle.opatchauto.oms.sdk.ActivityStatus;

import org.junit.Test;

/**
 * OMSPatchingActivityManager's update of an activity tree.
 */
public class OMSPatchingActivityManagerTest
{
    /**
     * The timeout turns an update that never returns on a finished tree into a failure rather than
     * a hang.
     */
    @Test(timeout = 10000)
    public void failureAfterTheLastStepFailedLeavesTheTreeAsItIs()
    {
        OMSActivity top = new OMSActivity("A1");
        top.setProgressObject(new OMSActivityProgressIndicator(0, 100, 100));
        // The child shares the id A1 with its parent and is marked DEPLOY; it is the activity
        // whose error message is checked.
        OMSActivity deploy = new OMSActivity("A1");
        deploy.setActivityDefinition(OMSActivityDefinition.DEPLOY);
        deploy.setProgressObject(new OMSActivityProgressIndicator(70, 100, 30));
        top.addChildActivity(deploy);

        OMSPatchingActivityManager.updateActivity(top, ActivityStatus.COMPLETED_WITH_FAILURE, new String[] { "a.log" }, "failed");
        OMSPatchingActivityManager.updateActivity(top, ActivityStatus.COMPLETED_WITH_FAILURE, new String[] { "b.log" }, "again");

        assertEquals(ActivityStatus.COMPLETED_WITH_FAILURE, top.getActivityStatus());
        assertEquals("failed", deploy.getActivityErrorMsg());
    }
}
