/*
 * Contract for jobs: accept a JobDef, possibly throwing an exception.
 */
package com.jaltelio.transport.job;

import com.jaltelio.transport.def.JobDef;

public interface JobInterface {
	
	public void setJobDef(JobDef oJobDef) throws Exception;
	
}
