// Stand-in for Oracle JDBC's thin driver: accepts jdbc:oracle:thin:@<connect descriptor> URLs and hands the
// connection on to an H2 database (MODE=Oracle) on this machine. The descriptor's SERVICE_NAME/SID (or the
// EZConnect service) names the database, kept in the folder given by the system property
// oracle.jdbc.standin.repository or the environment variable OMSPATCHER_REPOSITORY (default
// <java.io.tmpdir>/omspatcher-repository). A database that does not exist yet is created from the scripts in
// stubs/repository (schema.sql, then seed.sql; folder given by oracle.jdbc.standin.scripts or
// OMSPATCHER_REPOSITORY_SCRIPTS, default stubs/repository in the working folder). A descriptor whose HOST is not
// this machine can't be reached, as with a database listener that isn't there.
package oracle.jdbc.driver;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver
{
    public static final String URL_PREFIX = "jdbc:oracle:thin:@";

    private static final Pattern TNS_HOST = Pattern.compile("\\(\\s*HOST\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern TNS_NAME = Pattern.compile("\\(\\s*(?:SERVICE_NAME|SID)\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);
    // EZConnect: [//]host[:port][/service] or host:port:sid
    private static final Pattern EZ = Pattern.compile("(?://)?([^:/]+)(?::(\\d+))?(?:[:/]([^:/]+))?");

    public OracleDriver()
    {
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(URL_PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        String descriptor = url.substring(URL_PREFIX.length()).trim();
        String host;
        String name;
        Matcher th = TNS_HOST.matcher(descriptor);
        Matcher tn = TNS_NAME.matcher(descriptor);
        if (descriptor.startsWith("("))
        {
            if (!th.find() || !tn.find())
            {
                throw new SQLException("ORA-12504: TNS:listener was not given the SERVICE_NAME in CONNECT_DATA", "66000", 12504);
            }
            host = th.group(1);
            name = tn.group(1);
        }
        else
        {
            Matcher m = EZ.matcher(descriptor);
            if (!m.matches() || m.group(3) == null)
            {
                throw new SQLException("ORA-12504: TNS:listener was not given the SERVICE_NAME in CONNECT_DATA", "66000", 12504);
            }
            host = m.group(1);
            name = m.group(3);
        }
        if (!isThisMachine(host))
        {
            throw new SQLException("IO Error: The Network Adapter could not establish the connection (host " + host + ")", "08006", 17002);
        }

        File dir = new File(setting("oracle.jdbc.standin.repository", "OMSPATCHER_REPOSITORY",
                new File(System.getProperty("java.io.tmpdir"), "omspatcher-repository").getPath()));
        File db = new File(dir, name.toLowerCase());
        String h2Url = "jdbc:h2:file:" + db.getAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE";
        synchronized (OracleDriver.class)
        {
            if (!new File(db.getAbsolutePath() + ".mv.db").exists())
            {
                create(h2Url);
            }
        }
        Properties h2Info = new Properties();
        h2Info.setProperty("user", info.getProperty("user", ""));
        h2Info.setProperty("password", info.getProperty("password", ""));
        try
        {
            return new org.h2.Driver().connect(h2Url + ";IFEXISTS=TRUE", h2Info);
        }
        catch (SQLException e)
        {
            if (e.getErrorCode() == org.h2.api.ErrorCode.WRONG_USER_OR_PASSWORD)
            {
                throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017, e);
            }
            throw e;
        }
    }

    /** Creates a fresh repository: the scripts run as SYS, which schema.sql gives its password. */
    private static void create(String h2Url) throws SQLException
    {
        File scripts = new File(setting("oracle.jdbc.standin.scripts", "OMSPATCHER_REPOSITORY_SCRIPTS",
                "stubs" + File.separator + "repository"));
        File schema = new File(scripts, "schema.sql");
        File seed = new File(scripts, "seed.sql");
        if (!schema.isFile() || !seed.isFile())
        {
            throw new SQLException("ORA-01034: ORACLE not available (no repository scripts in " + scripts.getAbsolutePath() + ")", "08006", 1034);
        }
        Properties sys = new Properties();
        sys.setProperty("user", "SYS");
        sys.setProperty("password", "");
        try (Connection c = new org.h2.Driver().connect(h2Url, sys); Statement s = c.createStatement())
        {
            s.execute("RUNSCRIPT FROM '" + schema.getAbsolutePath().replace("'", "''") + "'");
            s.execute("RUNSCRIPT FROM '" + seed.getAbsolutePath().replace("'", "''") + "'");
        }
    }

    private static String setting(String property, String env, String dflt)
    {
        String v = System.getProperty(property);
        if (v == null || v.isEmpty())
        {
            v = System.getenv(env);
        }
        return v == null || v.isEmpty() ? dflt : v;
    }

    private static boolean isThisMachine(String host)
    {
        try
        {
            InetAddress addr = InetAddress.getByName(host);
            return addr.isLoopbackAddress() || addr.isAnyLocalAddress() || NetworkInterface.getByInetAddress(addr) != null;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 19;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
