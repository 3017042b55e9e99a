/*
 * Keeps the field values of a form as a flat, append-only list of DatafieldValue records, next to
 * an optional DataModel. setValue always appends, so setting the same field and row twice leaves
 * two entries. Both getValues overloads scan the whole list and return a new list of matches in
 * insertion order, empty when nothing matches.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.datamodel.DataModel;

import java.util.ArrayList;
import java.util.Iterator;

public class DataController
{

	private DataModel dataModel = null;

	private ArrayList<DatafieldValue> valueList = new ArrayList<DatafieldValue>();

	public void setDataModel(DataModel dataModel)
	{
		this.dataModel = dataModel;
	}

	public DataModel getDataModel()
	{
		return dataModel;
	}

	public void setValue(String datafieldName, Object value, Object keyValue, int rowId, boolean current)
	{
		DatafieldValue datafieldValue = new DatafieldValue();
		datafieldValue.setName(datafieldName);
		datafieldValue.setValue(value);
		datafieldValue.setKeyValue(keyValue);
		datafieldValue.setRowId(rowId);
		datafieldValue.setCurrent(current);
		valueList.add(datafieldValue);
	}

	public ArrayList getValues(String datafieldName)
	{
		ArrayList<DatafieldValue> newValues = new ArrayList<DatafieldValue>();
		Iterator<DatafieldValue> allValuesIterator = valueList.iterator();
		while (allValuesIterator.hasNext())
		{
			DatafieldValue datafieldValue = allValuesIterator.next();
			if (datafieldValue.getName().equals(datafieldName))
			{
				newValues.add(datafieldValue);
			}
		}

		return newValues;
	}

	public ArrayList getValues(String datafieldName, int rowId)
	{
		ArrayList<DatafieldValue> newValues = new ArrayList<DatafieldValue>();
		Iterator<DatafieldValue> allValuesIterator = valueList.iterator();
		while (allValuesIterator.hasNext())
		{
			DatafieldValue datafieldValue = allValuesIterator.next();
			// Matches on both name and row id. For example, after values for rows 0 and 1 of field
			// amount, getValues("amount", 1) returns only the row 1 entry.
			if (datafieldValue.getName().equals(datafieldName) && datafieldValue.getRowId() == rowId)
			{
				newValues.add(datafieldValue);
			}
		}
		return newValues;
	}
}
