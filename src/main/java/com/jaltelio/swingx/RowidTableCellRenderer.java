package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * renderes a table cell which displays rowid status
 *
 *
 */
public class RowidTableCellRenderer extends JLabel implements TableCellRenderer {

	/** a tables to support on the fly height adjusting */
	protected JTable referenceTable = null;

	/** tell wether to show row numbers as well */
	protected boolean bShowRowNumbers = false;

	/**
	 * Unlike RowidRenderer, the default status here has its own icon.
	 */
	public static ImageIcon ICON_DEFAULT = new ImageIcon(MyImage.class.getResource("row_noaction.gif"));
	public static ImageIcon ICON_UPDATE = new ImageIcon(MyImage.class.getResource("row_edited.gif"));
	public static ImageIcon ICON_INSERT = new ImageIcon(MyImage.class.getResource("row_inserted.gif"));
	public static ImageIcon ICON_DELETED = new ImageIcon(MyImage.class.getResource("row_deleted.gif"));
	public static ImageIcon ICON_SKIPPED = new ImageIcon(MyImage.class.getResource("skip.gif"));

	public static int STATUS_DEFAULT = 0;
	public static int STATUS_UPDATE = 1;
	public static int STATUS_INSERT = 2;
	public static int STATUS_DELETED = 3;
	public static int STATUS_SKIPPED = 4;
	
	public RowidTableCellRenderer() {
		super();
		setOpaque(true);
		setBackground(SystemColor.window);
		setForeground(Color.gray);
		setHorizontalAlignment(JLabel.RIGHT);
		setBorder(new EmptyBorder(1,1,1,1));
		// A small 9 point italic in the system font family, drawn in gray.
		setFont(new Font(GUIsettings.getSystemFontName(), Font.ITALIC, 9));
	}

	/**
	 * setup the reference table
	 *
	 * @param referenceTable JTable
	 */
	public void setReferenceTable(JTable referenceTable) {
		// When set, the rows of the rendered table copy their heights from this table; null turns
		// that off.
		this.referenceTable = referenceTable;
	}

	/**
	 * get the reference table
	 *
	 * @return referenceTable JTable
	 */
	public JTable getReferenceTable() {
		return (referenceTable);
	}
	
	/**
	 * Returns this renderer set up for the given cell.
	 *
	 * @param table      the <code>JTable</code>
	 * @param value      the value to assign to the cell at
	 *                   <code>[row, column]</code>
	 * @param isSelected true if cell is selected
	 * @param hasFocus   true if cell has focus
	 * @param row        the row of the cell to render
	 * @param col        the column of the cell to render
	 * @return this renderer
	 */
	public Component getTableCellRendererComponent(	JTable table,
													Object value,
													boolean isSelected,
													boolean hasFocus,
													int row,
													int col) {

		setText("");
		// The value must be a non-null Integer. An unknown code keeps the previous cell's icon and
		// tooltip.
		int nStatus = ((Integer)value).intValue();

		if (nStatus == STATUS_DEFAULT) {
			setIcon(ICON_DEFAULT);
			setToolTipText("");
		} else if (nStatus == STATUS_UPDATE) {
			setIcon(ICON_UPDATE);
			setToolTipText("update row");
		} else if (nStatus == STATUS_INSERT) {
			setIcon(ICON_INSERT);
			setToolTipText("insert row");
		} else if (nStatus == STATUS_DELETED) {
			setIcon(ICON_DELETED);
			setToolTipText("delete row");
		} else if (nStatus == STATUS_SKIPPED) {
			setIcon(ICON_SKIPPED);
			setToolTipText("skip row (nothing will be done!)");
		}

		if (isSelected) {
			setBackground(new Color(204, 255, 204));
		} else {
			setBackground(SystemColor.window);
		}
		
		if (getShowRowNumbers()) {
			// Row numbers are 1-based: view row 0 shows "1". The wider right inset keeps the
			// digits off the edge.
			setText("" + (row+1));
			setBorder(new EmptyBorder(1,1,1,5));
		} else {
			setText("");
			setBorder(new EmptyBorder(1,1,1,1));
		}
		
		//do we have a reference table, so take care of height
		if (referenceTable != null) {
			// Heights are synced while painting, so this row follows the reference row as it is
			// rendered.
			int nHeight = referenceTable.getRowHeight(row);
			// Only set when they differ, because setRowHeight triggers a relayout and repaint.
			if (nHeight != table.getRowHeight(row)) {
				// A zero height falls back to the table's default row height, then to 19 px.
				if (nHeight == 0) {nHeight = table.getRowHeight();}
				if (nHeight == 0) {nHeight = 19;}
				table.setRowHeight(row, nHeight);
			}
		}
		
		return this;
	}

	/** define if row numbers are shown */
	public synchronized void setShowRowNumbers(boolean bShowRowNumbers) {
		// Takes effect when the table next repaints; nothing is repainted here.
		this.bShowRowNumbers = bShowRowNumbers;
	}

	/** return true, if row numbers are shown */
	public boolean getShowRowNumbers() {
		return (bShowRowNumbers);
	}	
}
