/*
 * Holds the settings for a job that inserts or updates database content from an ExsoForm process,
 * built on JobDef. The constructor sets the icon and description shown for this job type. Plain
 * setters and getters fill in the target, the insert and execution flags, the workflow step and
 * status values, and a datagroup condition, with no checks between them. toString and getCategory
 * identify the job type and category rather than describing the settings.
 */
package com.jaltelio.transport.def;

import com.jaltelio.jdbcmanager.Datatarget;

/**
 *definiert einen xml-persister-job und enthält alle daten zur ausführung des jobs
 *
 */
public class XMLPersistenceJobDef extends JobDef {

	private boolean deleteBeforeInsert = false;
	/**
	 * Kept as two independent flags; nothing in this class stops both from being true at the same
	 * time.
	 */
	private boolean executeIfExists = false;
	private boolean noExecuteIfExists = false;
	/**
	 * Null until setDatatarget runs, so getDatatarget returns null for a definition built only by
	 * the constructor.
	 */
	private Datatarget datatarget = null;
	private String dataModelUID = null;
	/**
	 * The three workflow numbers start at -1, not 0, and keep that value until their setters are
	 * called.
	 */
	private int workflowStep = -1;
	private int workflowStatus = -1;
	private int newWorkflowStatus = -1;
	private boolean setCompleted = false;
	/**
	 * Read and written through the methods named ExecuteIfContentInDatagroup; it stays null until
	 * set.
	 */
	private String executeDatagroup = null;
	
	//-----------------------------
	/**
	 * constructor XMLPersistenceJobDef
	 */
	
	public XMLPersistenceJobDef() {
		setIcon("document_tag.svg");
		setDescription("insert/update einer Datenbank aus einem ExsoForm-Vorgang");
		
	}
	

	//-----------------------------
	
	public void setDatatarget (Datatarget datatarget) {
		this.datatarget = datatarget;
	}
	
	public Datatarget getDatatarget () {
		return datatarget;
	}

	/**
	 * @param deleteBeforeInsert the deleteBeforeInsert to set
	 */
	public void setDeleteBeforeInsert(boolean deleteBeforeInsert) {
		this.deleteBeforeInsert = deleteBeforeInsert;
	}

	/**
	 * @return the deleteBeforeInsert
	 */
	public boolean getDeleteBeforeInsert() {
		return deleteBeforeInsert;
	}

	
	/**
	 * @param executeIfExists the executeIfExists to set
	 */
	public void setExecuteIfExists(boolean executeIfExists) {
		this.executeIfExists = executeIfExists;
	}
	
	/**
	 * @return the executeIfExists
	 */
	public boolean getExecuteIfExists() {
		return executeIfExists;
	}
	
	
	/**
	 * @param noExecuteIfExists the noExecuteIfExists to set
	 */
	public void setNoExecuteIfExists(boolean noExecuteIfExists) {
		this.noExecuteIfExists = noExecuteIfExists;
	}
	
	/**
	 * @return the noExecuteIfExists
	 */
	public boolean getNoExecuteIfExists() {
		return noExecuteIfExists;
	}
    
    
    //-----------------------------
    /**
     * @param dataModelUID the dataModelUID to set
     */
    public void setDataModelUID(String dataModelUID) {
        this.dataModelUID = dataModelUID;
    }
    
    /**
     * @return the dataModelUID
     */
    public String getDataModelUID() {
        return dataModelUID;
    }
    
    public void setWorkflowStep(int workflowStep) {
        this.workflowStep = workflowStep;
    }

    
    public int getWorkflowStep() {
        return workflowStep;
    }

    
    public void setWorkflowStatus(int workflowStatus) {
        this.workflowStatus = workflowStatus;
    }

    
    public int getWorkflowStatus() {
        return workflowStatus;
    }
    
    
    public void setNewWorkflowStatus(int newWorkflowStatus) {
        this.newWorkflowStatus = newWorkflowStatus;
    }
    
    public int getNewWorkflowStatus() {
        return newWorkflowStatus;
    }
    
    
    /**
     * Pairs with getCompleted, so the flag is read back under a shorter name than the setter uses.
     */
    public void setCompletedAfterExecution(boolean setCompleted) {
    	this.setCompleted = setCompleted;
    }

    public boolean getCompleted() {
    	return setCompleted;
    }
    
    
    /**
     * method: setExecuteIfContentInDatagroup
     */
    public void setExecuteIfContentInDatagroup (String executeDatagroup) {
        this.executeDatagroup = executeDatagroup;
    }
    
    public String getExecuteIfContentInDatagroup() {
        return executeDatagroup;
    }
    
	/**
	 * method: toString
	 * @return String: 
	 */
	public String toString() {
		// Returns the job-type constant instead of the field values, so any caller that prints
		// this object shows the job type, not its settings.
		return com.jaltelio.transport.def.JobDef.JOBDEF_XMLPERSISTENCE;
	}

    @Override
    public int getCategory() {
    	// Overrides the category from JobDef so that this job is grouped under the ExsoForm
    	// category.
    	return CATEGORY_EXSOFORM;
    }

}
