/*
 * Renders table cells by painting the value directly instead of through the label's text.
 * getTableCellRendererComponent only sets colours and stores the value, and setDatatype chooses
 * the font and alignment. paintComponent then draws an optional lookup icon and the value,
 * formatted according to that type. DatasetTable installs one instance per column, so the stored
 * value changes with each cell painted.
 */
package com.jaltelio.flow.view.dialog;

import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class FormTableRenderer extends JLabel implements TableCellRenderer
{
	private Image searchImage = MyImage.getImage("suchekl.gif");
	private boolean hasLookup = false;
	private int type = 0;
	private Object value = null;
	private DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.00");
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	public FormTableRenderer()
	{
		setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		setOpaque(true);
		setFont(GUIsettings.getSystemFont());
	}
	
	public Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
        // Colors depend on selection and focus
		if (isSelected) {
			// A focused selected cell takes the scheme's mouse-over colours; otherwise it takes
			// the selection colours.
			if (hasFocus) {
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

		// Stored for paintComponent; setText is never called, so the label's own text stays empty.
		this.value = value;
        return this;
    }

	public void setHasLookup(boolean hasLookup)
	{
		this.hasLookup = hasLookup;
	}
	
	public boolean getHasLookup()
	{
		return hasLookup;
	}
	
	/**
	 * Numeric types from Datafield or JValidatedTextField get a right-aligned monospaced font; all
	 * other types get the left-aligned system font. The current font size is kept.
	 */
	public void setDatatype(int type)
	{
		this.type = type;
		
		int nFontSize = this.getFont().getSize();
		if (type == Datafield.TYPE_NUMBER
			|| type == Datafield.TYPE_BIGDECIMAL
			|| type == Datafield.TYPE_COMPUTED_DECIMAL
			|| type == JValidatedTextField.TYPE_BIGDECIMAL
			|| type == JValidatedTextField.TYPE_NUMBER) {
	    	setFont(new Font("Monospaced", Font.PLAIN, nFontSize));
			setHorizontalAlignment(SwingConstants.RIGHT);
		}
		else {
	    	setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, nFontSize));
			setHorizontalAlignment(SwingConstants.LEFT);
		}
	}
	
	@SuppressWarnings("boxing")
	public void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);
		if (graphics == null)  return;
		
		int nWidth = getWidth();
		nWidth -= 15;
		int nHeight = getHeight();
		// Centres the 13-pixel-high lookup icon: a 20-pixel cell gives (20 - 13) / 2 = 3.
		// Horizontally the icon sits 15 pixels from the right edge, or at x 2 when the text is
		// right-aligned.
		nHeight -= 13;
		nHeight /= 2;
		
		if (hasLookup) {
			if (getHorizontalAlignment() == SwingConstants.RIGHT) {
				nWidth = 2;
			}
			graphics.drawImage(searchImage, nWidth, nHeight, 12, 13, this);
		}
		if (value != null) {
			String sValue = new String();
			if (type == Datafield.TYPE_STRING || type == Datafield.TYPE_NUMBER)  {
				sValue = String.valueOf(value);
			}
			else if (type == Datafield.TYPE_BIGDECIMAL
					|| type == Datafield.TYPE_COMPUTED_DECIMAL) {
				try {
					// Decimal text is parsed again and re-formatted. Text that already carries
					// grouping, such as "1,234.50", does not parse, so it is drawn unchanged.
					BigDecimal decValue = new BigDecimal(String.valueOf(value));
					sValue = decimalFormat.format(decValue);
				} catch (Exception ex) {
					sValue = String.valueOf(value);
				}
			}
			else {
				// Other types, such as dates, are drawn here at the left. sValue stays empty for
				// them, so the branch below adds nothing visible.
				graphics.drawString(String.valueOf(value), 1, 14);
			}
			
			// The baseline is fixed at y 14 whatever the row height. Right-aligned text ends 3
			// pixels from the right edge, and left-aligned text that reads "null" is skipped.
			if (getHorizontalAlignment() == SwingConstants.RIGHT) {
				FontMetrics fontMetrics = graphics.getFontMetrics(getFont());
				int valueWidth = fontMetrics.stringWidth(sValue);
				graphics.drawString(sValue, getWidth() - valueWidth - 3, 14);
			}
			else {
				if (!sValue.equals("null")) {
					graphics.drawString(sValue, 1, 14);
				}
			}
		}
	}
	
	/**
	 * Keeps the font family and style and changes only the size.
	 */
	public void setFontSize(int nFontSize)
	{
		Font font = this.getFont();
		this.setFont(new Font(font.getFamily(), font.getStyle(), nFontSize));
		this.repaint();
	}
}
