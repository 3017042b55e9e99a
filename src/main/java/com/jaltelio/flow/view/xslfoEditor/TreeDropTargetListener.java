package com.jaltelio.flow.view.xslfoEditor;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * Drop target listener of a tree that does nothing; subclasses override the events they handle.
 */
public class TreeDropTargetListener implements DropTargetListener
{

  /**
   * Every method is empty, so a plain instance ignores all drag events.
   */
  public void dragEnter(DropTargetDragEvent dtde)
  {
  }

  public void dragOver(DropTargetDragEvent dtde)
  {
  }

  public void dropActionChanged(DropTargetDragEvent dtde)
  {
  }

  public void dragExit(DropTargetEvent dte)
  {
  }

  /**
   * Neither accepts nor rejects the drop. Subclasses that handle drops do that here.
   */
  public void drop(DropTargetDropEvent dtde)
  {
  }

}
