/*
 * While armed, paints an image of a FormPanel stretched to its own size and writes a translated
 * warning text in translucent red across it, repeated down the panel. setFormPanel links it to the
 * form and sizes it to the form's area inside the border; paint repeats that sizing when the panel
 * is under 100 pixels in either direction. When not armed it paints nothing at all, not even its
 * background or children.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.swingx.translator.Translator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

public class FakeAuxPanel extends JPanel
{
  private FormPanel formPanel = null;
  private Image formPanelImage = null;
  private boolean isArmed = false;

  public void setFormPanel(FormPanel formPanel)
  {
    this.formPanel = formPanel;

    try
    {
      // revalidate form panel
      formPanel.revalidate();
      formPanel.repaint();

      int nWidth = formPanel.getPreferredSize().width;
      int nHeight = formPanel.getPreferredSize().height;
      Insets insets = formPanel.getBorder().getBorderInsets(formPanel);
      // Size is the form's current width and height minus its border insets, not its preferred
      // size; the form must have a border, and any exception here is swallowed.
      setPreferredSize(new Dimension(formPanel.getWidth() - insets.left - insets.right, formPanel.getHeight() - insets.top - insets.bottom));
      revalidate();
    }
    catch (Exception e) {}
  }

  @Override  
  public void paint(Graphics g)
  {
    if(!isArmed) return; // don't paint in this mode!

    int nWidth = getWidth();
    int nHeight = getHeight();

    // Below 100 pixels in either direction the panel counts as not yet laid out; width and height
    // then come from the form's preferred size.
    if(nWidth < 100 || nHeight < 100)
    {
      // panel is not correct set up yet
      if(formPanel != null)
      {
        // revalidate form panel
        formPanel.revalidate();
        formPanel.repaint();

        nWidth = formPanel.getPreferredSize().width;
        nHeight = formPanel.getPreferredSize().height;
        Insets insets = formPanel.getBorder().getBorderInsets(formPanel);
        setPreferredSize(new Dimension(formPanel.getWidth() - insets.left - insets.right, formPanel.getHeight() - insets.top - insets.bottom));
        revalidate();
      }
    }

    super.paint(g);

    if(formPanel != null)
    {
      Insets insets = formPanel.getBorder().getBorderInsets(formPanel);
      // The image is requested at the form width minus the border insets and then stretched to the
      // panel's full size.
      formPanelImage = formPanel.getImage(nWidth - insets.left - insets.right, false);
      MouseMotionListener[] mouseMotionListeners = getMouseMotionListeners();
      if(formPanelImage != null) g.drawImage(formPanelImage, 0, 0, getWidth(), getHeight(), this);
    }

    Graphics2D g2d = (Graphics2D)g;
    g2d.setColor( new Color( 240, 210, 210, 120 ) );
    // Text size is a tenth of the width, so a 600-pixel panel gets a 60-point font.
    g2d.setFont(new Font("SansSerif", Font.BOLD, nWidth / 10));
    FontMetrics fontMetrics = g2d.getFontMetrics();
    String sWriteProtected = Translator.getInstance().translate("schreibgeschützt!");
    int nStringWidth = fontMetrics.stringWidth(sWriteProtected);
    // Lines start at y = 100 and repeat every 200 pixels while y stays under height minus 50; a
    // height of 600 gives lines at 100, 300 and 500.
    for(int nY = 100; nY < nHeight - 50; nY += 200)
    {
      // Each line is centred horizontally.
      g2d.drawString(sWriteProtected, (nWidth - nStringWidth)/ 2, nY);
    }
  }

  public void refresh()
  {
    if(formPanel != null)
    {
      int nWidth = getWidth();
      Insets insets = formPanel.getBorder().getBorderInsets(formPanel);
    }
  }

  public void setArmed(boolean isArmed)
  {
    this.isArmed = isArmed;
  }

  public boolean getArmed() {return isArmed;}
}
