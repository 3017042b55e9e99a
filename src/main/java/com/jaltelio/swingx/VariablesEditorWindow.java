/*
 * Shows a small undecorated dialog with one validated text field and a toolbar, used to enter a
 * single value. Enter or the OK button set the result flag and close the dialog; Escape or Cancel
 * clear it and close. Callers show the dialog, then read getOk and, if it is true, getValue. Focus
 * moves through the field and the four buttons in a fixed order.
 */
package com.jaltelio.swingx;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

/**
 * Elementeeditor mit Validierung.
 * <p>Einfaches Editor-Fenster, zur Anzeige eines einzelnen Elementes
 * der VariablesList. Um Validierung und editierbarkeit zu gewährleisten,
 * wird in der jetzigen Implementierung ein JValidatedTextField verwendet.</P>
 */
public class VariablesEditorWindow extends JDialog
{
  protected JToolBar toolBar = new JToolBar();
  protected JToolButton jB_Ok = new JToolButton(27,
      "return.gif", 'N', "Auswahl übernehmen (Alt + n)");
  protected JToolButton jB_Fill = new JToolButton(27,
      "aktual.gif", 'F', "Liste neu füllen (Alt + f)");
  protected JToolButton jB_SelectAll = new JToolButton(27,
      "discard.gif", 'A', "alle auswählen (Alt + a)");
  protected JButton jB_Cancel = new JButton();

  protected JPanel mainPanel = new JPanel();
  protected JPanel editPanel = new JPanel();

  protected JValidatedTextField validatedTextField = new JValidatedTextField();

  protected Vector vValues = new Vector();
  /**
   * Result flag, false until Enter or OK is used; a dialog closed by other means keeps whatever
   * value the flag had.
   */
  protected boolean bOk = false;

  private Component[] focusOrder = null;
  private FocusTraversalDefinition ftd = null;

  /**
   * jbInit failures are reported through ErrorHandler instead of propagating, so the dialog may be
   * returned partly built.
   */
  public VariablesEditorWindow(JFrame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      jbInit();
      pack();
    }
    catch (Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }
  /**
   * Both short constructors create a non-modal dialog, so show() returns at once and getOk only
   * means something after the dialog has been closed.
   */
  public VariablesEditorWindow(JFrame frame)
  {
    this(frame, "", false);
  }
  public VariablesEditorWindow()
  {
    this(null, "", false);
  }
  private void jbInit() throws Exception
  {
    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // Without decorations there is no title bar, so Escape and Cancel are the visible ways to
    // close without accepting.
    this.setUndecorated(true);
    mainPanel.setLayout(new BorderLayout());
    mainPanel.setBorder(BorderFactory.createEtchedBorder());
    jB_Cancel.addActionListener(new
                                VariablesEditorWindow_jB_Cancel_actionAdapter(this));
    jB_Ok.addActionListener(new VariablesEditorWindow_jB_Ok_actionAdapter(this));
    this.getContentPane().add(mainPanel, null);
    editPanel.setLayout(new GridBagLayout());
    mainPanel.add(editPanel, BorderLayout.CENTER);

    jB_Cancel.setMaximumSize(new Dimension(94, 21));
    jB_Cancel.setMinimumSize(new Dimension(80, 21));
    jB_Cancel.setPreferredSize(new Dimension(86, 27));
    jB_Cancel.setMargin(new Insets(2, 2, 2, 2));
    jB_Cancel.setMnemonic('A');
    jB_Cancel.setText("Abbrechen");
    toolBar.setRollover(true);
    toolBar.setFloatable(false);
    toolBar.add(jB_SelectAll, null);
    toolBar.add(jB_Fill, null);
    toolBar.add(jB_Ok, null);
    toolBar.add(jB_Cancel, null);
    mainPanel.add(toolBar, BorderLayout.NORTH);

    // Keylistener für Eingabefeld
    validatedTextField.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
          // Consumed so the Enter press is not passed on to further processing once the dialog has
          // been disposed.
          e.consume();
          bOk = true;
          dispose();
        }
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
          bOk = false;
          dispose();
        }
      }
    });

    // A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, and weightx 1.0 with
    // HORIZONTAL fill lets the field take the full width of the dialog.
    editPanel.add(validatedTextField,
      new GridBagConstraints(0, 0, 0, 0, 1.0, 0.0,
      GridBagConstraints.WEST,
      GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    initFocus();
  }

  /**
   * Initialisiert den FocusTraversal.
   */
  private void initFocus()
  {
    // Order handed to FocusTraversalDefinition: the text field first, then the toolbar buttons
    // from left to right as added in jbInit.
    focusOrder = new Component[5];
    focusOrder[0] = validatedTextField;
    focusOrder[1] = jB_SelectAll;
    focusOrder[2] = jB_Fill;
    focusOrder[3] = jB_Ok;
    focusOrder[4] = jB_Cancel;

    ftd = new FocusTraversalDefinition(focusOrder);
    this.setFocusTraversalPolicy(ftd);
  }

  /**
   * Stores the reference only; the vector is not copied.
   */
  public void setValueVector(Vector vValues)
  {
    this.vValues = vValues;
  }

  /**
   * Reads the field's current value, so it is meaningful after the dialog has closed with getOk
   * true.
   */
  public ValidatedValue getValue()
  {
    return validatedTextField.getValidatedValue();
  }

  public boolean getOk()
  {
    return bOk;
  }

  void jB_Cancel_actionPerformed(ActionEvent e)
  {
    bOk = false;
    this.dispose();
  }

  /**
   * Both button paths end in dispose, which ends a modal show() call in the caller.
   */
  void jB_Ok_actionPerformed(ActionEvent e)
  {
    bOk = true;
    this.dispose();
  }
}
