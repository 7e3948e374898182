/*
 * Produces one emctl lifecycle step for every OMS in the configuration graph, each running
 * "<home>/bin/emctl <type> oms" ("BIN" and "emctl.bat" on Windows) against that OMS's first
 * connected Oracle Home and host. Each step carries the home's populated context as its properties
 * and runs as the action's runAs user with context placeholders resolved.
 */
package oracle.oplan.oms.cmdtranslator.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.oms.OMS;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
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

public class OmsLifecycleCommand extends Command {

  public OmsLifecycleCommand(ActionType automationAction) {
    super(automationAction);
  }

  /**
   * Returns a command only for OmsLifecycleAction actions and null otherwise; the strategy is not
   * consulted.
   */
  public static class Builder implements CommandBuilder {
    @Override
    public Command getCommand(ActionType action, Strategy strategy) {
      if (!(action instanceof OmsLifecycleAction)) {
        return null; 
      }
      return new OmsLifecycleCommand(action);
    }
  }

  @Override
  public List<ExecutionStep> generateExecutionSteps(ConfigGraph g, List<? extends AbstractBaseTarget> actsOnlyOnTargets) {
    List<ExecutionStep> steps = new ArrayList<ExecutionStep>();

    OmsLifecycleAction lifecycleAction = (OmsLifecycleAction) automationAction;
    String type = lifecycleAction.getType();
    // No local-host check is made here: every OMS vertex gets its own step, and a graph with no
    // OMS yields an empty list.
    for (AbstractBaseTarget target : g.getVertices()) {
      if (target instanceof OMS) {
        OMS oms = (OMS) target;
        // The first connected Oracle Home and its first Host determine the command path, the
        // context and where the step runs.
        OracleHome oh = g.getConnectedTargets(target, OracleHome.class).get(0);
        Host host = g.getConnectedTargets(oh, Host.class).get(0);
        ContextPopulator contextPopulator = new OMSContextPopulator();
        CommandContext context = contextPopulator.populateContext(g, oh);

        ExecutionStep step = new ExecutionStep(automationAction);
        step.setStepProperties(context);
        step.setHost(host);
        StringBuffer lifecycleCommand = new StringBuffer(oh.getPath());
        lifecycleCommand.append(File.separator);
        lifecycleCommand.append(CommandUtils.isWindowsPlatform() ? "BIN" : "bin" );
        lifecycleCommand.append(File.separator);
        lifecycleCommand.append(CommandUtils.isWindowsPlatform() ? "emctl.bat" : "emctl");
        lifecycleCommand.append(" ");
        // The action's type is inserted verbatim as the emctl verb, so type T gives
        // "<home>/bin/emctl T oms".
        lifecycleCommand.append(type);
        lifecycleCommand.append(" ");
        lifecycleCommand.append("oms");
        step.getCommand().add(new ExecutionStep.Command(lifecycleCommand.toString()));
        String auto_user = automationAction.getRunAs();
        String resolved_user = OMSVariableResolver.replaceContextProperties(auto_user, context);
        User user = new User();
        user.setValue(resolved_user);
        step.setUser(user);
        steps.add(step);

      }
    }
    return steps;
  }

  @Override
  protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph g) {
    // Applicable targets are the Oracle Homes in the action's stripe, while the steps themselves
    // are driven by the OMS vertices.
    return g.getTargets(OracleHome.class, automationAction.getStripe());
  }
 

}
