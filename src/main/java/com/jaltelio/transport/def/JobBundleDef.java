package com.jaltelio.transport.def;

import com.jaltelio.jdbcmanager.DatabaseConnectionDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * JobBundleDef enthält Beschreibung einer Ereignisfolge und deren Ausführungsbedingung,
 * die vom JobRunner abgearbeitet wird. Die Jobfolge wird mit Hilfe von JobDef beschrieben, 
 * wobei ein JobBundleDef mehrere Jobs enthalten kann.
 * <p>
 * @see JobDef
 *
 */
public class JobBundleDef 
{

	/**
	 * Name defaults to an empty string, not null; identity comes from nBundleId.
	 */
	private String sName            = new String();
	private int nBundleId           = 0;
	/**
	 * Job order is insertion order, the order the bundle is defined in.
	 */
	private Vector<JobDef> jobVector= new Vector<JobDef>();
	private SchedulerSet schedulerSet = null;
	private boolean cancelAllIfErrorOccurs;
	private Object userData = null;
	private boolean useRuns = false;
	private String eMailRecipient   = null;
	/**
	 * Connection descriptors are kept in insertion order; duplicates are not rejected.
	 */
	private ArrayList<DatabaseConnectionDescriptor> connectionDescriptors=
		new ArrayList<DatabaseConnectionDescriptor>();
	private WatcherDefinitionSet watcherDefinitionSet = null;
	private WorkflowDefinitionSet workflowDefinitionSet = null;
	private String creator = null;
	private Date   creationDate = null;
	
	
	public JobBundleDef()
	{
		
		// Cancelling on the first job error is the default for new bundles.
		cancelAllIfErrorOccurs = true;
		
	}
	
	/**
	 * Setzt den Bundle-Namen. Bundle-Name ist anwenderdefiniert und kann beliebige 
	 * Zeichen enthalten, muss aber nicht eindeutig sein, da sich die Identifizierung
	 * über die BundleId ergibt.
	 * 
	 * @see #setBundleId(int)
	 * 
	 * @param s beliebiger Name ohne @"#" (nicht erlaubt)
	 */
	public void setName(String s)
	{
		
		sName = s;
		
	}
	
	/**
	 * Liefert den Bundle-Namen
	 *
	 * @see #getBundleId()
	 * 
	 * @return beliebiger Name
	 */
	public String getName()
	{
		
		return sName;
		
	}
	
	/**
	 * Setzt eine anwendereindeutige BundleId. Eine Eindeutigkeit muss sichergestellt werden.
	 * nBundleId >= 0
	 * 
	 * @param nBundleId eindeutige Id (nBundleId >= 0)
	 */
	public void setBundleId(int nBundleId)
	{
		
		this.nBundleId = nBundleId;
		
	}
	
	public int getBundleId()
	{
		
		return nBundleId;
		
	}
	
	public void addJobDef(JobDef jobDef)
	{
		
		// Duplicates and null are appended as given; the same JobDef may appear twice.
		jobVector.add(jobDef);
		
	}
	
	public void removeJobDef(JobDef jobDef)
	{
		
		// Removes only the first occurrence by equals; a missing job leaves the list unchanged.
		jobVector.remove(jobDef);
		
	}
	
	public void clear()
	{
		
		jobVector.clear();
		
	}
	
	public Vector<JobDef> getJobs()
	{
		
		// Returns the live Vector, so changes by the caller alter this bundle's job list.
		return jobVector;
		
	}
	
	/**
	 * Definiert die Ausführungsbedingung des Bundles
	 */
	public void setSchedulerSet(SchedulerSet schedulerSet)
	{
		
		this.schedulerSet = schedulerSet;
		
	}
	
	/**
	 * @return Ausführungsbedingung des Bundles
	 */
	public SchedulerSet getSchedulerSet()
	{
		
		return schedulerSet;
		
	}
	
	/**
	 * definiert, ob eine Bundle-Ausführung abgebrochen wird,
	 * wenn irgendeine Job-Ausführung fehlerhaft verlief
	 * 
	 * @param yes true (default)
	 */
	public void setCancelAllIfErrorOccurs(boolean yes)
	{
		
		cancelAllIfErrorOccurs = yes;
		
	}
	
	/**
	 * @return true, wenn Bundle abgebrochen wird und false, wenn Bundle
	 * trotz Fehler weiter ausgeführt wird
	 */
	public boolean getCancelAllIfErrorOccurs()
	{
		
		return cancelAllIfErrorOccurs;
		
	}
	
	public void setUserData(Object userData)
	{
		
		this.userData = userData;
		
	}
	
	public Object getUserData()
	{
		
		return userData;
		
	}

	/**
	 * Wenn gesetzt, wird über die Bundle-Jobs gescannt und RUNS ermittelt und in die Jobs eingetragen 
	 * Hierzu müssen bestimmte RUN_PARAMS gefüllt und Quellen entsprechend definiert sein
	 * @param useRuns
	 */
	public void setUseRuns(boolean useRuns)
	{
		this.useRuns = useRuns;
	}

	/**
	 * @return true, wenn RUNs initialisiert werden sollen
	 */
	public boolean getUseRuns()
	{
		return useRuns;
	}
	
	/**
	 * Setzt einen eMail-Empfänger (nur für Watcher und Workflows)
	 * @param eMailRecipient
	 */
	public void setEMailRecipient(String eMailRecipient)
	{
		this.eMailRecipient = eMailRecipient;
	}

	/**
	 * @return eMail-Empfänger
	 */
	public String getEMailRecipient()
	{
		return eMailRecipient;
	}
	
	public void addDatabaseConnectionDescriptor(DatabaseConnectionDescriptor connectionDescriptor) {
		connectionDescriptors.add(connectionDescriptor);
	}
	
	public void removeDatabaseConnectionDescriptor(DatabaseConnectionDescriptor connectionDescriptor) {
		connectionDescriptors.remove(connectionDescriptor);
	}
	
	public void clearDatabaseConnectionDescriptors() {
		connectionDescriptors.clear();
	}
	
	public ArrayList<DatabaseConnectionDescriptor> getDatabaseConnectionDescriptors() {
		// Returns the live list, not a snapshot.
		return connectionDescriptors;
	}
	
	/**
	 * Definiert einen Watcher
	 * @param watcherDefinitionSet
	 */
	public void setWatcherDefinitionSet(WatcherDefinitionSet watcherDefinitionSet)
	{
	  
		this.watcherDefinitionSet = watcherDefinitionSet;
		
	}
  
	/**
	 * @return Watcher
	 */
	public WatcherDefinitionSet getWatcherDefinitionSet()
	{
	  
		return watcherDefinitionSet;
		
	}

	/**
	 * Ermittelt, ob ein Bundle Watcher enthält und sinnvoll definiert ist
	 * @return
	 */
	public boolean isWatcherBundle()
	{

		boolean isWatcher = false;

		// A set watcher counts only when its watch type is not disabled; null counts as no
		// watcher.
		if ( (watcherDefinitionSet != null) && (watcherDefinitionSet.getWatchType() != WatcherDefinitionSet.WATCHTYPE_DISABLED) )
		{
			isWatcher = true;
		}

		return isWatcher;

	}

	/**
	 * Definiert einen Workflow.
	 * 
	 * @param workflowDefinitionSet
	 */
	public void setWorkflowDefinitionSet(WorkflowDefinitionSet workflowDefinitionSet)
	{
	  
		this.workflowDefinitionSet = workflowDefinitionSet;
		
	}
  
	/**
	 * @return Workflow
	 */
	public WorkflowDefinitionSet getWorkflowDefinitionSet()
	{
	  
		return workflowDefinitionSet;
		
	}

	/**
	 * Ermittelt, ob ein Bundle Workflow enthält und sinnvoll definiert ist.
	 * 
	 * @return
	 */
	public boolean isWorkflowBundle() {

		boolean isWorkflow = false;

		// Same rule for workflows: present and not disabled.
		if ((workflowDefinitionSet != null) && (workflowDefinitionSet.getActivationState() != WorkflowDefinitionSet.WORKFLOW_DISABLED)) {
			isWorkflow = true;
		}

		return isWorkflow;

	}

	/**
	 * Setzt das User-Kennzeichen des Erstellers
	 * @param creator
	 */
	public void setCreator(String creator)
	{
		this.creator = creator;
	}
	
	/**
	 * @return User-Kennzeichen des Erstellers
	 */
	public String getCreator()
	{
		return creator;
	}

	/**
	 * Setzt das Erstelldatum
	 * @param creationDate
	 */
	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}
	
	/**
	 * @return  Erstelldatum
	 */
	public Date getCreationDate()
	{
		return creationDate;
	}
}
