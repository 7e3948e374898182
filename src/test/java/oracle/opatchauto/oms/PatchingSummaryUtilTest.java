/*
 * Checks that PatchingSummaryUtil keeps prerequisite results in static state, keyed by session
 * type and patch id. It also checks that a patch's log location follows a copy registered for its
 * log, and that the summary text lists each failed featureset with its patches and log. Each test
 * starts with setSessionType, because the test expects that call to discard what earlier calls
 * put.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PatchingSummaryUtilTest
{
    @Test
    public void prerequisiteResultsAreKeptPerTypeWithTheCopiedLogFiles()
    {
        PatchingSummaryUtil.setSessionType("applyprereq");
        PatchingSummaryUtil.putSuccessfullyPrereqPatch("applyprereq", "oms", "35000001");
        PatchingSummaryUtil.putFailurePrereqPatch("applyprereq", "db_plugin", "35000002");
        // Log entries are put per featureset, and every patch of that featureset finds the log
        // through it, so 35000001 of "oms" resolves to /oh/opatch_1.log.
        PatchingSummaryUtil.putPrereqLogMap("oms", "/oh/opatch_1.log", "", "applyprereq");
        PatchingSummaryUtil.putPrereqLogMap("db_plugin", "/oh/opatch_2.log", "", "applyprereq");
        PatchingSummaryUtil.putSuccessfullyPrereqPatch("rollbackprereq", "oms", "34000001");
        // Registering the copied log changes only the lookup of patches whose log is
        // /oh/opatch_2.log: 35000002 resolves to the copy, while 35000001 keeps its original path.
        PatchingSummaryUtil.setBinOprLogFile("/oh/opatch_2.log", "/logs/35000002_opatch_2.log");

        assertTrue(PatchingSummaryUtil.isSuccess("applyprereq", "35000001"));
        assertFalse(PatchingSummaryUtil.isSuccess("applyprereq", "35000002"));
        // a result of one type says nothing about the other
        assertFalse(PatchingSummaryUtil.isSuccess("applyprereq", "34000001"));
        assertTrue(PatchingSummaryUtil.isSuccess("rollbackprereq", "34000001"));
        assertEquals("/oh/opatch_1.log", PatchingSummaryUtil.getPrereqLogFileLocation("applyprereq", "35000001"));
        assertEquals("/logs/35000002_opatch_2.log", PatchingSummaryUtil.getPrereqLogFileLocation("applyprereq", "35000002"));
        // Nothing was put for rollbackprereq logs, so the lookup yields an empty string rather
        // than null.
        assertEquals("", PatchingSummaryUtil.getPrereqLogFileLocation("rollbackprereq", "34000001"));

        String summary = PatchingSummaryUtil.getPatchingSummaryMessage(false);
        // The expected block is a header line, then the featureset, the patch ids in brackets and
        // the copied log path, each indented by two spaces and ended by a newline.
        assertTrue(summary, summary.contains("failed the prerequisite checks:\n  Featureset: db_plugin\n"
                + "  Patch(es): [35000002]\n  Log file: /logs/35000002_opatch_2.log\n"));

        // a new session starts an empty summary
        PatchingSummaryUtil.setSessionType("rollbackprereq");
        assertFalse(PatchingSummaryUtil.isSuccess("rollbackprereq", "34000001"));
        assertFalse(PatchingSummaryUtil.getPatchingSummaryMessage(false).contains("35000002"));
    }

    @Test
    public void failureAfterSuccessOfTheSamePatchIsAFailure()
    {
        PatchingSummaryUtil.setSessionType("rollbackprereq");
        PatchingSummaryUtil.putSuccessfullyPrereqPatch("rollbackprereq", "oms", "34000001");
        // The same patch is recorded as a success and then as a failure of the same type; the
        // later failure decides the result.
        PatchingSummaryUtil.putFailurePrereqPatch("rollbackprereq", "oms", "34000001");
        assertFalse(PatchingSummaryUtil.isSuccess("rollbackprereq", "34000001"));
    }
}
