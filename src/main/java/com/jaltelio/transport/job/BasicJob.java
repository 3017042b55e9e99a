/*
 * Holds the state of one job run: its definition, owning bundle and bundle definition, result
 * code, error and success flags, and a table of named datasets. execute, continueExecution and
 * getStatusInfo do no work here. handleException and handleMessage build a LogEntry tagged with
 * the bundle id and the job id and name, then pass it to LogUtilities, so setJobDef and
 * setJobBundleDef must come first for entries to carry those fields. setErrorOccurred also pushes
 * the flag to the attached JobBundle.
 */
package com.jaltelio.transport.job;

import com.jaltelio.transport.def.JobBundleDef;
import com.jaltelio.transport.def.JobDef;
import com.jaltelio.transport.def.LogEntry;
import com.jaltelio.transport.scheduler.Scheduler;
import com.jaltelio.transport.utilities.LocalDataset;
import com.jaltelio.transport.utilities.LogUtilities;

import java.util.Date;
import java.util.Hashtable;

public class BasicJob implements JobInterface {
	
	private JobDef jobDef = null;      // the Job definition

	public void setJobDef(JobDef oJobDef) throws Exception {
		jobDef = oJobDef;
	}
	
	/**
	 * 
	 * @return jobDef
	 * get job definition
	 */
	public JobDef getJobDef() {
		return jobDef;
	}
	
	public void setName(String sName) {
		name = sName;
	}
	
	/**
	 * 
	 * @return name
	 * get name
	 */
	public String getName() {
		return name;
	}
	
	public StringBuffer execute() {
		// Returns null, so a caller using this class directly gets no output buffer.
		return (null);
	}
	
	public void continueExecution(long lRunId) {
		return;
	}
	
	public String getStatusInfo() {
		return (null);
	}
	
	private String name = null;         // the Job name

	private Date creationDate = null;   // the Date the job was created
	private JobBundle jobBundle = null;
	private boolean errorOccurred = false;
	private int result = 0;
	/**
	 * Public, so code can read or replace the table without the getter and setter.
	 */
	public Hashtable<String, LocalDataset> datasetHashtable = null;
	private JobBundleDef bundleDef = null;
	private boolean successfullyProcessed = false;
	
	/**
	 * setResult accepts any int; result starts at 0, which equals RESULT_NONE.
	 */
	public static int RESULT_NONE = 0;
	public static int RESULT_TRUE = 1;
	public static int RESULT_FALSE = 2;
	public static int RESULT_ERROR = 3;
	
	public void setJobBundle(JobBundle oBundle) {
		jobBundle = oBundle;
	}
	
	public JobBundle getJobBundle() {
		return jobBundle;
	}
	
	/**
	 * setJobBundleDef
	 * 
	 * store JobBundleDef here
	 * 
	 */
	public void setJobBundleDef(Scheduler scheduler, JobBundleDef oBundleDef) {
		bundleDef = oBundleDef;
	}
	
	/**
	 * getJobBundleDef
	 * 
	 * Return the bundle def associated with the Job
	 * 
	 */
	public JobBundleDef getJobBundleDef() {
		return (bundleDef);
	}
	
	/**
	 * Set the error occurred flag to indicate an error during runtime.
	 * @param bErrorOccurred
	 */
	public void setErrorOccurred(boolean bErrorOccurred) {
		this.errorOccurred = bErrorOccurred;
		// The bundle keeps its flag once true: if one job sets true and another later sets false,
		// the bundle stays true while this job's own flag becomes false.
		if(jobBundle != null) {
			jobBundle.setErrorOccured(bErrorOccurred);
		}
	}
	
	/**
	 * 
	 * @return errorOccurred
	 * get error status
	 */
	public boolean getErrorOccurred() {
		return errorOccurred;
	}

	/**
	 * getAssignedJobDefName
	 * 
	 * returns a placeholder name
	 */
	public String getAssignedJobDefName() {
		return ("Dummy");
	}
	
	/**
	 * setResult
	 * 
	 * Set the result
	 * 
	 */
	public void setResult(int nResult) {
		result = nResult;
	}
	
	/**
	 * getResult
	 * 
	 * Returns the result
	 */
	public int getResult() {
		return (result);
	}
	
	public void setDatasetHashtable(Hashtable<String, LocalDataset> oHashtable) {
		datasetHashtable = oHashtable;
	}
	
	public Hashtable<String, LocalDataset> getDatasetHashtable() {
		return (datasetHashtable);
	}

	public void setSuccessFullyProcessed(boolean bSuccessfullyProcessed) {
		successfullyProcessed = bSuccessfullyProcessed;
	}
	
	public boolean getSuccessfullyProcessed() {
		return (successfullyProcessed);
	}
	
	/**
	 * Builds "Exception in job: " plus the throwable's message, then one CRLF-prefixed line per
	 * stack frame, a CRLF, and the caller's text; a throwable with two frames gives four lines.
	 */
	public void handleException(StringBuffer sbMessage, Throwable thr) {
		LogUtilities logUtilities = new LogUtilities();
		
		// Any Exception here, including a null thr failing at getMessage, is printed to standard
		// output instead of reaching the caller.
		try {
			LogEntry logEntry = new LogEntry();
			
			if(bundleDef != null) {
				logEntry.setBundleId(bundleDef.getBundleId());
			}
			
			if(jobDef != null) {
				logEntry.setJobNr(jobDef.getJobId());
				logEntry.setJobName(jobDef.getJobName());
			}
			
			StringBuffer sbException = new StringBuffer();
			sbException.append("Exception in job: " + thr.getMessage());
			StackTraceElement[] stackTraceElement = thr.getStackTrace();
			for(int i = 0; i < stackTraceElement.length; i++) {
				sbException.append("\r\n" + stackTraceElement[i].toString());
			}
			sbException.append("\r\n");
			sbException.append(sbMessage);
			
			logEntry.setMessage(sbException.toString());
			// Always marked as an error, unlike handleMessage, which takes the state from its
			// caller.
			logEntry.setState(LogEntry.STATE_ERROR);
			
			logUtilities.addLogEntry(logEntry);
		} catch (Exception ignore) {
			System.out.println("!!! Exception writing exception to log: " + ignore);			
		}
	}
	
	/**
	 * Building the entry is outside the try, so a null sbLog throws to the caller; only a failure
	 * in addLogEntry is swallowed, with no output at all.
	 */
	public void handleMessage(StringBuffer sbLog, int nState) {
		LogUtilities logUtilities = new LogUtilities();
		
		LogEntry logEntry = new LogEntry();
		
		if(bundleDef != null) {
			logEntry.setBundleId(bundleDef.getBundleId());
		}
		
		if(jobDef != null) {
			logEntry.setJobNr(jobDef.getJobId());
			logEntry.setJobName(jobDef.getJobName());
		}

		logEntry.setMessage(sbLog.toString());
		logEntry.setState(nState);
		try {
			logUtilities.addLogEntry(logEntry);
		} catch (Exception ignore) {}
		
	}

}
