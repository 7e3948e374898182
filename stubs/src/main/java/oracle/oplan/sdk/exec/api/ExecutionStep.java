// Stand-in for the OPlan execution API's ExecutionStep: what one automation action does on one host, i.e.
// the commands to run there, the user to run them as and the context properties of its target.
package oracle.oplan.sdk.exec.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import model.common.Host;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.oplan.sdk.cmdtranslator.CommandContext;

public class ExecutionStep
{
    private final ActionType automationAction;

    private final List<Command> command = new ArrayList<Command>();

    private final Properties stepProperties = new Properties();

    private Host host;

    private User user;

    public ExecutionStep(ActionType automationAction)
    {
        this.automationAction = automationAction;
    }

    public ActionType getAutomationAction()
    {
        return automationAction;
    }

    /**
     * The commands of the step, in the order they run (a live list).
     */
    public List<Command> getCommand()
    {
        return command;
    }

    public void setStepProperties(CommandContext context)
    {
        stepProperties.putAll(context.getProperties());
    }

    public Host getHost()
    {
        return host;
    }

    public void setHost(Host host)
    {
        this.host = host;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * How a command is entered.
     */
    public enum CommandType
    {
        /** a shell command line */
        SHELL;

        public boolean isNonShellPrompt()
        {
            return false;
        }

        /**
         * The prompt shown before the command: # for root, $ for any other user.
         */
        public String getPrompt(ExecutionStep step)
        {
            boolean root = step.getUser() != null && "root".equals(step.getUser().getValue());
            return root ? "#" : "$";
        }
    }

    public static class Command
    {
        private String value;

        private final CommandType type = CommandType.SHELL;

        public Command(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        public CommandType getType()
        {
            return type;
        }
    }
}
