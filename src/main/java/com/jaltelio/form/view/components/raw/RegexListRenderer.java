package com.jaltelio.form.view.components.raw;

import com.jaltelio.swingx.GUIsettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A List cell renderer to set the text field font size according to the font scaling settings
 * 
 ****************************************************************************************
 */
public class RegexListRenderer  extends DefaultListCellRenderer
{
	/**  Der Font für die Anzeige der Liste. */
	private	Font	font = GUIsettings.getSystemFont();
	
	/**
	 * Set the font
	 * 
	 * @param font
	 */
	@Override
	public void setFont(Font font)
	{
		this.font = font;
		super.setFont(font);
	}
	
	/**
     * Return a component that has been configured to display the specified
     * value. That component's <code>paint</code> method is then called to
     * "render" the cell.  If it is necessary to compute the dimensions
     * of a list because the list cells do not have a fixed size, this method
     * is called to generate a component on which <code>getPreferredSize</code>
     * can be invoked.
     *
     * @param list The JList we're painting.
     * @param value The value returned by list.getModel().getElementAt(index).
     * @param index The cells index.
     * @param isSelected True if the specified cell was selected.
     * @param cellHasFocus True if the specified cell has the focus.
     * @return A component whose paint() method will render the specified value.
     *
     * @see JList
     * @see ListSelectionModel
     * @see ListModel
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
    	// super sets the list's font through setFont, so the renderer's own font is kept aside
    	Font rendererFont = font;
    	JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                                  
    	label.setFont(rendererFont);
    	
    	if (value instanceof RegexWithDescription)
    	{
    		RegexWithDescription regex = (RegexWithDescription) value;
    		
    		// Shows "description: regex"; a null description is shown as "null".
    		label.setText(regex.getDescription()+": "+regex.getRegex());
    	}
    	
    	// Uses the toolkit's font metrics because the label may not be shown yet.
    	int fontHeightInPixels = Toolkit.getDefaultToolkit().getFontMetrics(font).getHeight();
						
    	// Die Höhe der Anzeige muss die Schriftgröße + 6 (skalierte) Pixel enthalten
    	int nTextFieldHeight = fontHeightInPixels + (int)(6.0 * ((100.0 + GUIsettings.getScale()) / 100.0));
    	// Keeps the width the superclass computed and fixes only the height.
    	label.setPreferredSize(null);
    	label.setPreferredSize(new Dimension((int)label.getPreferredSize().getWidth(), nTextFieldHeight));
    	
    	return label;
    }
}
