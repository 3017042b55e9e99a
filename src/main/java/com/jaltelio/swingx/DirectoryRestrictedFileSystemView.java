package com.jaltelio.swingx;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * File system view for a file chooser that cannot leave one folder: the folder is the only root
 * and the home and default folder, and no folder above it can be reached.
 */
public class DirectoryRestrictedFileSystemView extends FileSystemView
{
  private final File   rootDirectory;
  private final FileSystemView systemView = FileSystemView.getFileSystemView();

  public DirectoryRestrictedFileSystemView(File rootDirectory)
  {
    // Made absolute once, so isRoot and the prefix test in getParentDirectory compare absolute
    // paths.
    this.rootDirectory = rootDirectory.getAbsoluteFile();
  }

  @Override
  public File createNewFolder(File containingDir) throws IOException
  {
    return systemView.createNewFolder(containingDir);
  }

  @Override
  public File[] getRoots()
  {
    return new File[] { rootDirectory };
  }

  @Override
  public boolean isRoot(File file)
  {
    // file must not be null; because absolute paths are compared, a relative path naming the root
    // also counts.
    return rootDirectory.equals(file.getAbsoluteFile());
  }

  @Override
  public File getHomeDirectory()
  {
    return rootDirectory;
  }

  @Override
  public File getDefaultDirectory()
  {
    return rootDirectory;
  }

  @Override
  public File getParentDirectory(File dir)
  {
    // Returning null stops the chooser from going up, both at the root and for any folder outside
    // it.
    if (dir == null || isRoot(dir) || !dir.getAbsolutePath().startsWith(rootDirectory.getAbsolutePath()))
      return null;
    return super.getParentDirectory(dir);
  }
}
