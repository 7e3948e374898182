package oracle.opatchauto.oms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Test helper: copies the stand-in OMS home (stubs/oms_home) or a sample patch (stubs/patches/...) into a
 * temporary folder, since the commands change what they work on.
 */
public class StandInHome
{
    /**
     * Copies the tree under stubs/stubsPath, taken relative to the working directory, into
     * targetDir; existing files are overwritten and file attributes kept.
     */
    public static File copy(String stubsPath, File targetDir) throws IOException
    {
        Path src = Paths.get("stubs", stubsPath).toAbsolutePath();
        Path dst = targetDir.toPath();
        try (Stream<Path> paths = Files.walk(src))
        {
            // Files.walk yields a directory before its contents, so each target directory exists
            // before files are copied into it.
            for (Path p : (Iterable<Path>) paths::iterator)
            {
                Path t = dst.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(t);
                else
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        return targetDir;
    }

    /**
     * A fresh copy of stubs/oms_home in targetDir, its emgc.properties pointing at the copy and OMSPatcher/omspatcher
     * linked to the project's launcher (as stubs/bin/newHome.sh does).
     */
    public static File omsHome(File targetDir) throws IOException
    {
        copy("oms_home", targetDir);
        Files.createDirectories(targetDir.toPath().resolve("OMSPatcher"));
        // The link points at the launcher in the working directory, so the tests must run from the
        // project root.
        Files.createSymbolicLink(targetDir.toPath().resolve("OMSPatcher/omspatcher"), Paths.get("omspatcher").toAbsolutePath());
        Path emgc = targetDir.toPath().resolve("em/EMGC_OMS1/emgc.properties");
        // Backslashes are doubled because a properties file reads a single backslash as an escape.
        Files.write(emgc, new String(Files.readAllBytes(emgc), StandardCharsets.UTF_8)
                .replace("@ORACLE_HOME@", targetDir.getPath().replace("\\", "\\\\")).getBytes(StandardCharsets.UTF_8));
        return targetDir;
    }

    /** Starts the stand-in admin server of the home's GCDomain on a free loopback port. */
    public static weblogic.Server startAdminServer(File home) throws Exception
    {
        int port;
        // Binding port 0 lets the system pick a free loopback port; the socket is closed again so
        // the server can bind that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            port = s.getLocalPort();
        }
        return weblogic.Server.start(new File(home, "user_projects/domains/GCDomain"), port);
    }

    /**
     * A -property_file answering the interview: the admin server's URL, the domain's user-config/key pair and the
     * repository's SYS password.
     */
    public static File adminProperties(File home, weblogic.Server adminServer, File properties) throws IOException
    {
        File security = new File(home, "user_projects/domains/GCDomain/security");
        try (FileWriter w = new FileWriter(properties))
        {
            w.write("AdminServerURL=" + adminServer.getURL() + "\n");
            w.write("AdminConfigFile=" + new File(security, "adminuser.config").getPath().replace("\\", "/") + "\n");
            w.write("AdminKeyFile=" + new File(security, "adminuser.key").getPath().replace("\\", "/") + "\n");
            w.write("SysPassword=sys_pwd1\n");
        }
        return properties;
    }

    /** Runs the command line with the console written to out; returns the exit code. */
    public static int execute(ByteArrayOutputStream out, String... args)
    {
        PrintStream stdout = System.out;
        // Autoflush sends every println straight into the buffer; the previous System.out is
        // restored even when execute throws.
        System.setOut(new PrintStream(out, true));
        try
        {
            return OPatchAuto.execute(args);
        }
        finally
        {
            System.setOut(stdout);
        }
    }
}
