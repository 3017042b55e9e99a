/*
 * Renders a thread status cell as an icon, picking from six SVG icons loaded once in the
 * constructor at the scaled size. An Integer value selects the icon by code and is centred; any
 * other value is shown left-aligned as text with an icon chosen from keywords in that text.
 * Selection only switches between the table's selection and normal colours, and the same label
 * instance is returned for every cell.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ThreadStatusRenderer extends JLabel implements TableCellRenderer {

  private ColorScheme     colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
  private Icon						sleepIcon = null;
  private Icon						runIcon = null;
  private Icon 					  activeIcon = null;
  private Icon						idleIcon = null;
  private Icon						stepIcon = null;
  private Icon						errorIcon = null;

	public ThreadStatusRenderer() {

  	int iconSize = (int)(18.0 * GUIsettings.getScale());

  	sleepIcon = new ImageIcon( colorScheme.getSynchronousLoadingSvgImage("media_stop.svg", new Dimension(iconSize, iconSize)) );
  	runIcon = new ImageIcon( colorScheme.getSynchronousLoadingSvgImage("media_play.svg", new Dimension(iconSize, iconSize)) );
  	activeIcon = new ImageIcon( colorScheme.getSynchronousLoadingSvgImage("clock.svg", new Dimension(iconSize, iconSize)) );
  	idleIcon = new ImageIcon( colorScheme.getSynchronousLoadingSvgImage("eye.svg", new Dimension(iconSize, iconSize)) );
  	stepIcon = new ImageIcon( colorScheme.getSynchronousLoadingSvgImage("gearwheel.svg", new Dimension(iconSize, iconSize)) );
  	errorIcon = new ImageIcon( colorScheme.getSynchronousLoadingSvgImage("error.svg", new Dimension(iconSize, iconSize)) );
  	
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
      boolean HasFocus, int row, int column) {

    // Opaque so that the background colours set below are actually painted.
    this.setOpaque(true);

    if( value instanceof Integer ) {

      this.setHorizontalAlignment( CENTER );

      int nValue = (Integer)value;

      // Codes map 0 to stop, 1 to play, 2 to clock, 3 to eye and 4 to gearwheel; any other
      // integer, including negatives, shows the error icon.
      if( nValue == 0 ) {

        this.setIcon( sleepIcon );

      }
      else if( nValue == 1 ) {

        this.setIcon( runIcon );

      }
      else if( nValue == 2 ) {

        this.setIcon( activeIcon );

      }
      else if( nValue == 3 ) {

        this.setIcon( idleIcon );

      }
      else if( nValue == 4 ) {

        this.setIcon( stepIcon );

      }
      else {

        this.setIcon( errorIcon );

      }

    }
    else {

      this.setHorizontalAlignment( LEFT );

      // String.valueOf turns null into "null", which matches no keyword and so gets the stop icon.
      String sValue = String.valueOf( value );

      this.setText( sValue );

      // Matching is case-insensitive: "running" may appear anywhere, e.g. "Thread RUNNING" gets
      // the play icon, while "idle" and "error" must start the text.
      if( sValue.toLowerCase().indexOf("running") != -1 ) {

        this.setIcon( runIcon );

      }
      else if( sValue.toLowerCase().startsWith("idle") ) {

        this.setIcon( idleIcon );

      }
      else if( sValue.toLowerCase().startsWith("error") ) {

        this.setIcon( errorIcon );

      }
      else {

        this.setIcon( sleepIcon );

      }

    }

    if( isSelected ) {

      this.setForeground( UIManager.getColor( "Table.selectionForeground" ) );
      this.setBackground( UIManager.getColor( "Table.selectionBackground" ) );

    }
    else {

      this.setForeground( UIManager.getColor( "Table.foreground" ) );
      this.setBackground( UIManager.getColor( "Table.background" ) );

    }

    return this;

  }

}
