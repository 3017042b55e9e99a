/*
 * Builds one row of a lookup form: a label with a column name next to a text field for a search
 * value. setDBColumnDescriptor must come first, because it fills the label and default text, and
 * setValueSet does nothing without a descriptor. setValueSet binds the row to the value with the
 * same item name and pre-fills the text. getValue and getDatafieldValue return the typed text with
 * a percent sign appended. Clicking the panel or the label moves focus to the text field.
 */
package com.jaltelio.form.view.lookup;

import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.ValueSet;
import com.jaltelio.form.view.components.raw.FormTextField;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

public class LookupItemPanel extends JPanel {
	
	private DBColumnDescriptor columnDescriptor = null;
	private JXLabel label = new JXLabel();
	private FormTextField formTextField = new FormTextField();
	/**
	 * Remains null until setValueSet finds a value whose item name equals the column name.
	 */
	private DatafieldValue datafieldValue = null;
	
	public LookupItemPanel() {
		super();
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception {
		setLayout(new FlowLayout());
		setOpaque(false);
		// The listener field is already set here, because field initializers run before the
		// constructor calls init.
		addMouseListener(mouseListener);
		label.setPreferredSize(new Dimension((int) (110.0 * GUIsettings.getScale()),
				(int) (19.0 * GUIsettings.getScale())));
		label.setFont(new Font(GUIsettings.getSystemFontName(),Font.BOLD,(int) (16.0 * GUIsettings.getScale())));
		label.setForeground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
		// This bold system font replaces the 16-point font set two lines above.
		label.setFont(GUIsettings.getSystemFontBold());
		label.addMouseListener(mouseListener);
		formTextField.setFont(new Font(GUIsettings.getSystemFontName(),Font.BOLD,(int) (16.0 * GUIsettings.getScale())));
		formTextField.setPreferredSize(new Dimension((int) (170.0 * GUIsettings.getScale()),
				(int) (21.0 * GUIsettings.getScale())));
		add(label);
		add(formTextField);
	}
	
	public void setDBColumnDescriptor(DBColumnDescriptor columnDescriptor) {
		this.columnDescriptor = columnDescriptor;
		label.setText(columnDescriptor.getName());
		formTextField.setText(columnDescriptor.getDefault());
	}
	
	public DBColumnDescriptor getColumnDescriptor() {
		return columnDescriptor;
	}
	
	public String getValue() {
		// A percent sign is appended, so "Mei" becomes "Mei%" and an empty field gives just "%".
		return formTextField.getText() + "%";
	}
	
	public DatafieldValue getDatafieldValue() {
		if (datafieldValue != null) {
			// The bound value is overwritten with the current text on every call.
			datafieldValue.setValue(getValue());
		}
		return datafieldValue;
	}
	
	public void setValueSet(ValueSet valueSet) {
		if ((valueSet == null) || (columnDescriptor == null)) {
			return;
		}
		Vector valueVector = valueSet.getValues();
		Iterator valueIterator = valueVector.iterator();
		while (valueIterator.hasNext()) {
			DatafieldValue value = (DatafieldValue) valueIterator.next();
			// If several values match, the last one is bound; a null value keeps the text already
			// shown.
			if (value.getItemName().equals(columnDescriptor.getName())) {
				datafieldValue = value;
				if (value.getValue() != null) {
					formTextField.setText(value.getValue().toString());
				}
			}
		}
	}
	
	private MouseListener mouseListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			formTextField.requestFocusInWindow();
		}
	};
	
	public FormTextField getTextField() {
		return formTextField;
	}
	
}
