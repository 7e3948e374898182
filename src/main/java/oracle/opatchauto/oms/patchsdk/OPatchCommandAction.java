package oracle.opatchauto.oms.patchsdk;

import oracle.opatchauto.oms.patchverbs.CommandActionEl;

/**
 * Generic command action of a patch automation: a script to run, with its parameters
 * The application can type cast these objects
 */
public class OPatchCommandAction extends OPatchAutomationAction
{
    private CommandActionEl commandAction = null;

    protected OPatchCommandAction(CommandActionEl commandAction)
    {
        this.commandAction = commandAction;
    }

    public boolean isPreAction()
    {
        return commandAction.isPreAction();
    }

    @Override
    public String toString()
    {
        return commandAction.toString();
    }
}
