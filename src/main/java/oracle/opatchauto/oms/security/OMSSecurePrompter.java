/*
 * Prints a prompt through OLogger, then reads a password from the system console without echo and
 * returns it as a char array the caller can clear.
 */
package oracle.opatchauto.oms.security;

import java.io.Console;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class OMSSecurePrompter {

    public static char[] readPassword(String description) {
        Console console = System.console();
        // The prompt is the given description followed by ":> ".
        OLogger.print(description + ":> ");        
        return console.readPassword();
    }
}
