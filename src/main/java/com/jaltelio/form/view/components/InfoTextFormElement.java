/*
 * Shows HTML information text in a form element with an integrated formatting toolbar above the
 * editor pane. Content travels as the "main" property rather than through a datafield:
 * applyProperty parses it into a fresh document, and getMainProperty serialises it back through
 * createTextContent. enableDesignMode switches the toolbar's visibility and the pane's editability
 * and focusability together. Key, caret, focus and mouse listeners call adjustHeight, which fits
 * the element's preferred height to the content plus the toolbar.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.texteditor.TextEditorToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JEditorPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;

public class InfoTextFormElement extends BasicFormElement {

	private JEditorPane editorPane = new JEditorPane();
	/**
	 * The toolbar is built for this pane and placed north of it.
	 */
	private TextEditorToolBar toolBar = new TextEditorToolBar(editorPane, TextEditorToolBar.TOOLBAR_STATE_INTEGRATED);
	private HTMLEditorKit htmlKit = new HTMLEditorKit();
	private Color backgroundColor;
	
	/**
	 * Lets the anonymous listeners pass this element to selectElement.
	 */
	private InfoTextFormElement thisElement = this;
	
	public InfoTextFormElement() {
		super();
		try {
			init();
		} catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	/**
	 * Fixed width taken from the first positive preferred width of the pane.
	 */
	private int nWidth	= 0;
	private void init() throws Exception {
		backgroundColor = SystemColor.window;
		
		setLayout(new BorderLayout());
		
		editorPane.setEditorKit(htmlKit);
		editorPane.setDocument(htmlKit.createDefaultDocument());
		editorPane.setContentType("text/html");
		editorPane.setMargin(new Insets(0, 0, 0, 0));
		editorPane.setDisabledTextColor(editorPane.getForeground());
		// Hands the pane's action map to the toolbar.
		toolBar.setEditorPaneActionMap(editorPane.getActionMap());
		
		toolBar.setRollover(true);
		toolBar.setFloatable(false);
		add(toolBar, BorderLayout.NORTH);
		
		registerMouseAdapter();

		
		add(editorPane, BorderLayout.CENTER);
		
		editorPane.addKeyListener( new KeyListener() {
			public void keyPressed(KeyEvent e) {
					
			}
			public void keyReleased(KeyEvent e) {

			}
			public void keyTyped(KeyEvent e) {
				// The magic caret position can be null, and then no resize happens; otherwise, for
				// height 100 and font 12, a caret below y 88 grows the element.
				Point caretPosition = editorPane.getCaret().getMagicCaretPosition();
				boolean bNewHeight = (
					caretPosition != null &&
					caretPosition.y > (editorPane.getHeight() - editorPane.getFont().getSize())
				);
				if(bNewHeight) {
					adjustHeight();
				}
		      
			}			
		});
		
		editorPane.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// Only in edit mode does focus resize the element and select it, skipping the
				// selection when it is already selected.
				if(isInEditMode) {
					adjustHeight();
					if(!thisElement.isSelected) {	
						((FormPanelPart)getPanelPart()).selectElement(thisElement);
					}
				}
			}
			});
	
		editorPane.addCaretListener( new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				// Every caret move in edit mode resizes, so the element follows content changes
				// and navigation.
				if (isInEditMode) {
					adjustHeight();
				}
			}
		});

		editorPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Clicks always resize, but selection happens only in edit mode.
				adjustHeight();
				if(isInEditMode && !thisElement.isSelected) {		
					((FormPanelPart)getPanelPart()).selectElement(thisElement);
				}
			}
		});
	}

	public void adjustHeight() {
		
		Dimension preferredSize = editorPane.getPreferredSize();
		if(nWidth == 0 & preferredSize.width > 0) {
			nWidth = preferredSize.width;
		
		}
				
		int nFontSize = editorPane.getFont().getSize();
		// Adds the toolbar height to the pane's preferred height plus one font size, with a floor
		// of four font sizes; font 12, preferred 40 and toolbar 25 give 77.
		int nHeight = (int)preferredSize.getHeight() + toolBar.getHeight() + nFontSize;
		if(nHeight < nFontSize * 4) nHeight = nFontSize * 4;
				
		this.setPreferredSize(new Dimension(nWidth,nHeight));
		this.revalidate();
		
	}
	
	void applyProperty(ElementProperty property) {
		
		String sName = property.getName();
		Object value = property.getValue();
		if(value != null){
			// The "main" value replaces the content with a freshly parsed document built by a new
			// kit, then resizes.
			if(sName.equals("main")) {
				String sValue = String.valueOf(property.getValue());
				StringReader reader = null;
				try {		
					reader = new StringReader(sValue);
					HTMLEditorKit htmlKit = new HTMLEditorKit();    // create an html editor kit
					editorPane.setEditorKit(htmlKit);
					
					Document document = htmlKit.createDefaultDocument();    // this creates an HTML document
					editorPane.setDocument(document);
					
					htmlKit.read(reader,document,0);

					adjustHeight();
				} catch(Exception ex) {
					new ErrorHandler(ex).show();
				} finally {
						if ( reader != null )
								try { 
									reader.close(); 
								}catch(Exception ex){ 
							    }
				}
			}
			else if(sName.equals("background-color")) {
				String sValue = (String)property.getValue();
				if(sValue.startsWith("rgb")) {
					Color backgroundColor = new ElementUtilities().composeColor(sValue);
					editorPane.setBackground(backgroundColor);
					this.backgroundColor = backgroundColor;
				}
			}
		}
	}
	
	public void enableDesignMode(boolean isInEditMode) {
		toolBar.setVisible(isInEditMode);
		editorPane.setEditable(isInEditMode);
		editorPane.setFocusable(isInEditMode);
	}	
	
	public ElementProperty getMainProperty() {
		// Wraps the serialised HTML as the "main" property.
		return new ElementProperty("main", this.createTextContent(), false);
	}

	public String createTextContent() {
		// The pane is made read-only while writing, and the finally block leaves it editable
		// whatever its state was before the call.
		editorPane.setEditable(false);
		StringWriter writer = null;
		try{
		        writer = new StringWriter();
		        HTMLDocument htmlDocument = (HTMLDocument)editorPane.getDocument();
		        HTMLWriter htmlWriter = new HTMLWriter(writer
		                                , htmlDocument
		                                , 0
		                                , htmlDocument.getLength());
		        htmlWriter.write();
		}catch(Exception ex){
			new ErrorHandler(ex).show();
		}finally{
		        if ( writer != null )
		                try {
		                        writer.close();
		                }catch(Exception ex){
		                }
		        editorPane.setEditable(true);
		}
		String textContent = writer.toString();
		// In debug mode the produced HTML is also added to the session's debug messages.
		if(ExsoFormSession.getDebugMode()) ExsoFormSession.addDebugMessage(textContent);
		return textContent;
	}

	
	
}
