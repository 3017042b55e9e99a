/*
 * Renders an Integer row status in a list as a centered icon with a tooltip, on a light green
 * background when the row is selected and the window colour otherwise.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * class renderes a selected row in right brand colour
 * 
 *
 */
public class RowidRenderer extends JLabel implements ListCellRenderer {

	/**
	 * The default status has no icon, so unchanged rows show an empty cell.
	 */
	public static ImageIcon ICON_DEFAULT = null;
	public static ImageIcon ICON_UPDATE = new ImageIcon(MyImage.class.getResource("row_edited.gif"));
	public static ImageIcon ICON_INSERT = new ImageIcon(MyImage.class.getResource("row_inserted.gif"));
	public static ImageIcon ICON_DELETED = new ImageIcon(MyImage.class.getResource("row_deleted.gif"));
	public static ImageIcon ICON_SKIPPED = new ImageIcon(MyImage.class.getResource("skip.gif"));

	public static int STATUS_DEFAULT = 0;
	public static int STATUS_UPDATE = 1;
	public static int STATUS_INSERT = 2;
	public static int STATUS_DELETED = 3;
	public static int STATUS_SKIPPED = 4;

	protected Border border;

	public RowidRenderer() {
		super();
		// A one-pixel bottom border in the control colour separates stacked cells.
		border = BorderFactory.createMatteBorder(0,0,1,0,SystemColor.control);
		setBorder(border);
		setHorizontalAlignment(JLabel.CENTER);
		setOpaque(true);  
	}
	
	public Component getListCellRendererComponent(	JList list,
													Object value,
													int index,
													boolean isSelected,
													boolean cellHasFocus) {

		Integer nValue = (Integer)value;
		int nStatus = nValue.intValue();
		
		// A status outside 0 to 4 matches no branch, so the icon and tooltip of the previously
		// rendered cell stay, because this one label draws every cell.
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
			// Selection uses the fixed light green 204, 255, 204 instead of the list's selection
			// colour, and focus is ignored.
			setBackground(new Color(204, 255, 204));
		} else {
			setBackground(SystemColor.window);
		}
		return this;
	}
}
