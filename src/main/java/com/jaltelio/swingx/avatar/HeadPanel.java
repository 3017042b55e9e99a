/*
 * Provides a pair of labeled combo boxes whose selected indexes serve as form and color codes for
 * the painters. The protected constructor lets another panel reuse the same layout with its own
 * labels and item lists, and the public one supplies the head's five forms and five colors.
 * Callers register one listener and then read both indexes through getForm and getColor.
 */
package com.jaltelio.swingx.avatar;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.JXLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class HeadPanel extends JPanel {
	private JXLabel formLabel = new JXLabel();
	private JComboBox<String> formCombo = new JComboBox<>();
	private JXLabel colorLabel = new JXLabel();
	private JComboBox<String> colorCombo = new JComboBox<>();

	public HeadPanel() {
		this("Kopfform", "Hautfarbe",
			new String[] { "rund", "rechteckig 1", "rechteckig 2", "oval 1", "oval 2" },
			new String[] { "rosa", "bronze", "gelb", "braun", "rot" });
	}

	/**
	 * A panel of the same kind for another part of the avatar (EyePanel).
	 */
	protected HeadPanel(String formText, String colorText, String[] forms, String[] colors) {
		super();
		try {
			init(formText, colorText, forms, colors);
		} catch (Exception ex) {
			ErrorHandler eHandler = new ErrorHandler(ex);
			eHandler.show();
		}
	}

	/**
	 * Item order sets the index that getForm and getColor return. It must follow the painter's
	 * constants: for the head HEAD_* and COLOR_* in HeadPainter, with no triangle items listed.
	 */
	private void init(String formText, String colorText, String[] forms, String[] colors) throws Exception {
		setLayout(new GridBagLayout());
		formLabel.setText(formText);
		colorLabel.setText(colorText);
		// Adding items can fire combo action events, but no outside listener is attached yet,
		// because addActionListener can only be called after construction.
		for (String form : forms)
			formCombo.addItem(form);
		for (String color : colors)
			colorCombo.addItem(color);
		add(formLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		add(formCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		add(colorLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		add(colorCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
	}

	/**
	 * Returns -1 when no item is selected, as happens with an empty forms array.
	 */
	public int getForm() {
		return formCombo.getSelectedIndex();
	}

	public int getColor() {
		return colorCombo.getSelectedIndex();
	}

	/**
	 * The same listener goes on both combos, so a change to either one triggers a single handler.
	 */
	public void addActionListener(ActionListener actionListener) {
		formCombo.addActionListener(actionListener);
		colorCombo.addActionListener(actionListener);
	}

}
