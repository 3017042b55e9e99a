/*
 * Undecorated, centred progress window with an info line, an elapsed-time line, a progress bar, a
 * status icon and an Abbrechen button. Callers either set the total and the value directly, or
 * pass a ProgressInformation snapshot that fills all of them at once. Abbrechen clears bOk and
 * disposes, and callers can check getOk. autoProgress instead fills the bar from a thread of its
 * own over a given time.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
  * Dialog mit Fortschrittsanzeige.
  */
public class ProgressDialog extends JDialog {
  /**
   * Undecorated progress dialog; a non-modal one is shown at once from jbInit, a modal one by its
   * caller; getOk is false after Abbrechen.
   */
  protected JPanel mainPanel = new JPanel();
  protected JPanel infoPanel = new JPanel();
  protected JPanel iconPanel = new JPanel();
  protected JLabel iconLabel = new JLabel();
  protected JPanel buttonsPanel = new JPanel();
  protected JButton cancelButton = new JButton();
  protected JXLabel infoLabel = new JXLabel();
  protected JXLabel durationLabel = new JXLabel();
  protected JProgressBar progressBar = new JProgressBar();
  /**
   * Starts true, and only the cancel handler sets it to false.
   */
  protected boolean bOk = true;
  protected Icon iconWait=MyImage.getImageIcon("report_anim.gif");
  protected Icon iconIdle=MyImage.getImageIcon("report_fertig.gif");
  /**
   * Formats the elapsed milliseconds as a Date, showing only minutes and seconds.
   */
  private DateFormat dfDuration = new SimpleDateFormat("mm:ss");
  /**
   * Looked up once at construction and used for the border colour.
   */
  protected ColorScheme colorScheme=SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
  
  public ProgressDialog(JFrame frame, String title, boolean modal) {
    super(frame, title, modal);
    
    try {
      jbInit();
    }
    catch(Exception ex) {
      new ErrorHandler(ex).show();
    }
  }

  /**
   * JDialog's no-argument constructor makes a non-modal dialog, so jbInit shows this one at once.
   */
  public ProgressDialog() {
    try {
      jbInit();
    }
    catch(Exception ex) {
      new ErrorHandler(ex).show();
    }
  }

  private void jbInit() throws Exception {
    // Must run before pack makes the dialog displayable, because Swing rejects changing decoration
    // after that.
    this.setUndecorated(true);

    mainPanel.setLayout(new BorderLayout());
    infoPanel.setLayout(new VerticalFlowLayout());
    buttonsPanel.setLayout(new FlowLayout());
    cancelButton.addActionListener(new ProgressDialog_cancelButton_actionAdapter(this));
    infoPanel.setMinimumSize(new Dimension(200, 80));
    infoPanel.setPreferredSize(new Dimension(400, 80));
    mainPanel.setBorder(BorderFactory.createLineBorder(colorScheme.getControlShadow(),1));

    getContentPane().add(mainPanel, BorderLayout.CENTER);
    infoPanel.add(infoLabel, null);
    infoPanel.add(durationLabel, null);
    infoPanel.add(progressBar, null);
    mainPanel.add(infoPanel, BorderLayout.CENTER);
    mainPanel.add(buttonsPanel, BorderLayout.SOUTH);
    mainPanel.add(iconPanel,BorderLayout.WEST);
    iconPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.MIDDLE,10,10,true,true));
    iconPanel.add(iconLabel, BorderLayout.CENTER);
    iconLabel.setIcon(iconIdle);
    cancelButton.setFont(GUIsettings.getSystemFont());
    cancelButton.setText("Abbrechen");
    cancelButton.setMnemonic('A');
    buttonsPanel.add(cancelButton);
    progressBar.setMinimum(0);
    progressBar.setMaximum(100);
    // Leaves the maximum at 0 until a caller sets a real total.
    setTotalProgress(0);
    progressBar.setStringPainted(true);
    pack();
  	this.validate();
  	this.repaint();
    // Centres the dialog, clamping its size to the screen for the calculation.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = getSize();
    if(frameSize.height > screenSize.height)
      frameSize.height = screenSize.height;
    if(frameSize.width > screenSize.width)
      frameSize.width = screenSize.width;
    setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    // A non-modal dialog opens itself at the end of construction. A modal one would block here
    // until closed, so its caller opens it with setVisible once the work that updates it runs.
    if (!isModal()) show();
   }

 /**
   * Text in der Informations-Zeile setzen
   */
  public void setInfo(String sInfo) {
    infoLabel.setText(sInfo);
    this.validate();
    this.repaint();
  }

  /**
   * Länge der ProgressBar setzen
   */
  public void setTotalProgress(long nProgress) {
  	try {
	    progressBar.setMaximum((int)nProgress);
	  }
	  catch(Exception ex) {
	    progressBar.setMaximum(100);
	  }
  }

  public void setProgress(long nProgress) {
    try {
      progressBar.setValue((int)nProgress);
      // The wait icon shows while the value is below the maximum, the idle icon at or above it;
      // with a maximum of 100, 40 shows wait and 100 shows idle.
      if(nProgress<progressBar.getMaximum())
        iconLabel.setIcon(iconWait);
      else
        iconLabel.setIcon(iconIdle);
        
      this.validate();
      this.repaint();
    }
    catch(Exception ex) {
      progressBar.setValue(50);
    }
  }

  /**
   * Versucht aus den Informationen zur Fortschrittsanzeige möglichst
   * viel herauszuholen und anzuzeigen
   */
  public void setProgressInformation(ProgressInformation progressInformation) {
  	// The total is applied first because the bar's model clamps a value to its current maximum,
  	// and setProgress compares against that maximum.
  	this.setTotalProgress(progressInformation.getTotal());
  	this.setProgress(progressInformation.getCurrent());

    // getStartTime must be non-null here; ProgressInformation starts with null.
    long lDuration=System.currentTimeMillis()-
    progressInformation.getStartTime().getTime();
    
    this.setInfo(progressInformation.getMessage());

    durationLabel.setText("Dauer "+
    dfDuration.format(new Date(lDuration)));
  }

  void cancelButton_actionPerformed(ActionEvent e) {
    bOk = false;
    dispose();
   }

  public boolean getOk() {
    return bOk;
  }

  public int getProgress() {
    return progressBar.getValue();
  }

  /**
   * Erhöht Fortschrittsbalken
   */
  public void iterateProgress() {
    // No bound check is needed because the bar's model clamps the value at its maximum.
    progressBar.setValue(progressBar.getValue()+1);
  }

  /**
   * Läßt den Fortschrittsbalken in dem angegebenen Zeitraum von
   * 0 bis 100 % anlaufen. Startet dafür einen eigenen Thread.
   */
  public void autoProgress(final long duration) {
    Thread iterationThread=new Thread() {
      public void run() {
        long startTime=System.currentTimeMillis();

        progressBar.setMaximum(100);

        // For 5000 ms each of the 101 steps sleeps 50 ms.
        long waitCycle=duration/100;
        int nValue;
        for(int i=0; i<101; i++) {
          try {
            sleep(waitCycle);
          }
          catch(Throwable e) {
          }

          // The value comes from real elapsed time, so sleep drift does not add up; 2600 ms into
          // 5000 gives 52.
          nValue=(int)(100*(System.currentTimeMillis()-startTime)/duration);

          progressBar.setValue(nValue);

          progressBar.revalidate();

          progressBar.repaint();
        }
      }
    };
    // Runs at minimum priority so it yields to other work.
    iterationThread.setPriority(Thread.MIN_PRIORITY);
    iterationThread.start();
  }
}
