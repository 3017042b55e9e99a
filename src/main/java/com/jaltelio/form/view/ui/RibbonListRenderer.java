/*
 * Renders list items as a label showing the item's toString text and an icon. Options panels
 * supply their own icon. Datasources get a 16x16 SVG chosen by their kind. Any other item reuses
 * the icon set last. Selection swaps in the list's selection colors and adds a one-pixel border a
 * shade brighter than the selection background.
 */
package com.jaltelio.form.view.ui;

import com.jaltelio.form.view.options.BasicOptionsPanel;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.SwingXUtilities;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Renderer to render the list items properly
 */
public class RibbonListRenderer extends JXLabel implements ListCellRenderer {


	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme( GUIsettings.getColorScheme() );

	/**
	 * Records whatever icon was most recently passed to setIcon, including one set for an earlier
	 * list item.
	 */
	private Icon icon;

	public RibbonListRenderer() {
		super();
	}
	public RibbonListRenderer(int nVerticalTextPosition, int nHorizontalTextPosition) {
		super();
		
		setVerticalTextPosition(nVerticalTextPosition);
		setHorizontalTextPosition(nHorizontalTextPosition);
		
		// When the text sits below the icon, the label content is centered horizontally.
		if (nVerticalTextPosition==SwingConstants.BOTTOM) {
			setHorizontalAlignment(SwingConstants.CENTER);			
		}
	}


	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
		try {
			setIconTextGap(5);
			setOpaque(true);
			if (isSelected){
				setBorder( BorderFactory.createLineBorder( SwingXUtilities.getBrighterColor( list.getSelectionBackground() ),1 ) );
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}else{
				// An empty border of the same one-pixel width keeps unselected items the same size
				// as selected ones.
				setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setFont( GUIsettings.getSystemFont() );

			// A null value makes toString throw. The exception is caught below and only printed,
			// and the label keeps its state from the previous item.
			String sLabel=value.toString();

			//von BasicOptionsPanel
			if (value instanceof BasicOptionsPanel) {
				Icon valueIcon = ((BasicOptionsPanel) value).getIcon();
				setIcon(valueIcon);
			} else	if (value instanceof Datasource) {
				Datasource datasource=(Datasource) value;
				String sIcon=null;
				// Embedded is tested before remote, so a datasource flagged as both gets the
				// embedded icon.
				if (datasource.getIsEmbedded()) {
					sIcon="data_scroll.svg";
				} else if (datasource.getIsRemote()) {
					sIcon="exsoflow.svg";
				}  else {
					sIcon="data_network.svg";
				}
				Icon valueIcon = (Icon) new ImageIcon( colorScheme.getSynchronousLoadingSvgImage(sIcon, new Dimension(16,16)) );
				setIcon(valueIcon);
			}   else {
				// Items without their own icon get the icon most recently set. That may be one a
				// preceding panel or datasource item put in place.
				setIcon(icon);
			}
			
			setText(sLabel);
		}catch(Exception ex){
			System.out.println("Problem mit Label: "+ex);
		}
		return this;
	}
	
	/** 
	 * Remembers the icon so it is reused for items without their own icon
	 */
	@Override
	public void setIcon(Icon icon) {
        // The field is updated as well, so every later fallback reuses this icon.
        super.setIcon(icon);
        this.icon=icon;
	}   
	
}
