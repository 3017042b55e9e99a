package com.jaltelio.form.view.components;

import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/** 
 *	Ein Zentralzähler der zur Anzeige verwendet wird. 
 */

public class CentralCounterFormElement extends BasicFormElement {

	/**
	 * The scheme is resolved once when the element is created; a later change of the global scheme
	 * is not picked up.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	/** Label */
	private JXLabel label;
	/** Wertelabel */
	private JXLabel valueLabel;
    
    
    /** 
     *  Instanziiert ein neues Objekt.
     */
    public CentralCounterFormElement() {
		// Both labels are created before init() so setLabel calls made during init find a label to
		// update.
		label = new JXLabel();
		valueLabel = new JXLabel();
		try {
			init();
		}
		catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
    }
    
    /** 
     * 	Initialisiert das Objekt. 
     */
    private void init() {
			
	    //--- Create form elements -------------------------------------------------------------------------
    	label.setHorizontalAlignment(JXLabel.LEFT);
	    valueLabel.setHorizontalAlignment(JXLabel.RIGHT);
	    // A bold monospaced font keeps the counter digits at a fixed width, so the right-aligned
	    // value does not shift as it changes.
	    valueLabel.setFont(new Font("Monospaced", Font.BOLD, valueLabel.getFont().getSize()));
			
	    //--- Place it on GUI -----------------------------------------------------------------------------
	    setLayout(new GridBagLayout());
		add(label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(valueLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		//--- Sicherstellen, dass Label eine Mindestbreite hat, auch ohne Beschriftung
    	if (getLabel().length() == 0) {
    		setLabel(" ");
    	}
    	label.setText(getLabel());
    	
    	//--- Mouseadapter registrieren ---------------------------------------------------------------------------
    	registerMouseAdapter();
    }
    
    /**
     * 	Setzt das Label-Feld des Elements. 
     * 
     *  @param sLabel Ein String-Objekt. 
     */
    public void setLabel(String sLabel) {
    	super.setLabel(sLabel);
    	label.setText(sLabel);
    }
    
    /**
     * 	Reagiert auf neue 'ElementProperty'. 
     * 
     *  @param property Eine 'ElementProperty'. 
     */
    void applyProperty(ElementProperty property) {
    	String sName = property.getName();
    	Object value = property.getValue();
    	if (value != null) {
        	if (sName.equals("name")) {
        		super.setName((String) value);
        	}
        	// This is not chained to the "name" test above with else, so a "name" property also
        	// runs through the checks below without a match.
        	if (sName.equals("label")) {
        		setLabel((String) value);
        	}
    		else
        	if (sName.equals("font-size")) {
    			String sValue = String.valueOf(property.getValue());
    			if (sValue.length() == 0) {
    				sValue = String.valueOf(GUIsettings.getSystemFontSize());
    			}
    			try {
        			int nFontSize = Integer.parseInt(sValue);
        			nFontSize *= GUIsettings.getScale();
            		Font font = label.getFont();
            		label.setFont(new Font(font.getFamily(), font.getStyle(), nFontSize));
        			// The value label always keeps Monospaced bold and only takes the new size.
        			valueLabel.setFont(new Font("Monospaced", Font.BOLD, nFontSize));
            		int nPreferredHeight = (int) label.getPreferredSize().getHeight();
            		// The preferred height is taken from the label alone, so a taller value font
            		// can be clipped.
            		setPreferredSize(new Dimension((int) (label.getPreferredSize().getWidth() + valueLabel.getPreferredSize().getWidth()), nPreferredHeight));
				} 
				catch (Exception ignore) {
					System.out.println(ignore);
				} 
        	}
    		else
        	if (sName.equals("font-family")) {
        		String sFont = String.valueOf(property.getValue());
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
        		Font font = label.getFont();
        		Font newFont = new Font(sFont, font.getStyle(), font.getSize());
        		label.setFont(newFont);
            }
    		else
        	if (sName.equals("font-weight")) {
    			String sValue = String.valueOf(property.getValue());
    			if (sValue.length() == 0) {
    				sValue = String.valueOf(GUIsettings.getSystemFontSize());
    			}
    			try {
            		Font font = label.getFont();
            		int fontWeight = font.getStyle();
            		// The current style is discarded; any value other than the three recognised
            		// keywords results in a plain font.
            		fontWeight = Font.PLAIN;
            		if (sValue.toLowerCase().equals("bold-italic")) {
            			fontWeight = Font.BOLD + Font.ITALIC;
            		}
            		else
            		if (sValue.toLowerCase().equals("bold")) {
            			fontWeight = Font.BOLD;
            		}
            		else
            		if (sValue.toLowerCase().equals("italic")) {
            			fontWeight = Font.ITALIC;
            		}
            		label.setFont(new Font(font.getFamily(), fontWeight, font.getSize()));
            		// The width of 10 is a placeholder; the layout stretches the element
            		// horizontally, and only the height follows the label.
            		setPreferredSize(new Dimension(10, (int) label.getPreferredSize().getHeight()));
				} 
				catch (Exception ignore) {
					System.out.println(ignore);
				} 
        	}
    		else
        	if (sName.equals("labelwidth")) {
        		try {
        			int nWidth = Integer.parseInt((String) value);
        			nWidth *= GUIsettings.getScale();
                	label.setPreferredSize(new Dimension(nWidth, (int) label.getPreferredSize().getHeight()));
                	label.setMinimumSize(new Dimension(nWidth, 17));
				} 
				catch (Exception ex) {
					System.out.println(ex);
				}
            }
    	}
    }
    
    /** 
     *  Prüft den Inhalt des Elements und übernimmt den angezeigten Wert. 
     * 
     *  @return Ergebniswert. 
     */
    public boolean check() {
    	boolean bCheck = super.check();
    	// Throws when no datafield is bound; the null test only covers a null list entry.
    	Datafield thisDatafield = getDatafields().get(0);
    	if (thisDatafield != null) {
    	 	// check() copies the displayed counter text back into the data model, so the shown
    	 	// value is what gets stored.
    	 	setValue(thisDatafield.getName(), valueLabel.getText(), null);
    	}
    	return bCheck;
    }
    
   /** 
    *  Liefert den aktuellen Elementinhalt. 
    *  
    *  @return String
    */
   public String getValue() {
   		return valueLabel.getText();
   }
   
   /** 
    *  Übernimmt einen Wert in das Feld. 
    *  
    *  @param sDatafieldName Feldname. 
    *  @param value Der neue Wert. 
    *  @param keyValue Wert des Schlüsselfeldes. 
    */
   public void setValue(String sDatafieldName, Object value, Object keyValue) {
   		setValue(sDatafieldName, value, keyValue, 0, true);
   }
   
   
   /** 
    *  Übernimmt einen Wert in das Feld. 
    * 
    *  @param sDatafieldName Feldname. 
    *  @param value Der neue Wert. 
    *  @param keyValue Wert des Schlüsselfeldes. 
    *  @param nRowId Die Zeilen-ID. 
    *  @param current Gibt an, ob der Wert ein aktueller ist. 
    */
   public void setValue(String sDatafieldName, Object value, Object keyValue, int nRowId, boolean current) {
   		super.setValue(sDatafieldName, value, keyValue, nRowId, current);
   		// A null value is shown as an empty label.
   		valueLabel.setText(value == null ? "" : String.valueOf(value));
   }
   
   
   /** 
    *  Übernimmt einen Wert in das Feld. 
    * 
    *  @param sDatafieldName Feldname. 
    *  @param value Der neue Wert. 
    *  @param keyValue Wert des Schlüsselfeldes. 
    *  @param nRowId Die Zeilen-ID. 
    *  @param current Gibt an, ob der Wert ein aktueller ist. 
    */
   public void setValue(String sDatafieldName, Object value, Object keyValue, int nRowId, boolean current, boolean overwritten) {
   		super.setValue(sDatafieldName, value, keyValue, nRowId, current, overwritten);
   		valueLabel.setText(value == null ? "" : String.valueOf(value));
   }


   /**
    * 	Löscht den aktuell attribuierten Inhalt. 
    * 
    */
   public void clearData() {
   		super.clearData();
    	// The label is emptied after the model data is cleared so the display and the model stay
    	// in step.
    	valueLabel.setText("");
   }

}
