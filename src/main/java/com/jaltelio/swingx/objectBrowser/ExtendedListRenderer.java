/*
 * Renders each list cell as a composite panel: an icon column on the left, and a text column with
 * a bold title, a description and an italic info line. The constructor builds this component tree
 * once. getListCellRendererComponent then refills the same components for each cell, recolours
 * them for the selection state and returns the inner panel rather than the renderer itself.
 * Because one set of components serves every cell, what a cell shows depends entirely on what each
 * call writes into them.
 */
package com.jaltelio.swingx.objectBrowser;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Ein detaillierter Renderer. Ein großes Icon, Überschrift und Beschreibungstext werden
 * bereitgestellt.
 *
 */
public class ExtendedListRenderer
	extends JPanel
	implements ListCellRenderer {

    /**
     * Root of the rendered cell; it is what getListCellRendererComponent returns and what carries
     * the separator border.
     */
    private JPanel     	basepanel;
    private JPanel     	iconpanel;
    private JPanel     	textpanel;
    private JLabel     	icon;
    private JXLabel    	label;
    private JXLabel 	info;
    private JTextArea  	description;
    
    /**
     * Border on basepanel, kept in a field so setPanelBorder can replace it.
     */
    private Border 		panelBorder		= null;

    public ExtendedListRenderer() {
        basepanel		= new JPanel();
        iconpanel		= new JPanel();
        textpanel		= new JPanel();
        icon			= new JLabel();
        label			= new JXLabel();
        info			= new JXLabel();
        description 	= new JTextArea();
        // MatteBorder insets are (top, left, bottom, right) = (0, 0, 1, 0), so only a one-pixel
        // light grey line is drawn under each cell, separating stacked entries.
        panelBorder		= BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray);;
        
        GridBagLayout gridBagLayout		= new GridBagLayout();
        basepanel.setLayout(gridBagLayout);
        basepanel.setOpaque(true);
        // Minimum height of 48 pixels; the width of 4 is only a floor.
        basepanel.setMinimumSize(new Dimension(4, 48));
        basepanel.setBorder(panelBorder);
        
        iconpanel.setOpaque(true);
        textpanel.setOpaque(true);
        textpanel.setLayout(new BorderLayout(0, 0));
        
        label.setOpaque(true);
        label.setFont(GUIsettings.getSystemFontBold());
        description.setFont(GUIsettings.getSystemFont());
        info.setFont(GUIsettings.getSystemFontItalic());

        label.setForeground(UIManager.getColor("List.foreground"));
        description.setForeground(UIManager.getColor("TextField.inactiveForeground"));
        basepanel.setBackground(UIManager.getColor("List.background"));
        iconpanel.setBackground(UIManager.getColor("List.background"));
        // Icon column sits at grid cell (0,0), spans three rows and has zero weight and no fill,
        // so it keeps its natural size in the top-left corner; the insets leave 2 pixels on the
        // left and 5 pixels before the text.
        basepanel.add(iconpanel, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0,
                   GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));
        // Text column sits at (1,0) with weights of 1.0 and fill BOTH, so it takes all remaining
        // width and height as the list widens.
        basepanel.add(textpanel, new GridBagConstraints(1, 0, 1, 3, 1.0, 1.0,
        	GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        iconpanel.add(icon);
        
        // BorderLayout stacks the title at the top, the description in the centre (which receives
        // any extra height) and the info line at the bottom.
        textpanel.add(label, BorderLayout.NORTH);
        textpanel.add(description, BorderLayout.CENTER);
        textpanel.add(info, BorderLayout.SOUTH);
    }
    
    /**
     * Updates both the field and the live border; it takes effect for every later cell, because
     * the same basepanel is returned each time.
     */
    public void setPanelBorder(Border panelBorder) {
        this.panelBorder	= panelBorder;
        basepanel.setBorder(panelBorder);
    }

    public Component getListCellRendererComponent(JList list,
        Object value,          // value to display
        int index,             // cell index
        boolean isSelected,    // is the cell selected
        boolean cellHasFocus)  // the list and the cell have the focus
    {
        // Title, description and icon are set only for ObjectBrowserObject values; an exception
        // while reading them is shown through ErrorHandler, and rendering continues with whatever
        // the components already hold.
        if (value instanceof ObjectBrowserObject) {
        	try {
		        ObjectBrowserObject oValue	= (ObjectBrowserObject) value;
		        label.setText(oValue.getTitle());
		        // A null or empty subtitle falls back to the placeholder "keine Beschreibung"; for
		        // example, a subtitle of "" shows the placeholder, while "Kunde" is shown as is.
		        if(oValue.getSubtitle()!=null && oValue.getSubtitle().length()!=0) {
		            description.setText(oValue.getSubtitle());
		        } else {
		            description.setText("keine Beschreibung");
		        }
		        // getLargeIcon yields the object's default large icon when no large icon was set.
		        icon.setIcon(oValue.getLargeIcon());
        	} catch(Exception ex) {
	            ErrorHandler errorHandler		= new ErrorHandler(ex);
	            errorHandler.show();
        	}
        } else {
            // Other values show their toString() as the title; the description and icon are not
            // touched here and keep what the previous cell set.
            label.setText(value.toString());
        }
        
        // Both branches recolour every component because the components are shared between cells;
        // if only the selected case set colours, the next unselected cell would still be drawn in
        // selection colours.
        if (isSelected) {
            basepanel.setBackground(UIManager.getColor("List.selectionBackground"));
            basepanel.setForeground(UIManager.getColor("List.selectionForeground"));
            iconpanel.setBackground(UIManager.getColor("List.selectionBackground"));
            iconpanel.setForeground(UIManager.getColor("List.selectionForeground"));
            textpanel.setBackground(UIManager.getColor("List.selectionBackground"));
            textpanel.setForeground(UIManager.getColor("List.selectionForeground"));
            label.setBackground(UIManager.getColor("List.selectionBackground"));
            label.setForeground(UIManager.getColor("List.selectionForeground"));
            description.setBackground(UIManager.getColor("List.selectionBackground"));
            description.setForeground(UIManager.getColor("List.selectionForeground"));
            info.setBackground(UIManager.getColor("List.selectionBackground"));
            info.setForeground(UIManager.getColor("List.selectionForeground"));
        } else {
            basepanel.setBackground(UIManager.getColor("List.background"));
            basepanel.setForeground(UIManager.getColor("List.foreground"));
            iconpanel.setBackground(UIManager.getColor("List.background"));
            iconpanel.setForeground(UIManager.getColor("List.foreground"));
            textpanel.setBackground(UIManager.getColor("List.background"));
            textpanel.setForeground(UIManager.getColor("List.foreground"));
            label.setBackground(UIManager.getColor("List.background"));
            label.setForeground(UIManager.getColor("List.foreground"));
            description.setBackground(UIManager.getColor("List.background"));
            description.setForeground(UIManager.getColor("List.foreground"));
            info.setBackground(UIManager.getColor("List.background"));
            info.setForeground(UIManager.getColor("List.foreground"));
        }
        
        label.setOpaque(true);
        label.setVisible(true);
        return basepanel;
    }
}
