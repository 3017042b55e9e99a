package com.jaltelio.form.view.components.raw;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTextField;

/**
 * Erzeugt und nutzt ein Suchfeld
 * 
 ****************************************************************************************
 */
public class SearchTextField extends JTextField
{
	// Das ColorScheme für das Oberflächendesign 
	private ColorScheme			colorScheme			= 
			SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	// Die Such-Ikone
	private Image				searchImage				= null;
	// Die Such-Ikone hervorgehoben
	private Image				searchImageHighlighted	= null;
	// Die Höhe der Bilder
	private int					imageHeight				= 0;
	// Highlighted?
	private boolean				bHighlighted			= false;
	// Im leeren Textfeld wird ein Infotext angezeigt
	private	String				infoText				= null;
	
	/**
	 * Konstruktor 
	 * 
	 */
	public SearchTextField()
	{
		super();
		try
		{
			init();
		}
		catch ( Exception ex )
		{
			new ErrorHandler(ex).show();
		}
	}
	
	/**
	 * Initialisierung der Komponente 
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception
	{
		// Font setzen
		this.setFont(GUIsettings.getSystemFont());
		
		// MouseMotionListener
		this.addMouseMotionListener(new MouseMotionAdapter(){

			@Override
			public void mouseMoved(MouseEvent e) {
				this_mouseMoved(e);
			}			
		});
		// MouseListener
		this.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseClicked(MouseEvent e) {
				this_mouseClicked(e);
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				this_mouseExited(e);
			}			
		});
		// FocusListener
		this.addFocusListener(new FocusAdapter(){
			
			@Override
			public void focusGained(FocusEvent e) {
				this_focusGained();
			}			
			
			@Override
			public void focusLost(FocusEvent e) {
			}
		});
	}
	
	/**
	 * Textfeld zeichnen
	 * 
	 * @param graphics
	 */
	public void paintComponent(Graphics graphics)
	{
		// Erst mal standard Paint ansteuern
		super.paintComponent(graphics);
		
		// Grafiken müssen gezeichnet werden
		if ( graphics != null )
		{
			// Höhe und Breite des Objektes
			int nHeight		= this.getHeight();
			int nWidth 		= this.getWidth();
			
			if ( nHeight > 0 && nWidth > 0 )
			{
				// Höhenanteil berechnen
				imageHeight				= nHeight;
				// The icon is 4 pixels shorter than the field and sits at the right edge; in
				// fields 4 pixels high or less it keeps the full height and x stays at the field
				// width.
				if ( imageHeight > 4 )
				{
					imageHeight -= 4;
					// Breite verringern
					nWidth		= nWidth - imageHeight - 1;
				}
				nHeight		= nHeight - imageHeight;
				// Centres the icon vertically: a 24-pixel field gives a 20-pixel icon at y = 2.
				nHeight		= nHeight / 2;
			}
			
			// Erst gemäß der Ausrichtung
			if ( this.getHorizontalAlignment() == JTextField.RIGHT )
				nWidth		= 2;
			
			// The images are loaded once, at the size from the first paint, and are not reloaded
			// if the field is resized later.
			if ( searchImage == null )
				searchImage = colorScheme.getSynchronousLoadingSvgImage("magnifying_glass.svg", new Dimension(imageHeight, imageHeight));
			if ( searchImageHighlighted == null )
				searchImageHighlighted = colorScheme.getSynchronousLoadingSvgImage("magnifying_glass_hl.svg", new Dimension(imageHeight, imageHeight));
			if ( bHighlighted )
				graphics.drawImage(searchImageHighlighted, nWidth, nHeight, imageHeight, imageHeight, this);
			else
				graphics.drawImage(searchImage, nWidth, nHeight, imageHeight, imageHeight, this);
			
			// Ggf. Den InfoText zeichnen
			if ( getText() == null || getText().length() == 0 )
				if ( infoText != null && infoText.length() > 0 )
				{
					// Die Fonthöhe
					int textYPosition = GUIsettings.getSystemFontHeightInPixels();
					
					// Die Fonthöhe von der Höhe der Komponente abziehen
					double nAdd		= this.getHeight();				
					nAdd -= textYPosition;
					// Half of the space left after the font height, minus 1 pixel, is added below
					// the font height to place the baseline near the vertical centre.
					nAdd = nAdd / 2;
					if ( nAdd > 1 )
						nAdd -= 1;
					
					textYPosition = (int)(textYPosition + nAdd);
					
					// Rounds the baseline down to an even pixel.
					if ( textYPosition % 2 != 0 )
						textYPosition--;
					
					// Die z.Zt. aktive Schriftfarbe retten
					Color foreground = graphics.getColor();
					// The graphics color and font are saved so they can be restored after the hint
					// is drawn, since the same Graphics is used for further painting.
					Font font = graphics.getFont();
					// Die Schriftfarbe für Infos setzen
					graphics.setColor(Color.gray);
					// Den Font setzen
					graphics.setFont(GUIsettings.getSystemFont());
					// Den String zeichnen
					graphics.drawString(infoText, 4, textYPosition);
					// Die Farben wieder zurücksetzen
					graphics.setColor(foreground);
					// Und den Font auch wieder einstellen
					graphics.setFont(font);
				}
		}
	}
	
	//*************************************************************************************
	// MouseListener
	//*************************************************************************************
	/**
	 * Mouse moved 
	 * 
	 * 
	 * @param e
	 */
	void this_mouseMoved(MouseEvent e) 
	{
		try
		{
			Point movePoint = e.getPoint();
			int nWidth = this.getWidth();
			
			if ( this.getHorizontalAlignment() == JTextField.RIGHT )
			{
				// The hover zone is 14 pixels from the left edge for right-aligned text and the
				// last 15 pixels on the right otherwise; it does not follow the scaled icon size.
				if ( movePoint.getX() < 14 )
				{
					// Repaints only when the highlight state actually changes.
					if ( !bHighlighted )
					{
						bHighlighted = true;
						this.repaint();
					}
				}
				else
				{
					if ( bHighlighted )
					{
						bHighlighted = false;
						this.repaint();
					}
				}
			}
			else
			{
				if ( movePoint.getX() > nWidth - 15 )
				{
					if ( !bHighlighted )
					{
						bHighlighted = true;
						this.repaint();
					}
				}
				else
				{
					if ( bHighlighted )
					{
						bHighlighted = false;
						this.repaint();
					}
				}
			}
						
		}
		catch ( Exception ignore ){}		
	}
	
	void this_mouseClicked(MouseEvent e) 
	{
		e.getPoint();
	}
	
	void this_mouseExited(MouseEvent e) 
	{
		if ( bHighlighted )
		{
			bHighlighted = false;
			this.repaint();
		}
	}
	
	//***************************************************************************************
	// Focus-Events 
	//***************************************************************************************
	void this_focusGained()
	{
		try
		{	
			int nCaretPos = 0;
			// Selects all the text when focus is gained, so typing replaces the old search.
			this.setCaretPosition(nCaretPos);
			this.moveCaretPosition(this.getText().length());
		}
		catch ( Exception ignore){};
	}
	
	/**
	 * InfoText für das Feld setzen
	 * 
	 * @param infoText
	 */
	public void setInfoText(String infoText)
	{
		this.infoText = infoText;
	}
	
	/**
	 * Get Info Text
	 * 
	 * @return String
	 */
	public String getInfoText()
	{
		return this.infoText;
	}
	
}
