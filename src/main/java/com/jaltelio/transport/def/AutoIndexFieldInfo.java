package com.jaltelio.transport.def;

/**
 * Daten zur automatischen Indizierung
 * 
 * Inhalte:
 * <ul>
 * <li>Prefix für Tag im Dateinamen</li>
 * <li>Suffix für Tag im Dateinamen</li>
 * <li>Tag</li>
 * <li>Trennzeichen</li>
 * </ul>
 */
public class AutoIndexFieldInfo
{
	/**
	 * Prefix für Tag im Dateinamen
	 */
	private String searchPrefix = null;
	
	/**
	 * Suffix für Tag im Dateinamen
	 */
	private String searchSuffix = null;
	
	/**
	 * Prefix/Suffix Tag
	 */
	private String tag = null;
	
	/**
	 * Trennzeichen für Auftrags-Nr.
	 */
	private String delimiter = null;
	
	/**
	 * Prefix für Tag im Dateinamen definieren
	 * 
	 * @param searchPrefix - Prefix
	 */
	public void setSeachPrefix(String searchPrefix)
	{
		// The setter is spelled setSeachPrefix while the getter is getSearchPrefix. Bean-style
		// tooling therefore treats the two as separate properties.
		this.searchPrefix = searchPrefix;
	}

	/**
	 * Prefix für Tag im Dateinamen abrufen
	 * 
	 * @return String - Prefix
	 */
	public String getSearchPrefix()
	{
		return searchPrefix;
	}
	
	/**
	 * Suffix für Tag im Dateinamen definieren
	 * 
	 * @param searchSuffix - Suffix
	 */
	public void setSearchSuffix(String searchSuffix)
	{
		this.searchSuffix = searchSuffix;
	}

	/**
	 * Suffix für Tag im Dateinamen abrufen
	 * 
	 * @return String - Suffix
	 */
	public String getSearchSuffix()
	{
		return searchSuffix;
	}

	/**
	 * Tag des Dateinamens setzen
	 * 
	 * @param tag - Prefix/Suffix Tag
	 */
	public void setTag(String tag)
	{
		this.tag = tag;
	}
	
	/**
	 * Prefix/Suffix Tag des Dateinamens abrufen
	 * 
	 * @return String - Prefix/Suffix Tag
	 */
	public String getTag()
	{
		return tag;
	}
	
	/**
	 * Trennzeichen für Auftrags-Nr. setzen
	 * 
	 * @param delimiter - Trennzeichen
	 */
	public void setFilenameDelimiter(String delimiter)
	{
		// Only the accessor names carry the Filename prefix; the field itself is just delimiter.
		this.delimiter = delimiter;
	}
	
	/**
	 * Trennzeichen für Auftrags-Nr. abrufen
	 * 
	 * @return delimiter - Trennzeichen
	 */
	public String getFilenameDelimiter()
	{
		return delimiter;
	}
}
