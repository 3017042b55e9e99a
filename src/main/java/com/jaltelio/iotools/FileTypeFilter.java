package com.jaltelio.iotools;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter for File.list: accepts the names that end with the given file type, given with
 * its dot (e.g. ".session"), case ignored.
 */
public class FileTypeFilter implements FilenameFilter
{
  private String fileType;

  public FileTypeFilter(String fileType)
  {
    // Lowercased once here. Without a leading dot, "session" also accepts "xsession".
    this.fileType = fileType.toLowerCase();
  }

  public boolean accept(File dir, String name)
  {
    return name.toLowerCase().endsWith(fileType);
  }
}
