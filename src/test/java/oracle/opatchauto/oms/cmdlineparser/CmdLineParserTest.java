package oracle.opatchauto.oms.cmdlineparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.opatchauto.oms.ExitOPatchautoException;
import oracle.opatchauto.oms.OPatchOMSEnv;

import org.junit.Test;

public class CmdLineParserTest
{
    private static void assertRejected(String... args)
    {
        try
        {
            new CmdLineParser().parse(args);
            fail("accepted: " + String.join(" ", args));
        }
        catch (ExitOPatchautoException e)
        {
            assertTrue(e.getExitCode() != 0);
        }
    }

    @Test
    public void mutuallyExclusivePairIsRejected()
    {
        assertRejected("checkApplicable", "-ph", "/tmp/p", "-id", "35000001");
        assertRejected("apply", "/tmp/p", "-pre_deploy_only", "-post_deploy_only");
    }

    @Test
    public void combinationNeedsAllItsOptions()
    {
        assertRejected("apply", "/tmp/p", "-nzdt");
        assertRejected("rollback", "-id", "35000001", "-edition", "e1");

        new CmdLineParser().parse(new String[] { "apply", "/tmp/p", "-NZDT", "-edition", "e1", "-id", "35000001,35000002" });
        assertEquals("apply", OPatchOMSEnv.getSessionType());
        assertTrue(OPatchOMSEnv.isNZDTMode());
        assertEquals("e1", OPatchOMSEnv.getPatchingEditionName());
        assertEquals("/tmp/p", OPatchOMSEnv.getPatchTopLocation());
        assertEquals(OPatchOMSEnv.getPatchloc(), OPatchOMSEnv.getPatchTopLocation());
        assertEquals(2, OPatchOMSEnv.getUserSuppliedPatchIDs().length);
    }
}
