package oracle.opatchauto.oms;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.sysman.oii.oiix.OiixEnvironmentOps;
import oracle.sysman.oii.oiix.OiixFileOps;
import oracle.sysman.oii.oiix.OiixPlatform;

/**
 * Static helpers for platform, environment, file permission and user checks; the class holds no
 * state.
 */
public class OUIReplacer {

    /**
     * Each method passes the call to OiixPlatform and returns its result unchanged.
     */
    public static class Platform {

        public static final int LINUX = 46;
        
        public static final int AIX = 610;
        
        public static final int SEQUENT = 198;
        
        public static final int LINUX_PPC = 227;
        
        public static final int UNKNOWN = 0;
        
        public static String getCurrentPlatformDirectoryName() {
            return OiixPlatform.getCurrentPlatformDirectoryName();
        }
        
        public static int getCurrentPlatform() {
            return OiixPlatform.getCurrentPlatform();
            
        }
        
        public static Vector getCurrentPlatformVector() {
            return OiixPlatform.getCurrentPlatformVector();
        }
        
        public static String getCurrentPlatformOSName() {
            return OiixPlatform.getCurrentPlatformOSName();
        }
    }


    //------------------------------------------------------------------------------

    /**
     * This method writes the environment script to the given file and
     * runs it with the platform's shell.
     *
     * On success sets the environment variables as a class 
     * variable of OPatchOMSEnv
     *
     * @param filePath  fully qualified path of the file where the 
     *                  environment script has to be written before run
     */
    public static void runEnvScript(String filePath) {

        File f = null;
        FileWriter fWriter = null;
        PrintWriter pWriter = null;
        StringBuffer buff = new StringBuffer("OUIReplacer::runEnvScript() called");
        OLogger.debug(buff);
        //
        //Create the file
        try {
            f = new File(filePath);
            // createNewFile returns false when the file already exists, and that result is
            // ignored. An existing file is reused, and the FileWriter below truncates it.
            f.createNewFile();
        } catch (IOException e) {
            buff = new StringBuffer("cannot create file : " + filePath);
            OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            OLogger.printStackTrace(e);
            return;
        }
        //
        try {
            fWriter = new FileWriter(f);
            pWriter = new PrintWriter(fWriter);
        } catch (IOException e) {
            buff = new StringBuffer("cannot write script to file : " + filePath);
            OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            OLogger.printStackTrace(e);
            return;
        }
        pWriter.println(StringConstants.getEnvScriptString());
        // Flushing puts the whole script into the file before the writer is closed and the shell
        // reads it.
        pWriter.flush();
        try {
            // A close failure is only logged; the script is still run below.
            fWriter.close();
        } catch (IOException e) {
            buff = new StringBuffer("cannot close the file : " + filePath);
            OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            OLogger.printStackTrace(e);
        }

        //run the script
        SystemCall.ExecReturn ret = null;

        if (!OPatchOMSEnv.isWindows())
            ret = SystemCall.runtimeExec("sh " + filePath);
        else {
            // The quotes keep a path with spaces as a single argument to cmd /C.
            ret = SystemCall.runtimeExec("cmd /C \"" + filePath + "\"");
        }

        //check for success or failure
        if (ret.isOK() != true) {
            // On failure nothing is set, so OPatchOMSEnv keeps whatever environment info it
            // already had.
            buff = new StringBuffer("Failure in script execution,  Message reported :");
            buff.append("\n");
            buff.append(ret.getErrorMessage());
            OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            //exit if env variables are not set.
            return;
        }

        //retrieve the variables and their values from the normal output
        String checkStr = ret.getNormalMessage();
        String envStr = null;
        Properties p = null;
        if (checkStr != null) {
            // The output is escaped first so that Properties splits each line only at the first
            // '=' and keeps colons, blanks and backslashes in values. For example, C:\bin becomes
            // C\:\\bin, which loads back as C:\bin.
            envStr = makeStringCompatible(checkStr);
            p = setKeyValue(envStr);
            // setKeyValue returns null when the text cannot be loaded, and that null is passed on
            // as it is.
            OPatchOMSEnv.setEnvInfo(p);
        }
    }

    //------------------------------------------------------------------------------

    //PRIVATE METHODS

    //------------------------------------------------------------------------------

    /**
     * Inserts back slashes before ':', '\', space and tab characters
     * for compatibility with java.util.Properties 
     */
    @SuppressWarnings("unchecked")
    private static String makeStringCompatible(String input) {

        //declare required stuff
        char[] strArray;
        LinkedList charList;
        Character c = null;

        //assign basic memory
        strArray = new char[input.length()];
        charList = new LinkedList();

        //copy into new array
        input.getChars(0, input.length(), strArray, 0);

        // Each ':', '\', space or tab gets exactly one backslash in front of it. '=' and line
        // breaks are left alone so they keep their meaning to Properties. For example, "A=x y"
        // becomes "A=x\ y".
        for (int count = 0; count < input.length(); count++) {
            if ((strArray[count] == ':') || (strArray[count] == '\\') ||
                (strArray[count] == ' ') || (strArray[count] == '\t')) {
                //A slash needs to be inserted
                c = new Character('\\');
                charList.add(c);
            }

            //copy the current character
            c = new Character(strArray[count]);
            charList.add(c);
        }

        //copy the characters
        StringBuffer newString = new StringBuffer();

        for (int i = 0; i < charList.size(); i++) {
            c = (Character)charList.get(i);
            newString.append(c.toString());
        }

        return newString.toString();
    }

    /**
     *  method to set key and values for the environment variables
     *
     * @param  input key-value pairs in java.util.Properties format
     * @return Properties the keys and values for the
     * environment variables, or null if they cannot be loaded
     */
    private static Properties setKeyValue(String input) {
        StringBuffer buff = null;
        Properties p = new Properties();
        InputStream inStream = null;
        buff = new StringBuffer("OUIReplacer::setKeyValue() called");
        OLogger.debug(buff);
        try {
            inStream = new ByteArrayInputStream(input.getBytes());
            p.load(inStream);

        } catch (IOException e) {
            buff = new StringBuffer("cannot load key-value pairs from the given input string");
            OLogger.debug(buff);
            buff.append("\n");
            buff.append("STRING is : ");
            buff.append(input);
            OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            return null;
        }
        return p;
    }


    //------------------------------------------------------------------------------

    //ENVIRONMENT STUFF

    //------------------------------------------------------------------------------


    /**
     * Returns the current value of the given environment variable
     * @param varName name of the environment variable
     * @return the current value of the given environment variable
     */
    public static String getEnv(String varName) {
        return OiixEnvironmentOps.getEnv(varName);
    }

    //------------------------------------------------------------------------------

    /**
     * Sets the value of the environment variable
     *
     * @param varName name of the environment variable
     * @param varValue value of the environment variable
     */
    public static void setEnv(String varName, String varValue) {
        OiixEnvironmentOps.setEnv(varName, varValue);
    }
    //------------------------------------------------------------------------------
    /**
         * Sets the value of the environment variable
         *
         * @param varName name of the environment variable
         * @param varValue value of the environment variable
         * @param append  flag specifying whether 'varValue' has to be appended to existing contents of the variable
         *                if 'false' is passed the entire value will be replaced with what is passed in 'varValue'.
         *                if 'true' is passed 'varValue' will be appended to the current value of 'varName' .
         *                (Using system specific separator)
         */
    public static void setEnv(String varName, String varValue, boolean append) {
        // The new value follows the existing one, joined by path.separator (':' on Unix, ';' on
        // Windows). For example, PATH=/a plus /b gives /a:/b. An unset, empty or blank existing
        // value is replaced by varValue alone.
        if (append) {
            String separator = System.getProperty("path.separator");
            String existingValue = getEnv(varName);
            StringBuffer newValue = new StringBuffer();
            if (existingValue != null && !existingValue.trim().equals("")) { //if its not empty or zero length string
                newValue.append(existingValue);
                newValue.append(separator);
            }
            newValue.append(varValue);
            varValue = newValue.toString();
        }
        //now set as passed in first parameter varValue, which will be existing + new if 'append' was true.
        setEnv(varName, varValue);
    }


    //------------------------------------------------------------------------------


    //FILE PERMISSIONS

    //------------------------------------------------------------------------------

    /**
     * checks a string if it contains permissions for file as a string
     * of permissions like 'rwx-r-x'
     * @param input permissions as a string. Valid permissions are
     * 'r','w','x','s','S','t','T','d','-'
     * does not define the group names in the permission strings
     * @return boolean true if contains permissions
     */
    private static boolean checkStrForPermission(String input) {
        //declare stuff
        char[] strArray;
        Character c = null;

        //declare basic minimum memory for array
        strArray = new char[input.length()];

        //copy the Characters from the string
        input.getChars(0, input.length(), strArray, 0);

        //check to see if the permissions are ok
        for (int count = 0; count < input.length(); count++) {
            // Only the set of characters is checked, not their positions or the length, so an
            // empty string also returns true.
            if ((strArray[count] != 'r') && (strArray[count] != 'w') &&
                (strArray[count] != 'x') && (strArray[count] != '-') &&
                (strArray[count] != 's') && (strArray[count] != 't') &&
                (strArray[count] != 'S') && (strArray[count] != 'T') &&
                (strArray[count] != 'd'))
                return false;
        }

        //seems like we have some permissions
        return true;
    }


    /**
     * gets the octal representation of the permissions with sticky characters
     * more format of permissions is (in the example below) is:
     * -rwsr--r--
     * this mode converts to octal and gives out the permissions as
     * 4644
     * <strong>Note: does not define the group names
     * in the proper permission strings </strong>
     *
     * @param input permission as string
     * @return int int format of permission
     */
    private static int getPermValue(String input) {

        //declare stuff
        char[] strArray;
        Character c = null;
        int perm = 0, sPerm = 0;
        StringBuffer strPerm = new StringBuffer("");
        StringBuffer startPerm = new StringBuffer("");
        int localCount = 0;
        int groupCount = 0;


        //declare basic minimum memory for array
        strArray = new char[input.length()];

        //copy the Characters from the string
        input.getChars(0, input.length(), strArray, 0);

        //check to see if the permissions are ok
        for (int count = 0; count < input.length(); count++) {

            //this is how the string looks like
            //-rwxr--rw-
            //01234567890

            //skip the index 0
            if (count == 0)
                continue;


            //hold the group count
            if (localCount == 0)
                groupCount += 1;
            // The characters after index 0 form groups of three: group 1 is the owner, 2 the
            // group, 3 others. A trailing partial group is dropped, because a digit is appended
            // only when localCount reaches 3.
            localCount += 1;

            if (strArray[count] == 'r')
                perm += 4;
            if (strArray[count] == 'w')
                perm += 2;
            if (strArray[count] == 'x')
                perm += 1;

            //for sticky permissions
            if ((strArray[count] == 's') || (strArray[count] == 't') ||
                (strArray[count] == 'S') || (strArray[count] == 'T')) {
                //check to see whether uid or gid or sticky bit
                switch (groupCount) {
                // The letters s, S, t and T only add the special bit for their group (4, 2 or 1)
                // and add nothing to that group's digit. A fourth or later group gets no special
                // bit.
                case 1:
                    sPerm += 4;
                    break;
                case 2:
                    sPerm += 2;
                    break;
                case 3:
                    sPerm += 1;
                    break;
                }

            }

            //check to see whether reset is required
            if (localCount == 3) {
                // Each complete group appends one number, so "-rwsr--r--" gives 6, 4, 4, with
                // sPerm 4.
                strPerm.append((new Integer(perm)).toString());
                localCount = 0;
                perm = 0;
            }
        }

        //add all the permissions
        startPerm.append((new Integer(sPerm)).toString());
        // The special digit leads, so the example reads "4644", which parses as octal 4644, that
        // is 2468 decimal.
        startPerm.append(strPerm);

        try {
            perm = Integer.parseInt(startPerm.toString(), 8);
            return perm;
        } catch (NumberFormatException e) {
            //do nothing but log the stack trace
            OLogger.printlnOnLog(OLogger.INFO,
                                 "Permission derived from OUIReplacer::getPermValue() is : " +
                                 startPerm);
            OLogger.printStackTrace(e);
            OLogger.printlnOnLog(OLogger.INFO,
                                 "Returning file permission as 755");
            // This is reached when a group sums above 7 (for example "rrx" gives 9) or the text
            // overflows an int. The result is then 0755.
            return 0755;
        }

    }


    /**
     * Gets permission/stat of the file name passed
     * For eg : 1774 is returned for rwxrwxr__t
     *
     * @param fileName String absolute path name of the file
     * @return int unix permissions for the file
     */
    public static int getPermission(String fileName) {
        return OiixFileOps.getPermission(fileName);
    }

    /**
     * Returns the owner name taken from the "ls -l" output, or "" when the command fails or prints
     * fewer than three tokens.
     */
    public static String getFileOwnerInfo(String fileName) {
        String retFileUserInfo = "";
        SystemCall.ExecReturn ret = null;

        //run the script
        ret = SystemCall.runtimeExec("ls -l " + fileName);

        //check for success or failure
        if (ret.isOK() != true) {
            StringBuffer buff =
                new StringBuffer("Failure in script execution,  Message reported :");
            buff.append("\n");
            buff.append(ret.getErrorMessage());
            OLogger.printlnOnLog(OLogger.INFO, buff.toString());
            OLogger.printlnOnLog(OLogger.INFO,
                                 (new StringBuffer("FileName is : " + fileName)).toString());
            return retFileUserInfo;
        }

        // the third token of the "ls -l" output is the owner name
        StringTokenizer strTok = new StringTokenizer(ret.getNormalMessage(), " ");
        // StringTokenizer treats a run of spaces as one delimiter. Only the third token of the
        // whole output is kept, which matches the one-line listing of a plain file.
        int i = 0;
        while (strTok.hasMoreTokens()) {
            String curStr = strTok.nextToken();
            if (i == 2 && curStr != null) {
                retFileUserInfo = curStr;
            }
            i++;
        }
        return retFileUserInfo;
    }

    /**
     * Determines if the current platform process will be able to write the file fileName.
     * This is determined using the permission of the file
     * and the current UID information and user name
     *
     * @param fileName String absolute path name of the file that has to be checked
     * @return boolean true if writable by current UID and EUID
     */
    public static boolean canWriteForHpPlatform(String fileName) {
        //STEP 1 GET THE FILE PERMISSION and file user  id
        int filePerm = 0775;
        String fileGroupName="";        
        String curGroupName="";
        String curUserName="";
        //get the file permission
        SystemCall.ExecReturn ret = null;
        // The starting value of 0775 is always replaced here.
        filePerm = getPermission(fileName);
        //STEP 2 GET THE CURRENT USER ID AND PERMISSS

        //Get file user id        
        String fileUserName  = getFileOwnerInfo(fileName);
        
        //get group name for file group id
        try
        {
            // The group name is looked up only when an owner name was found. Otherwise the group
            // branch below cannot match.
            if(!fileUserName.equals( ""))
            {
                fileGroupName = Files.readAttributes(Paths.get(fileName), PosixFileAttributes.class).group().getName();
            }
            //get the currrent user name
            curUserName = OiixEnvironmentOps.ssgetUidNameux();      
            if(!curUserName.equals("") )
            {
                // Only the current active group is compared; other groups the user belongs to are
                // not considered.
                curGroupName = OiixEnvironmentOps.ssgetCurrentActiveUserGroupux(curUserName);
            }            
        }
        catch (Exception e)
        {
            // Any lookup failure ends the check with a RuntimeException, and neither the cause nor
            // its message is kept.
            throw new RuntimeException ("Error in get the current active user info.");            
        }
    
        
        //STEP 3 CHECK THE FILE PERMS FOR CURRENT USER HAS ACCESS
        // an octal permission digit of 2, 3, 6 or 7 has the write bit set

        if(  (!fileUserName.equals( "")  ) && (!curUserName.equals("")) &&  fileUserName.equals(curUserName)  )
        {
            // Only one class decides: the owner digit if the names match, else the group digit,
            // else the others digit. A file with mode 0575 owned by the caller therefore gives
            // false. For example, 0764 / 0100 % 010 = 7.
            int temp = filePerm / 0100 % 010;
            // The hex literals equal the decimal digits. After % 010 a digit is 0-7, so >= 6
            // covers 6 and 7.
            if( temp == 0x2 ||  temp == 0x3  || temp >= 0x6 )
                return true;
        }
        else if(  (!fileGroupName.equals(""))   && (!curGroupName.equals("")) &&  fileGroupName.equals(curGroupName)  )
        {
            int temp = filePerm / 010 % 010;
            if( temp == 0x2 ||  temp == 0x3  || temp >= 0x6 )
                return true;
        }
        else
        {
            int temp = filePerm % 010;
            if( temp == 0x2 ||  temp == 0x3  || temp >= 0x6 )
                return true;
        }
        return false;
    }

    /**
     * Changes the permission of filename to the given permission
     * Make sure that appropriate permission is given before writing to file
     *
     * @param fileName  String name of the file whose permission has to be changed
     * @param perm int permission that has to be applied to the named file
     */
    public static void changePermission(String fileName, int perm) {
        // perm is a mode number, normally written in octal such as 0660.
        OiixFileOps.changePermission(fileName, perm);
    }


    /**
     * This method checks whether a user has the privileges to run 
     * configuration scripts.
     * 
     * Note: This also mandates that the user has root access
     *
     * @param     oracleHomePath not used by the check
     * @return      boolean - true is the user has the privileges to run 
     *              configuration scripts
     */
    public static boolean isRootAccess(String oracleHomePath) {

        //check for Windows
        if (OPatchOMSEnv.isWindows()) {
            // Windows never counts as having root access.
            return false;
        }


        try {
            // Root means a uid of 0; oracleHomePath plays no part in the check.
            int rootCheck = OiixEnvironmentOps.ssgetUidux();

            if (rootCheck != 0) { //this is not root
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            // The failure reaches the caller as a RuntimeException carrying only the original
            // message.
            throw new RuntimeException(e.getMessage());
        }
    }
}
