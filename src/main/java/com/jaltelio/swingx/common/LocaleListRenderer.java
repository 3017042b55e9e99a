/*
 * Renders Locale values as the country name in the default locale, followed by the three-letter
 * country code in brackets. Any other value is shown by toString, and null as an empty label.
 * While rendering, it also asks the list's parent containers to repaint.
 */
package com.jaltelio.swingx.common;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class LocaleListRenderer
	extends JLabel
	implements ListCellRenderer {

	private	boolean	paintIt = false;
	private	JList list = null;


	public LocaleListRenderer() {
		super();
	}


	@Override
    public Component getListCellRendererComponent(JList list,
												  Object value,
												  int index,
												  boolean isSelected,
												  boolean cellHasFocus) {

		this.list = list;

		if (value instanceof Locale) {
			Locale locale = (Locale)value;
			String displayText = locale.getDisplayCountry(getDefaultLocale());
			try {
				// getISO3Country throws when no three-letter code exists; the label then shows the
				// country name alone.
				displayText += (" (" + locale.getISO3Country() + ")");
			}
			catch (Exception notFoundEx) {
				// dann nicht
			}
			this.setText(displayText);
		}
		else {
			this.setText(value == null ? "" : value.toString());
		}

		// When there is no row index or no selection, the parent and grandparent are repainted. A
		// missing grandparent makes the chained call fail, and that failure is swallowed.
		if (index < 0 || list.isSelectionEmpty()) {
			list.getParent().repaint();
			try {
				list.getParent().getParent().repaint();
			}
			catch (Exception notFound) {}
		}

		// One-shot flag: set through paintIt(true) and cleared by the next render call after it
		// repaints the parent once.
		if (paintIt) {
			list.getParent().repaint();
			paintIt = false;
		}

		return this;
	}

	/**
	 * Repaints the list last seen in getListCellRendererComponent, which runs the render pass that
	 * uses the flag; before any rendering, list is still null.
	 */
	public void paintIt(boolean bPaint) {
		this.paintIt = bPaint;
		if (list != null && list.isVisible()) {
			list.repaint();
		}
	}

}
