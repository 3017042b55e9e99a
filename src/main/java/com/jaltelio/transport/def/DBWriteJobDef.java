package com.jaltelio.transport.def;

import com.jaltelio.jdbcmanager.Datatarget;

/**
 * Job-Definition DB-Save
 */
public class DBWriteJobDef extends JobDef
{
	/**
	 * Konstruktor
	 */
	public DBWriteJobDef()
	{
		// Sets the fixed icon and description for the DB writer job type.
		super();
		setIcon("data_floppy_disk.svg");
		setDescription("insert/update einer Datenbank mit einem ResultSet");
	}
	
	/**
	 * Tabelle/Stored-Procedure, in welches das ResultSet geschrieben werden soll
	 */
	private Datatarget datatarget = null;
	
	/**
	 * Datatarget setzen
	 * 
	 * @param datatarget
	 */
	public void setDatatarget(Datatarget datatarget)
	{
		this.datatarget = datatarget;
	}
	
	/**
	 * Datatarget abrufen
	 * 
	 * @return Datatarget
	 */
	public Datatarget getDatatarget()
	{
		return datatarget;
	}
	
	/**
	 * Löschen vor insert
	 */
	private boolean deleteBeforeInsert = false;
	
	/**
	 * Löschen vor Insert/Update setzen
	 * 
	 * @param deleteBeforeInsert
	 */
	public void setDeleteBeforeInsert(boolean deleteBeforeInsert)
	{
		// All three write options default to false and are independent flags; nothing here stops
		// them from being combined.
		this.deleteBeforeInsert = deleteBeforeInsert;
	}
	
	/**
	 * Löschen vor Insert/Update abfragen
	 * 
	 * @return boolean - true => Löschen vor Insert/Update
	 */
	public boolean getDeleteBeforeInsert()
	{
		return this.deleteBeforeInsert;
	}
	
	/**
	 * wenn bereits vorhanden, dann wird Update ausgeführt
	 */
	private boolean executeIfExists = false;
	
	/**
	 * setzt executeIfExist => wenn bereits vorhanden, dann wird Update ausgeführt
	 * 
	 * @param executeIfExists
	 */
	public void setExecuteIfExists(boolean executeIfExists)
	{
		this.executeIfExists = executeIfExists;
	}
	
	/**
	 * frage executeIfExists ab => wenn bereits vorhanden, dann wird Update ausgeführt
	 * 
	 * @return boolean
	 */
	public boolean getExecuteIfExists()
	{
		return this.executeIfExists;
	}
	
	/**
	 * wenn bereits vorhanden, dann wird insert nicht ausgeführt
	 */
	private boolean noExecuteIfExists = false;
	
	/**
	 * setNoExecuteIfExist() => wenn bereits vorhanden, dann wird insert nicht ausgeführt
	 * 
	 * @param noExecuteIfExists
	 */
	public void setNoExecuteIfExists(boolean noExecuteIfExists)
	{
		// This is the counterpart of executeIfExists: an existing row is skipped instead of being
		// updated.
		this.noExecuteIfExists = noExecuteIfExists;
	}
	
	
	/**
	 * frage noExecuteIfExists ab => wenn bereits vorhanden, dann wird insert nicht ausgeführt
	 * 
	 * @return boolean
	 */
	public boolean getNoExecuteIfExists()
	{
		return this.noExecuteIfExists;
	}

	
	@Override
	public String toString()
	{
		// toString returns the job type constant that identifies this job kind.
		return JobDef.JOBDEF_DBWRITER;
	}
}
