/*
 * Mouse listener for a row header table. A click in a column's check box strip toggles that
 * header's check box and copies the new state to every non-reference column header of a second
 * reference table. Header renderers in both tables must be SplitColumnHeaderDecorator instances;
 * otherwise the cast fails and ErrorHandler shows the error. Both tables are repainted afterwards.
 */
package com.jaltelio.form.view.components.raw;

import com.jaltelio.swingx.ErrorHandler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SplitTableRowHeaderMouseAdapter extends MouseAdapter {
	private JTable table;
	private JTable referenceTable;
	
	public SplitTableRowHeaderMouseAdapter() {
	}
	
	public SplitTableRowHeaderMouseAdapter(JTable table, JTable referenceTable) {
		this.table = table;
		this.referenceTable = referenceTable;
	}
	
  public void mouseExited(MouseEvent e) {
  }
  
  public void mouseClicked(MouseEvent e) {
      TableColumnModel tcm = table.getColumnModel(); 
      int vc = tcm.getColumnIndexAtX(e.getX()); 
      TableColumn     column   = tcm.getColumn(vc);
      try {
      	SplitColumnHeaderDecorator headerDecorator = (SplitColumnHeaderDecorator)column.getHeaderRenderer();
      	// check whether click in checkbox area
      	int nX = headerDecorator.getX();
      	// The hit zone runs from the column's left edge to 20 pixels right of it, inclusive.
      	if ((e.getPoint().x>=nX) && (e.getPoint().x<=(nX+20))) {
      		headerDecorator.setCheckBoxValue(!headerDecorator.getCheckBoxValue());
      		// set "value" header
      		TableColumnModel columnModel = referenceTable.getColumnModel();      		
      		for (int col = 0; col<columnModel.getColumnCount(); col++) {
	      		TableColumn refColumn  = columnModel.getColumn(col);
	      		SplitColumnHeaderDecorator header = (SplitColumnHeaderDecorator)refColumn.getHeaderRenderer();
	      		// Reference columns keep their forced-off hidden check box; all other headers
	      		// follow the clicked one.
	      		if (!header.getReference())
	      			header.setCheckBoxValue(headerDecorator.getCheckBoxValue());
	      	}
      		// The reference table's header is repainted here because its check boxes changed
      		// without a click on it.
      		referenceTable.getTableHeader().repaint();
      	}
      } catch (Exception ignore) {
        new ErrorHandler(ignore).show();
      }
  
      try {
        table.repaint();
        table.getTableHeader().repaint();
      } catch (Exception ignore) { }    
  }
}
