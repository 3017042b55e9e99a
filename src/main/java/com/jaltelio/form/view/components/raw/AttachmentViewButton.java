package com.jaltelio.form.view.components.raw;

import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Dimension;

/**
 * Button of an attachment thumbnail that switches the page view between one, two and three
 * columns; it shows the current column count.
 */
public class AttachmentViewButton extends NakedButton {

public AttachmentViewButton() {
	super();
	setPreferredSize(new Dimension(32, 32));
	setFocusable(false);
	// Icon and tooltip are set only through setStatus, so a new button starts out showing one
	// column.
	setStatus(1);
}

/**
 * @param nColumnCount the column count shown now (1 to 3)
 */
public void setStatus(int nColumnCount) {
	// The icon name comes from the count, e.g. 2 gives "columns2.png".
	setIcon(MyImage.getImageIcon("columns" + nColumnCount + ".png"));
	setToolTipText(nColumnCount == 1 ? "1 Spalte" : nColumnCount + " Spalten");
}
}
