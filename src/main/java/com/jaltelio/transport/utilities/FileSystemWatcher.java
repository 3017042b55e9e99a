package com.jaltelio.transport.utilities;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * This class provides functionality to do watching file system. It provides way to add resources to
 * monitor and receive notifications about modification in watched resources. It works actively
 * using java {@link Thread} to provide all functionality.
 */
public class FileSystemWatcher
{
  //Holds actual state of every file in file system. This is used for comparison in watch thread.
  Map<String, FileInfo> snapshot;

  /**
   * Volatile so the watch loop on the executor thread sees a stop() call made from another thread;
   * the loop ends after its current pass and one-second sleep at the latest.
   */
  volatile boolean stop;

  //Holds all resources to watch for modification
  volatile List<File> watchedResources;

  public FileSystemWatcher()
  {
    // A copy-on-write list lets add() run while the watch loop iterates, because each pass
    // iterates a fixed copy of the list instead of throwing ConcurrentModificationException.
    watchedResources = new CopyOnWriteArrayList<>();
    snapshot = new ConcurrentHashMap<>();
  }

  /**
   * This method is used to add a file or directory to watch list.
   *
   * @param resource name of resource to watch for
   *
   * @return instance of {@link FileSystemWatcher}
   */
  public FileSystemWatcher add(String resource)
  {
    File file = new File(resource);
    watchedResources.add(file);

    // Records the baseline at add time, so files present at that moment are not reported as new on
    // the first pass.
    snapshot.putAll(snapshot(file));
    return this;
  }

  // state of the file itself and, for a directory, of its direct children
  protected Map<String, FileInfo> snapshot(File file)
  {
    // Only one level deep: files inside subdirectories are not recorded, so changes to them are
    // not seen.
    Map<String, FileInfo> map = new ConcurrentHashMap<String, FileInfo>();
    map.put(file.getAbsolutePath(), new FileInfo(file));

    if (file.isDirectory())
    {
      for (File item : file.listFiles())
      {
        map.put(item.getAbsolutePath(), new FileInfo(item));
      }
      return map;
    }
    else
    {
      return map;
    }
  }

  /**
   * This method starts actual watching of resources.
   *
   * @return Instance of {@link FileSystemWatcher}
   */
  public FileSystemWatcher start()
  {
    // The single-thread executor is never shut down here; the watch loop ends only through stop().
    Executors.newSingleThreadExecutor().execute(createWatchThread());
    return this;
  }

  /**
   * This method stops watching.
   */
  public void stop()
  {
    this.stop = true;
  }

  public Runnable createWatchThread()
  {
    return new Runnable()
    {
      public void run()
      {
        while (!stop)
        {
          Map<String, FileInfo> temp = new ConcurrentHashMap<String, FileInfo>();
          for (File file : watchedResources)
          {
            temp.putAll(snapshot(file));
          }
          checkForModifications(snapshot, temp);
          try
          {
            TimeUnit.SECONDS.sleep(1);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
        System.out.println("Stop watching resources: " + watchedResources);
      }
    };
  }

  // check file deletion, modification, new file addition
  public void checkForModifications(Map<String, FileInfo> oldSnapShot, Map<String, FileInfo> newSnapshot)
  {
    // Set difference: keys present now but absent from the stored state are the new files, and
    // they are added to the state before the comparison below.
    Set<String> temp = new HashSet<String>(newSnapshot.keySet());
    temp.removeAll(oldSnapShot.keySet());

    for (String newResource : temp)
    {
      //New file
      System.out.println("New: " + newResource);

      // file added to watchlist
      oldSnapShot.put(newResource, newSnapshot.get(newResource));
    }
    // Entries are removed and replaced while iterating; the ConcurrentHashMap allows this without
    // ConcurrentModificationException.
    for (Map.Entry<String, FileInfo> entry : oldSnapShot.entrySet())
    {
      FileInfo oldValue = entry.getValue();
      FileInfo currentValue = newSnapshot.get(entry.getKey());
      if (currentValue == null)
      {
        //deleted file
        System.out.println("deleted: " + entry.getKey());
        oldSnapShot.remove(entry.getKey());
      }
      else
      {
        boolean changed = false;
        // A change in size or in timestamp each counts; both messages may print for one file, but
        // the stored entry is replaced only once.
        if (oldValue.size != currentValue.size)
        {
          // modified
          System.out.println("modified (size): " + currentValue);
          changed = true;
        }
        if (oldValue.lastModified != currentValue.lastModified)
        {
          // modified
          System.out.println("modified (time): " + currentValue);
          changed = true;
        }
        if (changed)
        {
          // file modified
          oldSnapShot.put(entry.getKey(), currentValue);
        }

      }
    }
  }

  /**
   * Values are captured at construction; for a file that does not exist, java.io.File reports 0
   * for both lastModified and length.
   */
  static class FileInfo
  {
    String name;
    String location;
    long lastModified;
    long size;

    public FileInfo(File file)
    {
      this.name = file.getName();
      this.location = file.getParent();
      this.lastModified = file.lastModified();
      this.size = file.length();
    }

    @Override
    public String toString()
    {
      return "FileInfo [name=" + name + ", location=" + location + ", size=" + size + ", lastModified=" + lastModified
             + "]";
    }
  }
}
