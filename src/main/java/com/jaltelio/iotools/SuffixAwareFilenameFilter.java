package com.jaltelio.iotools;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter for File.list/listFiles: accepts the names that end with the given suffix
 * (without dot, case ignored).
 */
public class SuffixAwareFilenameFilter implements FilenameFilter
{
  private String suffix;

  public SuffixAwareFilenameFilter(String suffix)
  {
    this.suffix = suffix;
  }

  public boolean accept(File dir, String name)
  {
    // The dot is added here, so "txt" accepts "a.TXT" but not "atxt".
    return name.toLowerCase().endsWith("." + suffix.toLowerCase());
  }
}
