/*
 * Extracts a ZIP archive into a target directory and returns the name of the archive's first
 * entry. unzip first collects each entry's permission value through
 * OMSZipInputStream.getPermissionInfo. It then reads the entries from the same stream, creating
 * directories and rewriting files, and on hosts other than Windows applies each entry's permission
 * value through OiixFileOps.
 */
package oracle.opatchauto.oms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;

import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.sysman.oii.oiix.OiixFileOps;

public class OMSZipUtilities {
    /**
     * Size of both the read buffer and the output stream buffer used for each file.
     */
    static final int BUFFER = 2048;

    // UNZIP
    public static String unzip(String zipFile, String toLocation) throws RuntimeException 
    {
    	StringBuffer buff = new StringBuffer("OMSZipUtilities::unzip");
    	OLogger.debug(buff);	
		BufferedOutputStream dest = null;
		OMSZipInputStream zis = null;
		boolean topLevel = true;
		String topLevelDir = "";		
		
		try 
    	{
			// Canonical target path ending in a separator; every entry's canonical path must start
			// with this prefix.
			String baseDir = new File(toLocation + File.separator).getCanonicalPath();
			if (!baseDir.endsWith(File.separator))
			{
				baseDir = baseDir + File.separator;
			}
			FileInputStream fis = new FileInputStream(zipFile);			
			zis = new OMSZipInputStream(new BufferedInputStream(fis), zipFile);
			// Read before any entry, so the name-to-permission map is complete before the loop
			// looks it up.
			HashMap externalAttrInfo = zis.getPermissionInfo();			
			ZipEntry entry;
			
			while ((entry = zis.getNextEntry()) != null) 
			{
				OLogger.debug(new StringBuffer("Extracting : " + entry));
				String extractPath = toLocation + File.separator + entry.getName();
				
				// reject entries that would be written outside the target directory
				if (!(new File(extractPath).getCanonicalPath() + File.separator).startsWith(baseDir))
				{
					// Appending the separator before the prefix test lets an entry that resolves
					// to the target itself pass, and stops a sibling such as target2 from matching
					// target.
					throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
				}
				
				// The map holds Integer values and is read back through their string form; an
				// entry missing from the map fails here and, like every error in the loop, ends as
				// the Unzip failed RuntimeException.
				int permissionInfo = Integer.parseInt(externalAttrInfo.get(entry.getName()).toString());
				
				// Only the first entry's name is kept, file or directory alike: if the first entry
				// is "patch/", unzip returns "patch/".
				if(topLevel) 
				{
					topLevel = false;
					topLevelDir = entry.getName();
				}
				
				// create intermediate directories - sometimes zip don't add them
				if(entry.isDirectory()) 
				{
					File e = new File(extractPath);
					if (!e.exists()) 
					{						
						e.mkdirs();
					}
					
					if (!OPatchOMSEnv.isWindows()) 
					{
						OiixFileOps.changePermission(extractPath, permissionInfo);				
					}					
					continue;
				}
				else
				{
					File entryFile = new File(extractPath);
					
					// An existing file is deleted before it is rewritten; parent directories are
					// created only when the file did not exist.
					if( entryFile.exists()) 
					{
						entryFile.delete();
					}
					else
					{
						if (!entryFile.getParentFile().exists()) 
						{						
							entryFile.getParentFile().mkdirs();
						}						
					}					
					
					int count;
					byte data[] = new byte[BUFFER];
					FileOutputStream fos = new FileOutputStream(extractPath);
					dest = new BufferedOutputStream(fos, BUFFER);					
					
					// read returns -1 at the end of the current entry, so each file receives only
					// that entry's bytes.
					while ((count = zis.read(data, 0, BUFFER)) != -1) 
					{
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
					
					if (!OPatchOMSEnv.isWindows()) 
					{
						OiixFileOps.changePermission(extractPath, permissionInfo);
					}
				}
			}
			// The stream is closed here on success and again in finally, where close failures are
			// only logged.
			zis.close();			
    	} catch(Exception e) {
			buff = new StringBuffer("Failed to unzip the given file : ");
			buff.append(zipFile);
			OLogger.debug(buff);	
    		throw new RuntimeException("Unzip failed", e);
    	} finally {
			try {
				if (zis != null)
				{
					zis.close();
				}
				if (dest != null)
				{
					dest.close();
				}
			} catch (IOException e) {
				OLogger.debug(new StringBuffer("Failed to close the streams of the zip file : " + zipFile));
			}
    	}
    	return topLevelDir;
    }
}
