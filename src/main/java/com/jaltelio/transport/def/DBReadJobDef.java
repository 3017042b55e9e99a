package com.jaltelio.transport.def;

import com.jaltelio.jdbcmanager.Datasource;

/**
 * JobDef für DB-Reader
 *
 */
public class DBReadJobDef extends JobDef
{
	/**
	 * Datasource definieren, welche gelesen werden soll
	 */
	private Datasource datasource = null;
	
	/**
	 * Konstruktor
	 */
	public DBReadJobDef()
	{
		// Sets the fixed icon and description for the DB reader job type.
		super();
		setIcon("data_table.svg");
		setDescription("erzeugt ein ResultSet aus einer Datenbank-Abfrage");
	}
	
	/**
	 * Datasource setzen
	 * 
	 * @param datasource - DB-Quelle
	 */
	public void setDatasource(Datasource datasource)
	{
		this.datasource = datasource;
	}
	
	/**
	 * Datasource abrufen (Quelle für DB-Read)
	 * 
	 * @return Datasource - DB-Quelle
	 */
	public Datasource getDatasource()
	{
		return datasource;
	}

	@Override
	public String toString()
	{
		// toString returns the job type constant that identifies this job kind.
		return JobDef.JOBDEF_DBREADER;
	}
}
