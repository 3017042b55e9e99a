/*
 * Renders each list cell as one row laid out left to right: a 2-pixel gap, the small icon, a
 * 5-pixel gap and the title in an 11-point sans-serif font. The panel and its labels are built
 * once in the constructor, then refilled and recoloured on every getListCellRendererComponent
 * call. The inner panel is returned as the cell component.
 */
package com.jaltelio.swingx.objectBrowser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Klasse für die Darstellung eines "Objektbrowsers" in Listendarstellung
 *
 */
public class ShortListRenderer
	extends JLabel 
	implements ListCellRenderer {

    private JPanel     	basepanel		= new JPanel();
    private JLabel     	icon			= new JLabel();
    private JLabel    	label			= new JLabel();
    private Component	strut			= Box.createHorizontalStrut(2);
    private Component 	strut2			= Box.createHorizontalStrut(5);
    
    public ShortListRenderer() {
        basepanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        basepanel.setOpaque(true);
        // A preferred size of 140x20 makes each row 20 pixels high in the list; FlowLayout with
        // zero gaps leaves all spacing to the two struts.
        basepanel.setPreferredSize(new Dimension(140, 20));
        basepanel.setMinimumSize(new Dimension(4, 20));
        
        label.setOpaque(true);
        label.setFont(new Font("SansSerif", Font.PLAIN, 11));

        label.setForeground(UIManager.getColor("List.foreground"));
        basepanel.setBackground(UIManager.getColor("List.background"));
        basepanel.add(strut, null);
        basepanel.add(icon, null);
        basepanel.add(strut2, null);
        basepanel.add(label, null);
    }

	public Component getListCellRendererComponent(JList list,
		Object value,          // value to display
		int index,             // cell index
		boolean isSelected,    // is the cell selected
		boolean cellHasFocus)  // the list and the cell have the focus
	{
    	// An exception while reading the object is ignored, so the label and icon keep their
    	// previous content.
    	if(value instanceof ObjectBrowserObject) {
    		try {
	    		ObjectBrowserObject oValue	= (ObjectBrowserObject) value;
	    		
		        label.setText(oValue.getTitle());
		        // getSmallIcon falls back to the object's default small icon.
		        icon.setIcon(oValue.getSmallIcon());
    		} catch(Exception ex) {}
        } else {
            label.setText(value.toString());
        }
		// Only the panel and the title label are recoloured; the icon label is a plain JLabel,
		// which is not opaque by default, so the panel background shows through it.
		if (isSelected) {
			basepanel.setBackground(UIManager.getColor("List.selectionBackground"));
			basepanel.setForeground(UIManager.getColor("List.selectionForeground"));
			label.setBackground(UIManager.getColor("List.selectionBackground"));
			label.setForeground(UIManager.getColor("List.selectionForeground"));
		} else {
			basepanel.setBackground(UIManager.getColor("List.background"));
			basepanel.setForeground(UIManager.getColor("List.foreground"));
			label.setBackground(UIManager.getColor("List.background"));
			label.setForeground(UIManager.getColor("List.foreground"));
		}
		label.setOpaque(true);
		label.setVisible(true);
		return basepanel;
	}
}
