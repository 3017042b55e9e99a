/*
 * Watches the folder that getUserHomeSubFolder gives for "edit". For each modification event it
 * raises the session's edit notification and records a time in the data cache. The constructor
 * sets up the watcher, registers itself as its listener and starts it at once. Any failure is only
 * reported as a debug message in debug mode, which leaves the object without a running watcher.
 */
package com.jaltelio.form;

import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ErrorHandler;
import com.jniwrapper.win32.io.FileSystemEvent;
import com.jniwrapper.win32.io.FileSystemEventListener;
import com.jniwrapper.win32.io.FileSystemException;
import com.jniwrapper.win32.io.FileSystemWatcher;

public class EditWatcherThread extends Thread implements FileSystemEventListener{
	/**
	 * Created in init; stays null when reading the folder or creating the watcher fails.
	 */
	private FileSystemWatcher fileSystemWatcher = null;
	private String sFolderToObserve = null;
	
	public EditWatcherThread()
	{
		try
		{
			init();
		}
		catch (Exception ex)
		{
			if (ExsoFormSession.getDebugMode())
			{
				ExsoFormSession.addDebugMessage(new StringBuilder("Exception configuring edit-watcher: ").append(ex).toString());
			}
		}
	}
	
	/**
	 * Listener and options are set before start, so the first events already reach handle with
	 * these notify filters.
	 */
	private void init() throws Exception
	{
		sFolderToObserve = EXSOSystemFunctions.getUserHomeSubFolder("edit");
		
		fileSystemWatcher = new FileSystemWatcher(sFolderToObserve, false);
		fileSystemWatcher.addFileSystemListener(this);
	
	    FileSystemWatcher.WatcherOptions options = fileSystemWatcher.getOptions();
	    options.setNotifyChangeAttributes(true);
	    // Directory renames are not reported; file renames, size, attribute and last-modified
	    // changes are.
	    options.setNotifyChangeDirName(false);
    	options.setNotifyChangeFileName(true);
	    options.setNotifyChangeSize(true);
	    options.setNotifyLastModified(true);
	    
	    // A start failure is caught here and not in the constructor: the watcher exists and is
	    // configured but does not run.
	    try
	    {
	        fileSystemWatcher.start();

	        if (ExsoFormSession.getDebugMode())
			{
				ExsoFormSession.addDebugMessage("filesystem watcher has been started.");
			}
	    }
	    catch (FileSystemException ex)
	    {
			if (ExsoFormSession.getDebugMode())
			{
				ExsoFormSession.addDebugMessage(new StringBuilder("Exception starting edit-watcher: ").append(ex).toString());
			}        	
	    }
	}

	@Override
	public void handle(FileSystemEvent event)
	{
		int nAction = event.getAction();
		
		// only action 3 (file modified) is handled
		if (nAction == 3)
		{
            // The flag is set before the cache write, so it stays set even when that write fails.
            ExsoFormSession.setEditNotification(true);
            String fileName = event.getFileInfo().getFileName();
            if (ExsoFormSession.getDebugMode())
			{
				ExsoFormSession.addDebugMessage(new StringBuilder(String.valueOf(fileName)).append(" wurde geändert!").toString());
			}
            
            try
            {
            	// The stored time is when the event is handled, not the file's own modification
            	// time.
            	long modificationTimeMillis = System.currentTimeMillis();
                DataCacheUtilities.getInstance().writeAttachmentModification(fileName, modificationTimeMillis);
            }
            catch (Exception ex)
            {
            	// Errors are shown to the user and not passed back into the watcher's notification
            	// call.
            	new ErrorHandler(ex).show();
            }
		}
	}
}
