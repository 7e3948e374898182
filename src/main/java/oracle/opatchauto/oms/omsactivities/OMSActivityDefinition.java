/*
 * Lists the kinds of patching activity, each with a start and end progress percentage and a weight
 * that is the default step for a progress indicator built from it. The seven entries the manager
 * places under the top level follow on without gaps: 0 to 5, 5 to 7, 7 to 10, 10 to 30, 30 to 50,
 * 50 to 70 and 70 to 100. Every weight is 0 here.
 */
package oracle.opatchauto.oms.omsactivities;

/**
 * Enumerations for activity definitions 
 */                       
public enum OMSActivityDefinition {
    TOP_LEVEL_ACTIVITY_DEFN                         (0, 100, 0),
        LOAD_OUI_INSTALLER_CLASSES                  (0, 5, 0),

        UNZIP_ARCHIVES                              (10, 30, 0),

        PATCH_VALIDATION_CHECKS                     (30, 50, 0),
            OMS_REPOSITORY_CONNECTIVITY_CONFIG_VALIDATION   (5, 7, 0),
            OUI_INVENTORY_SUBSYSTEMS_READ                   (7, 10, 0),

        BINARY_ANALYZE_CHECK                        (50, 70, 0),

        DEPLOY                                      (70, 100, 0),

        /**
         * A range of 0 to 0 gives an indicator that starts and ends at 0.
         */
        ANALYZE_PATCHES                             (0, 0, 0),
        DEPLOY_SYSTEM_PATCH                         (0, 0, 0),
        DEPLOY_ONEOFF                               (0, 0, 0),

        UNZIP_PATCH                                 (0, 0, 0),
        PATCH_VALIDATION                            (0, 0, 0);

    private final int startProgress;
    private final int endProgress;
    private final int weightedAverage;
 
    OMSActivityDefinition (int startProgress, int endProgress, int weightedAverage) {
        this.startProgress = startProgress;
        this.endProgress = endProgress;
        this.weightedAverage = weightedAverage;
    }

    protected int getStartProgress() {
        return startProgress;
    }

    protected int getEndProgress() {
        return endProgress;
    }

    protected int getWeightedAverage() {
        return weightedAverage;
    }
}
