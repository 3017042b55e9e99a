/*
 * Shows and edits one datafield's value in a single-line text field beside a label, and keeps the
 * field's text, the base element's data model and the panel's formulas in step. Incoming values
 * pass through the setValue overloads to the base class and are then rendered, with decimals
 * normalized and formatted to two fraction digits. On focus loss the typed text is written back,
 * computed decimals are flagged as overwritten when edited, and formulas are recomputed.
 * setDatafield picks numeric or text styling and, for a matching datasource, adds key and mouse
 * listeners that start lookups. check runs the validations and marks the field as faulty.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.form.view.components.raw.FormTextField;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.jdbcmanager.QueryUtilities;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Implementation of a form element to show a single-line text value
 * The implementation uses a FormTextField to show the value
 * */
public class TextFieldFormElement extends BasicFormElement {

  /**
   * Used only to translate the user-facing error messages built in check and showLookupErrors.
   */
  private Translator translator = Translator.getInstance();
  private FormTextField textField;
  private JXLabel label;
  /**
   * Remembered by the six-argument setValue and passed back whenever the typed text is pushed into
   * the model before a lookup.
   */
  private Object keyValue = null;
  /**
   * Set by the lookup key listener for ordinary keys, and reset on focus gain, at the end of
   * setValue and in clearChangedValues. On focus loss it decides whether a lookup runs.
   */
  private boolean valueChanged = false;
  /**
   * The pattern groups by thousands and always shows exactly two fraction digits, with symbols
   * from the default locale. For example, 1234.5 becomes "1,234.50" under English symbols or
   * "1.234,50" under German ones.
   */
  private DecimalFormat decimalFormat = new DecimalFormat("###,###,###,###,##0.00");
  /**
   * A single shared instance, so setDatafield can remove the same listener it may have added
   * earlier when the field type changes.
   */
  private KeyAdapter numericKeyListener = new NumericKeyListener();
  
  public TextFieldFormElement() {
    // Failures during setup are shown through ErrorHandler instead of being thrown, so the element
    // is still constructed even if init stops partway.
    try {
      init();
    } catch (Exception ex) {
      new ErrorHandler(ex).show();
    }
  }

  /** adds labels and TextField, set the listeners */
  private void init() throws Exception {
    // The label sits in column 0 with weight 0, and the text field in column 1 with weight 1.0, so
    // all extra width goes to the text field.
    setLayout(new GridBagLayout());
    label = new JXLabel();
    label.setText(getLabel());
    textField = new FormTextField();
    add(label, new GridBagConstraints(0,1,1,1,0.0,0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(textField,new GridBagConstraints(1,1,1,1,1.0,0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    textField.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        ((FormPanelPart) getPanelPart()).getFormPanel().getFormFrame().hideAllContextualTaskGroups(textField);
        valueChanged = false;
      }
      
      public void focusLost(FocusEvent e) {
        // Both the first datafield and the panel part are used unconditionally below, so focus
        // loss does nothing without them.
        if (getDatafields()==null || getDatafields().size()==0) {
          return;
        }
        if (getPanelPart()==null) {
          return;
        }
        // The lookup runs only when the user typed something and setDatafield enabled lookup for
        // this field. The text is stored first so the lookup works on what was typed.
        if (valueChanged && textField.getHasLookup()) {
          // value changed by user and lookup -> transfer to data model
          setValue(getDatafields().get(0).getName(), textField.getText()
              , keyValue);
          // perform lookup
          lookup();
        }
        // fetch value of changed field to check if there is a formula
        Datafield datafield = getDatafields().get(0);
        String sValue = textField.getText();
        boolean overwritten = false;
        // A computed decimal counts as overwritten if the user entered something non-empty that
        // differs from the stored value as the field shows it; an unchanged value keeps its flag,
        // and an empty field hands control back to the formula.
        if (datafield.getDataType()==Datafield.TYPE_COMPUTED_DECIMAL) {
          overwritten = true;
          DatafieldValue oldValue = getValues(0).get(0);
          // The old value is formatted exactly as the field displays it, so the text comparison
          // works. For example, stored 12.5 appears as "12.50": entering "12.50" keeps the old
          // flag, "13" sets it, and clearing the field resets it to false.
          String sOldValue = oldValue.getValue() instanceof BigDecimal
              ? decimalFormat.format(((BigDecimal) oldValue.getValue()).doubleValue()) : String.valueOf(oldValue.getValue());
          if (sValue.length()==0 || sValue.equals(sOldValue)) {
            overwritten = sValue.length()>0 && oldValue.getOverwritten();
          }
        }
        // The value is stored for row 0 as the current row, and formulas are recomputed only
        // afterwards so they see the new value.
        setValue(datafield.getName(), sValue, keyValue, 0, true, overwritten);
        ((FormPanelPart) getPanelPart()).computeAllFormulas(0);
        if (datafield.getDataType()==Datafield.TYPE_BIGDECIMAL
            || datafield.getDataType()==Datafield.TYPE_COMPUTED_DECIMAL) {
          if (sValue!=null) {
            // reformat value to fit German or English style
            try {
              // On any formatting exception the text stays as the user typed it.
              sValue = new ElementUtilities().formatDecimalValue(sValue, datafield);
              textField.setText(sValue);
            } catch (Exception ignore) {
              textField.setText(sValue);
            }
          }
        }
      }
    });
    registerMouseAdapter();
  }

  public void setLabel(String sLabel) {
    super.setLabel(sLabel);
    label.setText(sLabel);
  }
  
  /**
   * Applies one named style property. A null value and any unknown name leave the element
   * unchanged.
   */
  void applyProperty(ElementProperty property) {
    String sName = property.getName();
    Object value = property.getValue();
    if (value==null) {
      return;
    }
    if (sName.equals("label")) {
      setLabel((String) value);
    } else if (sName.equals("font-size")) {
      String sValue = String.valueOf(property.getValue());
      if (sValue.length()==0) {
        // An empty font-size falls back to the system font size. Sizes are then scaled and
        // truncated, so 12 at scale 1.5 becomes 18.
        sValue = String.valueOf(GUIsettings.getSystemFontSize());
      }
      try {
        int nFontSize = Integer.parseInt(sValue);
        nFontSize = (int) (nFontSize * GUIsettings.getScale());
        Font font = label.getFont();
        label.setFont(new Font(font.getFamily(), font.getStyle(), nFontSize));
        font = textField.getFont();
        Font newFont = new Font(font.getFamily(), font.getStyle(), nFontSize);
        textField.setFont(newFont);
        
        int fontHeightInPixels = Toolkit.getDefaultToolkit().getFontMetrics(newFont).getHeight();
        // The height is the font's line height plus 8*((100+scale)/100), truncated. At scale 1.0
        // that is 8*1.01 = 8.08, so 8 pixels are added.
        int nPreferredHeight = fontHeightInPixels + (int) (8*((100.0d+GUIsettings.getScale())/100.0d));
        setPreferredSize(new Dimension((int) (label.getPreferredSize().getWidth() + textField.getPreferredSize().getWidth()), nPreferredHeight));
      } catch (Exception ignore) {
        // A non-numeric size is only printed, and the fonts and sizes stay as they were.
        System.out.println(ignore);
      }
    } else if (sName.equals("font-family")) {
      String sFont = String.valueOf(property.getValue());
      // The CSS generic family names are mapped to Java logical font names, and other names go to
      // Font unchanged. Only the label receives the new family; the text field keeps its own.
      if (sFont.equals("sans-serif")) {
        sFont = "SansSerif";
      } else if (sFont.equals("serif")) {
        sFont = "Serif";
      } else if (sFont.equals("monospace")) {
        sFont = "Monospaced";
      }
      Font font = label.getFont();
      Font newFont = new Font(sFont, font.getStyle(), font.getSize());
      label.setFont(newFont);
    } else if (sName.equals("font-weight")) {
      String sValue = String.valueOf(property.getValue());
      if (sValue.length()==0) {
        sValue = "normal";
      }
      try {
        Font font = label.getFont();
        font.getStyle();
        // Matching is case-insensitive, and any unrecognized weight yields a plain font. As with
        // font-family, only the label's style changes.
        int fontWeight = Font.PLAIN;
        if (sValue.toLowerCase().equals("bold-italic")) {
          fontWeight = Font.BOLD | Font.ITALIC;
        } else if (sValue.toLowerCase().equals("bold")) {
          fontWeight = Font.BOLD;
        } else if (sValue.toLowerCase().equals("italic")) {
          fontWeight = Font.ITALIC;
        }
        label.setFont(new Font(font.getFamily(), fontWeight, font.getSize()));
        
        Font testFont = textField.getFont();
        int fontHeightInPixels = Toolkit.getDefaultToolkit().getFontMetrics(testFont).getHeight();
        // The row height comes from the text field's font, not the label's: line height plus
        // 6*((100+scale)/100). Label and text field both get this height, and the element gets 2
        // pixels more.
        int nTextFieldHeight = fontHeightInPixels + (int) (6*((100.0d+GUIsettings.getScale())/100.0d));
        label.setPreferredSize(new Dimension((int) label.getPreferredSize().getWidth(), nTextFieldHeight));
        textField.setPreferredSize(new Dimension((int) textField.getPreferredSize().getWidth(), nTextFieldHeight));
        int nPreferredHeight = nTextFieldHeight + 2;
        setPreferredSize(new Dimension((int) (label.getPreferredSize().getWidth() + textField.getPreferredSize().getWidth()), nPreferredHeight));
      } catch (Exception ignore) {
        System.out.println(ignore);
      }
    } else if (sName.equals("labelwidth")) {
      try {
        // The cast requires the width as a String holding an integer. A wrong type or format is
        // caught and printed. The width is scaled like font sizes, with a minimum height of 17.
        int nWidth = Integer.parseInt((String) value);
        nWidth = (int) (nWidth * GUIsettings.getScale());
        label.setPreferredSize(new Dimension(nWidth, (int) textField.getPreferredSize().getHeight()));
        label.setMinimumSize(new Dimension(nWidth, 17));
      } catch (Exception ex) {
        System.out.println(ex);
      }
    }
  }
  
  void setDatafield(Datafield datafield) {
    super.setDatafield(datafield);
    datafield.getDatasourceName();
    // Editability follows the datafield. The current font size is kept while the family switches
    // to monospaced right-aligned for the three numeric types, or to the system font left-aligned
    // otherwise.
    textField.setEditable(datafield.getEditable());
    int nFontSize = textField.getFont().getSize();
    if (datafield.getDataType()==Datafield.TYPE_NUMBER
        || datafield.getDataType()==Datafield.TYPE_BIGDECIMAL
        || datafield.getDataType()==Datafield.TYPE_COMPUTED_DECIMAL) {
      textField.setFont(new Font("Monospaced", Font.PLAIN, nFontSize));
      textField.setHorizontalAlignment(SwingConstants.RIGHT);
      textField.addKeyListener(numericKeyListener);
    } else {
      textField.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, nFontSize));
      textField.setHorizontalAlignment(SwingConstants.LEFT);
      try {
        textField.removeKeyListener(numericKeyListener);
      } catch (Exception ignore) {}
    }
    // The default is written to row 0 through setValue, so the base element's model holds it and
    // not just the text field.
    if (datafield.getDefaultValue().length() > 0) {
      // set the default value -> get value to set the value for the masters as well
      setValue(datafield.getName(), datafield.getDefaultValue(), null, 0, true);
    }
    // Without datasources no lookup listeners are installed and the field stays a plain input.
    if (getDatasources()==null) return;
    Iterator<Datasource> iDatasources = getDatasources().iterator();
    while (iDatasources.hasNext()) {
      Datasource datasource = iDatasources.next();
      if (datasource.getName().equals(datafield.getDatasourceName())) {
        // Datasource found
        String qualifiedSearchItem = datafield.getDatasourceName().toLowerCase() 
            + "." + datafield.getVisibleValueItem().toLowerCase();
        String globalSearchItem = "global." + datafield.getVisibleValueItem().toLowerCase();
        String simpleSearchItem = datafield.getVisibleValueItem().toLowerCase();
        ArrayList<String> variablesList = new QueryUtilities().getNamedVariables(
            datasource.getQuery(), datafield.getDatasourceName());
        // In debug mode the named variables found in the datasource query are logged under the
        // element's label.
        if (ExsoFormSession.getDebugMode()) {
          StringBuffer sb = new StringBuffer();
          sb.append("Element " + this.getLabel() + ":\r\n");
          Iterator<String> varIterator = variablesList.iterator();
          while (varIterator.hasNext()) {
            sb.append(varIterator.next() + "\r\n");
          }
          sb.append("\r\n");
          ExsoFormSession.addDebugMessage(sb.toString());
        }
        if (variablesList.size()==0
            || variablesList.contains(qualifiedSearchItem) 
            || variablesList.contains(globalSearchItem)
            || variablesList.contains(simpleSearchItem)) {
          textField.setHasLookup(true);
        }
        // These listeners are added for every datasource with a matching name, whether or not
        // lookup was enabled above. Ctrl+Down needs exactly the Ctrl modifier, Tab leaves
        // valueChanged untouched so moving focus is not an edit, and Escape clears dependent data
        // only when checkMasterReference(null) returns true.
        textField.addKeyListener(new KeyAdapter() {
          /*
           * starts a lookup on F2 or Ctrl+Down, marks the value as changed on other keys
           */
          public void keyPressed(KeyEvent e) {
            if (e.getKeyCode()==KeyEvent.VK_F2 
                || (e.getKeyCode()==KeyEvent.VK_DOWN && e.getModifiers()==InputEvent.CTRL_MASK)) {
              setValue(getDatafields().get(0).getName(), textField.getText(), keyValue);
              lookup();
            } else if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
              if (checkMasterReference(null)) {
                // clear corresponding data if this data is a master
                ((FormPanelPart) getPanelPart()).clearCorrespondendingData(getDatafields().get(0));
              }
            } else if (e.getKeyCode()==KeyEvent.VK_TAB) {
              // nothing to do
            } else {
              valueChanged = true;
            }
          }
        });

        textField.addMouseListener(new MouseAdapter() {
          /*
           * starts a lookup when the lookup icon is clicked
           */
          public void mouseClicked(MouseEvent e) {
            Point clickPoint = e.getPoint();
            int nWidth = textField.getWidth();
            // The icon width scales with the GUI, and its side follows the alignment. For a
            // left-aligned field 200 pixels wide at scale 1, only clicks with x above 185 start a
            // lookup.
            int nIconWidth = (int) (14*GUIsettings.getScale());
            // icon position depends on text alignment
            if (textField.getHorizontalAlignment()==SwingConstants.RIGHT) {
              // icon at the left side
              if (clickPoint.getX() < nIconWidth) {
                setValue(getDatafields()
                    .get(0).getName(), textField.getText(), keyValue);
                lookup();
              }
            } else {
              // icon at the right side
              if (clickPoint.getX() > nWidth-nIconWidth - 1) {
                setValue(getDatafields().get(0).getName(), textField.getText(), keyValue);
                lookup();
              }
            }
          }
        });
      }
    }
  }
  
  /**
   * Returns the displayed text, which can differ from the stored model value, for example after a
   * formatted decimal.
   */
  public String getValue() {
    return textField.getText();
  }
  
  public void setValue(String datafieldName, Object value, Object keyValue) {
    setValue(datafieldName, value, keyValue, false);
  }
  
  /**
   * When the name given is the datafield's key name, the value is treated as a key for row 0.
   * Otherwise it is stored as a visible value for row 0 through the five-argument overload.
   */
  public void setValue(String datafieldName, Object value, Object keyValue, boolean overwritten) {
    Datafield datafield = getDatafields().get(0);
    if (datafield.getKeyName().equals(datafieldName)) {
      // the value is set by a lookup with the key value
      setKeyValue(datafieldName, value, 0);
    } else {
      // the value is set by a lookup with the visible value --> call super to fetch key value
      setValue(datafieldName, value, keyValue, 0, true);
    }
  }
  
  public void setValue(String datafieldName, Object value, Object keyValue, int nRowId, 
      boolean current) {
    setValue(datafieldName, value, keyValue, nRowId, current, false);
  }

  public void setValue(String datafieldName, Object value, Object keyValue, int nRowId, 
      boolean current, boolean overwritten) {
    // The base class stores the value first. Then any earlier error marking is cleared and the
    // text is re-rendered from the given value.
    super.setValue(datafieldName, value, keyValue, nRowId, current, overwritten);
    clearErrorText();
    textField.setContentError(false);
    this.keyValue = keyValue;
    Datafield dataField = getDatafields().get(0);
    // Decimal text is normalized before parsing: when both separators occur, the later one is the
    // decimal separator, e.g. both "1.234,5" and "1,234.5" become "1234.5".
    if (dataField.getDataType()==Datafield.TYPE_BIGDECIMAL
        && value instanceof String) {
      String sValue = (String) value;
      if (sValue!=null && sValue.length()>0) {
        // A trailing comma is padded before normalizing, so "12," becomes "12,00" and then
        // "12.00". With a single separator a comma is always decimal: "1,234" parses as 1.234, and
        // "1.234.567" fails to parse.
        if (sValue.endsWith(",")) sValue = sValue + "00";
        int nDec = sValue.indexOf(",");
        int nGroup = sValue.indexOf(".");
        if (nDec > -1 && nGroup > -1) {
          if (nDec > nGroup) {
            // German style
            sValue = sValue.replace(".", "");
            sValue = sValue.replace(",", ".");
          } else {
            // English style - remove grouping separators
            sValue = sValue.replace(",", "");
          }
        } else {
          // no grouping separator, replace decimal separator if any
          sValue = sValue.replace(",", ".");
        }
        try {
          // Formatting goes through double and the two-digit pattern, so digits beyond double
          // precision or past two places are rounded away in the display.
          BigDecimal decValue = new BigDecimal(sValue);
          String sNewValue = decimalFormat.format(decValue.doubleValue());
          textField.setText(sNewValue);
        } catch(Exception ex) {
          if (ExsoFormSession.getDebugMode()) {
            ExsoFormSession.addDebugMessage("Couldn't build decimal value from '" + sValue + "'!\r\n" + ex);
          }
          // Unparsable input is shown as the normalized text and the field is flagged as faulty.
          textField.setText(sValue);
          textField.setContentError(true);
        }
      }
    } else if (value instanceof BigDecimal) {
      textField.setText(decimalFormat.format(((BigDecimal) value).doubleValue()));
    } else {
      // Other types are shown with String.valueOf; a null value appears as an empty field.
      textField.setText(value==null ? "" : String.valueOf(value));
    }
    // Reset last so that values set by code or by lookups do not count as user edits.
    valueChanged = false;
  }
  
  public void clearData() {
    super.clearData();
    // The text is cleared too, so the display matches the data the base class has emptied.
    textField.setText("");
  }
  
  public JComponent getTextComponent() {
    return textField;
  }
  
  public boolean check() {
    return check(false);
  }
  
  /**
   * Runs the base check first, then the datafield rules in a fixed order: default value,
   * non-empty, decimal syntax, maximum length, key value, and finally lookup errors. Each failing
   * rule adds its own error text.
   */
  public boolean check(boolean softCheck) {
    clearErrorText();
    textField.setContentError(false);
    boolean bCheck = super.check();
    if (!bCheck) {
      textField.setContentError(true);
    }
    if (getDatafields() != null && getDatafields().size() > 0) {
      Datafield datafield = getDatafields().get(0);
      // When a default exists, an empty field is filled with it and the method returns the base
      // result at once, as it does when the text equals the default. Every later rule is skipped
      // in both cases.
      if (datafield.getDefaultValue()!=null && datafield.getDefaultValue().length()>0) {
        // if the value is empty, set the default value
        String sValue = textField.getText();
        if (sValue==null || sValue.length()==0) {
          textField.setText(datafield.getDefaultValue());
          return bCheck;
        } else if (sValue.equals(datafield.getDefaultValue())) {
          return bCheck;
        }
      }
      if (!datafield.getNullable() 
           && (textField.getText()==null || textField.getText().length()==0)) {
        textField.setContentError(true);
        addErrorText(translator.translate("Inhalt darf nicht leer sein."));
        bCheck = false;
      }
      if (datafield.getDataType()==Datafield.TYPE_BIGDECIMAL) {
        String sValue = textField.getText();
        if (sValue!=null && sValue.length()>0) {
          try {
            // check if input value is correct decimal number
            int nDec = sValue.indexOf(",");
            int nGroup = sValue.indexOf(".");
            if (nDec > -1 && nGroup > -1) {
              if (nDec > nGroup) {
                // German style
                sValue = sValue.replace(".", "");
                sValue = sValue.replace(",", ".");
              } else {
                // English style - remove grouping separators
                sValue = sValue.replace(",", "");
              }
            } else {
              // no grouping separator, replace decimal separator if any
              sValue = sValue.replace(",", ".");
            }
            BigDecimal decValue = new BigDecimal(sValue);
            decimalFormat.format(decValue.doubleValue());
          } catch(Exception ex) {
            if (ExsoFormSession.getDebugMode()) {
              ExsoFormSession.addDebugMessage("Couldn't build decimal value from '" + sValue + "'!\r\n" + ex);
            }
            textField.setContentError(true);
            addErrorText(translator.translate("Eingabe ist keine Dezimalzahl."));
            bCheck = false;
          }
        }
      }
      // Check if length of entered value fits to max length of the field
      String sText = textField.getText();
      // A maximum length of 0 means no limit. Text of 12 characters against a maximum of 10 fails,
      // and the message reports both numbers.
      if (sText!=null && sText.length()>0
          && datafield.getMaxLength()!=0 && sText.length() > datafield.getMaxLength()) {
        textField.setContentError(true);
        addErrorText(translator.translate("Inhalt zu lang") + " (" + String.valueOf(sText.length())
        + ", " + translator.translate("erlaubt") + " " + String.valueOf(datafield.getMaxLength()) + ")");
        bCheck = false;
      }
      // Check if key value is set
      if (datafield.getKeyName()!=null && datafield.getKeyName().length()>0) {
        Vector<DatafieldValue> valueVector = getValues(0);
        if (valueVector!=null && valueVector.size()>0) {
          DatafieldValue value =  valueVector.firstElement();
          if (value.getKeyValue()==null || String.valueOf(value.getKeyValue()).length()==0) {
            // Error -> check if error is solved by doing a second lookup
            boolean bError = fetchKeyValueByVisibleValue(datafield.getName(), 0);
            if (bError) {
              textField.setContentError(true);
              bCheck = false;
            }
          }
        }
      }
    }
    // Any lookup error recorded for the current row fails the check, and the error text lists the
    // affected datafield names separated by spaces.
    if (getLookupErrors(getCurrentRowId())!=null) {
      ArrayList<String> errorList = getLookupErrors(getCurrentRowId());
      if (errorList.size() > 0) {
        bCheck = false;
        StringBuffer sbDatafields = new StringBuffer();
        sbDatafields.append(translator.translate("Problem beim Lookup, Datenfeld(er) "));
        Iterator<String> errorIterator = errorList.iterator();
        while (errorIterator.hasNext()) {
          sbDatafields.append(errorIterator.next());
          sbDatafields.append(" ");
        }
        addErrorText(sbDatafields.toString());
        textField.setContentError(true);
      }
    }
    
    if (!bCheck) {
      // The collected error text becomes the tooltip only on failure. A successful check does not
      // reset the tooltip here.
      textField.setToolTipText(getErrorText());
    }
    return bCheck;
  }
  
  /**
   * Adds the same lookup message as check without returning a result. When there are no lookup
   * errors, it clears the faulty marking even if another rule had set it.
   */
  public void showLookupErrors() {
    if (getLookupErrors(getCurrentRowId())!=null) {
      ArrayList<String> errorList = getLookupErrors(getCurrentRowId());
      if (errorList!=null && errorList.size() > 0) {
        StringBuffer sbDatafields = new StringBuffer();
        sbDatafields.append(translator.translate("Problem beim Lookup, Datenfeld(er) "));
        Iterator<String> errorIterator = errorList.iterator();
        while (errorIterator.hasNext()) {
          sbDatafields.append(errorIterator.next());
          sbDatafields.append(" ");
        }
        addErrorText(sbDatafields.toString());
        textField.setContentError(true);
      } else {
        if (textField.getContentError()) {
          // lookup ok now -> remove error
          textField.setContentError(false);
        }
      }
    } else {
      // no lookup -> if error, clear it
      if (textField.getContentError()) {
        textField.setContentError(false);
      }
    }
  }

  /**
   * adds mouse motion listener
   */
  public void addMouseMotionListener(MouseMotionListener listener) {
    super.addMouseMotionListener(listener);
    // The label is registered too, so motion over the label reaches the listener as well as motion
    // over the element.
    label.addMouseMotionListener(listener);
  }

  /**
   * sets value changed to false so that the lookup won't be started next time
   * @param nRowId row id of the values to be cleared
   */
  public void clearChangedValues(int nRowId) {
    // The row id is ignored because a single flag serves the whole element.
    valueChanged = false;
  }
  
  /**
   * Return the component to set focus to the element
   */
  public Component getFocusableComponent() {
    // Focus requests for the element go straight to the text field, not to the surrounding panel.
    return textField;
  }

}
