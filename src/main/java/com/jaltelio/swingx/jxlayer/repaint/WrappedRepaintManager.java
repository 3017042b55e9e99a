package com.jaltelio.swingx.jxlayer.repaint;

import javax.swing.RepaintManager;

import org.jdesktop.swingx.ForwardingRepaintManager;

/**
 * Repaint manager that wraps the one installed before it and hands every call on to it;
 * subclasses change single calls (see TransformRPMImpl).
 */
public class WrappedRepaintManager extends ForwardingRepaintManager
{
  public WrappedRepaintManager(RepaintManager delegate)
  {
    // Every call not overridden by a subclass goes straight to the delegate.
    super(delegate);
  }
}
