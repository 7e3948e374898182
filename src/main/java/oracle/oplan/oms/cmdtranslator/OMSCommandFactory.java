/*
 * Fills the base CommandFactory's constructables list with the builders for these commands, so the
 * factory can turn automation actions into command objects.
 */
package oracle.oplan.oms.cmdtranslator;

import java.util.logging.Logger;

import oracle.oplan.oms.cmdtranslator.commands.CopyGCPatch;
import oracle.oplan.oms.cmdtranslator.commands.OPatchAutoCommitCommand;
import oracle.oplan.oms.cmdtranslator.commands.OPatchAutoIdenticalPatchesUpdate;
import oracle.oplan.oms.cmdtranslator.commands.OPatchAutoPrereqCommand;
import oracle.oplan.oms.cmdtranslator.commands.OmsDeRegisterCommand;
import oracle.oplan.oms.cmdtranslator.commands.OmsLifecycleCommand;
import oracle.oplan.oms.cmdtranslator.commands.OmsRcuApplyCommand;
import oracle.oplan.oms.cmdtranslator.commands.OmsRcuRollbackCommand;
import oracle.oplan.oms.cmdtranslator.commands.OmsRegisterCommand;
import oracle.oplan.oms.cmdtranslator.commands.OmsRepManagerCommand;
import oracle.oplan.sdk.cmdtranslator.CommandFactory;

public class OMSCommandFactory extends CommandFactory {
    private final Logger logger = Logger.getLogger(OMSCommandFactory.class.getName());

    /**
     * The list is filled once, at construction, and a new command type needs its Builder added
     * here. The four builders shown in this document each match a distinct type string:
     * CopyGCPatch, commit-automation, identical-patches-skip and all-prereqs. Each returns null
     * for any other action.
     */
    public OMSCommandFactory() {
        constructables.add(new OmsRcuApplyCommand.Builder());
        constructables.add(new OmsRcuRollbackCommand.Builder());
        constructables.add(new OmsRegisterCommand.Builder());
        constructables.add(new OmsDeRegisterCommand.Builder());
        constructables.add(new OmsLifecycleCommand.Builder());
        constructables.add(new OmsRepManagerCommand.Builder());
        constructables.add(new CopyGCPatch.Builder());
        constructables.add(new OPatchAutoCommitCommand.Builder());
        constructables.add(new OPatchAutoPrereqCommand.Builder());
        constructables.add(new OPatchAutoIdenticalPatchesUpdate.Builder());
    }

}
