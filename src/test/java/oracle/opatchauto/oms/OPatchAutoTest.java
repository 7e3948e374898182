/*
 * Exercises OPatchAuto.execute for the version output, the general and per-command help, and a
 * syntax error. System.out is swapped for a shared buffer around the whole class. Each test starts
 * from an empty buffer and checks both the return code and the printed text.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import oracle.opatchauto.oms.cmdlineparser.CmdLineParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class OPatchAutoTest
{
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @BeforeClass
    public static void captureConsole()
    {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @AfterClass
    public static void restoreConsole()
    {
        System.setOut(stdout);
    }

    @Before
    public void clearConsole()
    {
        out.reset();
    }

    @Test
    public void versionPrintsVersionAndReleaseDate()
    {
        assertEquals(0, OPatchAuto.execute(new String[] { "version" }));
        assertTrue(out.toString().contains(OMSPatchingSession.getVersion()));
        assertTrue(out.toString().contains(Version.getReleaseDate()));
    }

    @Test
    public void helpListsEveryCommand()
    {
        assertEquals(0, OPatchAuto.execute(new String[] { "help" }));
        for (String command : new String[] { "apply", "rollback", "lspatches", "version", "commit", "updateidenticalpatches",
                                             "checkApplicable", "saveConfigurationSnapshot", "deployPatchesOnCurrentOMS",
                                             "updateedition", "executeCommand" })
        {
            // The check requires the prefix, so a command named in the help without "omspatcher "
            // in front does not count.
            assertTrue(command, out.toString().contains("omspatcher " + command));
        }
    }

    @Test
    public void commandHelpPrintsTheHelpOfItsSession()
    {
        // The buffer collects all three runs, and each command must add its own Usage line.
        for (String command : new String[] { "lspatches", "checkApplicable", "saveConfigurationSnapshot" })
        {
            assertEquals(0, OPatchAuto.execute(new String[] { command, "-help" }));
            assertTrue(command, out.toString().contains("Usage: omspatcher " + command));
        }
    }

    @Test
    public void optionOfAnotherCommandIsSyntaxError()
    {
        // -ph belongs to other commands, so lspatches rejects it with the parser's syntax-error
        // exit code.
        assertEquals(CmdLineParser.CMD_LINE_ERROR_EXIT_CODE, OPatchAuto.execute(new String[] { "lspatches", "-ph", "p" }));
        assertTrue(out.toString(), out.toString().contains("Syntax error: The option \"-ph\" is not valid"));
    }
}
