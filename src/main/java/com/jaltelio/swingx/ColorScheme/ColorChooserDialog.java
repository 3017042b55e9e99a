package com.jaltelio.swingx.ColorScheme;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JToolBar;

/**
 * Dialog with OK and Cancel buttons above a colour chooser panel; getOk tells whether the chosen
 * colour should be used.
 */
public class ColorChooserDialog extends JDialog 
{
  protected boolean bOk = false;
  protected ColorChooserPanel chooserPanel = new ColorChooserPanel();
  protected JToolBar buttonsToolBar = new JToolBar();
  protected JButton jB_Ok = new JButton();
  protected JButton jB_Cancel = new JButton();
  protected boolean decorated = false;
  
  
    /**
     * Creates a new dialog with the specified properties.
     * If the dialog is decorated it will be centered on the screen.
     * @param ownerFrame the parent frame of this dialog
     * @param title dialogs title
     * @param modal flag if dialog ist modal
     * @param decorated flag if dialog is decorated
     */
  public ColorChooserDialog(JFrame ownerFrame, String title, boolean modal, boolean decorated) 
  {
    super(ownerFrame, title, modal);
    this.decorated = decorated;
    // setUndecorated must run before pack, which makes the dialog displayable and after that
    // refuses the change.
    setDecorated(decorated);
    try 
    {
      jbInit();
      pack();
      // Centering relies on the size from pack.
      if (decorated)
      {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            this.setLocation((screen.width-this.getWidth())/2,
                           (screen.height-this.getHeight())/2);
      }
    }
    catch (Exception ex) 
    {
      // A setup failure is reported but does not stop construction, so the dialog may be
      // incomplete.
      new ErrorHandler(ex).show();
    }
  }

    /**
     * Creates a new dialog with the specified properties with an
     * undecorated view
     * @param ownerFrame the parent frame of this dialog
     * @param title dialogs title
     * @param modal flag if dialog ist modal
     */
  public ColorChooserDialog(JFrame ownerFrame, String title, boolean modal) 
  {
    this(ownerFrame, title, modal, false);
  }

    /**
     * Creates a new dialog without any properties
     * @param ownerFrame the parent frame of this dialog
     */
  public ColorChooserDialog(JFrame ownerFrame) 
  {
    this(ownerFrame, "", false);
  }

    /**
     * Creates a new dialog without any properties
     */
  public ColorChooserDialog() 
  {
    this(null, "", false);
  }

  private void jbInit() throws Exception 
  {
    jB_Ok.addActionListener(new ColorChooserDialog_jB_Ok_actionAdapter(this));
    jB_Cancel.addActionListener(new ColorChooserDialog_jB_Cancel_actionAdapter(this));
    
    jB_Ok.setText("Übernehmen");
    jB_Ok.setIcon(MyImage.getImageIcon("return.gif"));
    jB_Cancel.setText("Abbrechen");
    
    buttonsToolBar.setFloatable(false);
    buttonsToolBar.setRollover(true);
    buttonsToolBar.add(jB_Ok);
    buttonsToolBar.add(jB_Cancel);
    
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(chooserPanel, BorderLayout.CENTER);
    getContentPane().add(buttonsToolBar, BorderLayout.NORTH);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  }

  /**
   * Sets the flag before dispose so that callers blocked in a modal show see true once it returns.
   */
  void jB_Ok_actionPerformed(ActionEvent e) 
  {
    bOk = true;
    this.dispose();
  }

  /**
   * Resets the flag, so a second use of the same dialog does not keep an earlier OK.
   */
  void jB_Cancel_actionPerformed(ActionEvent e) 
  {
    bOk = false;
    this.dispose();
  }
  
  public boolean getOk()
  {
    return bOk;
  }
  
  public void setColor(Color color)
  {
    chooserPanel.setColor(color);
  }

  public void setColor(ColorDefinition colorDefinition) 
  {
    chooserPanel.setColor(colorDefinition);
  }

  public Color getColor()
  {
    return chooserPanel.getColor();
  }
  
  /**
   * The flag is inverted because Swing stores whether the dialog is undecorated.
   */
  private void setDecorated(boolean bDecorated)
  {
    this.setUndecorated(!bDecorated);
  }
  

}
