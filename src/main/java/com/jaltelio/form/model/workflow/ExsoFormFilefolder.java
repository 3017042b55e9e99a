package com.jaltelio.form.model.workflow;

import java.util.ArrayList;

import org.bson.types.ObjectId;

/**
 * Filefolder node in a tree of folders; children are held as objects, while the parent is only
 * referenced by its ObjectId.
 */
public class ExsoFormFilefolder extends ExsoFormFolderObject {
	private ArrayList <String> entrys = new ArrayList<String>();
	private ArrayList <ExsoFormFilefolder> childs = new ArrayList<ExsoFormFilefolder>();
	private ObjectId parent = null;
	private String owner = "";
	
	
	
	
     public ArrayList<String> getDistribution() {
		return distribution;
	}


	public void setDistribution(ArrayList<String> distribution) {
		this.distribution = distribution;
	}


	private ArrayList <String> distribution = new ArrayList<String>();
	private String folderDescription = null;
     
     
	
	
	
	/**
	 * Every constructor runs this one first, so a filefolder always starts as TYPE_FILEFOLDER with
	 * the cabinet icons.
	 */
	public ExsoFormFilefolder () {
		this.setFolderType(TYPE_FILEFOLDER);
		this.setFolderClosedIcon("cabinet.svg");
		this.setFolderOpenIcon("cabinet_open.svg");
	}
	
	
	public ExsoFormFilefolder (String name) {
		this ();
		this.setFolderName(name);
	}
	
	
	public ExsoFormFilefolder (String name, ObjectId parent) {
		this ();
		this.setFolderName(name);
		// A null parent leaves the folder at the top level.
		this.parent = parent;
	}
	
	


	/**
	 * @return the entrys
	 */
	public ArrayList<String> getEntrys() {
		return entrys;
	}

	/**
	 * @param entrys the entrys to set
	 */
	public void setEntrys(ArrayList<String> entrys) {
		this.entrys = entrys;
	}
	
	
	/**
	 * @return the childs
	 */
	public ArrayList<ExsoFormFilefolder> getChilds() {
		return childs;
	}


	/**
	 * @param childs the childs to set
	 */
	public void setChilds(ArrayList<ExsoFormFilefolder> childs) {
		this.childs = childs;
	}
	
	
	/**
	 * @return the parent
	 */
	public ObjectId getParent() {
		return parent;
	}


	/**
	 * @param parent the parent to set
	 */
	public void setParent(ObjectId parent) {
		this.parent = parent;
	}
	
	
	public void addChild (ExsoFormFilefolder child) {
		childs.add(child);
	}
	
	
	public void removeChild (ExsoFormFilefolder child) {
		childs.remove(child);
	}
	
	
	/**
	 * Duplicates are not checked; removeEntry drops only the first match.
	 */
	public void addEntry (String uID) {
		entrys.add(uID);
	}
	
	
	public void removeEntry (String child) {
		entrys.remove(child);
	}
	
	/**
	 * @param owner - the owner of this filefolder
	 */
	public void setOwner (String owner) {
		this.owner = owner;
	}
	
	
	/**
	 * @return the owner of this filefolder object
	 */
	public String getOwner () {
		return this.owner;
	}
	
     /**
      * Overridden because this class keeps its own folderDescription field, which hides the one in
      * the base class.
      */
     @Override
     public String getFolderDescription() {
		return folderDescription;
	}
	
    /**
     * @param folderDescription - the folder description (optional)
     */
    @Override
    public void setFolderDescription (String folderDescription) {
    	this.folderDescription = folderDescription;
    }
	
	
	/**
	 * Recursive, depth first: this folder's entries come first, then each child's in list order.
	 * Duplicates are kept. A null child list throws, unlike a null entry list.
	 */
	public ArrayList<String> getAllEntrysWithChilds () {
		// collect into a copy so this folder's own entry list stays unchanged
		ArrayList<String> entrys = new ArrayList<String>();
		// setEntrys can store null, so the entry list is guarded here.
		if (this.getEntrys() != null) {
			entrys.addAll(this.getEntrys());
		}
		
		for (ExsoFormFilefolder child : this.getChilds()) {
			ArrayList<String> entrysTmp = child.getAllEntrysWithChilds();
			entrys.addAll(entrysTmp);
		}
		
		
		return entrys;
	}
	
}
