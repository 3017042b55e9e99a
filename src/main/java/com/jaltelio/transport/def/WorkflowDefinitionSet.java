/*
 * Holds one workflow definition for a bundle, identified by bundle number and bundle name, for
 * data transfer. The bundle fields can be filled through the two-argument constructor or through
 * setters. The other fields have only plain setters and getters, with no checks and no links
 * between them.
 */
package com.jaltelio.transport.def;

/**
 * definiert einen workflow-job für ein bundle mit bundlename.
 * auch zur datenübertragung.
 *
 */
public class WorkflowDefinitionSet {

	private int nBundleNumber = 0;
	/**
	 * String fields start as empty strings rather than null, so their getters return "" until a
	 * setter stores another value, null included.
	 */
	private String sBundleName = new String();
	private String dataModelUID = new String();
	private String workflowModelUID = new String();
	private int    workflowStep = 0;
	private String workflowStepUID = new String();
	/**
	 * Both states start at 0, and the class keeps them in separate fields; nothing here copies
	 * workflowStateToAssign into currentWorkflowState.
	 */
	private int    currentWorkflowState = 0;
	private int    workflowStateToAssign = 0;
	/**
	 * Written only by setComplete and read by getComplete, which return and take this flag under a
	 * different name.
	 */
	private boolean setComplete = false;
	private String signer = new String();
	/**
	 * Starts at 0, the same number as WORKFLOW_DISABLED, so a set built without setActivationState
	 * carries that value.
	 */
	private int activationState = 0;
	
	/**
	 * Public static but not final, so these values can be reassigned at runtime by other code.
	 */
	public static int WORKFLOW_ENABLED = 1;
	public static int WORKFLOW_DISABLED = 0;
	
	
	//**********************************************************************
	//**********************************************************************

	//-----------------------------
	/**
	 * constructor WorkflowDefinitionSet
	 */
	public WorkflowDefinitionSet() {
	}
	
	//-----------------------------
	/**
	 * constructor WorkflowDefinitionSet
	 */
	public WorkflowDefinitionSet(int nBundleNumber, String sBundleName) {

		// Only the bundle identity is filled here; every other field keeps its default until its
		// setter runs.
		this.nBundleNumber = nBundleNumber;
		this.sBundleName = sBundleName;
	}
	
	//-----------------------------
	/**
	 * method: setBundleNumber
	 */
	public void setBundleNumber(int nBundleNumber) {
	    this.nBundleNumber = nBundleNumber;
	}
	
	
	//-----------------------------
	/**
	 * method: getBundleNumber
	 */
	public int getBundleNumber() {
	    return nBundleNumber;
	}
	
	
	//-----------------------------
	/**
	 * method: setBundleName
	 */
	public void setBundleName(String sBundleName) {
	    this.sBundleName = sBundleName;
	}
	
	
	//-----------------------------
	/**
	 * method: getBundleName
	 */
	public String getBundleName() {
	    return sBundleName;
	}

	public void setActivationState(int activationState) {
		this.activationState = activationState;
	}

	public int getActivationState() {
		return activationState;
	}

	public void setDataModelUID(String dataModelUID) {
		this.dataModelUID = dataModelUID;
	}

	public String getDataModelUID() {
		return dataModelUID;
	}

	public void setWorkflowModelUID(String workflowModelUID) {
		this.workflowModelUID = workflowModelUID;
	}

	public String getWorkflowModelUID() {
		return workflowModelUID;
	}

	public void setWorkflowStep(int workflowStep) {
		this.workflowStep = workflowStep;
	}

	public int getWorkflowStep() {
		return workflowStep;
	}

	public void setWorkflowStepUID(String workflowStepUID) {
		this.workflowStepUID = workflowStepUID;
	}

	public String getWorkflowStepUID() {
		return workflowStepUID;
	}

	public void setCurrentWorkflowState(int currentWorkflowState) {
		this.currentWorkflowState = currentWorkflowState;
	}

	public int getCurrentWorkflowState() {
		return currentWorkflowState;
	}

	public void setWorkflowStateToAssign(int workflowStateToAssign) {
		this.workflowStateToAssign = workflowStateToAssign;
	}

	public int getWorkflowStateToAssign() {
		return workflowStateToAssign;
	}
	
	/**
	 * Stores the flag in the field setComplete, so a caller must read it back through getComplete,
	 * not a getter named after the field.
	 */
	public void setComplete(boolean setComplete) {
		this.setComplete = setComplete;
	}

	public boolean getComplete() {
		return setComplete;
	}

	public void setSigner(String signer) {
		this.signer = signer;
	}

	public String getSigner() {
		return signer;
	}
	

}
