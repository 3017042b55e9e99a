/*
 * Renders a table cell by reusing one text field inside a gradient panel. Each call re-anchors the
 * field at the top, clears it, fills it from the cell value, puts it into its focus, selected or
 * plain state, and copies the field's background onto the panel. Values that are not
 * ValidatedValue get wrapped, falling back to their string form if wrapping throws. When
 * firstRowInvisible is set, row 0 shows the panel without the field.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.common.GradientPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class JValidatedCellRenderer extends GradientPanel implements TableCellRenderer {
    private JTextFieldForValCelRenderer textField = null;
	private BorderLayout borderLayout = new BorderLayout();
	private boolean firstRowInvisible = false;

    public JValidatedCellRenderer(JTextFieldForValCelRenderer textField) {
		this.textField = textField;
		setLayout(borderLayout);
        add(textField,BorderLayout.NORTH);
    }

	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int col) {
		setOpaque(true);
		// The one field is shared by every cell this renderer paints, so it is taken out of the
		// layout and added back in the north slot on each call before anything else is set.
		borderLayout.removeLayoutComponent(textField);
		add(textField,BorderLayout.NORTH);

		if(firstRowInvisible && row==0)
		{
			textField.setVisible(false);
		}
		else
		{
			textField.setVisible(true);
		}
		// Cleared first so no text from the previously painted cell remains when the inner value
		// is null or setValue throws, since that exception is swallowed.
		textField.clear();

		// ValidatedValue?
		if(value instanceof ValidatedValue) {
			if (value!=null) {
				try {
					ValidatedValue validatedValue = (ValidatedValue)value;
					if (validatedValue.getValue()==null) {
						textField.clear();
					} else {
						textField.setValue(validatedValue);
					}
				} // try
				catch(Exception e) {;}
			}
			else
			{
				textField.clear();
			}
		}
		else
		{
			// not validated
			try {
				textField.setValue(new ValidatedValue(value));
			} catch (Exception ex) {
				// A null cell value ends up here as the text "null" if the first wrap throws.
				textField.setValue(new ValidatedValue(String.valueOf(value)));
			}
		}//endif

		// Focus wins over selection: a focused, selected cell gets the focus look.
		if(hasFocus) {
			textField.focusGained();
		}
		else if (isSelected) {
			textField.selected();
		}
		else {
			textField.focusLost();
		}
		// The panel takes the field's state colour so the 1/2 pixel border around the field
		// matches it.
		Color backgroundColor = textField.getBackground();
		setBackground(backgroundColor);
		setBorder(new EmptyBorder(1,2,1,2));

		return this;
	}

	/**
	 * Sets if the field has to be marked as erroneous.
	 * @param bError True to mark the field, false otherwise.
	 */
	public void setError(boolean bError) {
		textField.setError(bError);
	}

	public void setFirstRowInvisible(boolean firstRowInvisible) {
		this.firstRowInvisible = firstRowInvisible;
	}

	public boolean getFirstRowInvisible() {
		return firstRowInvisible;
	}
}
