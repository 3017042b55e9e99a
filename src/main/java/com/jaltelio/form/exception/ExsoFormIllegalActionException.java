/*
 * Checked exception that carries only a message text, so callers must catch or declare it.
 */
package com.jaltelio.form.exception;

public class ExsoFormIllegalActionException extends Exception	{

	/**************************************************************
	 * The only constructor
	 **************************************************************/
	public ExsoFormIllegalActionException( String message )	{

		super( message );
	}
}
