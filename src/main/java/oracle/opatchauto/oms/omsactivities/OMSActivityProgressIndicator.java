/*
 * Tracks one activity's progress percentage within a fixed start-to-end range. The manager gives
 * activities grouped under one first-level activity a shared step weight and a position count
 * each. Completing such an activity moves its value forward by weight times position, capped at
 * the end.
 */
package oracle.opatchauto.oms.omsactivities;

import java.io.Serializable;

/**
 * Maintains the progress of an OMS Activity in percent
 */
class OMSActivityProgressIndicator implements Serializable {
    
    private int startProgress;

    private int endProgress;

    private int weightedAverage;

    private int currentProgress = 0;

    private int weightedAverageCount = 0;
    
    private OMSActivityProgressIndicator() {}

    protected OMSActivityProgressIndicator(int startProgress, int endProgress, int weightedAverage) {
        this.startProgress = startProgress;
        this.endProgress = endProgress;
        this.weightedAverage = weightedAverage;
        // Progress begins at the start of the range, not at zero.
        currentProgress = this.startProgress;
    }

    protected void setWeightedAverageCount(int weightedAverageCount) {
        this.weightedAverageCount = weightedAverageCount;
    }

    protected void setWeightedAverage(int weightedAverage) {
        this.weightedAverage = weightedAverage;
    }

    protected int getWeightedAverage() {
        return weightedAverage;
    }

    protected void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    /**
     * Adds weight times count to the current value, so each call moves further and the end acts as
     * a ceiling. For example, range 10 to 30 with weight 7 and count 2 gives 24 after one call. A
     * zero weight jumps straight to the end.
     */
    protected void setNextProgress() {
        if (weightedAverage != 0) {
            currentProgress += weightedAverage * weightedAverageCount;
            if (currentProgress >= endProgress) {
                currentProgress = endProgress;
            }
        } else {
            currentProgress = endProgress;
        }
    }

    protected void setEndProgressToCurrentProgress() {
        currentProgress = endProgress;
    }

    protected int getCurrentProgress() {
        return currentProgress;
    }

    protected int getEndProgress() {
        return endProgress;
    }

    protected int getStartProgress() {
        return startProgress;
    }
}
