/*
 * Renders a table cell from an Object[] of three entries: an icon resource name, an Integer and a
 * label text, shown as icon, five pixel gap and text in a left-aligned panel. One panel and its
 * two labels serve every cell, so each call overwrites icon, text, size and colors, and the call
 * returns that panel instead of this label. Colors come from the look-and-feel's List keys, or
 * from the table when the table or the renderer is disabled.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Diese Zelle besteht aus einem String fuer das Icon, einem Index und einem String fuer den Text.
 */
public class IconIndexValueCellRenderer extends JLabel implements TableCellRenderer
{
    private JPanel textpanel = new JPanel();
    private JLabel icon = new JLabel();
    private JLabel label = new JLabel();
    private Component strut = Box.createHorizontalStrut( 5 );

    private int nRowHeight = 0; // Mindesthoehe der Zeile
    private boolean bEnabled = true;
    
    public IconIndexValueCellRenderer()
    {
        textpanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ));
        textpanel.setOpaque( false );
        
        label.setOpaque( false );
        label.setFont( new Font( "SansSerif", Font.PLAIN, 11) );
        label.setForeground( UIManager.getColor("List.foreground") );
        
        textpanel.setBackground( UIManager.getColor("List.background") );
        
        textpanel.add( icon );
        textpanel.add( strut );
        textpanel.add( label );
    }

    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean HasFocus, int row, int column )
    {
        // A value that is null, not an Object[] or shorter than three entries throws inside this
        // block; the message is printed and the colors are still applied, so icon and text stay
        // those of the previously rendered cell.
        try {
            // Spalte 1
            Object oIcon = ((Object[]) value)[0];
            String sIcon = new String();
            // A null or non-String entry leaves an empty name, which clears the icon further down.
            if( oIcon != null ) {
                try {
                    sIcon = (String) oIcon;
                }
                catch( Exception ex ) {
                    sIcon = "";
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
                // A null entry passes the cast and gives null text, which the label shows as
                // empty.
                sLabel = (String) oLabel;
            }
            catch( Exception ex ) {
                sLabel = new String( "" );
            }

            // Icon setzen
            if( sIcon != null && sIcon.length() > 0 ) {
                // Class.getResource resolves a name without a leading slash relative to the
                // package of MyImage.
                icon.setIcon( new ImageIcon( MyImage.class.getResource( sIcon ) ) );
            }
            else {
                icon.setIcon( null );
            }

            // Text setzen
            if( nRowHeight > 0 ) { // Minimum-Size
                label.setMinimumSize( new Dimension( 1, nRowHeight ) );
                label.setPreferredSize( new Dimension( 220, nRowHeight ) );
            }
            label.setText( sLabel );
        }
        catch( Exception ex ) {
            System.out.println( ex.getMessage() );
        }

        // Set renderer properties depending on selection.
        if( table.isEnabled() && bEnabled ) {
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
            // Disabled table or renderer: both components turn transparent, so the table's own
            // background shows under the cell and selection is not highlighted.
            textpanel.setBackground( table.getBackground() );
            label.setBackground( table.getBackground() );
            
            textpanel.setOpaque( false );
            label.setOpaque( false );
        }

        label.setVisible( true );

        return textpanel;
    }

    /** Zur GUI-Initailisierung muss ich irgendwie die Zeilenhoehe uebergeben. */
    public void setRowHeigt( int nRowHeight )
    {
        this.nRowHeight = nRowHeight;
    }

    /**
     * Setting false makes every later cell render in the disabled style until it is set back.
     */
    public void setEnabled( boolean bEnabled)
    {
        this.bEnabled = bEnabled;
    }

    public boolean isEnabled()
    {
        return( bEnabled );
    }    
}
