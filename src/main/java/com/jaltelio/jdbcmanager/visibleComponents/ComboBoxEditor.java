/*
 * Table cell editor that edits through one shared JComboBox: each edit preselects the cell's
 * current value, and a not-null flag set at construction can be read by callers.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import com.jaltelio.swingx.GUIsettings;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class ComboBoxEditor extends DefaultCellEditor
{
	JComboBox combo;
	boolean checkNotNull= false ;

  public ComboBoxEditor(JComboBox combo, boolean checkNotNull)
  {
			super(combo);
            this.combo = combo;
			this.checkNotNull= checkNotNull;
			combo.setBorder(null);
			combo.setFont(GUIsettings.getSystemFont());
  }

  public Component getTableCellEditorComponent(JTable table, Object value,
                                              boolean isSelected,
                                              int row, int column) {
		  // The same combo serves every cell, so it is enabled on each request; a value not among
		  // its items leaves the previous selection in place.
		  combo.setEnabled(true);
		  combo.setSelectedItem(value);
    return combo;
  }

  /**
   * Only reports the flag; this class never checks values for null itself.
   */
  public boolean getNotNull(){
	return checkNotNull;  
  }

}
