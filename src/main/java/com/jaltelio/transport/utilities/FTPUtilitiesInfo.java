/*
 * Holds one file's attributes on both sides of a transfer: name, size, timestamp, folder and an
 * exists flag for the FTP server and for local disk. FTPUtilities fills the remote side while
 * scanning the server, or the local side while walking a local folder, and setLocalInfo can add
 * local values for a remote entry.
 */
package com.jaltelio.transport.utilities;

import java.io.File;

public class FTPUtilitiesInfo
{

   // Datei auf dem FTP Server
   private String      remotefilename           = null;
   /**
    * Size fields default to 0 until a setter runs.
    */
   private long        remotefilesize;
   /**
    * Timestamps are strings: the remote one comes from the listing's Calendar.toString, the local
    * one is milliseconds from lastModified.
    */
   private String      remotefiletimestamp      = null;
   private String      remotefilefolder         = null;
   // Datei auf dem local Server
   private String      localfilename            = null;
   private long        localfilesize;
   private String      localfiletimestamp       = null;
   private String      localfilefolder          = null;
   /**
    * The exists flags stay false until a scan or setLocalInfo finds the file.
    */
   private boolean     localfileexit            = false;

   private boolean     remotefileexit           = false;

   public String getRemoteFileName()
   {
      return this.remotefilename;
   }

   public long getRemoteFileSize()
   {
      return this.remotefilesize;
   }

   public String getRemoteFileTimeStamp()
   {
      return this.remotefiletimestamp;
   }

   public String getRemoteFileFolder()
   {
      return this.remotefilefolder;
   }

   public boolean getRemotelFileExit()
   {
      return this.remotefileexit;
   }

   public String getLocalFileName()
   {
      return this.localfilename;
   }

   public long getLocalFileSize()
   {
      return this.localfilesize;
   }

   public String getLocalFileTimeStamp()
   {
      return this.localfiletimestamp;
   }

   public String getLocalFileFolder()
   {
      return this.localfilefolder;
   }

   public boolean getLocalFileExit()
   {
      return this.localfileexit;
   }

   public void setRemoteFileName(String remotefilename)
   {
      this.remotefilename = remotefilename;
   }

   /**
    * The boxed Long argument is unboxed on assignment, so passing null throws a
    * NullPointerException; the other Long and Boolean setters behave the same way.
    */
   public void setRemoteFileSize(Long remotefilesize)
   {
      this.remotefilesize = remotefilesize;
   }

   public void setRemoteFileTimeStamp(String remotefiletimestamp)
   {
      this.remotefiletimestamp = remotefiletimestamp;
   }

   public void setRemoteFileFolder(String remotefilefolder)
   {
      this.remotefilefolder = remotefilefolder;
   }

   public void setRemoteFileExit(Boolean remotefileexit)
   {
      this.remotefileexit = remotefileexit;
   }

   public void setLocalFileName(String localfilename)
   {
      this.localfilename = localfilename;
   }

   public void setLocalFileSize(Long localfilesize)
   {
      this.localfilesize = localfilesize;
   }

   public void setLocalFileTimeStamp(String localfiletimestamp)
   {
      this.localfiletimestamp = localfiletimestamp;
   }

   public void setLocalFileFolder(String localfilefolder)
   {
      this.localfilefolder = localfilefolder;
   }

   public void setLocalFileExit(Boolean localfileexit)
   {
      this.localfileexit = localfileexit;
   }
   
   /**
    * Joins folder and name with no separator, so the folder must end in one, as scanDirectory
    * ensures. If the name or folder is null or the file does not exist, nothing changes.
    */
   public void setLocalInfo()
   {
    
       if (this.localfilename != null) 
       {
           if (this.localfilefolder != null) 
           {
               File localfileinfo = new File(this.localfilefolder+this.localfilename);
               if (localfileinfo.exists()) 
               {
                    this.setLocalFileSize(localfileinfo.length());
                    this.setLocalFileTimeStamp(String.valueOf(localfileinfo.lastModified()));
                    this.setLocalFileExit(true);                  
               }
           }
       }
   }
   
}
