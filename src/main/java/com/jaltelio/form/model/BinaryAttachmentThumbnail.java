/*
 * Ties a list of rendered images to an attachment through its UID string, as a Morphia-mapped
 * entity whose ObjectId field carries @Id as its MongoDB identifier.
 */
package com.jaltelio.form.model;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;

public class BinaryAttachmentThumbnail
{
	@Id private ObjectId _id;
	private String attachmentUID							= null;
	/**
	 * Null until setImageList is called; the setter stores the given list itself, so later changes
	 * to that list show here.
	 */
	private ArrayList<BufferedImage> imageList				= null;
	
	public void set_id(final ObjectId objectId)
	{
		this._id = objectId;
	}
	
	public ObjectId get_id()
	{
		return this._id;
	}
	
	public void setAttachmentUID(final String attachmentUID)
	{
		this.attachmentUID = attachmentUID;
	}
	
	public String getAttachmentUID()
	{
		return this.attachmentUID;
	}
	
	public void setImageList(final ArrayList<BufferedImage> imageList)
	{
		this.imageList = imageList;
	}
	
	public ArrayList<BufferedImage> getImageList()
	{
		return this.imageList;
	}
}
