/*
 * Stored entity linking a folder object to a form template, identified by template and data model
 * UID strings and a title. It holds three typed lists of index fields (string, number and date),
 * plus optional start and end time index fields and a timestamp. The add methods append to lists
 * that start out empty, and the list getters return the stored lists themselves, so changes
 * through them alter the mapper. Duplicate adds are kept.
 */
package com.jaltelio.form.model.workflow;

import com.jaltelio.flow.utilities.MongoObjectIDSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Date;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;

@Entity
public class TemplateFolderMapper {
	@Id
	private ObjectId id;
	
	private ExsoFormFolderObject folderObject = null;
	private String templateUID = null;
	private String dataModelUID = null;
	/**
	 * Starts as an empty string, unlike the UID fields, which start as null.
	 */
	private String templateTitle = new String ();
	private ArrayList <StringIndexField> indexes = new ArrayList <StringIndexField> ();
	private ArrayList <NumberIndexField> numericIndexes = new ArrayList <NumberIndexField> ();
	private ArrayList <DateIndexField> dateIndexes = new ArrayList <DateIndexField> ();
	private Date dTimestamp = null;
	/**
	 * Both time index fields are separate from dateIndexes, and setting them does not add them to
	 * that list.
	 */
	private DateIndexField startTimeIndex = null;
	private DateIndexField endTimeIndex = null;
	
	
	@JsonSerialize (using = MongoObjectIDSerializer.class)
	public void set_id(ObjectId id) {
		this.id = id;
	}
	
	
	@JsonSerialize (using = MongoObjectIDSerializer.class)
    public ObjectId get_id() {
		return this.id;
	}
	
	
	public void setFolderObject (ExsoFormFolderObject folderObject) {
		this.folderObject = folderObject;
	}
	
	
	public ExsoFormFolderObject getFolderObject () {
		return this.folderObject;
	}
	
	
	public void setFormTemplateUID (String templateUID) {
		this.templateUID = templateUID;
	}
	
	
	public String getTemplateUID () {
		return this.templateUID;
	}
	
	
	public void setDataModelUID (String dataModelUID) {
		this.dataModelUID = dataModelUID;
	}
	
	
	public String getDataModelUID () {
		return this.dataModelUID;
	}
	
	
	public void setTemplateTitle (String templateTitle) {
		this.templateTitle = templateTitle;
	}
	
	
	public String getTemplateTitle () {
		return this.templateTitle;
	}
	
	
	public void addIndexField (StringIndexField indexField) {
		this.indexes.add(indexField);
	}
	
	
	public ArrayList <StringIndexField> getIndexes () {
		return this.indexes;
	}
	
	
	public void addNumericIndexField (NumberIndexField indexField) {
		this.numericIndexes.add(indexField);
	}
	
	
	public ArrayList <NumberIndexField> getNumericIndexes () {
		return this.numericIndexes;
	}
	
	
	public void addDateIndexField (DateIndexField indexField) {
		this.dateIndexes.add(indexField);
	}
	
	
	public ArrayList <DateIndexField> getDateIndexes () {
		return this.dateIndexes;
	}
	
	
	public void setTimestamp (Date dTimestamp) {
		this.dTimestamp = dTimestamp;
	}
	
	public Date getTimestamp () {
		return this.dTimestamp;
	}
	
	
	public void setStartTimeIndex (DateIndexField startTimeIndex) {
		this.startTimeIndex = startTimeIndex;
	}
	
	
	public DateIndexField getStartTimeIndex () {
		return this.startTimeIndex;
	}
	
	
	public void setEndTimeIndex (DateIndexField endTimeIndex) {
		this.endTimeIndex = endTimeIndex;
	}
	
	
	public DateIndexField getEndTimeIndex () {
		return this.endTimeIndex;
	}
}
