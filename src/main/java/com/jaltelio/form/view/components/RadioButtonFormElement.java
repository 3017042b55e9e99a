/*
 * Shows a single boolean form field as a radio button whose text is the element's label. When the
 * button loses focus, its selection is written to the first datafield as "true" or "false", using
 * the key value remembered from the last setValue call. setValue reads such strings back into the
 * selection. applyProperty maps the label and font properties from the form model onto the button.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JRadioButton;

public class RadioButtonFormElement extends BasicFormElement{

	private JRadioButton radioButton = new JRadioButton();
	
	private Object keyValue=null;
	
	public RadioButtonFormElement(){
		try{
			init();
		}
		catch (Exception ex) {	
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception{
		
		setLayout(new java.awt.BorderLayout());
		
		add(radioButton, BorderLayout.CENTER);
		
		radioButton.setText(getLabel());
		
		radioButton.setOpaque(false);
		
		registerMouseAdapter();

        // focusLost needs at least one datafield, because get(0) throws on an empty list.
        radioButton.addFocusListener(new java.awt.event.FocusListener() {

        	public void focusGained(FocusEvent e) {
        		((FormPanelPart)getPanelPart()).getFormPanel().getFormFrame().hideAllContextualTaskGroups(radioButton);
            }
            public void focusLost(FocusEvent e) {
           
            	Datafield thisDatafield = getDatafields().get(0);
            	// Passes the keyValue stored by the last setValue, or null if setValue has not run
            	// yet.
            	setValue(thisDatafield.getName(), String.valueOf(radioButton.isSelected()), keyValue);
            }
        });
	}
	
	@Override
	public void setLabel(String sLabel){

		super.setLabel(sLabel);
		radioButton.setText(sLabel);
	}
	
	@Override
	void applyProperty(ElementProperty property){
		
		String sName = property.getName();
		Object value = property.getValue();
		// A null value is ignored entirely, without the revalidate and repaint at the end.
		if (value==null){
			return;
		}
		else if (sName.equals("label")){
			String sValue = (String)property.getValue();
			setLabel(sValue);
		}
		else if (sName.equals("font-size")) {
			String sValue = (String)property.getValue();
			Font font = radioButton.getFont();
			// An empty size falls back to the system font size; the number is then multiplied by
			// the GUI scale and truncated, e.g. 12 at scale 1.5 gives 18.
			if (sValue.length()==0){
				sValue = String.valueOf(GUIsettings.getSystemFontSize());
			}
			try{
				int nFontSize = Integer.parseInt(sValue);
				nFontSize = (int)(nFontSize * GUIsettings.getScale());
				radioButton.setFont(new Font(font.getName(), font.getStyle(), nFontSize));
			}
			catch (Exception ignore){
				System.out.println(ignore);
			}
		}
		else if (sName.equals("font-family")) {
			String sFont = String.valueOf(property.getValue());
			// CSS generic family names are mapped to Java logical font names; any other name is
			// passed to Font unchanged.
			if (sFont.equals("sans-serif")){
				sFont = "SansSerif";
			}
			else if (sFont.equals("serif")){
				sFont = "Serif";
			}
			else if (sFont.equals("monospace")){
				sFont = "Monospaced";
			}
			Font font = radioButton.getFont();
			Font newFont = new Font (sFont,  font.getStyle(), font.getSize());
			radioButton.setFont(newFont);
		}
		else if (sName.equals("font-weight")){
			String sValue = String.valueOf(property.getValue());
	        // An empty weight becomes the system font size as text, which matches none of the
	        // styles below and so yields PLAIN.
	        if (sValue.length()==0){
	        	sValue = String.valueOf(GUIsettings.getSystemFontSize());
	        }
	        try{
	        	Font font = radioButton.getFont();
	        	int style = font.getStyle();
	        	// The chosen weight replaces the current style rather than combining with it;
	        	// values are compared ignoring case, and unrecognised ones give PLAIN.
	        	int fontWeight = Font.PLAIN;
	        	if (sValue.toLowerCase().equals("bold-italic")){
	        		fontWeight = Font.BOLD + Font.ITALIC;
	        	}
	        	else if (sValue.toLowerCase().equals("bold")){
	        		fontWeight = Font.BOLD;
	        	}
	        	else if (sValue.toLowerCase().equals("italic")){
	        		fontWeight = Font.ITALIC;
	        	}
	        	
	        	radioButton.setFont(new Font(font.getFamily(), fontWeight, font.getSize()));
	        	// The preferred height follows the new font so the button fits; the preferred
	        	// width is a fixed 10.
	        	setPreferredSize(new Dimension(10, (int)radioButton.getPreferredSize().getHeight()));
	        }
	        catch (Exception ignore){
	        	System.out.println(ignore);
			}
		}
		// Runs for every non-null property, including names not handled above.
		radioButton.revalidate();
		radioButton.repaint();
	}
	
	@Override
	public String getValue(){
		
		// Returns the same "true"/"false" text that focusLost stores.
		return String.valueOf(radioButton.isSelected());
	}
	
	@Override
	public Component getFocusableComponent(){
		
		return radioButton;
	}

	@Override
	public void setValue(String datafieldName, Object value, Object keyValue, int nRowId, boolean current){
		
		super.setValue(datafieldName, value, keyValue, nRowId, current);
		// Kept so focusLost can pass the same key back when it writes the selection.
		this.keyValue = keyValue;
		
		try{
			String sValue = String.valueOf(value);
			// Only a value whose text is "true" in any letter case selects the button; null
			// becomes "null" and clears it.
			if (sValue.toLowerCase().equals("true")){
				radioButton.setSelected(true);
			}
			else{
				radioButton.setSelected(false);
			}
		}
		catch (Exception ignore){
			radioButton.setSelected(false);
		}
	}
}
