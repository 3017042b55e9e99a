/*
 * Renders a list entry from an Object[] of icon resource name, Integer and label text, as the
 * table cell variant does, but falls back to value.gif when the icon entry is null or not a
 * String. It remembers the last list it rendered for and repaints that list's parent on every call
 * where the index is negative or nothing is selected, and once more after paintIt(true). The one
 * reused panel is returned rather than this label.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Diese Zelle besteht aus einem String fuer das Icon, einem Index und einem String fuer den Text.
 */
public class IconIndexValueListRenderer extends JLabel implements ListCellRenderer
{
    private JPanel textpanel = new JPanel();
    private JLabel icon = new JLabel();
    private JLabel label = new JLabel();
    private Component strut = Box.createHorizontalStrut( 5 );

    private int nRowHeight = 0; // Mindesthoehe der Zeile
    private boolean bEnabled = true;    
    /**
     * One-shot request, set by paintIt and cleared by the next render call after that call
     * repaints the parent.
     */
    private boolean paintIt = false;

    /**
     * The list from the latest render call; null until the first one, so paintIt cannot repaint a
     * list before that.
     */
    private JList list = null;
    public IconIndexValueListRenderer()
    {
        textpanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ));
        textpanel.setOpaque( false );
        
        label.setOpaque( false );
        label.setFont( GUIsettings.getSystemFont());
        label.setForeground( UIManager.getColor("List.foreground") );
        // Placeholder icon that the first render call replaces.
        icon.setIcon( new ImageIcon( MyImage.class.getResource( "table.gif" ) ) );
        
        textpanel.setBackground( UIManager.getColor("List.background") );
        
        textpanel.add( icon );
        textpanel.add( strut );
        textpanel.add( label );
    }

    public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
    {
        // Anything other than an Object[] with at least three entries throws in here; the message
        // is printed and the panel keeps the icon and text of the previous row.
        try {
            // Spalte 1
            Object oIcon = ((Object[]) value)[0];
            String sIcon = new String();
            // Null and non-String entries both fall back to value.gif, so every row names some
            // icon.
            if( oIcon == null ) {
                sIcon = "value.gif";
            }
            else {
                try {
                    sIcon = (String) oIcon;
                }
                catch( Exception ex ) {
                    sIcon = "value.gif";
                }
            }

            // Spalte 2
            Object oIndex = ((Object[]) value)[1];
            Integer nIndex = new Integer( 0 );
            try {
                nIndex = (Integer) oIndex;
            }
            catch( Exception ex ) {
                nIndex = new Integer( 0 );
            }

            // Spalte 3
            Object oLabel = ((Object[]) value)[2];
            String sLabel = new String();
            try {
                sLabel = (String) oLabel;
            }
            catch( Exception ex ) {
                sLabel = new String( "" );
            }

            // Icon setzen
            icon.setIcon( new ImageIcon( MyImage.class.getResource( sIcon ) ) );

            // Text setzen
            if( nRowHeight > 0 ) { // Minimum-Size
                // With a height set, e.g. setRowHeigt(18), the label gets a minimum height of 18
                // and a preferred size of 220 by 18.
                label.setMinimumSize( new Dimension( 1, nRowHeight ) );
                label.setPreferredSize( new Dimension( 220, nRowHeight ) );
            }
            label.setText( sLabel );
        }
        catch( Exception ex ) {
            System.out.println( ex.getMessage() );
        }

        // Set renderer properties depending on selection.
        if( list.isEnabled() && bEnabled ) {
            if( isSelected ) {
                textpanel.setBackground( UIManager.getColor( "List.selectionBackground" ) );
                textpanel.setForeground( UIManager.getColor( "List.selectionForeground" ) );
                
            label.setBackground( UIManager.getColor( "List.selectionBackground" ) );
            label.setForeground( UIManager.getColor( "List.selectionForeground" ) );
            }
    
            else {
                textpanel.setBackground( UIManager.getColor( "List.background" ) );
                textpanel.setForeground( UIManager.getColor( "List.foreground" ) );
                
                label.setBackground( UIManager.getColor( "List.background" ) );
                label.setForeground( UIManager.getColor( "List.foreground" ) );
            }

            label.setOpaque( true );
            textpanel.setOpaque( true );
        }
        else {
            // Disabled list or renderer: both components turn transparent over the list background
            // and selection is not highlighted.
            textpanel.setBackground( list.getBackground() );
            label.setBackground( list.getBackground() );
            
            textpanel.setOpaque( false );
            label.setOpaque( false );
        }

        label.setVisible( true );
        
        // Stored so that paintIt can later repaint the list using this renderer.
        this.list = list;

        // JComboBox renders its selected value with index -1 outside the popup list; in that case,
        // or with an empty selection, the parent is repainted on every call.
        if( index < 0 ||                                                                // keine echte Listenzeile
            list.isSelectionEmpty() ) {                                                 // bzw. nichts ausgewaehlt ist.
            list.getParent().repaint();
        }

        // After paintIt(true), only the first render call repaints the parent; clearing the flag
        // keeps later calls from doing so.
        if( paintIt ) { // Parent einmalig neu zeichnen.
            list.getParent().repaint();
            paintIt = false;
        }
        return textpanel;
    }

    /** Zur GUI-Initailisierung muss ich irgendwie die Zeilenhoehe uebergeben. */
    public void setRowHeigt( int nRowHeight )
    {
        this.nRowHeight = nRowHeight;
    }

    public void setEnabled( boolean bEnabled)
    {
        this.bEnabled = bEnabled;
    }

    public boolean isEnabled()
    {
        return( bEnabled );
    }

    /** Erzwingt beim naechsten Rendern ein Neuzeichnen des Parents. */
    public void paintIt( boolean paintIt )
    {
        // The flag alone does nothing until a render call happens; repainting a visible list makes
        // Swing run the renderer again, which then performs the parent repaint.
        this.paintIt = paintIt;
        
        if( list != null && list.isVisible() ) {
            list.repaint();
        }
    }
}
