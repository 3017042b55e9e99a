// Stand-in for the event of the JNI wrapper's Windows file system watcher (a Windows host API that
// is not to be had): the Windows action code and the file it concerns.
package com.jniwrapper.win32.io;

public class FileSystemEvent
{
	private int action;
	private FileInfo fileInfo;

	public int getAction()
	{
		return action;
	}

	public FileInfo getFileInfo()
	{
		return fileInfo;
	}

	public static class FileInfo
	{
		private String fileName;

		public String getFileName()
		{
			return fileName;
		}
	}
}
