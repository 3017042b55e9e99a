/*
 * Hosts an HTML-editing JEditorPane as a form element bound to a datafield, with a ribbon task
 * group for text formatting. setValue parses incoming HTML into a fresh document and resizes the
 * element through adjustHeight, and typing near the bottom edge also triggers adjustHeight. Losing
 * focus, or a call to check, writes the pane's HTML text back into the first datafield through the
 * superclass setValue. When focus arrives outside edit mode, the element registers the contextual
 * task group that init built; inside edit mode, it asks its panel part to select it.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ErrorHandler;
import org.pushingpixels.flamingo.api.ribbon.RibbonContextualTaskGroup;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.jaltelio.swingx.texteditor.TextEditorRibbonFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;

public class HTMLEditorFormElement extends BasicFormElement {

	private JEditorPane editorPane = new JEditorPane();
	private HTMLEditorKit htmlKit = new HTMLEditorKit();
	private Color backgroundColor;
	
	private RibbonTask textEditorTask = null;
    private RibbonContextualTaskGroup contextualTaskGroup = null;
		
	public HTMLEditorFormElement() {
		super();
		
		try {
			init();
		} catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	/**
	 * Width captured from the first positive preferred width of the pane, then held fixed so later
	 * height changes never alter the width.
	 */
	private int nWidth	= 0;
	/**
	 * Lets the anonymous listeners pass this element on, since inside them "this" is the listener.
	 */
	private HTMLEditorFormElement thisElement = this;
	
	private void init() throws Exception {
		backgroundColor = SystemColor.window;
		setLayout(new BorderLayout());
		
		editorPane.setEditorKit(htmlKit);
		editorPane.setBorder(BorderFactory.createLineBorder(SystemColor.activeCaptionBorder, 1));
		editorPane.setDocument(htmlKit.createDefaultDocument());
		editorPane.setContentType("text/html");
		editorPane.setMargin(new Insets(2,2,2,2));
		// Disabled text keeps the normal foreground colour instead of being greyed out.
		editorPane.setDisabledTextColor(editorPane.getForeground());
		
		editorPane.addKeyListener( new KeyListener() {
			public void keyPressed(KeyEvent e) {
					
			}
			public void keyReleased(KeyEvent e) {

			}
			// Grows the element when the caret's view position drops below the height minus one
			// font size; e.g. height 71 and font 12 give a threshold of 59, so a caret at y 60
			// calls adjustHeight.
			public void keyTyped(KeyEvent e) {
				try {
					if(editorPane.getText() != null) {
						Point caretPosition = editorPane.modelToView(editorPane.getCaretPosition()).getLocation();
						boolean bNewHeight = (
							caretPosition != null &
							caretPosition.y > (editorPane.getHeight() - editorPane.getFont().getSize())
						);
						if(bNewHeight) {
							adjustHeight();
						}
					}
				} catch(NullPointerException e1) {
					// caret position not yet available
				} catch(Exception ex) {
					new ErrorHandler(ex).show();
				}
			}			
		});
		
		editorPane.addFocusListener( new FocusListener() {
			public void focusGained(FocusEvent e) {
				// Outside edit mode, a synthetic single BUTTON1 click at 0,0 goes to each mouse
				// listener of this element, not of the pane, so keyboard focus acts like a click
				// before the ribbon group is registered.
				if(!isInEditMode) {
					MouseListener[] mouseListener = getMouseListeners();
					MouseEvent event = new MouseEvent(editorPane,MouseEvent.MOUSE_CLICKED,System.currentTimeMillis(),0,0,0,1,false,MouseEvent.BUTTON1);
					for ( int i=0; i<mouseListener.length; i++ ) {
						mouseListener[i].mouseClicked(event);
					}
					((FormPanelPart)getPanelPart()).getFormPanel().getFormFrame().registerContextualTaskGroup(contextualTaskGroup);
				} else {
					((FormPanelPart)getPanelPart()).selectElement(thisElement);
				}
			}
			// Any focus loss commits the current HTML to the datafield.
			public void focusLost(FocusEvent e) {
				saveValue();
			}
		});

		registerMouseAdapter();
		
		add(editorPane, BorderLayout.CENTER);
		
		// Starts 71 pixels high with the current preferred width; adjustHeight replaces this once
		// content is loaded.
		setPreferredSize(new Dimension(getPreferredSize().width, 71));
					
		// The ribbon task acts on this pane and is wrapped in a red contextual group titled with
		// the translated "Text", which focusGained registers with the form frame.
		textEditorTask = new TextEditorRibbonFactory().getRibbonTask(ExsoFormSession.translator,editorPane);
        contextualTaskGroup = new RibbonContextualTaskGroup(ExsoFormSession.translator.translate("Text"),PredefinedColors.COLOR_RED.getColor(),new RibbonTask[]{textEditorTask});

	}
	
	/**
	 * Handles only "background-color" with a value beginning "rgb"; other names and formats are
	 * ignored, and a null value does nothing.
	 */
	void applyProperty(ElementProperty property) {
		String sName = property.getName();
		Object value = property.getValue();
		if(value != null){
			if(sName.equals("background-color")) {
				String sValue = (String)property.getValue();
				if(sValue.startsWith("rgb")) {
					Color backgroundColor = new ElementUtilities().composeColor(sValue);
					editorPane.setBackground(backgroundColor);
					this.backgroundColor = backgroundColor;
				}
			}
		}
	}
	
	/**
	 * Serialises the whole document, offset 0 to its length, through HTMLWriter; on an error the
	 * handler is shown and whatever was written so far is returned.
	 */
	public String getValue() {
		StringWriter writer = null;
		try {
		        writer = new StringWriter();
		        HTMLDocument htmlDocument = (HTMLDocument)editorPane.getDocument();
		        HTMLWriter htmlWriter = new HTMLWriter(writer
		                                , htmlDocument
		                                , 0
		                                , htmlDocument.getLength());
		        htmlWriter.write();
		        writer.flush();
		}catch(Exception ex){
			new ErrorHandler(ex).show();
		}finally{
		        if ( writer != null )
		                try {
		                        writer.close();
		                }catch(Exception ex){
		                }
		}
		return writer.toString();
	}	
	
	/**
	 * Loads the value as row 0 and marks it current.
	 */
	public void setValue(String datafieldName, Object value, Object keyValue) {		
		setValue(datafieldName, value, keyValue, 0, true);
	}
	
	public void setValue(String datafieldName, Object value, Object keyValue, int nRowId,  boolean current)
	{	
		// The superclass stores the value first; the pane is only reloaded when this element knows
		// the named datafield.
		super.setValue(datafieldName, value, keyValue, nRowId, current);
		if(getDatafield(datafieldName) != null) {

			// A null value is loaded as empty content; any other value is parsed as HTML.
			String sValue = value == null ? "" : String.valueOf(value);
			StringReader reader = null;
			try {
					
				editorPane.setContentType("text/html");		
				reader = new StringReader(sValue);
				// A new kit and a new document on each call discard the previous content and its
				// styles before the string is parsed in at offset 0.
				HTMLEditorKit htmlKit = new HTMLEditorKit();    // create an html editor kit
				editorPane.setEditorKit(htmlKit);
				
				Document document = htmlKit.createDefaultDocument();    // this creates an HTML document
				editorPane.setDocument(document);
				htmlKit.read(reader,document,0);
	
			} catch(Exception ex) {
				new ErrorHandler(ex).show();
			} finally {
				if ( reader != null ) {
					try { 
						reader.close(); 
					} catch(Exception ex) { 
				    }
				}
				// Runs in finally, so the height is recomputed even when parsing fails.
				adjustHeight();
			}
		}
	}

	/**
	 * Height is the pane's preferred height plus one font size, with a floor of four font sizes;
	 * with font 12, preferred 30 gives 42, raised to 48, while preferred 100 gives 112.
	 */
	public void adjustHeight() {
		
		Dimension preferredSize = editorPane.getPreferredSize();
		if(nWidth == 0 & preferredSize.width > 0) {
			nWidth = preferredSize.width;
		}
		
		int nFontSize = editorPane.getFont().getSize();
		int nHeight = (int)preferredSize.getHeight() + nFontSize;
		if(nHeight < nFontSize * 4) nHeight = nFontSize * 4;
				
		this.setPreferredSize(new Dimension(nWidth,nHeight));
		this.revalidate();
		
	}
	
	public void clearData() {
		super.clearData();
		// Empties the pane and then shrinks the element to the minimum height.
		editorPane.setText("");
		adjustHeight();
	}
		
    /**
     * Uses the first datafield, writing the pane's HTML text as row 0 with a null key.
     */
    private void saveValue() {
    	Datafield thisDatafield = getDatafields().get(0);
    	if(thisDatafield != null) {
    		super.setValue(thisDatafield.getName(), editorPane.getText(), null, 0, true);
    	}
      }


	/**
	 * Always reports success after committing the pane's text.
	 */
	public boolean check() {
		saveValue();
		return true;
	}
	
    public Component getFocusableComponent() {
    	return editorPane;
    }


}
