package com.jaltelio.form.model.workflow;

import com.jaltelio.flow.utilities.MongoObjectIDSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;
import org.mongodb.morphia.annotations.Indexed;

/**
 * Favourite folders for one user, found by the indexed cn field.
 */
public class FavoriteFolders {
	// list of favorite folders for the user
	
	@Id
	private ObjectId _id;
	
	private ArrayList <ObjectId> foldersList = new ArrayList <ObjectId> ();
	
	@Indexed
	private String cn = null;
	
	
    public void setCN (String cn) {
    	this.cn = cn;
    }
	
	public String getCN () {
		return this.cn;
	}
	
	
	@JsonSerialize (using=MongoObjectIDSerializer.class)
	// add a folderobject to the favorite folder list
	public void addFolder (ObjectId folderId) {
		// Duplicates are allowed; removeFolder drops only the first match.
		this.foldersList.add(folderId);
	}
	
	// remove a folderObjectId from the favoritefolder list
	@JsonSerialize (using=MongoObjectIDSerializer.class)
	public void removeFolder (ObjectId folderId) {
		this.foldersList.remove(folderId);
	}
	
	
	public ArrayList<ObjectId> getFavoriteFolders () {
		return this.foldersList;
	}
}
