/*
 * Provides a combo-box editor built from a borderless text field inside a padded panel, and tints
 * both pale green while the field has focus. The combo box embeds the panel rather than this
 * object, while items, selection and action listeners all pass through to the text field. Gaining
 * focus selects the whole text. Losing focus collapses the caret to the start and restores the
 * look-and-feel list colors.
 */
package com.jaltelio.swingx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class XComboBoxEditor extends JPanel implements ComboBoxEditor
{
  protected JPanel	 textpanel = new JPanel();
  protected JTextField textfield = new JTextField();
  protected Color focusBackground = new Color(230, 255, 230);
  protected Color focusForeground = Color.black;

  public XComboBoxEditor()
  {
    this(false);
  }

  public XComboBoxEditor(boolean bMetal)
  {
    textfield.setFont(GUIsettings.getSystemFont());
    textfield.setBorder(null);


    // Only the Metal variant gets the etched border; otherwise the panel has no border.
    if (bMetal)
    {
      textpanel.setBorder(BorderFactory.createEtchedBorder());
    }

    textfield.setMinimumSize(new Dimension(60, 17));
    textfield.setPreferredSize(new Dimension(60, 19));

    textfield.addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent e)
      {
        textfield_focusGained(e);
      }
      public void focusLost(FocusEvent e)
      {
        textfield_focusLost(e);
      }
    });

    textpanel.setLayout(new GridBagLayout());
    // The field fills the row horizontally with a 5-pixel left inset, the same indent as the strut
    // in XComboBoxRenderer.
    textpanel.add(textfield, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 0, 0), 0, 0));

    textpanel.setBackground(UIManager.getColor("List.background"));
  }

  public Component getEditorComponent()
  {
    return textpanel;
  }

  /**
   * A null item is shown as empty text.
   */
  public void setItem(Object anObject)
  {
    textfield.setText(anObject == null ? "" : anObject.toString());
  }

  /**
   * Returns the edited text as a String, whatever the type of the item set earlier; an Integer 42
   * comes back as "42".
   */
  public Object getItem()
  {
    return textfield.getText();
  }

  public void selectAll()
  {
    // Placing the caret at 0 and then moving it to the end selects the whole text; for "abc" the
    // selection runs from 0 to 3.
    textfield.setCaretPosition(0);
    textfield.moveCaretPosition(textfield.getText().length());
  }

  public void addActionListener(ActionListener l)
  {
    textfield.addActionListener(l);
  }

  public void removeActionListener(ActionListener l)
  {
    textfield.removeActionListener(l);
  }

  void textfield_focusGained(FocusEvent e) 
  {
    textfield.setCaretPosition(0);
    textfield.moveCaretPosition(textfield.getText().length());
    textpanel.setBackground(focusBackground);
    textfield.setBackground(focusBackground);
    textpanel.setForeground(focusForeground);
    textfield.setForeground(focusForeground);
  }

  void textfield_focusLost(FocusEvent e) 
  {
    // Collapses any selection left by focusGained before the default colors are restored.
    textfield.setCaretPosition(0);
    textpanel.setBackground(UIManager.getColor("List.background"));
    textfield.setBackground(UIManager.getColor("List.background"));
    textpanel.setForeground(UIManager.getColor("List.foreground"));
    textfield.setForeground(UIManager.getColor("List.foreground"));
  }

 
}
