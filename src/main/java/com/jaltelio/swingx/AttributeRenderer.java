/*
 * Renders table cells the same way as the combo renderer: one JLabel is reused for every cell,
 * colored with the UIManager list colors even inside a table, and given an icon and font by the
 * cell's text. Focus, row and column are not used, so only the value and the selection state
 * change the result.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class AttributeRenderer extends JLabel implements TableCellRenderer
{
  private JPanel panel;
  private Icon icon;
  /**
   * Icons are loaded once per renderer from resources beside MyImage.
   */
  private Icon textIcon = new ImageIcon( MyImage.class.getResource( "text.gif" ) );
  private Icon testIcon = new ImageIcon( MyImage.class.getResource( "xslif_open.gif" ) );
  private Icon defaultIcon = new ImageIcon( MyImage.class.getResource( "attribute.gif" ) );
  private Component strut = Box.createHorizontalStrut( 5 );

	public AttributeRenderer()
  {
  }

	public Component getTableCellRendererComponent( JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean HasFocus,
                                                  int row, int column )
	{
    try
    {
  		if( isSelected )
  		{
  			this.setBackground( UIManager.getColor("List.selectionBackground") );
  			this.setForeground( UIManager.getColor("List.selectionForeground") );
  		}
  		else
  		{
  			this.setBackground( UIManager.getColor("List.background") );
  			this.setForeground( UIManager.getColor("List.foreground") );
  		}
  		
      // A null value is shown as empty text; other values are shown by their string form.
      String text = ( value == null ) ? "" : value.toString();
      if( text.equals( "text" ) )
      {
        this.icon = textIcon;
        this.setFont( GUIsettings.getSystemFontBold() );
      }
      else
      if( text.equals( "test" ) )
      {
        // No font is set for 'test', so the cell keeps the font left by the previously rendered
        // cell.
        this.icon = testIcon;
      }
      else
      {
        this.icon = defaultIcon;
        this.setFont( GUIsettings.getSystemFont() );
      }

  	  // Opaque is needed for the background color set above to be painted.
  	  this.setOpaque( true );
      this.setIcon( icon );
      this.setText( text );
    }
    catch( Exception ignore )
    {
    }

    return this;
  }
}
