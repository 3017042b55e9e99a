/*
 * Shows a step's outputs as a transparent, vertically stacked column of icon labels, each stored
 * in a hashtable under a string key. Construction registers the "default" (ok icon) and "error"
 * labels and builds the column. addOutput registers further labels and rebuilds the column through
 * refreshOutputs, which puts default and error first and the rest in sorted key order.
 * getOutputLocation reads a label's position from the same table.
 */
package com.jaltelio.swingx.common.workflow;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StepOutputPanel extends JPanel
{
  /**
   * Resolved once when the panel is created; every icon made later by init and addOutput comes
   * from this scheme.
   */
  private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
  
  private VerticalFlowLayout verticalFlowLayout = new VerticalFlowLayout(VerticalFlowLayout.MIDDLE, 0, 5, false, false);
  /**
   * Keys "default" and "error" are filled by init, and refreshOutputs treats them specially.
   */
  private Hashtable<String,JLabel> outputHashtable = new Hashtable<String,JLabel>();
  private JLabel defaultOutput = new JLabel();
  private JLabel errorOutput = new JLabel();

  private MouseListener mouseListener = null;
  
  /**
   * constructor
   * 
   */
  
  public StepOutputPanel()
  {
    // A failure in init is shown through ErrorHandler instead of being thrown, so the panel can
    // end up only partly set up.
    try
    {
      init();
    }
    catch(Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  private void init()
    throws Exception
  {
    this.outputHashtable.put("default", this.defaultOutput);
    this.outputHashtable.put("error", this.errorOutput);
    
    this.setOpaque(false);
    this.setLayout(this.verticalFlowLayout);
    
    this.defaultOutput.setOpaque(false);
    this.errorOutput.setOpaque(false);
    
    // Scaled square icon size, truncated by the cast: a scale of 1.5 gives 27 pixels, and 1.25
    // gives 22.
    int iconWidth = (int) (18 * GUIsettings.getScale());
    this.defaultOutput.setIcon(colorScheme.getSvgIcon("ok.svg", new Dimension(iconWidth, iconWidth)));
    this.errorOutput.setIcon(colorScheme.getSvgIcon("error.svg", new Dimension(iconWidth, iconWidth)));
    
    this.refreshOutputs();
  }
  
  // default and error outputs come first, further outputs follow sorted by key
  public void refreshOutputs()
  {
    // Clearing first lets this method run repeatedly without adding the same children twice.
    this.removeAll();
    this.add(this.defaultOutput);
    this.add(this.errorOutput);
    
    Enumeration<String> outputEnumeration = this.outputHashtable.keys();
    List<String> outputList = Collections.list(outputEnumeration);
    Collections.sort(outputList);
    Iterator<String> outputIterator = outputList.iterator();
    while(outputIterator.hasNext())
    {
      String outputName = outputIterator.next();
      // The two built-in labels were already added above, so their keys are skipped here.
      if(!(outputName.equals("default")) &&
         !(outputName.equals("error")))
      {
        JLabel outputLabel = this.outputHashtable.get(outputName);
        this.add(outputLabel);
      }
    }
  }

  public void addOutput(String outputKey, String iconName )
  {
    JLabel outputLabel = new JLabel();
    outputLabel.setOpaque(false);
    int iconWidth = (int) (18 * GUIsettings.getScale());
    outputLabel.setIcon(colorScheme.getSvgIcon(iconName, new Dimension(iconWidth, iconWidth)));
    
    // Putting an existing key overwrites its entry, so the old label drops out of the rebuilt
    // column.
    this.outputHashtable.put(outputKey, outputLabel);
    this.refreshOutputs();
  }

  public Point getOutputLocation(String outputKey)
  {
    // An unknown key gives (-1, -1); otherwise the result is the label's position in this panel,
    // which is meaningful only after layout has run.
    Point location = new Point(-1, -1);
    JLabel outputLabel = this.outputHashtable.get(outputKey);
    if(outputLabel != null)
      location = outputLabel.getLocation();
    
    return location;
  }
  
  /**
   * Only the default and error labels get the listener; labels from addOutput do not, and each
   * call adds the listener again.
   */
  public void setMouseListenerForConnectors(MouseListener mouseListener)
  {
    this.mouseListener = mouseListener;
    this.defaultOutput.addMouseListener(mouseListener);
    this.errorOutput.addMouseListener(mouseListener);
  }
  
}
