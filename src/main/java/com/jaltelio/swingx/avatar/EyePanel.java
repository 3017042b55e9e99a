package com.jaltelio.swingx.avatar;

/**
 * Choice of eye form and eye colour for the avatar designer; the item order follows EYES_* in
 * EyePainter.
 */
public class EyePanel extends HeadPanel {

	/**
	 * Reordering either list changes which EYES_ value each item stands for, since items are
	 * matched by position.
	 */
	public EyePanel() {
		super("Augenform", "Augenfarbe",
			new String[] { "rund, groß", "rund, klein" },
			new String[] { "blau", "braun", "grün", "schwarz", "grau" });
	}
}
