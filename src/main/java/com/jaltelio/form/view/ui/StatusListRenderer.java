package com.jaltelio.form.view.ui;

import com.jaltelio.form.view.components.SignatureFormElement;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renderer for signature and comment status (user symbols)
 */
public class StatusListRenderer extends SignatureFormElement implements ListCellRenderer{

	/**
	 * Items sit left-aligned with 5 pixels between them and no vertical gap.
	 */
	public StatusListRenderer(){
		super();
		setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		
	}

	//One Renderer is used for every cell
	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		// Returns the single shared component unchanged; value, selection and focus are ignored.
		return this;
	}
}
