/*
 * Renders table cells as left-aligned text whose font style can be driven by Boolean values in the
 * first and second columns of the same row: true in column 0 makes it bold, true in column 1 adds
 * italic. Selected cells take the list selection colours; otherwise the text uses a configurable
 * colour and the background can alternate between light grey and the list background. The same
 * component instance is returned for every cell, so font, text and colours are set anew on each
 * call.
 */
package com.jaltelio.swingx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class TextTableCellRenderer extends DefaultTableCellRenderer {

  /**
   * Starts as the look-and-feel list foreground and is replaced by setColor; it is used only for
   * unselected cells.
   */
  private Color 	cText = UIManager.getColor( "List.foreground" );
  private boolean bAlternating = false;
  
  private boolean bFirstColumnBoolean = false;
  private boolean bSecondColumnBoolean = false;
  
  public TextTableCellRenderer() {

    setHorizontalAlignment( LEFT );

  }


  public Component getTableCellRendererComponent( JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int col ) {

  	int nFontStyle = Font.PLAIN;
    // Defaults to false so that a failed lookup or cast leaves the font plain.
    Boolean bTrue = new Boolean( false );
    
  	if( bFirstColumnBoolean ) {
    	
	  	// If the value in column 0 is not a Boolean the cast fails and bTrue stays false; a null
	  	// Boolean makes the unboxing below throw, which falls back to plain.
	  	try { bTrue = (Boolean)table.getValueAt(row, 0); } catch( Exception ex ) { }
	  	try {
    		if( bTrue ) { nFontStyle = Font.BOLD; }
    		else { nFontStyle = Font.PLAIN; }
      }
	  	catch( Exception ex ) { nFontStyle = Font.PLAIN; }
  		
  	}
  	
  	if( bSecondColumnBoolean ) {
    	// Reset so that column 0's result can't leak into the italic check.
    	bTrue = new Boolean( false );

  		try { bTrue = (Boolean)table.getValueAt(row, 1); } catch( Exception ex ) { }
	  	// Adding ITALIC to BOLD gives 1 + 2 = 3, the bold-italic style, when both columns are
	  	// true.
	  	try { if( bTrue ) { nFontStyle += Font.ITALIC; } } catch( Exception ex ) { }
    	
  	}
  	
    setFont( new Font (GUIsettings.getSystemFontName(), nFontStyle, GUIsettings.getSystemFontSize()) );
  	
  	// A null value throws on toString and is shown as empty text.
  	try { setText( value.toString() ); } catch( Exception ex ) { setText( "" ); }

    if ( isSelected ) {

      setForeground( UIManager.getColor("List.selectionForeground") );
      setBackground( UIManager.getColor("List.selectionBackground") );

    }
    else {

    	setForeground( cText );
      if( bAlternating ) {

        try {

          // Rows 0, 2, 4, ... get the light grey background, odd rows the normal list background.
          if ( row % 2 == 0 ) {

            setBackground( new Color( 224, 224, 224 ) );

          }
          else {

            setBackground( UIManager.getColor( "List.background" ) );

          }

        }
        catch( Exception e ) { }

      }
      else {

        setBackground( UIManager.getColor( "List.background" ) );

      }

    }

    return this;

  }

  public void setColor( int r, int g, int b ) {

  	cText = new Color( r, g, b );

  }

  public void setAlternating( boolean bAlternating ) {

  	this.bAlternating = bAlternating;

  }

  public void setFirstColumnBoolean( boolean bFirstColumnBoolean ) {

  	this.bFirstColumnBoolean = bFirstColumnBoolean;

  }
 
  public void setSecondColumnBoolean( boolean bFirstColumnBoolean ) {

  	this.bSecondColumnBoolean = bFirstColumnBoolean;

  }

}
