/*
 * A text field that draws a calendar icon at one edge, highlights the icon while the pointer is
 * near it, and shows a light-gray format pattern while it is empty. paintComponent loads both icon
 * images on first paint, sized from the field height. Mouse moves and exits flip bHighlighted and
 * repaint only when that state changes. Gaining focus selects all text. A NumericKeyListener is
 * attached and also exposed for reuse. setContentError switches between a light orange background
 * and the background captured at construction; the datafield and its value are only stored and
 * returned.
 */
package com.jaltelio.form.view.components.raw;

import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.view.components.NumericKeyListener;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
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
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.SimpleDateFormat;

import javax.swing.JTextField;

/**
 * calendar field (textfield with an calendar symbol)
 */
public class FormCalendarField extends JTextField {
	private Datafield         datafield;
	private DatafieldValue    value;
	private ColorScheme       colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Image             searchImage;
	private Image             searchImageHighlighted;
	private int               imageHeight         = 0;
	private boolean           bHighlighted        = false;
	private String            formatPattern       = null;
	private boolean           contentError        = false;
	/**
	 * Captured while the field is being built, before any setBackground call, so
	 * setContentError(false) restores the look-and-feel default.
	 */
	private Color             standardBackground  = this.getBackground();
	private SimpleDateFormat  dateFormat          = new SimpleDateFormat("dd.MM.yyyy");
	private SimpleDateFormat  dateTimeFormat      = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private SimpleDateFormat  timeFormat          = new SimpleDateFormat("HH:mm");
	private NumericKeyListener numericKeyListener;
	
public FormCalendarField() {
	super();

	searchImage            = null;
	searchImageHighlighted = null;
	// Created before init runs, because init registers this listener on the field.
	numericKeyListener     = new NumericKeyListener();
	
	try {
		init();
	}
	catch(Exception ex) {
		new ErrorHandler(ex).show();
	}
}

/**
 * initialize the componet
 * @throws Exception
 */
private void init()
			throws Exception
{
	this.setFont(GUIsettings.getSystemFont());
	
	this.addMouseMotionListener(new MouseMotionAdapter() {
		public void mouseMoved(MouseEvent e) {
			this_mouseMoved(e);
		}
	});
	this.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			this_mouseClicked(e);
		}
		public void mouseExited(MouseEvent e) {
			this_mouseExited(e);
		}
	});
	this.addFocusListener(new FocusAdapter() {
		public void focusGained(FocusEvent e) {
			this_focusGained();
		}
		public void focusLost(FocusEvent e) {
		}
	});
	this.addKeyListener(numericKeyListener);
}

/**
 * set the datafield
 * @param Datafield
 */
public void setDatafield(Datafield datafield) {
	this.datafield = datafield;
}

/**
 * get the datafield
 * @return Datafield
 */
public Datafield getDatafield() {
	return this.datafield;
}

/**
 * set the datafield value
 * @param DatafieldValue
 */
public void setDatafieldValue(DatafieldValue value) {
	this.value = value;
}

/**
 * get the datafieldvalue
 * @return DatafieldValue
 */
public DatafieldValue getValue() {
	return this.value;
}

/**
 * set the format pattern
 * @param String
 */
public void setFormatPattern(String formatPattern) {
	this.formatPattern = formatPattern;
}

/**
 * paint component
 * @param Graphics
 */
public void paintComponent(Graphics graphics) {
	super.paintComponent(graphics);

	if(graphics == null) return;
	
	int nHeight = this.getHeight();
	int nWidth  = this.getWidth();
	if(nHeight  <= 0) return;
	if(nWidth   <= 0) return;
	
	// The icon is a square 4 px shorter than the field. For example, height 24 gives a 20x20 icon
	// at x = width - 21 and y = (24 - 20) / 2 = 2.
	imageHeight = nHeight;
	if(imageHeight > 4) {
		imageHeight = imageHeight - 4;
		nWidth      = nWidth      - imageHeight - 1;
	}
	nHeight = nHeight - imageHeight;
	nHeight = nHeight / 2;

	// The placeholder baseline is the font height plus half the spare height, less 1, made even.
	// For example, height 24 and font height 13 give (24 - 13) / 2 = 5.5, then 4.5, then 17,
	// rounded down to 16.
	int textYPosition = GUIsettings.getSystemFontHeightInPixels();
	double nAdd = (double)this.getHeight();
	nAdd        = nAdd - (double)textYPosition;
	nAdd        = nAdd / 2;
	if(nAdd > 1) {
		nAdd = nAdd - 1;
	}
	textYPosition = (int)(textYPosition + nAdd);
	if(textYPosition % 2 != 0) {
		textYPosition = textYPosition - 1;
	}
	
	// The images are loaded only once, at the size of the first paint. On later resizes, drawImage
	// scales them into the current imageHeight box.
	if(searchImage == null) {
		searchImage = colorScheme.getSynchronousLoadingSvgImage("calendar_search.svg", new Dimension(imageHeight,imageHeight));
	}
	if(searchImageHighlighted == null) {
		searchImageHighlighted = colorScheme.getSynchronousLoadingSvgImage("calendar_search_hl.svg", new Dimension(imageHeight,imageHeight));
	}
	
	if(bHighlighted) {
		graphics.drawImage(searchImageHighlighted, nWidth, nHeight, imageHeight, imageHeight, this);
	}
	else {
		graphics.drawImage(searchImage, nWidth, nHeight, imageHeight, imageHeight, this);
	}
	
	// The pattern appears only when there is no text and a non-empty pattern is set. Colour and
	// font are restored afterwards so that later painting on this Graphics is unaffected.
	if(this.getText() == null || this.getText().length() == 0) {
		if(formatPattern != null && formatPattern.length() > 0) {
			Color foreground = graphics.getColor();
			Font  font       = graphics.getFont();

			graphics.setColor(Color.LIGHT_GRAY);
			graphics.setFont(GUIsettings.getSystemFont());
			graphics.drawString(formatPattern, 4, textYPosition);
			graphics.setColor(foreground);
			graphics.setFont(font);
		}
	}
}

/**
 * this component is muved
 * @param MouseEvent
 */
void this_mouseMoved(MouseEvent e) {
	try {
		Point movePoint = e.getPoint();
		int   nWidth    = this.getWidth();
		
		// With right alignment the hot zone is the leftmost 14 px; otherwise it is the rightmost
		// 15 px. The repaint happens only when the highlight state actually flips.
		if(this.getHorizontalAlignment() == JTextField.RIGHT) {
			if(movePoint.getX() < 14) {
				if(!bHighlighted) {
					bHighlighted = true;
					this.repaint();
				}
			}
			else {
				if(bHighlighted) {
					bHighlighted = false;
					this.repaint();
				}
			}
		}
		else {
			if(movePoint.getX() > nWidth-15) {
				if(!bHighlighted) {
					bHighlighted = true;
					this.repaint();
				}
			}
			else {
				if(bHighlighted) {
					bHighlighted = false;
					this.repaint();
				}
			}
		}
	}
	catch(Exception ex) {
	}
}

/**
 * the mouse is clicked in this component
 * @param MouseEvent
 */
void this_mouseClicked(MouseEvent e) {
	e.getPoint();
}

/**
 * the mouse exited this component
 * @param MouseEvent
 */
void this_mouseExited(MouseEvent e) {
	// Clears the highlight when the pointer leaves, since mouseMoved stops arriving then.
	if(bHighlighted) {
		bHighlighted = false;
		this.repaint();
	}
}

void this_focusGained() {
	try {
		// Placing the caret at 0 and then moving it to the end selects the whole text. Any
		// exception here is ignored.
		int nCaretPos = 0;
		this.setCaretPosition(nCaretPos);
		this.moveCaretPosition(this.getText().length());
	}
	catch(Exception e) {
	}
}

/**
 * set content error
 * @param contentError
 */
public void setContentError(boolean contentError) {
	this.contentError = contentError;
	
	if(contentError) {
		this.setBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
	}
	else {
		this.setBackground(standardBackground);
	}
}

/**
 * get content error
 * @return contentError
 */
public boolean getContentError() {
	return this.contentError;
}

public KeyAdapter getNumericKeyListener() {
	return this.numericKeyListener;
}
}
