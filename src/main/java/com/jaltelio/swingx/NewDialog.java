/*
 * Dialog with one labelled text field and Ok and Abbrechen buttons. Pressing Ok, pressing Enter in
 * the field, or triggering the default button sets bOk and disposes; Abbrechen clears it and
 * disposes. The caller reads getOk and getText after the dialog closes.
 */
package com.jaltelio.swingx;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog, liefert String (Ok) ab.
 */
public class NewDialog extends JDialog {
  /**
   * Asks for one Bezeichnung; getOk is true only after Ok or Enter, getText returns the entered
   * value.
   */
  protected JPanel 			panel1 			= new JPanel();
  protected BorderLayout 	borderLayout1 	= new BorderLayout();
  protected JPanel 			jPanel1 		= new JPanel();
  protected JPanel 			jPanel2 		= new JPanel();
  protected JButton 		jB_Ok 			= new JButton();
  protected JButton 		jB_Cancel 		= new JButton();
  protected JValidatedTextField jTF_Bezeichnung = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
  protected JXLabel 		jL_Bezeichnung 	= new JXLabel();
  protected boolean			blanksAllowed	= true;
	/**
	 * Starts false, so only closing by Ok or Enter counts as confirmed, not closing by Abbrechen
	 * or by the window itself.
	 */
	protected boolean			bOk	= false;

  public NewDialog(JFrame frame, String title, boolean modal) {
    super(frame, title, modal);
    
    // If jbInit throws, pack is skipped and the error is shown instead of propagating.
    try {
      jbInit();
      pack();
    }
    catch(Exception ex) {
      new ErrorHandler(ex).show();
    }
  }

  /**
   * No owner, empty title and non-modal.
   */
  public NewDialog() {
    this(null, "", false);
  }

  void jbInit() throws Exception {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Places the top-left corner 50 pixels up and left of the screen centre; on a 1920 by 1080
    // screen that is (910, 490).
    setLocation((screenSize.width - 100) / 2, (screenSize.height - 100) / 2);

    panel1.setLayout(borderLayout1);

		// Both buttons get the same fixed 94 by 23 size.
		jB_Ok.setMaximumSize(new Dimension(94,23));
		jB_Ok.setMinimumSize(new Dimension(94,23));
		jB_Ok.setPreferredSize(new Dimension(94,23));
		jB_Ok.setMnemonic('O');
    jB_Ok.setText("Ok");
    jB_Ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jB_Ok_actionPerformed(e);
      }
    });
		jB_Cancel.setMaximumSize(new Dimension(94,23));
		jB_Cancel.setMinimumSize(new Dimension(94,23));
		jB_Cancel.setPreferredSize(new Dimension(94,23));
		jB_Cancel.setMnemonic('A');
    jB_Cancel.setText("Abbrechen");
    jB_Cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jB_Cancel_actionPerformed(e);
      }
    });
    jL_Bezeichnung.setText("Bezeichnung");
    jTF_Bezeichnung.setMinimumSize(new Dimension(100,21));
    jTF_Bezeichnung.setPreferredSize(new Dimension(160, 21));
    // Enter inside the field confirms the same way as Ok.
    jTF_Bezeichnung.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jTF_Bezeichnung_actionPerformed(e);
      }
    });
    jPanel1.add(jL_Bezeichnung, null);
    getContentPane().add(panel1);
    panel1.add(jPanel1, BorderLayout.CENTER);
    panel1.add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(jB_Ok, null);
    jPanel2.add(jB_Cancel, null);
    jPanel1.add(jTF_Bezeichnung, null);
    // Enter elsewhere in the dialog also triggers Ok.
    getRootPane().setDefaultButton(jB_Ok);
  }

  void jB_Cancel_actionPerformed(ActionEvent e) {
  	// Abbrechen sets the result to not confirmed.
  	bOk=false;
    dispose();
  }

  public String getText() {
    return jTF_Bezeichnung.getText();
  }

  void jB_Ok_actionPerformed(ActionEvent e) {
		bOk=true;
    dispose();
  }

  /**
   * Forwards the setting to the text field's own setBlanksAllowed.
   */
  public void setBlanksAllowed(boolean blanksAllowed) {
    jTF_Bezeichnung.setBlanksAllowed(blanksAllowed);
  }

	public boolean getOk() {
		return bOk;
	}

  void jTF_Bezeichnung_actionPerformed(ActionEvent e) {
		bOk=true;
    dispose();
  }
}
