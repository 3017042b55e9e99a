package com.jaltelio.jdbcmanager;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class FileManager {
	
	/**
	 * Reads the whole file with the platform default charset. The reader is not closed if reading
	 * throws.
	 */
	public static String File2String(File file) throws IOException {
		
		String s = new String();
		
		Reader dat = new FileReader(file);
		StringBuffer sb = new StringBuffer();
		char[] b = new char[8192];
		int n;
		
		// Read a block. If it gets any chars, append them.
		while ((n = dat.read(b)) > 0)
			sb.append(b,0,n);
		
		s = sb.toString();
		dat.close();
		
		return s;
	}
	
	/**
	 * Backs up the old file under a timestamp suffix, creates the file anew and writes the string.
	 * Returns false only when the file cannot be created; write errors are shown but still return
	 * true.
	 */
	public static boolean String2File(String sString, String sFilename, boolean bKeepOldFile) {
		
		FileWriter out = null;
		
		Properties p = new Properties(System.getProperties());
		
		String sSep = System.getProperty("file.separator");
		
		File f = new File(sFilename);
		String sUserDir = p.getProperty("user.dir");
		if ( !sUserDir.endsWith(sSep) ) sUserDir = sUserDir + sSep;
		
		// Modified Date der aktuellen Datei ermitteln
	    Date d=new Date(f.lastModified());
	    // "hh" is the 12-hour clock without an AM/PM marker, so backups taken 12 hours apart get
	    // the same name.
	    SimpleDateFormat df=new SimpleDateFormat("yyyyMMdd_hhmmss");
	    
	    // Aktuelle Datei umbenennen
	    File f2 = new File(sFilename + "." + df.format(d));
	    // If the rename fails, createNewFile finds the old file and the delete below can remove an
	    // unrelated earlier backup.
	    if (f.exists()) f.renameTo(f2);
	    
	    // Neue saubere Datei anlegen!
	    try {
	    	f.createNewFile();
	    	
	    	// Unter normalen Umständen wird die alte Datei gelöscht. 
	    	// Soll die Datei gesichert werden, wird sie nur umbenannt!
	    	if ( !bKeepOldFile ) f2.delete();
	    }
	    catch(Exception ex) {
	    	try {
				Hinweis oHinweis = new Hinweis("Die Datei \r\n" + f.getAbsolutePath() + "\r\n" +
						"kann nicht erstellt werden. \r\n" +
						"Bitte prüfen Sie die Schreibberechtigung auf dem angegebenen Pfad.");
				oHinweis.show();
			} catch (Exception ex2) {
				new ErrorHandler(ex2).show();
			}
		    
	    	return false;
	    }
	    
	    // und jetzt der eigentliche Schreibvorgang
	    if (f.canWrite()) {
	    	try {
	    		out = new FileWriter(f);
	            out.write(sString);
	            out.close();
	    	}
	    	catch (Exception ex) {
	    		new ErrorHandler(ex).show();
	    	}
	    	finally {
	    		try { out.close(); } catch(Exception ex) {}
	    	}
	    }
		
		return(true);
	}	
}
