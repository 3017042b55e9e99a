/*
 * Builds a non-focusable toolbar button from a width, an icon name, an optional pressed icon, a
 * mnemonic and a tooltip. Every constructor delegates to the six-argument one, which stores the
 * arguments and calls init to set fixed sizes and load the icons. SVG names are rendered through
 * the colour scheme at a scaled size, and other names are loaded through MyImage. setText resizes
 * the button to fit its label.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;

public class JToolButton extends JButton {

  private ColorScheme colorScheme =SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
  protected int nWidth;
  protected String sIcon;
  protected String sPressedIcon;
  protected char cMnemonic;
  protected String sTooltip;
  protected boolean bOpaque;

  public JToolButton(int nWidth, String sIcon, char cMnemonic, String sTooltip) {
    this(nWidth, sIcon, null, cMnemonic, sTooltip, false);
  }

  public JToolButton(int nWidth, String sIcon, String sPressedIcon, char cMnemonic, String sTooltip) {
    this(nWidth, sIcon, sPressedIcon, cMnemonic, sTooltip, false);
  }

  public JToolButton(int nWidth, String sIcon, char cMnemonic, String sTooltip, boolean bOpaque) {
    this(nWidth, sIcon, null, cMnemonic, sTooltip, bOpaque);


  }

  public JToolButton(int nWidth, String sIcon, String sPressedIcon, char cMnemonic, String sTooltip, boolean bOpaque) {
    this.nWidth = nWidth;
    this.sIcon = sIcon;
    this.sPressedIcon = sPressedIcon;
    this.cMnemonic = cMnemonic;
    this.sTooltip = sTooltip;
    this.bOpaque = bOpaque;

    try {
      init();
    }
    catch (Exception ex) {
      new ErrorHandler(ex).show();
    }
  }

  private void init() throws Exception {
    // Widths under 25 give a square, so 20 yields 20 by 20; larger widths keep a height of 25, so
    // 40 yields 40 by 25.
    if (nWidth > 0) {
      if (nWidth < 25) {
        setMinimumSize(new java.awt.Dimension(nWidth, nWidth));
        setMaximumSize(new java.awt.Dimension(nWidth, nWidth));
        setPreferredSize(new java.awt.Dimension(nWidth, nWidth));
      }
      else {
        setMinimumSize(new java.awt.Dimension(nWidth, 25));
        setMaximumSize(new java.awt.Dimension(nWidth, 25));
        setPreferredSize(new java.awt.Dimension(nWidth, 25));
      }
    }
    else {
      // A width of zero or less sets no size hints, only small bounds.
      setBounds(2, 2, 2, 2);
    }

    setFocusable(false);
    setFocusPainted(false);

    if (sIcon != null) {
      // The suffix check ignores case, so .svg and .SVG both load as scalable icons sized 16
      // pixels times the UI scale, for example 24 at scale 1.5.
      if (sIcon.toUpperCase().endsWith(".SVG")) {
        int iconSize = (int)(16 * GUIsettings.getScale());
        Icon icon = ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage(sIcon,new Dimension(iconSize, iconSize)), new Dimension(iconSize, iconSize));
        setIcon(icon);
      }
      else {
        setIcon(MyImage.getImageIcon(sIcon));
      }
    }
    // Pressed icons always go through MyImage, even when the name ends in .svg.
    if (sPressedIcon != null && sPressedIcon.length() > 0) {
      setPressedIcon(MyImage.getImageIcon(sPressedIcon));
    }
    setMnemonic(cMnemonic);
    setToolTipText(sTooltip);
    setOpaque(bOpaque);
  }

  public JToolButton() {
    this(25, "", '0', "", false);
  }

  public void setText(String sText) {
    super.setText(sText);
    validate();
    repaint();
    // About 6 pixels per character, plus 25 for the minimum, preferred and maximum; sText must not be null.
    setMinimumSize(new java.awt.Dimension(25+(sText.length() * 6), 23));
    // For example, "Save" gives 25 + 4 × 6 = 49 by 23.
    setPreferredSize(new java.awt.Dimension(25+(sText.length() * 6), 23));
    setMaximumSize(new java.awt.Dimension(25+(sText.length() * 6), 23));
  }
}
