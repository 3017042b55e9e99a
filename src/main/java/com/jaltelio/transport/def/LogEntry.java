package com.jaltelio.transport.def;

import java.util.Date;

/**
 * Datenstruktur für Logeintrag. Wird im Logging verwendet.
 */
public class LogEntry 
{

	// STATE_OK means success
	public static int STATE_OK      = 0;
	// STATE_INFO means an informational message
	public static int STATE_INFO    = 1;
	// STATE_ERROR means a failure
	public static int STATE_ERROR   = 2;
	// STATE_WARNING means a warning
	public static int STATE_WARNING = 3;
	
	/**
	 * Fields start with 0 or empty strings, so getters never return null for text unless a setter
	 * or constructor passes null.
	 */
	private int  bundleId=0;
	private int  jobNr=0;
	private String  jobName=new String();
	/**
	 * State defaults to 0, which equals STATE_OK.
	 */
	private int     state=0;
	private Date    time=null;
	private String  message=new String();
	private String  reference=new String();
	private String  executionId=new String();
	/**
	 * Log level defaults to 0, which equals LEVEL_SHORT.
	 */
	private int     logLevel=0;
	
	/**
	 * Levels rise in detail from 0 to 3; these are mutable statics, not constants.
	 */
	public static int LEVEL_SHORT     = 0; 
	public static int LEVEL_FULL      = 1;
	public static int LEVEL_DEBUG     = 2;
	
	// Developer-Level enthält die vollständige Protokollierung aller
	// SQL-Befehle und Resultate
	public static int LEVEL_DEVELOPER = 3;
	
	public LogEntry()
	{
		
	}
	
	/**
	 * Log ohne Bundleid
	 * 
	 * @param jobNr
	 * @param jobName
	 * @param state
	 * @param message
	 */
	public LogEntry(int jobNr, String jobName, int state, String message)
	{
		
		this.jobNr      = jobNr;
		this.jobName    = jobName;
		this.state      = state;
		this.message    = message;
		// Each constructor with arguments stamps the current time; the no-argument one leaves time
		// null.
		time = new Date(System.currentTimeMillis());
		
	}
	
    // Erzeugt einen Logeintrag mit definiertem Loglevel
    public LogEntry(int jobNr, String jobName, int state, String message, int logLevel)
    {
		super();
        
        this.jobNr      = jobNr;
        this.jobName    = jobName;
        this.state      = state;
        this.message    = message;
        time = new Date(System.currentTimeMillis());
        this.logLevel = logLevel;
        
    }
	
	/**
	 * mit Bundleid
	 * 
	 * @param bundleId
	 * @param jobNr
	 * @param jobName
	 * @param state
	 * @param message
	 */
	public LogEntry(int bundleId, int jobNr, String jobName, int state, String message)
	{
		
		// Constructors without bundleId keep it at 0.
		this.bundleId   = bundleId;
		this.jobNr      = jobNr;
		this.jobName    = jobName;
		this.state      = state;
		this.message    = message;
		time = new Date(System.currentTimeMillis()); 
        
	}
	
    /**
     * 
     * @param bundleId
     * @param jobNr
     * @param jobName
     * @param state
     * @param message
     * @param logLevel
     */
    public LogEntry(int bundleId, int jobNr, String jobName, int state, String message, int logLevel)
    {
		this.bundleId   = bundleId;
		this.jobNr      = jobNr;
		this.jobName    = jobName;
		this.state      = state;
		this.message    = message;
		time = new Date(System.currentTimeMillis());
        this.logLevel = logLevel;
        
    }
	/**
	 * mit Referenzvariable
	 * 
	 * @param jobNr
	 * @param jobName
	 * @param state
	 * @param message
	 * @param reference
	 */
	public LogEntry(int jobNr, String jobName, int state, String message,
			String reference)
	{

		super();
		this.jobNr = jobNr;
		this.jobName = jobName;
		this.state = state;
		this.message = message;
		// Passing null here replaces the default empty reference with null.
		this.reference = reference;
		time = new Date(System.currentTimeMillis());

	}
	
	/**
	 * @param bundleId
	 * @param jobNr
	 * @param jobName
	 * @param state
	 * @param message
	 * @param reference
	 */
	public LogEntry(int bundleId, int jobNr, String jobName, int state,
			String message, String reference)
	{

		super();
		this.bundleId = bundleId;
		this.jobNr = jobNr;
		this.jobName = jobName;
		this.state = state;
		this.message = message;
		this.reference = reference;
		time = new Date(System.currentTimeMillis());

	}
/**
 * Setzt Bundle-Id
 * @param bundleId
 */
	public void setBundleId(int bundleId)
	{
		
		this.bundleId = bundleId;
		
	}
	
	/**
	 * @return Bundle-Id
	 */
	public int getBundleId()
	{
		return bundleId;
	}
	
	/**
	 * Setzt job Nr für die Job innerhalb des Bundles
	 * @param jobNr job Nr für die Job innerhalb des Bundles
	 */
	public void setJobNr(int jobNr)
	{
		
		this.jobNr = jobNr;
		
	}
	
	/**
	 * @return job Nr für die Job innerhalb des Bundles
	 */
	public int getJobNr()
	{
		
		return jobNr;
		
	}
	
	/**
	 * Setzt Job mit Hilfe des Namen
	 * @param jobName
	 */
	public void setJobName(String jobName)
	{
		
		this.jobName = jobName;
		
	}
	
	/*
	 * @return Job-Name
	 */
	public String getJobName()
	{
		
		return jobName;
		
	}  
	
	/**
	 * Setzt den Status für die Ausführung
	 * @param state STATE_OK,STATE_INFO,STATE_ERROR,STATE_WARNING
	 * 
	 * @see LogEntry
	 */
	public void setState(int state)
	{
		
		this.state = state;
		
	}
	
	/**
	 * Liest den Status aus, der vorher mit setState
	 * übergeben wurde
	 * 
	 * @return STATE_OK,STATE_INFO,STATE_ERROR,STATE_WARNING
	 * 
	 * @see #setState(int)
	 */
	public int getState()
	{
		
		return state;
		
	}
	
	/**
	 * Übergibt das Datum/Zeitpunkt für den Eintrag
	 * @param time Datum/Zeitpunkt für den Eintrag
	 */
	public void setTime(Date time)
	{
		
		this.time = time;
		
	}
	
	/**
	 * @return Datum/Zeitpunkt für den Eintrag
	 */
	public Date getTime()
	{
		
		return time;
		
	}

	/**
	 * Setzt den Text für den Eintrag
	 * @param message
	 */
	public void setMessage(String message)
	{
		
		this.message = message;
		
	}
	
	/**
	 * @return Text für den Eintrag
	 */
	public String getMessage()
	{
		
		return message;
		
	}
	
	/**
	 * Übergibt eine beliebige Referenz für das Protokoll 
	 * (z.B. Datei)
	 * @param reference
	 */
	public void setReference(String reference)
	{
		
		this.reference = reference;
		
	}
	
	/**
	 * @return Referenz (z.B. Datei), die evt. vorher übertragen wurde
	 */
	public String getReference()
	{
		
		return reference;
		
	}
	
	/**
	 * @param executionId Kennung der Ausführung
	 */
	public void setExecutionId(String executionId)
	{
		
		this.executionId = executionId;
		
	}
	
	/**
	 * @return executionId wenn gesetzt (sonst Blank)
	 */
	public String getExecutionId()
	{
		
		return executionId;
		
	}
    
    /**
     * @param logLevel definiert den darzustellenden Loglevel
     */
    public void setLogLevel(int logLevel)
    {
        
        this.logLevel = logLevel;
        
    }
    
    /**
     * @return logLevel ermittelten Loglevel
     */
    public int getLogLevel()
    {
        
        return logLevel;
        
    }
}
