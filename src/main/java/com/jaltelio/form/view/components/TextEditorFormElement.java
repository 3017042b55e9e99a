/*
 * A multi-line text input for a form, wrapping a word-wrapping JTextArea inside a BorderLayout
 * panel. Typing, resizing and setValue all call adjustHeight, so the element grows to fit its
 * text. Losing focus writes the text to the element's first datafield, and check does the same
 * before testing whether that field is required and how long it may be. Mouse-wheel turns over the
 * text area are sent on to the form's scroll pane, so the whole form scrolls.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextEditorFormElement extends BasicFormElement {

  private Translator translator = Translator.getInstance();
  private JTextArea textArea = new JTextArea();
  /**
   * Captured once at construction, before any error colouring, so check can put the normal
   * background back after an earlier failed check.
   */
  private Color standardBackground = textArea.getBackground();
  private TextEditorFormElement thisElement = this;
  /**
   * Zero means the width is not fixed yet; adjustHeight sets it from the first positive preferred
   * width and then keeps it.
   */
  private int nWidth = 0;

  /**
   * A failure in init is shown through ErrorHandler instead of being thrown, so the element is
   * still created, possibly only partly set up.
   */
  public TextEditorFormElement() {
    try {
      init();
    } catch (Exception ex) {
      new ErrorHandler(ex).show();
    }
  }

  private void init() throws Exception {

    setLayout(new BorderLayout());

    textArea.setFont(new Font(GUIsettings.getSystemFontName(),
                              Font.PLAIN,
                              (int) (GUIsettings.getSystemFontSize() * GUIsettings.getScale())));

    textArea.setBorder(BorderFactory.createLineBorder(SystemColor.
        activeCaptionBorder, 1));
    textArea.setMargin(new Insets(2, 2, 2, 2));
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);

    add(textArea, BorderLayout.CENTER);

    textArea.addFocusListener(new FocusListener() {

      public void focusGained(FocusEvent e) {
        // In edit mode, focusing the text selects the whole element on its panel part; otherwise
        // it hides the frame's contextual task groups.
        if (isInEditMode) {
          ( (FormPanelPart) getPanelPart()).selectElement(thisElement);
        } else {
          FormPanel formPanel = ( (FormPanelPart) getPanelPart()).getFormPanel();
          formPanel.getFormFrame().hideAllContextualTaskGroups(textArea);
        }
      }

      public void focusLost(FocusEvent e) {

        // An element without datafields has nothing to commit; the null check covers a null entry.
        if (getDatafields() == null || getDatafields().size() == 0) {
          return;
        }
        Datafield thisDatafield = getDatafields().get(0);

        if (thisDatafield != null) {
          setValue(thisDatafield.getName(), textArea.getText(), null);
        }
      }
    });

    textArea.addKeyListener(new KeyAdapter() {

      public void keyTyped(KeyEvent e) {

        try {

          // modelToView gives the caret's rectangle in text-area coordinates. With a 12-point font
          // and a 60-pixel-high area, a caret whose y is above 48 is within one font size of the
          // bottom, so the area grows before the text overflows.
          Point caretPosition = textArea.modelToView(textArea.getCaretPosition()).getLocation();

          // The single & evaluates both operands, so caretPosition.y is read even when
          // caretPosition is null; the resulting NullPointerException is swallowed by the empty
          // catch below, so a caret that has no view position yet simply skips resizing.
          if (caretPosition != null &
              caretPosition.y > textArea.getHeight() -
              textArea.getFont().getSize()) {
            adjustHeight();
          }

        } catch (NullPointerException e1) {
        } catch (Exception ex) {

          new ErrorHandler(ex).show();
        }
      }
    });

    textArea.addComponentListener(new ComponentListener() {

      public void componentHidden(ComponentEvent arg0) {
      }

      public void componentMoved(ComponentEvent arg0) {
      }

      // A width change rewraps the lines and changes the preferred height, so the height is worked
      // out again.
      public void componentResized(ComponentEvent e) {
        adjustHeight();
      }

      public void componentShown(ComponentEvent e) {
      }
    });

    textArea.addMouseWheelListener(new MouseWheelListener() {
      public void mouseWheelMoved(MouseWheelEvent e) {

        if (getPanelPart() == null) {
          return;
        }

        // The copy made by cloneEvent, not the original event, is sent to the form's scroll pane.
        JScrollPane parent = ( (FormPanelPart) getPanelPart()).getFormPanel().
            getFormScrollPane();

        parent.dispatchEvent(cloneEvent(e));
      }
    });

  }

  /**
   * Stores the value through the superclass at index 0, then shows it and resizes. focusLost also
   * calls this with the area's own text, so committing re-sets the same text.
   */
  public void setValue(String datafieldName, Object value, Object keyValue) {
    super.setValue(datafieldName, value, keyValue, 0, true);

    // A null value is shown as empty text.
    textArea.setText(value == null ? "" : String.valueOf(value));
    textArea.revalidate();

    adjustHeight();
  }

  /**
   * Height is the preferred height plus one font size of slack, and never less than four font
   * sizes. With a 12-point font, a preferred height of 30 gives 42, which is raised to 48; a
   * preferred height of 100 gives 112.
   */
  public void adjustHeight() {

    Dimension preferredSize = textArea.getPreferredSize();

    if (nWidth == 0 && preferredSize.width > 0) {
      nWidth = preferredSize.width;
    }

    int nFontSize = textArea.getFont().getSize();
    int nHeight = (int) preferredSize.getHeight() + nFontSize;

    if (nHeight < nFontSize * 4) {
      nHeight = nFontSize * 4;
    }

    setPreferredSize(new Dimension(nWidth, nHeight));
    setSize(new Dimension(nWidth, nHeight));
  }

  /**
   * Only "font-size" is handled, and only when its value is non-null. An empty value falls back to
   * the system font size. The size is scaled, and the preferred height gets getZoomFactor()*4/100
   * of slack: a zoom factor of 100 adds 4 pixels. A value that is not a number is printed, and the
   * font stays as it was.
   */
  void applyProperty(ElementProperty property) {
    String sName = property.getName();
    Object value = property.getValue();

    if (value != null) {

      if (sName.equals("font-size")) {
        String sValue = String.valueOf(property.getValue());

        if (sValue.length() == 0) {
          sValue = String.valueOf(GUIsettings.getSystemFontSize());
        }

        try {

          int nFontSize = Integer.parseInt(sValue);
          nFontSize = (int) (nFontSize * GUIsettings.getScale());

          Font font = textArea.getFont();
          textArea.setFont(new java.awt.Font(font.getFamily(),
                                             font.getStyle(), nFontSize));

          Dimension preferredSize = textArea.getPreferredSize();
          int nHeight = (int) preferredSize.getHeight() +
              ( (getZoomFactor() * 4) / 100);

          if (nHeight < nFontSize * 4) {
            nHeight = nFontSize * 4;
          }

          setPreferredSize(new Dimension(10, nHeight));

        } catch (Exception ignore) {
          System.out.println(ignore);
        }
      }
    }
  }

  public void clearData() {
    super.clearData();
    textArea.setText("");
  }

  /**
   * Calls the superclass directly, so unlike setValue it neither re-sets the text nor resizes the
   * element.
   */
  private void saveValue() {

    if (getDatafields() == null || getDatafields().size() == 0) {
      return;
    }

    Datafield thisDatafield = getDatafields().get(0);

    if (thisDatafield != null) {
      super.setValue(thisDatafield.getName(), textArea.getText(), null, 0, true);
    }
  }

  public boolean check() {
    return check(false);
  }

  /**
   * Saving first lets super.check see the current text. Clearing the error text and background
   * next means only this run's errors remain.
   */
  public boolean check(boolean softCheck) {

    saveValue();

    clearErrorText();

    textArea.setBackground(standardBackground);

    boolean bCheck = super.check();

    if (getDatafields() != null && getDatafields().size() > 0) {

      Datafield thisDatafield = getDatafields().get(0);

      if (!thisDatafield.getNullable()) {

        if (textArea.getText() == null || textArea.getText().length() == 0) {
          textArea.setBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
          addErrorText(translator.translate("Inhalt darf nicht leer sein."));
          bCheck = false;
        } else {
          // A non-empty required field keeps the result of super.check().
        }
      }

      String sText = textArea.getText();

      if (sText != null && sText.length() > 0) {
        // A maximum length of 0 means no limit. With a limit of 10 and a 12-character text, the
        // message ends in "(12, … 10)". This can be added after the empty-field error.
        if ( (thisDatafield.getMaxLength() != 0) && (sText.length() > thisDatafield.getMaxLength())) {
          textArea.setBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
          addErrorText(translator.translate("Inhalt zu lang") + " (" +
                       String.valueOf(sText.length()) + ", " +
                       translator.translate("erlaubt") + " " +
                       String.valueOf(thisDatafield.getMaxLength()) + ")");
          bCheck = false;
        }
      }
    }

    return bCheck;
  }

  /**
   * Focus requests go to the editable text area, not to the surrounding panel.
   */
  public Component getFocusableComponent() {
    return textArea;
  }
}
