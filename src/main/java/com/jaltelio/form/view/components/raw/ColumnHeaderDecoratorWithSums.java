/*
 * Wraps a header renderer so that each header cell is a panel with the wrapped component on top
 * and a value label below. The renderer remembers the last table it painted, so that
 * setColumnValue can restyle the label and repaint that table's header. Until a header has been
 * rendered once, a new value is stored but not repainted. One panel and one label serve every
 * column this renderer draws.
 */
package com.jaltelio.form.view.components.raw;

import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.TableCellRendererDecorator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Column header that shows, under the column name, the value of the split anchor of the selected
 * row or the sum of the split-sum column over the rows with that anchor value.
 */
public class ColumnHeaderDecoratorWithSums extends TableCellRendererDecorator {
	private JPanel        sumPanel   = new JPanel();
	private JXLabel       valueLabel = new JXLabel();
	/**
	 * Groups digits and keeps two fixed decimals, e.g. a BigDecimal 1234.5 shows as 1,234.50; the
	 * separators follow the default locale.
	 */
	private DecimalFormat decFormat  = new DecimalFormat("###,###,###,##0.00");
	private JTable        table      = null;

	public ColumnHeaderDecoratorWithSums(TableCellRenderer r) {
		super(r);
		sumPanel.setLayout(new BorderLayout());
		valueLabel.setOpaque(true);
		valueLabel.setBackground(colorScheme.getControlBackground());
		valueLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 1, 3));
		valueLabel.setFont(GUIsettings.getSystemFont());
		// A single space keeps the label one text line high even when no value is set, so the
		// header height stays the same.
		valueLabel.setText(" ");
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int col) {
		this.table = table;
		Component header = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		// The panel is reused for each column, so the previous column's header component is
		// removed before the current one is added.
		sumPanel.removeAll();
		sumPanel.add(header, BorderLayout.CENTER);
		sumPanel.add(valueLabel, BorderLayout.SOUTH);
		// The height is the wrapped header's height plus the label's, so the header row grows to
		// fit both.
		sumPanel.setPreferredSize(new Dimension(header.getPreferredSize().width,
				header.getPreferredSize().height + valueLabel.getPreferredSize().height));
		return sumPanel;
	}

	/**
	 * sets the value shown under the column name; BigDecimal sums are shown with two decimals
	 */
	public void setColumnValue(Object value, int alignment) {
		valueLabel.setHorizontalAlignment(alignment);
		// Right-aligned values get a monospaced font, where all digits have equal width, so sums
		// line up.
		if(alignment == SwingConstants.RIGHT) {
			valueLabel.setFont(new Font("Monospaced", Font.PLAIN, nFontSize));
		}
		else {
			valueLabel.setFont(GUIsettings.getSystemFont());
		}
		if(value == null || value.toString().length() == 0) {
			valueLabel.setText(" ");
		}
		else if(value instanceof BigDecimal) {
			valueLabel.setText(decFormat.format(value));
		}
		else {
			valueLabel.setText(value.toString());
		}
		if(table != null && table.getTableHeader() != null) {
			table.getTableHeader().repaint();
		}
	}
}
