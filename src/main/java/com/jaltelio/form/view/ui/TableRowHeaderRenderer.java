/*
 * Draws a row header cell whose value is an Integer type code. Type 0 paints the one-based row
 * number, with an optional prefix, when row numbers are on. Type 1 paints the sum icon.
 * getTableCellRendererComponent stores the row and type and sets the background, and paint then
 * draws from those stored values. The rendering order therefore matters.
 */
package com.jaltelio.form.view.ui;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class TableRowHeaderRenderer extends JLabel implements TableCellRenderer {
	private JTable referenceTable=null;
	//if true the row numbers are painted in the header
	private boolean bShowRowNumbers=false;
	//instance to hold up to date color scheme
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	/**
	 * Type code taken from the cell value: 0 (TYPE_DEFAULT) or 1 (TYPE_SUM).
	 */
	private int nType=0;
	private int nRow=0;
	private boolean isSelected=false;

	//define header in this row
	private String prefix="";
		
	public static Image ICON_DEFAULT=null;
	/**
	 * Loaded once when the class initializes and shared by all instances.
	 */
	public static Image ICON_SUM = MyImage.getImage("grsum.gif"); // special icon	
	public static int TYPE_DEFAULT=0;
	public static int TYPE_SUM=1;
		

	public TableRowHeaderRenderer() {
		super();
				
		// grafisch
		setLayout(new BorderLayout());

		setOpaque(true);
		setBackground(SystemColor.window);
		setForeground(Color.gray);
		setHorizontalAlignment(JLabel.RIGHT);
		setFont(new Font(GUIsettings.getSystemFontName(), Font.ITALIC, 9));
	}

	public void setReferenceTable(JTable table) {
		this.referenceTable=table;
	}
	public JTable getReferenceTable() {
		return referenceTable;
	}

	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		nRow=row;

		// The cell value must be an Integer. Any other value fails the cast, and null fails when
		// it is unboxed.
		nType=(Integer)value;

		if (isSelected) {
			setBackground(colorScheme.getSelectionBackground());
		} else {
			setBackground(UIManager.getColor("Table.background"));
		}

		return this;
	}
	public void setShowRowNumbers(boolean b) {
		bShowRowNumbers=b;
	}
	public boolean getShowRowNumbers() {
		return bShowRowNumbers;
	}
	public void setPrefix(String sPrefix) {
		prefix=sPrefix;
	}

	public void paint(Graphics g) {
		super.paint(g);

		if (getShowRowNumbers())	{
			// For example, row 4 with prefix "A" is drawn as "A|5", and without a prefix as "5",
			// near the top-left corner.
			if (nType==0) {
				//Objekt-zahlen eintragen
				String headerString=String.valueOf(nRow+1);
				if (prefix!=null && prefix.length()>0) {
					headerString=prefix+"|"+headerString;
				}
				g.drawString(headerString, 1, 15);
			} else if (nType==1) {
				g.drawImage(ICON_SUM, 1,1, this);
			}
		}	else if (nType==1) {
			g.drawImage(ICON_SUM, 1,1, this);
		}
	}
}
