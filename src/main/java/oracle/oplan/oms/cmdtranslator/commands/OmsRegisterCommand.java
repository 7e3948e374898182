/*
 * Turns an OmsRegister action into one execution step that runs emctl register oms metadata.
 * generateExecutionSteps reads the home type, file and file list paths, service and plugin id from
 * the action, then picks an OMS, preferring one whose listen address isLocalHost matches a local
 * interface. It follows that OMS to its OracleHome and Host. The command is rooted at the original
 * home in NZDT mode, where the patching edition is also passed on. Otherwise it is rooted at the
 * home path.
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
import oracle.opatch.system.automation.jaxb.OmsRegister;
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

public class OmsRegisterCommand extends Command
{

	public OmsRegisterCommand(ActionType automationAction)
	{
		super(automationAction);
	}

	public static class Builder implements CommandBuilder
	{
		@Override
		public Command getCommand(ActionType action, Strategy strategy)
		{
			// Returns null for any action that is not an OmsRegister.
			if (!(action instanceof OmsRegister)) {
				return null;
			}
			return (new OmsRegisterCommand(action));
		}
	}

	@Override
	public List<ExecutionStep> generateExecutionSteps(ConfigGraph graph, List<? extends AbstractBaseTarget> actsOnlyOnTargets)
	{
		List<ExecutionStep> steps = new ArrayList<ExecutionStep>( );

		// copy the action into local action as type OmsRegister
		// opatch_system's OmsRegister have home type, file, file_list
		OmsRegister registerAction = (OmsRegister) automationAction;
		// homeType must not be null, since it is compared with "core" further down.
		String homeType = registerAction.getStripe().getHomeType();
		// Both file paths have their global placeholders expanded before platform path conversion;
		// service and pluginID are used as given.
		String register = OPlanUtils.getPlatformDependentPath(OMSVariableResolver.replaceGlobalGCContextProperties(registerAction.getRegister()));
		String registerList = OPlanUtils.getPlatformDependentPath(OMSVariableResolver.replaceGlobalGCContextProperties(registerAction.getRegisterList()));
		String service = registerAction.getService();
		String pluginID = registerAction.getPluginId();

		// get a oh and host
		AbstractBaseTarget target = null;
		Host host = null;
		// The first OMS with a local listen address is taken. If none matches, target is the last
		// OMS in vertex order.
		for (AbstractBaseTarget omsTarget : graph.getVertices()) {
			if (!(omsTarget instanceof OMS))
				continue;
			OMS oms = (OMS) omsTarget;
			target = omsTarget;
			String listenAddress = oms.getEMplatform().getWLServer().getListenAddress();
			if (isLocalHost(listenAddress))
				break;
		}

		// The chosen OMS must link to an OracleHome and that home to a Host; only the first of
		// each is used, and an empty list makes get(0) throw IndexOutOfBoundsException.
		OracleHome oh = graph.getConnectedTargets(target, OracleHome.class).get(0);
		host = graph.getConnectedTargets(oh, Host.class).get(0);


		// build context
		ContextPopulator contextPopulator = new OMSContextPopulator();
		// The same context is used for the step properties and for resolving the run-as user.
		CommandContext context = contextPopulator.populateContext(graph, oh);

		// build execution steps
		ExecutionStep step = new ExecutionStep(automationAction);
		step.setStepProperties(context);
		step.setHost(host);

		// create command for e.g. emctl register oms metadata -service <service> -file <file> -core or
		// emctl register oms metadata -service <service> -file_list <fileList> -pluginId <pluginId>
		
		StringBuffer updateMRSCommand;
		// NZDT mode roots the command at the original home; otherwise the graph's OracleHome path
		// is used.
		if (OPatchOMSEnv.isNZDTMode()) {
			updateMRSCommand = new StringBuffer(OPatchOMSEnv.getOriginalHome());
		}
		else {
			updateMRSCommand = new StringBuffer(oh.getPath());
		}

		updateMRSCommand.append(File.separator);  // /$MWHOME
		updateMRSCommand.append(CommandUtils.isWindowsPlatform() ? "BIN" : "bin");
		updateMRSCommand.append(File.separator);  // /bin

		updateMRSCommand.append(CommandUtils.isWindowsPlatform() ? "emctl.bat" : "emctl");
		updateMRSCommand.append(" ");
		
		updateMRSCommand.append("register");
		updateMRSCommand.append(" ");
				
		updateMRSCommand.append("oms metadata -service");
		updateMRSCommand.append(" ");
		// Service is appended without any check, unlike the file options below.
		updateMRSCommand.append(service);

		// -file and -file_list are each added only when non-empty, so either, both or neither may
		// appear.
		if (null != register && !register.equals("")) {
			updateMRSCommand.append(" ");
			updateMRSCommand.append("-file");
			updateMRSCommand.append(" ");
			updateMRSCommand.append(register);
		}

		if (null != registerList && !registerList.equals("")) {
			updateMRSCommand.append(" ");
			updateMRSCommand.append("-file_list");
			updateMRSCommand.append(" ");
			updateMRSCommand.append(registerList);
		}

		// A "core" home gets -core; every other home type gets -pluginId with the action's plugin
		// id. With service s, file f.xml and home type "core" on home /u01/mw, the result is
		// "/u01/mw/bin/emctl register oms metadata -service s -file f.xml -core".
		if (homeType.equals("core")) {
			updateMRSCommand.append(" ");
			updateMRSCommand.append("-core");
		}
		else {
			updateMRSCommand.append(" ");
			updateMRSCommand.append("-pluginId");
			updateMRSCommand.append(" ");
			updateMRSCommand.append(pluginID);
		}

		// NZDT mode needs a patching edition name. A null or empty name stops step generation with
		// a RuntimeException instead of producing a command without the edition.
		if (OPatchOMSEnv.isNZDTMode()) {
			String editionName = OPatchOMSEnv.getPatchingEditionName();
			if (editionName == null || "".equals(editionName)) {
				throw new RuntimeException("Patching edition name retrieved while generating execution steps is not valid");
			}
			updateMRSCommand.append(" ").append("-nZDTEdition").append(" ").append(editionName);
		}

		// create the final command and set it in the execution step
		step.getCommand().add(new ExecutionStep.Command(updateMRSCommand.toString( )));

		// set the user
		String auto_user = automationAction.getRunAs( );
		// Placeholders in the run-as value are resolved against the context built from the chosen
		// home.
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
			// Resolves the name, then scans every address of every network interface for an equal
			// one.
			InetAddress other = InetAddress.getByName(host);
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces( );
			List<InetAddress> hostAddresses = new ArrayList<InetAddress>( );
			while (interfaces.hasMoreElements( )) {
				NetworkInterface networkInterface = interfaces.nextElement( );
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses( );
				while (addresses.hasMoreElements( )) {
					InetAddress hostAddr = addresses.nextElement( );
					if (hostAddr.equals(other))
						return true;
				}
			}
		}
		catch (Exception ecp) {
			// Any exception is treated as not local rather than failing step generation.
			return (false);
		}
		return false;
	}

	@Override
	protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph graph)
	{
		// Targets are the OracleHome entries in the graph that match the action's stripe.
		return (graph.getTargets(OracleHome.class, automationAction.getStripe( )));
	}
}
