/*
 * Assembles a full on-screen keyboard: a left column holding dispose, switch and caps buttons, and
 * a center area showing either a letter keyboard or a number and symbol keyboard. Both Keyboard
 * instances are built once in init and swapped in and out of auxPanel. Caps, text-target and
 * key-action settings are pushed to both keyboards, so the hidden one stays in step. Key rows come
 * from fixed arrays of two-character strings passed to KeyRow.setCharacters.
 */
package com.jaltelio.swingx.keyboard;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.SwingXUtilities;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class KeyboardPanel extends JPanel {

	private JPanel keyTypesPanel = new JPanel();
	private JButton disposeButton = new JButton();
	private JButton switchTypesButton = new JButton();
	private JToggleButton capsButton = new JToggleButton();
	/**
	 * This is true while the letter keyboard is shown; the switch button's label names the
	 * keyboard that a press would show.
	 */
	private boolean bNumeric = false;
	private JPanel auxPanel = new JPanel();
	private Keyboard numericPanel = new Keyboard();
	private Keyboard alphanumericPanel = new Keyboard();
	private JComponent textComponent = null;

	public KeyboardPanel() {
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		Toolkit.getDefaultToolkit().getScreenSize();
		// At a scale of 1.0 the preferred size is 680 by 300.
		setPreferredSize(new Dimension(new Dimension((int)(680 * GUIsettings.getScale()), (int)(300 * GUIsettings.getScale()))));
		setLayout(new BorderLayout());
		setBackground(new Color(0, 0, 0, 0));
		
		keyTypesPanel.setBackground(SwingXUtilities.getWindowsTransparentBackground());
		auxPanel.setBackground(SwingXUtilities.getWindowsTransparentBackground());
		add(keyTypesPanel, BorderLayout.WEST);
		add(auxPanel, BorderLayout.CENTER);
		
		// Both keyboards are built up front so that switching only swaps children.
		initNumericPanel();
		initAlphanumericPanel();

		keyTypesPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.MIDDLE, 0, 10, true, false));

		disposeButton.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage("wf_rejected.png"), new Dimension(14, 14)));
		disposeButton.setFocusPainted(false);
		disposeButton.setPreferredSize(new Dimension((int)(48 * GUIsettings.getScale()), (int)(40 * GUIsettings.getScale())));
		disposeButton.setBackground(new Color(0, 0, 0, 0));
		keyTypesPanel.add(disposeButton);

		switchTypesButton.setPreferredSize(new Dimension((int)(48 * GUIsettings.getScale()), (int)(40 * GUIsettings.getScale())));
		switchTypesButton.setMargin(new Insets(0, 0, 0, 0));
		switchTypesButton.setFont(new Font(GUIsettings.getSystemFontName(), Font.BOLD, (int)(16 * GUIsettings.getScale())));
		switchTypesButton.setBackground(new Color(0, 0, 0, 0));
		switchTypesButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// From the start state (true, letters shown), a press sets false, labels the
				// button "ABC" and shows the numeric keyboard; the next press reverses this.
				if (bNumeric) {
					bNumeric = false;
					switchTypesButton.setText("ABC");
					showNumericPanel();
				} else {
					bNumeric = true;
					switchTypesButton.setText("123");
					showAlphanumericPanel();
				}
			}
		});
		// This start state must match the showAlphanumericPanel call at the end of init.
		bNumeric = true;
		switchTypesButton.setText("123");
		keyTypesPanel.add(switchTypesButton);
		
		capsButton.setPreferredSize(new Dimension((int)(48 * GUIsettings.getScale()), (int)(40 * GUIsettings.getScale())));
		capsButton.setMargin(new Insets(0, 0, 0, 0));
		capsButton.setFont(new Font(GUIsettings.getSystemFontName(), Font.BOLD, (int)(16 * GUIsettings.getScale())));
		capsButton.setBackground(new Color(0, 0, 0, 0));
		capsButton.setText("CAPS");
		capsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Both keyboards get the caps state, so switching keeps the labels consistent.
				numericPanel.setCaps(capsButton.isSelected());
				alphanumericPanel.setCaps(capsButton.isSelected());
				repaint();
			}
		});
		keyTypesPanel.add(capsButton);
		
		showAlphanumericPanel();
	}
	
	private void initNumericPanel() {
		KeyRow firstRow = new KeyRow();
		String[] characters = getFirstNumericRow();
		firstRow.setCharacters(characters);
		numericPanel.addKeyRow(firstRow);

		KeyRow secondRow = new KeyRow();
		secondRow.setIndent();
		characters = getSecondNumericRow();
		secondRow.setCharacters(characters);
		numericPanel.addKeyRow(secondRow);

		KeyRow thirdRow = new KeyRow();
		characters = getThirdNumericRow();
		thirdRow.setCharacters(characters);
		numericPanel.addKeyRow(thirdRow);

		BottomKeyRow bottomKeyRow = new BottomKeyRow();
		numericPanel.addBottomKeyRow(bottomKeyRow);
}

	/**
	 * Revalidating after the swap makes auxPanel lay out its new child before repainting.
	 */
	private void showNumericPanel() {
		auxPanel.removeAll();
		auxPanel.revalidate();
		repaint();
		
		auxPanel.add(numericPanel);
		auxPanel.revalidate();
		repaint();
	}

	private void initAlphanumericPanel() {
		KeyRow firstRow = new KeyRow();
		String[] characters = getFirstRow(null);
		firstRow.setCharacters(characters);
		alphanumericPanel.addKeyRow(firstRow);

		KeyRow secondRow = new KeyRow();
		secondRow.setIndent();
		characters = getSecondRow(null);
		secondRow.setCharacters(characters);
		alphanumericPanel.addKeyRow(secondRow);

		KeyRow thirdRow = new KeyRow();
		characters = getThirdRow(null);
		thirdRow.setCharacters(characters);
		alphanumericPanel.addKeyRow(thirdRow);


		BottomKeyRow bottomKeyRow = new BottomKeyRow();
		alphanumericPanel.addBottomKeyRow(bottomKeyRow);
	}

	private void showAlphanumericPanel() {
		auxPanel.removeAll();
		auxPanel.revalidate();
		repaint();
		
		auxPanel.add(alphanumericPanel);
		auxPanel.revalidate();
		repaint();
	}
	private String[] getFirstRow(String sLanguage) {
		// The letter rows follow the QWERTZ arrangement, with umlauts and ß.
		String[] keys = { "qQ", "wW", "eE", "rR", "tT", "zZ", "uU", "iI", "oO", "pP", "üÜ"};
		return keys;
	}
	private String[] getSecondRow(String sLanguage) {
		String[] keys = { "aA", "sS", "dD", "fF", "gG", "hH", "jJ", "kK", "lL", "öÖ", "äÄ"};
		return keys;
	}
	private String[] getThirdRow(String sLanguage) {
		String[] keys = { "ß%", "yY", "xX", "cC", "vV", "bB", "nN", "mM", ",;", ".:", "-_"};
		return keys;
	}

	private String[] getFirstNumericRow() {
		String[] keys = { "11", "22", "33", "44", "55", "66", "77", "88", "99", "00", "@@"};
		return keys;
	}
	
	private String[] getSecondNumericRow() {
		String[] keys = { "°!", "^\"", "~§", "$$", "%%", "&&", "//", "((", "))", "==", "€€"};
		return keys;
	}

	private String[] getThirdNumericRow() {
		// This row holds nine entries, while the others hold eleven.
		String[] keys = { "<>", "{[", "}]", "?\\", "#'", "++", "--", "**", "//"};
		return keys;
	}

	/**
	 * Forwarding to both keyboards means either one types into the same component after a switch.
	 */
	public void setTextComponent(JComponent textComponent) {
		this.textComponent = textComponent;
		numericPanel.setTextComponent(textComponent);
		alphanumericPanel.setTextComponent(textComponent);
	}

	/**
	 * Each call adds another listener, so after two calls a press runs both actions.
	 */
	public void setDisposeAction(final Action disposeAction) {
		disposeButton.addActionListener(new ActionListener() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				disposeAction.actionPerformed(e);
			}
		});
	}

	/**
	 * The label and action are applied to the bottom row of both keyboards.
	 */
	public void setKeyAction(String label, final Action keyAction) {
		numericPanel.addKeyAction(label, keyAction);
		alphanumericPanel.addKeyAction(label, keyAction);
	}
	
}
