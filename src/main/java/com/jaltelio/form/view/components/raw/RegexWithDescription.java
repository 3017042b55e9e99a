package com.jaltelio.form.view.components.raw;

/**
 * Regex
 * 
 ****************************************************************************************
 */
public class RegexWithDescription
{
	/** Der eigentliche Regex */
	private	String	regex		= null;
	/** Die Beschreibung */
	private String	description	= null;
	
	/**
	 * Konstruktor
	 * 
	 */
	public RegexWithDescription()
	{
		super();
	}
	
	/**
	 * Konstruktor
	 * 
	 */
	public RegexWithDescription(String regex, String description)
	{
		this.regex = regex;
		this.description = description;
	}
	
	/**
	 * Regex speichern
	 * 
	 * @param regex
	 */
	public void setRegex(String regex)
	{
		this.regex = regex;
	}
	
	/**
	 * Regex retournieren
	 * 
	 * @return String
	 */
	public String getRegex()
	{
		return regex;
	}

	/**
	 * Beschreibung für den Regex speichern
	 * 
	 * @param description
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Beschreibung retournieren
	 * 
	 * @return String
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * String Repräsentation des Objektes für die Anzeige und das
	 * Speichern im Auswahl Menü
	 * 
	 * @return
	 */
	public String toString()
	{
		// Returns only the regex, so combo boxes store the pattern and the description is not part
		// of it.
		return regex;
	}
	
	
}
