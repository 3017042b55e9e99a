/*
 * A fixed 23 by 25 non-focusable button that calls lookup on its linked JValidatedTextField when
 * clicked. It shows a search icon, or a calendar icon when the linked field is of date or
 * date-time type.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class JLookupButton extends JButton {
  private JValidatedTextField jvtf = null;
  
  public JLookupButton() {
    super();
    try {
      jbInit();
    } catch(Exception e) {
      // Setup errors are only printed, and the button may be left without its icon or listener.
      e.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception {
    this.setMaximumSize(new Dimension(23, 25));
    this.setMinimumSize(new Dimension(23, 25));
    this.setPreferredSize(new Dimension(23, 25));
    this.setMargin(new Insets(0, 0, 0, 0));
    this.setIcon(new ImageIcon(MyImage.class.getResource("suche.gif")));
    this.addActionListener(new JLookupButton_this_actionAdapter(this));
    this.setRequestFocusEnabled(false);
	this.setFocusable(false);
  }

  /**
   * Needs a non-null field, since its type is read at once; the icon only ever switches to the
   * calendar and is not set back to the search icon if the button is relinked.
   */
  public void setJValidatedTextField(JValidatedTextField jvtf) {
    this.jvtf = jvtf;
    if(jvtf.getType() == JValidatedTextField.TYPE_DATE || 
       jvtf.getType() == JValidatedTextField.TYPE_DATETIME) 
      setIcon(new ImageIcon(MyImage.class.getResource("kalender.gif")));
  }

  void this_actionPerformed(ActionEvent e) {
    // Until a field is linked, clicks do nothing.
    if(jvtf != null) jvtf.lookup();
  }

}
