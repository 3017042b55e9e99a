package com.jaltelio.swingx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/** 
  * Parst die übergebenen Zahlen und setzt sie rechts ausgerichtet dar.
  * Es können sowohl ganze Zahlen als auch Komma-Zahlen verarbeitet
  * werden. Wenn bFirstColumnBoolean auf true gesetzt ist, wird der Inhalt
  * dieser Spalte als boolean interpretiert und Zeilen mit true
  * fett geschrieben.
  */
public class NumericTableCellRenderer extends DefaultTableCellRenderer {
	private DecimalFormat 	fNumber	= new DecimalFormat("#############0");
	private Color 					cText		= UIManager.getColor("List.foreground");
	private boolean					bAlternating		= false;
	private boolean					bFirstColumnBoolean		= false;
	private boolean					bSecondColumnBoolean	= false;

  public NumericTableCellRenderer() {
    setHorizontalAlignment(SwingConstants.RIGHT);
    setVerticalAlignment(SwingConstants.TOP);
  }
  
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus, int row, int col) {
		// Style is built as PLAIN, BOLD from column 0, plus ITALIC from column 1.
		int nFontStyle=Font.PLAIN;

		// Wenn gesetzt wenn Schrift fett bei true
		if(bFirstColumnBoolean) {
			Boolean bTrue=new Boolean(false);

			// Wenn Daten keinen Boolean enthalten, bleibt der Wert false
		  try {
		  	// Non-Boolean data raises ClassCastException, leaving false.
		  	bTrue=(Boolean)table.getValueAt(row, 0);
		  }
		  catch(Exception e) {
		  }

	    try {
		    // Unboxing a null Boolean throws, caught below as plain.
		    if(bTrue)
		    	nFontStyle=Font.BOLD;
		    else
		    	nFontStyle=Font.PLAIN;
	    }
	    catch(Exception ignore) {
     		nFontStyle=Font.PLAIN;
			}
		}

 		if(bSecondColumnBoolean) {
 			Boolean bTrue=new Boolean(false);

			// Wenn Daten keinen Boolean enthalten, bleibt der Wert false
		  try {
		  	bTrue=(Boolean)table.getValueAt(row, 1);
		  }
		  catch(Exception e) {
		  }

		  try {
			  // Adding ITALIC works because the style values are bit flags, BOLD plus ITALIC
			  // equals BOLD|ITALIC.
			  if(bTrue)
			   	nFontStyle+=Font.ITALIC;
		  }
		  catch(Exception e) {
		  }
		}

  	setFont(new Font(GUIsettings.getSystemFontName(), nFontStyle, GUIsettings.getSystemFontSize()));

    // A null value is shown as an empty cell.
    String sValue=value==null ? "" : value.toString();

    try {
      // Numeric text is reformatted, e.g. "3.7" becomes "4" with the default pattern; non-numbers
      // stay as given.
      sValue=fNumber.format(Double.parseDouble(sValue));
    }
    catch(Exception e) {
    }
  
    setText(sValue);

    if(isSelected) {
      setForeground(UIManager.getColor("List.selectionForeground"));
      setBackground(UIManager.getColor("List.selectionBackground"));
    }
    else {
      setForeground(cText);

			// Even rows get a gray background when alternating is on.
			if(bAlternating && row%2==0)
				setBackground(new Color(224,224,224));
      else
      	setBackground(UIManager.getColor("List.background"));
    }
    return this;
  }

  public void setDecimalFormat(String sPattern) {
    fNumber=new DecimalFormat(sPattern);
  }

  public void setColor(int r, int g, int b) {
    cText=new Color(r, g, b);
  }
  
  public void setAlternating(boolean bAlternating) {
  	this.bAlternating=bAlternating;
  }

  public void setFirstColumnBoolean(boolean bFirstColumnBoolean) {
    this.bFirstColumnBoolean=bFirstColumnBoolean;
  }

  public void setSecondColumnBoolean(boolean bFirstColumnBoolean) {
    this.bSecondColumnBoolean=bFirstColumnBoolean;
  }
}
