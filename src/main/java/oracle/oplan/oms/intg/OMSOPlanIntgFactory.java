/*
 * Supplies the OMS-specific implementations that the SDK's OPlanIntgFactory asks for. Most getters
 * create their object on first use and cache it in an inherited field, so later calls return the
 * same instance. getCommandFactory and getDummyProductDriverInstance instead build a new object on
 * every call. Resource paths are classpath-relative strings written into inherited fields whenever
 * they are requested.
 */
package oracle.oplan.oms.intg;

import model.SystemInstance;
import model.common.Host;

import oracle.oplan.oms.automationselection.OMSAutomationSetSelection;
import oracle.oplan.oms.cmdtranslator.OMSCommandFactory;
import oracle.oplan.oms.driver.jmx.oms.DummyGCDomainProductDriver;
import oracle.oplan.oms.engine.OMSContextPopulator;
import oracle.oplan.oms.graphlib.OMSConfigGraph;
import oracle.oplan.oms.patch.OMSApplicabilityTarget;
import oracle.oplan.oms.ui.OMSSystemInstance2UI;
import oracle.oplan.oms.validation.IsOMSConfigSupported;
import oracle.oplan.sdk.ExecutionMode;
import oracle.oplan.sdk.automationselection.AutomationSetSelection;
import oracle.oplan.sdk.cmdtranslator.CommandFactory;
import oracle.oplan.sdk.engine.ContextPopulator;
import oracle.oplan.sdk.engine.SequencingEngineUtils;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.intg.OPlanIntgFactory;
import oracle.oplan.sdk.patch.ApplicabilityTarget;
import oracle.oplan.sdk.ui.SystemInstance2UI;
import oracle.oplan.sdk.validation.IsConfigSupported;
import oracle.osysmodel.driver.sdk.productdriver.DummyProductDriver;
import oracle.osysmodel.driver.sdk.productdriver.ProductDriver;
import oracle.osysmodel.validation.ConfigValidationException;

public class OMSOPlanIntgFactory extends OPlanIntgFactory {
	/**
	 * Stays null when the no-arg constructor is used, and getProductDriverInstance then returns
	 * null.
	 */
	private ProductDriver productDriver = null;

	public OMSOPlanIntgFactory(ProductDriver pd) {
		productDriver = pd;
	}

	// this is for default 'no-arg' constructor
	public OMSOPlanIntgFactory() {
	}

	@Override
	protected ProductDriver getProductDriverInstance() {
		return productDriver;
	}

	@Override
	protected DummyProductDriver getDummyProductDriverInstance() {
		return new DummyGCDomainProductDriver();
	}

	/**
	 * Command Factory Method
	 */
	public CommandFactory getCommandFactory() {
		return new OMSCommandFactory();
	}

	/**
	 * Config Graph Factory Method
	 */
	public ConfigGraph getConfigGraph(SystemInstance si, Host localHost) {
		// Only the first call's si and localHost are used. Later calls return the cached graph
		// whatever arguments they pass.
		if (super.configGraph == null) {
			super.configGraph = new OMSConfigGraph(si, localHost);
		}
		return super.configGraph;
	}

	/**
	 * Context Populator Factory Method
	 */
	public ContextPopulator getContextPopulator() {
		if (super.contextPopulator == null) {
			super.contextPopulator = new OMSContextPopulator();
		}
		return super.contextPopulator;
	}

	/**
	 * Automation set selection
	 */
	public AutomationSetSelection getAutomationSetSelection() {
		if (super.automationSetSelection == null) {
			super.automationSetSelection = new OMSAutomationSetSelection();
		}
		return super.automationSetSelection;
	}

	/**
	 * Method to get the Logo for the Product
	 */
	public String getLogoLocation() {
		super.logoLocation = "oracle/oplan/oms/logo/oracle_em_12c_logo.png";
		return super.logoLocation;
	}

	/**
	 * Method to get the product Description
	 */
	public String getLogoDesc() {
		return "OMS Patching";
	}

	public String getReadmeResourceBundleLocation() {
		super.readmeResourceBundleLocation = "oracle/oplan/oms/readme/Bundle.properties";
		return super.readmeResourceBundleLocation;
	}

	public String getAutomationResourceBundleLocation() {
		super.autoResourceBundleLocation = "oracle/oplan/oms/resource/AutomationBundle.properties";
		return super.autoResourceBundleLocation;
	}

	public IsConfigSupported getIsConfigSupported(SystemInstance si,
			ExecutionMode exeMode) throws ConfigValidationException {
		// If the constructor throws ConfigValidationException, the field is not assigned, so the
		// next call tries again. Once it succeeds, later si and exeMode arguments are ignored.
		if (super.isConfigSupported == null) {
			super.isConfigSupported = new IsOMSConfigSupported(si, exeMode);
		}
		return super.isConfigSupported;
	}

	/**
	 * Method to get the applicibility target for the Product
	 */

	public ApplicabilityTarget getApplicabilityTarget() {
		if (super.applicabilityTarget == null) {
			super.applicabilityTarget = new OMSApplicabilityTarget();
		}
		return super.applicabilityTarget;
	}

	@Override
	public SequencingEngineUtils getSequencingEngineUtils() {
		// Delegates to the superclass unchanged.
		return super.getSequencingEngineUtils();
	}

	/**
	 * returns the System Instance 2 UI mapping
	 */
	@Override
	public SystemInstance2UI getSystemInstance2UI() {
		if (systemInstance2UI == null) {
			systemInstance2UI = new OMSSystemInstance2UI();
		}
		return systemInstance2UI;
	}
}
