// Stand-in for the OPlan SDK's OPlanIntgFactory: the integration factory a product plug-in extends; it hands
// the planning engine (OPlan) the product's driver, configuration graph, automation selection, command
// factory and checks.
package oracle.oplan.sdk.intg;

import model.SystemInstance;
import model.common.Host;

import oracle.oplan.sdk.ExecutionMode;
import oracle.oplan.sdk.automationselection.AutomationSetSelection;
import oracle.oplan.sdk.cmdtranslator.CommandFactory;
import oracle.oplan.sdk.engine.ContextPopulator;
import oracle.oplan.sdk.engine.SequencingEngineUtils;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.patch.ApplicabilityTarget;
import oracle.oplan.sdk.ui.SystemInstance2UI;
import oracle.oplan.sdk.validation.IsConfigSupported;
import oracle.osysmodel.driver.sdk.productdriver.DummyProductDriver;
import oracle.osysmodel.driver.sdk.productdriver.ProductDriver;
import oracle.osysmodel.validation.ConfigValidationException;

public abstract class OPlanIntgFactory
{
    protected ConfigGraph configGraph = null;

    protected ContextPopulator contextPopulator = null;

    protected AutomationSetSelection automationSetSelection = null;

    protected String logoLocation = null;

    protected String readmeResourceBundleLocation = null;

    protected String autoResourceBundleLocation = null;

    protected IsConfigSupported isConfigSupported = null;

    protected ApplicabilityTarget applicabilityTarget = null;

    protected SystemInstance2UI systemInstance2UI = null;

    /**
     * The live driver of the product, or null when the factory has none.
     */
    protected abstract ProductDriver getProductDriverInstance();

    /**
     * The offline driver used when there is no live one.
     */
    protected abstract DummyProductDriver getDummyProductDriverInstance();

    public abstract CommandFactory getCommandFactory();

    public abstract ConfigGraph getConfigGraph(SystemInstance si, Host localHost);

    public abstract AutomationSetSelection getAutomationSetSelection();

    public abstract IsConfigSupported getIsConfigSupported(SystemInstance si, ExecutionMode exeMode)
            throws ConfigValidationException;

    public abstract SystemInstance2UI getSystemInstance2UI();

    public SequencingEngineUtils getSequencingEngineUtils()
    {
        return new SequencingEngineUtils();
    }

    /**
     * The live product driver, or else the offline driver serving the given configuration.
     */
    public ProductDriver getProductDriver(SystemInstance si)
    {
        ProductDriver driver = getProductDriverInstance();
        if (driver == null)
        {
            DummyProductDriver dummy = getDummyProductDriverInstance();
            dummy.setSystemInstance(si);
            driver = dummy;
        }
        return driver;
    }
}
