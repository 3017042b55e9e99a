/*
 * A small borderless toggle button that shows one date. It colours its text for holidays or
 * vacations, can switch to a bold font one point larger, and draws a red oval while selected. When
 * a click turns it on, it reports itself to the single registered CalendarPanelListener.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.ColorScheme.PredefinedColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

public class JDateButton extends JToggleButton {
  private CalendarPanelListener cplistener = null;
  /**
   * Indexed directly by setHoliday, so holiday codes run from 0 (black) to 4 (red); any other
   * value throws ArrayIndexOutOfBoundsException.
   */
  private Color [] holidayColors = {Color.black, Color.darkGray, Color.gray, Color.orange, Color.red};
  
  /** Erzeuge einen Button **/
  public JDateButton() {
    setContentAreaFilled(false);
	  setBorderPainted(false);
	  setFocusPainted(false);
    setMaximumSize(new Dimension(24, 22));
	  setMinimumSize(new Dimension(24, 22));
	  setPreferredSize(new Dimension(24, 22));
      setMargin(new Insets(0, 0, 0, 0));
      setFont(GUIsettings.getSystemFont());
      addActionListener(new JDateButton_this_actionAdapter(this));
  }
  
  public void addCalendarPanelListener(CalendarPanelListener listener) {
    // Replaces any earlier listener, because only one is kept.
    cplistener = listener;
  }
  
  /** Setzt bzw. entfernt Fett-Formatierung **/
  public void setBold(boolean bBold) {
    if(bBold) {
      setFont(new Font(GUIsettings.getSystemFontName(), Font.BOLD, GUIsettings.getSystemFontSize() + 1));
    } else {
      setFont(GUIsettings.getSystemFont());
    }
  }

  /** Setzt Feiertagsfarbe **/
  public void setHoliday(int nHoliday) {
    setForeground(holidayColors[nHoliday]);
  }
  
  /** Setzt Ferienfarbe **/
  public void setVacancy(boolean bVacancy) {
    if(bVacancy) {
      setForeground(Color.gray);
    } else {
      setForeground(SystemColor.textText);
    }
  }
  
  void this_actionPerformed(ActionEvent e) {
      // Only the click that turns the button on is reported; a click that deselects it sends
      // nothing.
      if(isSelected()) {
      	  if(cplistener != null) cplistener.setSelectedDateButton(this);
      }
  }
  
  public void paint(Graphics g) {
    super.paint(g);
    if(isSelected()) {
        g.setColor(PredefinedColors.COLOR_RED.getColor());
        // On the 24 by 22 size this is roughly a 20 by 18 oval, leaving about 2 pixels of margin
        // on each side.
        g.drawOval(2, 2, getWidth()-4, getHeight()-4);
    }
  }
}
