/*
 * Mouse listener for a split table's header. When a click lands within 20 pixels right of a
 * column's left edge, it toggles that column's header check box, then repaints the table and its
 * header. The column's header renderer must be a SplitColumnHeaderDecorator; a different or null
 * renderer ends in the catch, which shows the error through ErrorHandler.
 */
package com.jaltelio.form.view.components.raw;

import com.jaltelio.swingx.ErrorHandler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SplitTableMouseAdapter extends MouseAdapter {
	private JTable table;
	
	public SplitTableMouseAdapter() {
	}
	
	public SplitTableMouseAdapter(JTable table) {
		this.table = table;
	}
	
  public void mouseExited(MouseEvent e) {
  }
  
  public void mouseClicked(MouseEvent e) {
      TableColumnModel tcm = table.getColumnModel(); 
      // getColumnIndexAtX returns −1 when the click is outside all columns; such a click does
      // nothing.
      int vc = tcm.getColumnIndexAtX(e.getX()); 
      if (vc < 0) {
        return;
      }
      TableColumn     column   = tcm.getColumn(vc);
      try {
      	SplitColumnHeaderDecorator headerDecorator = (SplitColumnHeaderDecorator)column.getHeaderRenderer();
      	// check whether click in checkbox area
      	int nX = headerDecorator.getX();
      	// Example: a column starting at x 200 toggles for clicks from 200 to 220 inclusive.
      	if ((e.getPoint().x>=nX) && (e.getPoint().x<=(nX+20))) {
      		headerDecorator.setCheckBoxValue(!headerDecorator.getCheckBoxValue());
      	}
      } catch (Exception ignore) {
        new ErrorHandler(ignore).show();
      }
  
      try {
        // Any exception from repainting is ignored.
        table.repaint();
        table.getTableHeader().repaint();
      } catch (Exception ignore) { }    
  }
}
