/*
 * A ZipInputStream that also opens the same archive by name as a RandomAccessFile.
 * getPermissionInfo uses that file to walk the archive's central directory and map each entry name
 * to the upper 16 bits of its external attributes. getShort and getLong decode little-endian
 * header fields, and getUTF8String decodes the stored entry names. getPermissionInfo closes the
 * random-access file whether it succeeds or fails, so a second call has no open file to read.
 */
package oracle.opatchauto.oms;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class OMSZipInputStream extends ZipInputStream {
    byte buffer[] = new byte[1024];
    /**
     * Random-access handle on the archive, opened in the constructor and closed only by
     * getPermissionInfo.
     */
    private RandomAccessFile zipfile;

    public OMSZipInputStream(InputStream in, String zipName) {
    	super(in);
    	
    	try {
			// zipName must name the archive that in reads, because permissions are later matched
			// to entries by name.
			zipfile = new RandomAccessFile(zipName, "r");
		} catch (FileNotFoundException e) {
			OLogger.printStackTrace(e);
			throw new RuntimeException("Zip file open failed ", e);
		}

    	if (in == null) {
    		throw new NullPointerException("InputStream <in> is <null>.");
    	}
    }

    public HashMap getPermissionInfo() {

    	StringBuffer buff = new StringBuffer("OMSZipInputStream::getPermissionInfo()");
    	OLogger.debug(buff);	
		
    	HashMap permissionInfo = new HashMap();
    	    	
    	try {
    		try {
        		boolean found = false;
    	    	// Starts 22 bytes before the end of the file and steps back one byte at a time
    	    	// until the 4 bytes read equal the signature constant; a file shorter than 22
    	    	// bytes skips the search and is reported as not a ZIP archive.
    	    	long pos = zipfile.length() - 22;

    	    	if (pos >= 0) {
    	    		zipfile.seek(pos);
    	    		byte[] sigBuf = new byte[4];
    	    		int count = zipfile.read(sigBuf);

    	    		while (count != -1) {
    	    			// getLong reads the 4 bytes little-endian, so the constant is compared
    	    			// with the value as stored in file byte order.
    	    			if (OMSZipInputStream.getLong(sigBuf, 0) == 101010256L) {
    	    				found = true;
    	    				break;
    	    			}
    	    			zipfile.seek(--pos);
    	    			count = zipfile.read(sigBuf);
    	    		}
    	    	}

        		if (!found) {
    	    		throw new ZipException("The input file is not a ZIP archive");
    	    	}

    	    	// get information about the first CEN header
    	    	zipfile.seek(pos + 16);
    	    	// The 4 bytes 16 bytes past the found record are read as the absolute file offset
    	    	// of the first central directory header, where parsing jumps next.
    	    	byte[] firstCENHeader = new byte[4];
    	    	zipfile.readFully(firstCENHeader);

    	    	// jump to the first CEN header
    	    	zipfile.seek(OMSZipInputStream.getLong(firstCENHeader, 0));

    	    	// parse the CEN entries
    	    	byte cenData[] = new byte[42];
    	    	// Each header is a 4-byte signature followed by 42 fixed bytes, so offsets 24, 26,
    	    	// 28 and 34 in cenData are counted from just after the signature; the loop stops
    	    	// at the first signature that does not match.
    	    	byte[] cenHdrSig = new byte[4];
    	    	zipfile.readFully(cenHdrSig);
    	    	long sig = OMSZipInputStream.getLong(cenHdrSig, 0);
    	    	while (sig == 33639248L) {
    	    		zipfile.readFully(cenData);

    	    		int fileNameLen = OMSZipInputStream.getShort(cenData, 24);

        			int extraLen = OMSZipInputStream.getShort(cenData, 26);
        			int commentLen = OMSZipInputStream.getShort(cenData, 28);
        			long externalAtt = OMSZipInputStream.getLong(cenData, 34);        			

        			byte[] fileName = new byte[fileNameLen];
        			zipfile.readFully(fileName);
        			// Skips the variable-length extra and comment fields so that the next read
        			// lands on the following header's signature.
        			zipfile.skipBytes(extraLen + commentLen);

        			// Keeps the upper 16 bits of the external attributes: for externalAtt
        			// 0x01ED0000, shifting by 16 gives 0x01ED and the mask keeps it, so 493 is
        			// stored.
        			int permInfo = (int) (externalAtt >> 16 & 65535L);

        			String name = OMSZipInputStream.getUTF8String(fileName, 0, fileNameLen);
    				// A later entry with the same name overwrites the earlier value.
    				permissionInfo.put(name, Integer.valueOf(permInfo));

    	    		zipfile.readFully(cenHdrSig);
        	    	sig = OMSZipInputStream.getLong(cenHdrSig, 0);
    	    	}
    		} catch (IOException e) {
    			// Any read failure, including the end-of-file error readFully raises on a
    			// truncated archive, is rethrown as a RuntimeException.
    			buff = new StringBuffer("Failed to get external attribute info in parsing zip file");
    			OLogger.debug(buff);	
    			throw new RuntimeException("Zip file parsing failed ", e);
    		}
    	} finally {
    		// An exception thrown while closing here replaces any exception already on its way out
    		// of the try.
    		try {
				zipfile.close();
			} catch (IOException e) {
				buff = new StringBuffer("Failed to close random file stream");
				OLogger.debug(buff);	
				throw new RuntimeException("Close stream failed", e);
			}
    	}    	

    	return permissionInfo;
    }

    /**
     * Unsigned little-endian 16-bit read: bytes 0x34 and 0x12 give 0x1234 (4660).
     */
    protected static final int getShort(byte[] bytes, int off) {
        return bytes[off] & 0xFF | (bytes[off + 1] & 0xFF) << 8;
      }

      /**
       * The cast to long makes the shift happen in 64 bits, so a high bit of 1 stays positive:
       * bytes 0x01 0x00 0x02 0x00 give 0x00020001 (131073).
       */
      protected static final long getLong(byte[] bytes, int off) {
        return getShort(bytes, off) | (long) getShort(bytes, off + 2) << 16;
      }

      /**
       * Decodes UTF-8 of at most 3 bytes per character in two passes: the first counts characters
       * and checks continuation bytes, the second fills a char array of that exact size. A bad
       * lead byte, a bad continuation byte or a sequence ending past max throws
       * IllegalArgumentException.
       */
      private static String getUTF8String(byte[] bytes, int off, int len) {
        int count = 0;
        int max = off + len;
        int i = off;

        while (i < max) {
          int c = bytes[(i++)] & 0xFF;
          switch (c >> 4) {
          case 0:	// $FALL-THROUGH$
          case 1:	// $FALL-THROUGH$
          case 2:	// $FALL-THROUGH$
          case 3:	// $FALL-THROUGH$
          case 4:	// $FALL-THROUGH$
          case 5:	// $FALL-THROUGH$
          case 6:	// $FALL-THROUGH$
          case 7:
            count++;	// 0xxxxxxx
            break;
          case 12:	// $FALL-THROUGH$
          case 13:
            if ((bytes[(i++)] & 0xC0) != 128) {
              throw new IllegalArgumentException();
            }
            count++;	// 110xxxxx 10xxxxxx
            break;
          case 14:
            if (((bytes[(i++)] & 0xC0) != 128) || ((bytes[(i++)] & 0xC0) != 128))
            {
              throw new IllegalArgumentException();
            }
            count++;	// 1110xxxx 10xxxxxx 10xxxxxx
            break;
          default:
            throw new IllegalArgumentException();
          }
        }
        // A multi-byte sequence that starts near the end moves i beyond max and is rejected here.
        if (i != max) {
          throw new IllegalArgumentException();
        }
        char[] cs = new char[count];
        for (i = 0; off < max; ) {
          int c = bytes[(off++)] & 0xFF;
          switch (c >> 4)
          {
          case 0:	// $FALL-THROUGH$
          case 1:	// $FALL-THROUGH$
          case 2:	// $FALL-THROUGH$
          case 3:	// $FALL-THROUGH$
          case 4:	// $FALL-THROUGH$
          case 5:	// $FALL-THROUGH$
          case 6:	// $FALL-THROUGH$
          case 7:
            cs[(i++)] = ((char)c);
            break;
          case 12:	// $FALL-THROUGH$
          case 13:
            // Two-byte example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
            cs[(i++)] = ((char)((c & 0x1F) << 6 | bytes[(off++)] & 0x3F));
            break;
          case 14:
            // Three-byte example: 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
            cs[(i++)] = ((char)((c & 0xF) << 12 | (bytes[(off++)] & 0x3F) << 6 | bytes[(off++)] & 0x3F));
            break;
          default:
            throw new IllegalArgumentException();
          }
        }
        return new String(cs, 0, count);
      }
}
