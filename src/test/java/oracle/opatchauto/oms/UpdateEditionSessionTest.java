/*
 * Runs the updateedition command twice on a copied OMS home and reads the EMGC_OMS1 edition row
 * from the repository after each run. The first run finds no edition file in the home and leaves
 * the base edition as the previous value. The second run follows an edition file written into the
 * home and shifts the former current edition into the previous one.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import oracle.jdbc.driver.OracleDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateEditionSessionTest
{
    private static final String REPOS = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=localhost)(PORT=1521)))(CONNECT_DATA=(SID=emrep)))";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void updateEditionInsertsThenUpdatesTheEditionOfTheOMS() throws Exception
    {
        File home = StandInHome.omsHome(tmp.newFolder("oms"));
        // The repository is pointed at a fresh folder through this system property, so the edition
        // row starts absent.
        System.setProperty("oracle.jdbc.standin.repository", tmp.newFolder("repository").getPath());

        assertEquals(0, updateEdition(home));
        assertEquals("ora$base EM_13_5_0_0_RU20", edition());
        // The command does not create an edition file when none exists.
        assertFalse(new File(home, "edition").exists());

        // The file ends in a newline, but the expected current edition carries none.
        Files.write(new File(home, "edition").toPath(), "EM_13_5_0_0_RU21\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, updateEdition(home));
        assertEquals("EM_13_5_0_0_RU20 EM_13_5_0_0_RU21", edition());
    }

    private static int updateEdition(File home)
    {
        // The command reads the repository password from standard input, so each run gets a new
        // stream holding one line; the previous stream has already been consumed.
        System.setIn(new ByteArrayInputStream("sysman_pwd1\n".getBytes(StandardCharsets.UTF_8)));
        return OPatchAuto.execute(new String[] { "updateedition", "-oh", home.getPath() });
    }

    private static String edition() throws Exception
    {
        DriverManager.registerDriver(new OracleDriver());
        try (Connection conn = DriverManager.getConnection(REPOS, "sysman", "sysman_pwd1");
             ResultSet rs = conn.createStatement().executeQuery("select prev_edition, curr_edition from em_oms_edition_info_e where oms_domain = 'EMGC_OMS1'"))
        {
            // Only the first row is read; the query filters on the one OMS domain.
            rs.next();
            return rs.getString(1) + " " + rs.getString(2);
        }
    }
}
