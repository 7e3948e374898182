package oracle.opatchauto.oms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Test base: a copy of the stand-in OMS home and of the sample system patch, a fresh repository and the
 * stand-in admin server of the home running, answers to the interview in a -property_file. The sessions keep
 * their state in static members (one session per process): a class runs one apply or rollback graph.
 */
public abstract class StandInSite
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
    protected File home;
    protected File patch;
    protected File properties;
    protected weblogic.Server adminServer;
    protected File repository;

    @Before
    public void setUpSite() throws Exception
    {
        // Clears an inventory pointer location an earlier test may have left in the static
        // environment.
        OPatchOMSEnv.setInvPtrLoc(null);
        home = StandInHome.omsHome(tmp.newFolder("oms")).getCanonicalFile();
        patch = StandInHome.copy("patches/35000000", tmp.newFolder("35000000"));
        repository = tmp.newFolder("repository");
        // Points repository connections made in this process at the empty folder, so each test
        // starts with a fresh repository.
        System.setProperty("oracle.jdbc.standin.repository", repository.getPath());
        adminServer = StandInHome.startAdminServer(home);
        properties = StandInHome.adminProperties(home, adminServer, tmp.newFile("admin.properties"));
    }

    @After
    public void tearDownSite() throws Exception
    {
        // Null when setUpSite failed before the server started.
        if (adminServer != null)
            adminServer.stop();
    }

    /** Runs the command on the home, answering the interview from the property file. */
    protected int run(String... args)
    {
        // Five fixed options follow the command's own arguments: -silent, -property_file with its
        // path, and -oh with the home.
        String[] all = new String[args.length + 5];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(new String[] { "-silent", "-property_file", properties.getPath(), "-oh", home.getPath() }, 0,
                         all, args.length, 5);
        return StandInHome.execute(out, all);
    }

    /**
     * Runs the command as its own process, with the home's OMSPatcher/omspatcher (this project's launcher), as a
     * user would, on the same home, answers and repository; returns the exit code.
     */
    protected int omspatcher(String... args) throws Exception
    {
        List<String> command = new ArrayList<String>(Arrays.asList(new File(home, "OMSPatcher/omspatcher").getPath()));
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("-silent", "-property_file", properties.getPath(), "-oh", home.getPath()));
        // Output goes to a new temp file and is never read; only the exit code counts.
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(tmp.newFile());
        // The child process gets the repository folder through its environment, since a system
        // property set in this JVM does not reach it.
        pb.environment().put("OMSPATCHER_REPOSITORY", repository.getPath());
        return pb.start().waitFor();
    }

    /** The first column of the rows the query gives, on the repository as SYSMAN. */
    protected List<String> query(String sql) throws Exception
    {
        Properties user = new Properties();
        user.setProperty("user", "sysman");
        user.setProperty("password", "sysman_pwd1");
        List<String> values = new ArrayList<String>();
        try (Connection c = new OracleDriver().connect("jdbc:oracle:thin:@localhost:1521/emrep", user);
             ResultSet rs = c.createStatement().executeQuery(sql))
        {
            while (rs.next())
                values.add(rs.getString(1));
        }
        return values;
    }

    protected String read(String path) throws Exception
    {
        // Paths are relative to the home copy.
        return new String(Files.readAllBytes(new File(home, path).toPath()), "UTF-8");
    }
}
