/*
 * Morphia entity tying a content UID and an instance string to an int color. The no-argument
 * constructor leaves both strings null and the color 0, and the three-argument one fills all
 * three.
 */
package com.jaltelio.form.model.workflow;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;

@Entity
public class ContentMarker
{
	private ObjectId _id;
	private String contentUID = null;
	private String instance = null;
	private int color = 0;
	
	public ContentMarker()
	{
		
	}
	
	public ContentMarker(String contentUID, String instance, int color)
	{
		this.contentUID = contentUID;
		this.instance = instance;
		this.color = color;
	}
	
	public void setContentUID(String contentUID)
	{
		this.contentUID = contentUID;
	}
	
	public String getContentUID()
	{
		return this.contentUID;
	}
	
	public void setInstance(String instance)
	{
		this.instance = instance;
	}
	
	public String getInstance()
	{
		return this.instance;
	}

	public void setColor(int color)
	{
		this.color = color;
	}
	
	public int getColor()
	{
		return this.color;
	}
}
