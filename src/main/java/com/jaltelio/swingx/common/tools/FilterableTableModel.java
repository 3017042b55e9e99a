package com.jaltelio.swingx.common.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Wraps a DefaultTableModel and shows only the rows matching a per-column filter.
 */
public class FilterableTableModel extends DefaultTableModel
{
	/**
	 * Holds the full data; the rows of this model are a filtered copy of it.
	 */
	private DefaultTableModel innerTableModel;
	/**
	 * Maps a column index to the exact string that a row's cell must equal.
	 */
	private Map<Integer,String> filter;
	
	public FilterableTableModel(DefaultTableModel tableModel)
	{
		SetTableModel(tableModel);
	}
	
	public void SetTableModel(DefaultTableModel tableModel)
	{
		this.innerTableModel = tableModel;
		
		//core table
		Object[] columns = new Object[innerTableModel.getColumnCount()];
		for (int i = 0; i < columns.length;i++)
		{
			columns[i] = innerTableModel.getColumnName(i);
		}
		// The column identifiers must be set first, because the next line passes this field back
		// in.
		super.setColumnIdentifiers(columns);
		// Only the outer row list is copied, so removing rows here leaves the wrapped model's rows
		// in place. The row Vectors themselves are shared.
		super.setDataVector(new Vector<Vector>(innerTableModel.getDataVector()), columnIdentifiers);
		
		//activate filter
		filter = new HashMap<>();
	}
	
	public int filterColName(Map<String,String> filterMap)
	{
		if (filterMap == null)
		{
			// A null map clears every filter.
			return filterColId(null);
		}
		
		Map<Integer,String> filter = new HashMap<>();
		
		for (Map.Entry<String,String> set : filterMap.entrySet())
		{
			if (set.getKey() == null)
				continue;
				
			// Unknown names give -1 and are skipped instead of failing.
			int col = findColumn(set.getKey());
			if (col < 0)
				continue;
			
			filter.put(col, set.getValue());
		}
		
		return filterColId(filter);
	}
	
	public int filterColId(Map<Integer,String> filterMap)
	{
		//recover copy data
		super.setDataVector(new Vector<Vector>(innerTableModel.getDataVector()), columnIdentifiers);
		// The caller's map is kept, not copied. addFilter and removeFilter later change that same
		// map.
		filter = filterMap == null? new HashMap<>() : filterMap;

		if (filterMap == null)
			return getRowCount();
		
		List<Integer> rowsToDelete = new ArrayList<>();
		for (Map.Entry<Integer, String> set : filterMap.entrySet())
		{
			int i = 0;
			for (Object row : getDataVector())
			{
				// Cells are compared by toString(), so filtered cells must be non-null. A null
				// filter value matches no row.
				if (!((Vector<?>)row).get(set.getKey()).toString().equals(set.getValue()))
				{
					// A row that fails several filters is listed once; a duplicate index would
					// delete an extra row after the shift.
					if (!rowsToDelete.contains(i))
						rowsToDelete.add(i);
				}
				i++;
			}
		}
		
		//delete from the bottom up so the remaining indices stay valid
		Collections.sort(rowsToDelete, new Comparator<Integer>() {
			public int compare(Integer o1, Integer o2) {
				// The list is sorted in descending order. With 5 rows, deleting index 1 and then
				// index 3 would remove the original row 4 instead of row 3.
				return o2 - o1;
			}
		});
		
		for (Integer toDelete : rowsToDelete)
		{
			super.removeRow(toDelete);
		}
		
		return getRowCount();
	}
	
	public int addFilter(Integer columnId, String value)
	{
		// Out-of-range indices leave the filter unchanged. This includes the -1 that findColumn
		// returns for an unknown name.
		if (columnId >= getColumnCount() || columnId < 0)
			 return getRowCount();
		
		filter.put(columnId, value);
		return filterColId(filter);
	}
	
	public int addFilter(String columnName, String value)
	{
		return addFilter(innerTableModel.findColumn(columnName), value);
	}
	
	public void clearFilter()
	{
		filterColId(null);
	}
	
	public int removeFilter(Integer columnId)
	{
		if (columnId >= getColumnCount() || columnId < 0)
			 return getRowCount();
		
		// Removing a column that has no filter still runs the filter again.
		filter.remove(columnId);
		return filterColId(filter);
	}
	
	public int removeFilter(String columnName)
	{
		return removeFilter(innerTableModel.findColumn(columnName));
	}

	/** Bypasses the filter; changes are not applied to the wrapped model. **/
	@Override
	@Deprecated
    public void addColumn(Object columnName)
    {
        super.addColumn(columnName);
    }
	
	/** Bypasses the filter; changes are not applied to the wrapped model. **/
	@SuppressWarnings("rawtypes")
	@Override
	@Deprecated
	public void addColumn(Object columnName, Object[] columnData) {
		super.addColumn(columnName, columnData);
	}
	
	/** Bypasses the filter; changes are not applied to the wrapped model. **/
	@SuppressWarnings("rawtypes")
	@Override
	@Deprecated
	public void addColumn(Object columnName, Vector columnData) {
		super.addColumn(columnName, columnData);
	}
	
	/** Bypasses the filter; changes are not applied to the wrapped model. **/
	@Override
	@Deprecated
	public void addRow(Object[] rowData) {
		super.addRow(rowData);
	}
	
	/** Bypasses the filter; changes are not applied to the wrapped model. **/
	@SuppressWarnings("rawtypes")
	@Override
	@Deprecated
	public void addRow(Vector rowData) {
		super.addRow(rowData);
	}
	
	/** Bypasses the filter; changes are not applied to the wrapped model. **/
    @Override
    @Deprecated
    public void removeRow(int row)
    {
        super.removeRow(row);
    }
    
	/** Bypasses the filter; changes are not applied to the wrapped model. **/
    @Override
    @Deprecated
	public void setColumnCount(int columnCount) {
		super.setColumnCount(columnCount);
	}
    
	/** Bypasses the filter; changes are not applied to the wrapped model. **/
    @Override
    @Deprecated
	public void setColumnIdentifiers(Object[] newIdentifiers) {
		super.setColumnIdentifiers(newIdentifiers);
	}
    
	/** Bypasses the filter; changes are not applied to the wrapped model. **/
    @SuppressWarnings("rawtypes")
	@Override
    @Deprecated
	public void setColumnIdentifiers(Vector columnIdentifiers) {
		super.setColumnIdentifiers(columnIdentifiers);
	}
    
	/** Bypasses the filter; changes are not applied to the wrapped model. **/
    @Override
    @Deprecated
	public void setDataVector(Object[][] dataVector, Object[] columnIdentifiers) {
		super.setDataVector(dataVector, columnIdentifiers);
	}
    
	/** Bypasses the filter; changes are not applied to the wrapped model. **/
    @SuppressWarnings("rawtypes")
	@Override
    @Deprecated
	public void setDataVector(Vector dataVector, Vector columnIdentifiers) {
		super.setDataVector(dataVector, columnIdentifiers);
	}

	/** Bypasses the filter; changes are not applied to the wrapped model. **/
    @Override
    @Deprecated
	public void setNumRows(int rowCount) {
		super.setNumRows(rowCount);
	}
    
	/** Bypasses the filter; changes are not applied to the wrapped model. **/
    @Override
    @Deprecated
	public void setRowCount(int rowCount) {
		super.setRowCount(rowCount);
	}
    
    /** Bypasses the filter; changes are not applied to the wrapped model. **/
    @Override
    @Deprecated
	public void setValueAt(Object aValue, int row, int column) {
		super.setValueAt(aValue, row, column);
	}
}
