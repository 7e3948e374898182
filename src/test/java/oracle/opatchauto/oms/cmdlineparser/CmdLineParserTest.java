/*
 * Checks that the parser rejects a pair of options that exclude each other and an option given
 * without its companion. It also checks that an accepted combination lands in OPatchOMSEnv's
 * static state.
 */
package oracle.opatchauto.oms.cmdlineparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.opatchauto.oms.ExitOPatchautoException;
import oracle.opatchauto.oms.OPatchOMSEnv;

import org.junit.Test;

public class CmdLineParserTest
{
    /**
     * Passes only when parse throws ExitOPatchautoException with the command-line error exit code
     * and a message that starts with "Argument error:" and contains rule; a parse that returns
     * fails the test.
     */
    private static void assertArgumentError(String rule, String... args)
    {
        try
        {
            new CmdLineParser().parse(args);
            fail("accepted: " + String.join(" ", args));
        }
        catch (ExitOPatchautoException e)
        {
            assertEquals(CmdLineParser.CMD_LINE_ERROR_EXIT_CODE, e.getExitCode());
            assertTrue(e.getMessage(), e.getMessage().startsWith("Argument error:") && e.getMessage().contains(rule));
        }
    }

    @Test
    public void mutuallyExclusivePairIsRejected()
    {
        assertArgumentError("mutually exclusive", "checkApplicable", "-ph", "p", "-id", "35000001");
    }

    @Test
    public void combinationNeedsAllItsOptions()
    {
        // -nzdt is given without -edition, the option it needs.
        assertArgumentError("without the options it needs", "apply", "p", "-nzdt");

        // Written as -NZDT here, the option is still accepted once -edition is present, and both
        // values reach OPatchOMSEnv.
        new CmdLineParser().parse(new String[] { "apply", "p", "-NZDT", "-edition", "e1" });
        assertTrue(OPatchOMSEnv.isNZDTMode());
        assertEquals("e1", OPatchOMSEnv.getPatchingEditionName());
    }
}
