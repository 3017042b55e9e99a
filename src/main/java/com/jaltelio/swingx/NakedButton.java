/*
 * Icon button that draws only its icon at rest and shows its filled background and border while
 * the mouse is over it. A separate mouse adapter calls the enter and exit handlers, and on exit an
 * optional second component is repainted as well.
 */
package com.jaltelio.swingx;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Zeichnet den Button transparent, bis der Mauszeiger darüber fährt.
 */
public class NakedButton extends JButton {
  /**
   * Stays null unless set, in which case mouse exit repaints only the button itself.
   */
  private Component 			componentToRepaint	= null;
  
  public NakedButton() {
    super();
    init();
  }

  public NakedButton(ImageIcon imageIcon) {
    super(imageIcon);
    init();
  }
  
  public NakedButton(Icon imageIcon) {
    super(imageIcon);
    init();
  }

  void init() {
    setRolloverEnabled(true);
  
    setMargin(new Insets(0, 0, 0, 0));
    setFocusPainted(false);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setOpaque(false);

    // Fixed 20 by 20 preferred size, whatever the icon's size.
    setPreferredSize(new Dimension(20, 20));

    this.addMouseListener(new NakedButton_this_mouseAdapter(this));
  }

  void this_mouseEntered(MouseEvent e) {
    setContentAreaFilled(true);
    setBorderPainted(true);
    this.validate();
    this.repaint();
  }

  void this_mouseExited(MouseEvent e) {
    setContentAreaFilled(false);
    setBorderPainted(false);
    this.validate();
    this.repaint();

    if(componentToRepaint!=null)
      componentToRepaint.repaint();
  }

  public void setComponentToRepaint(Component component) {
    componentToRepaint=component;
  }
}
