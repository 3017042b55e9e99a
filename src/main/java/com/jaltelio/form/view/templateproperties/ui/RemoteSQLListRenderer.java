/*
 * Renders list entries in the system font, showing a Datasource by its name and any other value
 * with the superclass's default text.
 */
package com.jaltelio.form.view.templateproperties.ui;

import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.GUIsettings;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Zeigt die Datenquellen (SQL-Abfragen) einer Domäne des Servers mit ihrem Namen an.
 */
public class RemoteSQLListRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The font is set again on every call because the superclass has just applied the list's
		// own font.
		setFont(GUIsettings.getSystemFont());
		if (value instanceof Datasource) {
			Datasource datasource = (Datasource) value;
			setText(datasource.getName());
		}
		return this;
	}
}
