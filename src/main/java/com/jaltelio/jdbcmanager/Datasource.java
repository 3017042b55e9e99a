/*
 * Describes a database-backed data source: a name, an optional schema, a connection descriptor,
 * query text, an ordered list of column descriptors and an optional synchronize column. It also
 * carries flags for local caching and for embedded and remote use, plus fetched rows if any.
 * Instances are serializable, and clone gives a copy whose column list can be changed without
 * touching the original's.
 */
package com.jaltelio.jdbcmanager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class Datasource implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1L;
	private String name = new String();
	private String schemaName = null;
	private DatabaseConnectionDescriptor connectionDescriptor = new DatabaseConnectionDescriptor();
	private String query = new String();
	/**
	 * Holds column descriptors in order. addItem skips null, and removeAllItems swaps in a new
	 * empty vector instead of clearing, so a vector obtained earlier from getItems keeps its old
	 * contents.
	 */
	private Vector<DBColumnDescriptor> items = new Vector<DBColumnDescriptor>();
	private boolean localCache = false;
	/**
	 * Set independently of items; setSynchronizeItem does not require the descriptor to be in that
	 * list.
	 */
	private DBColumnDescriptor synchronizeItem = null;
	private boolean isEmbedded = false;
	private boolean isRemote = false;
	/**
	 * Fetched rows, one Object array per row; null until setData is called.
	 */
	private ArrayList<Object[]> data = null;
	private String exsoFlowDomain = null;
	
	
	public Datasource() {}
	
	
	public void setName(String sName) {
		name = sName;
	}
	
	public String getName() {
		return name;
	}
	
	public void setSchemaName(String sSchemaName) {
		schemaName = sSchemaName;
	}
	
	public String getSchemaName() {
		return schemaName;
	}
	
	public void setConnectionSet(DatabaseConnectionDescriptor _connectionDescriptor) {
		this.connectionDescriptor = _connectionDescriptor;
	}
	
	public DatabaseConnectionDescriptor getConnectionDescriptor() {
		// Side effect: a descriptor with a null or empty name takes this data source's name, so
		// this getter (also called by clone) may rename a descriptor that other objects share.
		if (connectionDescriptor.getName() == null  ||  connectionDescriptor.getName().length() == 0) connectionDescriptor.setName(getName());
		return connectionDescriptor;
	}
	
	public void setQuery(String sQuery) {
		query = sQuery;
	}
	
	public String getQuery() {
		return query;
	}   
	
	public String toString() {
		
		String stringValue = this.name;
		// Embedded wins when both flags are set, e.g. "Orders (embedded)".
		if (this.getIsEmbedded()) {
			stringValue += " (embedded)";
		}
		else if (this.getIsRemote()) {
			stringValue += " (remote)";
		}
		return stringValue;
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
	
	public void setLocalCache(boolean bLocalCache) {
		localCache = bLocalCache;
	}
	
	public boolean getLocalCache() {
		return localCache;
	}
	
	public void setIsEmbedded(boolean bIsEmbedded) {
		isEmbedded = bIsEmbedded;
	}
	
	public boolean getIsEmbedded() {
		return isEmbedded;
	}
	
	public void setIsRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}

	public boolean getIsRemote() {
		return isRemote;
	}
	
	public void setSynchronizeItem(DBColumnDescriptor _synchronizeItem) {
		synchronizeItem = _synchronizeItem;
	}
	
	public DBColumnDescriptor getSynchronizeItem() {
		return synchronizeItem;
	}
	
	public void setData(ArrayList<Object[]> data) {
		this.data = data;
	}
	
	public ArrayList<Object[]> getData() {
		return data;
	}


	public void setExsoFlowDomain( String exsoFlowDomain ) {
		this.exsoFlowDomain = exsoFlowDomain;
	}

	public String getExsoFlowDomain() {
		return exsoFlowDomain;
	}
	
	
	/**
	 * Only the item list is new; the connection descriptor, items, synchronize item and data rows
	 * are shared with the original. isRemote is copied into the clone as well.
	 */
	public Object clone() {
		
		Datasource dsClone = new Datasource();
		
		dsClone.setName(this.getName());
		dsClone.setSchemaName(this.getSchemaName());
		// Goes through the getter, so a blank descriptor name is filled in before the descriptor
		// is shared with the clone.
		dsClone.setConnectionSet(this.getConnectionDescriptor());
		dsClone.setQuery(this.getQuery());
		dsClone.setLocalCache(this.getLocalCache());
		dsClone.setIsEmbedded(this.getIsEmbedded());
		dsClone.setIsRemote(this.getIsRemote());
		dsClone.setSynchronizeItem(this.getSynchronizeItem());
		Vector<DBColumnDescriptor> itemsVector = this.getItems();
		Iterator<DBColumnDescriptor> itemsIterator = itemsVector.iterator();
		while ( itemsIterator.hasNext() ) {
			DBColumnDescriptor columnDescriptor = itemsIterator.next();
			dsClone.addItem( columnDescriptor );
		}
		dsClone.setData(this.getData());
		dsClone.setExsoFlowDomain( this.getExsoFlowDomain() );
		
		return dsClone;
	}
	
}
