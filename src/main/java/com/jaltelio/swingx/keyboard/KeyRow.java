package com.jaltelio.swingx.keyboard;

import com.jaltelio.swingx.GUIsettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * One row of character keys; each key is given as a string of its lower and upper character
 * (e.g. "aA"). An indented row starts with a gap of half a key.
 */
public class KeyRow extends JPanel {

	public KeyRow() {
		// 4 pixels between keys, no vertical gap.
		setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
		setOpaque(false);
	}

	public void setCharacters(String[] characters) {
		for (int i = 0; i < characters.length; i++) {
			KeyboardButton button = new KeyboardButton();
			// Each string needs at least two characters, or substring throws; characters after the
			// second are ignored.
			button.setMinCharacter(characters[i].substring(0, 1));
			button.setCapCharacter(characters[i].substring(1, 2));
			// Keys start showing their lower character.
			button.setCaps(false);
			// Keys are appended, so a second call adds another set of keys to the row.
			add(button);
		}
	}

	public void setIndent() {
		JPanel indentPanel = new JPanel();
		indentPanel.setOpaque(false);
		// 24 pixels times the GUI scale, truncated; e.g. scale 1.5 gives 36.
		indentPanel.setPreferredSize(new Dimension((int)(24 * GUIsettings.getScale()), 5));
		// Inserted at index 0, so the gap comes before the keys whether this is called before or
		// after setCharacters.
		add(indentPanel, 0);
	}

	public void setCaps(boolean bCaps) {
		Component[] component = getComponents();
		for (int i = 0; i < component.length; i++) {
			// The instanceof check skips the indent panel.
			if (component[i] instanceof KeyboardButton) {
				((KeyboardButton)component[i]).setCaps(bCaps);
			}
		}
	}

	public void setTextComponent(JComponent textComponent) {
		Component[] component = getComponents();
		for (int i = 0; i < component.length; i++) {
			if (component[i] instanceof KeyboardButton) {
				((KeyboardButton)component[i]).setTextComponent(textComponent);
			}
		}
	}
}
