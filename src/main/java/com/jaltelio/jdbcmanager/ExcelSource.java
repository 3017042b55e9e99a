/*
 * Holds the settings for reading an Excel sheet as a data source. These are a name, schema, main
 * dataset name, column descriptors, header-row settings, a stop keyword with its column, and a
 * list of constants. It only stores the values and does no reading itself.
 */
package com.jaltelio.jdbcmanager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Klasse zum Speichern von Dateneigenschaften von Excel-Dateien.
 */

public class ExcelSource implements Serializable {
	
	private String name = new String();
	private String schemaName = null;
	private String mainDatasetName = null;
	/**
	 * Kept separately from numberOfHeadlines; this class does not derive either one from the
	 * other.
	 */
	private boolean headlines = false;
	/**
	 * Unlike Datasource, addItem accepts null here. removeAllItems clears this vector in place,
	 * which also empties any vector passed in through setItems or taken from getItems.
	 */
	private Vector<DBColumnDescriptor> itemsVector = new Vector<DBColumnDescriptor>();
	private int numberOfHeadlines = 0;
	private String stopKeyword = null;
	private int stopKeywordColumn = 0;
	/**
	 * Starts as null, so getConstants returns null rather than an empty list.
	 */
	private ArrayList<ExcelReaderConstant> constants = null;
	
	
	public ExcelSource() {}
	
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
	
	public void setMainDatasetName(String sMainDatasetName) {
		mainDatasetName = sMainDatasetName;
	}	
	
	public String getMainDatasetName() {
		return mainDatasetName;
	}
	
	public void removeAllItems() {
		itemsVector.clear();
	}
	
	public void addItem(DBColumnDescriptor item) {
		if (itemsVector == null) {
			itemsVector = new Vector<DBColumnDescriptor>();
		}
		itemsVector.add(item);
	}
	
	public Vector<DBColumnDescriptor> getItems() {
		return itemsVector;
	}
	
	public void setItems(Vector<DBColumnDescriptor> newItemsVector ) {
		itemsVector = newItemsVector;
	}	
	
	public String toString() {
		return name;
	}	
	
	public void setHeadlines(boolean _headlines) {
		headlines = _headlines;
	}
	
	public boolean getHeadlines() {
		return headlines;
	}	

	public int getNumberOfHeadlines() {
		return numberOfHeadlines;
	}
	
	public String getStopKeyword() {
		return stopKeyword;
	}
	
	public int getStopKeywordColumn() {
		return stopKeywordColumn;
	}
	
	public ArrayList<ExcelReaderConstant> getConstants() {
		return constants;
	}
}
