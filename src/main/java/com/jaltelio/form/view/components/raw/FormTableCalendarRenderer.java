/*
 * Renders a table cell as a label that paints its own value and a small calendar icon.
 * getTableCellRendererComponent records whether the row is locked, picks colours, stores the value
 * and returns this one shared instance. paintComponent then draws the icon (but not for locked
 * rows) and the value, formatted according to the type set by setDatatype. Because the instance is
 * reused for every cell, value and isLocked are overwritten on each call.
 */
package com.jaltelio.form.view.components.raw;

import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * TableCellRenderer for Calendar
 */
public class FormTableCalendarRenderer extends JLabel implements TableCellRenderer {
	private Image             searchImage  = MyImage.getImage("kalenderkl.gif");
	private Image             searchImageHighlighted = MyImage.getImage("kalenderklhl.gif");
	private ColorScheme       colorScheme  = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private SimpleDateFormat  dateFormat   = new SimpleDateFormat("dd.MM.yyyy");
	private SimpleDateFormat  dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private SimpleDateFormat  timeFormat     = new SimpleDateFormat("HH:mm");
	private int               type         = 0;
	private Object            value        = null;
	private int               rowLockColumn = -1;
	private boolean           isLocked      = false;
	
public FormTableCalendarRenderer() {
	this.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));
	this.setOpaque(true);
	this.setFont(GUIsettings.getSystemFont());
}

/**
 * TableCellRenderer
 */
public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
	// Only an ExsoFormTable has a lock column. A row is locked when that column holds non-empty
	// text. On any exception, isLocked keeps whatever the previously rendered cell left in it.
	if(table instanceof ExsoFormTable) {
		try {
			rowLockColumn = ((ExsoFormTable)table).getRowLockColumn();
			Object lockValue = ((DefaultTableModel)table.getModel()).getValueAt(row, rowLockColumn);
			if(lockValue != null && String.valueOf(lockValue).length() > 0) {
				isLocked = true;
			}
			else {
				isLocked = false;
			}
		}
		catch(Exception e) {}
	}
	
	// Selected and focused cells use the mouse-over colours, selected cells the selection colours,
	// and all other cells the table defaults.
	if(isSelected) {
		if(hasFocus) {
			setBackground(colorScheme.getMouseOverBackground());
			setForeground(colorScheme.getMouseOverForeground());
		}
		else {
			setBackground(colorScheme.getSelectionBackground());
			setForeground(colorScheme.getSelectionForeground());
		}
	}
	else {
		setBackground(UIManager.getColor("Table.background"));
		setForeground(UIManager.getColor("Table.foreground"));
	}
	// The label text itself is never set. paintComponent draws the value from this field.
	this.value = value;
	
	return this;
}

/**
 * datatype
 * @param int
 */
public void setDatatype(int type) {
	this.type = type;
	
	int nFontSize = this.getFont().getSize();
	// Numeric types switch to a monospaced, right-aligned font so that digits line up. The current
	// font size is kept either way.
	if(type == Datafield.TYPE_NUMBER || type == Datafield.TYPE_BIGDECIMAL || type == Datafield.TYPE_COMPUTED_DECIMAL || type == JValidatedTextField.TYPE_BIGDECIMAL || type == JValidatedTextField.TYPE_NUMBER) {
		this.setFont(new Font("Monospaced",Font.PLAIN, nFontSize));
		this.setHorizontalAlignment(RIGHT);
	}
	else {
		this.setFont(new Font(GUIsettings.getSystemFontName(),Font.PLAIN, nFontSize));
		this.setHorizontalAlignment(LEFT);
	}
}

/**
 * paint component
 * @param Graphics
 */
public void paintComponent(Graphics graphics) {
	super.paintComponent(graphics);

	if(graphics != null) {
		int nWidth  = this.getWidth();
		// The 12x13 icon sits 15 px from the right edge, centred vertically; for example, height
		// 21 gives y = (21 - 13) / 2 = 4. Right-aligned cells move the icon to x = 2 so it stays
		// clear of the text.
		nWidth = nWidth - 15;

		int nHeight = this.getHeight();
		nHeight = nHeight - 13;
		nHeight = nHeight / 2;
		
		if(this.getHorizontalAlignment() == JLabel.RIGHT) {
			nWidth = 2;
		}
		if(!isLocked) {
			graphics.drawImage(searchImage, nWidth, nHeight, 12, 13, this);
		}
		
		if(value != null) {
			String sValue = new String();
			// Date and time values are parsed and reformatted with the same pattern, which for
			// example turns a single-digit day or month into two digits. Text that fails to parse
			// is shown as it is.
			if(type == Datafield.TYPE_STRING || type == Datafield.TYPE_NUMBER) {
				sValue = String.valueOf(value);
			}
			else if(type == Datafield.TYPE_DATE) {
				try {
					Date date = dateFormat.parse(String.valueOf(value));
					sValue = dateFormat.format(date);
				}
				catch(Exception ex) {
					sValue = String.valueOf(value);
				}
			}
			else if(type == Datafield.TYPE_DATETIME) {
				try {
					Date date = dateTimeFormat.parse(String.valueOf(value));
					sValue = dateTimeFormat.format(date);
				}
				catch(Exception ex) {
					sValue = String.valueOf(value);
				}
			}
			else if(type == Datafield.TYPE_TIME) {
				try {
					Date date = timeFormat.parse(String.valueOf(value));
					sValue = timeFormat.format(date);
				}
				catch(Exception ex) {
					sValue = String.valueOf(value);
				}
			}
			else {
				// Other types are drawn raw right here. sValue stays empty, so the drawString that
				// follows adds nothing visible.
				graphics.drawString(String.valueOf(value), 1, 14);
			}
			
			if(this.getHorizontalAlignment() == JLabel.RIGHT) {
				FontMetrics fontMetrics = graphics.getFontMetrics(getFont());
				int valueWidth = fontMetrics.stringWidth(sValue);
				// The text is measured so that it ends 3 px from the right edge. The baseline is
				// fixed at 14 px in both alignments.
				graphics.drawString(sValue, this.getWidth() - valueWidth - 3, 14);
			}
			else {
				// Skips drawing when the value's text is the string "null".
				if(!sValue.equals("null")) {
					graphics.drawString(sValue, 1, 14);
				}
			}
			// This branch is inside the value != null check, so it is reached only for values
			// whose text is empty. Only date, time and datetime types then show their pattern, at
			// y = nHeight + 11; for example, height 21 gives 15.
			if(((value == null) || (value.toString().isEmpty())) && (this.getText() == null || this.getText().length() == 0)) {
				String formatPattern = new String();
				if(type == Datafield.TYPE_DATE) {
					formatPattern = dateFormat.toPattern();
				}
				else if(type == Datafield.TYPE_DATETIME) {
					formatPattern = dateTimeFormat.toPattern();
				}
				else if(type == Datafield.TYPE_TIME) {
					formatPattern = timeFormat.toPattern();
				}

				if(formatPattern != null && formatPattern.length() > 0) {
					Color foreground = graphics.getColor();
					Font  font       = graphics.getFont();

					graphics.setColor(Color.LIGHT_GRAY);
					graphics.setFont(GUIsettings.getSystemFont());
					graphics.drawString(formatPattern, 4, nHeight+11);
					graphics.setColor(foreground);
					graphics.setFont(font);
				}
			}
		}
	}
}
}
