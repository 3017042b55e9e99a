/*
 * Runs a three-step registration dialog: step 0 picks the method, step 1 shows a form or contact
 * page in an embedded browser, and step 2 takes the code. The step field holds the current
 * position. The next and back handlers change it and call applyStep, which swaps the matching
 * panel into wizardPanel and sets the button states. Callers set the server URL, homepage and
 * module name before showDialog, then read getOk and getActivationKey once the dialog closes.
 */
package com.jaltelio.swingx.activator;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.ValidatedValue;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Hauptfenster für die gesamte Aktivierung.
 */
public class ActivationWizard extends JDialog {  
  /**
   * Registration server address; step 1 loads it in the embedded browser or passes it to the
   * system browser.
   */
  protected URL url = null;
  protected URL homePage = null;
  protected String moduleName = null;
  protected String activationKey = null;
  /**
   * Current step, 0 to 2 in normal use; applyStep branches on this field.
   */
  protected int step = 0;
  protected JPanel mainPanel = new JPanel();
  protected GridBagLayout gridBagLayout1 = new GridBagLayout();
  protected JTextArea infoTextArea = new JTextArea();
  protected JPanel wizardPanel = new JPanel();
  protected BorderLayout borderLayout1 = new BorderLayout();
  protected JPanel toolBarPanel = new JPanel();
  protected JButton jB_Weiter = new JButton();
  protected JButton jB_Back = new JButton();
  protected JButton jB_Ok = new JButton();
  protected ActivationMethodPanel activationMethodPanel = new ActivationMethodPanel();
  /**
   * Starts as an empty pane because a null URL loads nothing; step 1 replaces it on each visit,
   * and removeWizardPanels removes whichever instance this field holds.
   */
  protected InternetBrowserPanel browserPanel = new InternetBrowserPanel(null);
  protected ActivationFinishPanel finishPanel = new ActivationFinishPanel();
  /**
   * Set only when the finish button accepts a key without error.
   */
  protected boolean bOk = false;

  public ActivationWizard(JFrame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {        
      jbInit();
      pack();
      // Centers the packed dialog after clamping its size to the screen; a 700 by 600 dialog on a
      // 1920 by 1080 screen lands at (610, 240), and one taller than the screen gets y 0.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension frameSize = this.getSize();
      if (frameSize.height > screenSize.height) {
        frameSize.height = screenSize.height;
      }
      if (frameSize.width > screenSize.width) {
        frameSize.width = screenSize.width;
      }
      this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    } 
    catch(Exception ex) {
      new ErrorHandler(ex).show();
    }
  }
  /**
   * Setzt den Aktivierungserver, mit dessen Hilfe registriert werden soll.
   * @param url URL des Aktivierungesrvers
   */
  public void setURL(URL url) {
    this.url = url;
  }
  /**
   * Setzt die Homepage des Registrierten Moduls.
   * @param home URL der Homepage
   */
  public void setHomepage(URL home) {
    this.homePage = home;
  }
  /**
   * Setzt den Modulnamen, der im Hinweistext angezeigt wird.
   * @param modulName Klartext des Modulnamens
   */
  public void setModuleName(String modulName) {
    this.moduleName = modulName;
  }
  /**
   * Liefert den Aktivierungsschlüssel nach dem Aktivieren.
   * @return activationKey
   */
  public String getActivationKey() {
    return activationKey;
  }
  private void jbInit() throws Exception {
    mainPanel.setLayout(gridBagLayout1);
    infoTextArea.setBackground(UIManager.getColor("window"));
    infoTextArea.setFont(GUIsettings.getSystemFontBold());
    infoTextArea.setBorder(null);
    infoTextArea.setMinimumSize(new Dimension(200, 57));
    infoTextArea.setPreferredSize(new Dimension(200, 57));
    infoTextArea.setEditable(false);
    wizardPanel.setLayout(borderLayout1);
    jB_Weiter.setMaximumSize(new Dimension(120, 25));
    jB_Weiter.setMinimumSize(new Dimension(120, 25));
    jB_Weiter.setPreferredSize(new Dimension(120, 25));
    jB_Weiter.setMnemonic('W');
    jB_Weiter.setText("weiter");
    jB_Weiter.setFont(GUIsettings.getSystemFont());
    jB_Weiter.addActionListener(new ActivationWizard_jB_Weiter_actionAdapter(this));
    jB_Back.setMaximumSize(new Dimension(120, 25));
    jB_Back.setMinimumSize(new Dimension(120, 25));
    jB_Back.setPreferredSize(new Dimension(120, 25));
    jB_Back.setMnemonic('Z');
    jB_Back.setText("zurück");
    jB_Back.setFont(GUIsettings.getSystemFont());
    jB_Back.addActionListener(new ActivationWizard_jB_Back_actionAdapter(this));
    jB_Ok.setMaximumSize(new Dimension(120, 25));
    jB_Ok.setMinimumSize(new Dimension(120, 25));
    jB_Ok.setPreferredSize(new Dimension(120, 25));
    jB_Ok.setMnemonic('F');
    jB_Ok.setText("Fertigstellen");    
    jB_Ok.setFont(GUIsettings.getSystemFont());
    wizardPanel.setBackground(UIManager.getColor("window"));
    wizardPanel.setMinimumSize(new Dimension(640, 480));
    wizardPanel.setPreferredSize(new Dimension(640, 480));
    toolBarPanel.setBackground(SystemColor.controlShadow);
    toolBarPanel.setAlignmentY((float) 0.5);
    mainPanel.setBackground(UIManager.getColor("window"));
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    mainPanel.add(infoTextArea, new GridBagConstraints(0, 0, 1, 1, 1.0,0.7   
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
    mainPanel.add(wizardPanel, new GridBagConstraints(0, 1, 1, 1, 1.0,2.0   
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    wizardPanel.add(toolBarPanel, BorderLayout.NORTH);
    jB_Back.setIcon(MyImage.getImageIcon("blaulinks.gif")); 
    jB_Weiter.setIcon(MyImage.getImageIcon("blaurechts.gif"));
    jB_Ok.setIcon(MyImage.getImageIcon("row_edited.gif"));
    toolBarPanel.add(jB_Back, null);
    toolBarPanel.add(jB_Weiter, null);
    toolBarPanel.add(jB_Ok, null);
    // Clears any listeners already on the finish button before adding the adapter, so each click
    // reaches jB_Ok_actionPerformed once.
    try {
      ActionListener[] actionListener = jB_Ok.getActionListeners();
      for(int i=0;i<actionListener.length;i++) jB_Ok.removeActionListener(actionListener[i]);
    } catch(Exception e) {};    
    jB_Ok.addActionListener(new ActivationWizard_jB_Ok_actionAdapter(this));
  }
  /**
   * Anzeigen des Dialogs.
   */
  public void showDialog() {
    // The panel for the current step is built before packing, so the dialog is sized to that
    // content; for a modal dialog, show returns only after dispose.
    this.applyStep(step);
    validate();
    pack();
    show();
  }
  /**
   * Schritt anwenden.
   */
  public void applyStep(int nStep) {
    // Each call resets the buttons to next and back enabled and finish disabled, then empties
    // wizardPanel, and each branch adds one panel and adjusts the buttons. Branching reads the
    // step field rather than nStep; every caller passes step, so the two agree.
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    jB_Weiter.setEnabled(true);
    jB_Back.setEnabled(true);
    jB_Ok.setEnabled(false);
    this.removeWizardPanels();
    // Back is disabled on the first step, which keeps the back button from lowering step below
    // zero.
    if ( step == 0 ) {
      jB_Back.setEnabled(false);
      String sInfoText = "Sie müssen das Programm " + moduleName + "\r\n" +
                         "noch registrieren. \r\n" + 
                         "Bitte folgen Sie den unten stehenden Anweisungen!";
      infoTextArea.setText(sInfoText);
      wizardPanel.add(activationMethodPanel, BorderLayout.CENTER);
      
    }
    else if ( step == 1 ) {
      if ( activationMethodPanel.jRB_Internet.isSelected() ) {
        // The default browser is started through rundll32, so no panel is added to the wizard area
        // here.
        if ( activationMethodPanel.jCB_UseDefaultBrowser.isSelected() ) {
          try {
            Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url.toString());
          }
          catch (Exception ex) {
            new ErrorHandler("URL " + url.toString() + "\r\n" + "konnte nicht geöffnet werden!", ex).show();
          }
        }
        else {
          String sInfoText = "Bitte füllen Sie das unten stehende Formular \r\n" + 
                             "aus und bestätigen Sie durch Drücken des \r\n"
                             + "Buttons 'Registrierungs-Code anfordern'!";
          infoTextArea.setText(sInfoText);
          // A fresh panel loads the page again on each visit, and reassigning the field lets the
          // next removeWizardPanels call remove this instance.
          browserPanel = new InternetBrowserPanel(url);
          wizardPanel.add(browserPanel, BorderLayout.CENTER);
        }
      }
      else if ( activationMethodPanel.jRB_Telefon.isSelected() ) {
        String sInfoText = "Bitte wenden Sie sich über die unten \r\n" + 
                           "vermerkten Kontaktwege an uns!";
        infoTextArea.setText(sInfoText);
        browserPanel = new InternetBrowserPanel(homePage);
        wizardPanel.add(browserPanel, BorderLayout.CENTER);
      }
      else {
        // The already-have-a-code option skips this step: step becomes 2, the recursive call shows
        // the code entry panel, and this call then finishes with repaint and validate.
        step++;
        this.applyStep(step);
      }
    }
    else if ( step == 2 ) {
      String sInfoText = "Bitte geben Sie jetzt den erhaltenen \r\n" + 
                         "Registration-Code ein und drücken Sie dann auf 'Ok'!";
      infoTextArea.setText(sInfoText);
      wizardPanel.add(finishPanel, BorderLayout.CENTER);
      // Next is disabled on the last step, so the buttons never move step past 2.
      jB_Weiter.setEnabled(false);
      jB_Ok.setEnabled(true);
    }
    this.repaint();
    validate();
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Removes all three step panels whatever is shown; Container.remove ignores a component that is
   * not a child, so no call needs to know the current step.
   */
  private void removeWizardPanels() {
    try {
      wizardPanel.remove(activationMethodPanel);
    } catch(Exception e){};
    try {
      wizardPanel.remove(browserPanel);
    } catch(Exception e){};
    try {
      wizardPanel.remove(finishPanel);
    } catch(Exception e){};
  }

  void jB_Weiter_actionPerformed(ActionEvent e) {
    step++;
    this.applyStep(step);
  }

  void jB_Back_actionPerformed(ActionEvent e) {
    step--;
    // Going back from step 2 with the already-have-a-code option would land on step 1, whose else
    // branch jumps forward again, so step 1 is skipped and step 0 is shown.
    if ( step == 1 && !activationMethodPanel.jRB_Internet.isSelected() && !activationMethodPanel.jRB_Telefon.isSelected() ) {
      step--;
    }
    if (step>-1) {
      this.applyStep(step);
    }
  }
  
  public void jB_Ok_actionPerformed(ActionEvent e) {
    // On a validation error the code page is reapplied, a notice shows the error text, and the
    // dialog stays open. Otherwise the value is stored as the key, bOk is set, and dispose ends a
    // modal showDialog call.
    ValidatedValue value = finishPanel.getKey();
    if ( value.getError() ) {
      step = 2;
      this.applyStep(step);
      new Hinweis(value.getErrorText()).show();
    }
    else {
      activationKey = (String) value.getValue();
      bOk = true;
      dispose();
    }
  }
    
  /**
   * True only after a valid key was accepted; closing the dialog any other way leaves it false.
   */
  public boolean getOk() {
    return bOk;  
  }
}
