/*
 * A fixed-size, non-focusable button with a folder icon; a click opens the file dialog of the
 * JFileChooserTextField linked to it.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class JFileChooserButton extends JButton {
  private JFileChooserTextField jfctf = null;
  
  public JFileChooserButton() {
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
    this.setIcon(new ImageIcon(MyImage.class.getResource("open.gif")));
    this.addActionListener(new JFileChooserButton_actionAdapter(this));
    // Both focus settings keep a click on this button from taking the keyboard focus.
    this.setRequestFocusEnabled(false);
	this.setFocusable(false);
  }

  void this_actionPerformed(ActionEvent e) {
    // Until a field is linked, clicks do nothing.
    if(jfctf != null) jfctf.lookup();
  }

  public void setJFileChooserTextField(JFileChooserTextField jfctf) {
    this.jfctf = jfctf;
  }

}
