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

    public boolean isRunAsRoot()
    {
        return commandAction.isRunAsRoot();
    }

    public String getCompleteScriptPath()
    {
        return commandAction.getCompleteScriptPath();
    }

    public String[] getListOfParameters()
    {
        return commandAction.getListOfParameters();
    }

    @Override
    public String toString()
    {
        return commandAction.toString();
    }

    @Override
    public Object clone()
    {
        OPatchCommandAction command = (OPatchCommandAction) super.clone();
        command.commandAction = (CommandActionEl) this.commandAction.clone();
        return command;
    }
}
