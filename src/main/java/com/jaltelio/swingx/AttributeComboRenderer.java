/*
 * Renders combo-box list cells by reusing this one JLabel for every cell, colored with the
 * UIManager list selection or normal colors. The icon is picked by the value's text: 'text' gets
 * the text icon and the bold system font, 'test' gets the second icon, and anything else gets the
 * attribute icon and the plain system font. Exceptions are swallowed, and the label is returned in
 * whatever state it had reached.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class AttributeComboRenderer extends JLabel implements ListCellRenderer
{
  private JPanel panel;
  private Icon icon;
  private Icon textIcon = new ImageIcon( MyImage.class.getResource( "text.gif" ) );
  private Icon testIcon = new ImageIcon( MyImage.class.getResource( "xslif_open.gif" ) );
  private Icon defaultIcon = new ImageIcon( MyImage.class.getResource( "attribute.gif" ) );
  private Component strut = Box.createHorizontalStrut( 5 );

	public AttributeComboRenderer()
  {
  }

	public Component getListCellRendererComponent( JList list,
                                                 Object value,
                                                 int index,
                                                 boolean isSelected,
                                                 boolean cellHasFocus )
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
  		
      // A null value renders as an empty cell; a non-String value fails at the cast to
      // String below.
      if( value == null )
      {
        this.setOpaque( true );
        this.setIcon( null );
        this.setText( "" );
        return this;
      }
      if( value.toString().equals( "text" ) )
      {
        this.icon = textIcon;
        this.setFont( GUIsettings.getSystemFontBold() );
      }
      else
      if( value.toString().equals( "test" ) )
      {
        // The font is not set here, so a 'test' cell keeps whatever font the previously rendered
        // cell left on this shared label.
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
      this.setText( (String)value );
    }
    catch( Exception ignore )
    {
    }

    return this;
  }
}
