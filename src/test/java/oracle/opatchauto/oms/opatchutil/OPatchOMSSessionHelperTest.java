package oracle.opatchauto.oms.opatchutil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * OPatchOMSSessionHelper's loading of the FMW and OPatch libraries the system properties list.
 */
public class OPatchOMSSessionHelperTest
{
    @Test
    public void noOPatchClasspathPropertyLoadsNothing()
    {
        String classPath = System.getProperty("java.class.path");
        // Both properties are cleared, so there is nothing to load and java.class.path must stay
        // unchanged. Neither property is restored afterwards.
        System.clearProperty("OMSPatcher.WEBLOGIC_CLASSPATH");
        System.clearProperty("OMSPatcher.OPATCH_CLASSPATH");

        OPatchOMSSessionHelper.loadFMWRelatedLibFile();

        assertEquals(classPath, System.getProperty("java.class.path"));
    }
}
