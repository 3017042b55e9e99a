package com.jaltelio.swingx;

/**
 * Dieses Objekt enthält alles Notwendige für die Übergabe des Wertes eines Parameters eines Dialogs aus den Parameter-Komponenten.<BR>
 * Es enthält den Wert eines Parameters und ob bei der Überprüfung des Wertes ein Fehler aufgetreten ist.
 */
public class ValidatedValue {

  /**
   * Holds a dialog parameter value together with the result of its validation.
   */
  protected Object    value = null; 		// Der Wert des Parameters.
  protected boolean   bError = false; 		// Gibt an, ob bei der Überprüfung des Wertes ein Fehler aufgetreten ist. 
  protected String    errorText = new String(); // Der Fehlertext des aufgetretenen Fehlers.
  protected int				nFontStyle = 0;
  public static int		FONTSTYLE_NORMAL = 0;
  public static int		FONTSTYLE_BOLD = 1;
  public static int		FONTSTYLE_ITALIC = 2;
  public static int		FONTSTYLE_BOLD_ITALIC = 3;

  /**
   * Initialisiert den Wert eines Parameters mit dem übergebenen Wert.<br>
   * Übergibt ebenfalls, ob ein Fehler bei der Überprüfung aufgetreten ist, und welcher.<br>
   * @param value Der Wert des Parameters.
   * @param bError Gibt an, ob bei der Überprüfung des Wertes ein Fehler aufgetreten ist. 
   * @param errorText Der Fehlertext des aufgetretenen Fehlers.
   */
  public ValidatedValue( Object value, boolean bError, String errorText ) {

    this.value = value;
    this.bError = bError;
    this.errorText = errorText;

  }

  /**
   * Creates a value that passed validation, with an empty error text.
   */
  public ValidatedValue( Object value ) {

    this.value = value;
    this.bError = false;
    this.errorText = "";

  }

  /**
   * Returns an empty string for a null value instead of "null".
   */
  public String toString() {

  	if( value == null ) {

  		return new String();

  	}
  	else {

  		return value.toString();

  	}

  }


  /**
  * Setze den Wert des Parameters.
  * @param value Der Wert.
  */
  public void setValue( Object value ) {

    this.value = value;

  }


  /**
  * Liefert den Wert des Parameters.
  * @return Object Der Wert des Parameters.
  */
  public Object getValue() { return value; }


  /**
   * Setzt, ob bei der Überprüfung ein Fehler aufgetreten ist.
   */
  public void setError( boolean bError ) {

    this.bError = bError;

  }


  /**
   * Überprüft, ob bei der Überprüfung ein Fehler aufgetreten ist.
   * @return boolean Gibt an, ob bei der Überprüfung ein Fehler aufgetreten ist.
   */
  public boolean getError() { return bError; }


  /**
  * Setzt den Fehlertext des aufgetretenen Fehlers.
  * @param errorText Der Fehlertext des aufgetretenen Fehlers.
  */
  public void setErrorText( String errorText ) {

    this.errorText = errorText;

  }


  /**
  * Liefert den Fehlertext des aufgetretenen Fehlers.
  * @return String Der Fehlertext des aufgetretenen Fehlers.
  */
  public String getErrorText() { return errorText; }


  /**
   * Expects one of the FONTSTYLE constants; 0 to 3 match the AWT style bits, 3 being bold plus
   * italic.
   */
  public void setFontStyle( int nFontStyle ) {

  	this.nFontStyle = nFontStyle;

  }


  public int getFontStyle() { return nFontStyle; }


  /**
   * Compares string forms only, so a ValidatedValue holding the Integer 5 equals the String "5"
   * and any object whose toString gives "5".
   */
  public boolean equals( Object oCompare ) {

  	boolean bEquals = false;
  	String sThisValue = String.valueOf( this.getValue() );
  	String sCompareValue = String.valueOf( oCompare );

  	if( sThisValue.equals( sCompareValue ) ) {

  		bEquals = true;

  	}
  	
  	return bEquals;
  	
  }
}
