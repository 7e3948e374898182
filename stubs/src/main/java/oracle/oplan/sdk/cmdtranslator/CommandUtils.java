// Stand-in for the OPlan SDK's CommandUtils: helpers the commands use to build their steps and command lines.
package oracle.oplan.sdk.cmdtranslator;

import java.io.File;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.oplan.sdk.engine.ContextPopulator;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.exec.api.User;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.PlatformUtils;
import oracle.oplan.sdk.oplan.VariableResolver;

public class CommandUtils
{
    /**
     * A step of the action on the target, with the target's context, host and the resolved run-as user.
     */
    public static ExecutionStep getStepWithContext(ActionType action, ConfigGraph graph, AbstractBaseTarget target)
    {
        return getStepWithContext(action, new ContextPopulator().populateContext(graph, target));
    }

    public static ExecutionStep getStepWithContext(ActionType action, CommandContext context)
    {
        ExecutionStep step = new ExecutionStep(action);
        step.setStepProperties(context);
        step.setHost((Host) context.getFirstTarget(Host.class));
        User user = new User();
        user.setValue(VariableResolver.replaceContextProperties(action.getRunAs(), context));
        step.setUser(user);
        return step;
    }

    /**
     * " -invPtrLoc <home>/oraInst.loc" when the home has its own inventory pointer, "" otherwise.
     */
    public static String getInvPtrOption(OracleHome oh)
    {
        File invPtr = new File(oh.getPath(), "oraInst.loc");
        return invPtr.isFile() ? " -invPtrLoc " + invPtr.getAbsolutePath() : "";
    }

    /**
     * The opatchauto launcher of the home.
     */
    public static String getOPatchAutoPath(OracleHome oh)
    {
        return oh.getPath() + File.separator + "OPatch" + File.separator
                + (isWindowsPlatform() ? "opatchauto.bat" : "opatchauto");
    }

    public static boolean isWindowsPlatform()
    {
        return PlatformUtils.isWindows();
    }
}
