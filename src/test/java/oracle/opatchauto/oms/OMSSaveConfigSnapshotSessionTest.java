/*
 * Checks saveConfigurationSnapshot twice. A normal run must write configData.xml under the central
 * log directory and name EMGC_OMS1 in it. A -silent run without a property file must return 1,
 * print the missing-property message and write no snapshot.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

import org.junit.Test;

public class OMSSaveConfigSnapshotSessionTest extends StandInSite
{
    @Test
    public void snapshotOfTheDomainIsWrittenToConfigData() throws Exception
    {
        int rc = run("saveConfigurationSnapshot");
        assertEquals(out.toString(), 0, rc);
        assertTrue(out.toString(), out.toString().contains("Platform Oracle home:"));
        String xml = read(StringConstants.CENTRAL_LOG_DIR + "/sysconfig/configData.xml");
        assertTrue(xml, xml.contains("EMGC_OMS1"));
    }

    @Test
    public void silentWithoutPropertyFileIsRefused() throws Exception
    {
        // no property file kept from the other test's run
        OPatchOMSEnv.setPropertyFile(null);
        // Only -silent and -oh are passed here, with no property file given.
        int rc = StandInHome.execute(out, "saveConfigurationSnapshot", "-silent", "-oh", home.getPath());
        // Exactly 1 is required here, not just any non-zero code.
        assertEquals(1, rc);
        assertTrue(out.toString(), out.toString().contains(OLogger.getString(OMSResID.S_PROPERTY_FILE_MISSING)));
        assertFalse(new File(home, StringConstants.CENTRAL_LOG_DIR + "/sysconfig/configData.xml").exists());
    }
}
