/*
 * Provides an attachment panel with a white background, keyboard focusability and a BorderLayout,
 * sized to its preferred size at construction.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.awt.BorderLayout;
import java.awt.Color;

public class HTMLPanel extends AttachmentPanel 
{
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	public HTMLPanel() 
	{
		super();
		try {
			init();
		} catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception 
	{	
		setFocusable(true);
		setBackground(Color.white);
		setSize(getPreferredSize());
		
		setLayout(new BorderLayout());
	}
	
    
}
