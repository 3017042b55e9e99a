package com.jaltelio.transport.job;

import com.jaltelio.transport.def.JobBundleDef;
import com.jaltelio.transport.def.JobDef;

import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

/**
 * The class JobBundle holds the state of one execution of a job bundle.
 *
 *
  */
public class JobBundle {

	private Vector<JobDef> jobDefVector = null;        // jobs to execute
	/**
	 * Starts as an empty string, not null.
	 */
	private String reference = new String();
	private boolean errorOccurred = false;
	private StringBuffer messageBuffer = new StringBuffer();
	private UUID executionId = null;
	private boolean errorProcessed = false;
	private int runId = 0;
	/**
	 * Null until setFileToProcess is called.
	 */
	private String fileToProcess = null;

	/**
	 * Constructor.
	 * 
	 * @param oBundleDef
	 */
	public JobBundle(JobBundleDef oBundleDef) {
		// Each bundle instance gets a fresh random id, so two runs of the same definition can be
		// told apart.
		executionId = UUID.randomUUID();
		// Stores whatever getJobs returns. A null definition throws NullPointerException here.
		jobDefVector = oBundleDef.getJobs();
	}
	
	/**
	 * Iterates over the jobs of the bundle without running them.
	 * 
	 */
	public void execute() {
		Iterator<JobDef> iJob = jobDefVector.iterator();
		JobDef jobDef;
		
		while(iJob.hasNext()) {
			jobDef = iJob.next();
		}
	}
	
	/**
	 * setReference()
	 * 
	 * Sets the reference.
	 * 
	 */
	public void setReference(String sReference) {
		reference = sReference;
	}
	
	/**
	 * getReference()
	 * 
	 * Return the reference.
	 */
	
	public String getReference() {
		return (reference);
	}
	
	/**
	 * setErrorOccured()
	 * 
	 * Set error occurred flag. Does nothing if it has been set before.
	 */
	public void setErrorOccured(boolean bErrorFlag) {
		// Works as a latch: once true, the flag stays true, and later calls, including with false,
		// have no effect.
		if(errorOccurred == false) {
			errorOccurred = bErrorFlag; 
		}
	}
	
	/**
	 * getErrorOccurred()
	 * 
	 * Return error occurred flag.
	 */
	public boolean getErrorOccurred() {
		return (errorOccurred);
	}
	
	/**
	 * addMessage
	 * 
	 * Add an informational or error message.
	 */
	public void addMessage(String sMessage) {
		// Messages are appended with no separator, so callers must add their own line breaks.
		messageBuffer.append(sMessage);
	}
	
	/**
	 * getMessage
	 * 
	 * Retrieve informational or error message.
	 */
	public String getMessage() {
		return (messageBuffer.toString());
	}

	/**
	 * getExecutionId
	 * 
	 * Return the execution id of this bundle.
	 * 
	 * @return execution id
	 */
	public UUID getExecutionId() {
		return (executionId);
	}
	
	/**
	 * setErrorProcessed()
	 * 
	 * Set error processed flag.
	 */
	public void setErrorProcessed(boolean bErrorProcessed) {
		errorProcessed = bErrorProcessed; 
	}
	
	/**
	 * getErrorProcessed()
	 * 
	 * Return error processed flag.
	 */
	public boolean getErrorProcessed() {
		return (errorProcessed);
	}
	
	/**
	 * setRunId()
	 * 
	 * Set Run ID
	 */
	public void setRunId(int nRunId) {
		runId = nRunId;
	}
	
	/**
	 * getRunId()
	 * 
	 * Return Run ID
	 * 
	 * @return Run id
	 * 
	 */
	public int getRunId() {
		return (runId);
	}
	
	/**
	 * setFileToProcess()
	 * 
	 * Set file name to process
	 * 
	 */
	public void setFileToProcess(String sFileName) {
		fileToProcess = sFileName;
	}
	
	/**
	 * getFileToProcess()
	 * 
	 * Get file name to process
	 * 
	 * @return file name to process
	 */
	public String getFileToProcess() {
		return (fileToProcess);
	}
}
