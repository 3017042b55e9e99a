/*
 * Copies the files of one folder entry of a job between an FTP server and local disk, downloading
 * or uploading them, optionally packed into a timestamped zip. The class extends the FTP client
 * itself, so execute works on the caller's connection and ends by logging out and disconnecting on
 * each completed download or upload. A job definition must be set first, because every log entry
 * reads its id and name. For a download, scanDirectory fills fileList from the server, each file
 * goes into a per-run UUID temp folder, and then it is either copied to its local target or the
 * temp tree is zipped. For an upload, traverse fills fileList from local disk, or the source
 * folder is zipped into the temp folder and that zip is stored.
 */
package com.jaltelio.transport.utilities;

import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.transport.def.FTPFileSynchronizerFolderInfo;
import com.jaltelio.transport.def.FTPFileSynchronizerJobDef;
import com.jaltelio.transport.def.LogEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FTPUtilities  extends FTPClient 
{
   /**
    * Must be set through setJobDef before execute, since every log entry dereferences it.
    */
   private  FTPFileSynchronizerJobDef jobDef=null;
   /**
    * Filled by scanDirectory on download and by traverse on upload; nothing here clears it, so
    * entries stay across calls on the same instance.
    */
   private  ArrayList<FTPUtilitiesInfo> fileList=new ArrayList<FTPUtilitiesInfo>();
   private  ArrayList<String> localfileList=new ArrayList<String>();
   private  DBUtilities dbUtilities = DBUtilities.getInstance();
  /**
   * Receives all warnings and counts; every addLogEntry call here swallows its exceptions.
   */
  private LogUtilities logUtilities = new LogUtilities();
  
  /**
   * Status text of the last execute, such as a missing folder or a zip failure, read back through
   * getMessage.
   */
  private String message = new String();
  /**
   * Lets the recursive scanDirectory report an IOException without a return value; execute resets
   * it before scanning and checks it afterwards.
   */
  private boolean scanFailed = false;
  


  /**
   * @return the message
   */
  public String getMessage() {
    return message;
  }


  /**
   * @param message the message to set
   */
  private void setMessage(String message) {
    this.message = message;
  }

   
   /**
    * Needed before execute, logFileStatus or uploadFile, all of which read the job id and name.
    */
   public void setJobDef(FTPFileSynchronizerJobDef ftpjobDef)
   {
      jobDef=ftpjobDef;
   }
    /**
     * Returns false with a message when a source or destination folder is missing, the scan fails
     * or a zip cannot be written, and true otherwise, including for an action that is neither
     * DOWNLOAD nor UPLOAD. IOExceptions from the FTP calls and from opening files in copyFile
     * propagate to the caller.
     */
    public boolean execute( FTPFileSynchronizerFolderInfo element) throws IOException
   {
     
     String sep = System.getProperty("file.separator"); 
     // A random UUID subfolder under temp keeps each run's temporary files apart, and
     // recursiveDelete removes it afterwards.
     EXSOSystemFunctions.createFolder("temp");
     UUID unterordner = UUID.randomUUID();
     EXSOSystemFunctions.createFolder( "temp"+sep+unterordner);
     // One LogEntry is reused for every message; each use sets job number, name, state and text
     // before it is added.
     LogEntry logEntry = new LogEntry();
     
     if (element.getAction()==FTPFileSynchronizerFolderInfo.ACTION.DOWNLOAD)
      {
         boolean result =false;
         
         //Datei(en) vom FTP Server herunterladen
         // 1. : Daten in eine fileinfo Liste einlesen
         // 2. : dateiliste durchlaufen und dateien in ein temp verzeichnis herunterladen
         // 3. : falls kein backup die dateien in die entsprechenden ordner kopieren
         // 4. : falls backup die daten als eine zip datei packen
         
         //Überprüfen ob es einen existierenden Ordner ist
         result = this.changeWorkingDirectory(element.getSourceFolder());
         // falls der alte pfad nicht geht ist die pfadangabe falsch und es wird nicht weiter gemacht
         
         if (result==false)
         {
            setMessage("Der Ordner wurde nicht gefunden"+" : "+element.getSourceFolder());
            return false;
         }
         
         // Überpruefen ob es einen existierenden Ordner ist
         result = false ;
         // The destination is a local path here and only its existence is checked before the scan.
         File checkordner = new File(element.getDestinationFolder());
         
         if (checkordner.exists())
         result = true;
         else
         {
            setMessage("Der Ordner wurde nicht gefunden"+" : "+element.getDestinationFolder());
            return false;
         }
         
         // Reset first because the flag lives on the instance and may still be true from an
         // earlier run.
         scanFailed = false;
         scanDirectory(element.getSourceFolder(),element.getDestinationFolder());
         if (scanFailed)
         {
            return false;
         }
         // Logs how many files were found before any transfer starts.
         logFileStatus(fileList.size());
         String tempLocalFile ="";
         int anZahlDateien=0;
         for (FTPUtilitiesInfo file:fileList)
         {
            // Mirrors the remote folder under the temp folder: with a temp path T and remote
            // folder "/data/in/", the file lands in T + separator + "/data/in/" + its name.
            tempLocalFile = EXSOSystemFunctions.getFolder("temp"+sep+unterordner);
            tempLocalFile = tempLocalFile+sep+file.getRemoteFileFolder();

            //Überpruefen ob es den zielorder gibt und erstellen falls nicht
            File tempOrdnerCreate = new  File(tempLocalFile);
            tempOrdnerCreate.mkdirs();

            tempLocalFile = tempLocalFile+file.getLocalFileName();
            // Counted up front and decremented on a failed download or copy, so the final number
            // is the files actually handled.
            anZahlDateien++;

            boolean catchError=downloadFile(file.getRemoteFileFolder()+file.getRemoteFileName(),tempLocalFile);
         
            if  (catchError==false)
            {
               logEntry.setJobNr(jobDef.getJobId());
               logEntry.setJobName(jobDef.getJobName());
               logEntry.setState(LogEntry.STATE_WARNING);
               logEntry.setMessage("Die Datei '"+file.getRemoteFileName()+"' konnte nicht heruntergeladen werden.");
               try
               {
                  logUtilities.addLogEntry(logEntry);
               }
               catch (Exception e)
               {
               }
               anZahlDateien--;
               // Fehler Ausgabe in fehlerlog
             }
            else
            {
               // Without backup each downloaded file is copied to its local target; with backup
               // the files stay in temp for the zip step below.
               if (element.getBackupInfo()==false)
               {
                  File tempOrdner = new  File(file.getLocalFileFolder());
                  tempOrdner.mkdirs();
                  
                  File inF = new File(tempLocalFile);
                  File outF = new File(file.getLocalFileFolder()+file.getLocalFileName());
                  if (copyFile(inF,outF)==false)
                  {
                     logEntry.setJobNr(jobDef.getJobId());
                     logEntry.setJobName(jobDef.getJobName());
                     logEntry.setState(LogEntry.STATE_WARNING);
                     logEntry.setMessage("Die Datei '"+file.getRemoteFileName()+"' konnte nicht kopiert werden.");
                     try
                     {
                        logUtilities.addLogEntry(logEntry);
                     }
                     catch (Exception e)
                     {
                     }
                     anZahlDateien--;
                  }
               }
            }
         }
         
         //Falls Backup als zip datei
         if (element.getBackupInfo()==true)
         {
            //eine neue Zipdatei anlegen und den Inhalt vom temp dirctory dort reinpacken
             Date dt = new Date();
             // Minute precision: a backup name "daily" run at 14:05 gives
             // daily_yyyy-MM-dd-1405.zip with the date filled in, and a second run in the same
             // minute writes to the same name.
             SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HHmm");
             String backupname = element.getBackupName()+"_"+df.format(dt)+".zip";
             String archiveFile = element.getDestinationFolder()+ sep + backupname;
             // The zip root is the temp folder string joined directly with the source folder,
             // matching where the download loop placed the files.
             File targetDirectory = new File(EXSOSystemFunctions.getFolder("temp"+sep+unterordner)+element.getSourceFolder());
             if (zipDirectory( targetDirectory,archiveFile)==false)
             {
               setMessage("Zip Datei konnte nicht erzeugt werden.");
               return false;  
             }
         }
      
         // verbidung trennen
         this.logout();
         // The connection is closed here, so another execute on this instance needs a new connect
         // and login.
         this.disconnect();
         //Lokale Temp Ds loeschen
         String tempdel = EXSOSystemFunctions.getFolder("temp"+sep+unterordner)+sep;
         File delordner = new File(tempdel);
         if (recursiveDelete(delordner)==false)
         {
            logEntry.setJobNr(jobDef.getJobId());
            logEntry.setJobName(jobDef.getJobName());
            logEntry.setState(LogEntry.STATE_WARNING);
            logEntry.setMessage("Die temporäre Dateien konnte nicht gelöscht werden");
            try
            {
               logUtilities.addLogEntry(logEntry);
            }
            catch (Exception e)
            {
            }
         }
         //Log Eintrag für den Download
         logEntry.setJobNr(jobDef.getJobId());
         logEntry.setJobName(jobDef.getJobName());
         logEntry.setState(LogEntry.STATE_INFO);
         logEntry.setMessage("Es wurde insgesamt "+anZahlDateien+" Dateien bearbeitet.");
         try
         {
            logUtilities.addLogEntry(logEntry);
         }
         catch (Exception e)
         {
         }
         // Reached even when single files failed; those failures show up only as warnings and in
         // the count.
         setMessage("Der FTPjob wurde abgeschloßen");
         return true;
      }

   
      // der job muss uploaden
      if (element.getAction()==FTPFileSynchronizerFolderInfo.ACTION.UPLOAD)
      {
         // The upload counter counts only files whose uploadFile call returned true.
         boolean result=false;
         int anZahlDateien=0;
         
         //Datei(en) auf FTP Server hochladen
         // 1. : Daten in eine fileinfo Liste einlesen bzw zip datei erzeugen
         // 2. : dateiliste durchlaufen und dateien hochladen
         //Überpruefen ob es einen existierenden Ordner ist.
         result = this.changeWorkingDirectory(element.getDestinationFolder());
         // falls der alte pfad nicht geht ist die pfadangabe falsch und es wird nicht weiter gemacht
         
         if (result==false)
         {
            setMessage("Der Ordner wurde nicht gefunden"+element.getDestinationFolder());
            return false;
         }
         // sourceFolder is local and destinationFolder is remote in this branch.
         String sourceFolder=element.getSourceFolder();
         String destinationFolder=element.getDestinationFolder();
        
         if (element.getBackupInfo()==false)
         {
            //Ohne Backup wird eine Liste aller lokalen Dateien erstellt
            File f = new File(sourceFolder); 
            // traverse appends every local file under the source folder with its parent directory
            // as the folder.
            traverse(f);
            logFileStatus(fileList.size());
            
            // Hochladen der Dateien auf dem FTP Server...
            for (FTPUtilitiesInfo file:fileList)
            {
               String filename=file.getLocalFileFolder()+sep+file.getLocalFileName();
               
               // Maps a local folder to a remote one. With separator "\", source "C:\src" and file
               // folder "C:\src\sub": "\sub" becomes "/remote/\sub", then "/remote//sub", then
               // "/remote/sub". replace removes every occurrence of the source text, not just a
               // leading one.
               String remotefolder= file.getLocalFileFolder().replace(sourceFolder,"");
               remotefolder = destinationFolder+"/"+remotefolder;
               remotefolder = remotefolder.replace(sep,"/");
               remotefolder = remotefolder.replace("//","/");
               if (uploadFile(remotefolder,filename)==true)
               anZahlDateien++;
            }   
            logEntry.setJobNr(jobDef.getJobId());
            logEntry.setJobName(jobDef.getJobName());
            logEntry.setState(LogEntry.STATE_INFO);
            logEntry.setMessage("Es wurde insgesamt "+anZahlDateien+" Dateien bearbeitet.");
            try
            {
               logUtilities.addLogEntry(logEntry);
            }
            catch (Exception e)
            {
            }
         }
         else
         {
           // auf ftpserver einfach zip datei hochladen
           Date dt = new Date();
           SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HHmm");           
           // The zip is written inside the UUID temp folder, so the cleanup below deletes it after
           // the upload.
           String backupname =  EXSOSystemFunctions.getFolder("temp"+sep+unterordner)+sep;
           backupname=backupname+element.getBackupName()+"_"+df.format(dt)+".zip";
           File f = new File(sourceFolder);
           if (zipDirectory(f,backupname)==false)
           {
             setMessage("Zip Datei konnte nicht erzeugt werden.");
             return false;  
           }
           // execute returns true on this path whatever the upload result is.
           uploadFile(destinationFolder,backupname);
         }
      
         // verbindungen trennen
         this.logout();
         this.disconnect();
         //Lokale Temp Ds loeschen
         String tempdel = EXSOSystemFunctions.getFolder("temp"+sep+unterordner)+sep;
         File delordner = new File(tempdel);
         if (recursiveDelete(delordner)==false)
         {
            logEntry.setJobNr(jobDef.getJobId());
            logEntry.setJobName(jobDef.getJobName());
            logEntry.setState(LogEntry.STATE_WARNING);
            logEntry.setMessage("Die temporäre Dateien konnte nicht gelöscht werden");
            try
            {
               logUtilities.addLogEntry(logEntry);
            }
            catch (Exception e)
            {
            }
         }
         setMessage("Der FTPjob wurde abgeschloßen");
         return true;
      }
      // Any other action returns true without using or closing the connection.
      return true;
     
   }
      
   
   /**
    * Writes the "files found" log entry. The state is chosen from fileList.size(), a warning when
    * empty and info otherwise, while the text uses the argument; both callers pass
    * fileList.size().
    */
   private  void logFileStatus(int filescount)
  {
      //Statusinfo dort schreiben
      DBUtilities.getInstance();
      LogEntry logEntry = new LogEntry();
      logEntry.setJobNr(jobDef.getJobId());
      logEntry.setJobName(jobDef.getJobName());
      if (fileList.size()==0)
      {
         logEntry.setState(LogEntry.STATE_WARNING);
         logEntry.setMessage("Es wurde insgesamt "+filescount+" Dateien gefunden.");
      }
      else
      {
         logEntry.setState(LogEntry.STATE_INFO);
         logEntry.setMessage("Es wurde insgesamt "+filescount+" Dateien gefunden.");
      }
      try
      {
         logUtilities.addLogEntry(logEntry);
      }
      catch (Exception e)
      {
      }

   }
   

   /**
   * Methode, um einen Ordner mit ihrem Inhalt rekursiv aufzulisten
   *
   * @param f Ornderobjekt, welches aufgelistet werden sollte
   */
   public  void traverse( File f)
   {
       // Recursive walk: every child, file or directory, is passed back into traverse, which does
       // nothing for non-directories, so only files reach fileList.
       if ( f.isDirectory())
       {
          File[] childs = f.listFiles();
          for (File child : childs )
          {
             // An info object is made for each child but stored only for regular files.
             FTPUtilitiesInfo addfile = new FTPUtilitiesInfo();
             if (child.isFile() == true)
             {
                String fileinfo = child.getAbsolutePath().replace(f.toString(), "");
                fileinfo = fileinfo.substring(1); // jede seine datei bekommt am anfang einen / deshalb wird der abgeschnitten.
                // The folder is the parent path without a trailing separator, so upload joins it
                // with the separator before the name.
                addfile.setLocalFileFolder(f.toString());
                addfile.setLocalFileName(child.getName());
                addfile.setLocalFileSize(child.length());
                addfile.setLocalFileTimeStamp(String.valueOf(child.lastModified()));
                addfile.setLocalFileExit(true);
                fileList.add(addfile);
             }
             traverse(child);
          }
       }
  }
    
    /**
     * Returns retrieveFile's result, or false when the local file cannot be opened or the transfer
     * throws.
     */
    private boolean downloadFile(String remoteSourceFile, String localResultFile)
  {
      FileOutputStream fos = null;
      boolean resultOk = true;
      try
      {
         //Erzeugt einen OutputStream auf der Zieldatei
         fos = new FileOutputStream(localResultFile);
         // Sets an 8192-byte transfer buffer on the client before each download.
         this.setBufferSize(8192);
         //file type muss immer reingesetzt werden deswegen ist das unten
         this.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
         //Verarbeitet den Download
         resultOk &= this.retrieveFile(remoteSourceFile, fos);
         fos.close();

         return resultOk;

      }

      catch (FileNotFoundException e)
      {
         return false;
      }
      catch (IOException e) 
      {
         return false;
      }
   }
    
   /**
    * Returns false on an IOException or when storeFile reports a failure.
    */
   private boolean uploadFile(String remoteFolder,String filename)
  {
     //Funktion um eine Datei hochzuladen
      DBUtilities.getInstance();
      // The entry is filled only in the two failure branches below.
      LogEntry logEntry = new LogEntry();
      boolean result = true;
      // Used only to take the bare file name for the remote path.
      File f = new File(filename);
      FileInputStream fis = null; 
      try
      {
          // Erzeugen eines FileInputStream erforderlich
          fis = new FileInputStream(filename);
          // Verzeichniswechsel, bei Bedarf Verzeichnis erzeugen
          boolean directoryExists =this.changeWorkingDirectory(remoteFolder);
          if (!directoryExists)
          {
             // The result of makeDirectory is not checked; storeFile below uses the full path
             // remoteFolder/name, so it does not depend on the working directory.
             this.makeDirectory(remoteFolder);
          }
          // file type muss immer reingesetzt werden deswegen ist das unten
          this.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
          // Hochladen der Datei unter Angabe des Zielnamens
          result = this.storeFile(remoteFolder+"/"+f.getName(), fis);

      }
      catch (IOException e)
      {
         logEntry.setJobNr(jobDef.getJobId());
         logEntry.setJobName(jobDef.getJobName());
         logEntry.setState(LogEntry.STATE_WARNING);
         logEntry.setMessage( "Die Dateie konnte nicht hochgeladen werden : " + e.getMessage());
         try
         {
         logUtilities.addLogEntry(logEntry);
         }
         catch (Exception e2)
         {
         }
         // An IOException while opening, changing directory or storing turns into false after the
         // warning is logged.
         result = false;
      } finally
      {
          try
          {
              if (fis != null)
              {
                  fis.close();
              }
          }
          catch (IOException e)
          {
             logEntry.setJobNr(jobDef.getJobId());
             logEntry.setJobName(jobDef.getJobName());
             logEntry.setState(LogEntry.STATE_WARNING);
             logEntry.setMessage( "Die Datei konnte nicht geschlossen werden : " + e.getMessage());
             try
             {
             logUtilities.addLogEntry(logEntry);
             }
             catch (Exception e2)
             {
             }
            // A failed close also makes the upload report false, even if storeFile succeeded.
            result = false;
          }
      }
      return result;
  }
    
  /**
   * Copies a whole file in a single channel transfer. It returns false only when the transfer
   * throws; IOExceptions while opening the streams propagate to the caller.
   */
  private static boolean copyFile(File in, File out) throws IOException 
  {
      FileChannel inChannel = new FileInputStream(in).getChannel();
      FileChannel outChannel = new FileOutputStream(out).getChannel();
      try
      {
         inChannel.transferTo(0, inChannel.size(), outChannel);
      }
      catch (IOException e)
      {
         return false;
      }
      finally
      {
         if (inChannel != null) 
         {
            inChannel.close();
         }
         if (outChannel != null) 
         {
            outChannel.close();
         }
      }
      return true;
   }
  
/**
* Liest alle Dateien aus dem übergebenen Directory und gibt die entsprechende
* LinkedList zurück.
*/
private static LinkedList<String> getAllFiles(File directory) 
{
   // listFiles returns null for a non-directory or an I/O error; the method then returns an empty
   // list.
   File[] files = directory.listFiles();
   LinkedList<String> allFiles = new LinkedList<String>();
   if (files == null)
   {
      return allFiles;
   }
   // Depth-first: files of subfolders are flattened into the same list of absolute paths, and
   // directories themselves are never listed, so empty folders do not appear.
   for(File file : files) 
   {
       if(file.isDirectory()) 
       {
          LinkedList<String> moreFiles = getAllFiles(file);
          Iterator<String> iterMoreFiles =moreFiles.iterator();
          while (iterMoreFiles.hasNext())
          {
             allFiles.add(iterMoreFiles.next());  
          }
       } else 
       {
           allFiles.add(file.getAbsolutePath());
       }
   }
   return allFiles;
}

/**
* Diese Methode konvertiert alle Dateien des übergebenen Directories in eine
* ZIP-Datei und schreibt das Ergebnis in die übergebene Datei.
*/
public static boolean zipDirectory(File directory, String outFilename) 
{
   // Returns true only if every file is read, written and both streams are closed; any
   // FileNotFoundException or IOException gives false.
   boolean result = false;
   byte[] buffer = new byte[8192];
   try 
   {
   // An empty or unreadable directory gives an empty list, which still produces a valid zip with
   // no entries.
   LinkedList<String> fileList = getAllFiles(directory);
   FileOutputStream fos = new FileOutputStream(outFilename);
   ZipOutputStream zos = new ZipOutputStream(fos);

   for(String fileName : fileList) 
   {
       FileInputStream fis = new FileInputStream(fileName);
       // Entry names are the absolute paths from getAllFiles, so a file at "/tmp/x/a.txt" is
       // stored under that full path inside the archive.
       zos.putNextEntry(new ZipEntry(fileName));

       int length;
       while((length = fis.read(buffer)) > 0) 
       {
           zos.write(buffer, 0, length);
       }
       zos.closeEntry();
       fis.close();
   }

   zos.close();
   fos.close();
   result = true;
   }
   catch (FileNotFoundException e)
   {
      result = false;
   }
   catch (IOException e)
   {
      result = false;
   }
   return result;
}

/**
 * Deletes children depth-first before the directory itself, because File.delete fails on a
 * non-empty directory, and stops at the first failure.
 */
private static boolean recursiveDelete(File dir) 
{
  if (dir.isDirectory()) 
  {
    String[] children = dir.list();
    for (int i=0; i<children.length; i++) 
    {
      boolean success = recursiveDelete(new File(dir, children[i]));
      if (!success) 
      {
        return false;
      }
    }
  }
   return dir.delete();
  
}

/**
* Prueft, ob ein Name aus der Verzeichnisliste des Servers keine Pfadtrenner enthaelt.
*/
private static boolean isPlainName(String name)
{
   // Used on server listing names so each one stays a single path segment when appended to the
   // remote and local folders; a null name passes.
   return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(File.separatorChar) < 0);
}

/**
 * Both folder arguments must be non-empty, since substring(length - 1) needs at least one
 * character; each gets a trailing "/" or local separator added if it lacks one, so "in" becomes
 * "in/".
 */
public  void  scanDirectory (String remotefolder,String localfolder)
  {
      if (!remotefolder.substring(remotefolder.length()-1).equals("/"))
      remotefolder=remotefolder+ "/";
    
      if (!localfolder.substring(localfolder.length()-1).equals(System.getProperty("file.separator")))
      localfolder=localfolder+System.getProperty("file.separator");

      if (!remotefolder.equals(null) && !remotefolder.equals("")) 
      {
         try
         {
            // An IOException at any level stores the error text and sets scanFailed; that level
            // stops, and execute checks the flag after the top call returns.
            FTPFile[] files = this.listFiles(remotefolder);
            for (FTPFile file : files )
            {
                FTPUtilitiesInfo addfile = new FTPUtilitiesInfo();
                String name = file.getName();
                // "." and ".." are skipped so the recursion cannot loop back on itself or climb
                // upward.
                if (!".".equals(name) && !"..".equals(name) && isPlainName(name))
                {
                    if (file.isDirectory())
                    {
                        // Subfolders recurse with the same localfolder, since the local path is
                        // rebuilt from the full remote path.
                        scanDirectory(remotefolder+name+"/",localfolder);
                    }
                    else
                    {
                        addfile.setRemoteFileFolder(remotefolder);
                        addfile.setRemoteFileName(name);
                        addfile.setRemoteFileSize(file.getSize());
                        addfile.setRemoteFileTimeStamp(file.getTimestamp().toString());
                        addfile.setRemoteFileExit(true);
                        addfile.setLocalFileName(file.getName());
                        // Derives the local folder from the remote one. With separator "\", remote
                        // "/data/in/" becomes "\data\in\", substring(1, 9) drops the first
                        // character to give "data\in\", and localfolder "D:\target\" gives
                        // "D:\target\data\in\".
                        String setLocalFileFolder = remotefolder.replace("/",System.getProperty("file.separator"));
                        setLocalFileFolder=setLocalFileFolder.substring(1,remotefolder.length());
                       
                       
                        setLocalFileFolder = localfolder+setLocalFileFolder;
                        addfile.setLocalFileFolder(setLocalFileFolder);
                        // Fills the local size, timestamp and exists flag when the target file is
                        // already present.
                        addfile.setLocalInfo();
                        fileList.add(addfile);
                    }
                }
            }
         }
         catch(IOException e)
         {
           setMessage("Fehler   :  "+e.getMessage());
           scanFailed = true;
         }
      }
   }
   
}
