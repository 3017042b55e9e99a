/*
 * Edits a colour attribute through the editor pane. The current value, expected as "rgb(r,g,b)",
 * is parsed into a colour chooser. The button writes the chosen colour back to the same attribute
 * in that same format, so a value written here can be parsed again by this panel.
 */
package com.jaltelio.flow.view.xslfoEditor;

import com.jaltelio.swingx.ColorScheme.ColorChooserPanel;
import com.jaltelio.swingx.ColorScheme.ColorDefinition;
import com.jaltelio.swingx.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class JColorMixPanel extends JPanel
{

  protected ColorChooserPanel chooserPanel = new ColorChooserPanel();
  protected BorderLayout borderLayout1 = new BorderLayout();
  protected JButton jB_Ok = new JButton();
  /**
   * The three components start at 0, so any part the parser cannot find leaves that component at
   * 0.
   */
  protected int nRed = 0;
  protected int nGreen = 0;
  protected int nBlue = 0;
  protected XslFoEditorPane editorPane = null;
  protected String sValue = new String();
  protected String sAttribute = new String();

  public JColorMixPanel(XslFoEditorPane editorPane, String sAttribute, String sValue)
  {
    this.editorPane = editorPane;
    this.sAttribute = sAttribute;
    this.sValue = sValue;
    try
    {
      jbInit();
    }
    catch (java.lang.Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }
  private void jbInit() throws Exception
  {
    setLayout(borderLayout1);
    jB_Ok.setFont(new Font("SansSerif", Font.PLAIN, 11));
    jB_Ok.setMnemonic('N');
    jB_Ok.setText("\u00dcbernehmen");
    jB_Ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jB_Ok_actionPerformed(e);
      }
    });
    add(jB_Ok, BorderLayout.NORTH);
    add(chooserPanel, BorderLayout.CENTER);

    // parse a value of the form "rgb(r,g,b)"
    int nStart = sValue.indexOf("(");
    // For "rgb(10,20,30)", "(" is at 3 and the first comma at 6, giving red "10". The last comma
    // is at 9 and ")" at 12, giving green "20" and blue "30". Red needs the "rgb" prefix, but
    // green and blue are read whenever the value contains a comma.
    int nEnde = sValue.indexOf(",");
    if (nStart>-1 && nEnde>-1 && sValue.startsWith("rgb"))
      nRed = Integer.parseInt(sValue.substring(nStart+1, nEnde));
    nStart = sValue.indexOf(",");
    nEnde = sValue.lastIndexOf(",");
    if (nStart>-1 && nEnde>-1)
    {
      // A part with a space, such as " 20", or a value with only one comma, makes parseInt throw.
      // The exception leaves jbInit before setColor runs and is shown by the constructor's
      // handler, while the button and chooser added above are already in place.
      nGreen = Integer.parseInt(sValue.substring(nStart+1, nEnde));

      nBlue = Integer.parseInt(sValue.substring(nEnde+1, sValue.lastIndexOf(")")));
    }
    try
    {
      ColorDefinition cd = new ColorDefinition(nRed, nGreen, nBlue);
      chooserPanel.setColor(cd);
    }
    catch (java.lang.Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  void jB_Ok_actionPerformed(ActionEvent e)
  {
    Color c = chooserPanel.getColor();
    nRed = c.getRed();
    nGreen = c.getGreen();
    nBlue = c.getBlue();
    // The value is written without spaces, e.g. "rgb(255,0,0)", which the parser above reads back.
    editorPane.setAttributeValue(sAttribute, "rgb(" + String.valueOf(nRed) + "," + String.valueOf(nGreen) + "," + String.valueOf(nBlue) + ")");
  }

}
