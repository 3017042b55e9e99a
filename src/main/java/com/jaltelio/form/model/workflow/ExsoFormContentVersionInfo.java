/*
 * Holds one entry of a content item's version history: version status, status code and
 * description, workflow step, date and editor details. Strings start empty rather than null, the
 * date starts null and the status starts at -1. compareTo orders dated entries newest first and
 * places undated entries ahead of dated ones.
 */
package com.jaltelio.form.model.workflow;

import com.jaltelio.flow.utilities.MongoObjectIDSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;

public class ExsoFormContentVersionInfo implements Comparable
{
	@Id
	private ObjectId _id;
	private String versionStatus = "";
	private int status = -1;
	private String statusDescription = "";
	private String step = "";
	private Date date = null;
	private String editor = "";
	private String editorUnit = "";
	private String editorOrganisation = "";
	
	
	@JsonSerialize(using = MongoObjectIDSerializer.class) 
	public void set_id(ObjectId _id)
	{
		this._id = _id;
	}
	
	@JsonSerialize(using = MongoObjectIDSerializer.class) 
	public ObjectId getId()
	{
		return this._id;
	}
	
	public void setVersionStatus(String versionStatus)
	{
		this.versionStatus = versionStatus;
	}
	
	public String getVersionStatus()
	{
		return this.versionStatus;
	}
	
	public void setStatus(int status)
	{
		this.status = status;
	}
	
	public int getStatus()
	{
		return this.status;
	}
	
	public void setStatusDescription(String statusDescription)
	{
		this.statusDescription = statusDescription;
	}
	
	public String getStatusDescription()
	{
		return this.statusDescription;
	}
	
	public void setWorkflowStep(String step)
	{
		this.step = step;
	}
	
	public String getWorkflowStep()
	{
		return this.step;
	}
	
	public void setDate(Date date)
	{
		this.date = date;
	}
	
	public Date getDate()
	{
		return this.date;
	}
	
	public void setEditor(String editor)
	{
		this.editor = editor;
	}
	
	public String getEditor()
	{
		return this.editor;
	}
	
	public void setEditorUnit(String editorUnit)
	{
		this.editorUnit = editorUnit;
	}
	
	public String getEditorUnit()
	{
		return this.editorUnit;
	}
	
	public void setEditorOrganisation(String editorOrganisation)
	{
		this.editorOrganisation = editorOrganisation;
	}
	
	public String getEditorOrganisation()
	{
		return this.editorOrganisation;
	}	
	
	/**
	 * Raw Comparable, so the argument arrives as Object; anything other than an
	 * ExsoFormContentVersionInfo compares as 0.
	 */
	public int compareTo(Object objectToCompare)
	{
		if(objectToCompare instanceof ExsoFormContentVersionInfo)
		{
			ExsoFormContentVersionInfo versionInfoToCompare = (ExsoFormContentVersionInfo)objectToCompare;
			Date versionDate = versionInfoToCompare.getDate();
			// An undated argument returns 1 before this entry's date is looked at, so the undated
			// side sorts first.
			if(versionDate == null)
				return 1;
			
			if(this.getDate() == null)
				return -1;
			
			long thisTime = this.getDate().getTime();
			long compareTime = versionDate.getTime();
			// The earlier date gets the larger result, giving newest-first order: this at 1000 ms
			// against 2000 ms returns 1 and sorts after the newer entry; equal times take the else
			// branch and return -1.
			if(thisTime < compareTime)
			{
				return 1;
			}
			else
			{
				return -1;
			}
		}
		
		return 0;	
	}

}
