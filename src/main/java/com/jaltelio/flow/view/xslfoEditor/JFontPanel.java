/*
 * Builds a font chooser that previews a sample sentence and writes the chosen font properties to
 * the editor pane as XSL-FO attributes. jbInit lays out the controls, fills the combos and draws a
 * first preview. After that, each control's listener rereads the state of all controls and redraws
 * the preview through showExample. Choosing a font also rebuilds the style list from that font's
 * italic angle. The Übernehmen button turns the selections into six attribute/value pairs and
 * hands them to editorPane.setAttributes in one call.
 */
package com.jaltelio.flow.view.xslfoEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class JFontPanel extends JPanel {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton jB_Ok = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jL_Font = new JLabel();
  JComboBox jCB_Font = new JComboBox();
  JLabel jL_Schnitt = new JLabel();
  JComboBox jCB_Schnitt = new JComboBox();
  JLabel jL_Size = new JLabel();
  JSpinner jSp_Size = new JSpinner();
  JLabel jLPt = new JLabel();
  JCheckBox jCB_Caps = new JCheckBox();
  JCheckBox jCB_Underline = new JCheckBox();
  /**
   * Receives the chosen attributes; it is set once by the constructor and read only by the
   * Übernehmen handler.
   */
  XslFoEditorPane editorPane = null;
  JScrollPane jScrollPane1 = new JScrollPane();
  JTextArea jTextArea_Example = new JTextArea();

  /**
   * Any exception from jbInit is printed, and the panel keeps whatever had been built up to that
   * point.
   */
  public JFontPanel(XslFoEditorPane editorPane) {
    this.editorPane = editorPane;
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jB_Ok.setMnemonic('N');
    jB_Ok.setText("Übernehmen");
    jB_Ok.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jB_Ok_actionPerformed(e);
      }
    });
    jPanel1.setLayout(gridBagLayout1);
    jL_Font.setMaximumSize(new Dimension(60, 17));
    jL_Font.setMinimumSize(new Dimension(60, 17));
    jL_Font.setPreferredSize(new Dimension(60, 17));
    jL_Font.setText("Schriftart");
    jL_Schnitt.setMaximumSize(new Dimension(60, 17));
    jL_Schnitt.setMinimumSize(new Dimension(60, 17));
    jL_Schnitt.setPreferredSize(new Dimension(60, 17));
    jL_Schnitt.setText("Schnitt");
    jCB_Font.setMinimumSize(new Dimension(100, 21));
    jCB_Font.setPreferredSize(new Dimension(160, 21));
    jCB_Font.addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }
      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        jCB_Font_popupMenuWillBecomeInvisible(e);
      }
      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
    jCB_Schnitt.setMinimumSize(new Dimension(100, 21));
    jCB_Schnitt.setPreferredSize(new Dimension(160, 21));
    jCB_Schnitt.addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }
      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        jCB_Schnitt_popupMenuWillBecomeInvisible(e);
      }
      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
    jL_Size.setText("Größe");
    // The starting size of 10 matches the fixed size used for the first preview at the end of
    // jbInit. The value is an Integer, so later toString calls yield plain digits that
    // Integer.parseInt accepts.
    jSp_Size.setValue(new Integer(10));
    jSp_Size.setPreferredSize(new Dimension(120, 21));
    jSp_Size.setMinimumSize(new Dimension(90, 21));
    jSp_Size.setMaximumSize(new Dimension(32767, 21));
    jSp_Size.setToolTipText("");
    jSp_Size.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        jSp_Size_stateChanged(e);
      }
    });
    jLPt.setText("Punkt");
    jCB_Caps.setText("Kapitälchen");
    jCB_Caps.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        jCB_Caps_stateChanged(e);
      }
    });
    jCB_Underline.setText("unterstrichen");
    jCB_Underline.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        jCB_Underline_stateChanged(e);
      }
    });
    jPanel1.setPreferredSize(new Dimension(200, 136));
    this.add(jPanel1, BorderLayout.NORTH);
    // Grid rows: row 0 holds the button across all three columns, row 1 the font, row 2 the size
    // with its unit label, row 3 the style, and row 4 the two check boxes. The combos and the
    // spinner carry weightx 0.5, so they take the extra width.
    jPanel1.add(jL_Font, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    jPanel1.add(jCB_Font, new GridBagConstraints(1, 1, 2, 1, 0.5, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    jPanel1.add(jCB_Schnitt, new GridBagConstraints(1, 3, 2, 1, 0.5, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    jPanel1.add(jL_Size, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    jPanel1.add(jSp_Size, new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
    jPanel1.add(jL_Schnitt, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    jPanel1.add(jLPt, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    jPanel1.add(jCB_Underline, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    jPanel1.add(jB_Ok, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(jCB_Caps, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
      , GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
    this.add(jScrollPane1, BorderLayout.CENTER);
    jTextArea_Example.setLineWrap(true);
    jTextArea_Example.setWrapStyleWord(true);
    jTextArea_Example.setEditable(false);
    jScrollPane1.getViewport().add(jTextArea_Example, null);
    // The combos must be filled before the preview call below, because getSelectedItem on an empty
    // combo returns null and toString would then fail. After filling, the first entries added,
    // sans-serif and normal, are the selected ones.
    fillCombos();
    showExample(jCB_Font.getSelectedItem().toString(),10,jCB_Schnitt.getSelectedItem().toString(),jCB_Caps.isSelected(),jCB_Underline.isSelected());
  }

  /**
   * The three generic XSL-FO family names come first, followed by every family the local graphics
   * environment reports, so the list differs from machine to machine. The style combo gets its
   * full four-entry list here, which the font listener later narrows.
   */
  void fillCombos() {
    jCB_Font.addItem("sans-serif");
    jCB_Font.addItem("serif");
    jCB_Font.addItem("monospace");

    GraphicsEnvironment env=GraphicsEnvironment.getLocalGraphicsEnvironment();
    String[] sFontNames=env.getAvailableFontFamilyNames();

    for (int i=0;i<sFontNames.length;i++) jCB_Font.addItem(sFontNames[i]);

    jCB_Schnitt.addItem("normal");
    jCB_Schnitt.addItem("fett");
    jCB_Schnitt.addItem("kursiv");
    jCB_Schnitt.addItem("fett-kursiv");
  }

  void showExample(String sFont, int nSize,String sSchnitt,boolean bCaps, boolean bUnder) {
      jTextArea_Example.setText(sFont+": Drei Boxkämpfer jagen Eva quer durch Sylt. 1234567890 €$@");
      int nStyle=Font.PLAIN;
      // Style names are matched exactly. fett-kursiv gives BOLD+ITALIC, and because the two
      // constants are separate bits (1 and 2), the sum 3 equals BOLD|ITALIC. Any other name,
      // including normal, keeps Font.PLAIN.
      if (sSchnitt.equals("kursiv")) nStyle=Font.ITALIC;
      else if (sSchnitt.equals("fett")) nStyle=Font.BOLD;
      else if (sSchnitt.equals("fett-kursiv"))nStyle=Font.BOLD+Font.ITALIC;
      // Java's logical family is named monospaced, so the generic name monospace is renamed for
      // the preview font only. The sample text set above still shows the name as it was chosen.
      if (sFont.toLowerCase().equals("monospace")) sFont="monospaced";
      Font fEx=new Font(sFont,nStyle,nSize);
      jTextArea_Example.setFont(fEx);
  }

  /**
   * Runs whenever the font list closes. A 10-point plain instance of the chosen family is probed
   * for its italic angle. An upright font (angle 0) gets all four styles; any other angle gets
   * only kursiv and fett-kursiv. Index 0 is then selected, so the style resets to normal or
   * kursiv, and the preview is redrawn at the spinner's size.
   */
  void jCB_Font_popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    int nSize = Integer.parseInt(jSp_Size.getValue().toString());
    Font fEx=new Font(jCB_Font.getSelectedItem().toString(),Font.PLAIN,10);

    float f=fEx.getItalicAngle();
    try{
      jCB_Schnitt.removeAllItems();
    } catch (NullPointerException e1){}

    if (f==0){
      jCB_Schnitt.addItem("normal");
      jCB_Schnitt.addItem("fett");
    }

    jCB_Schnitt.addItem("kursiv");
    jCB_Schnitt.addItem("fett-kursiv");
    jCB_Schnitt.setSelectedIndex(0);

    showExample(jCB_Font.getSelectedItem().toString(),nSize,jCB_Schnitt.getSelectedItem().toString(),jCB_Caps.isSelected(),jCB_Underline.isSelected());
  }

  /**
   * The size, style, caps and underline handlers all reread every control and redraw the same
   * preview. The size comes from parsing the spinner value's text, e.g. Integer 14 → "14" → 14.
   */
  void jSp_Size_stateChanged(ChangeEvent e) {
    int nSize = Integer.parseInt(jSp_Size.getValue().toString());
    showExample(jCB_Font.getSelectedItem().toString(),nSize,jCB_Schnitt.getSelectedItem().toString(),jCB_Caps.isSelected(),jCB_Underline.isSelected());
  }

  /**
   * Closing the style list redraws the preview with the style now selected.
   */
  void jCB_Schnitt_popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    int nSize = Integer.parseInt(jSp_Size.getValue().toString());
    showExample(jCB_Font.getSelectedItem().toString(),nSize,jCB_Schnitt.getSelectedItem().toString(),jCB_Caps.isSelected(),jCB_Underline.isSelected());
  }

  void jCB_Caps_stateChanged(ChangeEvent e) {
    int nSize = Integer.parseInt(jSp_Size.getValue().toString());
    showExample(jCB_Font.getSelectedItem().toString(),nSize,jCB_Schnitt.getSelectedItem().toString(),jCB_Caps.isSelected(),jCB_Underline.isSelected());
  }

  void jCB_Underline_stateChanged(ChangeEvent e) {
    int nSize = Integer.parseInt(jSp_Size.getValue().toString());
    showExample(jCB_Font.getSelectedItem().toString(),nSize,jCB_Schnitt.getSelectedItem().toString(),jCB_Caps.isSelected(),jCB_Underline.isSelected());
  }

  /**
   * Controls map onto XSL-FO properties by position: sValues[i] belongs to sAttributes[i]. The
   * style is read by substring, so fett-kursiv, which contains both fett and kursiv, yields
   * font-weight bold and font-style italic, while normal yields normal for both. The size gets a
   * pt suffix, e.g. spinner 12 → "12pt".
   */
  void jB_Ok_actionPerformed(ActionEvent e) {
    String[] sAttributes={"font-family","font-size","font-weight","font-style","font-variant","text-decoration"};
    String[] sValues=new String[6];
    sValues[0]= jCB_Font.getSelectedItem().toString();
    sValues[1]= jSp_Size.getValue().toString()+"pt";
    
    String sSchnitt=jCB_Schnitt.getSelectedItem().toString();
    if (sSchnitt.indexOf("fett")>-1) {sValues[2] = "bold"; }
    else {sValues[2] = "normal"; }

    if (sSchnitt.indexOf("kursiv")>-1) {sValues[3] = "italic"; }
    else {sValues[3] = "normal"; }

    // font-variant and text-decoration are filled only when their boxes are checked; otherwise
    // their slots stay null in the array passed on.
    if (jCB_Caps.isSelected()) {sValues[4] = "small-caps"; }

    if (jCB_Underline.isSelected()) {sValues[5] = "underline";}
    editorPane.setAttributes(sAttributes,sValues);
  }
}
