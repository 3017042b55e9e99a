/*
 * A Swing text field that enforces per-type input rules and can offer a database lookup or a
 * calendar popup for picking values. Keystrokes are filtered while typing, and checkIt runs the
 * full chain of checks whenever Enter is pressed, focus is about to move, or a value getter is
 * called. The chain covers length, integer, date or decimal format with bounds, required input,
 * prefix, pattern, lookup match and uniqueness. The outcome lives in the bError and sErrorText
 * fields and shows as italic error-coloured text, a tinted background and the tooltip. The
 * bIsValidated and bLookupSuccessful flags let later calls skip re-validation until a key press
 * clears them, and lookup results can be pushed into a second field or a table cell.
 */
package com.jaltelio.swingx;

import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.sqltools.InputLookupValidator;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * JTextField that validates its input by type, length, pattern and lookup queries.
 *
 */
public class JValidatedTextField
  extends JTextField {
  /**
   * Type codes stored in nType; jbInit reads them once to pick alignment, tooltip and font, while
   * checkIt, lookup and the value getters branch on them on every call.
   */
  static public int    TYPE_STRING         = 0;     // Type String
  static public int    TYPE_NUMBER         = 1;     // Type Number (allows digits only)
  static public int    TYPE_DATE           = 2;     // Type Date
  static public int    TYPE_DATETIME       = 3;     // Type Date-Time
  static public int    TYPE_BIGDECIMAL     = 4;     // Type BigDecimal  
  static public int    TYPE_MULTILINE_TEXT = 5;     // Type Multiline Text
  static public int    TYPE_TIME           = 7;     // like TYPE_DATETIME, only time values  
  /**
   * Lookup modes stored in nLookupMode decide which columns of a chosen lookup row, or of an exact
   * validation match, land in this field, in the key value or in the second field.
   */
  static public int    LOOKUP_MODE_FIRST_VALUE = 0; // In this mode the first value of an SQL-Lookup will be used for display and validation of this field in itself.
  /** In this mode the first column of an SQL-Lookup will be used as internal key (numeric, Integer) and the second column will be used for display and validation in itself.*/ 
  static public int    LOOKUP_MODE_FIRST_KEY_SECOND_VALUE = 1;  
  /** In this mode the first column will be used for this JValidatedTextField and the the second column will be used for the next JValidatedTextField.*/
  static public int    LOOKUP_MODE_FIRST_THIS_SECOND_OTHER = 2; 
  private int          nType = TYPE_STRING;
  private int          nLookupMode = LOOKUP_MODE_FIRST_VALUE;
  /**
   * Text that focusGained, clear and checkPrefix keep at the start of the field; with an empty
   * prefix nothing is inserted and checkIt skips the prefix check.
   */
  private String       sPrefix = new String();
  /**
   * When non-empty, lookup and checkIt pass the typed value under this parameter name; otherwise
   * they fall back to the positional nParameterNumber.
   */
  private String       sParameterName = new String();
  private int          nParameterNumber = 0;              // could be set to primitive index of this value in the query (e.g. for validation)
  private String       sKeyParameterName = new String();  
  /**
   * Extra named parameters forwarded to every lookup, key lookup and unique query; a second put
   * under the same name replaces the earlier value, and as a Hashtable it rejects null names and
   * values.
   */
  private Hashtable    ht_parameter = new Hashtable(); // store additional parameters from other lookup fields or any other values
  /**
   * Maximum text length; 0 turns off both the live check on key release and the length check in
   * checkIt.
   */
  private int          nLength = 0;
  /**
   * Pattern whose length the input must match exactly and whose '#' positions must hold digits; an
   * empty pattern disables the check.
   */
  private String       sPattern = "";
  private boolean      nullable = true;
  /**
   * When false, typed spaces are swallowed in keyTyped; text set from code is not filtered.
   */
  protected boolean    blanksAllowed = true;
  private String       sName = new String("");
  /**
   * Captured in jbInit from the initial foreground so setError(false) can restore it.
   */
  private java.awt.Color standardForeground = null;
  private java.awt.Color errorForeground = new Color(180, 0, 0);
  private java.awt.Color focusBackground = new Color(230, 255, 230);
  private java.awt.Color errorBackground = new Color(255, 255, 160);
  private java.awt.Color errorBackgroundNoneditable = new Color(224, 224, 160);
  private InputVerifier inputVerifier;
  /**
   * Default-locale formats used to parse and reformat dates; privateDateTimeFormat is only the
   * second attempt in valueAsDate when dateTimeForm cannot parse the text.
   */
  private DateFormat dateForm = DateFormat.getDateInstance();
  private DateFormat dateTimeForm = DateFormat.getDateTimeInstance();
  private SimpleDateFormat privateDateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
  /**
   * Last error state applied by setError; getError and getValidatedValue report it.
   */
  private boolean bError = false;
  /**
   * Key chosen in LOOKUP_MODE_FIRST_KEY_SECOND_VALUE; -1 means unset, which getKeyValue flags as
   * an error and setVisibleValueByKeyValue rejects, while clear sets it to 0.
   */
  private int nKey = -1;
  /**
   * Characters keyTyped lets through for number, date, date-time and decimal fields: digits, dot,
   * comma, minus, colon, apostrophe, plus, backspace (char 8) and percent.
   */
  private char[]        cNum = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ',', '-', ':', '\'', '+', (char)8, '%' };
  private Datasource    datasource = null;
  /**
   * Grouped two-decimal format used to display decimals and as the parsing fallback when plain
   * BigDecimal construction fails; its symbols are set in jbInit.
   */
  private DecimalFormat decForm = new DecimalFormat("##,###,###,##0.00");
  private String    sLookupQuery = new String(); // SQL for Table or other values to choose
  private String    sUniqueQuery = new String(); // SQL to check for uniqueness of value in the data table / e.g. "select username from clear.users where [input] = ?"
  private String    sKeyLookupQuery = new String();
  /**
   * Text saved at the start of lookup so a cancelled dialog can put it back.
   */
  protected String  sOriginalValue = null;
  private JValidatedTextField jvtf_second = null;
  private JTable tableForSecond = null;
  /**
   * Set after a clean checkIt or by setValidatedText; while true, checkIt returns at once. Any key
   * press other than the lookup keys resets it, and so does clear.
   */
  private boolean   bIsValidated = false;
  /**
   * True after a confirmed lookup or setValidatedText; while true, the input verifier skips
   * checkIt.
   */
  private boolean   bLookupSuccessful = false;
  /**
   * Row cap handed to the lookup window only when positive.
   */
  private int       nRowLimit = -1;
  /**
   * Allowed distance in years from the current year for parsed dates; -1 disables the range check.
   */
  private int       rangeOfYears = -1;
  /**
   * Found lazily in lookup by walking up the parent chain; used as the dialog owner and for
   * switching wait cursors.
   */
  private JFrame    parentFrame = null;
  private JInternalFrame parentInternal = null;
  /**
   * Value exempt from the unique query; checkIt skips the database check when the text equals it.
   */
  private String    sUniqueCheckedValue = new String(); // stores the value that has already got a unique check.
  /**
   * Bounds: the BigDecimal pair is checked for decimal fields in checkIt, the int pair for number
   * fields in checkIntegerFormat, where 0 means no bound; getMinValue and getMaxValue prefer the
   * BigDecimal value when set.
   */
  private BigDecimal decMaxValue = null;
  private BigDecimal decMinValue = null;
  private int nMaxValue = 0;
  private int nMinValue = 0;
  /**
   * Passed to dateForm only for the one parse in checkDateFormat, after which the format is set
   * back to lenient.
   */
  private boolean   bLenient = true; // default = more lenient
  /**
   * With this flag the field stays disabled until setParameterAndValue has collected enough named
   * parameters for the lookup query.
   */
  private boolean   bDisabledUntilParametersSet = false;
  /**
   * Number of '?' markers tallied by setLookupQuery; drives the enabling rule in
   * setParameterAndValue.
   */
  private int       nParameterCounter = 0;
  private boolean   bEnableUpperCaseSearch = false;
  /**
   * Minimum text length before lookup opens the window; 0 disables the limit.
   */
  private int          nMinimalSearchStringLength = 0;
  /**
   * Message of the check that last wrote it; checks mostly overwrite it in order, so after several
   * failures it normally holds the latest one.
   */
  private String sErrorText = new String();
  /**
   * Alias of this, handed to the calendar window from inside lookup.
   */
  private JValidatedTextField thisValidatedTextField = this;
  /**
   * Icons painted at the edge of the field: the search icon when a lookup query is set, the
   * calendar icon for date fields, each with a highlighted variant while the mouse is over the hot
   * zone.
   */
  protected Image searchImage = MyImage.getImage("suchekl.gif");
  protected Image calImage = MyImage.getImage("kalenderkl.gif");
  protected Image searchImageHighlighted = MyImage.getImage("sucheklhl.gif");
  protected Image calImageHighlighted = MyImage.getImage("kalenderklhl.gif");
  protected boolean   bHighlighted = false;
  /**
   * When false, checkIt skips the lookup match, and keyTyped stops filtering characters in
   * lookup-backed numeric and date fields so free search text can be typed.
   */
  protected boolean   bValidateLookup = true;
  /**
   * When true, a confirmed lookup replaces the text with its iterated successor; see iterate.
   */
  protected boolean   bNumericIterator = false;

  /**
   * @param nType  one of the TYPE_xyz values.
   */
  public JValidatedTextField (int nType,
                              int nLength,
                              String sPattern) {
    // Type, length and pattern must be assigned before jbInit, because jbInit reads nType to
    // choose alignment, tooltip and font.
    this.nType = nType;
    this.nLength = nLength;
    this.sPattern = sPattern;
    try {
      // Any exception thrown during setup is discarded, leaving the field with whatever listeners
      // were registered before it.
      jbInit();
    } catch (Exception e) {}
  }

  public JValidatedTextField (int nType) {
    this (nType, 0, "");
  }

  public JValidatedTextField () {
    // Type 0 is TYPE_STRING, with no length limit and no pattern.
    this (0, 0, "");
  }

  /**
   * Registers the mouse, focus, action, property and key listeners plus the input verifier, and
   * sets alignment, tooltip, colours and font from nType; a later setType does not redo these
   * settings.
   */
  private void jbInit() {
    this.setFocusable (true);        
    this.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        this_mouseMoved(e);
      }
    });
    this.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        this_mouseClicked(e);
      }
      public void mouseExited(MouseEvent e) {
        this_mouseExited(e);
      }
    });        
    setRequestFocusEnabled(true);
    DecimalFormatSymbols decFormSymbols = new DecimalFormatSymbols();
    decFormSymbols.setDecimalSeparator(',');
    decFormSymbols.setGroupingSeparator('.');
    decForm.setDecimalFormatSymbols(decFormSymbols);
    decForm.setDecimalFormatSymbols(new DecimalFormatSymbols());

    // setting right alignment for numbers:
    if (nType == TYPE_NUMBER || nType == TYPE_BIGDECIMAL) {
      this.setHorizontalAlignment(SwingConstants.RIGHT);      
    } else {
      this.setHorizontalAlignment(SwingConstants.LEFT);      
    }
    
    // Date fields get a tooltip showing today's date in the expected format; plain date fields
    // also accept +/- n days.
    if (nType == TYPE_DATE) {
      setToolTip("Datumsformat: " + dateForm.format(new Date(System.currentTimeMillis())) + " oder +/- n Tage");
    } else if (nType == TYPE_DATETIME) {
      setToolTip("Datumsformat: " + dateTimeForm.format(new Date(System.currentTimeMillis())));
    }

    // Saved before any error styling so setError(false) can return to it.
    standardForeground = this.getForeground();
    // Read-only fields get a pale green background, the same colour used again in setError,
    // focusLost, setEditable and the editable property listener.
    if (this.isEditable()) {
      this.setBackground(UIManager.getColor("TextField.background"));
    } else {
      this.setBackground(new Color(240, 255, 240));
    }

    // Text and date fields use the system font; numeric types use a monospaced font of the same
    // size so digits line up.
    if (nType == TYPE_STRING || nType == TYPE_DATE || nType == TYPE_DATETIME) {
      this.setFont(GUIsettings.getSystemFont());      
    } else {
      this.setFont(new Font ("Monospaced", Font.PLAIN, GUIsettings.getSystemFontSize()));
    }
    addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusGained(FocusEvent e) {
        this_focusGained(e);
      }
      public void focusLost(FocusEvent e) {
        this_focusLost(e);
      }
    });
    // The verifier validates whenever focus tries to leave but always allows the move; see
    // ValidatingInputVerifier.
    setInputVerifier(new ValidatingInputVerifier());
    // Enter fires an action event, and so does fireActionPerformed after a lookup; both end in
    // checkIt.
    addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        this_actionPerformed(e);
      }
    });
    addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        this_propertyChange(e);
      }
    });
    addKeyListener(new java.awt.event.KeyAdapter() {
      // F2 or Ctrl+Down opens the lookup; any other key clears the validated and lookup flags so
      // the next checkIt runs every check again.
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F2 ||
            (e.getKeyCode() == KeyEvent.VK_DOWN && e.getModifiers() == InputEvent.CTRL_MASK)) {
          lookup();
        } else {
          setValidated (false);
          setLookupSuccessfull(false);
        }
      }
      public void keyTyped(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ALT) {
          setFocusToNextComponent();
        } else if (e.getKeyChar() == ' ') {
          if (!blanksAllowed) {
            e.consume();
          }
        } else {
          // Any typed character invalidates an earlier validation result.
          bIsValidated = false;
          char c;
          // Filtering applies to number, date, date-time and decimal fields; string, multiline and
          // time fields accept any character.
          if (nType == TYPE_NUMBER ||
              nType == TYPE_DATE   ||
              nType == TYPE_DATETIME ||
              nType == TYPE_BIGDECIMAL) {
            c = e.getKeyChar();
            boolean bNum = false;
            // '$' empties the field back to the prefix, resets the key and flags, and is itself
            // swallowed.
            if (c == '$') {
              clear();
              e.consume();
            }
            for (int i = 0; i < cNum.length; i++) {
              if (c == cNum[i]) {
                bNum = true;
                break;
              }
            }
            // Characters outside cNum are dropped unless the field has a lookup query and lookup
            // validation is off, in which case free text is allowed for searching.
            if (!bNum) {
              // if a query is set, normal (non-numeric) input is allowed
              if (getLookupQuery().length() <=0 || getValidateLookups()) { 
                e.consume();
              }
            }
          }
        }
      }
      // Length is rechecked on every key release so an over-long text is flagged while typing,
      // before any checkIt runs.
      public void keyReleased(KeyEvent e) {
          if (nLength > 0) {
            checkLength(null);
        }
      }
    });

  }

  /**
   * Stores the name in a field of its own, so getName returns this value and an unset name reads
   * as an empty string.
   */
  public void setName (String sName) {
    this.sName = sName;
  }

  public String getName () {
    return this.sName;
  }

  /**
   * Applies or clears the error look: on error an italic font with the error foreground and the
   * error background (a separate tint when read-only); otherwise a plain font, the saved
   * foreground and the normal or read-only background. Font family and size are kept.
   */
  private void setError(boolean bError) {
    this.bError = bError;
    if (bError) {
      Font font = getFont();
      Font newFont = new Font(font.getName(), Font.ITALIC, font.getSize());
      this.setFont (newFont);
      this.setForeground (errorForeground);
      if (isEditable()) {
        this.setBackground (errorBackground);
      } else {
        this.setBackground (errorBackgroundNoneditable);        
      }
    } else {
      Font font = getFont();
      Font newFont = new Font(font.getName(), Font.PLAIN, font.getSize());
      this.setFont(newFont);
      this.setForeground(standardForeground);
      if (isEditable()) {
        this.setBackground(UIManager.getColor("TextField.background"));
      } else {
        this.setBackground(new Color(240, 255, 240));
      }
    }
  }

  /**
   * Changing the type later affects validation, lookup and painting, but not the alignment, font
   * or tooltip chosen in jbInit.
   */
  public void setType (int nType) {
    this.nType = nType;
  }

  public void setRowLimit (int nRowLimit) {
    this.nRowLimit = nRowLimit;
  }

  public void setMinimalSearchStringLength (int nMinimalSearchStringLength) {
    this.nMinimalSearchStringLength = nMinimalSearchStringLength;
  }

  public void setRangeOfYears (int rangeOfYears) { 
    this.rangeOfYears = rangeOfYears;
  }

  /**
   * Runs checkIt first, which may rewrite the text through date reformatting, prefix insertion or
   * decimal reformatting, and returns the text as it stands afterwards, valid or not.
   */
  public String getValue() {
	checkIt(this);
    String sValue = getText();
    
    repaint();  
    return sValue;
  }

  /**
   * Liefert den Inhalt als BigDecimal. Fehler bei nicht-numerischem Inhalt oder bei anderem Type.
   * @return value als BigDecimal
   */
  public BigDecimal getDecimalValue() throws Exception {
	// Validation runs first, but its result is not consulted here; only the type decides whether a
	// value is returned, and unparsable text makes valueAsDecimal throw.
	checkIt(this);  
    BigDecimal decValue = new BigDecimal ("0.00");
    if (nType == TYPE_BIGDECIMAL) {
        decValue = valueAsDecimal();
    } else {
        throw new Exception ("DecimalValue wird nur bei TYPE_BIGDECIMAL geliefert!");
    }
    return decValue;
  }

  /**
   * Empty text yields 0.00. Otherwise a plain BigDecimal string such as 1299.5 is taken as is,
   * keeping its own scale of 1; anything else goes through decForm and comes back rounded
   * half-down to two places.
   */
  private BigDecimal valueAsDecimal() throws Exception {
      BigDecimal decValue = new BigDecimal ("0.00");
      String sValue = getText();
      if (sValue.length() == 0) {
          return decValue;
      }
      try { // primary BigDecimal creation method - the value is given in a norm format like 1299.00
          decValue = new BigDecimal (sValue);
      } catch (Exception ex_decimal) { // as fallback we try the number formatting method
          try {
              String sTest = sValue.substring(0, 1);
              Number nValue = decForm.parse(sValue);
              decValue = new BigDecimal(nValue.doubleValue());
              decValue = decValue.setScale(2, BigDecimal.ROUND_HALF_DOWN);
          } catch (Exception ex) {
              throw new Exception("DecimalValue kann nicht gebildet werden: \r\n" + ex.getMessage());
          }
      }
      return decValue;
  }

  public Date getDateValue() throws Exception {
	// For date fields checkIt rewrites the text into dateForm's format first, which is what lets
	// valueAsDate parse inputs like +3 or 1,2,94.
	checkIt(this);  
    Date dValue = new Date (System.currentTimeMillis());
    if (nType == TYPE_DATE || nType == TYPE_DATETIME) {
        dValue = valueAsDate();
    } else {
        throw new Exception ("DateValue wird nur bei TYPE_DATE und TYPE_DATETIME geliefert (hier: " +
                             String.valueOf(nType) +
                             ")");
    }
    return dValue;
  }

  /**
   * Date-time text is tried with the locale date-time format, then with the fixed day.month.year
   * hour:minute pattern; date text is tried only with the locale date format. Failures become a
   * checked Exception carrying the parser's message.
   */
  private Date valueAsDate() throws Exception {
      Date dValue = new Date (0);
      if (nType == TYPE_DATETIME) {
          try {
              dValue = dateTimeForm.parse(getText());
          } catch (Exception ex) {
              try {
                  dValue = privateDateTimeFormat.parse(getText());
              } catch (Exception ex2) {         
                  throw new Exception ("DateValue kann nicht gebildet werden: \r\n" + ex2.getMessage());
              }
          }
      } else {
          try {
              dValue = dateForm.parse(getText());
          } catch (Exception ex) {
              throw new Exception ("DateValue kann nicht gebildet werden: \r\n" + ex.getMessage());            
          }
      }
      return dValue;
  }

  /**
   * Writes the value through decForm, so the field shows the grouped two-decimal form; any type
   * other than TYPE_BIGDECIMAL throws.
   */
  public void setDecimalValue(BigDecimal decValue) throws Exception {
      if (nType == TYPE_BIGDECIMAL) {
          setText(decForm.format(decValue));
      } else {
              throw new Exception("DecimalValue wird nur bei TYPE_BIGDECIMAL geliefert!");
      }
  }

  public void setDateValue(Date dValue) throws Exception {
      // The range test admits exactly TYPE_DATE and TYPE_DATETIME, whose codes are 2 and 3.
      if (nType >= TYPE_DATE && nType <= TYPE_DATETIME) {
          String sText = new String();
          if (nType == TYPE_DATE) {
              try {
                 sText = dateForm.format(dValue);
              } catch (Exception ex) {
                  throw new Exception ("Exception setting date value: " + ex.getMessage());
              }
          } else {
              try {
                 sText = dateTimeForm.format(dValue);
              } catch (Exception ex) {
                  throw new Exception ("Exception setting datetime value: " + ex.getMessage());
              }            
          }
          setText(sText);
      } else {
          throw new Exception ("DateValue kann nur bei TYPE_DATE und TYPE_DATETIME gesetzt werden!");
      }
  }

  /**
   * The unique check in the database is only made, if a query is set.
   * In certain cases the unique check can be avoided, e.g. if the value is independently valid and therefor unique.
   * By giving the value into this textfield an unique check is avoided for exactly this value.
   */
  public void setUniqueCheckedValue (String sUniqueCheckedValue) {
      this.sUniqueCheckedValue = sUniqueCheckedValue;
  }

  /**
   * Disables the field at once; with the flag set, setParameterAndValue enables it again once
   * enough parameters have arrived.
   */
  public void setDisabledUntilParametersSet (boolean bDisabledUntilParametersSet) {
    this.bDisabledUntilParametersSet = bDisabledUntilParametersSet;
    setEnabled(false);
  }

  public boolean getDisabledUntilParametersSet () {
    return bDisabledUntilParametersSet;
  }

  public void setKeyLookupQuery (String sKeyLookupQuery) {
	  this.sKeyLookupQuery = sKeyLookupQuery;
  }

  public String getKeyLookupQuery () {
	  return this.sKeyLookupQuery;
  }

  public void setMinValue (BigDecimal decMinValue) {
    this.decMinValue = decMinValue;
  }
  
  /**
   * In checkIntegerFormat a value of 0 means no lower bound.
   */
  public void setMinValue (int nMinValue) {
    this.nMinValue = nMinValue;
  }

  /**
   * The BigDecimal bound wins when set; otherwise the int bound, 0 by default, is wrapped.
   */
  public BigDecimal getMinValue () {
    if (decMinValue == null) {
      return new BigDecimal (nMinValue);
    } else {
      return decMinValue;
    }
  }

  public void setMaxValue (BigDecimal decMaxValue) {
    this.decMaxValue = decMaxValue;
  }
  
  public void setMaxValue (int nMaxValue) {
    this.nMaxValue = nMaxValue;
  }

  public BigDecimal getMaxValue () {
    if (decMaxValue == null) {
      return new BigDecimal (nMaxValue);
    } else {
      return decMaxValue;
    }
  }

  /**
   * Diese Methode prüft das Textfeld bei Bedarf auf Richtigkeit und liefert als Rückgabewert, ob das Feld fehlerhaft propagiert ist.
   * @return was there an error?
   */
  public boolean getError() {
	// Runs the checks unless the field is already validated, then reports the resulting error
	// state.
	checkIt(this);
    return bError;
  }

  public String getErrorText() {
	  // The message is cleared before checking, so a field that checkIt skips as already validated
	  // reports an empty text.
	  sErrorText = "";
	  checkIt(this);
      return sErrorText;      	  
  }

  public void this_focusGained(FocusEvent e) {
    focusGained();
  }

  /**
   * An empty field with a prefix receives the prefix, then the text after the prefix is selected
   * so typing replaces it. Example: prefix DE and text DE123 put the caret at 2 and select up to
   * 5. Caret errors are ignored.
   */
  public void focusGained() {
    setBackground(focusBackground);
    if (getText().length() == 0 && sPrefix.length() > 0) {
      setText(sPrefix);
    }
    try {
      int nCaretPos = sPrefix.length();
      setCaretPosition(nCaretPos);
      moveCaretPosition(getText().length());
    } catch (Exception ex) {}
  }

  public void this_focusLost(FocusEvent e) {
    focusLost();
  }

  /**
   * Only restores the background; validation on leaving is done by the input verifier.
   */
  public void focusLost() {
    if (this.isEditable()) {
      this.setBackground(UIManager.getColor("TextField.background"));
    } else {
      this.setBackground(new Color(240, 255, 240));
    }
  }

  private void setToolTip (String sTip) {
    this.setToolTipText (sTip);
  }

  /**
   * Prepends the prefix when the text lacks it and writes the result back; a text that is only the
   * prefix fails when the field is required. Example: prefix DE and text 123 become DE123. A null
   * input means this field.
   */
  private boolean checkPrefix(JComponent input) {
    if (input == null) {
      input = this;
    }
    JTextField tf = (JTextField)input;
    String sInput = tf.getText();
    if (!sInput.startsWith(sPrefix)) {
      sInput = sPrefix + sInput;
      tf.setText(sInput);
    }
    if (sInput.equals(sPrefix) && !isNullable()) {
      setError(true);
      sErrorText = "Nur der Prefix reicht nicht aus";
      setToolTip(sErrorText);
      return true;
    } else {
      setError(false);      
    }
    return false;
  }

  /**
   * Fails when the text is longer than nLength; for example nLength 5 and text abcdef give the
   * message allowed 5, present 6. Passing null checks this field, as the key listener does.
   */
  private boolean checkLength (JComponent input) {
    if (input == null) {
      input = this;
    }
    JTextField tf = (JTextField)input;
    String sInput = tf.getText();
    if (sInput != null) {
      if (sInput.length() > nLength) {
        setError(true);
	    sErrorText = "Inhalt zu lang, erlaubt " + String.valueOf(nLength) + ", vorhanden " + String.valueOf(sInput.length()) + ".";      
        setToolTip(sErrorText);
        return true;
      } else {
        setError(false);              
      }
    }
    return false;
  }

  /**
   * Fails on empty text; checkIt calls it only when the field is not nullable.
   */
  private boolean checkNullable (JComponent input) {
    JTextField tf = (JTextField)input;
    String sInput = tf.getText();
    if (sInput == null || sInput.length() == 0) {
      setError(true);
      sErrorText = "Es muss etwas eingetragen werden!";
      setToolTip(sErrorText);
      return true;
    } else {
      setError(false);
    }
    return false;
  }

  /**
   * Input and pattern must have equal length, then each '#' position must be a digit, and other
   * positions are not compared. Example: pattern ##-### accepts 12-345 and also 12x345, and
   * rejects 1a-345 at the 2nd character. It sets only the tooltip and message, leaving the styling
   * to checkIt.
   */
  private boolean checkPattern (JComponent input) {
    boolean bError = false;
    if (sPattern.length() == 0) {
      return false;
    }
    JTextField tf = (JTextField)input;
    String sInput = tf.getText();
    if (sInput.length() < sPattern.length()) {
      bError = true;
      sErrorText = "Eingabe zu kurz, Muster: " + sPattern;      
      setToolTip(sErrorText);
    } else if (sInput.length() > sPattern.length()) {
      bError = true;
      sErrorText = "Eingabe zu lang, Muster: " + sPattern;
      setToolTip(sErrorText);
    }
    if (!bError) {
      for (int i=0; i<sInput.length(); i++) {
        char cPattern = sPattern.charAt(i);
        char cInput = sInput.charAt(i);
        if (cPattern == '#') {
          boolean bNum = false;
          char[] cNum = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
          for (int j=0; j < cNum.length; j++) {
            if (cInput == cNum[j]) {
              bNum = true;
              break;
            }
          }
          if (!bNum) {
            bError = true;
            sErrorText = "Eingabe des " + String.valueOf (i+1) + ". Zeichen falsch.";
            setToolTip(sErrorText);
            return bError;
          }
        }
      }
    }
    return bError;
  }

  /**
   * An empty optional field passes; otherwise the text must parse as an int, and the max and min
   * bounds apply only when non-zero. Example: max 100 rejects 150, min 10 rejects 5, and
   * 99999999999 fails as a format error because it exceeds the int range.
   */
  private boolean checkIntegerFormat (JComponent input) {
    boolean bError = false;
    sErrorText = "";
    JTextField tf = (JTextField)input;
    String sInput = tf.getText();
    if (sInput.length() == 0 && isNullable()) {
      setError(false);
      return false;
    }
    try {
      Integer iTest = new Integer (sInput);
    } catch (Exception ex) {
        setError(true);
       	sErrorText = "Zahlenangabe entspricht nicht dem Format des Textfeldes!";
        setToolTip(sErrorText);    	
        return true;
    }

    if (nMaxValue != 0) {
      try {
        Integer iTest = new Integer (sInput);
        if (iTest.intValue() > nMaxValue) {
            setError(true);
	       	sErrorText = "Wert überschreitet maximal zulässigen Wert (" + String.valueOf(nMaxValue) + ")!";
	        setToolTip(sErrorText);    	
	        return true;          
        }      
      } catch (Exception ex) {
        setError(true);
      	sErrorText = "Zahlenangabe entspricht nicht dem Format des Textfeldes!";
        setToolTip(sErrorText);    	
        return true;        
      }      
    }
    
    if (nMinValue != 0) {
      try {
        Integer iTest = new Integer (sInput);
        if (iTest.intValue() < nMinValue) {
            setError(true);
	       	sErrorText = "Wert unterschreitet minimal zulässigen Wert (" + String.valueOf(nMinValue) + ")!";
	        setToolTip(sErrorText);    	
	        return true;          
        }      
      } catch (Exception ex) {
        setError(true);
      	sErrorText = "Zahlenangabe entspricht nicht dem Format des Textfeldes!";
        setToolTip(sErrorText);    	
        return true;        
      }      
    }
    return false;
  }

  /**
   * Empty text passes only when the field is nullable. For TYPE_DATE it turns relative input into
   * a date, normalises separators and expands short years before parsing with dateForm, then
   * writes the formatted text back; TYPE_DATETIME text passes unchanged here.
   */
  private boolean checkDateFormat (JComponent input) {
    boolean bError = false;
    sErrorText = "";
    JTextField tf = (JTextField)input;
    String sInput = tf.getText();
    if (sInput == null || sInput.length() == 0) {
      if (isNullable()) {
        setError(false);
        return false;
      } else {
        setError(true);
        sErrorText = "Es muss etwas eingetragen werden!";
        setToolTip(sErrorText);
        return true;
      }
    }
    Date dTemp;
    dTemp = new Date(System.currentTimeMillis());
    if (nType == TYPE_DATE) {
      // +n or -n means n days from now: +3 adds 3 × 86,400,000 = 259,200,000 ms to the current
      // time, and the field then shows the resulting date.
      if (sInput.startsWith("+") || sInput.startsWith("-")) {
        try {
          // Datumsangabe mit +/- Tage rechnen
          if (sInput.startsWith ("+")) {
            sInput = sInput.substring(1);
          }
          Integer nDays = new Integer (sInput);
          long lDays = nDays.longValue();
          // The cast applies to the first factor, so the whole product and the later addition run
          // in long arithmetic.
          lDays *= (long)24*60*60*1000;
          lDays += System.currentTimeMillis();
          dTemp = new Date (lDays);
          tf.setText(dateForm.format(dTemp));
          sInput = dateForm.format(dTemp);
          setError(false);
          bError = false;
          sErrorText = "";
        } catch (Exception ex) {
          setError (true);
      	  sErrorText = "Datumsangabe kann nicht verarbeitet werden.";
          setToolTip(sErrorText);    	
          return true;
        }

      } else {
        // A plus sign anywhere, or a trailing minus, is reported as an operator error.
        if (sInput.indexOf("+") > -1 || sInput.endsWith("-")) {
          setError(true);
          sErrorText = "Datumsformat darf keine Rechenoperatoren enthalten.";
          setToolTip(sErrorText);    	
          bError = true;        
        }
        // Commas and dashes become dots, so 1,2,94 and 1-2-94 both turn into 1.2.94 before the
        // year is split off after the last dot.
        sInput = sInput.replaceAll(",", ".");
        sInput = sInput.replaceAll("-", ".");
        int nIndex = sInput.lastIndexOf(".");
        // Without any separator the field is flagged, and the tooltip shows today's date typed in
        // the short comma form as an example.
        if (nIndex == -1) {
          setError(true);
          String sDay = new SimpleDateFormat("dd").format(dTemp);
          String sMonth = new SimpleDateFormat("MM").format(dTemp);
          if (sMonth.startsWith("0")) {
             sMonth = sMonth.substring(1);
          }
          String sYear = new SimpleDateFormat("yy").format(dTemp);
          if (sYear.startsWith("0")) {          
             sYear = sYear.substring(1);
          }
          setToolTip("Tag, Monat und Jahr durch '.' oder ',' trennen, z.B. '" + sDay + "," + sMonth + "," + sYear + "' für '" + dateForm.format(dTemp) + "'");
          bError = true;
        } else {
          setError(false);
          String sYear = sInput.substring(nIndex + 1);
          String sTemp = sInput.substring (0, nIndex+1);
          // Year expansion: one digit gets 200 in front (4 gives 2004); two digits above 59 map to
          // the 1900s and the rest to the 2000s (94 gives 1994, 05 gives 2005); longer years stay
          // as typed.
          if (sYear.length() == 1) { // 4 -> 2004
             sYear = "200" + sYear;
             sInput = sTemp + sYear;
          } else if (sYear.length() == 2) { // 04 -> 2004, 94 -> 1994
             // A non-numeric two-digit year is reported as an unprocessable date.
             int nYear;
             try {
               nYear = new Integer(sYear).intValue();
             } catch (NumberFormatException ex) {
               setError(true);
               sErrorText = "Datumsangabe kann nicht verarbeitet werden.";
               setToolTip(sErrorText);
               return true;
             }
             if (nYear > 59) {
                 sYear = "19" + sYear;
             } else {
                 sYear = "20" + sYear;
             }            
             sInput = sTemp + sYear;
          }  // 2004 bleibt ebenfalls 2004          
        }
      }
      try {
        // The strictness setting applies to this single parse only; with lenient parsing,
        // overflowing parts such as day 32 roll into the next month.
        dateForm.setLenient(bLenient);
        dTemp = dateForm.parse(sInput);
            // back to lenient parsing
            dateForm.setLenient(true);
        // With rangeOfYears 2, a parsed year more than two years before or after the current year
        // is rejected.
        if (rangeOfYears > -1) {
            int nYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(dTemp));            
            int nThisYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date(System.currentTimeMillis())));
            if (nYear < (nThisYear - rangeOfYears) ||
                nYear > (nThisYear + rangeOfYears)) {
                setError(true);
                sErrorText = "Das Jahr " + String.valueOf(nYear) + " liegt außerhalb des zulässigen Bereichs (+/- " + String.valueOf(rangeOfYears) + " Jahr(e)).";
                setToolTip(sErrorText);    	
                return true;          
            }
        }
        // The text is rewritten in dateForm's format, so later getters can parse it directly.
        tf.setText(dateForm.format(dTemp));
        setError(false);
        bError = false;
        sErrorText = "";
      } catch (Exception ex) {
        setError(true);
      	sErrorText = "Datumsangabe kann nicht verarbeitet werden.";
        setToolTip(sErrorText);    	
        return true;        
      }
    } else {
      bError = false;
      sErrorText = "";
    }
    return bError;
  }

  /**
   * checks a decimal value.
   * @param input ValidatedTextField with decimal value
   */
  private boolean checkDecimalFormat (JComponent input) {
    JValidatedTextField tf = (JValidatedTextField)input;
    // getValidatedValue rebuilds its value from the text and falls back to the raw String when
    // parsing fails. A BigDecimal is accepted here; the raw String is checked below.
    if (tf.getValidatedValue().getValue() instanceof BigDecimal) {
      ValidatedValue validatedValue = tf.getValidatedValue();
      if (validatedValue.getValue() instanceof BigDecimal || validatedValue.getValue() instanceof String) {
        setError(false);
        return false;
      } else {
        sErrorText = "Klasse des Inhaltes ist " + validatedValue.getValue().getClass().getName() + ", nicht BigDecimal oder String.";
        setError(true);
        return true;
      }
    } else {
      String sInput = tf.getText();
      char cDecSep = decForm.getDecimalFormatSymbols().getDecimalSeparator();
      int nDecSepCounter = 0;      
      for (int i=0; i<sInput.length(); i++) {
        char c = sInput.charAt(i);
        if (c == cDecSep) {
          nDecSepCounter++;
        }
      }
      if (nDecSepCounter > 1) {
        setError(true);
        sErrorText = "Dezimaleingabe darf nur 1 Dezimalseparator aufweisen!";
        setToolTip(sErrorText);
        return true;
      }    
      try { // first BigDecimal creation method - the value is given in a norm format like 1299.00
        BigDecimal decValue = new BigDecimal (sInput);
      } catch (Exception ex_decimal) { // as fallback we try once more with parsing as a Number
        boolean bFallback = false;
        try {
            // the point is for dot after thousand digits - try to remove it
            // the comma is for other decimal digits than .00
          String sTestInput = sInput;
          sTestInput = sTestInput.replaceAll("\\.", "");
          sTestInput = sTestInput.replaceAll(",", ".");
          BigDecimal decValue = new BigDecimal (sTestInput);
          bFallback = true;
        } catch (Exception ex) {
          bFallback = false;
        }
        if (!bFallback) {
          try {
            Number nValue = decForm.parse(sInput);
            BigDecimal decValue = new BigDecimal(nValue.doubleValue());
          } catch (Exception ex) {
            setError(true);
            sErrorText = "Dezimaleingabe kann nicht verarbeitet werden!";
            setToolTip(sErrorText);
          }      
          return true;
        }
      }
      return false;
    }
  }

  public void setKeyValue (int nKey) {
    this.nKey = nKey;
  }
  
  /**
   * Reading an unset key (-1) switches on the error styling as a side effect; the value is
   * returned either way.
   */
  public int getKeyValue () {
    if (this.nKey == -1) {
        this.setError(true);
    }
    return this.nKey;
  }

  public boolean isNullable() {
    return nullable;
  }

  public void setNullable(boolean nullable) {
    this.nullable = nullable;
  }

  /**
   * Keeps the background in step when the editable property changes through any path.
   */
  void this_propertyChange(PropertyChangeEvent e) {
    if (e.getPropertyName().equals("editable")) {
      try {
        boolean bEditable = ((java.lang.Boolean)e.getNewValue()).booleanValue();
        if (bEditable) {
          this.setBackground(UIManager.getColor("TextField.background"));
        } else {
          this.setBackground(new Color(240, 255, 240));
        }
      } catch (Exception ex) {
		System.out.println(ex.getMessage());
      }
    }
  }

  /**
   * Stores the query and tallies its '?' markers into nParameterCounter, cutting the text after
   * each marker found; with the wait flag set and more than one marker, the field is disabled
   * until parameters arrive.
   */
  public void setLookupQuery (String sLookupQuery) {
    this.sLookupQuery = sLookupQuery;
      String sTemp = sLookupQuery;
      nParameterCounter = 0;
      for (int i=0; i<sTemp.length(); i++) {
          int nParameterIndex = sTemp.indexOf("?");
          if (nParameterIndex == -1) {
              break;
          } else {
              nParameterCounter++;
              sTemp = sTemp.substring(nParameterIndex+1);
          }
      }
      if (bDisabledUntilParametersSet && nParameterCounter > 1) {
        setEnabled(false);
      }
  }

  /**
   * Takes over the datasource's query as the lookup query, and later lookups build their window
   * from the datasource; a null datasource fails here with a NullPointerException.
   */
  public void setLookupDatasource (Datasource datasource) {
    this.datasource = datasource;
    setLookupQuery(datasource.getQuery());
  }

  public String getLookupQuery () {
    return sLookupQuery;
  }

  /**
   * Setzt eine Query, die sicherstellen soll, dass der eingegebene Wert unique ist.
   * Beispiel: select nachname from clear.users where nachname = ?
   */
  public void setUniqueQuery (String sUniqueQuery) {
    this.sUniqueQuery = sUniqueQuery;
  }

  public String getUniqueQuery () {
    return sUniqueQuery;
  }

  public void setLookupMode (int nLookupMode) {
    this.nLookupMode = nLookupMode;
  }

  /**
   * Resets the text to the prefix, the key to 0 and both status flags, so the next checkIt runs
   * all checks; a field waiting for parameters is disabled again.
   */
  public void clear() {
    setText("");
    if (sPrefix.length() > 0) {
      setText(sPrefix);
    }
    setKeyValue(0);
    setValidated(false);
    setLookupSuccessfull(false);
    if (bDisabledUntilParametersSet) {
        setEnabled(false);
    }
  }

  public void setSecondTextField (JValidatedTextField jvtf_second) {
    this.jvtf_second = jvtf_second;
  }

  public JValidatedTextField getSecondTextField () {
    return this.jvtf_second;
  }

  public void setTableForSecond (JTable tableForSecond) {
    this.tableForSecond = tableForSecond;
  }

  /**
   * Also replaces the current text with the prefix.
   */
  public void setPrefix (String sPrefix) {
     this.sPrefix = sPrefix;
     setText (sPrefix);
  }

  public void setParameterName (String sParameterName) {
     this.sParameterName = sParameterName;
  }

  public void setParameterNumber (int nParameterNumber) {
     this.nParameterNumber = nParameterNumber;
  }

  public void setKeyParameterName (String sKeyParameterName) {
     this.sKeyParameterName = sKeyParameterName;
  }

  /**
   * Stores or replaces a named parameter for lookups; in wait mode the field is enabled once the
   * number of distinct names reaches one less than the '?' count, e.g. a query with three markers
   * enables after two names.
   */
  public void setParameterAndValue (String sParameter, String sValue) {
     this.ht_parameter.put(sParameter, sValue);
     if (bDisabledUntilParametersSet) {
        if (ht_parameter.size() >= nParameterCounter - 1) {
            setEnabled (true);
        }
    }
  }

  public void setParentFrame(JFrame parentFrame) {
      this.parentFrame = parentFrame;
  }

  /**
   * Opens a calendar for date types, or the query lookup otherwise, writes the chosen row into
   * this field according to the lookup mode, then fires an action event that runs checkIt.
   * Cancelling restores the text from before the lookup. Disabled fields do nothing; cursors show
   * wait while working and are reset at the end.
   */
  public void lookup() {
      if (isEnabled()) {
          sOriginalValue = getText();
          if (parentFrame == null) {
              // The parent chain is searched only while no frame is known, stopping at the first
              // JFrame; a JInternalFrame passed on the way is kept for cursor changes, the
              // outermost one winning when several are nested.
              java.awt.Container container = this.getParent();
              while (container != null) {
                  if (container instanceof JFrame) {
                      parentFrame = (JFrame)container;
                      break;
                  } else if (container instanceof JInternalFrame) {
                      parentInternal = (JInternalFrame)container;
                  }
                  container = container.getParent();
              }
          }
          if (sLookupQuery.length() > 0) {
              if (parentInternal != null) {
                parentInternal.setCursor( new Cursor(Cursor.WAIT_CURSOR));
              }
              if (parentFrame != null) {
                parentFrame.setCursor( new Cursor(Cursor.WAIT_CURSOR));
                parentFrame.repaint();
              }
              this.setCursor( new Cursor(Cursor.WAIT_CURSOR));
          }
          bLookupSuccessful = false;
          // Date types always get the calendar, even when a lookup query is set.
          if (this.getType() == TYPE_DATE || this.getType() == TYPE_DATETIME) {
              try {              
                  JCalendarWindow jcw = new JCalendarWindow(parentFrame, "Auswahl", true, this.thisValidatedTextField);
                  jcw.setCalendarSelectionEnabled(true);
                  if (this.getType() == TYPE_DATETIME) {
                      jcw.setTimeSelectionEnabled(true);
                  }
                  Point p = this.getLocationOnScreen();
                  int nX = (int)p.getX();
                  int nY = (int)p.getY();
                  int nWidth = this.getWidth();
                  int nPlusX = nWidth;
                  int nPlusY = this.getHeight();
                  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                  // The calendar opens below the field, left-aligned with it, or above it when 300
                  // px below would run past the screen height; its width is the field width but at
                  // least 280.
                  if (p.y + 300 > screenSize.height) { // place Table above
                      jcw.setLocation(nX + nWidth - nPlusX, nY - 300);
                  } else {
                      jcw.setLocation(nX + nWidth - nPlusX, nY + nPlusY);                                            
                  }
                  if (nPlusX > 280) {
                      jcw.setSize (nPlusX, 300);
                  } else {
                      int nSize = 280;
                      jcw.setSize (nSize, 300);
                  }
                  jcw.setVisible(true);
              } catch (Exception ex) {
                  new ErrorHandler(ex).show();
              }
          } else if (sLookupQuery.length() > 0) {
              JLookupWindow lookupWindow;
              // A datasource, when set, takes precedence over the plain query string.
              if (datasource == null) {
                  lookupWindow = new JLookupWindow (parentFrame, "Auswahl", true, this.sLookupQuery);
              } else {
                  lookupWindow = new JLookupWindow (parentFrame, "Auswahl", true, this.datasource);
              }
              if (nRowLimit > 0) {
                lookupWindow.setRowLimit (nRowLimit);
              }
              String sValue = getText();
              // Below the minimum length a notice is shown instead of the window, and the field is
              // left unchanged.
              if (this.nMinimalSearchStringLength > 0 && sValue.length() < this.nMinimalSearchStringLength) {
                if (parentInternal != null) {
                  parentInternal.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
                }
                if (parentFrame != null) {
                  parentFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
                }
                Hinweis hinweis = new Hinweis ("Die Vorgabe für die Suchauswahl muss \r\n mindestens " +
                                               String.valueOf(this.nMinimalSearchStringLength) +
                                               " Zeichen lang sein!");
                     hinweis.show();
              } else {                  
                if (this.isUpperCaseSearchEnabled()) {
                  sValue = sValue.toUpperCase();
                }                  
                // String searches get a trailing % so the query matches prefixes, e.g. Mil becomes
                // Mil%, or MIL% with upper-case search on; an empty search value becomes %,
                // matching everything.
                if (nType == TYPE_STRING) {
                  sValue = sValue + "%";
                }
                if (sValue.length() == 0) {
                  sValue = "%";
                }
                // The search value goes in under sParameterName, or failing that at position
                // nParameterNumber; with neither it is not passed. The extra named parameters
                // follow in either case.
                if (sParameterName.length() > 0) {
                  lookupWindow.addParameterValue(sParameterName, sValue);
                } else if (nParameterNumber != 0) {
                  lookupWindow.setMainParameterNumber(nParameterNumber);
                  lookupWindow.setMainParameterValue(sValue);
                }
                if (ht_parameter.size() > 0) {
                  Enumeration eKeys = ht_parameter.keys();
                  while (eKeys.hasMoreElements()) {
                    Object oKey = eKeys.nextElement();
                    lookupWindow.addParameterValue((String)oKey, (String)ht_parameter.get(oKey));
                  }
                }
                Point p = this.getLocationOnScreen();
                int nX = (int)p.getX();
                int nY = (int)p.getY();
                int nWidth = this.getWidth();
                int nPlusX = nWidth;
                int nPlusY = this.getHeight();
                lookupWindow.fill();
                // Window width is the field width when above 280; otherwise it is 280, or 95 per
                // column when there are more than two columns, e.g. 4 columns give 380.
                if (nPlusX > 280) {
                  lookupWindow.setSize (nPlusX, 300);
                } else {
                  int nSize = 280;                  
                  if (lookupWindow.getColumnCount() > 2) {
                    nSize = lookupWindow.getColumnCount() * 95;
                  }
                  lookupWindow.setSize (nSize, 300);
                }
                Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
                int nLWHeight = lookupWindow.getPreferredSize().height;
                if (nLWHeight > 300) {
                  int nPrefWidth = lookupWindow.getPreferredSize().width;
                  lookupWindow.setPreferredSize(new Dimension(nPrefWidth, 300));                  
                }
                // Placement mirrors the calendar: below the field, or above it when 300 px below
                // would exceed the screen height.
                if (p.y + 300 > screenSize.height) { // place Table above
                  lookupWindow.setLocation(nX + nWidth - nPlusX, nY - 300);
                } else {
                  lookupWindow.setLocation(nX + nWidth - nPlusX, nY + nPlusY);                                            
                }
                if (parentInternal != null) {
                  parentInternal.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
                }
                if (parentFrame != null) {
                  parentFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));                                    
                }
                lookupWindow.show();
                // getOk tells whether a row was confirmed; only then are the selected columns
                // copied.
                if (lookupWindow.getOk()) {
                  bLookupSuccessful = true;
                  // LOOKUP_MODE_FIRST_VALUE puts column 1 in the field; the first-key mode parses
                  // column 1 into the key and shows column 2; the this/other mode splits columns 1
                  // and 2 between this field and the second field.
                  if (nLookupMode == LOOKUP_MODE_FIRST_VALUE) {
                    setValidatedValue(new ValidatedValue((String)lookupWindow.getSelectedValue(1)));
                  } else if (nLookupMode == LOOKUP_MODE_FIRST_KEY_SECOND_VALUE) {
                      int nKeyValue = 0;
                      try {
                          nKeyValue = new Integer((String)lookupWindow.getSelectedValue(1)).intValue();
                      } catch (ClassCastException ex) {
                          new ErrorHandler ("ClassCast", ex).show();
                      }
                      setKeyValue(nKeyValue);
                    setValidatedValue(new ValidatedValue((String)lookupWindow.getSelectedValue(2)));
                  } else if (nLookupMode == LOOKUP_MODE_FIRST_THIS_SECOND_OTHER) {
                    setValidatedValue(new ValidatedValue((String)lookupWindow.getSelectedValue(1)));
                    setValidated(true);
                    setError(false);                        
                    String sSecond = (String)lookupWindow.getSelectedValue(2);
                    // With a table, column 2 goes into the cell of the selected row whose editor
                    // wraps the second field, converted to BigDecimal or Integer to match that
                    // field's type and left as text when conversion fails. Without a table, the
                    // second field is cleared and given the text as already validated.
                    if (tableForSecond != null) {
                      if (jvtf_second != null) {
                        TableColumnModel columnModel = tableForSecond.getColumnModel();
                        JValidatedTextField textField = null;
                        for (int i=0; i<columnModel.getColumnCount(); i++) {
                          TableColumn column = columnModel.getColumn(i);
                          TableCellEditor cellEditor = column.getCellEditor();
                          if (cellEditor instanceof JValidatedCellEditor) {
                            textField = ((JValidatedCellEditor)cellEditor).getTextField();
                            if (textField.equals(jvtf_second)) {
                              if (textField.getType() == JValidatedTextField.TYPE_BIGDECIMAL) {
                                try {
                                  BigDecimal decimal = new BigDecimal(sSecond);
                                  tableForSecond.setValueAt(decimal, tableForSecond.getSelectedRow(), i);
                                  break;
                                } catch (Exception ignore) {
                                  tableForSecond.setValueAt(sSecond, tableForSecond.getSelectedRow(), i);
                                  break;                                          
                                }
                              } else if (textField.getType() == JValidatedTextField.TYPE_NUMBER) {
                                try {
                                  Integer integer = new Integer(sSecond);
                                  tableForSecond.setValueAt(integer, tableForSecond.getSelectedRow(), i);
                                  break;
                                } catch (Exception ignore) {
                                  tableForSecond.setValueAt(sSecond, tableForSecond.getSelectedRow(), i);
                                  break;                                          
                                }
                              } else {
                                tableForSecond.setValueAt(sSecond, tableForSecond.getSelectedRow(), i);
                                break;                                          
                              }
                            }
                          }
                        }
                      }
                    } else {
                      if (jvtf_second != null) {
                        jvtf_second.clear();
                        jvtf_second.setValidatedText(sSecond);
                      }
                    }
                  }              
                  // With the iterator on, the chosen value is replaced by its successor, e.g. K09
                  // becomes K10.
                  if (bNumericIterator) {
                    try {
                      this.setValidatedText(iterate());
                    } catch (Exception ex) {
                      new ErrorHandler(ex).show();
                    }
                  }                    
                  fireActionPerformed();                    
                } else {
                  // On cancel the saved text returns and the action event still fires, so checkIt
                  // sees the restored text.
                  setText(sOriginalValue);
                  fireActionPerformed();                                          
                }              
              }
          }
          if (parentInternal != null) {
            parentInternal.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
          }
          if (parentFrame != null) {
            parentFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
          }
          this.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
      }
  }

  /**
   * Looks up the display text for the stored key with the key lookup query and writes it into the
   * field. The query must be non-null, the key set (not -1) and the mode
   * LOOKUP_MODE_FIRST_KEY_SECOND_VALUE, otherwise an Exception says what is missing; all extra
   * named parameters are passed along.
   */
  public void setVisibleValueByKeyValue () throws Exception {
	  if (sKeyLookupQuery == null) {
		  throw new Exception ("Ohne Query kann der zugehörige Wert nicht ermittelt werden.");
	  }
	  if (nKey == -1) {
		  throw new Exception ("Ohne Keyvalue kann der zugehörige Wert nicht ermittelt werden.");
	  }
	  if (nLookupMode != LOOKUP_MODE_FIRST_KEY_SECOND_VALUE) {
		  throw new Exception ("Diese Methode ist nur bei LOOKUP_MODE_FIRST_KEY_SECOND_VALUE anwendbar.");
	  }
	  String sValue = new String();
	  InputLookupValidator ilv = new InputLookupValidator (this.sKeyLookupQuery);
	  ilv.setKeyParameterName(this.sKeyParameterName);
	  if (ht_parameter != null) {
		  Set keySet = ht_parameter.keySet();
		  Iterator iSet = keySet.iterator();
		  while (iSet.hasNext()) {
			  String sKey = (String)iSet.next();
			  String sKeyValue = (String)ht_parameter.get(sKey);
			  ilv.addParameterValue(sKey, sKeyValue);
		  }
	  }
	  sValue = ilv.getVisibleValueByKeyValue(nKey);	  
      setText(sValue);
  }

  /**
   * Same font choice by type as jbInit, but bold.
   */
  public void setBold() {
    if (this.nType == TYPE_STRING || this.nType == TYPE_DATE || this.nType == TYPE_DATETIME) {
      this.setFont(GUIsettings.getSystemFontBold());
    } else {
      this.setFont(new Font ("Monospaced", Font.BOLD, GUIsettings.getSystemFontSize()));
    }
  }

  /**
   * Runs the applicable checks in a fixed order and merges them into one error flag: length,
   * integer, date or decimal format (decimals also against min and max), required, prefix and
   * pattern, and only if all of these passed, the lookup match and the unique query. Each check
   * styles the field itself, so the final setError(bError) decides the look. Already validated
   * fields return at once, only resetting cursors.
   */
  public void checkIt(JComponent input) {
    if (bIsValidated) {
        if (parentInternal != null) {
          parentInternal.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
        }
        if (parentFrame != null) {
          parentFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
        }
        return;
    }
    if (bLookupSuccessful && nType == LOOKUP_MODE_FIRST_THIS_SECOND_OTHER) {
        bIsValidated = true;
    }
    if (!bIsValidated) {
      boolean bError = false;
      sErrorText = "";
      if (nLength > 0) {
        boolean bFail = checkLength(this);
        if (bFail) {
          bError = true;
        }
      }
      if (nType == TYPE_NUMBER) {
        boolean bFail = checkIntegerFormat(this);
        if (bFail) {
          bError = true;
        }
      }
      if (nType == TYPE_DATE || nType == TYPE_DATETIME) {
        boolean bFail = checkDateFormat(this);
        if (bFail) {
          bError = true;
        }
      } else if (this.nType == TYPE_BIGDECIMAL) {
        boolean bFail = checkDecimalFormat(this);
        if (bFail) {
          bError = true;
        } else {
          // Decimal bounds are compared on the parsed text, with empty text counting as 0.00; e.g.
          // with minimum 10.00, both an input of 5 and an empty field fail.
          if (this.decMinValue != null) {
            BigDecimal decCheck = new BigDecimal("0.00");              
            try {
              String sValue = getText();
              if (sValue.length() > 0) {
                try { // primary BigDecimal creation method - the value is given in a norm format like 1299.00
                  decCheck = new BigDecimal (sValue);
                } catch (Exception ex_decimal) { // as fallback we try the number formatting method
                    try {                  
                      Number nValue = decForm.parse(sValue);
                      decCheck = new BigDecimal(nValue.doubleValue());
                      decCheck = decCheck.setScale(2, BigDecimal.ROUND_HALF_DOWN);
                    } catch (Exception ex) {
                      if (parentInternal != null) {
                        parentInternal.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
                      }
                      if (parentFrame != null) {
                        parentFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
                      }
                      // The thrown Exception is caught by the handler around this block, which
                      // resets the cursors and shows the message.
                      throw new Exception ("DecimalValue kann nicht gebildet werden: \r\n" + ex.getMessage());
                    }
                }
              }
              if (decCheck.compareTo(decMinValue) == -1) {
                bError = true;
                sErrorText = "Betrag unterschreitet minimal zulässigen Betrag (" + this.decMinValue.toString() + ").";
                this.setToolTip(sErrorText);
              }
            } catch (Exception ex) {
              if (parentInternal != null) {
                parentInternal.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
              }
              if (parentFrame != null) {
                parentFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
              }
              new ErrorHandler (ex).show();
            }
          }
          if (this.decMaxValue != null) {
            BigDecimal decCheck = new BigDecimal("0.00");              
            try {
              String sValue = getText();
              if (sValue.length() > 0) {
                try { // primary BigDecimal creation method - the value is given in a norm format like 1299.00
                  decCheck = new BigDecimal (sValue);
                } catch (Exception ex_decimal) { // as fallback we try the number formatting method
                    try {                  
                      Number nValue = decForm.parse(sValue);
                      decCheck = new BigDecimal(nValue.doubleValue());
                      decCheck = decCheck.setScale(2, BigDecimal.ROUND_HALF_DOWN);
                    } catch (Exception ex) {
                      if (parentInternal != null) {
                        parentInternal.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
                      }
                      if (parentFrame != null) {
                        parentFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
                      }
                      throw new Exception ("DecimalValue kann nicht gebildet werden: \r\n" + ex.getMessage());                      
                    }
                }
              }
              // compareTo returning 1 means greater, so a value equal to the maximum still passes.
              if (decCheck.compareTo(decMaxValue) == 1) {
                bError = true;
                sErrorText = "Betrag überschreitet maximal zulässigen Betrag (" + this.decMaxValue.toString() + ").";                
                this.setToolTip(sErrorText);
              }
            } catch (Exception ex) {
              if (parentInternal != null) {
                parentInternal.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
              }
              if (parentFrame != null) {
                parentFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
              }
              new ErrorHandler (ex).show();
            }
          }
        }
      }
      // The required check runs after the format checks; empty text fails here.
      if (!nullable) {
        boolean bFail = checkNullable(this);
        if (bFail) {
          bError = true;
        }
      }
      if (sPrefix.length() > 0) {
        boolean bFail = checkPrefix(this);
        if (bFail) {
          bError = true;
        }
      }
      // Decimal fields never get the pattern check.
      if (sPattern.length() > 0 && nType != TYPE_BIGDECIMAL) {
        boolean bFail = checkPattern(this);
        if (bFail) {
          bError = true;
        }
      }
      // Database checks run only when every local check passed, so malformed input never reaches a
      // query.
      if (!bError) {
        if (sLookupQuery.length() > 0 && bValidateLookup) {
          JTextField tf = (JTextField)input;
          String sInput = tf.getText();        
          // The value is upper-cased for matching when upper-case search is on; the field text
          // stays as typed unless an exact match rewrites it.
          if (this.isUpperCaseSearchEnabled()) {
            sInput = sInput.toUpperCase();
          }        
          // Empty text is not looked up, so an optional empty field passes this step.
          if (sInput.length() > 0) {
            InputLookupValidator ilv = new InputLookupValidator (sLookupQuery);
            if (sParameterName.length() > 0) {
              ilv.addParameterValue(sParameterName, sInput);
            } else {
              ilv.setParameterNumber(nParameterNumber);
              ilv.setParameterValue(sInput);
            }
            if (ht_parameter.size() > 0) {
              Enumeration eKeys = ht_parameter.keys();
              while (eKeys.hasMoreElements()) {
                Object oKey = eKeys.nextElement();
                ilv.addParameterValue((String)oKey, (String)ht_parameter.get(oKey));
              }
            }
            boolean bFail = true;
            try {
              // validate returns true when no exact match exists. A match with a positional
              // parameter replaces the text with the matched column, and the flag is raised around
              // setText so checkIt returns immediately if it is reached during the update.
              bFail = ilv.validate();
              if (!bFail && nParameterNumber > 0) { // exact match found! set that value.
                  bIsValidated = true;
                  setText((String)ilv.getSelectedValue(nParameterNumber));
                  bIsValidated = false;
              }              
            } catch (Exception ex) {
              if (parentInternal != null) {
                parentInternal.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
              }
              if (parentFrame != null) {
                parentFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
              }
              new ErrorHandler(ex).show();
            }
            // On a miss the validator's message goes to the tooltip and the error text; on a hit
            // the lookup mode copies the key or the second value, as in lookup.
            if (bFail) { // no exact match found
              bError = true;
              setToolTip(ilv.getMessage());              
              if (bValidateLookup) {
                sErrorText += ilv.getMessage();
              }
            } else {
              if (nLookupMode == LOOKUP_MODE_FIRST_KEY_SECOND_VALUE) {
                  int nKeyValue = 0;
                  try {
                      nKeyValue = new Integer((String)ilv.getSelectedValue(1)).intValue();
                  } catch (ClassCastException ex) {
                      new ErrorHandler("ClassCast", ex).show();
                  }
                  setKeyValue(nKeyValue);                
              } else if (nLookupMode == LOOKUP_MODE_FIRST_THIS_SECOND_OTHER) {
                if (jvtf_second != null) {
                  jvtf_second.setText((String)ilv.getSelectedValue(2));
                  jvtf_second.setError(false);
                }
              }
              bError = false;
              sErrorText = "";
            }
          }
        }
        // For uniqueness the query must find no row: validate returning true (no match) means the
        // value is unique, and a match means it already exists.
        if (sUniqueQuery.length() > 0 && !bError) {
        	// unique check is not made if the value is the unique value for which the check has already been made
          JTextField tf = (JTextField)input;
          String sInput = tf.getText();
        	// A value equal to sUniqueCheckedValue skips the database check.
        	if (sUniqueCheckedValue != null && sInput.equals(sUniqueCheckedValue)) { // when starting the program or clearing the object the value is null and the check must be done
          		bError = false;
          		sErrorText = "";
        	}        		
        	if (sInput.length() > 0 && !sInput.equals(sUniqueCheckedValue)) {
	            InputLookupValidator ilv = new InputLookupValidator (sUniqueQuery);
	            // Here the value is passed only when a parameter name is set; there is no
	            // positional fallback as in the lookup match.
	            if (sParameterName.length() > 0) {
	              String sValue = getText();
	              ilv.addParameterValue(this.sParameterName, sValue);
	            }
	            if (ht_parameter.size() > 0) {
	              Enumeration eKeys = ht_parameter.keys();
	              while (eKeys.hasMoreElements()) {
	                Object oKey = eKeys.nextElement();
	                ilv.addParameterValue((String)oKey, (String)ht_parameter.get(oKey));
	              }
	            }
	            boolean bFail = false;
	            try {
		            bFail = ilv.validate();	            	
	            } catch (Exception ex) {
	              new ErrorHandler (ex).show();            		
	            }
	            if (bFail) {
	            	bError = false;
	            	sErrorText = "";
	            } else {
	            	bError = true;
	            	sErrorText = "Die Eingabe in diesem Feld muss eindeutig sein!";
	                setToolTip(sErrorText);
	            }
	        }
        }
      }
      // Applies the merged result, overriding whatever look the individual checks left behind.
      setError(bError);
      if (!bError) {      
        setValidated(true);
        this.setToolTip(null);
        // A valid decimal is rewritten through decForm into the grouped two-decimal form;
        // getDecimalValue re-enters checkIt but returns early, since the field was just marked
        // validated.
        if (this.nType == TYPE_BIGDECIMAL) { // clean up - reformat the decimal value
            try {
                BigDecimal decValue = getDecimalValue();
                setText(decForm.format(decValue));
            } catch (Exception ess) {
            }
        }
      }
      repaint();  
      if (parentInternal != null) {
        parentInternal.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
      }
      if (parentFrame != null) {
        parentFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR));
      }      
    }
  }

  public void setValidated(boolean isValidated) {
    bIsValidated = isValidated;
  }

  public boolean isValidated() {
    return bIsValidated;
  }

  public void setLookupSuccessfull(boolean bLookupSuccessful) {
    this.bLookupSuccessful = bLookupSuccessful;
  }

  public boolean isLookupSuccessfull() {
    return bLookupSuccessful;
  }

  public void setLenient (boolean bLenient) {
    this.bLenient = bLenient;
  }

  public void enableUpperCaseSearch (boolean bEnableUpperCaseSearch) {
    this.bEnableUpperCaseSearch = bEnableUpperCaseSearch;
  }

  public boolean isUpperCaseSearchEnabled () {
    return bEnableUpperCaseSearch;
  }

  public int getType () {
    return nType;
  }

  void this_actionPerformed(ActionEvent e) {
    checkIt(this);
  }

  /**
   * Uses the deprecated next-focusable link and does nothing when none is set.
   */
  public void setFocusToNextComponent() {
    if (this.getNextFocusableComponent() != null) {
      this.getNextFocusableComponent().requestFocus();
    }
  }

  /**
   * Sets text that needs no checking: marks it validated and looked up, so checkIt and the input
   * verifier leave it alone until the next key press.
   */
  public void setValidatedText (String sText) {
    setText (sText);
    setValidated (true);
    setLookupSuccessfull(true);
    setError(false);
  }

  /**
   * Never blocks focus: verify always returns true, running checkIt first unless the last lookup
   * succeeded, so errors are shown but focus can still move on.
   */
  class ValidatingInputVerifier extends InputVerifier {
    public boolean verify(JComponent input) {
      if (!isLookupSuccessfull()) {
        checkIt(input);        
      }
      return true;
    }
  }

  /**
   * Wraps the text as a typed value (BigDecimal, Long or Date) when it parses, otherwise as the
   * raw String, together with the current error flag and message. Only the date branch re-runs
   * checkIt, through getDateValue.
   */
  public ValidatedValue getValidatedValue() {
    ValidatedValue value = null;
    if (nType == TYPE_BIGDECIMAL) {
      try {
        value = new ValidatedValue(valueAsDecimal(), bError, sErrorText);
      } catch (Exception ignore) {
        System.out.println(ignore.getMessage());
        value = new ValidatedValue(this.getText(), bError, sErrorText);
      }
    } else if (nType == TYPE_NUMBER) {
      try {
        Long lValue = new Long(this.getText());
        value = new ValidatedValue(lValue, bError, sErrorText);
      } catch (Exception ignore) {
        System.out.println(ignore.getMessage());
        value = new ValidatedValue(this.getText(), bError, sErrorText);
      }
    } else if (nType == TYPE_DATE || nType == TYPE_DATETIME) {
      try {
        value = new ValidatedValue(getDateValue(), bError, sErrorText);
      } catch (Exception ignore) {
        System.out.println(ignore.getMessage());
        value = new ValidatedValue(this.getText(), bError, sErrorText);
      }
    } else {
      value = new ValidatedValue(this.getText(), bError, sErrorText);
    }
    return value;
  }

  /**
   * A null value or null content becomes an empty string; the text, error flag and message are
   * copied in, and then checkIt runs, which may override them unless the field is already
   * validated.
   */
  public void setValidatedValue (ValidatedValue value) {
    if (value == null) {
      value = new ValidatedValue(new String(""));
    }
    if (value.getValue() == null) {
      value.setValue(new String(""));
    }
    this.setText(value.getValue().toString());
    this.setError(value.getError());
    this.sErrorText = value.getErrorText();
    this.checkIt(this);
  }

  public void setLength (int nLength) {
    this.nLength = nLength;
  }

  public int getLength () {
    return this.nLength;
  }

  /**
   * Draws a 12 by 13 icon over the text: the search icon when a lookup query is set, otherwise the
   * calendar icon for date types. It sits 15 px from the right edge, or at x 2 for right-aligned
   * fields, vertically centred; e.g. a field 20 px high puts it at y 3.
   */
  public void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);
    if (graphics == null) {
        return;
    }
    int nWidth = this.getWidth();
    nWidth -= 15;
    int nHeight = this.getHeight();
    nHeight -= 13;
    nHeight /= 2;
    if (getLookupQuery() != null && getLookupQuery().length() > 0) {
        if (this.getHorizontalAlignment() == SwingConstants.RIGHT) {
          nWidth = 2;
        }
        if (bHighlighted) {
          graphics.drawImage (searchImageHighlighted, nWidth, nHeight, 12, 13, this);
        } else {
          graphics.drawImage (searchImage, nWidth, nHeight, 12, 13, this);
        }
    } else if (nType == TYPE_DATE || nType == TYPE_DATETIME) {
          if (bHighlighted) {
            graphics.drawImage (calImageHighlighted, nWidth, nHeight, 12, 13, this);
          } else {
            graphics.drawImage (calImage, nWidth, nHeight, 12, 13, this);
          }        
      }      
  }

  /**
   * Clicks in the icon zone open the lookup: x below 14 for right-aligned lookup fields, otherwise
   * within the last 15 px; date fields without a query always use the right-hand zone.
   */
  void this_mouseClicked(MouseEvent e) {
    Point clickPoint = e.getPoint();
    int nWidth = this.getWidth();
    if (getLookupQuery() != null && getLookupQuery().length() > 0) {
        if (this.getHorizontalAlignment() == SwingConstants.RIGHT) {
            if (clickPoint.getX() < 14) {              
                lookup();        
            }
        } else {
            if (clickPoint.getX() > nWidth - 15) {           
              lookup();        
            }
        }
    } else if (nType == TYPE_DATE || nType == TYPE_DATETIME){
        if (clickPoint.getX() > nWidth - 15) {           
              lookup();        
        }
    }
  }

  /**
   * Highlighting uses the same zones on every field, whether or not an icon is drawn; repaint is
   * requested only when the state changes.
   */
  void this_mouseMoved(MouseEvent e) {
        Point movePoint = e.getPoint();
        int nWidth = this.getWidth();
        if (this.getHorizontalAlignment() == SwingConstants.RIGHT) {        
            if (movePoint.getX() < 14) {
                if (!bHighlighted) {
                    bHighlighted = true;
                    repaint();
               }
            } else {
                if (bHighlighted) {
                    bHighlighted = false;        
                    repaint();
                }              
            }
        } else {
            if (movePoint.getX() > nWidth - 15) {
                if (!bHighlighted) {
                    bHighlighted = true;
                    repaint();
                }
            } else {
              if (bHighlighted) {
                  bHighlighted = false;        
                  repaint();
              }                
            }
        }
  }

  /**
   * Leaving the field drops any highlight.
   */
  void this_mouseExited(MouseEvent e) {
    if (bHighlighted) {
      bHighlighted = false;    
      repaint();        
    }
  }

  /**
   * Overrides the editable setter so the background matches the new state immediately.
   */
  public void setEditable(boolean bEditable) {
    super.setEditable(bEditable);
    if (bEditable) {
      this.setBackground(UIManager.getColor("TextField.background"));
    } else {
      this.setBackground(new Color(240, 255, 240));
    }    
  }

  public void setBlanksAllowed(boolean blanksAllowed) {
    this.blanksAllowed = blanksAllowed;
  }

  public boolean getBlankdsAllowed() {
    return blanksAllowed;
  }

  /**
   * Set this to false, if
   * 1. You use the component really only as a lookup with values that are already contained in the result table.
   * 2. You don't want a non-fitting error message to destroy your selected lookup value.
   */
  public void setValidateLookups(boolean bValidateLookups) {
    this.bValidateLookup = bValidateLookups;
  }

  public boolean getValidateLookups() {
      return bValidateLookup;
  }

  /**
   * Set this to true, if you want to be able to have your lookup value or any sort of term incremented.
   * Example: K01 -> K02 -> K03
   */
  public void setNumericIterator(boolean bNumericIterator) {
    this.bNumericIterator = bNumericIterator;
  }

  public boolean getNumericIterator() {
    return bNumericIterator;
  }

  /**
   * Iterates the current value and returns this as a String:
   * 99 -> 100
   * @return new (iterated) value
   */
  public String iterate() throws Exception {
    // getValue runs checkIt first, which may normalise the text before it is iterated.
    String sOriginalValue = getValue();
    String sNewValue = new String();
    char[] cNumbers = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
    int nNumber = 0;
    int nNumberIndex = sOriginalValue.length();
    for (int i=sOriginalValue.length(); i>0; i--) {
      boolean bNumber = false;
      char cTest = sOriginalValue.charAt(i-1);
      for (int j=0; j<cNumbers.length; j++) {
        bNumber = false;
        if (cTest == cNumbers[j]) {
          bNumber = true;
          nNumberIndex = i;
          break;
        }
      }
      if (!bNumber) {
        break;
      }
    }
    if (nNumberIndex == 0) {
      nNumberIndex = 1;
    }
    String sNumber = sOriginalValue.substring(nNumberIndex - 1, sOriginalValue.length());      
    String sNumberFormat = new String ("#");
    for (int i=0; i<sNumber.length(); i++) {
      sNumberFormat += "0";
    }
    DecimalFormat numberFormat = new DecimalFormat(sNumberFormat);
    nNumber = Integer.parseInt(sNumber);
    nNumber++;
    sNewValue = sOriginalValue.substring(0, nNumberIndex - 1);
    sNewValue += numberFormat.format(nNumber);
    return sNewValue;
  }
}
