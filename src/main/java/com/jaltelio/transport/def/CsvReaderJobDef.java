package com.jaltelio.transport.def;

import com.jaltelio.jdbcmanager.CsvSource;

/**
 * JobDef für eine .csv-Datei
 * 
 * <ul>
 * <li>csv-Datei einlesen: <i>{@link #getCsvSource()}</i></li>
 * </ul>
 */
public class CsvReaderJobDef extends JobDef
{
	/**
	 * All fields start unset; the source and the parsing options are read by the job that runs
	 * this definition.
	 */
	private CsvSource csvSource = null;
	private String folderToObserve = null;
	private String backupFolder = null;
	private String fileExtension = null;
	private String fileNamePattern = null;
	/**
	 * Lines skipped at start and end default to 0, meaning every line is read.
	 */
	private int skipAtStart = 0;
	private int skipAtEnd = 0;
	/**
	 * When true, fields have fixed widths instead of being split on the delimiter.
	 */
	private boolean fixedLength = false;
	private String delimiter = null;
	private boolean hasHeadlines = false;
	/**
	 * Pause in Millsekunden zum Lesen des Verzeichnisses
	 */
	private int delayMilliseconds = 1000;
	
	/**
	 * Konstruktor
	 */
	public CsvReaderJobDef()
	{
		// Sets the fixed icon and description for the CSV reader job type.
		super();
		setIcon("document_text.svg");
		setDescription("erstellt ein ResultSet aus einer .csv-Datei");
	}
	
	/**
	 * CSV-Source setzen
	 * 
	 * @param csvSource - CSV-Source
	 */
	public void setCsvSource(CsvSource csvSource)
	{
		this.csvSource = csvSource;
	}
	
	/**
	 * csvSource abrufen
	 * 
	 * @return CsvSource
	 */
	public CsvSource getCsvSource()
	{
		return csvSource;
	}
	
	/**
	 * Ordner, welches beobachtet werden soll
	 * 
	 * @param folderToObserve - Ordnername
	 */
	@Deprecated
	public void setFolderToObserve(String folderToObserve)
	{
		// Deprecated: the folder, backup and pattern settings are kept only so that stored
		// definitions can still be loaded.
		this.folderToObserve = folderToObserve;
	}
	
	/**
	 * Ordner abrufen, welches beobachtet werden soll
	 * 
	 * @return String - Ordnername
	 */
	@Deprecated
	public String getFolderToObserver()
	{
		return folderToObserve;
	}
	
	/**
	 * Backup-Ordner setzen
	 * 
	 * @param backupFolder - Ordner für Archiv
	 */
	@Deprecated
	public void setBackupFolder(String backupFolder)
	{
		this.backupFolder = backupFolder;
	}
	
	/**
	 * Backup-Ordner abrufen
	 * 
	 * @return String - Backup-Ordner
	 */
	@Deprecated
	public String getBackupFolder()
	{
		return backupFolder;
	}
	
	/**
	 * Dateiendung definieren, welche beobachtet werden soll
	 * 
	 * @param fileExtension - Dateiendung (z.B. .pdf)
	 */
	public void setFileExtension(String fileExtension)
	{
		this.fileExtension = fileExtension;
	}
	
	/**
	 * Dateiendung abrufen, welche beobachtet werden soll
	 * 
	 * @return String - Dateiendung (z.B. .pdf)
	 */
	public String getFileExtension()
	{
		return fileExtension;
	}

	/**
	 * Suchpattern für Dateiname setzen
	 * 
	 * @param fileNamePattern - Suchmuster
	 */
	public void setFileNamePattern(String fileNamePattern)
	{
		this.fileNamePattern = fileNamePattern;
	}
	
	/**
	 * Suchpattern für Dateiname abrufen
	 * 
	 * @return - Suchpattern
	 */
	public String getFileNamePattern()
	{
		return fileNamePattern;
	}

	/**
	 * Anzahl der Zeilen am Beginn der CSV-Datei, 
	 * welche beim Lesen übersprungen werden sollen
	 * 
	 * @param skipAtStart - zu überspringende Zeilenanzahl
	 */
	public void setSkipAtStart(int skipAtStart)
	{
		// No range check is made here, so negative values are stored as they are.
		this.skipAtStart = skipAtStart;
	}
	
	/**
	 * Abrufen der Anzahl der Zeilen am Beginn der CSV-Datei,
	 * welche beim Lesen übersprungen werden sollen
	 * 
	 * @return int - zu überspringende Zeilenanzahl
	 */
	public int getSkipAtStart()
	{
		return skipAtStart;
	}
	
	/**
	 * Anzahl der Zeilen am Ende der CSV-Datei setzen, welche beim Lesen ignoriert werden sollen
	 * 
	 * @param skipAtEnd - zu ignorierende Zeilenanzahl
	 */
	public void setSkipAtEnd(int skipAtEnd)
	{
		this.skipAtEnd = skipAtEnd;
	}

	/**
	 * Anzahl der Zeilen am Ende der CSV-Datei abrufen,
	 * welche beim Lesen ignoriert werden sollen
	 * 
	 * @return int - zu ignorierende Zeilenanzahl
	 */
	public int getSkipAtEnd()
	{
		return skipAtEnd;
	}
	
	/**
	 * Feste Feldlängen verwenden (NON-CSV-Modus)
	 * 
	 * @param fixedLength - true => feste Feldlängen
	 */
	public void setFixedLength(boolean fixedLength)
	{
		this.fixedLength = fixedLength;
	}
	
	/**
	 * Lesen festdefinierter Feldlängen abfragen
	 * 
	 * @return boolean - true => feste Feldlängen
	 */
	public boolean getFixedLength()
	{
		return fixedLength;
	}
	
	/**
	 * Trennzeichen für CSV-Import definieren
	 * 
	 * @param delimiter - Trennzeichen-String
	 */
	public void setDelimiter(String delimiter)
	{
		this.delimiter = delimiter;
	}
	
	/**
	 * Trennzeichen für CSV-Import abrufen
	 * 
	 * @return String - Trennzeichen-String
	 */
	public String getDelimiter()
	{
		return delimiter;
	}
		
	/**
	 * Legt fest, ob Überschriften in der ersten Zeile der CSV-Datei stehen
	 * 
	 * @param hasHeadlines - Überschriften in der ersten Zeile
	 */
	public void setHasHeadlines(boolean hasHeadlines)
	{
		this.hasHeadlines = hasHeadlines;
	}
	
	/**
	 * Abfragen, ob Überschriften in der ersten Zeile stehen
	 * 
	 * @return boolean - Überschriften in der ersten Zeile der CSV-Datei
	 */
	public boolean getHasHeadlines()
	{
		return hasHeadlines;
	}

	/**
	 * Pause in Millisekunden zum Lesen des Verzeichnisses setzen
	 * 
	 * @param delayMilliseconds - Millisekunden
	 */
	public void setDelayMilliseconds(int delayMilliseconds)
	{
		// The polling pause is in milliseconds and defaults to 1000 ms, which is one second.
		this.delayMilliseconds = delayMilliseconds;
	}
	
	/**
	 * Pause in Millisekunden zum Lesen des Verzeichnisses abrufen
	 * 
	 * @return int - Millisekunden
	 */
	public int getDelayMilliseconds()
	{
		return delayMilliseconds;
	}

	@Override
	public String toString()
	{
		// toString returns the job type constant that identifies this job kind.
		return JobDef.JOBDEF_CSVREADER;
	}
}
