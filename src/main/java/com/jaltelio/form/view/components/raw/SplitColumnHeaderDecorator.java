/*
 * Renders a table column header as a panel with the column identifier on top and a check box
 * beside a value label below. It wraps another renderer, whose component is only recoloured and
 * never returned. Callers mark a column as reference or split anchor and feed it values. A
 * reference column parses its value as a split amount and shows what is left after the difference,
 * green at zero and red otherwise. Each render records the table and column index: getX uses them
 * to locate the column for the mouse adapters, and showSplitRest uses the table to repaint the
 * header, so a render must happen before either is called.
 */
package com.jaltelio.form.view.components.raw;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.ControlBackgroundPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class SplitColumnHeaderDecorator implements TableCellRenderer {
	protected ColorScheme colorScheme;
	protected TableCellRenderer realRenderer;
	protected ControlBackgroundPanel panel;
	protected int nFontSize = GUIsettings.getSystemFontSize();
	
	/**
	 * When true, embellishComponent uses the scheme's mouse-over colours instead of the control
	 * colours.
	 */
	protected boolean bMouseOver = false;
	/**
	 * When false, rendering returns a hidden empty panel instead of the decorated header.
	 */
	protected boolean bDecorated = true;
	/**
	 * Both are overwritten on every render; col is the view column index that getX measures to.
	 */
	private JTable table = null;
	private int col = 0;
	
	private JXLabel identifierLabel = new JXLabel();
	private JXCheckBox valueCheckBox = new JXCheckBox();
	private JXLabel valueLabel = new JXLabel();
	
	private boolean isReference = false;
	private boolean isSplitAnchor = false;
	/**
	 * Amount parsed from a reference column's value; the displayed rest is computed from it and
	 * diffValue.
	 */
	private BigDecimal splitValue = new BigDecimal("0.00");
	private BigDecimal diffValue = new BigDecimal("0.00");
	/**
	 * Grouping pattern with exactly two decimals; the separator characters come from the default
	 * locale.
	 */
	private DecimalFormat decFormat = new DecimalFormat("###,###,###,##0.00");

	public SplitColumnHeaderDecorator(TableCellRenderer r)  {
		// get color Scheme
		colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
		realRenderer = r;
	}

	public SplitColumnHeaderDecorator(TableCellRenderer r, boolean b)  {
		bDecorated = b;
		// get color Scheme
		colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
		realRenderer = r;
	}

	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		      boolean hasFocus, int row, int col) {	
		this.table = table;
		this.col = col;

		if(bDecorated) {
			Component c = realRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			embellishComponent(c, value);
		}
		else {
			// The undecorated case stores and returns an invisible panel, so the header cell
			// paints nothing.
			panel = new ControlBackgroundPanel();
			panel.setVisible(false);
		}
		
		// The same panel object is returned on each decorated render.
		return panel;
	}
	
	private void embellishComponent(Component component, Object value) {
		// Created on the first decorated render and then reused, so its child components keep
		// their state between renders.
		if (panel==null)
			panel = new ControlBackgroundPanel();

		// handle mouse over
		if (bMouseOver)  {
			panel.setBackground(colorScheme.getMouseOverBackground());
			panel.setForeground(colorScheme.getMouseOverForeground());
			component.setBackground(colorScheme.getMouseOverBackground());
		}
		else  {
			panel.setBackground(colorScheme.getControlBackground());
			component.setBackground(colorScheme.getControlBackground());
		}
		
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, SystemColor.controlShadow));
		panel.setBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());

		valueCheckBox.setMargin(new Insets(0, 0, 0, 0));
		valueLabel.setPreferredSize(new Dimension(1000, 19)); 
		// A reference column shows its value in bold and hides the check box forced off; a split
		// anchor hides it forced on.
		if (isReference) {
			Font oldFont = valueLabel.getFont();
			valueLabel.setFont(new Font(oldFont.getFontName(), Font.BOLD, oldFont.getSize()));
			valueCheckBox.setSelected(false);
			valueCheckBox.setVisible(false);
			identifierLabel.setFont(GUIsettings.getSystemFontBold());
		}
		else if (isSplitAnchor) {
			identifierLabel.setFont(GUIsettings.getSystemFontBold());
			valueCheckBox.setSelected(true);
			valueCheckBox.setVisible(false);
		}
		else {
			identifierLabel.setFont(GUIsettings.getSystemFont());
		}
		identifierLabel.setPreferredSize(new Dimension(1000, 19));
		// Grid: the identifier spans both cells of row 0; row 1 has the check box in cell 0 and
		// the value label in cell 1, which shares the spare width.
		panel.add(identifierLabel,
				new GridBagConstraints(0, 0, 2, 1, 0.5d, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 4, 1, 2), 1, 1));
		panel.add(valueCheckBox,
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 1, 1, 0), 1, 1));
		panel.add(valueLabel,
				new GridBagConstraints(1, 1, 1, 1, 0.5d, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 2, 1, 2), 1, 1));

		identifierLabel.setText(value.toString());
		// Height is the check box height plus the identifier height plus 10 pixels; the width
		// stays the panel's current width.
		panel.setPreferredSize(new Dimension(panel.getWidth(),
				(int)(valueCheckBox.getPreferredSize().getHeight()+identifierLabel.getPreferredSize().getHeight()+10)));
	}

	
	public void setColumnIdentifier(Object identifier) {
		identifierLabel.setText(identifier.toString());
	}
	
	public void setColumnValue(Object value, int alignment) {
		// Resets the difference, so a new reference value first shows the full amount as rest.
		diffValue = new BigDecimal("0.00");
		valueLabel.setHorizontalAlignment(alignment);
		// Null, or a String equal to new String(), shows a single space.
		if (value==null)
			valueLabel.setText(" ");
		else if ((value instanceof String) && (value.equals(new String())))
			valueLabel.setText(" ");
		else {
			// Right-aligned values use a monospaced font so the digits line up.
			if (alignment==SwingConstants.RIGHT) {
				valueLabel.setFont(new Font("Monospaced", Font.PLAIN, GUIsettings.getSystemFontSize()));
			}
			else
				valueLabel.setFont(GUIsettings.getSystemFont());
			if (isReference) {
		    try {
		    	String sValue = value.toString();
		    	// With a decimal comma, "1.234,56" loses its dots to "1234,56" and then becomes
		    	// "1234.56"; without a comma the text is parsed as is.
		    	if (sValue.contains(",")) {
		    		sValue = sValue.replace(".",  ""); // remove thousands seperator
		    		sValue = sValue.replace(",",  "."); // convert decimal comma to point
		    	}
		      splitValue = new BigDecimal(sValue);
		      showSplitRest();    
		    }
		    catch (Exception ignore) {
		      // Unparseable input keeps the previous splitValue and is reported through
		      // ErrorHandler.
		      new ErrorHandler("setSplitValue " +  value.toString(), ignore).show();
		    }
			}
			else
				valueLabel.setText(value.toString());
		}
	}

	
	public void setDiffValue(BigDecimal diffValue) {
		this.diffValue = diffValue;
		showSplitRest();
	}
	
	/**
	 * A negative split adds the difference, any other split subtracts it: split 100.00 with diff
	 * 30.00 gives 70.00 in red, and split -50.00 with diff 50.00 gives 0.00 in green. If either
	 * value is null, the label text stays unchanged and the returned rest is 0.00, shown green.
	 */
	public BigDecimal showSplitRest() {
		BigDecimal restValue = new BigDecimal("0.00");
		if ((splitValue!=null) && (diffValue!=null)) {
			if (splitValue.doubleValue()<0)
				restValue = splitValue.add(diffValue);
			else
				restValue = splitValue.subtract(diffValue);
			valueLabel.setText(decFormat.format(restValue.doubleValue()));
		}
		// compareTo ignores scale, so 0 and 0.00 both count as zero.
		if(restValue.compareTo(new BigDecimal("0.00"))==0) {
			valueLabel.setForeground(PredefinedColors.COLOR_GREEN.getColor());
			valueLabel.repaint();
		}
		else
			valueLabel.setForeground(PredefinedColors.COLOR_RED.getColor());
		// Relies on table having been set by an earlier render.
		table.getTableHeader().repaint();
		return restValue;
	}
	
	
	public void setCheckBoxValue(boolean isSelected) {
		valueCheckBox.setSelected(isSelected);
	}
	
	
	public boolean getCheckBoxValue() {
		return valueCheckBox.isSelected();
	}
	
	public void setReference(boolean isReference) {
		this.isReference = isReference;
	}

	public boolean getReference() {
		return isReference;
	}
	
	public void setSplitAnchor(boolean isSplitAnchor) {
		this.isSplitAnchor = isSplitAnchor;
	}

	public boolean getSplitAnchor() {
		return this.isSplitAnchor;
	}
	
	public Object getValue() {
		return valueLabel.getText();
	}
	
	/**
	 * Sums the widths of the columns left of the last rendered column, giving its left edge within
	 * the header: widths 80 and 120 before column 2 give 200. Returns 0 before any render.
	 */
	public int getX() {
		int nX = 0;
		if (table!=null) {
			TableColumnModel columnModel = table.getColumnModel();
			for (int col = 0; col<this.col; col++) {
				nX += columnModel.getColumn(col).getWidth();
			}
			return nX;
		}
		else
			return nX;
	}
}
