package com.jaltelio.swingx.common;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box whose popup list is as wide as its widest entry, even when the box itself is
 * narrower, so long entries can be read in full. The popup takes its width from getSize(), which
 * reports at least the width of the widest entry except while the box lays out its own children.
 */
public class ExtendedComboBox<E> extends JComboBox<E>
{
  private boolean layingOut = false;

  public ExtendedComboBox()
  {
    super();
  }

  public ExtendedComboBox(ComboBoxModel<E> model)
  {
    super(model);
  }

  @Override
  public void doLayout()
  {
    try
    {
      layingOut = true;
      super.doLayout();
    }
    finally
    {
      layingOut = false;
    }
  }

  @Override
  public Dimension getSize()
  {
    Dimension size = super.getSize();
    if (!layingOut)
      size.width = Math.max(size.width, getUI().getPreferredSize(this).width);
    return size;
  }
}
