// Stand-in for WebLogic's weblogic.security.UsernameAndPassword: the user name and password read from a
// user-config/key file pair by UserConfigFileManager.
package weblogic.security;

public class UsernameAndPassword
{
    private final String username;
    private final char[] password;

    public UsernameAndPassword(String username, char[] password)
    {
        this.username = username;
        this.password = password;
    }

    public String getUsername()
    {
        return username;
    }

    public char[] getPassword()
    {
        return password;
    }
}
