/*
 * Cell editor that opens a lookup window as soon as a cell starts editing, after one click. The
 * window sits just below the edited row, spans from the edited column's left edge to the table's
 * right edge, and is at least 280 by 200 pixels. If the window reports Ok, the first value of its
 * selection fills the text field; otherwise the cell's value does. Stop and cancel notify this
 * editor's own listener list and then dispose the window.
 */
package com.jaltelio.swingx;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;

public class LookupEditor extends DefaultCellEditor {
	protected Object edValue;
	protected JTextField textfield = new JTextField();
	/**
	 * Static, so every LookupEditor shares the most recently opened window, and stop or cancel on
	 * any instance disposes that one.
	 */
	protected static JLookupWindow window;
	/**
	 * Listeners are kept here instead of in the superclass list, and only the fire methods below
	 * notify them.
	 */
	protected transient Vector listeners = new Vector();
      
	public LookupEditor(JTextField textfield) {
		super(textfield);
		setClickCountToStart(1);
	}

	public Component getTableCellEditorComponent(JTable jT_Lookup, Object value,boolean isSelected,int row, int column) {
		// Reads the cell's model value, which may be null.
		String.valueOf(jT_Lookup.getValueAt(row,column));

		textfield.setBorder(null);
        textfield.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));      
		// The result is cast to String when shown, so the lookup window and the original value
		// must both deliver strings or null.
		edValue = Lookup(jT_Lookup, value,isSelected,row,column);
		textfield.setText((String)edValue);        
		

		return textfield;
	}

	public Object getCellEditorValue()      {
		return textfield.getText();
	}

	static Object Lookup(JTable jT_Lookup, Object value,boolean isSelected,int row,int column){

		Point p=jT_Lookup.getLocationOnScreen();
		int nX=(int)p.getX();
		int nY=(int)p.getY();
		int nWidth=jT_Lookup.getWidth();
		// Offset to the bottom of the edited row, assuming equal row heights, e.g. height 20 and
		// row 2 give 60.
		int nPlusY=jT_Lookup.getRowHeight()*(row+1);
          TableColumn tablecolumn=jT_Lookup.getColumn(jT_Lookup.getColumnName(column));

 		int n=jT_Lookup.getColumnCount();
		int nPlusX=0;
		// Sums the widths from the edited column to the last. Example: table width 600, six
		// columns of 100 and column 4 give 200, so the window's left edge is at nX+400, the left
		// edge of column 4.
		for (int i=column;i<n;i++){
			tablecolumn=jT_Lookup.getColumn(jT_Lookup.getColumnName(i));
			nPlusX=nPlusX+tablecolumn.getWidth();
		}

		MyFrame frame = new MyFrame();
		window = new JLookupWindow(frame,"",false,"");
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		toolkit.getScreenSize();
		window.setLocation(nX+nWidth-nPlusX,nY+nPlusY);
		// The window is at least 280 pixels wide and always 200 high.
		if (nPlusX>280) {
			window.setSize(nPlusX,200);
		} 
		else {
			window.setSize(280,200);
		}
		window.show();

		if(window.getOk()) {
			// Only the first entry of the selection is returned.
			return (window.getSelectedValue(0));
		}
		return (value);
	}


	public void addCellEditorListener(CellEditorListener cel)
	{
		listeners.addElement(cel);
	}

	public void removeCellEditorListener(CellEditorListener cel)
	{
		listeners.removeElement(cel);
	}

	public void cancelCellEditing()
	{
		fireEditingCancelled();
	}
	public boolean stopCellEditing()
	{
		fireEditingStopped();
		return true;
	}

	protected void fireEditingCancelled()
	{
		ChangeEvent ce = new ChangeEvent(this);
		// Listeners are notified in reverse order of registration, last added first.
		for(int i = listeners.size()-1; i >= 0; i--)
		{
			((CellEditorListener)listeners.elementAt(i)).editingCanceled(ce);
		}
		// The window is disposed after the listeners run; any exception here, such as a null
		// window when none was opened yet, is printed and ignored.
		try {
			window.dispose();
		} catch (Exception ignore) {
			System.out.println(ignore.getMessage());
		}
	}
	public void fireEditingStopped()
	{
		ChangeEvent ce = new ChangeEvent(this);
		for(int i = listeners.size()-1; i >= 0; i--)
		{
			((CellEditorListener)listeners.elementAt(i)).editingStopped(ce);
		}
		try {
			window.dispose();
		} catch (Exception ignore) {
			System.out.println(ignore.getMessage());
		} 
	}
} //Klasse
