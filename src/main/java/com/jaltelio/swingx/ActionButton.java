/*
 * Extends JButton so the button also carries a type string and lays itself out in one of two
 * styles chosen by its alignment. Each constructor sets the alignment before calling init because
 * init reads it to pick the layout. Errors from init are shown through ErrorHandler rather than
 * thrown, so construction itself never fails on them.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.image.MyImage;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class ActionButton extends JButton
{
  /**
   * Any alignment other than ALIGNMENT_LEFT gets the centered layout in init.
   */
  public static int ALIGNMENT_LEFT = 0;
  public static int ALIGNMENT_CENTER = 1;
  
  protected String type = null;
  protected int nAlignment = ALIGNMENT_LEFT;
  
  public static String TYPE_DUMMY = "DUMMY";

  /**
   * Builds a button with the null.gif icon, the text 'Dummy' and the type TYPE_DUMMY.
   */
  public ActionButton( int nAlignment )
  {
    setAlignment( nAlignment );

    setIcon( MyImage.getImageIcon( "null.gif" ) ); 
    setText( "Dummy" );
    setType( TYPE_DUMMY );

    try
    {
      init();
    }
    catch( Exception ex )
    {
      new ErrorHandler( ex ).show();
    }
  }

  public ActionButton( int nAlignment, Icon icon, String text, String type )
  {
    setAlignment( nAlignment );

    setIcon( icon ); 
    setText( text );
    setType( type );

    try
    {
      init();
    }
    catch( Exception ex )
    {
      new ErrorHandler( ex ).show();
    }
  }

  public ActionButton( int nAlignment, Icon icon, String text, char mnemonic, String type )
  {
    setAlignment( nAlignment );

    setIcon( icon ); 
    setText( text );
    setType( type );
    setMnemonic( mnemonic );

    try
    {
      init();
    }
    catch( Exception ex )
    {
      new ErrorHandler( ex ).show();
    }
  }

  public void init()
    throws Exception
  {
    setMargin( new Insets( 2, 4, 2, 4 ) );
    
    setFocusPainted( false );
    setFont( GUIsettings.getSystemFontBold() );
    // Left style puts the text to the right of the icon with a minimum of 27x23; the other style
    // puts the text below a centered icon with a minimum of 27x35.
    if( nAlignment == ALIGNMENT_LEFT )
    {
      setMinimumSize( new Dimension( 27, 23 ) );
      setHorizontalAlignment( SwingConstants.LEFT );
      setHorizontalTextPosition( SwingConstants.RIGHT );
    }
    else
    {
      setMinimumSize( new Dimension( 27, 35 ) );
      setHorizontalAlignment( SwingConstants.CENTER );
      setVerticalTextPosition( SwingConstants.BOTTOM );
      setHorizontalTextPosition( SwingConstants.CENTER );
    }
  }

  public void setType( String type )
  {
    this.type = type;
  }

  public String getType()
  {
    return type;
  }

  public void setAlignment( int nAlignment )
  {
    this.nAlignment = nAlignment;
  }

  public int getAlignment()
  {
    return nAlignment;
  }
}
