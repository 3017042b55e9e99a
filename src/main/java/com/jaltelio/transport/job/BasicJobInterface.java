package com.jaltelio.transport.job;

import com.jaltelio.transport.def.JobDef;

/**
 * Job contract: accept a JobDef, run, and return the assigned job definition name.
 */
public interface BasicJobInterface {
	
	public void setJobDef(JobDef oJobDef) throws Exception;
	
	public StringBuffer execute();
	/**
	 * 
	 * execute()
	 * 
	 * Runs the job and returns its output.
	 * 
	 */

	public String getAssignedJobDefName();
	/**
	 * getAssignedJobDefName
	 * 
	 * The implementation needs to return the Jobs name here
	 * 
	 *  
	 */
}
