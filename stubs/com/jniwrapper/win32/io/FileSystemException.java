// Stand-in for the exception of the JNI wrapper's Windows file system watcher (a Windows host API
// that is not to be had).
package com.jniwrapper.win32.io;

public class FileSystemException extends Exception
{
}
