/*
 * Turns an OmsRepManager action into one execution step that runs the RepManager tool against the
 * repository database. generateExecutionSteps takes a DB and an OMS from the config graph, follows
 * the OMS to its OracleHome and Host, and builds the command from the home path, the DB connection
 * string and the action string. The home's context sets the step properties and resolves the
 * run-as user.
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
import model.db_crs.DB;
import model.oms.OMS;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.oplan.oms.engine.OMSContextPopulator;
import oracle.oplan.oms.oplan.OMSVariableResolver;
import oracle.oplan.sdk.cmdtranslator.Command;
import oracle.oplan.sdk.cmdtranslator.CommandBuilder;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.engine.ContextPopulator;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.exec.api.User;
import oracle.oplan.sdk.graphlib.ConfigGraph;

public class OmsRepManagerCommand extends Command
{

	public OmsRepManagerCommand(ActionType automationAction)
	{
		super(automationAction);
	}

	public static class Builder implements CommandBuilder
	{
		@Override
		public Command getCommand(ActionType action, Strategy strategy)
		{
			// Only OmsRepManager actions produce a command; anything else returns null.
			if (!(action instanceof OmsRepManager)) {
				return null;
			}
			return (new OmsRepManagerCommand(action));
		}
	}

	@Override
	public List<ExecutionStep> generateExecutionSteps(ConfigGraph graph, List<? extends AbstractBaseTarget> actsOnlyOnTargets)
	{
		List<ExecutionStep> steps = new ArrayList<ExecutionStep>( );

		OmsRepManager repManagerAction = (OmsRepManager) automationAction;
		// The action text is placed into the command line verbatim, between the connect string and
		// the repository options.
		String action = repManagerAction.getAction();
		AbstractBaseTarget target = null;
		Host host = null;
		DB db = null;

		// No local-host check is made here: db and target end up as the last DB and the last OMS
		// in vertex order.
		for (AbstractBaseTarget omsTarget : graph.getVertices()) {
			if (omsTarget instanceof DB)
				db = (DB) omsTarget;
			if (omsTarget instanceof OMS)
				target = omsTarget;
		}

		// The graph must contain a DB vertex, and the OMS must link to an OracleHome that links to
		// a Host; get(0) on an empty list throws IndexOutOfBoundsException.
		String connectionString = db.getConnectionString();
		OracleHome oh = graph.getConnectedTargets(target, OracleHome.class).get(0);
		host = graph.getConnectedTargets(oh, Host.class).get(0);

		// build context
		ContextPopulator contextPopulator = new OMSContextPopulator();
		// The context comes from the OracleHome and is later reused to resolve the run-as user.
		CommandContext context = contextPopulator.populateContext(graph, oh);

		// build execution steps
		ExecutionStep step = new ExecutionStep(automationAction);
		step.setStepProperties(context);
		step.setHost(host);

		// create command for e.g.
		// <MW>/sysman/admin/emdrep/bin/RepManager -connectString <connectString> <action> -reposName sysman
		// -reposPassword %EM_REPOS_PASSWORD% -dlfSources <MW>
		// the password is passed as the %EM_REPOS_PASSWORD% placeholder so RepManager does not prompt for it
		String command = oh.getPath() + File.separator + "sysman" + File.separator + "admin" + File.separator + "emdrep"
				+ File.separator + "bin" + File.separator + "RepManager -connectString " + connectionString + " " + action
				+ " -reposName sysman -reposPassword %EM_REPOS_PASSWORD% -dlfSources " + oh.getPath( );
		// For home /u01/mw, connect string c and action a this yields
		// "/u01/mw/sysman/admin/emdrep/bin/RepManager -connectString c a -reposName sysman
		// -reposPassword %EM_REPOS_PASSWORD% -dlfSources /u01/mw". The segment names are the same
		// on every platform; only File.separator changes.
		step.getCommand( ).add(new ExecutionStep.Command(command));

		// set the user
		String auto_user = automationAction.getRunAs( );
		// Context placeholders in the run-as value are substituted before the user is set on the
		// step.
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
			// Resolves the name and then checks it against every address of every local interface.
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
			// Any exception counts as not local.
			return (false);
		}
		return false;
	}

	@Override
	protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph graph)
	{
		// Targets are the graph's OracleHome entries that match the action's stripe.
		return (graph.getTargets(OracleHome.class, automationAction.getStripe( )));
	}
}
