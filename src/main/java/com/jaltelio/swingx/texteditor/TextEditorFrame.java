/*
 * Builds a window that shows one TextEditorPanel in its centre and takes its menu bar from that
 * panel. Closing the window disposes it and drops the frame's link to the panel.
 */
package com.jaltelio.swingx.texteditor;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

public class TextEditorFrame extends JFrame
{
	//---------------------------------------------------------------------------
	protected TextEditorPanel editorPanel = new TextEditorPanel();
	
	//---------------------------------------------------------------------------
	public TextEditorFrame()
	{
		getContentPane().setLayout(new BorderLayout());
        getContentPane().add(editorPanel, BorderLayout.CENTER);
		
		JMenuBar menuBar = editorPanel.createMenuBar();
		setJMenuBar(menuBar);
		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Packing after the menu bar is installed sizes the frame to fit both the panel and the
		// menus.
		pack();
	}
	
	//---------------------------------------------------------------------------
	protected void processWindowEvent(final WindowEvent e) 
	{
		if(e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			// Closing events go to JFrame's own handling first, before the panel reference is
			// cleared and the window disposed.
			super.processWindowEvent(e);
			
			editorPanel = null;
			
			dispose();
		}
	}
	
}
