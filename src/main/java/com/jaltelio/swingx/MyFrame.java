/*
 * Frame that sets its window icon to a small warning image from MyImage at construction and lets
 * callers replace it; setup errors are reported through ErrorHandler instead of being thrown.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.AWTEvent;
import java.awt.Image;

import javax.swing.JFrame;

/**
 * Fenster bekommt und verwaltet ein eigenes Symbol.
 */
public class MyFrame extends JFrame {
  public MyFrame() {
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    
    try {
      jbInit();
    } catch(Exception e) {
      new ErrorHandler(e).show();
    }
  }

  private void jbInit() throws Exception {
    setIconImage(MyImage.getImage("warning_small.gif"));
  }

  public void alterIconImage(Image iconImage) {
    setIconImage(iconImage);
  }
}
