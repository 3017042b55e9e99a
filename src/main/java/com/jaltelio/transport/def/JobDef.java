package com.jaltelio.transport.def;

/**
 * JobDef ist die Basis aller Job-Definitionen eines JobBundles. Jede Unterklasse
 * liefert mit toString() ihre Job-Art (eine der JOBDEF-Konstanten) und setzt im
 * Konstruktor Icon und Beschreibung.
 * 
 * @see JobBundleDef
 */
public class JobDef
{
	public static final String JOBDEF_APPSTARTER         = "AppStarter";
	public static final String JOBDEF_CSVREADER          = "CSV-Reader";
	public static final String JOBDEF_CSVWRITER          = "CSV-Writer";
	public static final String JOBDEF_DBCOMMAND          = "DB-Command";
	public static final String JOBDEF_DBREADER           = "DB-Reader";
	public static final String JOBDEF_DBWRITER           = "DB-Writer";
	public static final String JOBDEF_DTAUSREADER        = "DTAUS-Reader";
	public static final String JOBDEF_EFATTACHMENTREADER = "EF-AttachmentReader";
	public static final String JOBDEF_EFCONTENTEXPORTER  = "EF-ContentExporter";
	public static final String JOBDEF_EFCONTENTIMPORTER  = "EF-ContentImporter";
	public static final String JOBDEF_EFCONTENTPERSISTOR = "EF-ContentPersistor";
	public static final String JOBDEF_EXCELREADER        = "Excel-Reader";
	public static final String JOBDEF_FILEMOVER          = "FileMover";
	public static final String JOBDEF_FILESYNCHRONIZER   = "FileSynchronizer";
	public static final String JOBDEF_GIFANIMATOR        = "GifAnimator";
	public static final String JOBDEF_JSONREADER         = "JSON-Reader";
	public static final String JOBDEF_MAILFORWARDER      = "MailForwarder";
	public static final String JOBDEF_PDFSENDER          = "PDF-Sender";
	public static final String JOBDEF_WEBDAVRECEIVER     = "WebDAV-Receiver";
	public static final String JOBDEF_XML                = "XML";
	public static final String JOBDEF_XML2PDF            = "XML2PDF";
	public static final String JOBDEF_XMLPERSISTENCE     = "XML-Persistence";

	public static final int CATEGORY_STANDARD = 0;
	public static final int CATEGORY_EXSOFORM = 1;

	private int    jobId       = 0;
	private String jobName     = null;
	private String icon        = null;
	private String description = null;

	public JobDef()
	{
	}

	public int getJobId()
	{
		return jobId;
	}

	/**
	 * @return Name des Jobs, zugleich Name seiner lokalen Ergebnis-Tabelle
	 */
	public String getJobName()
	{
		return jobName;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * @return Kategorie, unter der die Job-Art geführt wird
	 */
	public int getCategory()
	{
		return CATEGORY_STANDARD;
	}
}
