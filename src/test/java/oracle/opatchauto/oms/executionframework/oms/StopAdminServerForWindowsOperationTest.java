/*
 * Writes a shell script named BIN/emctl.bat under a temporary home. The script prints a stopping
 * line and then an error line. The test expects StopAdminServerForWindowsOperation to throw with
 * the error line in its message.
 */
package oracle.opatchauto.oms.executionframework.oms;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oracle.opatchauto.core.graphlibrary.GraphVertex;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Stopping the OMS processes with emctl.bat: its output decides the result.
 */
public class StopAdminServerForWindowsOperationTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void errorLineInTheOutputFailsTheStop() throws Exception
    {
        File home = tmp.newFolder("oms");
        File emctl = new File(home, "BIN/emctl.bat");
        emctl.getParentFile().mkdirs();
        // Both echo commands succeed, so the script exits with status 0 and only its output can
        // make the stop fail.
        Files.write(emctl.toPath(), ("#!/bin/sh\necho Stopping Oracle Management Server...\n"
                + "echo Error: the admin server did not stop\n").getBytes(StandardCharsets.UTF_8));
        // The script needs the execute bit to be launched.
        emctl.setExecutable(true);
        GraphVertex node = new GraphVertex("stop");
        node.getAttributes().setAttribute("coreOracleHomePath", home.getPath());

        try
        {
            new StopAdminServerForWindowsOperation().visit(node, null);
            fail("the stop was reported as successful");
        }
        catch (RuntimeException e)
        {
            // The message must contain the whole error line as the script printed it.
            assertTrue(e.getMessage(), e.getMessage().contains("Error: the admin server did not stop"));
        }
    }
}
