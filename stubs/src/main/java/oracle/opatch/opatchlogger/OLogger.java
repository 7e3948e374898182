// Stand-in for OPatch's logger oracle.opatch.opatchlogger.OLogger: prints a line on the console.
package oracle.opatch.opatchlogger;

public class OLogger
{
    public static void println(String line)
    {
        System.out.println(line);
    }
}
