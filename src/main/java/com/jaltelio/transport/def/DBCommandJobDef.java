package com.jaltelio.transport.def;

import com.jaltelio.jdbcmanager.Datatarget;

/**
 * Job zum Ausführen eines Datenbank-Kommandos
 */
public class DBCommandJobDef extends JobDef
{
	/**
	 * Konstruktor
	 */
	public DBCommandJobDef()
	{
		// Sets the fixed icon and description for this job type.
		super();
		setIcon("data_scroll.svg");
		setDescription("führt ein Datenbank-Kommando aus");
	}
	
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

	
	@Override
	public String toString()
	{
		// toString returns the job type constant, not a description of the command.
		return JobDef.JOBDEF_DBCOMMAND;
	}
}
