/*
 * Builds a message dialog that shows a read-only text, optionally a second "Details" tab, and a
 * row of buttons to copy the message, mail it, close the dialog or end the program. Every
 * constructor chains to the seven-argument one, which stores text, exit flag, detail flag and
 * status before calling jbInit, because jbInit reads all four to decide which buttons, tabs,
 * header icon and hint text to build. The copy and mail actions both read the two text panes when
 * clicked, so text set later through setDetailText is included. Closing only disposes the dialog,
 * while the exit button also ends the whole JVM.
 */
package com.jaltelio.swingx;

import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.common.InformationPane;
import com.jniwrapper.win32.mapi.MailContact;
import com.jniwrapper.win32.mapi.MapiMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Modal or modeless message dialog showing a text, optionally a "Details" tab, and buttons to copy
 * the message, mail it to support or close it, plus an optional exit button. The header icon, hint
 * text and mail icon depend on the status code.
 */
public class TextDialog extends JDialog implements ClipboardOwner {

  private ColorScheme               colorScheme    = SchemeManager.getInstance().getColorScheme( GUIsettings.getColorScheme() );
  private JPanel mainPanel;
  private JPanel buttonsPanel;

  private BorderLayout borderLayout1 = new BorderLayout();

  private JTabbedPane centerTabbedPane = new JTabbedPane();
  private JPanel textPanel = new JPanel();
  private JPanel detailPanel = new JPanel();
  private JButton jB_Close = new JButton();
  private JScrollPane textScrollPane = new JScrollPane();
  private JScrollPane detailScrollPane = new JScrollPane();
  private BorderLayout textBorderLayout = new BorderLayout();
  private BorderLayout detailBorderLayout = new BorderLayout();
  private JTextArea jEdPane_Text = new JTextArea();
  private JEditorPane jEdPane_Detail = new JEditorPane();
  private String text = new String();
  private JButton jB_Exit = new JButton();
  private JButton jB_Clipboard = new JButton();
  private JButton jB_SupportMail = new JButton();
  private Clipboard clipboard;
  private JPanel headerPanel = new JPanel();
  private GIFJPanel jP_Pic = new GIFJPanel();
  private boolean bExit = false;
  private boolean bDetail = false;
  public InformationPane infoPane = new InformationPane();
  /**
   * Status 0 gives the info header and mail icon, status 1 the error header and bug-mail icon,
   * matching STATUS_INFO and STATUS_ERROR; any other value keeps the default header set first in
   * jbInit and leaves the mail button without an icon.
   */
  private int nStatus = 0;
  public static int STATUS_INFO = 0;
  public static int STATUS_ERROR = 1;

	public TextDialog(JFrame frame, String title, boolean modal, String sText, boolean bExit) {

  	this(frame, title, modal, sText, bExit, 0, false);

	}

	public TextDialog(JFrame frame, String title, boolean modal, String sText, boolean bExit, int nStatus) {

  	this(frame, title, modal, sText, bExit, nStatus, false);

	}

	public TextDialog(JFrame frame, String title, boolean modal, String sText, boolean bExit, int nStatus, boolean bDetail) {

		super(frame, title, modal);
		
    try {

    	// These fields must be set before jbInit runs, since it reads them while building the
    	// layout.
    	text = sText;
    	this.bExit = bExit;
    	this.bDetail = bDetail;
    	this.nStatus = nStatus;

      jbInit();

      // Sizes the dialog to the preferred sizes of the components that jbInit has just added.
      pack();

    }
    catch(Exception ex) {

      ex.printStackTrace();

    }

  }

	public TextDialog() {

  	// Chains with no owner frame, modeless, empty text, no exit button and info status.
  	this(null, "", false, "", false, 0);

	}

  void jbInit() throws Exception {

  	// Sizes follow the UI scale and are truncated, e.g. a scale of 1.5 gives an icon size of 27
  	// and a button height of 37 (37.5 cut down).
  	int iconSize = (int)(18.0 * GUIsettings.getScale());
  	int buttonSize = (int)(25.0 * GUIsettings.getScale());

  	mainPanel = new JPanel();
  	buttonsPanel = new JPanel();
  	
		mainPanel.setLayout(borderLayout1);
    jB_Close.setMnemonic('S');
    jB_Close.setText("Schließen");

    // Keeps the button's natural width and forces only its height to the scaled button size.
    jB_Close.setPreferredSize(new Dimension(jB_Close.getPreferredSize().width, buttonSize));

    jB_Close.addActionListener(new java.awt.event.ActionListener() {

	  	public void actionPerformed(ActionEvent e) { jB_Close_actionPerformed(e); }

    });

    // Lets Escape close the dialog while the close button has keyboard focus.
    jB_Close.addKeyListener(new KeyAdapter() {

      public void keyPressed(KeyEvent e) {

        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {

          closeDialog();

        }

      }

    });

    textPanel.setLayout(textBorderLayout);
    detailPanel.setLayout(detailBorderLayout);

    jEdPane_Text.setLineWrap(true);
    jEdPane_Text.setWrapStyleWord(true);
    jEdPane_Text.setFont( new Font("Monospaced", Font.PLAIN, GUIsettings.getSystemFontSize()) );
    // The text area can't take focus by mouse click and can't be edited, so it only displays the
    // message.
    jEdPane_Text.setRequestFocusEnabled( false );
    jEdPane_Text.setEditable( false );
    // Escape closes the dialog while this area has focus, and the event is then passed on to
    // jEdPane_Text_keyPressed.
    jEdPane_Text.addKeyListener(new KeyAdapter() {

      public void keyPressed(KeyEvent e) {

        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {

          closeDialog();

        }

        jEdPane_Text_keyPressed(e);

      }

    });
    
    jEdPane_Detail.setFont( new Font("Monospaced", Font.PLAIN, GUIsettings.getSystemFontSize()) );
    jEdPane_Detail.setRequestFocusEnabled( false );
    jEdPane_Detail.setEditable( false );
    
    
    jB_Exit.setMnemonic('B');
    jB_Exit.setText("Programm beenden");

    // Disposes the dialog, asks the frames to close, then System.exit(0) ends the JVM, so nothing
    // after this handler runs.
    jB_Exit.addActionListener(new ActionListener() {

	  	public void actionPerformed(ActionEvent e) {

        closeDialog();

        EXSOSystemFunctions.closeFramesToExit();

        System.exit( 0 );

      }

    });

    jB_Exit.setPreferredSize(new Dimension(jB_Exit.getPreferredSize().width, buttonSize));

    jB_Clipboard.setToolTipText("Meldung in Zwischenablage kopieren (Alt + z)");
    jB_Clipboard.setMnemonic('Z');
    jB_Clipboard.setSelected(false);
    jB_Clipboard.setMargin( new Insets(2, 2, 2, 2) );
    jB_Clipboard.setIcon( new ImageIcon( colorScheme.getSynchronousLoadingSvgImage("copy.svg", new Dimension(iconSize, iconSize)) ) );
    jB_Clipboard.addKeyListener(new KeyAdapter() {

      public void keyPressed(KeyEvent e) {

        jB_Clipboard_keyPressed(e);

      }

    });

    jB_Clipboard.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {

        jB_Clipboard_actionPerformed(e);

      }

    });

    jB_SupportMail.setToolTipText("Meldung per eMail an ACME schicken (Alt + m)");
    // The mail button is square, buttonSize on both sides; its icon is only set further down, and
    // only for status 0 or 1.
    jB_SupportMail.setPreferredSize(new Dimension(buttonSize, buttonSize));
    jB_SupportMail.setMnemonic('M');
    jB_SupportMail.setSelected(false);
    jB_SupportMail.setMargin( new Insets(2, 2, 2, 2) );
    jB_SupportMail.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {

        jB_SupportMail_actionPerformed(e);

      }

    });

    jP_Pic.setMaximumSize(new Dimension(38, 38));
    jP_Pic.setMinimumSize(new Dimension(38, 38));
    jP_Pic.setPreferredSize(new Dimension(38, 38));
    jP_Pic.setOpaque(false);
    // Default header image and hint text; both are replaced below when the status is 0 or 1.
    jP_Pic.setImage("info.gif");
    
    infoPane.setText( "<html><body>" +
    		"<font face=\"Sans-Serif\" size=3>Bitte beachten Sie den folgenden <b>Hinweis</b>.</font>" +
    		"</body></html>" );
    
    this.setContentPane( mainPanel );
		buttonsPanel.setOpaque(false);
		
	  mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

	  // Buttons are laid out left to right in the order added: copy, mail, the exit button only
	  // when bExit is set, and close last.
	  buttonsPanel.add(jB_Clipboard, null);
	  buttonsPanel.add(jB_SupportMail, null);
    if( bExit ) {
      buttonsPanel.add(jB_Exit, null);
    }

    textPanel.add(textScrollPane, BorderLayout.CENTER);
    textScrollPane.getViewport().add(jEdPane_Text, null);

    detailPanel.add(detailScrollPane, BorderLayout.CENTER);
    detailScrollPane.getViewport().add(jEdPane_Detail, null);

    // Resets the caret to 0 so that a long message opens scrolled to its first line.
    jEdPane_Text.setText(text);
    jEdPane_Text.setCaretPosition(0);

    buttonsPanel.add(jB_Close, null);
    
    mainPanel.add(headerPanel, BorderLayout.NORTH);
    headerPanel.setBackground(Color.white);
    headerPanel.setLayout(new GridBagLayout());
    headerPanel.add(jP_Pic,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5),
        1, 1));
    headerPanel.add(infoPane,   new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0),
        1, 1));
    
    // With details enabled the text and details panes become tabs reachable with Alt+T and Alt+D;
    // otherwise only the text pane is shown, although details text set later is still included
    // when copying or mailing.
    if( bDetail ) {
      mainPanel.add(centerTabbedPane, BorderLayout.CENTER);
      centerTabbedPane.addTab("Text", textPanel);
      centerTabbedPane.addTab("Details", detailPanel);
      centerTabbedPane.setMnemonicAt(0, KeyEvent.VK_T);
      centerTabbedPane.setMnemonicAt(1, KeyEvent.VK_D);
    }
    else {
      mainPanel.add(textPanel, BorderLayout.CENTER);
    }
    
    if( nStatus == 0 ) {
    	jP_Pic.setImage("info.png");
      infoPane.setText( "<html><body>" +
      		"<font face=\"Sans-Serif\" size=3>Bitte beachten Sie den folgenden <b>Hinweis</b>.<br/>Dies ist <b>keine Fehlermeldung</b>.</font>" +
      		"</body></html>" );
	    jB_SupportMail.setIcon( new ImageIcon( colorScheme.getSynchronousLoadingSvgImage("mail.svg", new Dimension(iconSize, iconSize)) ) );
    }
    else if( nStatus == 1 ) {
    	jP_Pic.setImage("error.png");
      infoPane.setText( "<html><body>" +
      		"<font face=\"Sans-Serif\" size=3>Bitte setzen Sie sich mit Ihrem <b>Support</b> in Verbindung.</font>" +
      		"<br/>" +
      		"<font face=\"Sans-Serif\" size=2>Sie können mit dem <b>Copy-Button</b> den gesamten Inhalt der Meldung in die Zwischenablage kopieren oder mit dem <b>Mail-Button</b> als eMail versenden.</font>" +
      		"</body></html>" );
	    jB_SupportMail.setIcon( new ImageIcon( colorScheme.getSynchronousLoadingSvgImage("mail_bug.svg", new Dimension(iconSize, iconSize)) ) );
    }
    
    // Pressing Enter anywhere in the dialog triggers the close button.
    this.getRootPane().setDefaultButton( jB_Close );

    // Revalidates and repaints once more after the events already queued on the event thread have
    // been processed.
    SwingUtilities.invokeLater(new Runnable(){

      public void run() {

        TextDialog.this.revalidate();
        TextDialog.this.repaint();

      }

    });

  }

	void jB_Close_actionPerformed(ActionEvent e) {

    closeDialog();

  }

  void closeDialog() {

    dispose();

  }

  /**
   * May be called after construction to fill the details pane; the caret is reset so the start of
   * the text is visible.
   */
  public void setDetailText( String sText ) {
  	
  	jEdPane_Detail.setText( sText );
  	jEdPane_Detail.setCaretPosition( 0 );
  	
  }
  
  /**
   * Copies the message and the details joined by CRLF, e.g. "Fehler" with empty details becomes
   * "Fehler\r\n"; the dialog registers itself as clipboard owner.
   */
  void jB_Clipboard_actionPerformed(ActionEvent e) {

    clipboard = getToolkit().getSystemClipboard();
    StringBuffer text = new StringBuffer( jEdPane_Text.getText() );
    text.append("\r\n");
    text.append(jEdPane_Detail.getText());
    StringSelection contents = new StringSelection(text.toString());

    clipboard.setContents(contents, this);

  }

  /**
   * Builds a MAPI mail to the fixed support address whose body is a fixed German notice followed
   * by the message and the details joined by CRLF; any exception from building or sending is shown
   * through ErrorHandler.
   */
  void jB_SupportMail_actionPerformed(ActionEvent e) {

  	StringBuffer text = new StringBuffer( jEdPane_Text.getText() );
    text.append("\r\n");
    text.append(jEdPane_Detail.getText());

    try {

    	MapiMessage mapiMessage = new MapiMessage();
    	mapiMessage.addRecipient(new MailContact(MailContact.Type.RECIPIENT, "support@acme.example"));
    	mapiMessage.setSubject("Fehlermeldung");
    	mapiMessage.setText( "Dies ist eine automatisch generierte eMail. \r\n" + text );
      System.getProperty("file.separator");
    	mapiMessage.send(true);

    }
    catch( Exception ex ) {

      new ErrorHandler( ex ).show();
      return;

    }

  }

  /**
   * Nothing needs to happen when another application replaces the clipboard contents.
   */
  public void lostOwnership(Clipboard clip, Transferable t) { }

  /**
   * Disposes the dialog when Escape is pressed in the message area.
   */
  void jEdPane_Text_keyPressed(KeyEvent e) {

    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {

      this.dispose();

    }

  }

  /**
   * Disposes the dialog when Escape is pressed while the copy button has focus.
   */
  void jB_Clipboard_keyPressed(KeyEvent e) {

    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {

      this.dispose();

    }

  }

}
