// Stand-in for WebLogic's weblogic.security.UserConfigFileManager: reads a user-config/key file pair in a plain
// format of this stand-in. The user-config file is a properties file with <prefix>.username and
// <prefix>.password; each value is the text's UTF-8 bytes XOR-ed with the key file's bytes, Base64-encoded.
package weblogic.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Properties;

public class UserConfigFileManager
{
    public static UsernameAndPassword getUsernameAndPassword(String userConfigFile, String userKeyFile, String prefix)
    {
        try (InputStream in = new FileInputStream(userConfigFile))
        {
            byte[] key = Files.readAllBytes(Paths.get(userKeyFile));
            if (key.length == 0)
            {
                throw new IllegalArgumentException("The user key file " + userKeyFile + " is empty.");
            }
            Properties config = new Properties();
            config.load(in);
            String user = config.getProperty(prefix + ".username");
            String password = config.getProperty(prefix + ".password");
            if (user == null || password == null)
            {
                throw new IllegalArgumentException("The user config file " + userConfigFile + " has no credentials for " + prefix + ".");
            }
            return new UsernameAndPassword(decode(user, key), decode(password, key).toCharArray());
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Unable to read the user config file " + userConfigFile + " or its key file " + userKeyFile + ": " + e.getMessage(), e);
        }
    }

    /**
     * Repeating-key XOR; files written by WebLogic's own tools are encrypted and will not decode
     * here.
     */
    private static String decode(String value, byte[] key)
    {
        byte[] b = Base64.getDecoder().decode(value.trim());
        for (int i = 0; i < b.length; i++)
        {
            b[i] ^= key[i % key.length];
        }
        return new String(b, StandardCharsets.UTF_8);
    }
}
