/*
 * Shows a yes/no confirmation dialog with a warning icon, an HTML message and Ok/Abbrechen
 * buttons, and records which button closed it. Each constructor stores its message input, calls
 * jbInit to build and center the layout, then packs and shows the dialog. The message is either a
 * preset chosen by number or free text wrapped into HTML. The button handlers set bOk and dispose
 * the dialog, and a caller reads the answer through getOk once the dialog has closed, which for a
 * modal dialog is when the constructor returns.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.common.InformationPane;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JRUSure extends JDialog {
  protected JPanel mainPanel = new JPanel();
  protected BorderLayout mainLayout = new BorderLayout();
  protected JPanel messagePanel = new JPanel();
  protected JPanel buttonsPanel = new JPanel();
  protected JButton jB_Ok = new JButton();
  protected JButton jB_Cancel = new JButton();
  protected BorderLayout borderLayout2 = new BorderLayout();
  protected JXLabel label = new JXLabel();
  /**
   * Stays false unless Ok is pressed; closing the window through its frame leaves it false, so
   * that case reads the same as Cancel.
   */
  protected boolean bOk = false;
  private InformationPane jTA_Message = new InformationPane();
  private Translator translator = Translator.getInstance();
  protected String sMessage = new String();
  /**
   * Preset selectors for the int constructor; setMessage matches on the literal values 0 to 5, so
   * these numbers must stay in step with its cases.
   */
  public static int CONTENT_NOT_SAVED = 0;
  public static int SURE_TO_DELETE = 1;
  public static int SURE_TO_OVERWRITE = 2;
  public static int SURE_TO_ARCHIVE = 3;
  public static int SURE_TO_EXIT = 4;
  public static int SURE_TO_REFRESH = 5;
  /**
   * Preset number from the int constructor; it keeps 0 when the String constructor is used, which
   * decides the text shown for an empty message.
   */
  int nMessage = 0;

  public JRUSure(JFrame frame, String title, boolean modal, int nMessage) {
    super(frame, title, modal);
    try {
      // Must be set before jbInit, because jbInit picks the preset text from this field when no
      // free-text message was given.
      this.nMessage = nMessage;
      jbInit();
      pack();
      // For a modal dialog this call blocks until a button disposes the dialog, so getOk holds the
      // answer once the constructor returns.
      show();
    }
    catch (Exception ex) {
      // A failure while building is reported through ErrorHandler rather than thrown, so the
      // caller still gets an instance whose getOk is false.
      new ErrorHandler(ex).show();
    }
  }

  public JRUSure(JFrame frame, String title, boolean modal, String sMessage) {
    super(frame, title, modal);
    try {
      // Stored before jbInit so that jbInit skips the preset text; an empty string instead makes
      // jbInit fall back to preset 0, the content-not-saved question.
      this.sMessage = sMessage;


      jbInit();
      // Meldungen ohne HTML werden in HTML eingebettet
      String htmlSize = String.valueOf(GUIsettings.getHTMLFontSize());
      // The parameter, not the field, is wrapped: plain text gets an HTML body with the configured
      // font size, and each CRLF pair becomes a line break, so "A\r\nB" becomes A<br/>B inside the
      // font tag. A lone \n is left as it is, and text already starting with <html> is used
      // unchanged.
      if (!sMessage.startsWith("<html>")) {
        sMessage = "<html><body><font face=\"Sans-Serif\" size=" + htmlSize + ">" + sMessage +
                   "</font></body></html>";
        sMessage = sMessage.replace("\r\n", "<br/>");
      }
      // Tests the stored field, so an empty message keeps the preset text that jbInit set.
      if (this.sMessage.length() > 0) {
        jTA_Message.setText(sMessage);
      }

      // Packing again lets the dialog size follow the new text; the location computed in jbInit
      // from the earlier size is kept.
      revalidate();
      pack();

      setVisible(true);
    }
    catch (Exception ex) {
      new ErrorHandler(ex).show();
    }
  }

  //Component initialization
  void jbInit() throws Exception {
    // Places the icon at west and the message at center of messagePanel, with the buttons to the
    // south; Ok becomes the default button, so Enter confirms.
    mainPanel.setLayout(mainLayout);
    jB_Ok.setFont(GUIsettings.getSystemFont());
    // This second setFont replaces the one from the line above with a plain font of the configured
    // name and size.
    jB_Ok.setFont(new java.awt.Font(GUIsettings.getSystemFontName(), 0, GUIsettings.getSystemFontSize()));
    jB_Ok.setMnemonic('O');
    jB_Ok.setText("Ok");
    jB_Ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jB_Ok_actionPerformed(e);
      }
    });
    jB_Cancel.setFont(GUIsettings.getSystemFont());
    jB_Cancel.setFont(new java.awt.Font(GUIsettings.getSystemFontName(), 0, GUIsettings.getSystemFontSize()));
    jB_Cancel.setText("Abbrechen");
    jB_Cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jB_Cancel_actionPerformed(e);
      }
    });
    messagePanel.setLayout(borderLayout2);
    label.setMaximumSize(new Dimension(200, 200));
    label.setMinimumSize(new Dimension(80, 20));
    label.setPreferredSize(new Dimension(80, 50));
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setIcon(MyImage.getImageIcon("warning.gif"));
    label.setOpaque(true);
    label.setBackground(Color.white);
    jTA_Message.setMinimumSize(new Dimension(300, 80));
    // Preferred size follows the UI scale, for example 450 by 150 at scale 1.5, while the minimum
    // stays 300 by 80.
    jTA_Message.setPreferredSize(new Dimension((int) (300 * GUIsettings.getScale()), (int) (100 * GUIsettings.getScale())));
    jTA_Message.setEditable(false);
    jTA_Message.setMargin(new Insets(5, 5, 5, 5));

    // The numbered preset is used only when no free text was stored.
    if (sMessage == null || sMessage.length() == 0) {
      setMessage(nMessage);
    }
    jTA_Message.setFont(GUIsettings.getSystemFont());

    getContentPane().add(mainPanel);
    mainPanel.add(messagePanel, BorderLayout.CENTER);
    mainPanel.setBackground(Color.white);
    messagePanel.add(label, BorderLayout.WEST);
    messagePanel.add(jTA_Message, BorderLayout.CENTER);
    mainPanel.add(buttonsPanel, BorderLayout.SOUTH);
    buttonsPanel.add(jB_Ok, null);
    buttonsPanel.add(jB_Cancel, null);
    getRootPane().setDefaultButton(jB_Ok);
    pack();
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = this.getSize();
    // Clamping to the screen keeps the centering offsets from going negative; a 1200-wide dialog
    // on a 1024-wide screen is placed at x 0.
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    this.setLocation( (screenSize.width - frameSize.width) / 2,
                    (screenSize.height - frameSize.height) / 2);
    Toolkit.getDefaultToolkit().beep();
  }

  void jB_Cancel_actionPerformed(ActionEvent e) {
    bOk = false;
    dispose();
  }

  void jB_Ok_actionPerformed(ActionEvent e) {
    bOk = true;
    dispose();
  }

  public boolean getOk() {
    return bOk;
  }


  private void setMessage(int nMessage) {
    String htmlSize = String.valueOf(GUIsettings.getHTMLFontSize());
    // Any other number, including negatives, falls to the generic default question. Each text goes
    // through the translator before it is wrapped in the same HTML frame as the free-text path.
    switch (nMessage) {
      case 0:
        jTA_Message.setText("<html><body><font face=\"Sans-Serif\" size=" + htmlSize + ">" + translator.translate("Sie haben nicht gespeichert. Trotzdem ausführen?") +
                            "</font></body></html>");
        break;
      case 1:
        jTA_Message.setText("<html><body><font face=\"Sans-Serif\" size=" + htmlSize + ">" + translator.translate("Wollen Sie wirklich löschen?") +
                            "</font></body></html>");
        break;
      case 2:
        jTA_Message.setText("<html><body><font face=\"Sans-Serif\" size=" + htmlSize + ">" + translator.translate("Wollen Sie wirklich überschreiben?") +
                            "</font></body></html>");
        break;
      case 3:
        jTA_Message.setText("<html><body><font face=\"Sans-Serif\" size=" + htmlSize + ">" + translator.translate("Wollen Sie wirklich erledigen?") +
                            "</font></body></html>");
        break;
      case 4:
        jTA_Message.setText("<html><body><font face=\"Sans-Serif\" size=" + htmlSize + ">" + translator.translate("Wollen Sie wirklich beenden?") +
                            "</font></body></html>");
        break;
      case 5:
        jTA_Message.setText("<html><body><font face=\"Sans-Serif\" size=" + htmlSize + ">" + translator.translate("Wollen Sie die Darstellung aktualisieren?") +
                            "</font></body></html>");
        break;
      default:
        jTA_Message.setText("<html><body><font face=\"Sans-Serif\" size=" + htmlSize + ">" + translator.translate("Sind Sie sicher?") +
                            "</font></body></html>");
    }
  }
}
