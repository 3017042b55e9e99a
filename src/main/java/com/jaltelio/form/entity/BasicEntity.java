/*
 * Holds the persistence fields that every class generated by EntityFactory inherits: a Morphia @Id
 * ObjectId, a UUID, and creation and last-edit dates, each with a plain setter and getter. Nothing
 * here assigns the UID or the dates, so callers must set them.
 */
package com.jaltelio.form.entity;

import com.jaltelio.flow.utilities.MongoObjectIDSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;

public class BasicEntity implements Serializable {
    
	private static final long serialVersionUID = 1L;

	/**
	 * Morphia maps this field to the stored document's _id key.
	 */
	@Id
	private ObjectId id;
    
	private UUID uid = null;
	private Date creationDate = null;
	private Date lastEditDate = null;

	/**
	 * Both _id accessors are annotated so that Jackson writes the ObjectId through
	 * MongoObjectIDSerializer.
	 */
	@JsonSerialize(using=MongoObjectIDSerializer.class)
	public void set_id(ObjectId id) {
		this.id = id;
	}

	@JsonSerialize(using=MongoObjectIDSerializer.class)
	public ObjectId get_id() {
		return this.id;
	}
	
	public void setUID(UUID uid) {
		this.uid = uid;
	}
	
	public UUID getUID() {
		return this.uid;
	}
	
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	
	public Date getCreationDate() {
		return this.creationDate;
	}
	
	public void setLastEditDate(Date lastEditDate) {
		this.lastEditDate = lastEditDate;
	}
	
	public Date getLastEditDate() {
		return this.lastEditDate;
	}
}
