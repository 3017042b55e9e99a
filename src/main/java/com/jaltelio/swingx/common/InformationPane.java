package com.jaltelio.swingx.common;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.UIManager;

/**
 * Read-only HTML text pane for hints at the top of dialogs and panels. An image (by default the
 * information icon of the look and feel) is drawn at the left of the text; setImage(null) leaves
 * the pane with text only.
 */
public class InformationPane extends JTextPane
{
  private static final int IMAGE_GAP = 8;

  /**
   * Can be null if the look and feel has no such icon; every use checks for null.
   */
  private Icon image = UIManager.getIcon("OptionPane.informationIcon");

  public InformationPane()
  {
    setContentType("text/html");
    setEditable(false);
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  }

  public void setImage(Image image)
  {
    // The left inset, and so the preferred size, changes with the image, hence the revalidate.
    this.image = (image == null) ? null : new ImageIcon(image);
    revalidate();
    repaint();
  }

  /**
   * Adds the room of the image to the left inset, so the text never runs under it.
   */
  @Override
  public Insets getInsets()
  {
    return addImageRoom(super.getInsets());
  }

  @Override
  public Insets getInsets(Insets insets)
  {
    return addImageRoom(super.getInsets(insets));
  }

  private Insets addImageRoom(Insets insets)
  {
    if (image != null)
      insets.left += image.getIconWidth() + IMAGE_GAP;
    return insets;
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (image != null)
    {
      // super.getInsets() leaves out the image room, so the image sits at the top left, where the
      // text area begins.
      Insets insets = super.getInsets();
      image.paintIcon(this, g, insets.left, insets.top);
    }
  }
}
