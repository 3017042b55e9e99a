/*
 * Holds the name, id and bundle id of one job as plain mutable values, which stay null and 0 until
 * the setters are called.
 */
package com.jaltelio.transport.utilities;

public class JobExecutionInfo 
{
	private String jobName					= null;
	private int jobBundleId					= 0;
	private int jobId						= 0;
	
	public void setJobName(String jobName)
	{
		this.jobName						= jobName;
	}
	
	public String getJobName()
	{
		return jobName;
	}

	public void setJobId(int jobId)
	{
		this.jobId							= jobId;
	}

	public int getJobId()
	{
		return jobId;
	}
	
	public void setJobBundleId(int jobBundleId)
	{
		this.jobBundleId						= jobBundleId;
	}

	public int getJobBundleId()
	{
		return jobBundleId;
	}
}
