// Stand-in for OUI's OiixFileOps: reads and changes a file's Unix mode bits.
package oracle.sysman.oii.oiix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

public class OiixFileOps
{
    /** PosixFilePermission's order is owner rwx, group rwx, others rwx: bit 8 down to bit 0 */
    private static final PosixFilePermission[] BITS = PosixFilePermission.values();

    /** the file's mode bits, e.g. 0755 */
    public static int getPermission(String fileName)
    {
        try
        {
            Set<PosixFilePermission> perms = Files.getPosixFilePermissions(Paths.get(fileName));
            int mode = 0;
            for (int i = 0; i < BITS.length; i++)
            {
                if (perms.contains(BITS[i]))
                    mode |= 1 << (BITS.length - 1 - i);
            }
            return mode;
        }
        catch (IOException e)
        {
            throw new RuntimeException("Can't read the permissions of " + fileName + ": " + e.getMessage(), e);
        }
    }

    /** sets the file's mode bits, e.g. 0755 */
    public static void changePermission(String fileName, int perm)
    {
        Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < BITS.length; i++)
        {
            if ((perm & (1 << (BITS.length - 1 - i))) != 0)
                perms.add(BITS[i]);
        }
        try
        {
            Files.setPosixFilePermissions(Paths.get(fileName), perms);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Can't change the permissions of " + fileName + ": " + e.getMessage(), e);
        }
    }
}
