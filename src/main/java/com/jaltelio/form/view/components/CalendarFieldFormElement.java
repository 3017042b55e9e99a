/*
 * Builds a Swing form element for a date, date-time or time datafield: a label and a
 * FormCalendarField placed side by side in one GridBagLayout row. When the field loses focus, its
 * text is parsed by elementUtilities.parseDate, optionally relative to the value of a master
 * element in the same FormPanelPart, then rewritten in the data type's pattern and stored through
 * setValue. setDatafield must run after construction, because it sets the field's format pattern
 * and adds the key, mouse and focus listeners. F2, Ctrl+Down or a click near the field's edge
 * opens a JCalendarWindow, and its confirmed choice is written back into the field. check
 * validates the text against the data type's pattern and the datafield's nullability.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.components.raw.FormCalendarField;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JCalendarWindow;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SwingConstants;

/** 
 *	Ein Formularelement zur Datenauswahl (Datum bzw. Uhrzeit)
 */ 

public class CalendarFieldFormElement extends BasicFormElement {
	
	/** Kalenderfeld. */
	private FormCalendarField calendarField;
	/** Label */
	private JXLabel label;
	/**
	 * Used only by the focus-loss handler in init, to turn typed text into a Date for the field's
	 * data type.
	 */
	private ElementUtilities elementUtilities = new ElementUtilities();
	/** Standard-Deutsches Datumsformat */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	/** Standard-Deutsches Datums- und Uhrzeitformat */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	/** Standard-Deutsches Uhrzeitformat */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Shared singleton that translates the messages shown to the user.
     */
    private Translator translator = Translator.getInstance();

    /** 
     *  Instanziiert ein neues Objekt.
     */
    public CalendarFieldFormElement() {
		// Errors from init are reported through ErrorHandler instead of being thrown, so the
		// constructor always returns an object, which may be only partly built.
		try {
			init();
		}
		catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
    }
    
    /**
     * 	Initialisiert das Objekt. 
     * 
     *  @exception java.lang.Exception
     */
    private void init() throws Exception {
		
	    //--- Create form elements -------------------------------------------------------------------------
    	label = new JXLabel();
	    // Takes the label known at construction time; later changes arrive through setLabel.
	    label.setText(getLabel());
		calendarField = new FormCalendarField();
			
			
	    //--- Place it on GUI -----------------------------------------------------------------------------
	    setLayout(new GridBagLayout());
		// The label has weight 0 in column 0, and the field has weight 1.0 in column 1, so only
		// the field grows when the element is widened.
		add(label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(calendarField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    	
    	
		//--- Listener für Datenübernahme registrieren -----------------------------------------------
		calendarField.addFocusListener(new FocusListener() {
			// Left empty because normalization only happens when focus leaves the field.
			public void focusGained(FocusEvent e) {
			}
			// Normalizes the typed text and stores it as the current value, so the field and the
			// data model both end up with the canonical pattern.
			public void focusLost(FocusEvent e) {
				// Assumes at least one datafield is attached; this element reads only the first
				// one.
				Datafield datafield = getDatafields().firstElement();
	    		String sDate = calendarField.getText();
	    		java.util.Date masterDate = null;
	    		// A non-empty master reference names another element of the same panel part, whose
	    		// value serves as the base date for parsing this field.
	    		if (datafield.getMasterFieldReference() != null && datafield.getMasterFieldReference().length() > 0) {
	    			String masterFieldReference = datafield.getMasterFieldReference();
	    			String sMasterDate = ((FormPanelPart) getPanelPart()).getElementValue(masterFieldReference);
	    			// If the master element has no value, masterDate stays null and parsing
	    			// proceeds without a base.
	    			if (sMasterDate != null) {
	        			try {
	        				// The master text is parsed with the pattern of this field's own data
	        				// type; for any other type, masterDate stays null and no message is
	        				// shown.
	        				if (datafield.getDataType() == Datafield.TYPE_DATE) {
		            			masterDate = dateFormat.parse(sMasterDate);
	        				}
	        				else
	        				if (datafield.getDataType() == Datafield.TYPE_DATETIME) {
		            			masterDate = dateTimeFormat.parse(sMasterDate);
	        				}
	        				else
	        				if (datafield.getDataType() == Datafield.TYPE_TIME) {
		            			masterDate = timeFormat.parse(sMasterDate);
	        				}
	        			}
	        			catch(Exception ex) {
	        				// An unparsable master value is reported to the user, and parsing
	        				// continues as if there were no master.
	        				masterDate = null;
    						new Hinweis(translator.translate("Folgender Wert kann nicht in ein Datum gewandelt werden: ") + sMasterDate).show();
	        			}
	    			}
	    		}
	    		// A null result means the text could not be interpreted; in that case the raw text
	    		// is stored unchanged.
	    		java.util.Date dateValue = elementUtilities.parseDate(sDate, datafield.getDataType(), masterDate);
	    		if (dateValue != null) {
		    		// Rewrites a successful parse in the canonical pattern of the data type, so
		    		// equivalent inputs are stored as identical strings.
		    		if (datafield.getDataType() == Datafield.TYPE_DATE) {
		    			sDate = dateFormat.format(dateValue);
		    		}
		    		else
		    		if (datafield.getDataType() == Datafield.TYPE_DATETIME) {
		    			sDate = dateTimeFormat.format(dateValue);
		    		}
	        		else
	        		if (datafield.getDataType() == Datafield.TYPE_TIME) {
		    			sDate = timeFormat.format(dateValue);
	        		}
		    		else {
		    			// Data types other than date, date-time and time fall back to the
		    			// date-only pattern.
		    			sDate = dateFormat.format(dateValue);
		    		}
	    		}
				// Stored as the current value with no key value and row id 0; this overload also
				// writes the text back into the field.
				setValue(datafield.getName(), sDate, null, 0, true);
			}
		});
		
		registerMouseAdapter();
    }
    
    /**
     * 	Setzt das Label-Feld des Elements. 
     * 
     *  @param sLabel Ein String-Objekt. 
     */
    public void setLabel(String sLabel) {
    	// Keeps the base element's label and the visible JXLabel in step.
    	super.setLabel(sLabel);
    	label.setText(sLabel);
    }
    
    /**
     * 	Reagiert auf neue 'ElementProperty'. 
     * 
     *  @param property Eine 'ElementProperty'. 
     */
    void applyProperty(ElementProperty property) {
    	// Handles only label, font-size, font-family and labelwidth; other property names are
    	// ignored, and so is any null value.
    	String sName = property.getName();
    	Object value = property.getValue();
    	if (value != null) {
        	if (sName.equals("label")) {
        		setLabel((String) value);
        	}
    		else
        	if (sName.equals("font-size")) {
    			// An empty size falls back to the system font size.
    			String sValue = String.valueOf(property.getValue());
    			if (sValue.length() == 0) {
    				sValue = String.valueOf(GUIsettings.getSystemFontSize());
    			}
    			try {
        			int nFontSize = Integer.parseInt(sValue);
        			// The compound assignment narrows the product back to int, so any fractional
        			// part from a non-integral scale is dropped.
        			nFontSize *= GUIsettings.getScale();
            		// Label and field get the same scaled size but keep their own family and
            		// style.
            		Font font = label.getFont();
            		label.setFont(new Font(font.getFamily(), font.getStyle(), nFontSize));
        			font = calendarField.getFont();
        			calendarField.setFont(new Font(font.getFamily(), font.getStyle(), nFontSize));
            		// The preferred height is the taller of label and field, and the preferred
            		// width is their sum.
            		int nPreferredHeight = (int) label.getPreferredSize().getHeight();
            		if (calendarField.getPreferredSize().getHeight() > nPreferredHeight) {
                		nPreferredHeight = (int) calendarField.getPreferredSize().getHeight();
            		}
            		setPreferredSize(new Dimension((int) (label.getPreferredSize().getWidth() + calendarField.getPreferredSize().getWidth()), nPreferredHeight));
				} 
				catch (Exception ignore) {
					// A non-numeric size is printed to standard output and leaves both fonts
					// unchanged.
					System.out.println(ignore);
				} 
        	}
    		else
        	if (sName.equals("font-family")) {
        		String sFont = String.valueOf(property.getValue());
        		// Maps CSS generic family names to Java logical font names; any other name is
        		// passed to Font as given.
        		if (sFont.equals("sans-serif")) {
        			sFont = "SansSerif";
        		}
        		else
        		if (sFont.equals("serif")) {
        			sFont = "Serif";
        		}
        		else
        		if (sFont.equals("monospace")) {
        			sFont = "Monospaced";
        		}
        		// Only the label's family changes; the calendar field keeps its font.
        		Font font = label.getFont();
        		Font newFont = new Font(sFont, font.getStyle(), font.getSize());
        		label.setFont(newFont);
            }
    		else
        	if (sName.equals("labelwidth")) {
        		try {
        			// The value must be a numeric String; anything else throws, is printed, and
        			// leaves the label size unchanged.
        			int nWidth = Integer.parseInt((String) value);
        			nWidth *= GUIsettings.getScale();
                	// The label's preferred height follows the field's height, and its minimum
                	// height is fixed at 17 pixels.
                	label.setPreferredSize(new Dimension(nWidth, (int) calendarField.getPreferredSize().getHeight()));
                	// The minimum width equals the preferred width, so the layout keeps this label
                	// width when space runs short.
                	label.setMinimumSize(new Dimension(nWidth, 17));
				} 
				catch (Exception ex) {
					System.out.println(ex);
				}
            }
    	}
    }
    
    /** 
     * 	Attribuiert das aktuelle Datenfeld-Objekt. 
     * 
     *  @param datafield Ein 'Datafield'-Objekt. 
     */
    void setDatafield(Datafield datafield) {
    	// Sets the field's pattern to the same format used by the focus-loss handler, check and
    	// showCalendarPanel, so all of them agree on the text layout.
    	super.setDatafield(datafield);
    	if (datafield.getDataType() == Datafield.TYPE_DATE) {
    		calendarField.setFormatPattern(dateFormat.toPattern());
    	}
    	else
    	if (datafield.getDataType() == Datafield.TYPE_DATETIME) {
    		calendarField.setFormatPattern(dateTimeFormat.toPattern());
    	}
    	else
    	if (datafield.getDataType() == Datafield.TYPE_TIME) {
    		calendarField.setFormatPattern(timeFormat.toPattern());
    	}
    	
		//--- Listener registrieren ---------------------------------------------------------------------------
    	calendarField.addKeyListener(new KeyAdapter() {
    		public void keyPressed(KeyEvent e) {
    			// The modifier test compares for exact equality with CTRL_MASK, so Ctrl+Shift+Down
    			// does not open the calendar.
    			if (e.getKeyCode() == KeyEvent.VK_F2 ||
    				  (e.getKeyCode() == KeyEvent.VK_DOWN && e.getModifiers() == KeyEvent.CTRL_MASK)) {
    				// The typed text is stored before the calendar opens, so the data model holds
    				// the latest input.
    				setValue(getDatafields().get(0).getName(), calendarField.getText());
    				showCalendarPanel();
    			}
    			else
    			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
    				((FormPanelPart) getPanelPart()).clearCorrespondendingData(getDatafields().get(0));
    			}
    			else
    			if (e.getKeyCode() == KeyEvent.VK_TAB) {
    				// Tab commits the raw text before focus moves on.
    				Datafield thisDatafield = getDatafields().get(0);
    				setValue(thisDatafield.getName(), calendarField.getText());
    			}
    		}
    	});
    	
    	calendarField.addMouseListener(new MouseAdapter() {
			// A click opens the calendar only inside an edge strip, the area the field presumably
			// shows its button in.
			public void mouseClicked(MouseEvent e) {
				Point clickPoint = e.getPoint();
			    int nWidth = calendarField.getWidth();
			    if (calendarField.getHorizontalAlignment() == SwingConstants.RIGHT) {
					// With right-aligned text, the strip is the leftmost 14 pixels.
					if (clickPoint.getX() < 14) {
						setValue(getDatafields().get(0).getName(), calendarField.getText());
						showCalendarPanel();
					}
			    }
			    else {
					// Otherwise the strip is the rightmost 15 pixels; for example, a
					// 200-pixel-wide field opens on clicks with x greater than 185.
					if (clickPoint.getX() > nWidth - 15) {
						setValue(getDatafields().get(0).getName(), calendarField.getText());
						showCalendarPanel();
					}
				}
			}
    	});
    	
    	calendarField.addFocusListener(new FocusListener() {
    		// Tells the enclosing form frame to hide its contextual task groups whenever this
    		// field gains focus.
    		public void focusGained(FocusEvent e) {
    			((FormPanelPart) getPanelPart()).getFormPanel().getFormFrame().hideAllContextualTaskGroups(calendarField);
    		}
    		// Stores the raw text on focus loss; the handler added in init stores the normalized
    		// text for the same event.
    		public void focusLost(FocusEvent e) {
    			Datafield thisDatafield = getDatafields().get(0);
    			setValue(thisDatafield.getName(), calendarField.getText());
    		}
    	});
    }
	
   /** 
    *  Liefert den aktuellen Elementinhalt. 
    *  
    *  @return String
    */
   public String getValue() {
   		// Returns the visible text as typed or normalized, not a parsed date.
   		return calendarField.getText();
   }
   
   /** 
    *  Übernimmt einen Wert in das Feld. 
    *  
    *  @param sDatafieldName Ein 'String'. 
    *  @param value       Der neue Wert. 
    */
   public void setValue(String sDatafieldName, Object value) {
       // String.valueOf turns a null value into the text "null" in the field.
       super.setValue(sDatafieldName, value, null);
       calendarField.setText(String.valueOf(value));
   }
   
   /** 
    *  Übernimmt einen Wert in das Feld. 
    *  
    *  @param sDatafieldName Ein 'String'. 
    *  @param value       Der neue Wert. 
    *  @param keyValue    Wert des Schlüsselfeldes. 
    *  @param nRowId      Die Zeilen-ID. 
    *  @param current     Gibt an, ob der Wert ein aktueller ist. 
    */
   public void setValue(String sDatafieldName, Object value, Object keyValue, int nRowId, boolean current) {
       // Base state is updated first, then the visible text, which receives the same
       // String.valueOf conversion as the two-argument overload.
       super.setValue(sDatafieldName, value, keyValue, nRowId, current);
       calendarField.setText(String.valueOf(value));
   }
   
   /**
    * 	Ermittelt ein Kalender-Element und setzt das gewählte oder bearbeitete Datum. 
    */
   private void showCalendarPanel() {
	   // As elsewhere in this element, only the first datafield decides the calendar mode and the
	   // output pattern.
	   Datafield dataField = getDatafields().get(0);
       ((FormPanelPart) getPanelPart()).getFormPanel().getValueSet();

       //--- Lookup-Feld immer unterhalb des Textfeldes positionieren---------------------
       Point screenPoint = getLocationOnScreen();
       // Anchors the window at the element's left edge, directly below its bottom on screen.
       int nHeight = getHeight();
       Point lookupPoint = new Point();
       int nY = screenPoint.y + nHeight;
       int nX = screenPoint.x;
       lookupPoint.setLocation(nX, nY);
       int nScreenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();

       //--- Calendar erzeugen ---------------------------------------------------------------------
       JCalendarWindow calendarWindow = new JCalendarWindow(getParentFrame(), "Auswahl", true, null, true);
       // Date-time enables both date and time selection; date enables date selection only; time
       // disables date selection and enables time selection.
       if (dataField.getDataType() == Datafield.TYPE_DATETIME) {
    	   calendarWindow.setCalendarSelectionEnabled(true);
    	   calendarWindow.setTimeSelectionEnabled(true);
       }
       else if (dataField.getDataType() == Datafield.TYPE_DATE) {
    	   calendarWindow.setCalendarSelectionEnabled(true);
       }
       else if (dataField.getDataType() == Datafield.TYPE_TIME) {
    	   calendarWindow.setCalendarSelectionEnabled(false);
    	   calendarWindow.setTimeSelectionEnabled(true);
       }
       calendarWindow.setLocation(lookupPoint);
       int nQuadrantRotation = 0;
       try { 
    	   // Falls back to rotation 0 if the parent is not a FormFrame or the call fails.
    	   nQuadrantRotation =((FormFrame) getParentFrame()).getQuadrantRotationForLookup();
       } 
       catch (Exception ex) {}
       // The window takes over this element's zoom factor.
       calendarWindow.setZoomFactor(getZoomFactor());
	   calendarWindow.setQuadrantRotation(nQuadrantRotation);
       // The result is read after this call returns; when getOk is false, the field text stays as
       // it was.
       calendarWindow.setVisible(true);
       // Date-only and time-only fields use their own format; any other result is formatted
       // with date and time.
       if (calendarWindow.getOk()) {
           if (dataField.getDataType() == Datafield.TYPE_DATE) { 
               calendarField.setText(dateFormat.format(calendarWindow.getValue()));
           }
           else if (dataField.getDataType() == Datafield.TYPE_TIME) { 
               calendarField.setText(timeFormat.format(calendarWindow.getValue()));
           }
           else { 
               calendarField.setText(dateTimeFormat.format(calendarWindow.getValue()));
           }
       }
   }
   
   /** 
    *  Prüft den Inhalt des Elements. 
    * 
    *  @return Ergebniswert. 
    */
   public boolean check(boolean softCheck) {
       // Starts from the base check and clears earlier error markers, so each call reports only
       // its own findings.
       boolean bCheck = super.check();
       boolean bParsed = true;
       clearErrorText();
       calendarField.setContentError(false);
       // Empty text skips parsing. SimpleDateFormat is lenient by default and parse(String) needs
       // only a leading match, so some imperfect texts still pass.
       if (getDatafields() != null && getDatafields().size() > 0) {
		   java.util.Date testDate = null;
		   Datafield dataField = getDatafields().get(0);
		   if (calendarField.getText() != null && calendarField.getText().length() > 0) {
			   if (dataField.getDataType() == Datafield.TYPE_DATE) {
				   try { 
					   testDate = dateFormat.parse(calendarField.getText());
			       } 
				   catch (Exception ex) { 
					   // A parse failure marks the element invalid and remembers the failure for
					   // the nullability step below.
					   bCheck = false;
					   bParsed = false;
				   }
			   } 
			   else if (dataField.getDataType() == Datafield.TYPE_DATETIME) { 
				   try { 
					   testDate = dateTimeFormat.parse(calendarField.getText());
				   } 
				   catch (Exception ex) { 
					   bCheck = false;
					   bParsed = false;
				   }
			   }
			   else if (dataField.getDataType() == Datafield.TYPE_TIME) { 
				   try { 
					   testDate = timeFormat.parse(calendarField.getText());
				   } 
				   catch (Exception ex) { 
					   bCheck = false;
					   bParsed = false;
				   }
			   }
		   }
       }			
       // Non-nullable fields also need non-empty text; nullable fields keep the result of the base
       // check and parse step.
       if (getDatafields() != null && getDatafields().size() > 0) {
           Datafield datafield = getDatafields().get(0);
           if (!datafield.getNullable()) {
           		// For non-nullable fields non-empty text sets bCheck to true unless a parse
           		// failure above made it false.
           		if (calendarField.getText() != null && calendarField.getText().length() != 0) {
			   	    calendarField.setContentError(false);
					bCheck = bParsed;
           		}
           		else {
					// Empty text in a required field sets the error marker and adds a translated
					// message.
					calendarField.setContentError(true);
					addErrorText(translator.translate("Inhalt darf nicht leer sein."));
					bCheck = false;
           		}
           }
       }		
       // True only if the base check, the parse step and the emptiness rule all passed.
       return bCheck;
   }
   
   /**
    * 	Registriert ein MouseMotionListener. 
    * 
    * 	@param listener Ein 'MouseMotionListener' 
    */
   public void addMouseMotionListener(MouseMotionListener listener) {
	   // Also registered on the label, so motion over the label reaches the listener; the calendar
	   // field does not get it.
	   super.addMouseMotionListener(listener);
	   label.addMouseMotionListener(listener);
   }
   
   /**
    * 	Liefert fokussierbare Komponente. 
    * 
    *  @return Komponente. 
    */
   public Component getFocusableComponent() {
   		// The calendar field, not the label, is the component that receives focus.
   		return calendarField;
   }

   /**
    * 	Liefert bevorzugten Datentyp. 
    * 
    *  @return Datentyp
    */
   public int getPreferredDatatype() {
   		// Date-time is reported as the preferred type, although date and time alone are also
   		// handled.
   		return Datafield.TYPE_DATETIME;
   }

}
