package com.jaltelio.transport.def;

import java.util.Date;

/**
 * Kopf eines Laufs (RUN) eines JobBundles, gespeichert in der Tabelle runheaders.
 */
public class RunHeader
{
	private int    bundleId   = 0;
	private int    job        = 0;
	private String bundleName = null;
	private int    runId      = 0;
	private Date   runDate    = null;
	private Date   finishDate = null;
	private int    status     = 0;
	private String statusText = null;
	private int    archive    = 0;

	public void setBundleId(int bundleId)
	{
		this.bundleId = bundleId;
	}

	public int getBundleId()
	{
		return bundleId;
	}

	public void setJob(int job)
	{
		this.job = job;
	}

	public int getJob()
	{
		return job;
	}

	public void setBundleName(String bundleName)
	{
		this.bundleName = bundleName;
	}

	public String getBundleName()
	{
		return bundleName;
	}

	public void setRunId(int runId)
	{
		this.runId = runId;
	}

	public int getRunId()
	{
		return runId;
	}

	public void setRunDate(Date runDate)
	{
		this.runDate = runDate;
	}

	public Date getRunDate()
	{
		return runDate;
	}

	public void setFinishDate(Date finishDate)
	{
		this.finishDate = finishDate;
	}

	public Date getFinishDate()
	{
		return finishDate;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatusText(String statusText)
	{
		this.statusText = statusText;
	}

	public String getStatusText()
	{
		return statusText;
	}

	public void setArchive(int archive)
	{
		this.archive = archive;
	}

	public int getArchive()
	{
		return archive;
	}
}
