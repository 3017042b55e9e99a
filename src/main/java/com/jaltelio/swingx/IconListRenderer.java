/*
 * Renders each list value as a String next to the fixed icon geld.gif, inside a left-aligned base
 * panel holding a two pixel strut, an icon panel, a five pixel strut and a text panel. The same
 * panels are reused for every row, and only the text and colors change per call. Selection
 * switches all four components between the look-and-feel's List selection colors and its normal
 * colors; the list's enabled state is never consulted.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Die erweiterte Variante des DefaultListRenderer mit Unterstuetzung fuer Icons.
 */
@Deprecated
public class IconListRenderer extends JLabel implements ListCellRenderer
{

    /**
     * Returned as the cell component; the other panels and labels are nested inside it.
     */
    protected JPanel basePanel = new JPanel();
    protected JPanel iconPanel = new JPanel();
    protected JPanel textPanel = new JPanel();    
    
    protected JLabel icon = new JLabel();
    protected JLabel label = new JLabel();
    
    protected Component strut1 = Box.createHorizontalStrut( 2 );
    protected Component strut2 = Box.createHorizontalStrut( 5 );
    
    protected JButton button = new JButton();
    
    public IconListRenderer()
    {
        basePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ));
        basePanel.setOpaque( true );  
        // JList sizes cells from the renderer's preferred size unless fixed cell sizes are set, so
        // each row asks for 40 by 130 pixels whatever its text.
        basePanel.setPreferredSize( new Dimension( 40, 130 ) );   
        basePanel.setBackground( UIManager.getColor("List.background") );
        
        iconPanel.setOpaque( true );
        iconPanel.setBackground( UIManager.getColor("List.background") );
        textPanel.setOpaque( true );
        
        label.setOpaque( true );        
        label.setFont( GUIsettings.getSystemFont());
        label.setForeground( UIManager.getColor("List.foreground") );
        
        icon.setIcon( new ImageIcon( MyImage.class.getResource( "geld.gif" ) ) );

        basePanel.add( strut1 );
        basePanel.add( iconPanel );
        basePanel.add( strut2 );
        basePanel.add( textPanel );        
        
        // A renderer component is only painted, so this icon label never receives clicks.
        iconPanel.add( icon );
        textPanel.add( label );
    }

    public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
    { 
        try {
            // A non-String value throws here; the catch prints the message and the label keeps the
            // text of the row rendered before. A null value passes the cast and shows no text.
            String sLabel = (String) value;            
            label.setText( sLabel );
            // Loads the same resource on every call, so all rows show the same icon.
            icon.setIcon( new ImageIcon( MyImage.class.getResource( "geld.gif" ) ) );

        }
        catch( Exception ex ) {
            System.out.println( ex.getMessage() );            
        }                            
        
        // Set renderer properties depending on selection.
        if( isSelected ) {
            // All four components get the same colors, so no inner panel stands out from the rest
            // of the row.
            basePanel.setBackground( UIManager.getColor( "List.selectionBackground" ) );
            basePanel.setForeground( UIManager.getColor( "List.selectionForeground" ) );
            
            iconPanel.setBackground( UIManager.getColor( "List.selectionBackground" ) );
            iconPanel.setForeground( UIManager.getColor( "List.selectionForeground" ) );  
            
            textPanel.setBackground( UIManager.getColor( "List.selectionBackground" ) );
            textPanel.setForeground( UIManager.getColor( "List.selectionForeground" ) );  
            
            label.setBackground( UIManager.getColor( "List.selectionBackground" ) );
            label.setForeground( UIManager.getColor( "List.selectionForeground" ) );     
        }

        else {
            basePanel.setBackground( UIManager.getColor( "List.background" ) );
            basePanel.setForeground( UIManager.getColor( "List.foreground" ) );
            
            iconPanel.setBackground( UIManager.getColor( "List.background" ) );
            iconPanel.setForeground( UIManager.getColor( "List.foreground" ) );   
            
            textPanel.setBackground( UIManager.getColor( "List.background" ) );
            textPanel.setForeground( UIManager.getColor( "List.foreground" ) );  
            
            label.setBackground( UIManager.getColor( "List.background" ) );
            label.setForeground( UIManager.getColor( "List.foreground" ) );       
        }
        
        // Set in both branches so the label always paints its own background color.
        label.setOpaque(true);           
        
        label.setVisible( true );
        return basePanel;
    }
}
