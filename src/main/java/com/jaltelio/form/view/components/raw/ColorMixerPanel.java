package com.jaltelio.form.view.components.raw;

import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.swingx.ColorScheme.ColorChooserPanel;

import java.awt.BorderLayout;
import java.awt.Color;

/**
 * Properties editor panel for colour properties ("rgb(r,g,b)").
 */
public class ColorMixerPanel extends PropertiesEditorPanel {
	private ColorChooserPanel chooserPanel = new ColorChooserPanel();

public ColorMixerPanel() {
	super();
	setLayout(new BorderLayout());
	add(chooserPanel, BorderLayout.CENTER);
}

/**
 * shows the colour of a value "rgb(r,g,b)"; other values leave the chooser as it is
 */
public void setValue(Object value) {
	// Values without the "rgb" prefix are ignored and the chooser keeps its current colour.
	if(value != null && String.valueOf(value).startsWith("rgb")) {
		// Any parse failure is swallowed, so a malformed value also leaves the previous colour.
		try {
			chooserPanel.setColor(new ElementUtilities().composeColor(String.valueOf(value)));
		}
		catch(Exception ignore) {
		}
	}
}

public Object getValue() {
	Color color = chooserPanel.getColor();
	// Always returns the compact form without spaces, e.g. "rgb(255,0,0)".
	return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
}
}
