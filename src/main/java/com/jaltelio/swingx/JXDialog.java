/*
 * Dialog with an Ok and a Cancel button, each reaching ok() or cancel() through its own adapter
 * class. Both set bOk and dispose the dialog, so after a modal dialog closes the caller reads the
 * outcome with getOk. Escape pressed on the dialog cancels, and Enter triggers Ok as the default
 * button. If the dialog closes any other way, bOk keeps its last value, which starts as true.
 */
package com.jaltelio.swingx;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class JXDialog extends JDialog {
  public JPanel jPanelButtons = new JPanel();
  public JButton jB_Ok = new JButton();
  public JButton jB_Cancel = new JButton();
  protected boolean bOk = true;
  BorderLayout borderLayout1 = new BorderLayout();
  public JXDialog(JFrame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
      pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public JXDialog() {
    // No owner, empty title and not modal.
    this(null, "", false);
  }

  private void jbInit() throws Exception    {
    // Both buttons are pinned to 94 by 23 pixels through the minimum, preferred and maximum sizes.
    jB_Ok.setMaximumSize(new Dimension(94, 23));
    jB_Ok.setMinimumSize(new Dimension(94, 23));
    jB_Ok.setPreferredSize(new Dimension(94, 23));
    jB_Ok.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
    jB_Ok.setMnemonic(KeyEvent.VK_O);
    jB_Ok.setText("Ok");
    jB_Ok.addActionListener(new JXDialog_jB_Ok_actionAdapter(this));
    jB_Cancel.setMaximumSize(new Dimension(94, 23));
    jB_Cancel.setMinimumSize(new Dimension(94, 23));
    jB_Cancel.setPreferredSize(new Dimension(94, 23));
    jB_Cancel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
    jB_Cancel.setMnemonic(KeyEvent.VK_A);
    jB_Cancel.setText("Abbrechen");
    jB_Cancel.addActionListener(new JXDialog_jB_Cancel_actionAdapter(this));

    this.getContentPane().setLayout(borderLayout1);
    jPanelButtons.add(jB_Ok, null);
    jPanelButtons.add(jB_Cancel, null);
    // The listener is on the dialog itself, so it handles key presses delivered to the dialog.
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
          cancel();
        }
      }
    });
    getRootPane().setDefaultButton(jB_Ok);

  }

  public boolean getOk() {
    return bOk;
  }

  public void jB_Ok_actionPerformed(ActionEvent e) {
    ok();
  }

  void jB_Cancel_actionPerformed(ActionEvent e) {
    cancel();
  }
  public void cancel(){
    // The flag is set before dispose, so it is already final when a modal show returns to the
    // caller.
    bOk=false;
    this.dispose();
  }

  public void ok(){
    bOk=true;
    this.dispose();
  }
}
