package oracle.opatchauto.oms;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * omspatcher executeCommand on a home that stores no zero downtime session.
 */
public class OMSExecuteCommandWithoutFileTest extends StandInSite
{
    @Test
    public void withoutStoredSessionItFails() throws Exception
    {
        // A fresh home has no stored session, so the command fails.
        int rc = run("executeCommand");
        assertTrue(out.toString(), rc != 0);
        assertTrue(out.toString(), out.toString().contains("There is no stored session to execute"));
    }
}
