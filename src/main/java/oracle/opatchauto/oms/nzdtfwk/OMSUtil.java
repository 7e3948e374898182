/*
 * Builds a full copy of an Oracle home in a sibling directory of its parent, registers the copy
 * with the attachHome script, records its path in a properties file and publishes it through
 * OPatchOMSEnv. cloneHome is the public entry point: it reads any recorded clone, and if that
 * clone passes the home check it checks for session remnants (non-Windows), detaches and deletes
 * it, then always rebuilds through createClonedHome. createClonedHome runs its checks in a fixed
 * order (home marker file, free space, parent permissions) and then copies, attaches and
 * re-checks. Separate helpers save and restore session settings in a resume properties file.
 */
package oracle.opatchauto.oms.nzdtfwk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Scanner;
import java.util.stream.Stream;

import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Helper class for creating the clone home for patching
 */
public class OMSUtil {
	/**
	 * Platform separator used when building script paths; paths written to the properties file are
	 * converted to "/" instead.
	 */
	private final static String FS = File.separator;

	/**
	 * Expects at least two arguments, otherwise indexing throws; args[0] is the home that gets
	 * cloned, and a false status ends the JVM with exit code 0.
	 */
	public static void main(String[] args) {
		new OMSUtil();
		String oldOracleHome = args[0];
		String newOracleHome = args[1];
		boolean status;
		try {
			status = createClonedHome(oldOracleHome);
			if (!status) {
				System.exit(0);
			}
		} catch (IOException ioe) {
		}
	}

	/**
	 * Returns the clonehome path where patching is going to be happen
	 * 
	 * @param oracleHomePath
	 * @return cloneHomepath
	 * @throws IOException
	 */

	public static String getClonedHomePathForPatching(String oracleHomePath) throws IOException {
		// Returns "" when the properties file does not exist, and null when the file exists but
		// has no CLONED_HOME_PATH key; the stored value uses "/" separators, as written by
		// createClone.
		String omspatcherPropFile = StringConstants.getNZDTPatchingPropertyFile(oracleHomePath);
		File propFile = new File(omspatcherPropFile);
		String clonedHomePath = "";
		if (propFile.exists()) {
			FileInputStream fis = new FileInputStream(propFile);
			Properties prop = new Properties();
			prop.load(fis);
			fis.close();
			clonedHomePath = prop.getProperty("CLONED_HOME_PATH");
		}
		return clonedHomePath;
	}

	private static boolean createClonedHome(String oldOracleHome) throws IOException {
		OPatchAutoLogger.println("Checking if the " + oldOracleHome + " is valid");
		if (!checkValidHome(oldOracleHome)) {
			return false;
		}
		/* check for free space */
		System.out.println("Checking if the required space is available");
		OPatchAutoLogger.println("Checking if the required space is available");
		if (!checkSpace(oldOracleHome))
			return false;
		/* check for permissions on parent dir */
		if (!isParentDirAccesible(oldOracleHome))
			return false;
		/* Create clone home */
		System.out.println("Creating the home for the patching  -- Start Time " + getTimeStamp());
		OPatchAutoLogger.println("Creating the home for the patching -- Start Time " + getTimeStamp());

		if (!createClone(oldOracleHome))
			return false;

		String newOracleHome = OPatchOMSEnv.getClonedHome();
		OPatchAutoLogger.println("Checking if the " + newOracleHome + " is valid");
		if (!checkValidHome(newOracleHome))
			return false;

		return true;
	}

	/**
	 * A directory counts as a home only if the marker file
	 * sysman/config/emInstanceMapping.properties exists under it; the path is joined with "/" on
	 * every platform.
	 */
	public static boolean checkValidHome(String path) {
		String filePath = path + "/sysman/config/emInstanceMapping.properties";
		if (checkValidPath(filePath)) {
			OPatchAutoLogger.println("Valid Oracle Home: " + path);
			return true;
		} else {
			OPatchAutoLogger.println("Not a valid Oracle Home: " + path);
			return false;
		}
	}

	/**
	 * Checks whether the OS is Windows
	 * 
	 * @return true on Windows
	 */
	public static boolean isWindows() {
		// Case-insensitive substring test on os.name, so "Windows Server" lowercases to a value
		// containing "win".
		String OS = System.getProperty("os.name").toLowerCase();
		return (OS.indexOf("win") >= 0);
	}

	/**
	 * Returns true whenever launching and reading output throw nothing; the process exit code is
	 * never examined, so a script that runs but fails still counts as success.
	 */
	private static boolean executeCommand(String command) {
		if (isWindows()) {
			command = "cmd.exe /C " + command;
		}

		OPatchAutoLogger.println("The command after checking the OS is " + command);

		try {
			Runtime run = Runtime.getRuntime();
			Process pr = run.exec(command);
			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = "";
			// Draining stdout before waitFor keeps the child from blocking on a full output pipe.
			while ((line = buf.readLine()) != null) {
				OPatchAutoLogger.println(line);
			}
			pr.waitFor();
		} catch (Exception e) {
			System.out.println("The command : " + command + " failed");
			return false;
		}
		return true;
	}

	private static String getTimeStamp() {
		java.util.Date date = new java.util.Date();
		Timestamp ts = new Timestamp(date.getTime());
		// Pattern yyyy-MM-dd_HH-mm-ss has no spaces or colons, so the stamp reads cleanly inside
		// log lines.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		return formatter.format(ts);
	}

	/**
	 * Only creates the empty sibling directory and attaches it; nothing is copied, and nothing at
	 * all happens if the directory already exists. Unlike createClone, its Unix command points
	 * -invPtrLoc at the original home's oraInst.loc.
	 */
	public static void createHome(String oracleHomePath) {
		String cloneOracleHome = new File(oracleHomePath).getParent() + File.separator + "cloneOMSHome_13500";
		String cloneHomeName = "cloneoms_13500";

		if (!(new File(cloneOracleHome).exists())) {
			new File(cloneOracleHome).mkdir();
			String cloneCmd = oracleHomePath + FS + "oui" + FS + "bin" + FS + "attachHome.sh ORACLE_HOME="
					+ cloneOracleHome + " ORACLE_HOME_NAME=" + cloneHomeName + " -invPtrLoc " + oracleHomePath + FS
					+ "oraInst.loc";

			if (isWindows()) {
				cloneCmd = oracleHomePath + FS + "oui" + FS + "bin" + FS + "attachHome.cmd ORACLE_HOME="
						+ cloneOracleHome + " ORACLE_HOME_NAME=" + cloneHomeName + " -nowait";
			}

			executeCommand(cloneCmd);
		}
	}

	private static boolean createClone(String orgOracleHome) throws IOException {
		java.util.Date date = new java.util.Date();
		Timestamp ts = new Timestamp(date.getTime());
		SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");

		// The clone always lands next to the original under a fixed name, e.g. /u01/app/oms
		// becomes /u01/app/cloneOMSHome_13500, so a new clone reuses the same path.
		String cloneOracleHome = new File(orgOracleHome).getParent() + File.separator + "cloneOMSHome_13500";
		String cloneHomeName = "cloneoms_13500";

		OPatchAutoLogger.println("Copy the bits from " + orgOracleHome + " to " + cloneOracleHome);
		System.out.println("Copy the bits from " + orgOracleHome + " to " + cloneOracleHome);
		// Existing files in the target are overwritten and existing directories kept, so a
		// leftover directory from an earlier run does not stop the copy.
		copyDirectory(orgOracleHome, cloneOracleHome);
		System.out.println("Completed the bits copy to " + cloneOracleHome);
		OPatchAutoLogger.println("Completed the bits copy to " + cloneOracleHome);
		String cloneCmd = cloneOracleHome + FS + "oui" + FS + "bin" + FS + "attachHome.sh ORACLE_HOME="
				+ cloneOracleHome + " ORACLE_HOME_NAME=" + cloneHomeName + " -invPtrLoc " + cloneOracleHome + FS
				+ "oraInst.loc";
		// On Windows the .cmd variant is used with -nowait and without -invPtrLoc.
		if (isWindows()) {
			cloneCmd = cloneOracleHome + FS + "oui" + FS + "bin" + FS + "attachHome.cmd ORACLE_HOME=" + cloneOracleHome
					+ " ORACLE_HOME_NAME=" + cloneHomeName + " -nowait";
		}
		OPatchAutoLogger.println("Attaching the home " + cloneOracleHome);
		// If the attach command throws, false is returned before the properties file is written,
		// so no clone path is recorded.
		if (!executeCommand(cloneCmd))
			return false;
		OPatchAutoLogger.println("Writing the clonehome value into properties file");
		String omspatcherPropFile = StringConstants.getNZDTPatchingPropertyFile(orgOracleHome);
		// Properties.load treats backslashes as escapes, so a Windows path such as
		// C:\app\cloneOMSHome_13500 is stored as C:/app/cloneOMSHome_13500 to be read back intact.
		cloneOracleHome = cloneOracleHome.replace(File.separator, "/");
		// Replaces the whole properties file, leaving CLONED_HOME_PATH as its only entry.
		PrintWriter pw = new PrintWriter(omspatcherPropFile, "UTF-8");
		pw.println("CLONED_HOME_PATH=" + cloneOracleHome);
		pw.close();
		OPatchAutoLogger.println("CLONED_HOME_PATH=" + cloneOracleHome);
		OPatchOMSEnv.setClonedHome(cloneOracleHome);
		return true;
	}

	/**
	 * Detaches first, while the scripts inside the clone still exist, and ignores that result; it
	 * then removes the tree and returns true in every case.
	 */
	private static boolean deleteCloneHome(String cloneHome) throws IOException {
		String execCmd = cloneHome + FS + "oui" + FS + "bin" + FS + "detachHome.sh ORACLE_HOME=" + cloneHome;
		if (isWindows()) {
			execCmd = cloneHome + FS + "oui" + FS + "bin" + FS + "detachHome.cmd ORACLE_HOME=" + cloneHome + " -nowait";
		}
		OPatchAutoLogger.println("Detaching the old clone home " + cloneHome);
		executeCommand(execCmd);
		OPatchAutoLogger.println("Deleting the old clone home " + cloneHome);
		System.out.println("Deleting the old clone home " + cloneHome);
		removeDir(new File(cloneHome));
		return true;
	}

	/**
	 * Skipped on Windows. The du -s figure is treated as kilobytes: a reading of 2048000 becomes
	 * 2,097,152,000 bytes, compared with the usable space of the parent directory that will hold
	 * the clone. Any exception, such as non-numeric or empty du output, makes the check pass.
	 */
	private static boolean checkSpace(String path) {
		String parentpath = new File(path).getParent();
		OPatchAutoLogger.println("parentpath" + parentpath);
		try {
			if (isWindows()) {
				return true;
			} else {
				String mw_size = execCmd("du -s " + path);
				Long l_mwsize = Long.parseLong(mw_size);
				OPatchAutoLogger.println("size" + l_mwsize);
				long mws = l_mwsize * 1024;
				long spaceused = mws;
				long spaceavail = new File(parentpath).getUsableSpace();
				OPatchAutoLogger.println("old mw size " + l_mwsize + " available space: " + spaceavail);
				OPatchAutoLogger.println("old mw size space " + spaceused + " available space: " + spaceavail);
				if (spaceavail >= spaceused) {
					OPatchAutoLogger.println("Sufficient space available for cloning");
					return true;
				} else {
					OPatchAutoLogger.println("Required space is not available");
					System.out.println("\nRequired space is not available. Check the logs for more information\n");
					return false;
				}
			}
		} catch (Exception e) {
			OPatchAutoLogger.println("Error in checkSpace function during running Exec command");
			return true;
		}
	}

	private static boolean isParentDirAccesible(String src) {
		// The clone is created in this parent directory, so it must be readable, writable and
		// executable.
		Path path = Paths.get(new File(src).getParent());

		if (Files.isReadable(path) && Files.isWritable(path) && Files.isExecutable(path))
			return true;
		else {
			OLogger.println("ClonedHome cannot be created as the parent directory of the omshome " + src
					+ " does not have the required permission");
			return false;
		}
	}

	private static boolean checkValidPath(String path) {
		OPatchAutoLogger.println("checkValidPath function " + path);
		// File.exists is true for files and directories alike, so this also serves the marker-file
		// check in checkValidHome.
		if ((new File(path)).exists()) {
			OPatchAutoLogger.println(path + " Dir is exist");
			return true;
		} else {
			OPatchAutoLogger.println("Error: " + path + " Dir does not exist.");
			return false;
		}

	}

	/**
	 * Writes four keys for a later readExecuteFile, with booleans as "true"/"false". Exceptions
	 * are swallowed, so a failure can leave the resume file missing or partial.
	 */
	public static void writeExecuteFile(String orgOracleHome) {
		String omspatcherPropFile = StringConstants.getResumePropertyFile(orgOracleHome);
		try {
			PrintWriter pw = new PrintWriter(omspatcherPropFile, "UTF-8");
			String patchLoc = OPatchOMSEnv.getPatchloc();
			pw.println("patch_loc=" + patchLoc);
			pw.println("oper_type=" + OPatchOMSEnv.getSessionType());
			pw.println("skip_start=" + OPatchOMSEnv.isSkipStartOms());
			pw.println("edition=" + OPatchOMSEnv.getPatchingEditionName());
			pw.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Restores the values saved by writeExecuteFile; patch_loc is restored only off Windows. A
	 * missing skip_start parses to false, and any exception leaves the remaining settings
	 * untouched.
	 */
	public static void readExecuteFile(String orgOracleHome) {
		String omspatcherPropFile = StringConstants.getResumePropertyFile(orgOracleHome);
		FileInputStream fis;
		try {
			fis = new FileInputStream(omspatcherPropFile);
			Properties prop = new Properties();
			prop.load(fis);
			fis.close();
			if (!OPatchOMSEnv.isWindows())
				OPatchOMSEnv.setPatchloc(prop.getProperty("patch_loc"));
			OPatchOMSEnv.setSessionType(prop.getProperty("oper_type"));
			OPatchOMSEnv.setSkipStartOms(Boolean.parseBoolean(prop.getProperty("skip_start")));
			OPatchOMSEnv.setPatchingEditionName(prop.getProperty("edition"));
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the first field of the command's stdout, or "" if there is none. For du output
	 * "123456\t/u01/app/oms\n", the first space-delimited token holds the whole line when the path
	 * has no space, and splitting it on tab yields "123456". The process is not waited on.
	 */
	public static String execCmd(String cmd) throws java.io.IOException {
		java.util.Scanner s;

		Process proc = Runtime.getRuntime().exec(cmd);
		java.io.InputStream is = proc.getInputStream();
		s = new java.util.Scanner(is).useDelimiter(" ");
		if (s.hasNext()) {
			String[] val = s.next().split("\t");
			OPatchAutoLogger.println("val  " + val[0]);
			return val[0];
		}

		return "";
	}

	/**
	 * Depth-first, so children are deleted before their directory; directories can only be deleted
	 * once empty. Return values of delete are ignored.
	 */
	private static void removeDir(File element) {
		if (element.isDirectory()) {
			for (File sub : element.listFiles()) {
				removeDir(sub);
			}
		}
		element.delete();
	}

	/**
	 * A recorded clone that passes the home check is never reused: it is deleted and rebuilt, so
	 * each session patches a fresh copy of the original. Creation failure surfaces as
	 * RuntimeException, and the original home is published only after success.
	 */
	public static void cloneHome(String oracleHomePath) throws IOException {
		String clonedHomePath = OMSUtil.getClonedHomePathForPatching(oracleHomePath);
		OPatchOMSEnv.setClonedHome(clonedHomePath);
		OPatchAutoLogger.println("ClonedHome retrieved for this session: " + clonedHomePath);
		OLogger.println("ClonedHome retrieved for this session: " + clonedHomePath);
		if (OMSUtil.checkValidHome(clonedHomePath)) {
			OPatchAutoLogger.println("Cloned Home [" + clonedHomePath + "] is available, skipping creation of cloned home");
			try {
				if(!OPatchOMSEnv.isWindows())
                                {
                                	OMSSessionHelper.checkPreviousSessionRemnants(clonedHomePath);
                                }
			} catch (Exception e) {
				OLogger.printStackTrace(e);
				throw new RuntimeException(e.getMessage());
			}
			// No comparison follows this message; the clone is deleted and recreated
			// unconditionally.
			OLogger.println("Checking if the clonehome " + clonedHomePath + " and actual home " + oracleHomePath + " are in sync");
			OPatchAutoLogger.println("Started deleting clone home " + clonedHomePath + " -- Start Time " + OMSUtil.getTimeStamp());
			System.out.println("Started deleting clone home " + clonedHomePath + " -- Start Time " + OMSUtil.getTimeStamp());
			OMSUtil.deleteCloneHome(clonedHomePath);
			OPatchAutoLogger.println("Completed deleting the clone home " + clonedHomePath + " -- End Time " + OMSUtil.getTimeStamp());
			System.out.println("Completed deleting the clone home " + clonedHomePath + " -- End Time " + OMSUtil.getTimeStamp());
			OPatchAutoLogger.println("Clone home creation started -- Start Time " + OMSUtil.getTimeStamp());
			System.out.println("Clone home creation started  -- Start Time " + OMSUtil.getTimeStamp());
			if (!OMSUtil.createClonedHome(oracleHomePath)) {
				throw new RuntimeException("The clone home of " + oracleHomePath + " could not be created");
			}
			System.out.println("Completed creating clone home  " + OPatchOMSEnv.getClonedHome() + " -- End Time " + OMSUtil.getTimeStamp());
			OPatchAutoLogger.println("Completed creating clone home  " + OPatchOMSEnv.getClonedHome() + " -- End Time " + OMSUtil.getTimeStamp());
		} else {
			System.out.println("The Clonehome does not exist or is not a vaild one. Creating one now");
			OPatchAutoLogger.println("Clone home creation started -- Start Time " + OMSUtil.getTimeStamp());
			System.out.println("Clone home creation started  -- Start Time " + OMSUtil.getTimeStamp());
			if (!OMSUtil.createClonedHome(oracleHomePath)) {
				throw new RuntimeException("The clone home of " + oracleHomePath + " could not be created");
			}
			System.out.println("Completed creating clone home  " + OPatchOMSEnv.getClonedHome()+ " -- End Time " + OMSUtil.getTimeStamp());
			OPatchAutoLogger.println("Completed creating clone home  " + OPatchOMSEnv.getClonedHome()
					+ " -- End Time " + OMSUtil.getTimeStamp());
		}
		OPatchOMSEnv.setOriginalHome(oracleHomePath);
	}

	/**
	 * Recursive copy that creates each destination directory with a single mkdir, so the
	 * destination's parent must already exist. Files are copied without replacing, so an existing
	 * target file throws, which is logged and skipped while the rest of the tree is still copied.
	 */
	public static void copyFolder(File sourceFolder, File destinationFolder) throws IOException {
		// Check if sourceFolder is a directory or file
		// If sourceFolder is file; then copy the file directly to new location
		if (sourceFolder.isDirectory()) {
			// Verify if destinationFolder is already present; If not then create
			// it
			if (!destinationFolder.exists()) {
				destinationFolder.mkdir();
			}

			// Get all files from source directory
			String files[] = sourceFolder.list();

			// Iterate over all files and copy them to destinationFolder one by
			// one
			for (String file : files) {
				File srcFile = new File(sourceFolder, file);
				File destFile = new File(destinationFolder, file);

				// Recursive function call
				copyFolder(srcFile, destFile);
			}
		} else {

			try {
				Files.copy(sourceFolder.toPath(), destinationFolder.toPath());
			} catch (IOException io) {
				OPatchAutoLogger.println(
						"Could not copy " + sourceFolder.toPath().toString() + " to " + destinationFolder.toPath());
			}
		}
	}

	/**
	 * Files.walk visits each directory before its contents, so target directories exist before
	 * their files are copied. Each path is re-rooted by relativize, e.g. /u01/app/oms/bin/emctl
	 * becomes dest/bin/emctl. An UncheckedIOException from copy ends the walk, and
	 * try-with-resources closes the stream.
	 */
	public static void copyDirectory(String src, String dest) throws IOException {
		Path srcp = Paths.get(src);
		Path destp = Paths.get(dest);
		try (Stream<Path> stream = Files.walk(srcp)) {
			stream.forEach(source -> copy(source, destp.resolve(srcp.relativize(source))));
		}
	}

	/**
	 * Copying a directory only creates an empty one, and REPLACE_EXISTING overwrites existing
	 * files. Other I/O errors are wrapped so they can leave the forEach lambda.
	 */
	private static void copy(Path source, Path dest) {
		try {
			Files.copy(source, dest, StandardCopyOption.REPLACE_EXISTING);
		} catch (DirectoryNotEmptyException e) {
			// the folder is there already; its files are copied one by one
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
