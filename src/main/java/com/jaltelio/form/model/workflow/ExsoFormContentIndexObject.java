/*
 * Morphia entity holding the searchable summary of one form document: identifiers, folder, typed
 * index field lists, workflow step counters, check-out, completion and display state, and lists of
 * involved instances, distribution targets, markers and version history. UUID identifiers are
 * stored as strings and converted on each set and get. setLastEditor and setCheckedOutBy also
 * record the name in involvedInstances with a "CN=" prefix, and setCompletedBy records it bare,
 * each only when no equal entry exists. The list getters return the live lists, so callers change
 * this object's state directly.
 */
package com.jaltelio.form.model.workflow;

import com.jaltelio.flow.utilities.MongoObjectIDSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;
import org.mongodb.morphia.annotations.Indexed;

@Entity 
public class ExsoFormContentIndexObject
{
	@Id
	private ObjectId id;
	private String formUID = null;
	private String templateUID = null;
	@Indexed
	private String dataModelUID = null;
	@Indexed
	private ObjectId folderId = null;
	private String formType = null;
	@Indexed
	private String qmNumber = null;
	@Indexed
	private String fileName = null;
	private String externalId = null;
	private String timestampUID = null;
	private String headline = null;
	private ArrayList<StringIndexField> indexes = new ArrayList<StringIndexField>();
	private ArrayList<NumberIndexField> numericIndexes = new ArrayList<NumberIndexField>();
	private ArrayList<DateIndexField> dateIndexes = new ArrayList<DateIndexField>();
	private ArrayList<String> involvedInstances = new ArrayList<String>();
	private ArrayList<String> distribution = new ArrayList<String>();
	private ArrayList<FollowUp> followUps = new ArrayList<FollowUp>();
	private ArrayList<ContentMarker> markers = new ArrayList<ContentMarker>();
	private ArrayList<ExsoFormContentVersionInfo> versionHistory = new ArrayList<ExsoFormContentVersionInfo>();
	/**
	 * Starts at -1, while workflowStatus and the step counters start at 0, so a fresh object
	 * reports status -1 until setStatus is called.
	 */
	private int nStatus = -1;
	private String icon = null;
	private String statusIcon = null;
	private String signatureIcon = null;
	private int borderColor = 0;
	private String statusDescription = null;
	@Indexed
	private String lastEditor = null;
	/**
	 * A fresh object counts as read until setRead(false) is called.
	 */
	private boolean isRead = true;
	private int workflowStatus = 0;
	private Date creationDate = null;
	private String creator = null;
	private boolean hasAttachments = false;
	@Indexed
	private boolean isCompleted = false;
	private String completedBy = null;
	private Date completionDate = null;
	/**
	 * The step counters are independent ints; no setter checks that the current step stays within
	 * the total or the max.
	 */
	private int nTotalSteps = 0;
	private int nCurrentStep = 0;
	private int nMaxStep = 0;
	private String currentStepName = null;
	/**
	 * Set apart from versionHistory; nothing here keeps it equal to that list's size.
	 */
	private int versionCount = 0;
	private boolean isSignatureValid = false;
	/**
	 * Read and written through setDate and getDate, and printed by toString.
	 */
	@Indexed
	private Date checkedInDate = null;
	private boolean isCheckedOut = false;
	private Date checkedOutDate = null;
	private String checkedOutBy = null;
	private boolean processing = false;
	private boolean hasMemo = false;
	private boolean isAvailableOffline = false;
	private String currentDomain = null;
	/**
	 * Unlike the other lists this starts null, so getReadByPersons returns null until
	 * setReadByPersons is called.
	 */
	private List<ReadNote> readByPersons;
	
	public List<ReadNote> getReadByPersons() {
		return readByPersons;
	}

	public void setReadByPersons(List<ReadNote> readByPersons) {
		this.readByPersons = readByPersons;
	}

	public ExsoFormContentIndexObject()
	{
		
	}
	
	@JsonSerialize(using = MongoObjectIDSerializer.class) 
	public void set_id(ObjectId id)
	{
		this.id = id;
	}
	
	@JsonSerialize(using = MongoObjectIDSerializer.class) 
	public ObjectId get_id()
	{
		return this.id;
	}
	
	public void setFormUID(UUID formUID)
	{
		// Throws NullPointerException on a null UUID, since toString is called on it.
		this.formUID = formUID.toString();
	}
	
	public UUID getFormUID()
	{
		// Throws NullPointerException while formUID is unset, because UUID.fromString rejects
		// null.
		return UUID.fromString(this.formUID);
	}
	
	public void setTemplateUID(UUID templateUID)
	{
		this.templateUID = templateUID.toString();
	}
	
	public UUID getTemplateUID()
	{
		// Fails the same way as getFormUID while templateUID is unset.
		return UUID.fromString(this.templateUID);
	}
	
	public void setDataModelUID(UUID dataModelUID)
	{
		this.dataModelUID = dataModelUID.toString();
	}
	
	public UUID getDataModelUID()
	{
		UUID dataModUID = null;
		// Unlike the form and template getters, this one returns null when no data model UID has
		// been set.
		if(this.dataModelUID != null)
			dataModUID = UUID.fromString(this.dataModelUID);
		return dataModUID;
	}
	
	public void setFolderId(ObjectId folderId)
	{
		this.folderId = folderId;
	}
	
	public ObjectId getFolderId()
	{
		return this.folderId;
	}
	
	public void setFormType(String formType)
	{
		this.formType = formType;
	}
	
	public String getFormType()
	{
		return this.formType;
	}
	
	public void setQMNumber(String qmNumber)
	{
		this.qmNumber = qmNumber;
	}
	
	public String getQMNumber()
	{
		return this.qmNumber;
	}
	
	public void setExternalId(String externalId)
	{
		this.externalId = externalId;
	}
	
	public String getExternalId()
	{
		return this.externalId;
	}
	
	public void setHeadline(String headline)
	{
		this.headline = headline;
	}
	
	public String getHeadline()
	{
		return this.headline;
	}
	
	public void addIndexField(StringIndexField indexField)
	{
		// No duplicate check here or in the numeric and date adders; the same field object can be
		// added more than once.
		this.indexes.add(indexField);
	}
	
	public ArrayList<StringIndexField> getIndexes()
	{
		return this.indexes;
	}
	
	public void addNumericIndexField(NumberIndexField indexField)
	{
		this.numericIndexes.add(indexField);
	}
	
	public ArrayList<NumberIndexField> getNumericIndexes()
	{
		return this.numericIndexes;
	}
	
	public void addDateIndexField(DateIndexField indexField)
	{
		this.dateIndexes.add(indexField);
	}
	
	public ArrayList<DateIndexField> getDateIndexes()
	{
		return this.dateIndexes;
	}
	
	public void setStatus(int nStatus)
	{
		this.nStatus = nStatus;
	}
	
	public int getStatus()
	{
		return this.nStatus;
	}
	
	public void setIcon(String icon)
	{
		this.icon = icon;
	}
	
	public String getIcon()
	{
		return this.icon;
	}
	
	public void setStatusIcon(String statusIcon)
	{
		this.statusIcon = statusIcon;
	}
	
	public String getStatusIcon()
	{
		return this.statusIcon;
	}
	
	public void setBorderColor(int nRGB)
	{
		this.borderColor = nRGB;
	}
	
	public int getBorderColor()
	{
		return this.borderColor;
	}
	
	public void setStatusDescription(String statusDescription)
	{
		this.statusDescription = statusDescription;
	}
	
	public String getStatusDescription()
	{
		return this.statusDescription;
	}
	
	/**
	 * Adds "CN=" plus the editor to involvedInstances only when no equal entry exists.
	 */
	public void setLastEditor(String lastEditor)
	{
		// A null editor still adds the text "CN=null", because string concatenation turns null
		// into that text.
		if(!this.involvedInstances.contains("CN=" + lastEditor))
			this.involvedInstances.add("CN=" + lastEditor);
		this.lastEditor = lastEditor;
	}
	
	public String getLastEditor()
	{
		return this.lastEditor;
	}
	
	public void setRead(boolean isRead)
	{
		this.isRead = isRead;
	}
	
	public boolean getRead()
	{
		return this.isRead;
	}
	
	public void setDate(Date checkedInDate)
	{
		this.checkedInDate = checkedInDate;
	}
	
	public Date getDate()
	{
		return this.checkedInDate;
	}

	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}
	
	public Date getCreationDate()
	{
		return this.creationDate;
	}
	
	public void setCreator(String creator)
	{
		this.creator = creator;
	}
	
	public String getCreator()
	{
		return this.creator;
	}
	
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	public String getFileName()
	{
		return this.fileName;
	}
	
	public void setHasAttachments(boolean hasAttachments)
	{
		this.hasAttachments = hasAttachments;
	}
	
	public boolean getHasAttachments()
	{
		return this.hasAttachments;
	}
	
	public String toString()
	{
		// A null form type is skipped, but a null file name or check-in date is appended as
		// "null"; for example, no form type, file name "a.pdf" and no check-in date give
		// "\r\na.pdf\r\nnull".
		StringBuffer stringRepresentation = new StringBuffer();
		
		if(this.getFormType() != null)
			stringRepresentation.append(this.getFormType());
		stringRepresentation.append("\r\n");
		stringRepresentation.append(this.getFileName());
		stringRepresentation.append("\r\n");
		stringRepresentation.append(this.checkedInDate);
		
		return stringRepresentation.toString();		
	}
	
	public void setWorkflowStatus(int workflowStatus)
	{
		this.workflowStatus = workflowStatus;
	}
	
	public int getWorkflowStatus()
	{
		return this.workflowStatus;
	}
	
	public void setSignatureIcon(String signatureIcon)
	{
		this.signatureIcon = signatureIcon;
	}
	
	public String getSignatureIcon()
	{
		return this.signatureIcon;
	}

	public void setCompleted(boolean isCompleted)
	{
		this.isCompleted = isCompleted;
	}
	
	public boolean getCompleted()
	{
		return this.isCompleted;
	}
	
	/**
	 * Adds the raw name without the "CN=" prefix, only when no equal entry exists.
	 */
	public void setCompletedBy(String completedBy)
	{
		// The bare name does not match the prefixed entry from setLastEditor, so for a name u both
		// "u" and "CN=u" can end up in the list.
		if(!this.involvedInstances.contains(completedBy))
			this.involvedInstances.add(completedBy);
		this.completedBy = completedBy;
	}
	
	public String getCompletedBy()
	{
		return this.completedBy;
	}
	
	public void setCompletionDate(Date completionDate)
	{
		this.completionDate = completionDate;
	}
	
	public Date getCompletionDate()
	{
		return this.completionDate;
	}
	
	public void setTotalSteps(int nTotalSteps)
	{
		this.nTotalSteps = nTotalSteps;
	}
	
	public int getTotalSteps()
	{
		return this.nTotalSteps;
	}
	
	public void setCurrentStep(int nCurrentStep)
	{
		this.nCurrentStep = nCurrentStep;
	}
	
	public int getCurrentStep()
	{
		return this.nCurrentStep;
	}
	
	public void setCurrentStepName(String currentStepName)
	{
		this.currentStepName = currentStepName;
	}
	
	public String getCurrentStepName()
	{
		return this.currentStepName;
	}
	
	public void setMaxStep(int nMaxStep)
	{
		this.nMaxStep = nMaxStep;
	}
	
	public int getMaxStep()
	{
		return this.nMaxStep;
	}
	
	public void setSignatureValid(boolean isSignatureValid)
	{
		this.isSignatureValid = isSignatureValid;
	}
	
	public boolean getSignatureValid()
	{
		return this.isSignatureValid;
	}
	
	public void setCheckedOut(boolean isCheckedOut)
	{
		this.isCheckedOut = isCheckedOut;
	}
	
	public boolean getCheckedOut()
	{
		return this.isCheckedOut;
	}
	
	public void setCheckedOutDate(Date checkedOutDate)
	{
		this.checkedOutDate = checkedOutDate;
	}
	
	public Date getCheckedOutDate()
	{
		return this.checkedOutDate;
	}
	
	public void setCheckedOutBy(String checkedOutBy)
	{
		// Goes through addInvolvedInstance, which applies the same equality rule as the contains
		// check in setLastEditor, so a "CN=" name already present is not added twice.
		this.addInvolvedInstance("CN=" + checkedOutBy);
		this.checkedOutBy = checkedOutBy;
	}
	
	public String getCheckedOutBy()
	{
		return this.checkedOutBy;
	}
	
	public void addInvolvedInstance(String involvedInstance)
	{
		// Scans for an equal entry with case-sensitive String.equals, stops at the first match,
		// and appends only when none is found; "CN=u" and "cn=u" are both kept.
		boolean bAdd = true;
		
		Iterator<String> instancesIterator = this.involvedInstances.iterator();
		while(instancesIterator.hasNext())
		{
			String instance = instancesIterator.next();
			if(instance.equals(involvedInstance))
			{
				bAdd = false;
				break;
			}
		}
		
		if(bAdd)
			this.involvedInstances.add(involvedInstance);
	}
	
	/**
	 * Removes only the first match.
	 */
	public void removeInvolvedInstance(String involvedInstance)
	{
		// The add paths here keep entries unique, so one call normally clears the name; duplicates
		// can still arrive through the live list from getInvolvedInstances.
		this.involvedInstances.remove(involvedInstance);
	}
	
	public ArrayList<String> getInvolvedInstances()
	{
		return this.involvedInstances;
	}
	
	public void addDistribution(String instance)
	{
		// Same single-copy rule as involvedInstances: an instance already present is not added
		// again.
		if(!this.distribution.contains(instance))
			this.distribution.add(instance);
	}
	
	public void removeDistribution(String instance)
	{
		// Removes the single copy that addDistribution allows.
		this.distribution.remove(instance);
	}
	
	public ArrayList<String> getDistribution()
	{
		return this.distribution;
	}
	
	public void addContentMarker(ContentMarker marker)
	{
		this.markers.add(marker);
	}
	
	public void removeContentMarker(ContentMarker marker)
	{
		// ContentMarker does not override equals, so this removes a marker only when given the
		// same object that was added.
		this.markers.remove(marker);
	}
	
	public ArrayList<ContentMarker> getContentMarkers()
	{
		return this.markers;
	}
	
	public void setTimestampUID(String timestampUID)
	{
		this.timestampUID = timestampUID;
	}
	
	public String getTimestampUID()
	{
		return this.timestampUID;
	}
	
	public void setVersionCount(int versionCount)
	{
		this.versionCount = versionCount;
	}
	
	public int getVersionCount()
	{
		return this.versionCount;
	}
	
	public void setProcessing(boolean processing)
	{
		this.processing = processing;
	}
	
	public boolean getProcessing()
	{
		return this.processing;
	}
	
	public void setIsAvailableOffline(boolean isAvailableOffline)
	{
		this.isAvailableOffline = isAvailableOffline;
	}
	
	public boolean getIsAvailableOffline()
	{
		return this.isAvailableOffline;
	}
	
	public void setCurrentDomain(String currentDomain)
	{
		this.currentDomain = currentDomain;
	}
	
	public String getCurrentDomain()
	{
		return this.currentDomain;
	}
	
	public void setVersionHistory(ArrayList<ExsoFormContentVersionInfo> versionHistory)
	{
		// Replaces the list reference itself; passing null makes getVersionHistory return null.
		this.versionHistory = versionHistory;
	}
	
	public ArrayList<ExsoFormContentVersionInfo> getVersionHistory()
	{
		return this.versionHistory;
	}
}
