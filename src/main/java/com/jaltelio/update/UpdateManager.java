/*
 * Downloads, verifies, unpacks and installs an update archive under the user directory, and logs
 * each step to a rolling file. The constructor fixes the archive path that downloadUpdate,
 * checkMD5 and unzipUpdate share, so all three work on the same file under temp/update. moveUpdate
 * then copies the unpacked ExsoForm tree into the user directory, parking the JRE folders, lib and
 * exsoform.jar under _new names; checkJRE later swaps the JRE folders in once their rt.jar files
 * can be renamed. A single progressValue field is reset by each phase and ends at 100 when that
 * phase succeeds, and createLckFile must run before deleteLckFile because the latter needs the
 * file, channel and lock it stores.
 */
package com.jaltelio.update;

import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class UpdateManager {

	// Verzeichnis
	private String sSep = System.getProperty("file.separator");
	/**
	 * Relative to the user directory, so every path built from it depends on how
	 * EXSOSystemFunctions.getUserDir ends.
	 */
	private String tempfolder = "temp" + sSep + "update";
	private static String UPDATE_FOLDER = "ExsoForm";
	
	// Copy File
	private static final int  EOF = -1;
	/**
	 * 4096-byte chunks for the download copy; unzipUpdate uses its own 1024-byte buffer.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
	
	// Log
	private Logger LOG = Logger.getLogger(UpdateManager.class);

	// Update File
	private String updateFilename = null;
	
	// Progess
	private int progressValue;
	
	// Lock File
	private static String lckFile="update.lck";
	/**
	 * Static and read once when the class loads, so every instance resolves paths against the same
	 * user directory.
	 */
	private static String rootFolder=EXSOSystemFunctions.getUserDir();
	private File fileLockFile;
	private FileChannel lockChannel;
	private FileLock lockFile;
	private FileOutputStream fos = null;
	

	/**
	 * Sets up logging before anything else so that later steps can write to update.txt, then fixes
	 * updateFilename, which stays null if the user directory is empty.
	 */
	public UpdateManager() {
		// This local shadows the static rootFolder and already points into temp/update, so the log
		// file sits next to the downloaded archive.
		String rootFolder = EXSOSystemFunctions.getUserDir()+tempfolder+sSep;   
        
		 
	        // Appended to the root logger, so output from every logger in the process goes into
	        // update.txt until logOff removes all root appenders.
	        RollingFileAppender fileAppender = new RollingFileAppender();
	        fileAppender.setName("FileLogger");
	        fileAppender.setFile(rootFolder + "update.txt");
	        fileAppender.setLayout(new PatternLayout("%d %-5p [%c{1}] %m%n"));
	        fileAppender.setAppend(true);
	        fileAppender.setMaxFileSize("5MB");
	        fileAppender.activateOptions();
	         
	        // attach the rolling file appender to the root logger
	        Logger.getRootLogger().addAppender(fileAppender);
	        // Info Level 
	        Logger.getRootLogger().setLevel(Level.INFO);
             
		// Name der Updatedatei ermitteln
		updateFilename = getFileName();
		LOG.info("Logdatei wird erzeugt ...");

	}

	/**
	 * Checks the user directory and each of its direct subdirectories, one level deep, and stops
	 * at the first one that is not writable with a SecurityException whose message is also logged.
	 */
	public void checkPermission() throws SecurityException{
		LOG.info("Verzeichnisrechte werden überprüft ...");
		String strPath = rootFolder;
		
		File file = new File(strPath);
		
		if (!Files.isWritable(file.toPath())) {
		     
			String message = "Keine Schreibrechte auf dem Verzeichnis '" +  file + "'";
			LOG.error(message);
			throw new SecurityException(message);
		}
		
		// Liste der Verzeichnisse aufbauen
		File searchDir = new File(strPath);
        String[] directories = searchDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File current, String name) {
                return new File(current, name).isDirectory();
            }
        });
       
        
        for (String strPath1 : directories){
        	File folder = new File(rootFolder+sSep+strPath1);
        	if (!Files.isWritable(folder.toPath())) {
        		String message = "Keine Schreibrechte auf dem Verzeichnis '" +  folder + "'";
    			LOG.error(message);
    			throw new SecurityException(message);
        	}
        }

	}

	/**
	 * Returns false without network access when no archive path could be derived; any IOException
	 * from the URL, connection or copy is logged and also turns into false.
	 */
	public boolean downloadUpdate(String url)  {
		LOG.info("Updatedatei wird heruntergeladen ...");
		// Kein Dateiname > False
		if (updateFilename == null){
			return false;
		}
		LOG.info("Dateiname : "+updateFilename);
		
	    File destination = new File(updateFilename);
		try {
			URL fileURL =  new URL(url);
			URLConnection urlConnection = fileURL.openConnection();
			urlConnection.connect();
			// getContentLength reports -1 when the server sends no length; the value is passed
			// through only to scale progress.
			int file_size = urlConnection.getContentLength();
			// openStream opens a fresh connection for the body; urlConnection is used only to read
			// the length.
			InputStream input = fileURL.openStream();
			
			copyInputStreamToFileNew(input, destination, file_size);
			// Datei wurde heruntergeladen.
			LOG.info("Datei wurde heruntergeladen. Url "+fileURL);
			LOG.info("Datei wurde heruntergeladen. Ziel "+destination);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("downloadUpdate : "+e);
			return false;	
		}
		
	}
	
	/**
	 * Streams source into destination, creating parent folders through FileUtils.openOutputStream,
	 * and closes both streams in finally blocks even when reading or writing fails.
	 */
	public void copyInputStreamToFileNew( InputStream source, File destination, int fileSize ) throws IOException {    
	    	
		try {
	    	
			FileOutputStream output = FileUtils.openOutputStream(destination);
	    	try {

	    		long count = 0;
	 	        int n = 0;
	 	        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
	 	        while (EOF != ( n = source.read(buffer))) {
	 	        	output.write(buffer, 0, n);
	 	        	count += n;

	 	            // update progress bar	 		            
	 	        	setProgressValue((int)((count * 100 / fileSize)));
	 	        }
	    		output.close();
	    	  } finally {
	    	    IOUtils.closeQuietly(output);
	    	  }
	      } finally {
	        IOUtils.closeQuietly(source);
	      }
	    }


	/**
	 * Compares the downloaded archive at updateFilename with the expected checksum through
	 * CheckMD5; a mismatch returns false without logging, and any exception is logged and also
	 * returns false.
	 */
	public boolean checkMD5(String md5){
		LOG.info("MD5 wird überpürft ...");
		
		try {
			CheckMD5 checkMD5 = new CheckMD5();
			LOG.info("MD5 : "+md5);
			if (!checkMD5.equalsMD5(updateFilename, md5)){
				return false;
			}
			LOG.info("MD5 ist OK");
			setProgressValue(100);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("checkMD5 : "+e);
			return false;
		}
	}

	private String getFileName() {
		String strFileName = null;

		try {
			if (rootFolder.length() <= 0) {
				LOG.error("Benutzerpfad konnte nicht ermittelt werden");
				return null;
			}

		
			strFileName = rootFolder+tempfolder+sSep+"exsoform_update.zip";
			
		} catch (Exception e) {
			LOG.error("getFileName : "+e);
		}
		return strFileName;
	}

	/**
	 * Extracts every archive entry into temp/update, creating folders as needed, and reports
	 * progress per extracted file.
	 */
	public boolean unzipUpdate() {
		LOG.info("Updatedatei wird geöffnet ...");
		 String tempUnzip = rootFolder+tempfolder+sSep;
		
		 try {

	            ZipFile zipFile = new ZipFile(updateFilename);
	            // Canonical form resolves .. and links, so the prefix test below compares real
	            // locations.
	            File baseDir = new File(tempUnzip).getCanonicalFile();
	            /*FOR PROGRESS MONITOR*/
	            Enumeration<?> enu = zipFile.entries();
	            int fileEntries = zipFile.size();
	            int count = 0;
	            while (enu.hasMoreElements()) {
	                ZipEntry zipEntry = (ZipEntry) enu.nextElement();
	                String name = zipEntry.getName();
	                long size = zipEntry.getSize();
	                long compressedSize = zipEntry.getCompressedSize();
	                
	                File file = new File(tempUnzip + name);
	                // An entry such as ../x resolves outside baseDir; the method then closes the
	                // archive and throws, which the catch turns into false without extracting the
	                // rest.
	                if (!file.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
	                    zipFile.close();
	                    throw new IOException("Eintrag liegt außerhalb des Zielverzeichnisses: " + name);
	                }
	                // Entries ending in / are folders; they are created and skipped without
	                // counting toward progress.
	                if (name.endsWith("/")) {
	                    file.mkdirs();
	                    continue;
	                }

	                File parent = file.getParentFile();
	                if (parent != null) {
	                    parent.mkdirs();
	                }

	                InputStream is = zipFile.getInputStream(zipEntry);
	                FileOutputStream fos = new FileOutputStream(file);
	                byte[] bytes = new byte[1024];
	                int length;
	                while ((length = is.read(bytes)) >= 0) {
	                    fos.write(bytes, 0, length);
	                }

	                /*PROGRESS MONITOR*/
	                count += 1;
	                // Counts against all entries, including folders, so with 4 entries of which 1
	                // is a folder the last file leaves progress at 75 until the final
	                // setProgressValue(100).
	                setProgressValue(count * 100 / fileEntries);
	                /*PROGRESS MONITOR*/
	                
	                is.close();
	                fos.close();

	            }
	            setProgressValue(100);
				return true;
	        } catch (IOException e) {
	            e.printStackTrace();
	            LOG.error("unzipUpdate : "+e);
	            return false;
	        }    
	}

	/**
	 * Copies the unpacked ExsoForm folder into the user directory: subfolders first, with progress
	 * per folder, then the loose files.
	 */
	public boolean moveUpdate() {
		LOG.info("Update wird installiert ...");
		String tempUnzip = rootFolder+tempfolder+sSep+UPDATE_FOLDER;
		int count = 0;
		int fileEntries = 0;
		try {
			File searchDir = new File(tempUnzip);
			File destDir = new File(rootFolder);
			
			// Liste der Verzeichnisse aufbauen
	        String[]  directories = searchDir.list(new FilenameFilter() {
	            @Override
	            public boolean accept(File current, String name) {
	                return new File(current, name).isDirectory();
	            }
	        });
	   
	        LOG.info("Directories "+Arrays.toString(directories));
	        // Progress in the folder loop is count*100/fileEntries, so with 4 folders each copy
	        // adds 25.
	        fileEntries = directories.length;
	        
	        for (String dic : directories){

	        	 // Umbennen des Ordner
	        	if (dic.equals("jre32")){
	        		File jre32 = new File(rootFolder+sSep+"jre32_new");
	        		File jre32temp = new File(rootFolder+sSep+"jre32_temp");
	        		File srcDir = new File(searchDir+sSep+dic);
		        	LOG.info("Copy Directory "+srcDir);
		        	FileUtils.copyDirectory(srcDir, jre32);
		        	FileUtils.copyDirectory(srcDir, jre32temp);

	        	}else if (dic.equals("jre64")){
	        		File jre64 = new File(rootFolder+sSep+"jre64_new");
	        		File jre64temp = new File(rootFolder+sSep+"jre64_temp");
	        		File srcDir = new File(searchDir+sSep+dic);
		        	LOG.info("Copy Directory "+srcDir);
		        	FileUtils.copyDirectory(srcDir, jre64);
		        	FileUtils.copyDirectory(srcDir, jre64temp);

	        	}else if (dic.equals("lib")){
	        		File lib = new File(rootFolder+sSep+"lib_new");
	        		File srcDir = new File(searchDir+sSep+dic);
		        	LOG.info("Copy Directory "+srcDir);
		        	FileUtils.copyDirectory(srcDir, lib);
	        	}
	        	else{
	        		// Any other folder is merged over the existing one of the same name.
	        		File destDic = new File(rootFolder+sSep+dic);
		        	File srcDir = new File(searchDir+sSep+dic);
		        	LOG.info("Copy Directory "+srcDir);
		        	FileUtils.copyDirectory(srcDir, destDic);
	        	}

	        		/*PROGRESS MONITOR*/
	                count += 1;
	                setProgressValue(count * 100 / fileEntries);
	        	}
	        
	        // Liste der Dateien aufbauen
	        String[]  files = searchDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File current, String name) {
                    return new File(current, name).isFile();
                }
           });
	   
		    for (String datei : files){
		    	File srcFile = new File(searchDir+sSep+datei);
		    	File destFile = new File(destDir+sSep+datei);
				LOG.info("Copy File "+srcFile);
		    	
		    	// Umbennen des Programmfiles
		    	if (datei.equals("exsoform.jar")){
		    		destFile = new File(destDir+sSep+"exsoform.jar_new");
		        	
		    	}
		    	
		    	FileUtils.copyFile(srcFile, destFile);		    	
		    }

	        LOG.info("Files "+Arrays.toString(files));
	        
	         /*PROGRESS MONITOR*/
            setProgressValue(100);
            
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("moveUpdate : "+e);
			return false;
		}
	}
	
	 /**
	  * Creates update.lck in the user directory and holds an exclusive lock on it through the
	  * stored channel; lock() blocks until the lock is granted.
	  */
	 public boolean createLckFile(){
		 	
		 	fileLockFile= new File(rootFolder+sSep+lckFile);

	        try {
	        	
	            fileLockFile.createNewFile();
	            lockChannel = new RandomAccessFile(fileLockFile, "rw").getChannel();

	            lockFile = lockChannel.lock();
	    		LOG.info("Lock Datei wurde erzeugt.");

	            if (lockFile != null) {
	            	LOG.info("Lock Datei ist gesperrt ...");
	                }
	            
	            // A failure opening this stream is logged only; the method still returns true
	            // because the lock is already held.
	            try {
	    			fos = new FileOutputStream(fileLockFile, true);
	    		} catch (Exception e) {
	    			e.printStackTrace();
					LOG.error("createLckFile : "+e);
	    		}
	            
	            return true;
	       
	        } catch (Exception e) {
	            e.printStackTrace();
				LOG.error("createLckFile : "+e);
	            return false;
	        }
	    }
	 
	 /**
	  * Does nothing but log an error unless createLckFile stored the file, channel and lock;
	  * otherwise it releases the lock, closes the channel and stream, then deletes the file.
	  */
	 public void deleteLckFile() {
	        try {
	            if (fileLockFile != null && lockFile != null && lockChannel != null) {
	            	LOG.info("Lock Datei wird freigegeben ...");
	                lockFile.release();
	                lockFile.close();
	                lockChannel.close();
	                
		              if (fos != null) {
		  		            fos.flush();
		  		            fos.close();
		  		        }
		              
	             if (fileLockFile.exists())
	                {
	            	 fileLockFile.delete();
		            	LOG.info("Lock Datei wurde gelöscht ...");
	                }
	            } else {
	            	LOG.error("Lock Datei konnte nicht gelöscht werden ...");
	                }
	        } catch (Exception e) {
	        	e.printStackTrace();
				LOG.error("deleteLckFile : "+e);
	    }

	        
	        
	    }

	 
	 /**
	  * Swaps in new JREs only when jre32, jre64, jre32_new and jre64_new all exist and
	  * checkJREReady succeeds; otherwise the folders are left as they are.
	  */
	 public void checkJRE(){
		 try {
			 
			File jreNew32 = new File(rootFolder+sSep+"jre32_new");
			File jreNew64 = new File(rootFolder+sSep+"jre64_new");		 
			File jre32 = new File(rootFolder+sSep+"jre32");
			File jre64 = new File(rootFolder+sSep+"jre64");
	 
			LOG.info("checkJRE ...");
			if (jreNew32.exists() && jreNew64.exists()&& jre32.exists()&& jre64.exists() ){
				if (checkJREReady()){
					// JRE 32 & JRE 64 löschen
					LOG.info("löschen  ... "+jre32);		
					// Old folders are deleted first because FileUtils.moveDirectory fails when the
					// target already exists.
					FileUtils.deleteDirectory(jre32);
					LOG.info("löschen  ... "+jre64);
					FileUtils.deleteDirectory(jre64);
					LOG.info("moveDirectory  ... "+jre32+" =>  "+jreNew32);	
					FileUtils.moveDirectory(jreNew32, jre32);
					LOG.info("moveDirectory  ... "+jre64+" =>  "+jreNew64);	
					FileUtils.moveDirectory(jreNew64, jre64);
				}
			}
			
			LOG.info("checkJRE ...done");
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("checkJRE : "+e);
		} 
	 }
	
	 /**
	  * Removes every appender from the root logger, including ones this class did not add.
	  */
	 public void logOff(){
		 Logger.getRootLogger().removeAllAppenders();
	 }


	/**
	 * Polls up to 8 times, sleeping 2 seconds before each try, so it gives up after about 16
	 * seconds and returns false.
	 */
	private boolean checkJREReady() {
		boolean result = false;
		try {
			String sJavaRtFile32 = rootFolder+sSep+"jre32"+sSep+"lib"+sSep+"rt.jar";
			String sJavaRtFile64 = rootFolder+sSep+"jre64"+sSep+"lib"+sSep+"rt.jar";

			FileOutputStream fos = null;
			LOG.info("checkJREReady :  exsoformstarter überprüfen");
			
			// Umbenennen auf den eigenen Namen gelingt erst, wenn die Dateien nicht mehr gesperrt sind
			for (int i = 0; i<8; i++){
			    Thread.sleep(2000);
			    File file32 = new File(sJavaRtFile32);
			    File file64 = new File(sJavaRtFile64);
			    File sameFileName32 =  new File(sJavaRtFile32);
			    File sameFileName64 =  new File(sJavaRtFile64);
			    // Renaming a file to its own path changes nothing on disk; it serves only as a
			    // probe, and both rt.jar files must pass in the same round.
			    if (file32.renameTo(sameFileName32) && file64.renameTo(sameFileName64)){
					LOG.info("file is closed");
			   		result = true;
			    }
			    	else{
			   			LOG.info("checkJREReady :  exsoformstarter noch nicht geschlossen");
			    		}
			    
			    if (result){
			    	break;
			    }
			    
			    
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("checkJREReady : "+e);
		}
		return result;
	}
	
	/**
	 * Builds the .exsoform folder under the user's home and optionally one subfolder in it,
	 * creating each with mkdir; for home /home/u and sFolder logs the result is
	 * /home/u/.exsoform/logs, with no trailing separator.
	 */
	public String getUserHomeSubFolder(String sFolder) throws IOException {

		String sSep = System.getProperty("file.separator");

		String sHome = System.getProperty("user.home");

		// Adds the separator only when missing, so a home given as /home/u/ does not end up with a
		// doubled separator.
		if (!sHome.endsWith(sSep)) {
			sHome = sHome + sSep;
		}

		String sAppFolder = ".exsoform" + sSep;

		sHome = sHome + sAppFolder;

		// mkdir creates one level only, so an sFolder naming nested folders such as a/b is not
		// created when a is missing.
		if (!new File(sHome).exists()) {
			new File(sHome).mkdir();
		}

		// With null the returned path is the .exsoform folder and ends with the separator.
		if (sFolder != null) {
			sHome = sHome + sFolder;

			if (!new File(sHome).exists()) {
				new File(sHome).mkdir();
			}
		}

		return sHome;
	}

	public int getProgressValue() {
		return progressValue;
	}

	/**
	 * Shared by every phase and overwritten without synchronization; each phase restarts it from
	 * its own count.
	 */
	public void setProgressValue(int progressValue) {
		this.progressValue = progressValue;
	}


}
