package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * qb-esque renderer for one select list
 * 
 *
 */
public class QueryItemComboRenderer extends JPanel implements ListCellRenderer {
	/** This label is used for the select coloumns */
	private JLabel jl_select = new JLabel();
	/** This label is used for the labels */
	private JLabel jl_parameter = new JLabel();
	/** spacer between the two labels */
	private Component strut  = Box.createHorizontalStrut(5);
	  
	/**
	 * Expects value to be a String array: [0] select text, [1] label, [3] numeric type code; index
	 * 2 is not read. Any failure is caught, and this panel is still returned.
	 */
	public Component getListCellRendererComponent(JList list,
											        Object value,
											        int index,
											        boolean isSelected,
											        boolean cellHasFocus) {
		try {
			// Set the renderer's color to look like a 
			// selected list			  	
	
			FlowLayout fl = new FlowLayout(FlowLayout.LEFT,0,0);
			this.setLayout(fl);
			
			if (isSelected) {
			    setBackground(UIManager.getColor("List.selectionBackground"));
			    jl_select.setForeground(UIManager.getColor("List.selectionForeground"));
			    jl_parameter.setForeground(UIManager.getColor("List.selectionForeground"));
			}
			else { 
			  	setBackground(UIManager.getColor("List.background"));
			  	jl_select.setForeground(UIManager.getColor("List.foreground"));
			  	jl_parameter.setForeground(UIManager.getColor("List.foreground"));			  	
			}
			jl_select.setOpaque(false);
			jl_parameter.setOpaque(false);

			this.setOpaque(true);
			this.setFont(GUIsettings.getSystemFont());
			
			// A value that is not a String array throws ClassCastException, which the outer
			// handler catches.
			String sSelect = ((String[])value)[0];
			String sLabel =  new String();
			// The label is optional: a shorter array leaves it empty instead of stopping the
			// render.
			try {
			 sLabel = ((String[])value)[1];
			}
			catch (Exception ex) {
					System.out.println(ex.getMessage());
			}		
			String sType = ((String[])value)[3];
			// The type code picks the icon: 2 to 5 gives decform, 91 or 93 gives dateform,
			// anything else (including 12) gives textform. A non-numeric code throws here and
			// the outer handler clears the labels.
			int nType = (Integer.parseInt(sType));
			String sIcon = new String();
			if ((nType > 1) && (nType < 6)) sIcon = "decform.gif";
			else if (nType == 12)  sIcon = "textform.gif";
			else if ((nType == 91) || (nType == 93)) sIcon = "dateform.gif";
			else sIcon = "textform.gif";
			
			try {
			  sIcon = sIcon.trim();
			}
			catch (Exception ex) {
				sIcon = "textform.gif";
			}
			 
			try {
				jl_select.setFont(GUIsettings.getSystemFont());
				jl_parameter.setFont(GUIsettings.getSystemFontBold());
				// The gif name is resolved relative to the package of MyImage.
				jl_select.setIcon(new ImageIcon(MyImage.class.getResource(sIcon)));
				jl_select.setText(sSelect);
				jl_parameter.setText(sLabel);
				this.add(jl_select);
				this.add(strut);		      
				this.add(jl_parameter);		    
			}
			catch (Exception ex) {
				System.out.println("Problem mit Label: "+ex);			
			} 
		}
		catch (Exception ex) {
			System.out.println("Problem beim Renderer: "+ex);
			jl_select.setIcon(null);
			jl_select.setText("");
			jl_parameter.setText("");
		}
		/** Validate the panel and the list */
		this.validate();
		list.validate();
		
		/** place the complete panel in the combobox */
		return this;	  
	}
}
