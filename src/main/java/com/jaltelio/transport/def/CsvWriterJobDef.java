package com.jaltelio.transport.def;

import com.jaltelio.jdbcmanager.CsvTarget;

/**
 * .csv-Datei erzeugen
 */
public class CsvWriterJobDef extends JobDef
{
	/**
	 * Ziel der .csv-Datei
	 */
	private CsvTarget csvTarget = null; 
	/**
	 * Pattern für Dateinamen
	 */
	private String fileNamePattern = null;

	/**
	 * true => bestehende Datei wird überschrieben
	 */
	private boolean overwriteFile = false;
	
	/**
	 * Konstruktor
	 */
	public CsvWriterJobDef()
	{
		// Sets the fixed icon and description for the CSV writer job type.
		super();
		setIcon("typewriter.svg");
		setDescription("erzeugt eine .csv-Datei aus einem ResultSet");
	}

	@Override
	public String toString()
	{
		// toString returns the job type constant that identifies this job kind.
		return JobDef.JOBDEF_CSVWRITER;
	}
	
	/**
	 * CSV-Target setzen
	 * 
	 * @param csvTarget - csv-Target
	 */
	public void setCsvTarget(CsvTarget csvTarget)
	{
		this.csvTarget = csvTarget;
	}
	
	/**
	 * CSV-Target abrufen
	 * 
	 * @return csvTarget
	 */
	public CsvTarget getCsvTarget()
	{
		return csvTarget;
	}
	
	/**
	 * Pattern für Dateinamen setzen
	 * 
	 * @param fileNamePattern - Pattern für Dateinamen
	 */
	public void setFileNamePattern(String fileNamePattern)
	{
		this.fileNamePattern = fileNamePattern;
	}
	
	/**
	 * Pattern für Dateinamen abrufen
	 * 
	 * @return String - Pattern für Dateinamen
	 */
	public String getFileNamePattern()
	{
		return fileNamePattern;
	}

	/**
	 * true => bestehende Datei wird überschrieben
	 * @param overwriteFile - true => bestehende Datei wird überschrieben
	 */
	public void setOverwriteFile(boolean overwriteFile)
	{
		// The default is false, so an existing file is kept unless overwriting is switched on.
		this.overwriteFile = overwriteFile;
	}
	
	/**
	 * abfragen, ob bestehende Datei überschrieben werden soll
	 * 
	 * @return true => bestehende Datei wird überschrieben
	 */
	public boolean getOverwriteFile()
	{
		return this.overwriteFile;
	}
}
