// Stand-in for the OPlan planning engine: given a product's integration factory, its configuration, the
// patches and the operation, it selects the automation XML through the factory, builds the configuration
// graph, translates every automation action into a command and returns the steps phase by phase.
package oracle.oplan.sdk.oplan;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import model.SystemInstance;
import model.common.Host;
import model.patchmodel.PatchPackage;

import oracle.opatch.system.automation.AutomationHelper;
import oracle.opatch.system.automation.AutomationXMLValidationException;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatch.system.automation.jaxb.PatchingPhase;
import oracle.oplan.sdk.ExecutionMode;
import oracle.oplan.sdk.cmdtranslator.CommandFactory;
import oracle.oplan.sdk.engine.SequencingEngineUtils;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPhase.PhaseType;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.intg.OPlanIntgFactory;
import oracle.osysmodel.validation.ConfigValidationException;

public class OPlan
{
    private static final OPlan instance = new OPlan();

    private final OPlanEnv env = new OPlanEnv();

    private OPlan()
    {
    }

    public static OPlan getInstance()
    {
        return instance;
    }

    public OPlanEnv getOPlanEnv()
    {
        return env;
    }

    /**
     * Builds the execution plan of the operation on the patches (the first one is the primary patch) for the
     * configuration si.
     * @throws ConfigValidationException if the factory does not support the configuration
     * @throws AutomationXMLValidationException if a selected automation XML is not valid
     * @throws OPlanInternalException if an action has no command or a command fails to generate its steps
     */
    public ExecutionPlan createExecutionPlan(OPlanIntgFactory factory, SystemInstance si, List<PatchPackage> patches,
            Operation operation) throws ConfigValidationException, AutomationXMLValidationException
    {
        env.setPatchesBag(new PatchesBag(patches));
        env.setOperation(operation);

        factory.getIsConfigSupported(si, ExecutionMode.PLAN);
        Host localHost = factory.getProductDriver(si).getLocalInfo().getLocalHost();
        ConfigGraph graph = factory.getConfigGraph(si, localHost);
        CommandFactory commandFactory = factory.getCommandFactory();
        SequencingEngineUtils sequencer = factory.getSequencingEngineUtils();

        ExecutionPhase pre = new ExecutionPhase(PhaseType.PRE_PATCH);
        ExecutionPhase patch = new ExecutionPhase(PhaseType.PATCH);
        ExecutionPhase post = new ExecutionPhase(PhaseType.POST_PATCH);
        for (URL url : factory.getAutomationSetSelection().selectAutomationSetForPatches())
        {
            Automation automation;
            try (InputStream stream = url.openStream())
            {
                automation = AutomationHelper.getInstance().readAutomation(stream, true);
            }
            catch (IOException e)
            {
                throw new OPlanInternalException("Cannot read the automation " + url + ": " + e.getMessage());
            }
            addSteps(pre, automation.getPrePatchApplication(), commandFactory, sequencer, graph);
            addSteps(patch, automation.getPatchApplication(), commandFactory, sequencer, graph);
            addSteps(post, automation.getPostPatchApplication(), commandFactory, sequencer, graph);
        }

        ExecutionPlan plan = new ExecutionPlan();
        plan.getExecutionPhase().add(pre);
        plan.getExecutionPhase().add(patch);
        plan.getExecutionPhase().add(post);
        return plan;
    }

    private void addSteps(ExecutionPhase phase, PatchingPhase automationPhase, CommandFactory commandFactory,
            SequencingEngineUtils sequencer, ConfigGraph graph)
    {
        if (automationPhase != null)
        {
            phase.getExecutionStep().addAll(sequencer.sequenceSteps(AutomationHelper.getActionOrContextList(automationPhase),
                    commandFactory, env.getStrategy(), graph));
        }
    }
}
