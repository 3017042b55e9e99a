package com.jaltelio.transport.utilities;

import java.util.Date;

/**
 * Zugriffsstatistik eines Ordners bzw. einer Abfrage auf die MongoDB (Tabelle mongostat),
 * Zeiten in Millisekunden.
 */
public class MongoStatistics
{
	private String folderId      = null;
	private String queryId       = null;
	private long   accessCount   = 0;
	private Date   timestamp     = null;
	private long   lastaccess    = 0;
	private long   averageaccess = 0;
	private long   minaccess     = 0;
	private long   maxaccess     = 0;

	public void setFolderId(String folderId)
	{
		this.folderId = folderId;
	}

	public String getFolderId()
	{
		return folderId;
	}

	public void setQueryId(String queryId)
	{
		this.queryId = queryId;
	}

	public String getQueryId()
	{
		return queryId;
	}

	public void setAccessCount(long accessCount)
	{
		this.accessCount = accessCount;
	}

	public long getAccessCount()
	{
		return accessCount;
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public void setLastaccess(long lastaccess)
	{
		this.lastaccess = lastaccess;
	}

	public long getLastaccess()
	{
		return lastaccess;
	}

	public void setAverageaccess(long averageaccess)
	{
		this.averageaccess = averageaccess;
	}

	public long getAverageaccess()
	{
		return averageaccess;
	}

	public void setMinaccess(long minaccess)
	{
		this.minaccess = minaccess;
	}

	public long getMinaccess()
	{
		return minaccess;
	}

	public void setMaxaccess(long maxaccess)
	{
		this.maxaccess = maxaccess;
	}

	public long getMaxaccess()
	{
		return maxaccess;
	}
}
