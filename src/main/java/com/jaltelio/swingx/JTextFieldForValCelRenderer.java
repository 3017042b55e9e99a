/*
 * Displays one ValidatedValue as a table cell label, formatting it according to the column type
 * given at construction and colouring it for the normal, selected, focused and error states.
 * setValue turns the wrapped object into text: two-decimal grouping for big decimals, dd.MM.yyyy
 * for dates, the same with time for date-times, and toString otherwise. It then applies the
 * value's error flag and shows its error text as the tooltip. selected, deselected, focusGained
 * and focusLost all call setError first, so error colours take precedence over selection and focus
 * colours. The font is monospaced for every type except string, date and date-time.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class JTextFieldForValCelRenderer extends JLabel {

  /**
   * Type codes are compared by value in this class; TYPE_TIME and TYPE_MULTILINE_TEXT affect only
   * alignment and font choice.
   */
  public static int TYPE_STRING = 0;
  public static int TYPE_NUMBER = 1;
  public static int TYPE_DATE = 2;
  public static int TYPE_DATETIME = 3;
  public static int TYPE_BIGDECIMAL = 4;
  public static int TYPE_MULTILINE_TEXT = 5;
  public static int TYPE_TIME = 7;

  private int nType = TYPE_STRING;

  /**
   * Colours are read once when the renderer is created, so an existing instance keeps the scheme
   * that was active at that time.
   */
  private ColorScheme colorScheme =
      SchemeManager.getInstance().getColorScheme(GUIsettings.
      getColorScheme());

  private ValidatedValue value = null;
  private Color standardForeground = colorScheme.getTableCellForeground();
  private Color standardBackground = colorScheme.getTableCellBackground();
  private Color selectedBackground = colorScheme.
      getTableCellSelectionBackground();
  private Color selectedForeground = colorScheme.
      getTableCellSelectionForeground();
  private Color focusBackground = colorScheme.getTableCellFocusBackground();
  private Color focusForeground = colorScheme.getTableCellFocusForeground();
  private Color errorForeground = new Color(180, 0, 0);
  private Color errorBackground = new Color(255, 255, 160);
  /**
   * Background for error cells when the renderer is not editable; a darker tone than the editable
   * error background.
   */
  private Color errorBackgroundNoneditable = new Color(224, 224, 160);
  private boolean bError = false;
  private boolean bEditable = false;
  /**
   * Set only by setBold; setValue keeps the bold style when it rebuilds the font.
   */
  private boolean bBold = false;
  /**
   * Groups every three digits and always shows two decimals, so 1234567.5 becomes 1,234,567.50
   * with English-locale symbols. The separators actually used are those of the default locale, set
   * in the constructor.
   */
  private DecimalFormat decForm = new DecimalFormat("##,###,###,##0.00");
  private SimpleDateFormat dateForm = new SimpleDateFormat("dd.MM.yyyy");
  private SimpleDateFormat dateTimeForm = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

  public JTextFieldForValCelRenderer(int nType) {
    super();
    this.nType = nType;
    setBorder(null);
    setFocusable(true);
    setRequestFocusEnabled(true);
    setOpaque(false);

    // Seperatoren im DecFormat
    DecimalFormatSymbols decFormSymbols = new DecimalFormatSymbols();
    decFormSymbols.setDecimalSeparator(',');
    decFormSymbols.setGroupingSeparator('.');
    decForm.setDecimalFormatSymbols(decFormSymbols);
    // überschreibe die Symbole grundsätzlich mit der Voreinstellung
    decForm.setDecimalFormatSymbols(new DecimalFormatSymbols());

    // Numbers, big decimals, dates, date-times and times are right-aligned; strings and multiline
    // text are left-aligned.
    if (nType == TYPE_NUMBER || nType == TYPE_BIGDECIMAL ||
        nType == TYPE_DATE || nType == TYPE_DATETIME ||
        nType == TYPE_TIME) {
      setHorizontalAlignment(SwingConstants.RIGHT);
    }
    else {
      setHorizontalAlignment(SwingConstants.LEFT);
    }
    setBackground(SystemColor.window);
    // bBold is always false at this point, so the font set in the constructor is plain.
    int nBold = Font.PLAIN;
    if (bBold) {
      nBold = Font.BOLD;
    }
    if (nType != TYPE_STRING && nType != TYPE_DATE && nType != TYPE_DATETIME) {
      setFont(new Font("Monospaced", nBold, GUIsettings.getSystemFontSize()));
    }
    else {
      setFont(new Font(GUIsettings.getSystemFontName(), nBold, GUIsettings.getSystemFontSize()));
    }
  }

  public void setValue(ValidatedValue value) {
    this.value = value;
    // Text and tooltip are cleared first, so a null value, as clear passes, leaves an empty cell
    // with no tooltip.
    setText("");
    setToolTipText(null);
    if (value != null) {
      if (nType == TYPE_BIGDECIMAL) {
        if (value.getValue() == null) {
          // A null big decimal is written back into the value as 0.00, so the cell shows 0.00 and
          // the ValidatedValue itself is changed.
          value.setValue(new BigDecimal("0.00"));
        }
        try {
          Object oValue = value.getValue();
          if( oValue instanceof ValidatedValue ) {
          	System.out.println("doppelte ValidatedValue!!!");
          }

          // Any object that is not a BigDecimal, such as a number held as a string, is shown
          // through String.valueOf without formatting.
          if (oValue instanceof BigDecimal) {
            BigDecimal decValue = (BigDecimal) oValue;
            String sFormattedValue = decForm.format(decValue);
            setText(sFormattedValue);
          }
          else {
            setText(String.valueOf(oValue));
          }
        }
        catch (Exception ex) {
          setText(String.valueOf(value.getValue()));
          System.out.println("Exception setValue BigDecimal: " + ex.getMessage());
        }
      }
      else if (nType == TYPE_DATE) {
        if (value == null) {
          setText("");
        }
        else if (value.getValue() == null) {
          setText("");
        }
        else {
          try {
            Object oValue = value.getValue();
            if (oValue instanceof Date) {
              Date dValue = (Date) oValue;
              // A Date at epoch millisecond 0 is shown blank and treated as no date.
              if (dValue.getTime() == 0) {
                setText("");
              }
              else {
                String sFormattedValue = dateForm.format(dValue);
                setText(sFormattedValue);
              }
            }
            else {
              setText(String.valueOf(oValue));
            }
          }
          catch (Exception ex) {
            setText(String.valueOf(value.getValue()));
            System.out.println("Exception setValue Date: " + ex.getMessage());
          }
        }
      }
      else if (nType == TYPE_DATETIME) {
        if (value == null) {
          setText("");
        }
        else if (value.getValue() == null) {
          setText("");
        }
        else {
          try {
            Object oValue = value.getValue();
            if (oValue instanceof Date) {
              Date dValue = (Date) oValue;
              if (dValue.getTime() == 0) {
                setText("");
              }
              else {
                String sFormattedValue = dateTimeForm.format(dValue);
                setText(sFormattedValue);
              }
            }
            else {
              setText(String.valueOf(oValue));
            }
          }
          catch (Exception ex) {
            setText(String.valueOf(value.getValue()));
            System.out.println("Exception setValue Date: " + ex.getMessage());
          }
        }
      }
      else {
        // For all other types, a null is replaced inside the value by an empty string before it is
        // displayed.
        if (value.getValue() == null) {
          value.setValue(new String(""));
        }
        setText(value.getValue().toString());
      }
      // The colours set here remain, but the font rebuild at the end of this method replaces the
      // italic style that setError applies to errors.
      setError(value.getError());
      String sErrorText = value.getErrorText();
      if (sErrorText != null && sErrorText.length() > 0) {
        setToolTipText(sErrorText);
      }
    }
    int nBold = Font.PLAIN;
    if (bBold) {
      nBold = Font.BOLD;
    }
    if (nType != TYPE_STRING && nType != TYPE_DATE && nType != TYPE_DATETIME) {
      setFont(new Font("Monospaced", nBold, GUIsettings.getSystemFontSize()));
    }
    else {
      setFont(new Font(GUIsettings.getSystemFontName(), nBold, GUIsettings.getSystemFontSize()));
    }
  }

  /**
   * Error cells keep their error colours; otherwise the normal state is restored and then
   * overridden with the selection colours.
   */
  public void selected() {
    if (!bError) {
      setError(bError);
      setBackground(selectedBackground);
      setForeground(selectedForeground);
    }
    else {
      setError(bError);
    }
  }

  /**
   * Restores the normal or error look by replaying the current error flag.
   */
  public void deselected() {
    setError(bError);
  }

  public void focusGained() {
    if (!bError) {
      setError(bError);
      setBackground(focusBackground);
      setForeground(focusForeground);
    }
    else {
      setError(bError);
    }
  }

  public void focusLost() {
    setError(bError);
  }

  /**
   * Error state means an italic font, dark red text, and a yellow background whose shade depends
   * on editability. The normal state takes its font style from the value, keeping plain when value
   * is null or getFontStyle throws; it uses the system window colour when editable and the
   * scheme's cell background otherwise.
   */
  public void setError(boolean bError) {
    this.bError = bError;
    if (bError) {
      Font font = getFont();
      Font newFont = new Font(font.getName(), Font.ITALIC, font.getSize());
      setFont(newFont);
      setForeground(errorForeground);
      if (isEditable()) {
        setBackground(errorBackground);
      }
      else {
        setBackground(errorBackgroundNoneditable);
      }
    }
    else {
      Font font = getFont();
      int nFontStyle = Font.PLAIN;
      try {
        // Throws when no value has been set; the empty catch keeps the plain style.
        nFontStyle = value.getFontStyle();
      }
      catch (Exception ex) {
      }
      Font newFont = new Font(font.getName(), nFontStyle, font.getSize());
      setFont(newFont);
      setForeground(standardForeground);
      if (isEditable()) {
        setBackground(SystemColor.window);
      }
      else {
        setBackground(standardBackground);
      }
    }
  }

  public void clear() {
    setValue(null);
  }
  public void setEditable(boolean bEditable) {
    // Only stores the flag; the colours change at the next setError, selected or focus call.
    this.bEditable = bEditable;
  }

  public boolean isEditable() {
    return bEditable;
  }

  /**
   * Applies bold at once and records it so later setValue calls keep it; a later setError for a
   * valid value resets the style to the value's font style.
   */
  public void setBold() {
    if (nType != TYPE_STRING && nType != TYPE_DATE && nType != TYPE_DATETIME) {
      setFont(new Font("Monospaced", Font.BOLD, GUIsettings.getSystemFontSize()));
    }
    else {
      setFont(new Font(GUIsettings.getSystemFontName(), Font.BOLD, GUIsettings.getSystemFontSize()));
    }
    bBold = true;
  }

}
