/*
 * Describes a database write target: a name, a connection descriptor, statement text, ordered
 * column descriptors, the name of a main dataset, a remote flag and a domain. The descriptor
 * getter fills a blank descriptor name from the target name. clone builds a new item vector but
 * shares the same descriptor and column objects.
 */
package com.jaltelio.jdbcmanager;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class Datatarget implements Serializable, Cloneable {
	private String name = new String();
	private DatabaseConnectionDescriptor connectionDescriptor = new DatabaseConnectionDescriptor();
	private String statement = new String();
	/**
	 * Same rules as in Datasource: addItem skips null, and removeAllItems swaps in a new vector
	 * rather than clearing the old one.
	 */
	private Vector<DBColumnDescriptor> items = new Vector<DBColumnDescriptor>();
	private String mainDatasetName = null;
	private boolean isRemote = false;
	private String exsoFlowDomain = null;
	
	public void setName(String sName) {
		name = sName;
	}
	
	public String getName() {
		return name;
	}
	
	public void setMainDatasetName(String sMainDatasetName) {
		mainDatasetName = sMainDatasetName;
	}	
	
	public String getMainDatasetName() {
		return mainDatasetName;
	}
	
	public void setConnectionSet(DatabaseConnectionDescriptor _connectionDescriptor) {
		this.connectionDescriptor = _connectionDescriptor;
	}
	
	public DatabaseConnectionDescriptor getConnectionDescriptor() {
		// Fills a null or empty descriptor name from this target's name, which changes the shared
		// descriptor object.
		if (connectionDescriptor.getName() == null  ||  connectionDescriptor.getName().length() == 0) connectionDescriptor.setName(getName());
		return connectionDescriptor;
	}
	
	public void setStatement(String sStatement) {
		statement = sStatement;
	}
	
	public String getStatement() {
		return statement;
	}
	
	/**
	 * Unlike Datasource, no embedded or remote suffix is added.
	 */
	public String toString() {
		return this.name;
	}
	
	public void removeAllItems() {
		items = new Vector<DBColumnDescriptor>();
	}
	
	public void addItem(DBColumnDescriptor item) {
		if (items == null) {
			removeAllItems();
		}
		if (item != null) {
			this.items.addElement(item);
		}
	}
	
	public Vector<DBColumnDescriptor> getItems() {
		return items;
	}
	
	public void setIsRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}

	public boolean getIsRemote() {
		return isRemote;
	}
	
	public void setExsoFlowDomain( String exsoFlowDomain ) {
		this.exsoFlowDomain = exsoFlowDomain;
	}

	public String getExsoFlowDomain() {
		return exsoFlowDomain;
	}
	
	public Object clone() {
		
		Datatarget dtClone = new Datatarget();
		
		dtClone.setName(this.getName());
		dtClone.setMainDatasetName(this.getMainDatasetName());
		// Goes through the getter, so the blank-name fill-in happens before the descriptor is
		// shared with the clone.
		dtClone.setConnectionSet(this.getConnectionDescriptor());
		dtClone.setStatement(this.getStatement());
		Vector<DBColumnDescriptor> allItems = this.getItems();
		Iterator<DBColumnDescriptor> itemIterator = allItems.iterator();
		while (itemIterator.hasNext()) {
			DBColumnDescriptor columnDescriptor = itemIterator.next();
			dtClone.addItem(columnDescriptor);
		}
		dtClone.setIsRemote(getIsRemote());
		dtClone.setExsoFlowDomain( this.getExsoFlowDomain() );
		
		return dtClone;
	}

}
