/*
 * Wraps another table cell renderer and puts the component it returns into a panel, with an icon
 * label at the left and a thin gradient strip along the bottom. The colors depend on whether the
 * pointer is over the cell, and the icon depends on the sort mode. Setters store the sort mode,
 * hover flag, icon, font size and hide flag, and the next render call reads them.
 * TableMouseAdapter and TableMouseMotionAdapter set the sort mode and the hover flag on header
 * renderers of this type. In decorated mode the panel, strip and label are created once and reused
 * by every render call.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.common.ControlBackgroundPanel;
import com.jaltelio.swingx.common.GradientPanel;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TableCellRendererDecorator implements TableCellRenderer {

	/**
	 * Produces the content component, which is then restyled and placed in the center of the
	 * panel.
	 */
	protected TableCellRenderer realRenderer;
	/**
	 * Created on first use by embellishComponent and kept after that. In undecorated mode each
	 * render replaces it with a new hidden panel.
	 */
	protected ControlBackgroundPanel panel;
	protected GradientPanel highlight;
	protected JLabel iconLabel = new JLabel();
	/**
	 * A value of 0 means no sort icon and no tooltip. Any other value is compared against the MODE
	 * constants.
	 */
	protected int sortMode = 0;
	protected boolean bMouseOver = false;
	protected boolean bDecorated = true;
	protected ColorScheme colorScheme;
	/**
	 * Starts at the system size. The panel's preferred height grows or shrinks by the difference
	 * from this default.
	 */
	protected int nFontSize = GUIsettings.getSystemFontSize();
	private String icon = null;
	/**
	 * When true, the panel shows only the icon label in its center and leaves out the wrapped
	 * component.
	 */
	private boolean hideIdentifier = false;

	/**
	 * TableMouseAdapter maps left clicks to the UP modes (1 click alphabetic, 2 numeric, 3 date)
	 * and right clicks to the matching DOWN modes.
	 */
	public static int MODE_UP = 1;
	public static int MODE_DOWN = 2;
	public static int MODE_UP_NUM = 3;
	public static int MODE_DOWN_NUM = 4;
	public static int MODE_UP_DATE = 5;
	public static int MODE_DOWN_DATE = 6;

	public TableCellRendererDecorator(TableCellRenderer r) {
		// The scheme is looked up once per instance and kept in colorScheme for all later renders.
		colorScheme = SchemeManager.getInstance().getColorScheme(
				GUIsettings.getColorScheme());
		realRenderer = r;
	}

	public TableCellRendererDecorator(TableCellRenderer r, boolean bDecorated) {
		this.bDecorated = bDecorated;
		colorScheme = SchemeManager.getInstance().getColorScheme(
				GUIsettings.getColorScheme());
		realRenderer = r;
	}

	/**
	 * Entry point for TableCellRendererComponent
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {
		// The wrapped renderer always runs first so its component reflects the value, selection
		// and focus before being restyled.
		if (bDecorated) {
			Component c = realRenderer.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, col);
			embellishComponent(c);
		} else {
			// When not decorated, a fresh invisible panel is returned, so the cell shows nothing.
			panel = new ControlBackgroundPanel();
			panel.setVisible(false);
		}
		return panel;
	}

	/**
	 * Decorate the Component with Highlight-Panel
	 *
	 * @param  component  Component to embellish
	 */
	private void embellishComponent(Component component) {
		if (panel == null) {
			panel = new ControlBackgroundPanel();
		}
		if (highlight == null) {
			highlight = new GradientPanel();
			highlight.setPercentage(0.40);
		}
		// The strip's preferred height is 2 px, and BorderLayout.SOUTH honors that height.
		highlight.setPreferredSize(new Dimension(5, 2));
		highlight.setOpaque(true);
		// Hover uses the scheme's mouse-over colors for the panel and the component, and the first
		// background color for the strip.
		if (bMouseOver) {
			highlight.setBackground(colorScheme.getBackgroundColor1());
			panel.setBackground(colorScheme.getMouseOverBackground());
			panel.setForeground(colorScheme.getMouseOverForeground());
			component.setBackground(colorScheme.getMouseOverBackground());
		} else {
			highlight.setBackground(colorScheme.getControlBackground());
			panel.setBackground(colorScheme.getControlBackground());
			component.setBackground(colorScheme.getControlBackground());
		}
		iconLabel.setOpaque(false);
		iconLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 1, 1));
		Dimension cSize = component.getSize();
		// The component is made 2 px shorter, so for example 100x20 becomes 100x18.
		component.setSize((int) cSize.getWidth(), (int) cSize.getHeight() - 2);
		component.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, nFontSize));
		// The component is made non-opaque so the panel's background shows through it.
		if (component instanceof JComponent) {
			((JComponent) component).setOpaque(false);
		}
		// A custom icon is scaled to 19x19. Without one, the label shrinks to a 2x2 spacer.
		if (icon != null) {
			iconLabel.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage(icon),
					new Dimension(19, 19)));
		} else {
			iconLabel.setIcon(null);
			iconLabel.setPreferredSize(new Dimension(2, 2));
		}
		// A sort icon, when active, replaces any custom icon set just above and forces the label
		// to 19x19.
		if (sortMode == MODE_UP) {
			iconLabel.setIcon(MyImage.getImageIcon("abisz.gif"));
			iconLabel.setPreferredSize(new Dimension(19, 19));
		} else if (sortMode == MODE_DOWN) {
			iconLabel.setIcon(MyImage.getImageIcon("zbisa.gif"));
			iconLabel.setPreferredSize(new Dimension(19, 19));
		} else if (sortMode == MODE_UP_NUM) {
			iconLabel.setIcon(MyImage.getImageIcon("1bis9.gif"));
			iconLabel.setPreferredSize(new Dimension(19, 19));
		} else if (sortMode == MODE_DOWN_NUM) {
			iconLabel.setIcon(MyImage.getImageIcon("9bis1.gif"));
			iconLabel.setPreferredSize(new Dimension(19, 19));
		} else if (sortMode == MODE_UP_DATE) {
			iconLabel.setIcon(MyImage.getImageIcon("dateup.gif"));
			iconLabel.setPreferredSize(new Dimension(19, 19));
		} else if (sortMode == MODE_DOWN_DATE) {
			iconLabel.setIcon(MyImage.getImageIcon("datedown.gif"));
			iconLabel.setPreferredSize(new Dimension(19, 19));
		}
		panel.setLayout(new BorderLayout());
		// The matte border draws a 1 px shadow-colored line only on the bottom and right edges.
		panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, SystemColor.controlShadow));
		// With hideIdentifier set, the icon label takes the center region.
		if (hideIdentifier) {
			panel.add(iconLabel, BorderLayout.CENTER);
		} else {
			panel.add(component, BorderLayout.CENTER);
			panel.add(iconLabel, BorderLayout.WEST);
		}
		panel.add(highlight, BorderLayout.SOUTH);
		// Width stays at the current width. Height is 25 plus the font delta, so with a system
		// size of 12 and nFontSize 14 it is 27.
		panel.setPreferredSize(new Dimension(panel.getWidth(),
				25 + (nFontSize - GUIsettings.getSystemFontSize())));
		// The tooltip is set only while a sort mode is active.
		if (sortMode != 0) {
			panel.setToolTipText("Sortieren: links aufwärts, rechts abwärts. 1x alphanumersich, 2x numerisch, 3x Datum");
		}
	}

	/**
	 * Method setSortMode.
	 *
	 * @param  sortMode  Sortiermodus
	 */
	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
	}

	public void setMouseOver(boolean b) {
		this.bMouseOver = b;
	}

	public boolean getMouseOver() {
		return this.bMouseOver;
	}

	public void setFontSize(int nFontSize) {
		this.nFontSize = nFontSize;
	}

	/**
	 * Updates the label right away, and the next render applies it again the same way.
	 */
	public void setIcon(String i) {

		icon = i;
		iconLabel.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage(icon),
				new Dimension(19, 19)));
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Takes effect on the next render call.
	 */
	public void hideIdentifier(boolean b) {
		hideIdentifier = b;
	}
}
