package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OMSSaveConfigSnapshotSessionTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private int run(String[] args)
    {
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try
        {
            return OPatchAuto.execute(args);
        }
        finally
        {
            System.setOut(stdout);
        }
    }

    @Test
    public void snapshotOfTheDomainIsWrittenToConfigData() throws Exception
    {
        File home = StandInHome.omsHome(tmp.newFolder("oms")).getCanonicalFile();
        System.setProperty("oracle.jdbc.standin.repository", tmp.newFolder("repository").getPath());
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            port = s.getLocalPort();
        }
        weblogic.Server adminServer = weblogic.Server.start(new File(home, "user_projects/domains/GCDomain"), port);
        File security = new File(home, "user_projects/domains/GCDomain/security");
        File properties = tmp.newFile("snapshot.properties");
        try (FileWriter w = new FileWriter(properties))
        {
            w.write("AdminServerURL=" + adminServer.getURL() + "\n");
            w.write("AdminConfigFile=" + new File(security, "adminuser.config").getPath().replace("\\", "/") + "\n");
            w.write("AdminKeyFile=" + new File(security, "adminuser.key").getPath().replace("\\", "/") + "\n");
        }
        int rc;
        try
        {
            rc = run(new String[] { "saveConfigurationSnapshot", "-silent", "-property_file", properties.getPath(),
                                    "-oh", home.getPath() });
        }
        finally
        {
            adminServer.stop();
        }
        assertEquals(out.toString(), 0, rc);
        assertTrue(out.toString(), out.toString().contains("Platform Oracle home:"));
        File configData = new File(home, StringConstants.CENTRAL_LOG_DIR + "/sysconfig/configData.xml");
        String xml = new String(Files.readAllBytes(configData.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("EMGC_OMS1"));
    }

    @Test
    public void silentWithoutPropertyFileIsRefused() throws Exception
    {
        File home = StandInHome.omsHome(tmp.newFolder("oms"));
        // no property file kept from the other test's run
        OPatchOMSEnv.setPropertyFile(null);
        int rc = run(new String[] { "saveConfigurationSnapshot", "-silent", "-oh", home.getPath() });
        assertEquals(1, rc);
        assertTrue(out.toString(), out.toString().contains(OLogger.getString(OMSResID.S_PROPERTY_FILE_MISSING)));
        assertFalse(new File(home, StringConstants.CENTRAL_LOG_DIR + "/sysconfig/configData.xml").exists());
    }
}
