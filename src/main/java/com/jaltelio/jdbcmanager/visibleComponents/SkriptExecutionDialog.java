/*
 * Runs a script through a SkriptExecutor one step at a time on a background thread and lists the
 * resulting protocol entries. setSkript must be called before Go is pressed, otherwise only a
 * notice is shown. The Go handler starts a worker that configures the shared executor, calls init
 * for the step count, then calls executeStep once per step, posting every widget update to the
 * event thread. The Stop button only sets a flag that the worker checks before each step. After a
 * run, getSuccess and getProtocol report on the last run.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import com.jaltelio.jdbcmanager.ConnectionManager;
import com.jaltelio.jdbcmanager.scriptexecution.SkriptExecutor;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.ProtocolEntry;
import com.jaltelio.swingx.VariableRowHeightListRenderer;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class SkriptExecutionDialog extends JDialog
{
  /**
   * Script text handed to the executor on each run; null until setSkript is called, and Go refuses
   * to start while it is null.
   */
  protected String skript=null;
  /**
   * One executor serves every run of this dialog, so getProtocol delegates to whatever it holds
   * after the most recent run.
   */
  protected SkriptExecutor executor=new SkriptExecutor();
  /**
   * Set to true before the step loop and cleared by any failing step; false until the first run.
   */
  protected boolean bSuccess=false;
  
  protected JPanel mainPanel = new JPanel();
  protected GridBagLayout gridBagLayout1 = new GridBagLayout();
  protected JProgressBar progressBar = new JProgressBar();
  protected JPanel controlPanel = new JPanel();
  protected FlowLayout flowLayout1 = new FlowLayout(FlowLayout.CENTER, 5, 5);
  protected JButton jB_Go = new JButton();
  protected JButton jB_Stop = new JButton();
  protected JScrollPane scrollPane = new JScrollPane();
  protected JList protocolList = new JList();
  protected VariableRowHeightListRenderer listRenderer=new VariableRowHeightListRenderer();
  protected DefaultListModel protocolModel = new DefaultListModel();
  protected JLabel jL_Status = new JLabel();
  /**
   * Written on the event thread by Stop and read by the worker before each step; Go resets it so
   * that a stop from an earlier run does not cancel the next one.
   */
  protected boolean bStop = false;
  protected JRadioButton jRB_CurrentUser = new JRadioButton();
  protected JRadioButton jRB_OtherUser = new JRadioButton();
  protected JTextField jTF_User = new JTextField();
  protected ButtonGroup buttonGroup1 = new ButtonGroup();
  protected JCheckBox jCB_ProtocolLevel = new JCheckBox();

  public SkriptExecutionDialog(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
        jbInit();
        pack();
        Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the packed dialog on the screen. For example, a screen 1920 wide and a dialog
        // 420 wide give x = (1920-420)/2 = 750.
        setLocation((int)(screenSize.width-getSize().getWidth())/2,(int)(screenSize.height-getSize().getHeight())/2);
    }
    catch(Exception ex)
    { new ErrorHandler(ex).show(); }
  }

  /**
   * Called once from the constructor before pack, so the preferred sizes set here decide the
   * dialog's initial size.
   */
  void jbInit() throws Exception
  {
    mainPanel.setLayout(gridBagLayout1);
    controlPanel.setLayout(flowLayout1);
    controlPanel.setBackground(UIManager.getColor("controlShadow"));
    controlPanel.setMinimumSize(new Dimension(85, 33));
    controlPanel.setPreferredSize(new Dimension(85, 33));
    jB_Go.setFont(GUIsettings.getSystemFont());
    jB_Go.setMaximumSize(new Dimension(120, 23));
    jB_Go.setMinimumSize(new Dimension(120, 23));
    jB_Go.setPreferredSize(new Dimension(120, 23));
    jB_Go.setMnemonic('F');
    jB_Go.addActionListener(new SkriptExecutionDialog_jB_Go_actionAdapter(this));
    jB_Stop.setEnabled(false);
    jB_Stop.setFont(GUIsettings.getSystemFont());
    jB_Stop.setMaximumSize(new Dimension(120, 23));
    jB_Stop.setMinimumSize(new Dimension(120, 23));
    jB_Stop.setPreferredSize(new Dimension(120, 23));
    jB_Stop.setMnemonic('A');
    jB_Stop.addActionListener(new SkriptExecutionDialog_jB_Stop_actionAdapter(this));
    scrollPane.getViewport().setBackground(UIManager.getColor("window"));
    jL_Status.setFont(GUIsettings.getSystemFont());
    jL_Status.setMinimumSize(new Dimension(20, 19));
    jL_Status.setPreferredSize(new Dimension(20, 19));
    
    String sUser="angemeldeter";
    // If the user name can't be read, the current-user radio button keeps the fallback label.
    try { sUser=ConnectionManager.getSqlUser(); } catch(Exception ignore){ sUser="angemeldeter"; }
    String sDBTyp=null;
    // On failure the type stays null, which skips the SQL Server preset at the end of this method.
    try { sDBTyp=ConnectionManager.getDbTyp(); } catch(Exception ignore){ }
    jRB_CurrentUser.setMnemonic('G');
    jRB_CurrentUser.setSelected(true);
    jRB_CurrentUser.setText(sUser);
    jRB_OtherUser.setMnemonic('B');
    jRB_OtherUser.setText("anderer Benutzer:");
    jCB_ProtocolLevel.setMnemonic('P');
    jCB_ProtocolLevel.setText("ausführliches Protokoll");
    jTF_User.setFocusAccelerator('B');
    progressBar.setStringPainted(true);
    mainPanel.setMinimumSize(new Dimension(400, 400));
    mainPanel.setPreferredSize(new Dimension(400, 400));
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    // Grid rows from the top are 0 user choice, 1 progress bar, 2 status line, 3 buttons, 4
    // protocol check box and 5 protocol list. Only the list has a vertical weight, so it takes all
    // extra height when the dialog grows.
    mainPanel.add(progressBar,        new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER,     GridBagConstraints.HORIZONTAL,    new Insets(5, 5, 0, 5), 0, 0));
    mainPanel.add(controlPanel,       new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER,     GridBagConstraints.BOTH,          new Insets(5, 5, 0, 5), 0, 0));
    jB_Go.setIcon(MyImage.getImageIcon("go.gif"));
    jB_Go.setText("ausführen");
    jB_Stop.setIcon(MyImage.getImageIcon("stop.gif"));
    jB_Stop.setText("abbrechen");
    controlPanel.add(jB_Go, null);
    controlPanel.add(jB_Stop, null);
    mainPanel.add(scrollPane,        new GridBagConstraints(0, 5, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,     GridBagConstraints.BOTH,          new Insets(0, 5, 5, 5), 0, 0));
    mainPanel.add(jL_Status,      new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER,     GridBagConstraints.HORIZONTAL,    new Insets(5, 5, 0, 5), 0, 0));
    mainPanel.add(jRB_CurrentUser,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,     GridBagConstraints.NONE,    new Insets(5, 5, 0, 0), 0, 0));
    mainPanel.add(jRB_OtherUser,new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,     GridBagConstraints.NONE,   new Insets(5, 5, 0, 0), 0, 0));
    mainPanel.add(jTF_User,          new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    mainPanel.add(jCB_ProtocolLevel, new GridBagConstraints(0, 4, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,     GridBagConstraints.HORIZONTAL,    new Insets(5, 5, 0, 5), 0, 0));
    protocolList.setModel(protocolModel);
    protocolList.setCellRenderer(listRenderer);
    scrollPane.getViewport().add(protocolList, null);
    //Buttongroup USER
    buttonGroup1.add(jRB_CurrentUser);
    buttonGroup1.add(jRB_OtherUser);
    // For a database type starting with "microsoft sql" in any letter case, the other-user option
    // is preselected with "dbo", which Go then passes to the executor as the user.
    if(sDBTyp!=null && sDBTyp.toLowerCase().startsWith("microsoft sql")) //SqlServer
    { jRB_OtherUser.setSelected(true); jTF_User.setText("dbo"); }
  }

  public void setSkript(String skript)
  { this.skript=skript; }

  /**
   * Runs on the event thread and copies the options into finals before starting the worker, so the
   * thread never reads the check box, radio buttons or text field.
   */
  void jB_Go_actionPerformed(ActionEvent e)
  {
    bStop=false;
    // With no script no thread starts and both buttons keep their state.
    if (skript==null) new Hinweis("Ohne Skript geht es nicht!").show();
    else
    {
      final boolean bProtocol=jCB_ProtocolLevel.isSelected();
      // An empty text field still yields an empty string here, not null.
      final String sUser=jRB_OtherUser.isSelected() ? jTF_User.getText() : null;
      Thread thread=new Thread()
      {
        // The steps run here; the list, buttons, label and progress bar are changed on the event
        // thread, in the order the steps report.
        public void run()
        {
          SwingUtilities.invokeLater(new Runnable() { public void run() { jB_Go.setEnabled(false); jB_Stop.setEnabled(true); } });
          // The executor persists across runs, so the protocol level and the user (null: the
          // connection's own) are set on every run to the options chosen for it.
          executor.setProtocolLevel(bProtocol ? SkriptExecutor.PROTOCOL_ALL : SkriptExecutor.PROTOCOL_ERRORS);
          executor.setUser(sUser);
          executor.setSkript(skript);
          // init returns the number of steps; with zero the loop is skipped and the run counts as
          // a success.
          int nTokens=executor.init();
          SwingUtilities.invokeLater(new Runnable() { public void run() {
            jL_Status.setText("führe "+String.valueOf(nTokens)+" Kommandos aus.");
            protocolModel.addElement(new ProtocolEntry("Ausführung gestartet.",false));
            protocolList.repaint();
            protocolList.validate();
          } });
          // Set before the loop so a run without failures reports success, including one cut short
          // by Stop.
          bSuccess=true;
          for(int i=0;i<nTokens;i++)
          {
            // The flag is checked only between steps, so a step that has already started runs to
            // its end before the run stops.
            if(bStop)
            { SwingUtilities.invokeLater(new Runnable() { public void run() { jB_Go.setEnabled(true); jB_Stop.setEnabled(false); } }); break; }
            // executeStep returns the progress in percent, or -1 when the step failed; the
            // progress bar is set to that value either way.
            int nPercent=executor.executeStep();
            SwingUtilities.invokeLater(new Runnable() { public void run() { progressBar.setValue(nPercent); progressBar.repaint(); } });
            // With the short protocol only failing steps are listed, flagged as errors. With the
            // full protocol every step's entry is added, flagged by whether it failed.
            if(!bProtocol)
            {
              if(nPercent==-1)
              {
                bSuccess=false;
                // The entry is built on the worker right after its step, so the event thread later
                // shows this step's text even if the executor has already moved on.
                ProtocolEntry entry=new ProtocolEntry(executor.getCurrentProtocolEntry(),true);
                SwingUtilities.invokeLater(new Runnable() { public void run() { protocolModel.addElement(entry); refresh(); } });
              }
            }
            else
            {
              if(nPercent==-1)
              {
                bSuccess=false;
                ProtocolEntry entry=new ProtocolEntry(executor.getCurrentProtocolEntry(),true);
                SwingUtilities.invokeLater(new Runnable() { public void run() { protocolModel.addElement(entry); refresh(); } });
              }
              else
              {
                ProtocolEntry entry=new ProtocolEntry(executor.getCurrentProtocolEntry(),false);
                SwingUtilities.invokeLater(new Runnable() { public void run() { protocolModel.addElement(entry); refresh(); } });
              }        
            }
          }
          // Reached after both a full run and a stop, so the bar always ends at 100 and the end
          // entry is added even when steps were skipped.
          SwingUtilities.invokeLater(new Runnable() { public void run() {
            jB_Go.setEnabled(true); jB_Stop.setEnabled(false);
            progressBar.setValue(100);
            protocolModel.addElement(new ProtocolEntry("Ausführung beendet.",false));
          } });
        }
      };
      thread.start();
      // Repaints the dialog once the thread is started; the worker then has the list and buttons
      // updated on the event thread.
      refresh();
    }
  }

  /**
   * Only sets the flag; the worker notices it before its next step.
   */
  void jB_Stop_actionPerformed(ActionEvent e)
  { bStop=true; }

  /**
   * Reflects the most recently started run; false before any run.
   */
  public boolean getSuccess()
  { return bSuccess; }

  /**
   * Called after each protocol entry so that the list's new row is laid out and painted.
   */
  public void refresh()
  { repaint(); validate(); }

  public String getProtocol()
  { return executor.getProtocol(); }
}
