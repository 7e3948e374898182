/*
 * Creates the applicability check for an all-prereqs action as one shell line. The line calls the
 * tool located by CommandUtils.getOPatchAutoPath with checkApplicable -ph and the first bag
 * entry's location. It adds the inventory pointer option off Windows, then -oh with the path of
 * the context's first OracleHome target.
 */
package oracle.oplan.oms.cmdtranslator.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.common.OracleHome;
import model.patchmodel.PatchPackage;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.OpatchAction;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.oplan.sdk.cmdtranslator.CommandBuilder;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.cmdtranslator.CommandUtils;
import oracle.oplan.sdk.cmdtranslator.commands.SimpleShellCommand;
import oracle.oplan.sdk.oplan.OPlan;
import oracle.oplan.sdk.oplan.PlatformUtils;

public class OPatchAutoPrereqCommand extends SimpleShellCommand {
    
    public OPatchAutoPrereqCommand(ActionType automationAction) {
        super(automationAction);
    }
    
    public List<String> getShellCommands(CommandContext context) {
        OracleHome oh = (OracleHome)context.getFirstTarget(OracleHome.class);


        // Empty on Windows. On other platforms the option is joined directly after the patch path,
        // so it must bring its own leading space.
        String invPtrOption = PlatformUtils.isWindows()?
                              "" : CommandUtils.getInvPtrOption(oh);

        String opatchAutoPath = CommandUtils.getOPatchAutoPath(oh);

        List<String> cmds = new ArrayList<>();
        List<PatchPackage> patchFiles = OPlan.getInstance().getOPlanEnv().getPatchesBag().getBagContents();
        File file = new File(patchFiles.get(0).getPatchLocation());

        // Only the first package in the bag is checked, and an empty bag makes get(0) throw. For
        // /p/123 the result is: tool checkApplicable -ph /p/123, the option, then -oh and the home
        // path.
        cmds.add(opatchAutoPath+" checkApplicable -ph " + file + invPtrOption + " -oh "+oh.getPath());
        return cmds;
    }
    
    public static class Builder implements CommandBuilder<OPatchAutoPrereqCommand> {
        
        public OPatchAutoPrereqCommand getCommand(ActionType action, Strategy strategy) {
            // Matches only an OpatchAction whose type is exactly all-prereqs; everything else
            // returns null.
            if (action instanceof OpatchAction && action.getType().equals("all-prereqs")) {
                return new OPatchAutoPrereqCommand(action);
            } else {
                return null;
            }
        }
    }
}
