// Stand-in for Oracle JDBC's thin driver: accepts jdbc:oracle:thin:@<connect descriptor> URLs and hands the
// connection on to an H2 database (MODE=Oracle) on this machine. The descriptor's SERVICE_NAME/SID (or the
// EZConnect service) names the database, kept in the folder given by the system property
// oracle.jdbc.standin.repository or the environment variable OMSPATCHER_REPOSITORY (default
// <java.io.tmpdir>/omspatcher-repository). A database that does not exist yet is created from the scripts in
// stubs/repository (schema.sql, then seed.sql; folder given by oracle.jdbc.standin.scripts or
// OMSPATCHER_REPOSITORY_SCRIPTS, else stubs/repository of the project whose target/classes this class was loaded
// from, else of the working folder). A descriptor whose HOST is not this machine can't be reached, as with a
// database listener that isn't there.
// The Oracle statements of TRANSLATIONS, which H2 can't run (PL/SQL blocks, ALTER SYSTEM, editions), are carried
// out by H2 statements on the stand-in tables v$parameter, dba_editions and database_properties of schema.sql:
// the connection handed out translates the SQL given to prepareStatement, prepareCall and a Statement's execute
// methods, and passes everything else through unchanged. A translated statement that finds or changes no row
// fails with the Oracle error of the table (no such parameter row, no such edition, edition already there, no such
// schema).
package oracle.jdbc.driver;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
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

    // Oracle statement (blanks folded to one, case ignored) -> H2 statement -> Oracle error when it finds or
    // changes no row; $n are the groups of the Oracle statement
    private static final String[][] TRANSLATIONS = {
        { "DECLARE (\\w+) VARCHAR2\\(\\d+\\); BEGIN SELECT parameter_value INTO \\1 FROM mgmt_parameters "
                + "WHERE parameter_name = '(\\w+)'; EXECUTE IMMEDIATE 'ALTER SYSTEM SET (\\w+) = ' \\|\\| \\1; END;",
          "UPDATE v$parameter SET value = (SELECT parameter_value FROM mgmt_parameters WHERE parameter_name = '$2') "
                + "WHERE name = LOWER('$3') AND EXISTS (SELECT 1 FROM mgmt_parameters WHERE parameter_name = '$2')",
          "ORA-01403: no data found" },
        { "CREATE EDITION ([\\w$#]+)",
          "INSERT INTO dba_editions (edition_name) SELECT UPPER('$1') FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM dba_editions WHERE edition_name = UPPER('$1'))",
          "ORA-00955: name is already used by an existing object" },
        { "ALTER DATABASE DEFAULT EDITION = ([\\w$#]+)",
          "UPDATE database_properties SET property_value = UPPER('$1') WHERE property_name = 'DEFAULT_EDITION' "
                + "AND EXISTS (SELECT 1 FROM dba_editions WHERE edition_name = UPPER('$1'))",
          "ORA-38802: edition does not exist" },
        { "BEGIN DBMS_UTILITY\\.COMPILE_SCHEMA\\(schema => '(\\w+)', compile_all => FALSE\\); END;",
          "SELECT user_name FROM information_schema.users WHERE user_name = UPPER('$1')",
          "ORA-20000: schema $1 does not exist" },
    };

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
            Connection h2 = new org.h2.Driver().connect(h2Url + ";IFEXISTS=TRUE", h2Info);
            return (Connection) translating(h2, Connection.class, null);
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
        File scripts = scripts();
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

    /** The repository scripts: as set, else stubs/repository of the project of target/classes, else of the working one. */
    private static File scripts()
    {
        String set = setting("oracle.jdbc.standin.scripts", "OMSPATCHER_REPOSITORY_SCRIPTS", null);
        if (set != null)
        {
            return new File(set);
        }
        File relative = new File("stubs", "repository");
        try
        {
            File classes = new File(OracleDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File inProject = new File(classes.getParentFile().getParentFile(), relative.getPath());
            if (inProject.isDirectory())
            {
                return inProject;
            }
        }
        catch (Exception e)
        {
            // no code source: the working folder's
        }
        return relative;
    }

    /**
     * The H2 connection or statement as the given interface, translating the SQL of TRANSLATIONS given to it;
     * noRowError is the Oracle error of a statement prepared from a translation.
     */
    private static Object translating(final Object h2, Class<?> type, final String noRowError)
    {
        InvocationHandler handler = new InvocationHandler()
        {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                String name = method.getName();
                String error = noRowError;
                if (args != null && args.length > 0 && args[0] instanceof String
                        && (name.startsWith("prepare") || name.startsWith("execute")))
                {
                    String sql = ((String) args[0]).trim().replaceAll("\\s+", " ");
                    for (String[] t : TRANSLATIONS)
                    {
                        Matcher m = Pattern.compile(t[0], Pattern.CASE_INSENSITIVE).matcher(sql);
                        if (m.matches())
                        {
                            args[0] = expand(t[1], m);
                            error = expand(t[2], m);
                            break;
                        }
                    }
                }
                Object result;
                try
                {
                    result = method.invoke(h2, args);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause();
                }
                if (name.startsWith("prepare") || name.equals("createStatement"))
                {
                    return translating(result, method.getReturnType(), error);
                }
                if (name.startsWith("execute") && error != null && !found((Statement) h2, result))
                {
                    throw new SQLException(error, "72000", Integer.parseInt(error.substring(4, 9)));
                }
                return result;
            }
        };
        return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    /** The template with $n replaced by group n of the matched Oracle statement. */
    private static String expand(String template, Matcher oracle)
    {
        return Pattern.compile("\\$(\\d)").matcher(template)
                .replaceAll(g -> Matcher.quoteReplacement(oracle.group(Integer.parseInt(g.group(1)))));
    }

    /** Whether the statement just executed found a row (a query) or changed one. */
    private static boolean found(Statement statement, Object result) throws SQLException
    {
        ResultSet rs = result instanceof ResultSet ? (ResultSet) result
                : Boolean.TRUE.equals(result) ? statement.getResultSet() : null;
        return rs != null ? rs.next() : statement.getUpdateCount() > 0;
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
