package com.jaltelio.iotools;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter for file choosers and File.listFiles: accepts folders and the files that end with
 * the given suffix (without dot, case ignored) and shows the given description.
 */
public class SuffixAwareFilter extends javax.swing.filechooser.FileFilter implements FileFilter
{
  private String suffix;
  private String description;

  public SuffixAwareFilter(String suffix, String description)
  {
    this.suffix = suffix;
    this.description = description;
  }

  public boolean accept(File file)
  {
    // Folders always pass, so a file chooser can still open them.
    if (file.isDirectory())
      return true;
    // The dot is added and case is ignored on both sides: "XML" accepts "data.xml" but not
    // "dataxml".
    return file.getName().toLowerCase().endsWith("." + suffix.toLowerCase());
  }

  public String getDescription()
  {
    return description;
  }
}
