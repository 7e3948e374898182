/*
 * Produces at most one execution step, run on the local host, that uses dcli to prepare and then
 * copy the first patch of the patches bag to every other host holding an Oracle home of the
 * action's stripe. If there are no remote hosts, it returns an empty list and no step is created.
 */
package oracle.oplan.oms.cmdtranslator.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;
import model.patchmodel.PatchPackage;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.oplan.sdk.cmdtranslator.CommandUtils;
import oracle.oplan.sdk.cmdtranslator.commands.CopyPatch;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;

/**
 * Copies the patch from the local host to the Oracle homes of all other
 * hosts with one dcli invocation (DCLI strategy of CopyGCPatch).
 */
public class DcliCommand extends CopyPatch
{
    public DcliCommand(ActionType automationAction)
    {
        super(automationAction);
    }

    public List<ExecutionStep> generateExecutionSteps(ConfigGraph graph,
            List<? extends AbstractBaseTarget> actsOnlyOnTargets)
    {
        List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
        List<PatchPackage> patchFiles = OPlan.getInstance().getOPlanEnv().getPatchesBag().getBagContents();
        // Only the first patch of the bag is copied.
        File file = new File(patchFiles.get(0).getPatchLocation());
        String localHostName = graph.getLocalHost().getHostName();

        List<String> remoteHosts = new ArrayList<String>();
        // Each home contributes only its first host. The local host is skipped and repeats are
        // dropped, keeping first-seen order; homes on a, b, b and the local host give the list
        // a,b.
        for (OracleHome target : graph.getTargets(OracleHome.class, automationAction.getStripe()))
        {
            String hostName = target.getHosts().get(0).getHostName();
            if (!hostName.equals(localHostName) && !remoteHosts.contains(hostName))
            {
                remoteHosts.add(hostName);
            }
        }
        if (remoteHosts.isEmpty())
        {
            return steps;
        }
        // dcli -c takes the hosts as a single comma-separated list, so one command reaches all
        // remote hosts.
        String hosts = String.join(",", remoteHosts);

        ExecutionStep step = CommandUtils.getStepWithContext(automationAction, graph, graph.getLocalHost());
        // The mkdir command is added before the copy so that the target directory exists on each
        // remote host when the file arrives.
        step.getCommand().add(new ExecutionStep.Command("dcli -c " + hosts + " " + CopyGCPatch.getMkdirCmd(file)));
        // The destination is the patch's local parent directory, so the file lands at the same
        // absolute path on every remote host.
        step.getCommand().add(new ExecutionStep.Command("dcli -c " + hosts + " -f " + file.getAbsolutePath()
                + " -d " + file.getParentFile().getAbsolutePath()));
        steps.add(step);
        return steps;
    }
}
