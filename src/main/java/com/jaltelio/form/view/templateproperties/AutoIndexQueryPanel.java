/*
 * Builds a selectable panel holding a scrollable text pane for a query, with a line along its
 * bottom edge. When the text pane loses focus, the list returned by getPanelList() is revalidated
 * so it lays out its panels again.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.ValidationSet;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class AutoIndexQueryPanel extends SelectablePanel
{
	private Translator translator = Translator.getInstance();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(com.jaltelio.swingx.GUIsettings.getColorScheme());
	private ValidationSet validationSet = new ValidationSet();
	private JScrollPane queryScrollPane = new JScrollPane();
	private JTextPane queryTextPane = new JTextPane();
	
	public AutoIndexQueryPanel()
	{
		super();
		// Setup failures are shown through ErrorHandler instead of being thrown, so the
		// constructor always returns a panel.
		try
		{
			init();
		}
		catch(Exception e)
		{
			(new ErrorHandler(e)).show();
		}
	}
	
	private void init() throws Exception
	{
		this.setLayout(new BorderLayout());
		
		// Only the bottom inset is non-zero, so a 2-pixel line in the scheme's border color
		// appears under the panel and nowhere else.
		this.setBorder(BorderFactory.createMatteBorder(0,0,2,0,colorScheme.getBorderColor()));
		queryScrollPane.getViewport().add(queryTextPane);
		queryTextPane.addFocusListener(new FocusListener() 
		{
			@Override
			public void focusGained(FocusEvent arg0) 
			{
				//nothing
			}
			
			@Override
			public void focusLost(FocusEvent arg0) 
			{
				// Qualified with the outer class because plain this would refer to the anonymous
				// listener.
				AutoIndexQueryPanel.this.getPanelList().revalidate();
			}
		});
		
		this.add(queryScrollPane,BorderLayout.CENTER);
	}
}
