/*
 * Carries the state of filling a data cache for one form: the form name, the datasource both as a
 * name and as an object, the data model UID, an integer progress value, the time of the last
 * update and a status text. It is a plain holder in which each field has its own setter and
 * getter, and no setter checks or converts its argument, so null or out-of-range values are stored
 * as given.
 */
package com.jaltelio.form.model;

import com.jaltelio.jdbcmanager.Datasource;

import java.util.Date;

public class DataCacheStatusInfo
{
	private String formName		 			= null;
	private String datasourceName			= null;
	private String dataModelUID				= null;
	private Datasource datasource			= null;
	private int nProgress					= 0;
	private Date lastUpdate					= null;
	/**
	 * Starts as an empty string rather than null, so getStatusText returns text even before the
	 * first setStatusText.
	 */
	private String statusText				= new String();
	
	public DataCacheStatusInfo ()
	{
		
	}
	
	public void setFormName(final String formName)
	{
		this.formName = formName;
	}
	
	public String getFormName()
	{
		return this.formName;
	}
	
	public void setDatasourceName(final String datasourceName)
	{
		this.datasourceName = datasourceName;
	}
	
	public String getDatasourceName()
	{
		return this.datasourceName;
	}
	
	public void setDataModelUID(final String dataModelUID)
	{
		this.dataModelUID = dataModelUID;
	}
	
	public String getDataModelUID()
	{
		return this.dataModelUID;
	}
	
	public void setDatasource(final Datasource datasource)
	{
		this.datasource = datasource;
	}
	
	public Datasource getDatasource()
	{
		return this.datasource;
	}

	public void setProgress(final int nProgress)
	{
		this.nProgress = nProgress;
	}
	
	public int getProgress()
	{
		return this.nProgress;
	}
	
	public void setLastUpdate(final Date lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}
	
	public Date getLastUpdate()
	{
		return this.lastUpdate;
	}
	
	public void setStatusText(final String statusText)
	{
		this.statusText = statusText;
	}
	
	public String getStatusText()
	{
		return this.statusText;
	}
}
