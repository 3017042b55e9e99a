package com.jaltelio.flow.webservices;

import com.jaltelio.swingx.ErrorHandler;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Startup helpers for self-update: a lock file, temp JRE folders and "_new" entries in the working
 * directory mark an update in progress or pending.
 */
public class ExsoFormUpdate {

	/**
	 * All paths are resolved against the working directory read once at class load, so a later
	 * change to user.dir is not seen.
	 */
	private static String sUserDir = System.getProperty("user.dir");
	private static String sSep = System.getProperty("file.separator");	
    
    /**
     * Check if the update lock file exists and is still locked by another update
     * @return true if an update is still holding the lock
     */
    public static boolean checkIfUpdateLckExists () {
		Path updatelckPath = Paths.get(sUserDir+sSep+"update.lck");
		File lckFile = new File(sUserDir+sSep+"update.lck"); 	
		boolean result = false;
        if (Files.exists(updatelckPath)) {    
			// check if locked : if already locked by previous update then you have to wait..	
			try {
				FileChannel lockChannel = new RandomAccessFile(lckFile, "rw").getChannel();				
				// tryLock returns null when another process holds the lock; only then is an update
				// reported as still running.
				FileLock fileLock = lockChannel.tryLock();				
				if ( fileLock != null ) {
					result = false;
					fileLock.release();
					// The lock was free, so the file is stale and is removed; the channel itself
					// stays open here.
					lckFile.delete();										
				} else {
					result = true;
				}
			} catch (Exception e)  {
				// Any failure opening or locking the file is treated as locked, so callers wait
				// rather than proceed.
				result = true;
			}
		}
        return result;
    }    
    
    /**
     * Check if temp jre 64 folder exists
     * @return true if the folder exists
     */
    public static boolean checkIfTempFolderExists () {
		Path tempFolderPath = Paths.get(sUserDir+sSep+"jre64_temp");
        if (Files.exists(tempFolderPath)) {     
            return true;
        }
        return false;        
    }

    /**
     * Check if the user directory contains any "_new" entry other than the jre ones
     * @return true if such an entry exists
     */
    public static boolean checkIfNewFolderExists () {
	 	File userDir = new File(sUserDir);
	 	int nEntries=0;
	 	if (userDir.isDirectory()) {
			// Entries named like "lib_new" or "exsoform.jar_new" count; "jre32_new" and
			// "jre64_new" are excluded by the filter.
			String[] entries = userDir.list(new NewFilenameFilter());
			// list() returns null on an I/O error, which is treated as no entries.
			if (entries != null) {
				nEntries = entries.length;
			}
		}
	 	
        if (nEntries != 0) {
			return true;
		}
		return false;
        
    }    
       
	/**
	 * Delete all temp files in user directory
	 */
	public static void deleteTemp() {
		try {
			// Each folder goes through deleteDirectory, which also tolerates a missing folder and
			// just returns false.
			String sTempFolder = sUserDir+sSep+"jre32_temp";
			File fTempFolder = new File(sTempFolder);
			deleteDirectory(fTempFolder);
			sTempFolder = sUserDir+sSep+"jre32_new";
			fTempFolder = new File(sTempFolder);
			deleteDirectory(fTempFolder);
			String sTemp64	= sUserDir+sSep+"jre64_temp";
			fTempFolder = new File(sTemp64);
			deleteDirectory(fTempFolder);
			sTemp64	= sUserDir+sSep+"jre64_new";
			fTempFolder = new File(sTemp64);
			deleteDirectory(fTempFolder);
		} catch (Exception e) {
			new ErrorHandler(e).show();
		}
	}
	
	/**
	 * Replace exsoform.jar and the lib directory with their updated versions
	 */
	public static void moveFolder() {

		try {
			String sNewExsoformJar = sUserDir+sSep+"exsoform.jar_new";
			String sCurrentexsoFormJar = sUserDir+sSep+"exsoform.jar";		
			File fNewUpdate = new File(sNewExsoformJar);
			File fCurrentUpdate = new File(sCurrentexsoFormJar);					
			// The swap runs only when both jars exist; delete and rename results are not checked,
			// so a failed rename can leave no current jar.
			if (fCurrentUpdate.exists() && fNewUpdate.exists()) {
				// delete Current Exsoform Jar
				fCurrentUpdate.delete();
				// Rename New Exsoform Jar to Current Exsoform Jar
				fNewUpdate.renameTo(new File(sCurrentexsoFormJar));
			}								
		} catch (Throwable ex) {
			new ErrorHandler(ex).show();
		}	
		
		// Runs even if the jar swap threw, since each swap has its own try block.
		try {
			String libOld = sUserDir+sSep+"lib";
			String libNew = sUserDir+sSep+"lib_new";								
			File flibOld = new File(libOld);
			File flibNew = new File(libNew);
			if (flibNew.exists() && flibOld.exists()) {
				// delete old lib
				deleteDirectory(flibOld);
				// Rename new lib to lib
				flibNew.renameTo(new File(libOld));
			}
		} catch (Throwable ex) {
			new ErrorHandler(ex).show();
		}
		
														
	}

	/**
	 * Recursively empties the directory first, because File.delete only removes empty directories;
	 * returns whether the directory itself was removed.
	 */
	private static boolean deleteDirectory(File directory) {
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (null != files) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}

		return (directory.delete());
	}	
		
	
}
