/*
 * Holds an import/export definition persisted as a Morphia entity: a tree of ImExportDataEntry
 * nodes under one root, a name, file types, custom string options and an ImExportTypeInterface
 * that does the actual conversion. Tree queries walk down from the root recursively and
 * depth-first to find parents, entries by dotted name, data groups and data fields, and
 * updateEntry swaps in a node located by its UID. importDataWithoutFormData first builds an empty
 * XML skeleton from a DataModel and then, like importData and exportData, hands the document to
 * the import/export type, so that type must be set before any of the three is called.
 */
package com.jaltelio.form.imexport;

import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.Datafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Entity
public class ImExportDataModel implements Serializable
{
	@Id private ObjectId _id;
	private ImExportDataEntry root = null;
	private UUID uid = null;
	/**
	 * Set by the recursive updateEntry helper so that every level's loop stops once the
	 * replacement is made; reset at the start of each public updateEntry call.
	 */
	private boolean updateEntryFound = false;
	private String name = new String();
	private String fileTypes = new String();
	private ImExportTypeInterface imExportType = null;
	private Map<String, String> customOptions = new HashMap<String, String>();
	
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setUID(UUID uid)
	{
		this.uid = uid;
	}

	public UUID getUID()
	{
		return uid;
	}
	
	public ImExportTypeInterface getImExportType()
	{
		return imExportType;
	}

	public void setImExportType(ImExportTypeInterface imExportType)
	{
		this.imExportType = imExportType;
	}

	public ImExportDataModel()
	{
		
	}
	
	public void setRootEntry(ImExportDataEntry root)
	{
		this.root = root;
	}
	
	public ImExportDataEntry getRootEntry()
	{
		return root; 
	}
	
	public ImExportDataEntry getParent(ImExportDataEntry childEntry) throws Exception 
	{
		return findEntry(getRootEntry(), childEntry, null);
	}
	
	/**
	 * Returns the parent of searchEntry, not the entry itself, because it runs the same search as
	 * getParent.
	 */
	public ImExportDataEntry findEntry(ImExportDataEntry searchEntry) throws Exception 
	{
		return findEntry(getRootEntry(), searchEntry, null);
	}
	
	/**
	 * Each custom-option accessor recreates an empty map when the field is null, so callers never
	 * receive null.
	 */
	public Map<String, String> getCustomOptions()
	{
		if(customOptions == null)
			customOptions = new HashMap<String, String>();
		return customOptions;
	}
	
	/**
	 * Returns an empty string for an absent key; a key stored with a null value still returns
	 * null, because containsKey is true for it.
	 */
	public String getCustomOptions(String key)
	{
		if(customOptions == null)
			customOptions = new HashMap<String, String>();

		if(customOptions.containsKey(key))
			return customOptions.get(key);
		else
			return new String();
	}

	public void setCustomOption(String key, String value)
	{
		if(customOptions == null)
			customOptions = new HashMap<String, String>();

		customOptions.put(key, value);
	}
	
	/**
	 * A null argument is replaced by an empty map, so this setter never leaves the field null.
	 */
	public void setCustomOptions(Map<String, String> customOptions)
	{
		if(customOptions == null)
			customOptions = new HashMap<String, String>();
		this.customOptions = customOptions;
	}

	/**
	 * Replaces the descendant whose UID equals uid with newEntry and reports whether one was
	 * found. The root itself is never compared, and root must be set. Each child is checked first
	 * and then its subtree through the helper, and the search stops at the first match.
	 */
	public boolean updateEntry(String uid, ImExportDataEntry newEntry)  throws Exception 
	{
		updateEntryFound = false;
		
		ImExportDataEntry tmpRoot = root;
		ArrayList<ImExportDataEntry> entries = tmpRoot.getEntries();
		for(ImExportDataEntry entry: entries) 
		{
			if(entry.getUID().equals(uid))
			{
				// ArrayList.set does not change the list's size, so replacing an element inside
				// the for-each loop does not disturb its iterator, and the break follows at once.
				root.getEntries().set(root.getEntries().indexOf(entry), newEntry);
				root = tmpRoot;
				updateEntryFound = true;
				break;
			}
			else
			{
				if(entry.getEntries() == null)
					continue;
				
				root.getEntries().get(root.getEntries().indexOf(entry)).setEntries(updateEntry(uid, newEntry, entry.getEntries()));
				if(updateEntryFound)
					break;
			}
		} //for
		
		return updateEntryFound;
	}
	
	/**
	 * Recursive part of updateEntry over one child list. It returns the same list it was given,
	 * possibly now holding newEntry, and sets updateEntryFound so that the callers up the stack
	 * break too.
	 */
	private ArrayList<ImExportDataEntry> updateEntry(String uid, ImExportDataEntry newEntry, ArrayList<ImExportDataEntry> childs)  throws Exception 
	{
		for(ImExportDataEntry entry: childs) 
		{
			if(entry.getUID().equals(uid))
			{
				childs.set(childs.indexOf(entry), newEntry);
				updateEntryFound = true;
				break;
			}
			else
			{
				if(entry.getEntries() == null)
					continue;
				
				ImExportDataEntry childEntry = childs.get(childs.indexOf(entry));
				childEntry.setEntries(updateEntry(uid, newEntry, entry.getEntries()));
				if(updateEntryFound)
					break;
			}
		} //for
		
		return childs;
	}

	// Returns the parent entry of searchEntry, or null if it is not in the tree
	private ImExportDataEntry findEntry(ImExportDataEntry parentEntry, ImExportDataEntry searchEntry, ImExportDataEntry foundEntry) throws Exception 
	{
		// Once a parent has been found, each further recursive call returns it without searching.
		if(foundEntry != null)
			return foundEntry;
		
		ArrayList<ImExportDataEntry> children = parentEntry.getEntries();
    	Iterator<ImExportDataEntry> childrenIterator = children.iterator();
    	while(childrenIterator.hasNext())
    	{
			ImExportDataEntry tempEntry = childrenIterator.next();
			if(tempEntry.equals(searchEntry))
			{
				// A match records the parent, not tempEntry; if searchEntry is the root, nothing
				// matches and the result is null.
				foundEntry = parentEntry;
			}
			foundEntry = findEntry(tempEntry, searchEntry, foundEntry);
    	} // while
		
		return foundEntry;
	}
	
	/**
	 * Search for entry by name
	 */
	public ImExportDataEntry findEntryByName(String name) throws Exception 
	{
		// Leading dots are dropped, so ".address.street" is searched as "address.street".
		while(name.startsWith("."))
			name = name.substring(1);
		
		return findEntryByName(getRootEntry(), name, null);
	}
	
	/**
	 * Only the first dot splits the path. "address.street" finds a child named "street" whose
	 * parent's name equals "address" ignoring case, while the child's name must match exactly. For
	 * "a.b.c" the group is "a" and the child name must be "b.c". The full dotted name is passed
	 * unchanged to each subtree.
	 */
	private ImExportDataEntry findEntryByName(ImExportDataEntry parentEntry, String searchName, ImExportDataEntry foundEntry) throws Exception 
	{
		if(foundEntry != null)
			return foundEntry;
		
		String groupName = new String();
		
		int nIndex = searchName.indexOf(".");
		if(nIndex > -1)
		{
			groupName = searchName.substring(0, nIndex);
			searchName = searchName.substring(nIndex+1);
		}
		
		ArrayList<ImExportDataEntry> children = parentEntry.getEntries();
    	Iterator<ImExportDataEntry> childrenIterator = children.iterator();
    	while(childrenIterator.hasNext())
    	{
			ImExportDataEntry tempEntry = childrenIterator.next();
			if(tempEntry.getName().equals(searchName))
			{
				if(groupName.length() == 0)
				{
					foundEntry = tempEntry;
				}
				else
				{
					if(parentEntry.getName().equalsIgnoreCase(groupName))
						foundEntry = tempEntry;
				}
			}
			foundEntry = findEntryByName(tempEntry, groupName.length() == 0 ? searchName : groupName + "." + searchName, foundEntry);
    	} // while
		
		return foundEntry;
	}
	
	/**
	 * The root counts if it is a data group, followed by every data-group descendant in
	 * depth-first preorder.
	 */
	public ArrayList<ImExportDataEntry> getDatagroups() throws Exception
	{
		ArrayList<ImExportDataEntry> datagroups = new ArrayList<ImExportDataEntry>();
		ImExportDataEntry rootEntry = getRootEntry();
		if(rootEntry.getType() == ImExportDataEntry.TYPE_DATAGROUP)
			datagroups.add(rootEntry);
		
		fillDatagroups(rootEntry, datagroups);
		return datagroups;
	}
	
	private void fillDatagroups(ImExportDataEntry parentEntry, ArrayList<ImExportDataEntry> datagroups) throws Exception
	{
		if(parentEntry == null || datagroups == null)
			return;
		
		ArrayList<ImExportDataEntry> children = parentEntry.getEntries();
    	Iterator<ImExportDataEntry> childrenIterator = children.iterator();
    	while(childrenIterator.hasNext())
    	{
			ImExportDataEntry tempEntry = childrenIterator.next();
			if(tempEntry.getType() == ImExportDataEntry.TYPE_DATAGROUP)
			{
				datagroups.add(tempEntry);
			}
			fillDatagroups(tempEntry, datagroups);
    	}
	}
	
	/**
	 * Unlike getDatagroups, this never includes the root, even if the root is a data field;
	 * descendants come in depth-first preorder.
	 */
	public ArrayList<ImExportDataEntry> getDatafields() throws Exception
	{
		ArrayList<ImExportDataEntry> datafields = new ArrayList<ImExportDataEntry>();
		fillDatafields(getRootEntry(), datafields);
		return datafields;
	}
	
	private void fillDatafields(ImExportDataEntry parentEntry, ArrayList<ImExportDataEntry> datafields) throws Exception
	{
		ArrayList<ImExportDataEntry> children = parentEntry.getEntries();
    	Iterator<ImExportDataEntry> childrenIterator = children.iterator();
    	while(childrenIterator.hasNext())
    	{
			ImExportDataEntry tempEntry = childrenIterator.next();
			if(tempEntry.getType() == ImExportDataEntry.TYPE_DATAFIELD)
			{
				datafields.add(tempEntry);
			}
			fillDatafields(tempEntry, datafields);
    	}
	}
	
	/**
	 * Appends directly to the root entry, not to any data group.
	 */
	public void addDatafield(ImExportDataEntry datafield) throws Exception 
	{
		getRootEntry().addEntry(datafield);
	}
	
	/**
	 * datafield must lie below the root; otherwise getParent returns null and removeEntry is
	 * called on null.
	 */
	public void removeDatafield(ImExportDataEntry datafield) throws Exception 
	{
		ImExportDataEntry parentEntry = getParent(datafield);
		parentEntry.removeEntry(datafield);
	}
	
	/**
	 * Builds the full field list on each call just to count it.
	 */
	public int getDatafieldCount()throws Exception 
	{
		return getDatafields().size();
	}
	
	/**
	 * Builds an empty XML skeleton for every DataModel field before importing. A root entry "form"
	 * with fields "name" (no group) and "street" (group "address") gives ef:version > form > name,
	 * address > street, and each field element holds one empty text node.
	 */
	public Document importDataWithoutFormData(ImExportDataModel imExport, Object importData, Document doc, DataModel model, String nameSpace) throws Exception 
	{
		Element eVersion = null;
		Element eDataRoot = null;

		// An existing ef:version is reused, namely the last one; otherwise a new one is created
		// and appended to the document element, or to the document when it has none.
		NodeList versions = doc.getElementsByTagName("ef:version");
		if(versions == null || versions.getLength() == 0)
		{
			eVersion = doc.createElementNS(nameSpace, "ef:version");
			doc.adoptNode(eVersion);
			if(doc.getDocumentElement() != null)
				doc.getDocumentElement().appendChild(eVersion);
			else
				doc.appendChild(eVersion);
		}
		else
			eVersion = (Element)versions.item(versions.getLength()-1);
		
		// getElementsByTagName searches all descendants, so an element with the root's name
		// anywhere under the version is reused; group lookups below work the same way.
		if(eVersion.getElementsByTagName(model.getRootEntry().getName()) == null || eVersion.getElementsByTagName(model.getRootEntry().getName()).getLength() == 0)
		{
			eDataRoot = doc.createElement(model.getRootEntry().getName());
			eVersion.appendChild(eDataRoot);
		}
		else
			eDataRoot = (Element) eVersion.getElementsByTagName(model.getRootEntry().getName()).item(0);
		
		for (Datafield entry: model.getDatafields())
		{
			// A new element is created for every field on each call, even when one with that name
			// already exists.
			Element eValue = doc.createElement(entry.getName());
			eValue.appendChild(doc.createTextNode(""));
			
			if(entry.getDatagroup() == null || entry.getDatagroup().equals(""))
				eDataRoot.appendChild(eValue);
			else
			{
				Element group = null;
				NodeList groups = eDataRoot.getElementsByTagName(entry.getDatagroup());
				if(groups == null || groups.getLength() == 0)
				{
					group = doc.createElement(entry.getDatagroup());
					eDataRoot.appendChild(group);
				}
				else
					group = (Element) groups.item(0);
				
				group.appendChild(eValue);
			}
		} //for loop
		
		return importData(imExport, importData, doc);
	}
	
	/**
	 * Calls this model's import/export type but passes imExport through as the definition to use.
	 */
	public Document importData(ImExportDataModel imExport, Object importData, Document doc) throws Exception 
	{
		return imExportType.Import(imExport, doc, importData);
	}
	
	public Object exportData(ImExportDataModel imExport, Object exportData, Document doc) throws Exception 
	{
		return imExportType.Export(imExport, doc, exportData);
	}
	
	public String getFileTypes()
	{
		return fileTypes;
	}
	public void setFileTypes(String fileTypes)
	{
		this.fileTypes = fileTypes;
	}
}
