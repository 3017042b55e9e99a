package com.jaltelio.form.model.workflow;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.flow.utilities.ExsoUUIDSerializer;
import com.jaltelio.flow.utilities.MongoObjectIDSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;

/*
 Enthält die Einstellungen für einen Folder, z.B. 
 Icons, Folder Name (Label) und Status Anzeige
 */

@Entity
public class ExsoFormFolderObject {
  /**
   * Folder settings stored as a Morphia entity: icons, label, status and issue counters.
   */
  @Id
  private ObjectId _id;
  
  
  // default icons for the folders
  
  private String folderClosedIcon = new String ("folder-closed_cloud.png");
  private String folderOpenIcon = new String ("folder-open_cloud.png");
  private String folderName = null;
  private String domainName = null;
  private String folderDescription = null;
  private int folderStatus = 0;
  private int openIssues = 0;
  private int totalIssues = 0;
  private boolean isPublic = false;
  private ArrayList<UUID> availableFormTemplates = new ArrayList<UUID> ();
  private boolean isView = false;
  
  private MongoQuery mongoQuery = null;
  /**
   * Type codes are the TYPE_ constants below, default TYPE_FOLDER (0).
   */
  private int folderType = 0;
  private ArrayList<BusinessUnit> accessBU = new ArrayList<BusinessUnit> ();
  
  /**
   * Stored as epoch milliseconds; 0 reads back as the epoch start.
   */
  private long timestamp = 0;
  private boolean isAccessableInOfflineMode = false;
  private int offlineTimeoutDays = 0;
  private boolean countUnreadIssues = true;
  
  // possible types for a folder
  
  public static int TYPE_FOLDER = 0;
  public static int TYPE_VIEW = 1;
  public static int TYPE_BRIEFCASE = 2;
  public static int TYPE_PERSONAL_FOLDER = 3;
  public static int TYPE_OUTBOX = 4;
  public static int TYPE_ABANDONED = 5;
  public static int TYPE_SENT = 6;
  public static int TYPE_INBOX = 7;
  public static int TYPE_FILEFOLDER = 8; // Ordner für Filefolder
  
  
  /**
   * Serializer, speichert die ObjectID als String in JSON
   */
  
 @JsonSerialize(using = MongoObjectIDSerializer.class)  
 public void set_id(ObjectId _id) {
	this._id = _id;
}

 @JsonSerialize(using = MongoObjectIDSerializer.class)
public ObjectId get_id() {
	return _id;
}
	
	public void setFolderClosedIcon (String folderClosedIcon) {
		this.folderClosedIcon = folderClosedIcon;
	}
	
	public String getFolderClosedIcon () {
		return this.folderClosedIcon;
	}
	
	
	public void setFolderOpenIcon (String folderOpenIcon) {
		this.folderOpenIcon = folderOpenIcon;
	}
	
	
	public String getFolderOpenIcon () {
		return this.folderOpenIcon;
	}
	
	/**
	 * @param folderName - the name of the folder
	 */
	public void setFolderName (String folderName) {
		this.folderName = folderName;
	}
	
	public String getFolderName () {
		return this.folderName;
	}
	
	
	/**
	 * @param domainName - the domain of the folder
	 */
	public void setDomain (String domainName) {
		this.domainName = domainName;
	}
	
	public String getDomain () {
		return this.domainName;
	}
	
	
	/**
	 * @param folderDescription - the folder description (optional)
	 */
	public void setFolderDescription (String folderDescription) {
		this.folderDescription = folderDescription;
	}
	
	public String getFolderDescription () {
		return this.folderDescription;
	}
	
	
	/**
	 * @param folderStatus - the status of the folder
	 */
	public void setFolderStatus (int folderStatus) {
		this.folderStatus = folderStatus;
	}
	
	
	/**
	 * @return the Status of the Folder
	 */
	public int getFolderStatus () {
		return this.folderStatus;
	}
	
	
	/**
	 * @param openIssues - the number of open issues in this folder
	 */
	public void setOpenIssues (int openIssues) {
		this.openIssues = openIssues;
	}
	
	
	/** 
	 * @return the number of open issues
	 */
	public int getOpenIssues() {
		return this.openIssues;
	}
	
	
	/**
	 * @param totalIssues - the total amount of issues
	 */
	public void setTotalIssues (int totalIssues) {
		this.totalIssues = totalIssues;
	}
	
	
	/**
	 * @return the total issues in the folder
	 */
	public int getTotalIssues() {
		return this.totalIssues;
	}
	
	
	/**
	 * @param isPublic - true if the folder is public
	 */
	public void setPublic (boolean isPublic) {
		this.isPublic = isPublic;
	}
	
	public boolean getPublic () {
		return this.isPublic;
	}
	
	
	/**
	 * @param templateUID - add this FormTemplate UID to the list
	 */
	@JsonSerialize (using=ExsoUUIDSerializer.class) 
	public void addFormTemplateUID (UUID templateUID) {
		this.availableFormTemplates.add(templateUID);
	}
	
	
	/**
	 * @return all the formtemplates that are allowed in this folder
	 */
	@JsonSerialize (using=ExsoUUIDSerializer.class)
	public ArrayList<UUID> getAvailableFormTemplates() {
		return this.availableFormTemplates;
	}
	
	
	/**
	 * @param templateUID - check whether the template UID is available or not
	 * @return true if available
	 */
	public boolean isTemplateAvailable (UUID templateUID) {
		// Uses UUID equality, so any UUID with the same value matches.
		return this.availableFormTemplates.contains(templateUID);
	}
	
	
	/**
	 * @param mongoQuery - set the mongo query; a non-null query turns the folder into a view
	 */
	public void setMongoQuery (MongoQuery mongoQuery) {
		// A non-null query marks the folder as a view and forces TYPE_VIEW. A null query clears
		// isView but leaves folderType as it was.
		if (mongoQuery != null) {
			this.isView = true;
			this.setFolderType(ExsoFormFolderObject.TYPE_VIEW);
		} else {
			this.isView = false;
		}
		
		this.mongoQuery = mongoQuery;
	}
	
	
	public MongoQuery getMongoQuery () {
		return this.mongoQuery;
	}
	
	
	/**
	 * @return true when it's a view or false when it's a folder
	 */
	public boolean getIsView () {
		return this.isView;
	}
	
	
	/**
	 * @param folderType - the type of the folder
	 */
	public void setFolderType (int folderType) {
		this.folderType = folderType;
	}
	
	
	/**
	 * @return the type of the folder
	 */
	public int getFolderType () {
		return this.folderType;
	}
	
	
	public void addAccessBU (BusinessUnit businessUnit) {
		// The list can be null after loading or deserialising, so it is created on first add.
		if (this.accessBU == null) {
			this.accessBU = new ArrayList<BusinessUnit> ();
		}
		
		this.accessBU.add(businessUnit);
	}
	
	
	public void removeAccessBU (BusinessUnit businessUnit) {
		if (this.accessBU != null) {
			this.accessBU.remove(businessUnit);
		}
	}
	
	
	public ArrayList<BusinessUnit> getAccessBU () {
		return this.accessBU;
	}
	
	
	public void clearAccessBUs () {
		if (this.accessBU != null) {
			this.accessBU.clear();
		}
	}
	
	
	/**
	 * @param timestamp - set a timestamp for the folder
	 */
	public void setTimestamp (Date timestamp) {
		// Throws on a null date; only the milliseconds are kept.
		this.timestamp = timestamp.getTime();
	}
	
	
	/**
	 * @return the timestamp of this folder
	 */
	public Date getTimestamp () {
		// Returns a new Date each call, so changing the result does not change the folder.
		return new Date (this.timestamp);
	}
	
	/**
	 * @param isAccessableInOfflineMode - set if the folder is accessable in offline mode
	 */
	public void setIsAccessableInOfflineMode (boolean isAccessableInOfflineMode) {
		this.isAccessableInOfflineMode = isAccessableInOfflineMode;
	}
	
	
	/**
	 * @return true if the folder is accessable in offline mode
	 */
	public boolean getIsAccessableInOfflineMode () {
		return this.isAccessableInOfflineMode;
	}
	
	/**
	 * @param offlineTimeoutDays - set the days after which the offline data will be expired
	 */
	public void setOfflineTimeoutDays (int offlineTimeoutDays) {
		this.offlineTimeoutDays = offlineTimeoutDays;
	}
	
	
	/**
	 * @return the number of days after which the offline data expires
	 */
	public int getOfflineTimeoutDays() {
		return this.offlineTimeoutDays;
	}
	
	
	/**
	 * @param countUnreadIssues - count the unread issues in this folder
	 */
	public void setCountUnreadIssues (boolean countUnreadIssues) {
		this.countUnreadIssues = countUnreadIssues;
	}
	
	
	/**
	 * @return true if unread issues will be counted
	 */
	public boolean getCountUnreadIssues () {
		return this.countUnreadIssues;
	}
	

	/**
	 * Used as the label in Swing lists and trees; it is null until a name is set.
	 */
	@Override
	public String toString() {
		return folderName;
	}
	
}
