/*
 * Holds the rows of one datasource result in memory and walks them with a row cursor. The
 * constructor maps each column name to its position and each position to a type code taken from
 * the column descriptor. The typed getters use that code to decide how a cell is cast or which
 * default is returned. Rows are appended with addRow, and next must move the cursor onto a row
 * before any getter is called.
 */
package com.jaltelio.form.model;

import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Dataset implements Serializable
{
	private static final long serialVersionUID 		= 1L;
	
	private Datasource datasource 					= null;
	private Vector<Vector<Object>> allValues		= new Vector<Vector<Object>>();
	private Hashtable<String,Integer> indexes		= new Hashtable<String,Integer>();
	private Hashtable<Integer,Integer> datatypes	= new Hashtable<Integer,Integer>();
	/**
	 * -1 means before the first row; every getter reads allValues at this index, so calling one
	 * straight after construction or reset throws ArrayIndexOutOfBoundsException.
	 */
	private int selectedRow							= -1;

	public Dataset(Datasource ds)
	{
		datasource 					= ds;

		Vector<DBColumnDescriptor> items	= ds.getItems();
		Iterator<DBColumnDescriptor> iItems	= items.iterator();
		int index							= 0;

		while(iItems.hasNext())
		{
			DBColumnDescriptor columnDescriptor 	= iItems.next();

			// A repeated column name keeps only the position of its last occurrence.
			indexes.put(columnDescriptor.getName(), new Integer(index));
			
			datatypes.put(new Integer(index), new Integer(columnDescriptor.getDataTypeForValidatedTextField()));
			
			index++;
		}
	}

	public Datasource getDatasource()
	{
		return datasource;
	}
	
	public boolean contains(String itemName)
	{
		if(indexes.containsKey(itemName))
			return true;
		
		return false;
	}

	public String getColumnName(int nIndex)
	{
		if(datasource == null)
			return null;
		
		DBColumnDescriptor columnDescriptor	= datasource.getItems().get(nIndex);

		return columnDescriptor.getName();
	}
	
	public boolean next()
	{
		// With 3 rows the cursor goes -1, 0, 1, 2; the fourth call returns false and the cursor
		// stays on 2.
		if(selectedRow<allValues.size()-1)
		{
			selectedRow++;
			
			return true;
		}
		
		return false;
	}
	
	public boolean recent()
	{
		// Stops at row 0 and never returns to -1, so reset is the only way to get back before the
		// first row.
		if(selectedRow>0)
		{
			selectedRow--;
			
			return true;
		}

		return false;
	}
	
	public void reset()
	{
		selectedRow	= -1;
	}
	
	public int getValuesCount()
	{	
		return allValues.size();
	}

	public void addRow(Vector<Object> newRow)
	{
		allValues.addElement(newRow);
	}

	public Object getValue(int nIndex)
	{
		Object value						= null;
		Vector<Object> actualValue 			= allValues.get(selectedRow);

		int nType 							= datatypes.get(new Integer(nIndex)).intValue();

		try
		{
			// A cell whose object does not match its column type raises ClassCastException, which
			// is caught below and the raw object returned instead. Other types become a String, a
			// null cell turning into "null".
			if(nType==Datafield.TYPE_NUMBER)
				value 			= ((Integer)actualValue.get(nIndex));
			else if(nType==Datafield.TYPE_BIGDECIMAL || nType == Datafield.TYPE_COMPUTED_DECIMAL)
				value 			= ((BigDecimal)actualValue.get(nIndex));
			else if(nType==Datafield.TYPE_DATE || nType == Datafield.TYPE_DATETIME || nType == Datafield.TYPE_TIME)
				value 			= ((Date)actualValue.get(nIndex));
			else if(nType==Datafield.TYPE_STRING) 
				value 			= ((String)actualValue.get(nIndex));
			else
				value			= String.valueOf(actualValue.get(nIndex));
		}
		catch(Exception e)
		{
			value 			= actualValue.get(nIndex);
		}

		return value;
	}

	public Object getValue(String sName)
	{
		// An unknown name yields null here and a NullPointerException on unboxing; contains can
		// check the name first.
		Integer nIndex						= indexes.get(sName);

		return getValue(nIndex.intValue());
	}


	public String getString(int nIndex)
	{
		return String.valueOf(getValue(nIndex));
	}

	public String getString(String sName)
	{
		return String.valueOf(getValue(sName));
	}

	public int getInt(int nIndex)
	{
		int nType					= datatypes.get(new Integer(nIndex)).intValue();
		int nValue					= -1;
		
		// Columns not of TYPE_NUMBER return -1 instead of failing; a null cell in a TYPE_NUMBER
		// column throws NullPointerException on unboxing.
		if(nType==Datafield.TYPE_NUMBER)
		{
			Integer iValue			= (Integer)getValue(nIndex);
			
			nValue					= iValue.intValue();
		}
		
		return nValue;
	}

	public int getInt(String sName)
	{
		Integer nIndex						= indexes.get(sName);

		return getInt(nIndex.intValue());
	}

	
	public BigDecimal getBigDecimal(int nIndex)
	{
		int nType							= datatypes.get(new Integer(nIndex)).intValue();
		BigDecimal decValue					= new BigDecimal("0.00");
		
		// Only TYPE_BIGDECIMAL is read; every other column, TYPE_COMPUTED_DECIMAL included,
		// returns 0.00.
		if(nType==Datafield.TYPE_BIGDECIMAL)
		{
			decValue	= (BigDecimal)getValue(nIndex);
		}
		
		return decValue;
	}

	public BigDecimal getBigDecimal(String sName)
	{
		Integer nIndex						= indexes.get(sName);

		return getBigDecimal(nIndex.intValue());
	}
	
	
	public Date getDate(int nIndex)
	{
		int nType							= datatypes.get(new Integer(nIndex)).intValue();
		Date dValue							= new Date(0);
		
		// Only TYPE_DATE is read; datetime, time and all other columns return the epoch, new
		// Date(0).
		if(nType==Datafield.TYPE_DATE)
		{
			dValue	= (Date)getValue(nIndex);
		}
		
		return dValue;
	}

	public Date getDate(String sName)
	{
		Integer nIndex						= indexes.get(sName);

		return getDate(nIndex.intValue());
	}
	
	public Dataset getRow(int nRow)
	{
		Dataset newDataset	= new Dataset(datasource);
		
		// The new Dataset has the same column maps but holds a shallow clone of row nRow only, and
		// its cursor starts at -1, so next must be called before reading.
		newDataset.addRow((Vector<Object>)allValues.get(nRow).clone());

		return newDataset;
	}
	
	public int getRowCount()
	{
		return allValues.size();
	}
}
