package com.jaltelio.form.exception;

/**
 * Checked exception with a message only; no cause is kept.
 */
public class TemplateToOldException extends Exception	{

	/*********************************************************
	 * The only constructor expects a message text.
	 *********************************************************/
	public TemplateToOldException( String message )	{

		super( message );
	}
}
