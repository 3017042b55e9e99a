package com.jaltelio.swingx.treeTable;

import javax.swing.tree.TreeModel;

/**
 * Extends TreeModel with column access, so each tree node supplies one row of cells and the column
 * index selects the cell.
 */
public interface TreeTableModel extends TreeModel {
    /**
     * @return the number of columns.
     */
    public int getColumnCount();

    /**
     * @return the name of the column.
     */
    public String getColumnName(int column);

    /**
     * @return the class of the column
     */
    public Class getColumnClass(int column);

    /**
     * @return the value of the node's column.
     */
    public Object getValueAt(Object node, int column);

    /**
     * True if the cell at node and column is editable.
     */
    public boolean isCellEditable(Object node, int column);

    /**
     * Sets the value for the node at column to aValue.
     */
    public void setValueAt(Object aValue, Object node, int column);
}
