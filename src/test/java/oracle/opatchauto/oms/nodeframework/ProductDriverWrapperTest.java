/*
 * Before each test, starts the admin server of a copied OMS home's GCDomain on a free loopback
 * port and stores its URL as an interview variable; after each test, stops the server. One test
 * gives the domain's user-config and key files and expects ProductDriverWrapper.init to discover
 * one primary OMS with its home, plugin and repository connection. The other gives a user name and
 * a wrong password and expects InvalidCredentialException.
 */
package oracle.opatchauto.oms.nodeframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import model.SystemInstance;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;

import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StandInHome;
import oracle.oplan.oms.driver.jmx.oms.InvalidCredentialException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProductDriverWrapperTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private weblogic.Server adminServer;

    @Before
    public void startAdminServer() throws Exception
    {
        home = StandInHome.omsHome(tmp.newFolder("oms")).getCanonicalFile();
        OPatchOMSEnv.setOracleHome(home.getPath());
        // A fresh repository folder for each test.
        System.setProperty("oracle.jdbc.standin.repository", tmp.newFolder("repository").getPath());
        // Binding port 0 gets a free port from the system; the socket is closed again so the admin
        // server can bind that port.
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            port = s.getLocalPort();
        }
        adminServer = weblogic.Server.start(new File(home, "user_projects/domains/GCDomain"), port);
        // init reads the admin server URL from this interview variable.
        OPatchOMSEnv.addInterviewVariable("AdminServerURL", adminServer.getURL());
    }

    @After
    public void stopAdminServer() throws Exception
    {
        adminServer.stop();
    }

    @Test
    public void initDiscoversTheOMSFromTheAdminServer()
    {
        File security = new File(home, "user_projects/domains/GCDomain/security");
        // The user-config and key file pair serves as the admin credentials.
        OPatchOMSEnv.addInterviewVariable("AdminConfigFile", new File(security, "adminuser.config").getPath());
        OPatchOMSEnv.addInterviewVariable("AdminKeyFile", new File(security, "adminuser.key").getPath());

        ProductDriverWrapper.init(home.getPath());

        SystemInstance instance = ProductDriverWrapper.getSystemInstance();
        OMSSystem omsSystem = (OMSSystem) instance.getEntities().get(0);
        assertEquals(1, omsSystem.getPrimaryOMSs().size());
        // With no standby OMS, the list is null rather than empty.
        assertNull(omsSystem.getStandByOMSs());
        OMS oms = omsSystem.getPrimaryOMSs().get(0);
        assertEquals("EMGC_OMS1", oms.getName());
        assertEquals("localhost", oms.getEMplatform().getWLServer().getListenAddress());
        OMSHome omsHome = oms.getOMSHome();
        assertEquals(home.getPath(), omsHome.getPath());
        assertEquals(1, omsHome.getHomePlugins().size());
        String pluginHome = new File(home, "plugins/oracle.sysman.db.oms.plugin_13.5.1.0.0").getPath();
        assertEquals(pluginHome, omsHome.getHomePlugins().get(0).getPath());
        // For a plugin folder named by name and version joined with an underscore, the name part
        // is returned.
        assertEquals("oracle.sysman.db.oms.plugin", ProductDriverWrapper.getHomeName(home.getPath(), pluginHome));
        assertTrue(oms.getDB().getConnectionString().contains("(SID=emrep)"));
        assertEquals(oms.getDB().getConnectionString(), ProductDriverWrapper.getEMReposConnectionString());
        // The repository user comes back in upper case.
        assertEquals("SYSMAN", ProductDriverWrapper.getReposUsername());
        assertEquals("sysman_pwd1", ProductDriverWrapper.getReposPassword());
    }

    @Test
    public void wrongAdminPasswordIsAnInvalidCredential()
    {
        // The same two interview variables carry a user name and a password instead of file paths.
        OPatchOMSEnv.addInterviewVariable("AdminConfigFile", "weblogic");
        OPatchOMSEnv.addInterviewVariable("AdminKeyFile", "not_the_password");
        try
        {
            ProductDriverWrapper.init(home.getPath());
            fail("logged on with a wrong password");
        }
        catch (InvalidCredentialException e)
        {
            // The message names the user after " as ".
            assertTrue(e.getMessage(), e.getMessage().contains(" as weblogic: "));
        }
    }
}
