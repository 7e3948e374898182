/*
 * Loads a WebLogic username and password from an encrypted user config file and its key file, and
 * returns them as a two-element String array: the username first, then the password.
 */
package oracle.opatchauto.oms.security;

import java.util.Arrays;

import weblogic.security.UserConfigFileManager;
import weblogic.security.UsernameAndPassword;

public final class WebLogicSecurity {

    /**
     * Prefix handed to UserConfigFileManager to pick which stored credential pair is read.
     */
    private static final String PREFIX = "weblogic.management";

    public static String[] getCredentials(String configFile, String keyFile) {
        UsernameAndPassword up = UserConfigFileManager.getUsernameAndPassword(configFile,
                keyFile, PREFIX);
        char[] pw = up.getPassword();
        // Index 0 holds the username and index 1 the password.
        String[] result = new String[] { up.getUsername(), new String(pw), };
        // Overwrites the char array once its contents are copied into the result String.
        Arrays.fill(pw, '0');
        return result;
    }
}
