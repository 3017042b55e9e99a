package com.jaltelio.form.utilities;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

/**
 * 
 * Class to store template related information. Objects of
 * this class must be registered with the TemplateLibrary class
 * so they can be persistent through sessions.
 *
 */

public class TemplateLibraryEntry implements Serializable, Cloneable
{
	/**
	 * The name of the template.
	 */
	private String sTemplateName = new String();
	
	/**
	 * The URL of the template.
	 */
	private String sTemplateURL = new String();
	
	/**
	 * The local file name of the template.
	 */
	private String sFilename = new String();
	
	/**
	 * The major version of the template.
	 */
	private int nMajorVersion = 0;
	
	/**
	 * The minor version of the template.
	 */
	private int nMinorVersion = 0;
	
	/**
	 * The unique ID of the template.
	 */
	private UUID templateUID = null;
	
	/**
	 * The unique ID of the data model of the template.
	 */
	private UUID dataModelUID = null;
	
	/**
	 * The column width properties of the template.
	 */
	private Hashtable<String, Vector<Integer>> columnWidthHashtable = new Hashtable<String, Vector<Integer>>();
	
	/**
	 * The timestamp of the current version of the template.
	 */
	private Date templateTimestamp = null;
	
	/**
	 * The domain this template belongs to.
	 */
	private String domainName = null;
	
	/**
	 * The filename of the icon related to this template.
	 */
	private String iconFilename = null;
	
	/**
	 * Stores the major and minor version numbers of the template.
	 * 
	 * @param nMajorVersion The major version.
	 * @param nMinorVersion The minor version.
	 */
	public void setVersion(int nMajorVersion, int nMinorVersion)
	{
		// No range check is made; versions are kept exactly as given.
		this.nMajorVersion = nMajorVersion;
		this.nMinorVersion = nMinorVersion;
	}
	
	/**
	 * Returns the major version of the template.
	 * 
	 * @return The major version of the template.
	 */
	public int getMajorVersion()
	{
		return nMajorVersion;
	}
	
	/**
	 * Returns the minor version number of the template.
	 * 
	 * @return The minor version number.
	 */
	public int getMinorVersion()
	{
		return nMinorVersion;
	}
	
	/**
	 * Sets the name of the template.
	 * 
	 * @param sTemplateName The name of the template.
	 */
	public void setTemplateName(String sTemplateName)
	{
		this.sTemplateName = sTemplateName;
	}
	
	/**
	 * Returns the name of the template.
	 * 
	 * @return The name of the template.
	 */
	public String getTemplateName()
	{
		return sTemplateName;
	}
	
	/**
	 * Sets the URL of the template.
	 * 
	 * @param sTemplateURL The URL of the template.
	 */
	public void setTemplateURL(String sTemplateURL)
	{
		this.sTemplateURL = sTemplateURL;
	}
	
	/**
	 * Returns the URL of the template.
	 * 
	 * @return The URL of the template.
	 */
	public String getTemplateURL()
	{
		return sTemplateURL;
	}
	
	/**
	 * Sets the filename of the template.
	 * 
	 * @param sFilename The filename of the template.
	 */
	public void setFilename(String sFilename)
	{
		this.sFilename = sFilename;
	}
	
	/**
	 * Returns the filename of the template.
	 * 
	 * @return The filename of the template.
	 */
	public String getFilename()
	{
		return sFilename;
	}
	
	/**
	 * Sets the UID of the template.
	 * 
	 * @param templateUID The template UID.
	 */
	public void setTemplateUID(UUID templateUID)
	{
		this.templateUID = templateUID;
	}
	
	/**
	 * Returns the UID of the template.
	 * 
	 * @return The template UID.
	 */
	public UUID getTemplateUID()
	{
		return templateUID;
	}
	
	/**
	 * Sets the UID of the data model referred by the template.
	 * 
	 * @param dataModelUID The UID of the data model the template refers.
	 */
	public void setDataModelUID(UUID dataModelUID)
	{
		this.dataModelUID = dataModelUID;
	}
	
	/**
	 * Returns the UID of the data model referred by the template.
	 * 
	 * @return The UID of the data model referred by the template.
	 */
	public UUID getDataModelUID()
	{
		return dataModelUID;
	}
	
	/**
	 * Sets the column width of a column vector for table with tableName.
	 * 
	 * @param tableName The name of the table.
	 * @param columnVector The column width properties.
	 */
	public void setColumnWidth(String tableName, Vector<Integer> columnVector)
	{
		// Replaces any widths already stored for this table name; the vector is stored as given,
		// not copied.
		columnWidthHashtable.put(tableName, columnVector);
	}
	
	/**
	 * Returns the column width of a table with tableName.
	 * 
	 * @param tableName The name of the table.
	 * @return The column width of the table.
	 */
	public Vector<Integer> getColumnWidth(String tableName)
	{
		// Returns null for a table with no stored widths.
		return columnWidthHashtable.get(tableName);
	}
	
	/**
	 * Sets the column width of all the tables by their name.
	 * 
	 * @param columnWidthHashtable The column width of the tables in the template.
	 */
	public void setColumnWidthHashtable(Hashtable<String, Vector<Integer>> columnWidthHashtable)
	{
		// The given table is stored as is, so later changes by the caller show through this entry;
		// passing null makes setColumnWidth and getColumnWidth throw.
		this.columnWidthHashtable = columnWidthHashtable;
	}
	
	/**
	 * Returns the column width of all tables by their name.
	 * 
	 * @return The column width of the tables in the template.
	 */
	public Hashtable<String, Vector<Integer>> getColumnWidthHashtable()
	{
		return columnWidthHashtable;
	}
	
	/**
	 * Stores the time stamp of the template.
	 * 
	 * @param templateTimestamp The time stamp of the template.
	 */
	public void setTemplateTimestamp(Date templateTimestamp)
	{
		this.templateTimestamp = templateTimestamp;
	}
	
	/**
	 * Returns the time stamp of the template.
	 * 
	 * @return The time stamp of the template.
	 */
	public Date getTemplateTimestamp()
	{
		return templateTimestamp;
	}
	
	/**
	 * Stores the domain name the template belongs to.
	 * 
	 * @param domainName The domain name the template belongs to.
	 */
	public void setDomain(String domainName)
	{
		this.domainName = domainName;
	}
	
	/**
	 * Returns the domain the template belongs to.
	 * 
	 * @return The domain the template belongs to.
	 */
	public String getDomain()
	{
		return domainName;
	}
	
	/**
	 * Stores the filename of the icon related to this template.
	 * 
	 * @param iconFilename The filename of the icon related to the template.
	 */
	public void setIconFilename(String iconFilename)
	{
		this.iconFilename = iconFilename;
	}
	
	/**
	 * Returns the filename of the icon related to this template.
	 * 
	 * @return The filename of the icon related to this template.
	 */
	public String getIconFilename()
	{
		return iconFilename;
	}
	
	/**
	 * Returns a copy of the template library entry.
	 * 
	 * @return A copy of the template library entry.
	 */
	@SuppressWarnings("unchecked")
	public Object clone()
	{
		// The copy is built through setters instead of super.clone(), so every new field must also
		// be copied here by hand.
		TemplateLibraryEntry entry = new TemplateLibraryEntry();
		entry.setTemplateName(this.getTemplateName());
		entry.setTemplateURL(this.getTemplateURL());
		entry.setFilename(this.getFilename());
		entry.setVersion(this.getMajorVersion(), this.getMinorVersion());
		// UUIDs are immutable, so sharing them between the copy and the original is harmless.
		entry.setTemplateUID(this.getTemplateUID());
		entry.setDataModelUID(this.getDataModelUID());
		// The Date is shared, not copied, so mutating it through one entry changes the other.
		entry.setTemplateTimestamp(this.getTemplateTimestamp());
		// The table is cloned so width changes per table on the copy do not touch the original,
		// but the Vector values are shared between both entries.
		entry.setColumnWidthHashtable((Hashtable<String, Vector<Integer>>)this.columnWidthHashtable.clone());
		entry.setDomain(this.getDomain());
		entry.setIconFilename(this.getIconFilename());
		
		return entry;
	}
}
