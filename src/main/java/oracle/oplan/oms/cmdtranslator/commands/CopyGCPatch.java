/*
 * Turns a CopyGCPatch action into steps that copy the patch from the local host to OracleHome
 * targets on other hosts. generateExecutionSteps reads the location of the first package in the
 * patches bag. For each OracleHome target in the action's stripe whose first host is not an
 * address of this machine, it builds one step: a mkdir -p of the parent directory, then an scp of
 * the patch path. The remote copy lands at the same absolute path as the local one. Under the DCLI
 * strategy the Builder returns a DcliCommand instead.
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
import model.patchmodel.PatchPackage;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.oplan.sdk.cmdtranslator.Command;
import oracle.oplan.sdk.cmdtranslator.CommandBuilder;
import oracle.oplan.sdk.cmdtranslator.CommandUtils;
import oracle.oplan.sdk.cmdtranslator.commands.CopyPatch;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;

public class CopyGCPatch extends CopyPatch {
    public CopyGCPatch(ActionType automationAction) {
        super(automationAction);
    }

    /**
     * For /stage/123 this yields mkdir -p /stage. The parent has to exist before scp -r can create
     * the patch directory inside it.
     */
    static String getMkdirCmd(File file) {
        return "mkdir -p " + file.getParentFile().getAbsolutePath();
    }

    /**
     * Reads from the local host by name and writes to the identical absolute path, e.g. scp -r
     * hostA:/stage/123 /stage/123.
     */
    static String getScpCmd(Host localhost, File file) {

        return "scp -r " + localhost.getHostName() + ":" + file.getAbsolutePath()
                + " " + file.getAbsolutePath();
    }

    public static class Builder implements CommandBuilder {
        @Override
        public Command getCommand(ActionType action, Strategy strategy) {
            // Both the action class and the exact, case-sensitive type string must match.
            // Otherwise null is returned, leaving the action to another builder.
            if (action instanceof CommandAction && action.getType().equals("CopyGCPatch")) {
                if (strategy.equals(Strategy.DCLI)) {
                    return new DcliCommand(action);
                }
                return new CopyGCPatch(action);
            }
            return null;
        }
    }

    public List<ExecutionStep> generateExecutionSteps(ConfigGraph graph,
            List<? extends AbstractBaseTarget> actsOnlyOnTargets) {
        List<ExecutionStep> steps = new ArrayList<>();
        List<PatchPackage> patchFiles = OPlan.getInstance().getOPlanEnv().getPatchesBag().getBagContents();
        // Only the first bag entry is copied, and an empty bag makes get(0) throw.
        File file = new File(patchFiles.get(0).getPatchLocation());
        List<OracleHome> targets = graph.getTargets(OracleHome.class, automationAction.getStripe());
        for (OracleHome target : targets) {
            // Only each target's first host is checked. Targets that resolve to this machine get
            // no step, so a purely local run returns an empty list.
            if (!isLocalHost(target.getHosts().get(0).getHostName())) {
                ExecutionStep step = CommandUtils.getStepWithContext(automationAction, graph, target);
                step.getCommand().add(new ExecutionStep.Command(getMkdirCmd(file)));
                step.getCommand().add(new ExecutionStep.Command(getScpCmd(graph.getLocalHost(), file)));
                steps.add(step);
            }
        }
        return steps;
    }

    /**
     * Resolves the name and compares the result with every address of every local network
     * interface. Resolution or interface errors count as remote, so such a target still gets a
     * copy step.
     */
    private boolean isLocalHost(String host) {
        try {
            InetAddress other = InetAddress.getByName(host);
            Enumeration<NetworkInterface> enumIter = NetworkInterface.getNetworkInterfaces();
            List<InetAddress> addrList = new ArrayList<>();

            while (enumIter.hasMoreElements()) {
                NetworkInterface networkInterface = enumIter.nextElement();
                for (Enumeration addresses = networkInterface.getInetAddresses(); addresses
                        .hasMoreElements();) {
                    InetAddress hostAddr = (InetAddress) addresses.nextElement();
                    if (hostAddr.equals(other)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

}
