/*
 * Shows a color as a swatch label next to a text label, and lets the user replace it through a
 * modal ColorChooserDialog opened by a mouse click, F2 or Ctrl+Down. The control holds either a
 * ColorDefinition, whose name is shown, or a bare Color, shown as its red, green and blue values.
 * applyColor refreshes the labels from whichever of the two is set. setColor discards the
 * definition, and getColorDefinition rebuilds one on demand from the label text and the color.
 */
package com.jaltelio.swingx.ColorScheme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ColorChooserControl extends JPanel
{
  protected JLabel label = new JLabel();
  protected JLabel colorLabel = new JLabel();
  protected ColorDefinition colorDefinition = null;
  protected Color color = null;
  protected JFrame parentFrame = null;

  public ColorChooserControl()
  {
    setEnabled(true);
    // The panel must be focusable so the key listener receives F2 and Ctrl+Down.
    setFocusable(true);
    FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT, 2, 2);
    setLayout(flowLayout);
    colorLabel.setBorder(BorderFactory.createLineBorder(SystemColor.control, 1));
    colorLabel.setMinimumSize(new Dimension(42, 14));
    colorLabel.setPreferredSize(new Dimension(42, 14));



    add(colorLabel);
    add(label);

    label.setOpaque(false);
    colorLabel.setOpaque(true);
    setOpaque(false);
    this.addMouseListener(new ColorChooserControl_this_mouseAdapter(this));
    this.addKeyListener(new ColorChooserControl_this_keyAdapter(this));
  }
  

  /**
   * The definition must not be null, because its color is read right away.
   */
  public void setColorDefinition(ColorDefinition colorDefinition) 
  {
    this.colorDefinition = colorDefinition;
    
    color = colorDefinition.getColor();
    applyColor();
  }

  public ColorDefinition getColorDefinition() 
  {
    if (colorDefinition != null)
    {
      return colorDefinition;
    }
    
    // Builds and caches a definition when none is held; after setColor(new Color(255,128,0)) its
    // name is the label text "r255,g128,b0".
    colorDefinition = new ColorDefinition(label.getText(), color);
    
    return colorDefinition;
  }

  public void setColor(Color color) 
  {
    // Clearing the definition makes applyColor show the RGB text instead of the old name.
    colorDefinition = null;
    this.color = color;
    applyColor();
  }

  public Color getColor() 
  {
    return color;
  }
  
  public void setParentFrame(JFrame parentFrame)
  {
    this.parentFrame = parentFrame;
  }
  
  public JFrame getParentFrame()
  {
    return parentFrame;
  }


  private void applyColor() 
  {
    // A definition takes priority and overwrites color with its own; with neither set, the label
    // and the swatch keep their previous look.
    if (colorDefinition != null)
    {
      color = colorDefinition.getColor();
      label.setText(colorDefinition.getName());
    }
    else if (color != null)
    {
      label.setText("r" + String.valueOf(color.getRed()) + ",g" + String.valueOf(color.getGreen()) + ",b" + String.valueOf(color.getBlue()));
      label.repaint();
    }
    if (color != null)
    {
      colorLabel.setBackground(color);
      colorLabel.repaint();
    }
    this.validate();
    this.repaint();
  }
    
  
  private void showColorChooserDialog() 
  {
    ColorChooserDialog chooserDialog = new ColorChooserDialog(parentFrame, "Farbe auswählen", true, true);
    
    chooserDialog.setColor(this.getColorDefinition());
    
    chooserDialog.setSize(chooserDialog.getWidth(), 240);
    
    // The dialog is modal, so show blocks until OK or Cancel disposes it, and only then is the OK
    // flag read.
    chooserDialog.show();
    
    if (chooserDialog.getOk())
    {
      Color chooserColor = chooserDialog.getColor();
      this.setColor(chooserColor);
    }
  }
    
  void this_keyReleased(KeyEvent e) 
  {
    // The modifiers must equal CTRL_MASK exactly, so Ctrl+Shift+Down does not open the dialog.
    if (e.getKeyCode() == KeyEvent.VK_F2 || (e.getKeyCode() == KeyEvent.VK_DOWN && e.getModifiers() == KeyEvent.CTRL_MASK))
    {
      showColorChooserDialog();
    }
  }
  void this_mouseClicked(MouseEvent e) 
  {
    showColorChooserDialog();
  }

}
