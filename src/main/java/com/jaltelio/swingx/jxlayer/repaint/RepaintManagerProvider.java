/*
 * Declares a provider that names a WrappedRepaintManager subclass and a ForwardingRepaintManager
 * subclass, and judges whether a given RepaintManager class is adequate.
 */
package com.jaltelio.swingx.jxlayer.repaint;

import javax.swing.RepaintManager;

import org.jdesktop.swingx.ForwardingRepaintManager;

public interface RepaintManagerProvider {

  Class<? extends WrappedRepaintManager> getWrappedRepaintManagerClass();
  
  Class<? extends ForwardingRepaintManager> getForwardingRepaintManagerClass();

  boolean isAdequate(Class<? extends RepaintManager> currentClass);
  
}
