package com.jaltelio.form.view.components.raw;

import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Text field of a form element (and of the table cell editor): shows the lookup symbol when the
 * field has a lookup and turns light orange on a content error.
 */
public class FormTextField extends JTextField {
	private Image     searchImage        = MyImage.getImage("suchekl.gif");
	private boolean   hasLookup          = false;
	private boolean   contentError       = false;
	private Datafield datafield          = null;
	/**
	 * Taken at construction, before any error colour, so setContentError(false) returns to the
	 * field's own background.
	 */
	private Color     standardBackground = this.getBackground();
	/**
	 * Kept so setStandardBorder can bring this border back after another one was set.
	 */
	private Border    standardBorder     = this.getBorder();

public FormTextField() {
	super();
	this.setFont(GUIsettings.getSystemFont());
}

public void setHasLookup(boolean hasLookup) {
	this.hasLookup = hasLookup;
	this.repaint();
}

public boolean getHasLookup() {
	return hasLookup;
}

public void setDatafield(Datafield datafield) {
	this.datafield = datafield;
}

public Datafield getDatafield() {
	return datafield;
}

/**
 * the current text as value of the datafield
 * @return DatafieldValue
 */
public DatafieldValue getValue() {
	// Without a datafield the value has no name and no type, only the text.
	DatafieldValue value = new DatafieldValue(datafield != null ? datafield.getName() : null);
	if(datafield != null) {
		value.setType(datafield.getDataType());
	}
	value.setValue(getText());
	return value;
}

public void setContentError(boolean contentError) {
	this.contentError = contentError;
	if(contentError) {
		this.setBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
	}
	else {
		this.setBackground(standardBackground);
	}
}

public boolean getContentError() {
	return contentError;
}

/**
 * restores the border the field was built with
 */
public void setStandardBorder() {
	this.setBorder(standardBorder);
}

/**
 * draws the lookup symbol (12x13) at the right edge, or at the left edge for right-aligned text
 */
public void paintComponent(Graphics graphics) {
	super.paintComponent(graphics);
	// The symbol is drawn over what super painted, so this has to come after the super call.
	if(graphics == null || !hasLookup) return;
	
	// The image is 12 px wide, which leaves 3 px to spare at the right edge.
	int nX = this.getWidth() - 15;
	if(this.getHorizontalAlignment() == JTextField.RIGHT) {
		nX = 2;
	}
	// Centred vertically: a height of 25 gives y = 6.
	int nY = (this.getHeight() - 13) / 2;
	graphics.drawImage(searchImage, nX, nY, 12, 13, this);
}
}
