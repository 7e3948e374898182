/*
 * Points the repository property at a fresh folder and, through JDBC, changes the class name of
 * the writable software library storage plugin. It then runs SwlibPrerequisite on a vertex that
 * carries the repository connection attributes and expects it to throw the not-configured message.
 * The earlier property value is put back afterwards so later tests keep their repository.
 */
package oracle.opatchauto.oms.executionframework.artifactprereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.nodeframework.NodeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The software library check on a fresh stand-in repository.
 */
public class SwlibPrerequisiteTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storagePluginOfAnotherKindIsNoConfiguredLibrary() throws Exception
    {
        // Saved so that the finally block can restore it, or clear it if it was unset.
        String repository = System.getProperty("oracle.jdbc.standin.repository");
        System.setProperty("oracle.jdbc.standin.repository", tmp.newFolder("repository").getPath());
        try
        {
            Properties user = new Properties();
            user.setProperty("user", "sysman");
            user.setProperty("password", "sysman_pwd1");
            try (Connection c = new OracleDriver().connect("jdbc:oracle:thin:@localhost:1521/emrep", user))
            {
                // Only rows with is_read_only = 0 change, so the writable plugin now names another
                // implementation class; the test expects the check to no longer count that as a
                // configured library.
                c.createStatement().executeUpdate("update em_swlib_storage_plugins set java_classname = "
                        + "'oracle.sysman.swlib.impl.storage.plugin.OtherStoragePluginImpl' where is_read_only = 0");
            }
            // The core home is an empty temporary folder.
            NodeUtils.setCoreOracleHome(tmp.newFolder("oms").getPath());
            GraphVertex node = new GraphVertex("swlib");
            // The connection string is in host:port/service form and, like the user name and key,
            // is given to the check as a node attribute.
            node.getAttributes().setAttribute("connectionString", "localhost:1521/emrep");
            node.getAttributes().setAttribute("username", "sysman");
            node.getAttributes().setAttribute("reposkey", "sysman_pwd1");

            try
            {
                new SwlibPrerequisite().visit(node, null);
                fail("the check passed");
            }
            catch (RuntimeException e)
            {
                // The message is compared exactly, not by substring.
                assertEquals("Software library is not configured", e.getMessage());
            }
        }
        finally
        {
            // Null means the property was unset before the test; System.setProperty rejects a null
            // value, so the property is cleared instead.
            if (repository == null)
                System.clearProperty("oracle.jdbc.standin.repository");
            else
                System.setProperty("oracle.jdbc.standin.repository", repository);
        }
    }
}
