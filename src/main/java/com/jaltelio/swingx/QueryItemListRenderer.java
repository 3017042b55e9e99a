/*
 * Renders a table cell as a left-aligned row of two labels, an icon with the select text followed
 * by a bold label, on a panel coloured from the look-and-feel list keys. The cell value must be a
 * String array whose entries 0, 1 and 3 hold the select text, the label and a numeric type code.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * qb esque renderer for table items
 *
 */
public class QueryItemListRenderer extends DefaultTableCellRenderer {
	/** Goes in the table */
	private JPanel panel = new JPanel();
	/** This label is used for the select coloumns */
	private JLabel jl_select = new JLabel();
	/** This label is used for the labels */
	private JLabel jl_parameter = new JLabel();
	/** spacer between the two labels */
	private Component strut  = Box.createHorizontalStrut(5);
		  
	/**
	 * Fonts are set once here because the same two labels are reused for every cell.
	 */
	public QueryItemListRenderer() {
	  super();
	  setOpaque(true);
	  panel.setOpaque(true);
	  jl_select.setFont(GUIsettings.getSystemFont());
	  jl_parameter.setFont(GUIsettings.getSystemFontBold());
	}
	
	
	public Component getTableCellRendererComponent(JTable table,
											       Object value,
											       boolean isSelected,
											       boolean hasFocus,
											       int row,
											       int column) {
			// Each call builds a new panel, and adding the shared labels and strut below moves
			// them into it, so the panel returned for the previous cell no longer holds them.
			panel = new JPanel();
			try {
			
			  FlowLayout fl = new FlowLayout(FlowLayout.LEFT,0,0);
			  panel.setLayout(fl);
			  if (isSelected) {
			    panel.setBackground(UIManager.getColor("List.selectionBackground"));
			    jl_select.setForeground(UIManager.getColor("List.selectionForeground"));
			    jl_parameter.setForeground(UIManager.getColor("List.selectionForeground"));
			  }
			  else {	
			    panel.setBackground(UIManager.getColor("List.background"));
			    jl_select.setForeground(UIManager.getColor("List.foreground"));
			    jl_parameter.setForeground(UIManager.getColor("List.foreground"));			    										  		
			  }
			  
			  panel.setOpaque(true);
				
			  // A value that is not a String array, an array with fewer than four entries or a
			  // non-numeric type code throws into the empty handler below, so the cell shows an
			  // empty coloured panel.
			  String sSelect = ((String[])value)[0];
			  String sLabel =  ((String[])value)[1];
				
			  // A type code of 2 to 5 picks decform.gif, 91 or 93 picks dateform.gif and anything
			  // else picks textform.gif; for example "4" gives decform.gif and "12" gives
			  // textform.gif.
			  String sType = ((String[])value)[3];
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

			  jl_select.setIcon(MyImage.getImageIcon(sIcon));
			  jl_select.setText(sSelect);
			  jl_parameter.setText(sLabel);
				
		    	  panel.add(jl_select);
			  panel.add(strut);			
			  panel.add(jl_parameter);		  
			}
			catch (Exception e) {}
		/** place the complete panel in the table cell */
		return panel;	  
	}
}
