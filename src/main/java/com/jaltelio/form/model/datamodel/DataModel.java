/*
 * Maps a tree of DataModelEntry nodes under one root, persisted as a Morphia entity with a MongoDB
 * ObjectId alongside a separate UUID. Lookups walk the tree depth first through each entry's live
 * child list, either by object to find the parent that contains it or by a name that may carry a
 * leading group part. Datagroups and datafields are collected by the entry type each node reports.
 * addDatafield places a field under the group named in its datagroup string, falling back to the
 * root, and notifyChildrenAboutNewName rewrites that string after a group is renamed.
 */
package com.jaltelio.form.model.datamodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;

@Entity
public class DataModel implements Serializable {
	/**
	 * Morphia maps this field to the MongoDB document id; the UUID below is kept apart from it.
	 */
	@Id
	private ObjectId _id;
	
	private DataModelEntry root							= null;
	private UUID uid									= null;

	public DataModel() {
	}

	public void setUID(UUID uid) {
		this.uid = uid;
	}
	
	public UUID getUID() {
		return this.uid;
	}
	
	public void setRootEntry(DataModelEntry root) {
		this.root = root;
	}

	public DataModelEntry getRootEntry() {
		return this.root;
	}
	
	/**
	 * The root itself is never checked as a child, so passing the root, or an entry outside the
	 * tree, gives null.
	 */
	public DataModelEntry getParent(DataModelEntry childEntry) {
		return findEntry(this.getRootEntry(), childEntry, null);
	}
	
	/**
	 * Returns the same thing as getParent, the entry that contains searchEntry rather than
	 * searchEntry itself.
	 */
	public DataModelEntry findEntry(DataModelEntry searchEntry) {
		return findEntry(this.getRootEntry(), searchEntry, null);
	}

	// Returns the parent entry that contains searchEntry
	private DataModelEntry findEntry(DataModelEntry parentEntry, DataModelEntry searchEntry, DataModelEntry foundEntry) {
		// Once a match is set, every deeper call returns at once, so the first match in
		// depth-first order wins.
		if (foundEntry != null) {
			return foundEntry;
		}

		ArrayList<DataModelEntry> children = parentEntry.getEntries();

		Iterator<DataModelEntry> childrenIterator = children.iterator();
		while (childrenIterator.hasNext()) {
			DataModelEntry tempEntry = childrenIterator.next();

			// Children are matched with equals; Datafield and DataModelEntry do not override it,
			// so for them this is an identity check.
			if (tempEntry.equals(searchEntry)) {
				foundEntry = parentEntry;
			}

			foundEntry = findEntry(tempEntry, searchEntry, foundEntry);
		}

		return foundEntry;
	}
	
	/**
	 * Leading dots are stripped first, so "..Invoice.Total" is searched as "Invoice.Total".
	 */
	public DataModelEntry findEntryByName(String name) {
		while (name.startsWith(".")) name = name.substring(1);
		
		return findEntryByName(this.getRootEntry(), name, null);
	}
	
	private DataModelEntry findEntryByName(DataModelEntry parentEntry, String searchName, DataModelEntry foundEntry) {
		if (foundEntry != null) {
			return foundEntry;
		}
		
		String groupName = new String();
		String fullName = searchName;
		// Only the first dot splits: "a.b.c" gives group "a" and child name "b.c".
		int nIndex = searchName.indexOf(".");
		if (nIndex > -1) {
			groupName = searchName.substring(0, nIndex);
			searchName = searchName.substring(nIndex + 1);
		}

		ArrayList<DataModelEntry> children = parentEntry.getEntries();

		Iterator<DataModelEntry> childrenIterator = children.iterator();
		while (childrenIterator.hasNext()) {
			DataModelEntry tempEntry = childrenIterator.next();

			// Child names match case-sensitively, while the group part is compared to the parent's
			// name ignoring case; with no group part, the first child with that name anywhere in
			// the tree is taken.
			if (tempEntry.getName().equals(searchName)) {
				if (groupName.length() == 0) {
					foundEntry = tempEntry;
				}
				else
				if (parentEntry.getName().equalsIgnoreCase(groupName)) {
					foundEntry = tempEntry;
				}
			}

			// The full, unsplit name is passed down so that each level splits it again against its
			// own children.
			foundEntry = findEntryByName(tempEntry, fullName, foundEntry);
		}

		return foundEntry;
	}

	/**
	 * The root is included when it is itself a datagroup, followed by every datagroup below it in
	 * depth-first order.
	 */
	public ArrayList<DataModelEntry> getDatagroups() {
		ArrayList<DataModelEntry> datagroups = new ArrayList<DataModelEntry>();

		DataModelEntry rootEntry = this.getRootEntry();
		if (rootEntry.getType() == DataModelEntry.TYPE_DATAGROUP) {
			datagroups.add(rootEntry);
		}
		fillDatagroups(rootEntry, datagroups);

		return datagroups;
	}

	private void fillDatagroups(DataModelEntry parentEntry, ArrayList<DataModelEntry> datagroups) {
		if (parentEntry == null) return;
		if (datagroups == null) return;

		ArrayList<DataModelEntry> children = parentEntry.getEntries();

		Iterator<DataModelEntry> childrenIterator = children.iterator();
		while (childrenIterator.hasNext()) {
			DataModelEntry tempEntry = childrenIterator.next();

			if (tempEntry.getType() == DataModelEntry.TYPE_DATAGROUP) {
				datagroups.add(tempEntry);
			}

			fillDatagroups(tempEntry, datagroups);
		}
	}

	public ArrayList<Datafield> getDatafields() {
		ArrayList<Datafield> datafields = new ArrayList<Datafield>();
		fillDatafields(this.getRootEntry(), datafields);
		return datafields;
	}

	/**
	 * The root is never added, only its descendants; entries typed as datafields are cast to
	 * Datafield.
	 */
	private void fillDatafields(DataModelEntry parentEntry, ArrayList<Datafield> datafields) {
		ArrayList<DataModelEntry> children = parentEntry.getEntries();

		Iterator<DataModelEntry> childrenIterator = children.iterator();
		while (childrenIterator.hasNext()) {
			DataModelEntry tempEntry = childrenIterator.next();

			if (tempEntry.getType() == DataModelEntry.TYPE_DATAFIELD) {
				datafields.add((Datafield)tempEntry);
			}

			fillDatafields(tempEntry, datafields);
		}
	}

	/**
	 * Example: a field with datagroup "Order" goes under the first entry named "Order"; an empty
	 * or null group, a name that matches nothing, or an exception during lookup puts it under the
	 * root.
	 */
	public void addDatafield(Datafield datafield) throws Exception {
		String datagroupName = datafield.getDatagroup();
		if ((datagroupName == null) || (datagroupName.length() == 0)) {
			this.getRootEntry().addEntry(datafield);
		}
		else {
			DataModelEntry parentEntry = null;
			try {
				parentEntry = findEntryByName(datagroupName);
				if (parentEntry != null) {
					parentEntry.addEntry(datafield);
				} else {
					this.getRootEntry().addEntry(datafield);
				}
			}
			catch (Exception ex) {
				// An exception thrown by the root's addEntry here is not caught and leaves the
				// method.
				this.getRootEntry().addEntry(datafield);
			}
		}
	}

	/**
	 * Precondition: the field must lie below the root, because the parent found is used without a
	 * null check.
	 */
	public void removeDatafield(Datafield datafield) {
		DataModelEntry parentEntry = getParent(datafield);
		parentEntry.removeEntry(datafield);
	}

	/**
	 * Rebuilds the full datafield list on each call, so the cost grows with the tree size.
	 */
	public int getDatafieldCount() {
		return getDatafields().size();
	}

	/**
	 * Only direct datafield children of a datagroup are updated, to the group's current name;
	 * fields in nested groups keep their datagroup string.
	 */
	public void notifyChildrenAboutNewName(DataModelEntry parentEntry) {
		String newName = parentEntry.getName();
		
		ArrayList<DataModelEntry> children = parentEntry.getEntries();

		Iterator<DataModelEntry> childrenIterator = children.iterator();
		while (childrenIterator.hasNext()) {
			DataModelEntry tempEntry = childrenIterator.next();

			if (parentEntry.getType() == DataModelEntry.TYPE_DATAGROUP) {
				if (tempEntry.getType() == DataModelEntry.TYPE_DATAFIELD) {
					Datafield tempField = (Datafield)tempEntry;
					tempField.setDatagroup(newName);
				}
			}
		}
	}
}
