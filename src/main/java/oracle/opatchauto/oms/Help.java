package oracle.opatchauto.oms;

/**
 * A session that has a help text for its command.
 */
public interface Help
{
    /**
     * True when the session has a help text.
     */
    boolean helpPresent();

    /**
     * Prints the help text of the session's command.
     */
    void displayHelp();
}
