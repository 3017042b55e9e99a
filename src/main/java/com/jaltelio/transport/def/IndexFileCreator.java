/*
 * Holds the settings of an index file creator as plain fields with get and set pairs and no logic:
 * an active flag, a Datasource, a value-as-attribute flag, and strings for tags, attribute names
 * and XML prefix and suffix. Nothing here validates the fields or links them to each other, so
 * code that reads them must cope with the null and false defaults.
 */
package com.jaltelio.transport.def;

import com.jaltelio.jdbcmanager.Datasource;

/*
 * xics Indexfilecreator
 */
public class IndexFileCreator {
	
	/**
	 * Starts false, so a new creator stays inactive until setActive(true) is called.
	 */
	private boolean isActive = false;
	private Datasource datasource     = null;
	private String groupTag           = null;
	private boolean valueAsAttribute  = false;
	private String attributeName      = null;
	private String xmlPrefix          = null;
	private String xmlSuffix          = null;
	private String filenameTag        = null;
	private String filenameAttribute  = null;
  
	/**
	 * Leaves every field at its default: false for both flags, and null for the datasource and all
	 * strings.
	 */
	public IndexFileCreator() {
		
	}
	
	/**
   * @return true, wenn der IndexFileCreator aktiv ist.
   */
	public boolean getActive() {

		return isActive;

	 }
  
  /**
   * @param isActive true, wenn der IndexFileCreator aktiv sein soll.
   */
	public void setActive(boolean isActive) { 
	    
		this.isActive = isActive;	
	}

  
	public void setDatasource(Datasource datasource) {
	   
	   this.datasource = datasource;
		
	}
	
	public Datasource getDatasource() {
		return datasource;
	}

	public void setGroupTag(String groupTag) {
	   
	   this.groupTag = groupTag;
		
	}
	
	public String getGroupTag() {
		return groupTag;
	}
	
	public void setValueAsAttribute(boolean valueAsAttribute) {
	   this.valueAsAttribute = valueAsAttribute;
	}
	
	public boolean getValueAsAttribute() {
		return valueAsAttribute;
	} 
	
	public void setAttributeName(String attributeName) {
	   this.attributeName = attributeName;
	}
	
	public String getAttributeName() {
		return attributeName;
	}
	
	public void setXmlPrefix(String xmlPrefix) {
	   
	   this.xmlPrefix = xmlPrefix;
		
	}
	
	public String getXmlPrefix() {
		return xmlPrefix;
	}
	
	public void setXmlSuffix(String xmlSuffix) {
	   
	   this.xmlSuffix = xmlSuffix;
		
	}
	
	public String getXmlSuffix() {
		return xmlSuffix;
	}
	
	public void setFilenameTag(String filenameTag) {
	   
	   this.filenameTag = filenameTag;
		
	}
	
	public String getFilenameTag() {
		return filenameTag;
	}
	
	public void setFilenameAttribute(String filenameAttribute) {
	   
	   this.filenameAttribute = filenameAttribute;
		
	}
	
	public String getFilenameAttribute() {
		return filenameAttribute;
	}
}
