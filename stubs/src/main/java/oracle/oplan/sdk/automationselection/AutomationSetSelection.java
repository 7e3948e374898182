// Stand-in for the OPlan SDK's AutomationSetSelection: a product plug-in's choice of the automation XML files
// of the patches and operation OPlan plans for.
package oracle.oplan.sdk.automationselection;

import java.io.File;
import java.net.URL;
import java.util.List;

public abstract class AutomationSetSelection
{
    /**
     * Whether the patch directory holds a bundle (system patch) rather than a one-off.
     */
    public abstract boolean isBundle(File patch);

    /**
     * The automation XML files for the patches and the operation of the OPlan environment.
     */
    public abstract List<URL> selectAutomationSetForPatches();
}
