/*
 * Passes the single sub-patch directory 35000001 to apply instead of its system patch. The test
 * expects a non-zero code and the refusal message, with installed 34000001 left in place.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * omspatcher apply of a location that is not a system patch.
 */
public class OMSApplyNonSystemPatchTest extends StandInSite
{
    @Test
    public void locationThatIsNotASystemPatchIsRefused() throws Exception
    {
        int rc = run("apply", new File(patch, "35000001").getPath());
        assertTrue(out.toString(), rc != 0);
        assertTrue(out.toString(), out.toString().contains("OMSPatcher supports only System patch as input."));
        assertTrue(new File(home, "inventory/oneoffs/34000001").exists());
    }
}
