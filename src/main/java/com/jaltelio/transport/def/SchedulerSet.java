package com.jaltelio.transport.def;

import java.util.Date;

/**
 * Ausführungsbedingung eines JobBundles: aktiv, sichtbar, Wiederholung
 * (Anzahl und Einheit "m", "h", "d" oder "M") und die Ausführungszeitpunkte.
 * Ein leeres SchedulerSet (Wiederholung 0) gehört zu keinem echten Bundle.
 */
public class SchedulerSet
{
	private boolean active             = false;
	private int     visible            = 0;
	private int     repeatMinutes      = 0;
	private String  repeatUnit         = null;
	private Date    firstExecutionDate = null;
	private Date    lastExecutionDate  = null;
	private Date    archExecutionDate  = null;

	public boolean getActive()
	{
		return active;
	}

	public int getVisible()
	{
		return visible;
	}

	public int getRepeatMinutes()
	{
		return repeatMinutes;
	}

	public String getRepeatUnit()
	{
		return repeatUnit;
	}

	public void setFirstExecutionDate(Date firstExecutionDate)
	{
		this.firstExecutionDate = firstExecutionDate;
	}

	public Date getFirstExecutionDate()
	{
		return firstExecutionDate;
	}

	public void setLastExecutionDate(Date lastExecutionDate)
	{
		this.lastExecutionDate = lastExecutionDate;
	}

	public Date getLastExecutionDate()
	{
		return lastExecutionDate;
	}

	public void setArchExecutionDate(Date archExecutionDate)
	{
		this.archExecutionDate = archExecutionDate;
	}

	public Date getArchExecutionDate()
	{
		return archExecutionDate;
	}
}
