/*
 * Puts a JTextPane set up for HTML editing inside a scroll pane, with a TextEditorToolBar above it
 * that works on the same pane. The toolbar and the menu bar built here share the pane's action
 * map, so menu items and toolbar buttons fire the same editing actions. getText turns the current
 * HTMLDocument into a string, and setText replaces the document with a newly parsed one. Both
 * report failures through ErrorHandler instead of throwing. createMenuBar reads actions from the
 * toolbar, so it only works once the constructor has created it.
 */
package com.jaltelio.swingx.texteditor;

import com.jaltelio.swingx.ErrorHandler;

import java.awt.BorderLayout;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;

public class TextEditorPanel extends JPanel
{
	//---------------------------------------------------------------------------
	public static int TOOLBAR_STATE_FULL = 0;
	public static int TOOLBAR_STATE_INTEGRATED = 1;
	
	//---------------------------------------------------------------------------
	private JScrollPane				scrollPane = new JScrollPane();
	private JTextPane				textComponent = new JTextPane();
	private TextEditorToolBar 		toolbar;
	
	//---------------------------------------------------------------------------
	public TextEditorPanel()
	{
		HTMLEditorKit kit = new HTMLEditorKit();
		// The kit is installed before its default document, so the pane holds an HTMLDocument,
		// which getText later casts to.
		textComponent.setEditorKit(kit);
		textComponent.setDocument(kit.createDefaultDocument());
		textComponent.setContentType("text/html");
		
		// The toolbar gets the pane and its action map, so its buttons act on the same text and
		// share action objects with the menus from createMenuBar.
		toolbar = new TextEditorToolBar(textComponent, TOOLBAR_STATE_FULL);
		toolbar.setEditorPane(textComponent);
		toolbar.setActionMap(textComponent.getActionMap());
		
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		scrollPane.getViewport().add(textComponent);
		add(toolbar,BorderLayout.NORTH);
		setVisible(true);
	}
	
	//---------------------------------------------------------------------------
	public JTextComponent getTextComponent()
	{
		return textComponent;
	}
	
	//---------------------------------------------------------------------------
	public String getText()
	{
		StringWriter writer = null;
		
		try 
		{
			writer = new StringWriter();
			HTMLDocument document = (HTMLDocument)textComponent.getDocument();
			// Writes the whole document as HTML into the string buffer, from offset 0 to its
			// current length.
			HTMLWriter htmlWriter = new HTMLWriter(writer, document, 0, document.getLength());
			htmlWriter.write();
			writer.flush();
		} 
		catch (Exception e) 
		{
			ErrorHandler eh = new ErrorHandler(e);
			eh.show();
		}
		finally
		{
			if(writer != null) {	try { writer.close(); } catch(Exception e) { } }
		}
		
		// check if <p> around input
		String content = writer.toString();
		if(content.indexOf("<p>")==-1 && content.indexOf("<p ")==-1)
		{
			content = content.replace("<body>", "<body><p>");
			content = content.replace("</body>", "</p></body>");
		}
		
		return content;
	}
	
	//---------------------------------------------------------------------------
	public void setText(String text)
	{
		StringReader reader = null;
		
		try 
		{
			textComponent.setContentType("text/html");
			reader = new StringReader(text);	
			// Each call builds a new kit and an empty document and swaps them into the pane before
			// parsing. The earlier content is discarded, and the text is read in at position 0 of
			// the new document.
			HTMLEditorKit kit = new HTMLEditorKit();
			textComponent.setEditorKit(kit);
			Document doc = kit.createDefaultDocument();
			textComponent.setDocument(doc);
			kit.read(reader, doc, 0);
		} 
		catch (Exception e)
		{	
			ErrorHandler eh = new ErrorHandler(e);
			eh.show();
		}	
		finally
		{
			if(reader != null) { try { reader.close(); } catch(Exception e) { } }
		}
	}
	
	//---------------------------------------------------------------------------
	public void setToolBarState(int nState)
	{
		// The state sets both the toolbar's button set and whether it can be dragged out:
		// integrated pins it in place, and any other value lets it float.
		toolbar.setToolbarButtons(nState);
		
		if(nState == TOOLBAR_STATE_INTEGRATED)
			toolbar.setFloatable(false);
		else
			toolbar.setFloatable(true);
	}
	
	//---------------------------------------------------------------------------
	protected JMenuBar createMenuBar()
	{
		// Menu entries look up the pane's own actions by name, so they act on whatever text the
		// pane holds when chosen.
		ActionMap actionMap = textComponent.getActionMap();
		
		JMenuBar menuBar = new JMenuBar();
		
		try 
		{
			// our main menu entries
			JMenu fileMenu = new JMenu("Datei");
			JMenu editMenu = new JMenu("Bearbeiten");
			JMenu fontMenu = new JMenu("Schrift");
			
			menuBar.add(fileMenu);
			menuBar.add(editMenu);
			menuBar.add(fontMenu);
		
			// FILE
			fileMenu.add(toolbar.getNewAction());
			fileMenu.add(toolbar.getOpenAction());
			fileMenu.add(toolbar.getSaveAction());

			// EDIT
			JMenuItem mi = null;
			// setText is called after setAction because setAction copies the action's name into
			// the item's text. Calling setText afterwards shows the given label instead.
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("cut-to-clipboard"));     mi.setText("Ausschneiden");		editMenu.add(mi);
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("copy-to-clipboard"));    mi.setText("Kopieren");   			editMenu.add(mi);
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("paste-from-clipboard")); mi.setText("Einf\u00fcgen");      		editMenu.add(mi);
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("select-all")); 			 mi.setText("Alles ausw\u00e4hlen");     editMenu.add(mi);
			editMenu.addSeparator();
			// The image entry takes its label from the toolbar's action, since no text is set
			// here.
			mi = new JMenuItem(); 	mi.setAction(toolbar.getImageAction());											   				editMenu.add(mi);

			// FONT
			JMenu fontstyleMenu = new JMenu("Style");
			JMenu fontfamilyMenu = new JMenu("Familie");
			JMenu fontsizeMenu = new JMenu("Gr\u00f6\u00dfe");
			
			fontMenu.add(fontstyleMenu);
			fontMenu.add(fontfamilyMenu);
			fontMenu.add(fontsizeMenu);

			// The style, family and size entries use HTMLEditorKit action names from the pane's
			// map. Each item is relabelled the same way as the edit entries.
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("font-bold")); 			 	mi.setText("fett");   				fontstyleMenu.add(mi);
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("font-italic"));     	    mi.setText("kursiv");	   			fontstyleMenu.add(mi);
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("font-underline")); 			mi.setText("unterstrichen");    	fontstyleMenu.add(mi);
			fontstyleMenu.addSeparator();
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("font-family-SansSerif")); 	mi.setText("Sans-Serif");  			fontfamilyMenu.add(mi);
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("font-family-Serif"));   	mi.setText("Serif");      	  		fontfamilyMenu.add(mi);
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("font-family-Monospaced")); 	mi.setText("Monospaced");    	  	fontfamilyMenu.add(mi);
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("font-size-8"));     	    mi.setText("8");	   				fontsizeMenu.add(mi);
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("font-size-10")); 			mi.setText("10");    	  			fontsizeMenu.add(mi);			
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("font-size-12")); 			mi.setText("12");    	  			fontsizeMenu.add(mi);						
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("font-size-16")); 			mi.setText("16");    	  			fontsizeMenu.add(mi);
			mi = new JMenuItem(); 	mi.setAction(actionMap.get("font-size-24")); 			mi.setText("24");    	  			fontsizeMenu.add(mi);			
		}
		catch(Exception e)
		{
			
		}
		
		// If an exception occurs while building, the menus added before it are still returned in
		// the bar.
		return menuBar;
	}
	
}
