/*
 * Checks isVersionCompatible, which takes the tool version first and the minimum version it must
 * reach second.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OMSSessionHelperTest
{
    @Test
    public void toolVersionMustBeAtLeastTheMinimumVersion()
    {
        // 13.9.5.0.0 is below 13.9.5.1.0 in the fourth field, so it is refused; an equal or lower
        // minimum passes.
        assertFalse(OMSSessionHelper.isVersionCompatible("13.9.5.0.0", "13.9.5.1.0"));
        assertTrue(OMSSessionHelper.isVersionCompatible("13.9.5.0.0", "13.9.5.0.0"));
        assertTrue(OMSSessionHelper.isVersionCompatible("13.9.5.0.0", "13.9.4.2.0"));
        // fields are numbers, not text; missing fields are 0
        assertTrue(OMSSessionHelper.isVersionCompatible("13.10.0.0.0", "13.9.5.0.0"));
        assertTrue(OMSSessionHelper.isVersionCompatible("13.9.5", "13.9.5.0.0"));
        // 13.9.5 counts as 13.9.5.0.0, so it falls short of 13.9.5.0.1 in the last field.
        assertFalse(OMSSessionHelper.isVersionCompatible("13.9.5", "13.9.5.0.1"));
    }
}
