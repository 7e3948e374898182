package oracle.oplan.oms.oplan;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

/**
 * File operations the OPlan commands perform while they generate their
 * execution steps.
 */
public class SystemCall
{
    /**
     * Logger for the debug statements of this class
     */
    private static Logger logger = Logger.getLogger(SystemCall.class.getName());

    /**
     * Copies a file. The caller creates the destination directory and sets
     * the permissions of the copy.
     * @param srcFile the file to copy
     * @param dstFile the copy to write
     */
    public static void copy(String srcFile, String dstFile)
    {
        logger.info("SystemCall::copy(): copying \"" + srcFile + "\" to \"" + dstFile + "\"");
        try
        {
            Files.copy(new File(srcFile).toPath(), new File(dstFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e)
        {
            StringBuffer buff = new StringBuffer("Could not copy \"");
            buff.append(srcFile);
            buff.append("\" to \"");
            buff.append(dstFile);
            buff.append("\": ");
            buff.append(e.getMessage());
            logger.severe(buff.toString());
            RuntimeException re = new RuntimeException(buff.toString());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }
}
