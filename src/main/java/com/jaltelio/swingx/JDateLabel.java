/*
 * A centred, transparent label with a fixed 24 by 22 size, bold system font and dark green text,
 * matching the date buttons' size.
 */
package com.jaltelio.swingx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class JDateLabel extends JLabel {

  public JDateLabel() {
    try {
      jbInit();
    }
    catch(Exception ex) {
      // Setup failures are shown through ErrorHandler and not thrown, so the label may be left
      // only partly configured.
      new ErrorHandler(ex).show();
    }
  }
  
  private void jbInit() throws Exception {
    // Because the label is not opaque, it does not paint the background colour set next.
    this.setOpaque(false);
    this.setBackground(SystemColor.control);
    this.setForeground(new Color(0, 135, 0));
    this.setMaximumSize(new Dimension(24, 22));
    this.setMinimumSize(new Dimension(24, 22));
    this.setPreferredSize(new Dimension(24, 22));
    this.setFont(GUIsettings.getSystemFontBold());
    this.setHorizontalAlignment(SwingConstants.CENTER);
  }

}
