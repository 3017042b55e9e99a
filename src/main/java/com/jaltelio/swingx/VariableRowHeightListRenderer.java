/*
 * Renders each list cell as a panel holding one text area. The area shows an entry's message for
 * ProtocolEntry values and toString() for all other values. The same panel instance is rebuilt by
 * initPanel and returned for every cell, so any setting made for one cell must be set again for
 * the next. Colours come from the look and feel's list keys, except that unselected ProtocolEntry
 * rows flagged as errors are drawn in red.
 */
package com.jaltelio.swingx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Listenzellenrenderer für Panel
 * <p>Die ProtocolEntry-Fehler werden farbig dargestellt.</p>
 */
public class VariableRowHeightListRenderer extends JPanel implements
    ListCellRenderer
{
  private BorderLayout mainLayout = new BorderLayout();
  private JTextArea textPane = new JTextArea();
  /**
   * Read by initPanel for every cell, so setFontSize takes effect on the next painted cell without
   * further calls.
   */
  private int fontSize = GUIsettings.getSystemFontSize();

  public VariableRowHeightListRenderer()
  {
    initPanel();
  }

  /**
   * Selection colours take precedence over the error colour: a selected error row looks like any
   * other selected row.
   */
  public Component getListCellRendererComponent(
    JList list, Object value, int index, boolean isSelected,
    boolean cellHasFocus)
  {
    initPanel();
    if (value instanceof ProtocolEntry)
    {
      ProtocolEntry entry = (ProtocolEntry)value;
      textPane.setText(entry.getMessage());
      if (isSelected)
      {
        textPane.setBackground(UIManager.getColor(
          "List.selectionBackground"));
        textPane.setForeground(UIManager.getColor(
          "List.selectionForeground"));
      }
      else
      {
        textPane.setBackground(UIManager.getColor(
          "List.background"));
        if (entry.getError() == true)
        {
          textPane.setForeground(Color.red);
        }
        else
        {
          textPane.setForeground(UIManager.getColor(
            "List.foreground"));
        }
      }
    }
    else
    {
      textPane.setText(value.toString());
      if (isSelected)
      {
        textPane.setBackground(
          UIManager.getColor("List.selectionBackground"));
        textPane.setForeground(
          UIManager.getColor("List.selectionForeground"));
      }
      else
      {
        textPane.setBackground(
          UIManager.getColor("List.background"));
        textPane.setForeground(
          UIManager.getColor("List.foreground"));
      }
    }
    // Returns the shared panel; the list paints it and then reuses it for the next index.
    return this;
  }

  /**
   * Hier muss alles neu initialisiert werden, da der Rendererr
   * Component sequenziell verwendet
   */
  private void initPanel()
  {
    // Clearing and re-adding the text area puts layout and border into a known state each time the
    // shared panel is handed out.
    this.removeAll();
    this.setLayout(mainLayout);
    this.setOpaque(false);
    this.add(textPane, BorderLayout.CENTER);
    // A one-pixel bottom line in the control colour separates consecutive rows.
    this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
      SystemColor.control));

    textPane.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN,
      fontSize));
    textPane.setWrapStyleWord(true);
  }

  public void setFontSize(int fontSize)
  {
    this.fontSize = fontSize;
  }

  public int getFontSize()
  {
    return fontSize;
  }
}
