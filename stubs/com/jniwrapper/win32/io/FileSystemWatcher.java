// Stand-in for the Windows file system watcher of the JNI wrapper (a Windows host API that is not
// to be had). It keeps its listeners, not its options, so the program's code runs; it watches nothing.
package com.jniwrapper.win32.io;

import java.util.ArrayList;
import java.util.List;

public class FileSystemWatcher
{
	private final List<FileSystemEventListener> listeners = new ArrayList<FileSystemEventListener>();
	private final WatcherOptions options = new WatcherOptions();

	public FileSystemWatcher(String folder, boolean watchSubtree)
	{
	}

	public void addFileSystemListener(FileSystemEventListener listener)
	{
		listeners.add(listener);
	}

	public WatcherOptions getOptions()
	{
		return options;
	}

	public void start() throws FileSystemException
	{
	}

	public static class WatcherOptions
	{
		public void setNotifyChangeAttributes(boolean notify)
		{
		}

		public void setNotifyChangeDirName(boolean notify)
		{
		}

		public void setNotifyChangeFileName(boolean notify)
		{
		}

		public void setNotifyChangeSize(boolean notify)
		{
		}

		public void setNotifyLastModified(boolean notify)
		{
		}
	}
}
