/*
 * Groups file-system helpers that each open and close their own streams, so there is no shared
 * state and no required call order. Text, byte arrays and jdom XML documents are written to or
 * read from files, and single files or whole folder trees are copied, moved and packed into or
 * unpacked from zip archives. moveFile builds on copyFile, and zip2File calls getFileFromZip once
 * per entry. Further helpers delete aged files in a folder, download a URL into a file and compute
 * MD5 sums as lowercase hex text.
 */
package com.jaltelio.iotools;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;

import java.awt.Desktop;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

public class FileManager {
	
	public FileManager(){;}
	
	/**
	 * Reads the whole file with FileReader in the platform default charset, 8192 chars at a time,
	 * and returns it as one String; an empty file gives "".
	 */
	public String file2String(File file) throws IOException
	{
		String s = new String();
		
		/*
		 * Wandle die Datei-Daten in einen String um
		 */
		Reader dat = new FileReader(file);
		StringBuffer sb = new StringBuffer();
		char[] b = new char[8192];
		int n;
		// read returns -1 at the end of the stream, so the test against 0 ends the loop there.
		while ( (n = dat.read(b)) > 0 ){
			sb.append(b, 0, n);
		}
		dat.close();
		s = sb.toString();
		
		return s;
		
	}
	
	/**
	 * Returns true only when the file was created and the text written; an earlier version is
	 * renamed aside first and kept only when saveOldVersion is true.
	 */
	public boolean string2File(String sString, String sFilename, boolean saveOldVersion)
	{
		
		// Pfad & Dateoperationen
		Properties p = new Properties( System.getProperties() );
		File file = new File(sFilename);
		// The backup name appends the timestamp to the absolute file name, in the same folder.
		File oldfile = new File(file.getAbsolutePath()+"."+file.lastModified());
		if (file.exists() )
		{		file.renameTo(oldfile); }
		
		try{
			// If this throws, the renamed backup is left in place even when saveOldVersion is
			// false, because the delete below is skipped.
			file.createNewFile(); 			
			if (!saveOldVersion){ oldfile.delete();} 
		}
		catch(Exception ex){
			// Failure is reported through Hinweis with the canonical path; if building that
			// message fails too, the ErrorHandler shows the second exception.
			try { new Hinweis("Die Datei \r\n" 
									+ file.getCanonicalPath()
									+"\r\n" 
									+ "kann nicht erstellt werden. \r\n" 
									+ "Bitte pr\u00fcfen Sie die Schreibberechtigung auf dem angegebenen Pfad.").show(); } 
			catch(Exception ex2) { new ErrorHandler(ex2).show(); }
			return false;
		}
		
		// When the file is not writable or the write fails, nothing is written and the method
		// returns false.
		if (file.canWrite())
		{
			try{
				FileWriter out = new FileWriter(file);
				out.write(sString);
				out.close();
			}
			catch(Exception ex){ 
				new ErrorHandler(ex).show(); 
				return false;
			}
		} else { return false; }
		return true;
	}

	/**
	 * Convenience overload that wraps both paths in File objects.
	 */
	public void copyFile(String sSource, String sDestination) throws IOException
	{
		copyFile(new File(sSource), new File(sDestination));
	}

	/**
	 * Copies a single file, or a folder tree recursively, overwriting files that already exist at
	 * the destination.
	 */
	public void copyFile(File sourceFile, File destFile) throws IOException
	{
	      
	    // File.equals compares the abstract path names, so only identical paths are rejected; two
	    // different spellings of the same file pass this check.
	    if( sourceFile.equals(destFile) )
	    {
	    	throw new IOException("File cannot be copied in itself!");
	    }
	    
	    if(!sourceFile.isDirectory())
	    {
	    	/*
	    	 * Work on single files 
	    	 */
	    	if(!destFile.exists())
	    	{
	    		destFile.createNewFile();
	    	}
	
	    	FileChannel source = null;
	    	FileChannel destination = null;
	    	FileLock lock = null;
	    	try {
	    		// The whole source is moved in one transferFrom call starting at position 0 of the
	    		// destination; opening FileOutputStream first empties any old content.
	    		source = new FileInputStream(sourceFile).getChannel();
	    		destination = new FileOutputStream(destFile).getChannel();
	    		destination.transferFrom(source, 0, source.size());
	    	}
	    	finally
	    	{
	    		if(source != null)
	    		{
	    			source.close();
	    			try { lock.release(); } catch(Exception ex) { }
	    		}
	    		if(destination != null)
	    		{
	    			destination.close();
	    		}
	    	}      
	    } else {
	    	/*
	    	 * It's a directory, so recursively copies all contained files
	    	 */
	    	String sSep = System.getProperty("file.separator");
	    	// The separator is appended so that each child name can be concatenated directly, e.g.
	    	// "/tmp/out" plus "/" plus "a.txt".
	    	String sDestination = destFile.getAbsolutePath();
	    	
	        if( !sDestination.endsWith(sSep ) )
	        {
	        	sDestination += sSep;
	        }
	        // A missing destination folder is created; the contents are copied into it either
	        // way.
	        if( !destFile.exists() )
	        {
	            destFile.mkdir();	            
	        }
	        {
	            File[] sourceFiles = sourceFile.listFiles();
	            
	            for(int i = 0; i < sourceFiles.length; i++)
	            {
		        	// Keeps only the last path segment of the child, so "/src/dir/a.txt" becomes
		        	// "a.txt" and is copied to the same name under the destination folder.
		        	String sSourceFile = sourceFiles[i].getAbsolutePath();
		        	int nIndex = sSourceFile.lastIndexOf(sSep);
		        	if(nIndex > -1)
		        	{
		        		sSourceFile = sSourceFile.substring(nIndex +1);
		        	}
	            	File destinationFile = new File(sDestination +sSourceFile);
	            	copyFile(sourceFiles[i], destinationFile);
	            }
	        }
	    }
	    
	}

	/**
	 * Copies first and deletes the source only afterwards; if the copy fails, the source is left
	 * untouched and the failure is rethrown as an IOException.
	 */
	public void moveFile(String sSource, String sTarget) throws FileNotFoundException, IOException
	{
		try
		{
			copyFile(sSource, sTarget);
		} catch(Exception ex) {
			throw new IOException("Exception moving file: " +sSource +" to " +sTarget +": " +ex.getMessage());
		}
		File testFile = new File(sSource);
		if(testFile.isDirectory())
		{
			// For a folder, each direct child is deleted and then the folder itself.
			File[] folderContent = testFile.listFiles();
			for(int i = 0; i < folderContent.length; i++)
    		{
				try {
					folderContent[i].delete();
	    		} catch(Exception ex) {
	    			throw new IOException("Exception deleting source file: " +folderContent[i].getAbsolutePath() +": " +ex.getMessage());
	    		} 
    		}
			try {
				testFile.delete();
			}catch(Exception ex){
				throw new IOException("Exception deleting source folder: " +sSource +": " +ex.getMessage());
			}
		} else
		{
			try {
				testFile.delete();
    		} catch(Exception ex) {
    			throw new IOException("Exception deleting source file: " +sSource +": " +ex.getMessage());
    		}
    	}
	}

	/**
	 * Creates only the last folder of the path; returns "Ordner ... angelegt" on success, "" when
	 * the folder could not be made but is writable (for instance because it exists), and an error
	 * text otherwise.
	 */
	public String checkFolder(String sPath)
	{
		File file = new File(sPath);		
		
		String sMessage = new String(); 
		
		if(file.mkdir()) // Ordner bzw. Pfad erstellen
		{ 
			sMessage = "Ordner " + sPath + " angelegt"; 
		} else {
			if(!file.canWrite()){ sMessage += "Ordner " + file.getAbsolutePath() + " konnte nicht angelegt werden! \r\n";};
		}		
		return sMessage;
	}
	
	/**
	 * Writes each given file into a new zip archive, replacing any existing archive with that
	 * name.
	 */
	public void file2Zip(File[] files, String sZipFile) throws IOException, ZipException
	{
		byte[] buffer = new byte[8192];
		
		/*
		 * Open ZIP-File
		 */
		File zipFile = new File(sZipFile);
		String sSep = System.getProperty("file.separator");
		ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(zipFile));
		for(int i = 0; i < files.length; i++)
		{
			FileInputStream inputStream = new FileInputStream(files[i]);
			// Entries are named by file name alone, so two input files with the same name in
			// different folders make putNextEntry throw a ZipException for the duplicate entry.
			String sFile = files[i].getAbsolutePath();
			int nIndex = sFile.lastIndexOf(sSep);
			if(nIndex > -1)
			{
				sFile = sFile.substring(nIndex+1);
			}
			ZipEntry zipEntry = new ZipEntry(sFile);
			outputStream.putNextEntry(zipEntry);
			
			int len;
			while ((len = inputStream.read(buffer)) > 0)
			{
				outputStream.write(buffer, 0, len);
			}
			
			outputStream.closeEntry();
			inputStream.close();
		}
		
		/*
		 * Close ZIP-File
		 */
		outputStream.close();
	}
	
	/**
	 * Extracts every entry into targetPath and returns the resulting File objects, folders
	 * included, in the order the archive lists them.
	 */
	public Vector zip2File(ZipFile zipFile, File targetPath) throws IOException, ZipException
	{
		
		if(!targetPath.isDirectory())
		{
			throw new IOException(targetPath.getCanonicalPath() +" is no directory!!!");
		}
		
		Vector vFiles = new Vector();
		File file = null;
		
		try {
			/*
			 * Inflate all file entries
			 */
			Enumeration enFiles = zipFile.entries();
			while(enFiles.hasMoreElements())
			{
				ZipEntry zipEntry = (ZipEntry)enFiles.nextElement();
				file = getFileFromZip(zipFile, zipEntry, targetPath);
				vFiles.add(file);
			}
		} catch(Exception ex) {
			// Any failure, including one from the target check in getFileFromZip, is rethrown as a
			// ZipException carrying only the original message.
			throw new ZipException(ex.getMessage());
		}

		return vFiles;
	}
	
	/**
	 * Extracts one entry directly into targetPath, dropping its folder part, and returns the
	 * created file or folder.
	 */
	public File getFileFromZip(ZipFile zipFile, ZipEntry zipEntry, File targetPath) throws IOException
	{
		if(!targetPath.isDirectory())
		{
			throw new IOException(targetPath.getCanonicalPath() +" is no directory!!!");
		}
		byte[] buffer = new byte[8192];
		String sSep = "/";
		File file = null;
			
		/*
		 * Check if zipped file is a folder
		 */
		String sFilename = zipEntry.getName();
		// Entry names are split on '/', the separator used in zip entry names.
		if(sFilename.endsWith(sSep))
		{
			// A folder entry "a/b/" becomes "a/b", then "/b/", so the folder b is created under
			// targetPath; a top-level entry "dir/" becomes "dir".
			sFilename = sFilename.substring(0, sFilename.length() -1); 
			int nSepIndex = sFilename.lastIndexOf(sSep);
			if(nSepIndex > -1)
			{
				sFilename = sFilename.substring(nSepIndex);
				sFilename += sSep;
			}
			file = new File(targetPath, sFilename);
			file.mkdirs();
		} else {
			int nSepIndex = sFilename.lastIndexOf(sSep);
			if(nSepIndex > -1)
			{
				// The substring keeps the leading "/", so "a/b/c.txt" becomes "/c.txt", which
				// File(parent, child) resolves to targetPath/c.txt.
				sFilename = sFilename.substring(nSepIndex);
			}
	        file = new File(targetPath, sFilename);
	        // Refuse entries that would be written outside the target folder
	        if(!file.getCanonicalFile().toPath().startsWith(targetPath.getCanonicalFile().toPath()))
	        {
	        	throw new IOException(zipEntry.getName() +" is outside of target directory!!!");
	        }
	        FileOutputStream outputStream = new FileOutputStream(file);
	        InputStream inputStream = zipFile.getInputStream(zipEntry);
	        int nBytesRead = 0;
	        while ((nBytesRead = inputStream.read(buffer)) > 0)
	        {
	            outputStream.write(buffer, 0, nBytesRead);
	        }
	        inputStream.close();
	
	        /*
	         * Close output-stream
	         */
	        outputStream.close();
		}
		
		return file;
	}
	
	/**
	 * Deletes files in targetPath whose modification time is more than two days old; a null path
	 * does nothing.
	 */
	public void killOldTempFiles(File targetPath, String suffix) throws Exception
	{
		if(targetPath == null) return;
		
		if(!targetPath.isDirectory())
		{
			throw new Exception("targetPath is no directory");
		}
		File[] tempFile = null;
		// "*" selects every entry in the folder; any other suffix is passed to SuffixAwareFilter
		// as both of its arguments.
		if (suffix.equals("*"))
		{ tempFile = targetPath.listFiles(); }
		else
		{
			SuffixAwareFilter suffixFilter = new SuffixAwareFilter(suffix, suffix);
			tempFile = targetPath.listFiles((FileFilter) suffixFilter);
		}	
		
		if(tempFile == null) return;
		if(tempFile.length == 0) return;
		
		long lastModified = 0;		
		
		// Delete files older than two days
		for(int i = 0; i < tempFile.length; i++)
		{
			lastModified = tempFile[i].lastModified(); 
			// 86400*1000*2 is 172,800,000 ms, which still fits in an int; a file changed 49 hours
			// ago is deleted, one changed 47 hours ago is kept.
			if(lastModified < (System.currentTimeMillis() - (86400*1000*2)))
			{
				tempFile[i].delete();
			}
		}
	}
	
	public void xml2File(Document doc, String sFileName) throws Exception
	{
		File outputFile = new File(sFileName);
		xml2File(doc, outputFile);
	}
	
	/**
	 * Writes the jdom document with a default XMLOutputter; any failure is rethrown as a plain
	 * Exception whose text starts with "Exception saving XML-Data".
	 */
	public void xml2File(Document doc, File outputFile) throws Exception
	{
		FileOutputStream writer = null;
		XMLOutputter outputter = null;
		try{ 
			writer = new FileOutputStream(outputFile);
			outputter = new XMLOutputter();
			outputter.output(doc, writer); 
		}
		catch(Exception ex){ 
			throw new Exception("Exception saving XML-Data: " +ex.getMessage());
		} finally {
			// close is called before flush, which then has nothing left to do; a null writer
			// throws and is ignored.
			try{ writer.close(); writer.flush(); } catch(Exception ex2){}
		}
	}
	
	/**
	 * Copies the stream behind the URL into file in 4 KB blocks and returns the same File; any
	 * failure is rethrown as a plain Exception with the original message.
	 */
	public File getFileFromURL(URL url, File file) throws Exception
	{
		
        long tm = 0;
        
        int len1=0;
        int len2=0;
        
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        
        
        try {
                       
            inputStream = url.openStream();        
            outputStream = new FileOutputStream(file);
            
            byte[] buff = new byte[1024*4];
            
            tm = System.nanoTime();            
            // Unlike the other copy loops, this one stops only at -1, so a read returning 0 bytes
            // does not end the download.
            while(-1!=(len1=inputStream.read(buff))) {
                outputStream.write(buff, 0, len1);
                len2+=len1;
            } 
            tm = (System.nanoTime()-tm)/1000000;            
            
            
            outputStream.flush();
        }catch (Exception ex) {
        	file = null;
        	throw new Exception(ex.getMessage());
        } finally
        {
	        // Both streams are closed in the finally block whether or not the copy succeeded, and
	        // errors while closing are ignored.
	        if(outputStream != null)
	        	{ try { outputStream.close(); } catch(Exception ex2){} }
	       if(inputStream != null)
	        	{ try { inputStream.close(); } catch(Exception ex2){} }
        }
        
        return file;
	}
	
	public byte[] fileToByte(File file) throws FileNotFoundException, IOException
	{
		byte[] fileContent = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			// The array length is taken from file.length(), and a single read call fills it.
			fileContent = new byte[(int)file.length()];
			inputStream.read(fileContent);
		} catch (FileNotFoundException ex) {
			throw new IOException("File "+file.getAbsolutePath() +" not found.");
		} catch (IOException ex) {
			throw new IOException("Exception reading file: " +ex.getMessage());
		} finally{
			try{ inputStream.close(); } catch(Throwable th){}
		}
		
		return fileContent;
	}
	
	/**
	 * Writes the bytes to file, replacing its content, and when startFile is true opens it with
	 * the desktop's default application after the stream is closed.
	 */
	public void byteToFile(File file, byte[] fileContent, boolean startFile) throws IOException
	{
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			outputStream.write(fileContent);
		} catch(Exception ex) {
			throw new IOException("Exception writing file " +file.getAbsolutePath() +": " +ex.getMessage());
		} finally {
			try{ outputStream.close(); } catch(Throwable th){}
		}
		
		if(startFile)
		{
			Desktop.getDesktop().open(file);
		}
	}
	
	/**
	 * Streams the file through an MD5 digest in 1024-byte blocks and returns the 16 raw digest
	 * bytes.
	 */
	public byte[] createChecksum(String filename) throws Exception {
	    InputStream fis =  new FileInputStream(filename);
	    byte[] buffer = new byte[1024];
	    MessageDigest complete = MessageDigest.getInstance("MD5");
	    int numRead;
	    do
	    {
	       numRead = fis.read(buffer);
	       if (numRead > 0)
	       {
	           complete.update(buffer, 0, numRead);
	       }
	    } while (numRead != -1);
	    fis.close();
	    return complete.digest();
	}
	
	/**
	 * Returns the md5 check sum of a file as hex string.
	 * To call this call getMD5Checksum("CompleteFileLocation");
	 * 
	 * */
	public String getMD5Checksum(String filename) throws Exception {
	    byte[] b = createChecksum(filename);
	    String result = "";
	    StringBuffer result2 = new StringBuffer();
        
        for (int i=0; i < b.length; i++)
        { 
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so byte
            // 0x0a gives 266, "10a", then "0a"; 16 bytes give 32 characters.
            result2.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1)); 
        }
        
        result = result2.toString();
        
        return result;
    }
	
	/**
	 * Same hex encoding as getMD5Checksum, but computed over an in-memory byte array instead of a
	 * file.
	 */
	public String getMD5CheckSum(byte[] fileBytes) throws Exception {

        StringBuffer result = new StringBuffer();
        
        MessageDigest complete = MessageDigest.getInstance("MD5");
        complete.update(fileBytes);
        byte[] checkSum = complete.digest();
        
        for (int i=0; i < checkSum.length; i++)
        { 
            result.append(Integer.toString((checkSum[i] & 0xff) + 0x100, 16).substring(1)); 
        }

        return result.toString();
    }
	
}
