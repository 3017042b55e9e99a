/*
 * A key button that shows one of two strings depending on caps state and, when pressed, appends
 * its current label to a target JTextField. Because it is not focusable, clicking it does not take
 * focus away from the text field.
 */
package com.jaltelio.swingx.keyboard;

import com.jaltelio.swingx.GUIsettings;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class KeyboardButton extends JButton {
	
	private JComponent textComponent = null;
	/**
	 * These default to empty, so setCaps before either setter gives a blank label.
	 */
	private String minCharacter = new String();
	private String capCharacter = new String();
	private Container parentComponent = getParent();
	
	public KeyboardButton() {
		setFocusable(false);
		setPreferredSize(new Dimension((int)(48 * GUIsettings.getScale()), (int)(40 * GUIsettings.getScale())));
		setMargin(new Insets(0, 0, 0, 0));
		setFont(new Font(GUIsettings.getSystemFontName(), Font.BOLD, (int)(16 * GUIsettings.getScale())));
		setBackground(new Color(0, 0, 0, 0));
	}
	
	public void setMinCharacter(String minCharacter) {
		this.minCharacter = minCharacter;
	}
	
	public void setCapCharacter(String capCharacter) {
		this.capCharacter = capCharacter;
	}
	
	/**
	 * The label is also the text that gets typed, so the caps state decides which string is
	 * inserted.
	 */
	public void setCaps(boolean bCaps) {
		if (bCaps) {
			setText(capCharacter);
		} else {
			setText(minCharacter);
		}
	}
	
	public void setTextComponent(final JComponent textComponent) {
		this.textComponent = textComponent;
		// Every listener is removed, including ones added elsewhere, so after each call exactly
		// one handler remains.
		ActionListener[] al = getActionListeners();
		for (int i = 0; i < al.length; i++) {
			removeActionListener(al[i]);
		}
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if ((textComponent != null) && (textComponent instanceof JTextField)) {
					JTextField field = (JTextField)textComponent; 
					// The button's label at press time is appended at the end of the field, not at
					// the caret.
					field.setText(field.getText() + getText());
				}
				try {
					parentComponent.repaint();
				} catch (Exception ex) {}
			}
		});
	}

}
