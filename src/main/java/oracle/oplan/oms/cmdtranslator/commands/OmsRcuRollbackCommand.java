/*
 * Turns an RcuRollback action into one execution step that runs emctl rollbackpatch repos.
 * generateExecutionSteps resolves the patch reference and plugin home, then chooses an OMS,
 * preferring one whose listen address isLocalHost matches a local interface. It follows that OMS
 * to its OracleHome and Host to place the step. The home path always roots the emctl path here,
 * with no NZDT branch.
 */
package oracle.oplan.oms.cmdtranslator.commands;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.oms.OMS;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.oplan.oms.engine.OMSContextPopulator;
import oracle.oplan.oms.oplan.OMSVariableResolver;
import oracle.oplan.sdk.cmdtranslator.Command;
import oracle.oplan.sdk.cmdtranslator.CommandBuilder;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.cmdtranslator.CommandUtils;
import oracle.oplan.sdk.engine.ContextPopulator;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.exec.api.User;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.util.OPlanUtils;

public class OmsRcuRollbackCommand extends Command
{

	public OmsRcuRollbackCommand(ActionType automationAction)
	{
		super(automationAction);
	}

	public static class Builder implements CommandBuilder
	{
		@Override
		public Command getCommand(ActionType action, Strategy strategy)
		{
			// Returns null for every action type other than RcuRollback.
			if (!(action instanceof RcuRollback)) {
				return null;
			}
			return (new OmsRcuRollbackCommand(action));
		}
	}

	@Override
	public List<ExecutionStep> generateExecutionSteps(ConfigGraph graph, List<? extends AbstractBaseTarget> actsOnlyOnTargets)
	{
		List<ExecutionStep> steps = new ArrayList<ExecutionStep>( );

		// copy the action into local action as type RcuRollback
		// opatch_system's RcuRollback will have patch reference string
		RcuRollback rcuRollbackAction = (RcuRollback) automationAction;
		String rcuReference = rcuRollbackAction.getRcuReference();
		// Global placeholders are expanded first and the result is then converted to the
		// platform's path form; pluginHome follows the same order.
		rcuReference = OPlanUtils.getPlatformDependentPath(OMSVariableResolver.replaceGlobalGCContextProperties(rcuReference));
		String pluginHome = OPlanUtils.getPlatformDependentPath(OMSVariableResolver.replaceGlobalGCContextProperties(rcuRollbackAction.getPluginHome()));

		// get a oh and host
		AbstractBaseTarget target = null;
		Host host = null;
		// Stops at the first OMS with a local listen address. Without one, target keeps the last
		// OMS seen, so a graph holding only remote OMS vertices still yields a target.
		for (AbstractBaseTarget omsTarget : graph.getVertices()) {
			if (!(omsTarget instanceof OMS))
				continue;
			OMS oms = (OMS) omsTarget;
			target = omsTarget;
			String listenAddress = oms.getEMplatform().getWLServer().getListenAddress();
			if (isLocalHost(listenAddress))
				break;
		}

		// Needs an OracleHome linked to the chosen OMS and a Host linked to that home; get(0)
		// throws IndexOutOfBoundsException if either list is empty.
		OracleHome oh = graph.getConnectedTargets(target, OracleHome.class).get(0);
		host = graph.getConnectedTargets(oh, Host.class).get(0);


		// build context
		ContextPopulator contextPopulator = new OMSContextPopulator();
		// This context becomes the step properties and also resolves the run-as user below, so
		// both see the same values.
		CommandContext context = contextPopulator.populateContext(graph, oh);

		// build execution steps
		ExecutionStep step = new ExecutionStep(automationAction);
		step.setStepProperties(context);
		step.setHost(host);

		// create command for e.g. emctl rollbackpatch repos -patchHome $1 -pluginHome /Plugins
		StringBuffer rollbackRcuCommand = new StringBuffer(oh.getPath());
		rollbackRcuCommand.append(File.separator);  // /$MWHOME
		// Windows gets the BIN directory and emctl.bat; other platforms get bin and emctl.
		rollbackRcuCommand.append(CommandUtils.isWindowsPlatform() ? "BIN" : "bin");
		rollbackRcuCommand.append(File.separator);  // /bin

		rollbackRcuCommand.append(CommandUtils.isWindowsPlatform() ? "emctl.bat" : "emctl");
		rollbackRcuCommand.append(" ");

		rollbackRcuCommand.append("rollbackpatch repos -patchHome");
		rollbackRcuCommand.append(" ");
		rollbackRcuCommand.append(rcuReference);

		// An empty or null plugin home leaves out the -pluginHome option entirely.
		if (null != pluginHome && !pluginHome.equals("")) {
			// if pluginHome = /plugins					
			rollbackRcuCommand.append(" ");
			rollbackRcuCommand.append("-pluginHome");
			rollbackRcuCommand.append(" ");
			rollbackRcuCommand.append(pluginHome);
		}

		// create the final command and set it in the execution step
		step.getCommand().add(new ExecutionStep.Command(rollbackRcuCommand.toString()));

		// set the user
		String auto_user = automationAction.getRunAs();
		// Context placeholders in the run-as value are substituted before the user is attached to
		// the step.
		String resolved_user = OMSVariableResolver.replaceContextProperties(auto_user, context);
		oracle.oplan.sdk.exec.api.User user = new User( );
		user.setValue(resolved_user);
		step.setUser(user);

		steps.add(step);
		return (steps);
	}

	/**
	 * 
	 * @param host
	 * @return true if host resolves to an address of a local network interface, false otherwise or if there is an exception
	 */
	private boolean isLocalHost(String host) {
		try {
			// Resolves the name first; any exception from this or from listing the interfaces is
			// caught below and yields false.
			InetAddress other = InetAddress.getByName(host);
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			List<InetAddress> hostAddresses = new ArrayList<InetAddress>();
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress hostAddr = addresses.nextElement();
					// A match on any address of any interface is enough to count the host as
					// local.
					if (hostAddr.equals(other))
						return true;
				}
			}
		}
		catch (Exception ecp) {
			return (false);
		}
		return false;
	}

	@Override
	protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph graph)
	{
		// Limits the command to OracleHome targets that match the action's stripe.
		return (graph.getTargets(OracleHome.class, automationAction.getStripe( )));
	}
}
