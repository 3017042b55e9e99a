/*
 * Renders table cells as word-wrapped, read-only text with colours from the active colour scheme,
 * unwrapping ValidatedValue first. An unfocused cell shows at most 500 characters plus a length
 * marker, while a focused cell shows the full text. With unlimited rows enabled, it measures the
 * wrapped text at the column's width, stores that height, and sets the row height to the largest
 * height stored by any multiline renderer among the table's columns. Otherwise it puts the row
 * back to the table's default height.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.View;

public class JValidatedMultilineCellRenderer extends JTextArea implements TableCellRenderer{
	protected boolean firstRowInvisible = false;
	protected boolean unlimitedRowsEnabled = false;
	/**
	 * Height from the most recent measurement; 0 means none yet, and getPreferredHeight then
	 * substitutes a default based on the font size.
	 */
	protected int nPreferredHeight = 0;

	private ColorScheme colorScheme      = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Color standardForeground   = colorScheme.getTableCellForeground();
	private Color standardBackground   = colorScheme.getTableCellBackground();
	private Color selectedBackground   = colorScheme.getTableCellSelectionBackground();
	private Color selectedForeground   = colorScheme.getTableCellSelectionForeground();
	private Color focusBackground      = colorScheme.getTableCellFocusBackground();
	private Color focusForeground      = colorScheme.getTableCellFocusForeground();
	private Color errorForeground      = new Color(180,0,0);
	private Color errorBackground      = new Color(255,255,160);
	private Color errorBackgroundNoneditable = new Color(224,224,160);

	private boolean bError = false;

	public JValidatedMultilineCellRenderer() {
		setLineWrap(true);
		setWrapStyleWord(true);
		setEditable(false);
		setFont(GUIsettings.getSystemFont());
		setBorder(new EmptyBorder(1,2,1,2));
	}


	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int col) {
		if (value instanceof ValidatedValue) value = ((ValidatedValue)value).getValue();

		if(firstRowInvisible && row==0){
			setVisible(false);
		}
		else{
			setVisible(true);
		}


		if(value!=null){
			String sValue = String.valueOf(value);
			if (!hasFocus) { // gekürzt für den Viewer anzeigen
				String sShortValue = sValue;
				try {
					// Example: a 1200-character value shows its first 500 characters followed by a
					// new line and "... (1200)...".
					if (sValue.length()>500) {
						int nTotal=sShortValue.length();
						sShortValue = sShortValue.substring(0,500);
						sShortValue = sShortValue+"\r\n... ("+nTotal+")...";
					}
				} catch (Exception ex) {
					
				}
				setText(sShortValue);
			}
			else {
				setText(sValue);
			}

			if(unlimitedRowsEnabled)
			{
				javax.swing.plaf.TextUI ui = getUI();
				View view = ui.getRootView(this);

				TableColumnModel columnModel = table.getColumnModel();
				// The root view is laid out at the column width minus 3 pixels, so its vertical
				// span counts the wrapped lines at that width.
				view.setSize(columnModel.getColumn(col).getWidth()-3f, -1f);
				float y = view.getPreferredSpan(View.Y_AXIS);

				// The span plus 3 pixels, rounded up, e.g. a span of 47.2 gives 51.
				int h = (int)Math.ceil(y+3f);
				setPreferredHeight(h);
				if(table.getRowHeight(row) != h)
				{
					int nMaxHeight = 0;
					// Each multiline renderer column reports the height it stored on its own most
					// recent render. The row gets the largest of these, so a short cell cannot
					// shrink a row that a taller cell in another column needs.
					for(int i=0;i<columnModel.getColumnCount();i++)
					{
						TableColumn column = columnModel.getColumn(i);
						if(column.getCellRenderer() instanceof JValidatedMultilineCellRenderer)
						{
							int nTestHeight = ((JValidatedMultilineCellRenderer)column.getCellRenderer()).getPreferredHeight();
							if(nTestHeight > nMaxHeight) nMaxHeight = nTestHeight;
						}
					}
					// Fallbacks if no column reported a positive height: first the table's default
					// row height, then 19 pixels.
					if(nMaxHeight<1) nMaxHeight = table.getRowHeight();
					if(nMaxHeight<1) nMaxHeight = 19;
					// The row height is set only when it differs, so repainting an unchanged row
					// does not change the row height again.
					if(table.getRowHeight(row) != nMaxHeight) table.setRowHeight(row, nMaxHeight);
				}
			}
			else
			{
				// Without unlimited rows, any row resized earlier is put back to the table
				// default, unless that default is 0.
				if(table.getRowHeight()!=0 && table.getRowHeight(row) != table.getRowHeight()) table.setRowHeight(row, table.getRowHeight());
			}
		}
		else
		{
			setText("");
		}

		// Focus colours take precedence over selection colours.
		if (hasFocus) {
			setBackground(focusBackground);
			setForeground(focusForeground);
		}
		else if (isSelected) {
			setBackground(selectedBackground);
			setForeground(selectedForeground);
		}
		else {
			setForeground(standardForeground);
			setBackground(standardBackground);
		}

		return this;
	}


	public void setFirstRowInvisible(boolean firstRowInvisible) {
		this.firstRowInvisible = firstRowInvisible;
	}

	public boolean getFirstRowInvisible() {
		return firstRowInvisible;
	}

	
	public int getPreferredHeight() {
		// Default when nothing was measured, e.g. font size 13 gives 13*3/2+2 = 19+2 = 21 with
		// integer division.
		if(nPreferredHeight == 0) setPreferredHeight(GUIsettings.getSystemFontSize()*3/2 + 2);
		return nPreferredHeight;
	} 
	
	public synchronized void setPreferredHeight(int nPreferredHeight)
	{
		this.nPreferredHeight = nPreferredHeight;
	}
	
	public void setUnlimitedRowsEnabled(boolean unlimitedRowsEnabled) {
		this.unlimitedRowsEnabled = unlimitedRowsEnabled;
	}

	public boolean getUnlimitedRowsEnabled() {
		return unlimitedRowsEnabled;
	}
}
