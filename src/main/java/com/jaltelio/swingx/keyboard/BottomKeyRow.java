/*
 * Builds the bottom row of an on-screen keyboard: a key that appends a blank, a backspace key and
 * an optional action key, centered between transparent spacer panels. setTextComponent wires the
 * blank and backspace keys to a JTextField, and setAction installs a labelled Action on the action
 * key. Button fonts and sizes scale with GUIsettings.getScale(), while the spacer widths stay
 * fixed.
 */
package com.jaltelio.swingx.keyboard;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BottomKeyRow extends JPanel {
	
	private JButton blankButton = new JButton();
	private JButton actionButton = new JButton();
	private JButton backspaceButton = new JButton();
	
	public BottomKeyRow() {
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	/**
	 * Removing the button before adding it keeps a single copy at the end of the row, so repeated
	 * calls only change its action and label.
	 */
	public void setAction(String label, Action action) {
			actionButton.setAction(action);
			actionButton.setText(label);
			try {
				remove(actionButton);
			} catch (Exception ex) {
			}
			add(actionButton);
	}
	
	/**
	 * The action button is configured here but not added, so it appears only after setAction is
	 * called.
	 */
	private void init() throws Exception {
		setLayout(new FlowLayout(FlowLayout.CENTER, 8, 0));
		setOpaque(false);
		
		JPanel indentPanel1 = new JPanel();
		indentPanel1.setOpaque(false);
		indentPanel1.setPreferredSize(new Dimension(50, 5));
		add(indentPanel1);
		
		blankButton.setText("____");
		// With a scale of 1.5 the font is 24 points and the button 225 by 52 pixels, because 35 *
		// 1.5 = 52.5 is truncated by the int cast.
		blankButton.setFont(new Font(GUIsettings.getSystemFontName(), Font.BOLD, (int)(16 * GUIsettings.getScale())));
		blankButton.setPreferredSize(new Dimension((int)(150 * GUIsettings.getScale()), (int)(35 * GUIsettings.getScale())));
		// Alpha 0 gives a fully transparent background colour.
		blankButton.setBackground(new Color(0, 0, 0, 0));
		add(blankButton);
		
		JPanel indentPanel2 = new JPanel();
		indentPanel2.setOpaque(false);
		indentPanel2.setPreferredSize(new Dimension(30, 5));
		add(indentPanel2);
		
		backspaceButton.setText("<-");
		backspaceButton.setFont(new Font(GUIsettings.getSystemFontName(), Font.BOLD, (int)(16 * GUIsettings.getScale())));
		backspaceButton.setPreferredSize(new Dimension((int)(70 * GUIsettings.getScale()), (int)(35 * GUIsettings.getScale())));
		backspaceButton.setBackground(new Color(0, 0, 0, 0));
		add(backspaceButton);		
		
		JPanel indentPanel3 = new JPanel();
		indentPanel3.setOpaque(false);
		indentPanel3.setPreferredSize(new Dimension(50, 5));
		add(indentPanel3);

		actionButton.setText("Aktion");
		actionButton.setFont(new Font(GUIsettings.getSystemFontName(), Font.BOLD, (int)(16 * GUIsettings.getScale())));
		actionButton.setPreferredSize(new Dimension((int)(70 * GUIsettings.getScale()), (int)(35 * GUIsettings.getScale())));
		actionButton.setBackground(new Color(0, 0, 0, 0));
}
	
	/**
	 * A null argument leaves the current wiring in place.
	 */
	public void setTextComponent(final JComponent textComponent) {
	  if (textComponent == null) return;
	  
		// Old listeners are removed first so that repeated calls do not stack handlers. A
		// component that is not a JTextField leaves both keys with no listener.
		ActionListener[] al = blankButton.getActionListeners();
		for (ActionListener a: al) {
			blankButton.removeActionListener(a);
		}
		al = backspaceButton.getActionListeners();
		for (ActionListener a: al) {
			backspaceButton.removeActionListener(a);
		}
		
		if (textComponent instanceof JTextField) {
			final JTextField field = (JTextField)textComponent;
			blankButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The blank is always appended at the end of the text, whatever the caret
					// position.
					field.setText(field.getText() + " ");
				}
			});
			
			backspaceButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int nCaret = field.getCaretPosition();
					if (nCaret > 0) {
						String text = field.getText(); 
						// Deletes the character before the caret: for "abc" with the caret at 2,
						// this gives "a" + "c" = "ac".
						text = text.substring(0, nCaret - 1) + text.substring(nCaret);
						field.setText(text);
					}
				}
			});
		}
	}
}
