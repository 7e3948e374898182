/*
 * Turns an RcuApply action into one execution step that runs emctl applypatch repos.
 * generateExecutionSteps expands the action's patch and plugin paths and picks an OMS from the
 * config graph, preferring one whose WebLogic listen address isLocalHost finds on this machine. It
 * then walks from that OMS to its OracleHome and on to a Host. The home's context supplies the
 * step properties and resolves the run-as user, and the home path, or the original home in NZDT
 * mode, roots the emctl command line.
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
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.opatchauto.oms.OPatchOMSEnv;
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

public class OmsRcuApplyCommand extends Command
{

	public OmsRcuApplyCommand(ActionType automationAction)
	{
		super(automationAction);
	}

	public static class Builder implements CommandBuilder
	{
		@Override
		public Command getCommand(ActionType action, Strategy strategy)
		{
			// Any other action type yields null, meaning this builder does not handle it.
			if (!(action instanceof RcuApply)) {
				return null;
			}
			return (new OmsRcuApplyCommand(action));
		}
	}

	@Override
	public List<ExecutionStep> generateExecutionSteps(ConfigGraph graph, List<? extends AbstractBaseTarget> actsOnlyOnTargets)
	{
		List<ExecutionStep> steps = new ArrayList<ExecutionStep>( );

		// copy the action into local action as type RcuApply
		// opatch_system's RcuApply will have patch reference string
		RcuApply rcuApplyAction = (RcuApply) automationAction;
		// Placeholders are replaced before the platform path conversion, so the conversion sees
		// the fully expanded value; pluginHome on the next line is handled the same way.
		String rcuReference = OPlanUtils.getPlatformDependentPath(OMSVariableResolver.replaceGlobalGCContextProperties(rcuApplyAction.getRcuReference()));
		String pluginHome = OPlanUtils.getPlatformDependentPath(OMSVariableResolver.replaceGlobalGCContextProperties(rcuApplyAction.getPluginHome()));

		// get a oh and host
		AbstractBaseTarget target = null;
		Host host = null;
		// The first OMS whose listen address is local wins; if none is local, target is the last
		// OMS visited. With OMS vertices A (remote), B (local) and C, B is chosen; if all three
		// are remote, C is.
		for (AbstractBaseTarget omsTarget : graph.getVertices()) {
			if (!(omsTarget instanceof OMS))
				continue;
			OMS oms = (OMS) omsTarget;
			target = omsTarget;
			String listenAddress = oms.getEMplatform().getWLServer().getListenAddress();
			if (isLocalHost(listenAddress))
				break;
		}

		// The chosen OMS must have a connected OracleHome, and that home a connected Host. Only
		// the first of each is used, and get(0) on an empty list throws IndexOutOfBoundsException.
		OracleHome oh = graph.getConnectedTargets(target, OracleHome.class).get(0);
		host = graph.getConnectedTargets(oh, Host.class).get(0);


		// build context
		ContextPopulator contextPopulator = new OMSContextPopulator();
		CommandContext context = contextPopulator.populateContext(graph, oh);

		// build execution steps
		ExecutionStep step = new ExecutionStep(automationAction);
		step.setStepProperties(context);
		step.setHost(host);

		// create command for e.g. emctl applypatch repos -patchHome $1 -pluginHome /Plugins
		StringBuffer updateRCUCommand;

		// In NZDT mode the command is rooted at the original home rather than at the graph's
		// OracleHome path.
		if (OPatchOMSEnv.isNZDTMode()) {
			updateRCUCommand = new StringBuffer(OPatchOMSEnv.getOriginalHome());
		}
		else {
			updateRCUCommand = new StringBuffer(oh.getPath());
		}

		updateRCUCommand.append(File.separator);  // /$MWHOME
		// For home /u01/mw, reference /stage/p1 and no plugin home this builds "/u01/mw/bin/emctl
		// applypatch repos -patchHome /stage/p1"; on Windows the segments become BIN and
		// emctl.bat.
		updateRCUCommand.append(CommandUtils.isWindowsPlatform() ? "BIN" : "bin");
		updateRCUCommand.append(File.separator);  // /bin

		updateRCUCommand.append(CommandUtils.isWindowsPlatform() ? "emctl.bat" : "emctl");
		updateRCUCommand.append(" ");

		updateRCUCommand.append("applypatch repos -patchHome");
		updateRCUCommand.append(" ");
		updateRCUCommand.append(rcuReference);

		// -pluginHome is added only for a non-null, non-empty value.
		if (null != pluginHome && !pluginHome.equals("")) {
			// if pluginHome = /plugins
			updateRCUCommand.append(" ");
			updateRCUCommand.append("-pluginHome");
			updateRCUCommand.append(" ");
			updateRCUCommand.append(pluginHome);
		}

		// create the final command and set it in the execution step
		step.getCommand().add(new ExecutionStep.Command(updateRCUCommand.toString()));

		// set the user
		String auto_user = automationAction.getRunAs();
		// The run-as value may hold context placeholders, so it is resolved against the context
		// populated from the chosen home.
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
		// Resolves the name, then compares it with every address of every local network interface;
		// the first equal address returns true.
		try {
			InetAddress other = InetAddress.getByName(host);
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			List<InetAddress> hostAddresses = new ArrayList<InetAddress>();
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress hostAddr = addresses.nextElement();
					if (hostAddr.equals(other))
						return true;
				}
			}
		}
		catch (Exception ecp) {
			// A failure to resolve the name or to list the interfaces counts as not local, so the
			// OMS loop moves on to the next candidate.
			return (false);
		}
		return false;
	}

	@Override
	protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph graph)
	{
		// Applicable targets are the graph's OracleHome targets that match the action's stripe.
		return (graph.getTargets(OracleHome.class, automationAction.getStripe( )));
	}
}
