/*
 * A text-field cell editor for tables. getTableCellEditorComponent loads the cell value as text,
 * records the row's lock state, resets the change flag and returns itself. Navigation keys, Enter
 * and Tab end editing, and Escape cancels it; both notify the registered CellEditorListeners, last
 * registered first. fireEditingStopped first rewrites the text of date fields into dd.MM.yyyy.
 * valueChanged records whether a non-navigation key was pressed since editing began, and Alt+N
 * asks the TableFormElement, if set, to add an empty row.
 */
package com.jaltelio.form.view.components.raw;

import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.form.view.components.TableFormElement;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

public class FormTableEditor extends FormTextField implements TableCellEditor {
	/**
	 * Registered editor listeners. Both fire methods walk this list from the end, so the most
	 * recently added listener hears first.
	 */
	private Vector<CellEditorListener> listeners;
	private ColorScheme            colorScheme;
    private JTable                 table                 = null;
    private int                    row                   = -1;
    private int                    column                = -1;
    private TableFormElement       tableFormElement      = null;
    private boolean                valueChanged          = false;
    private int                    rowLockColumn         = -1;
    private boolean                isLocked              = false;
	
public FormTableEditor() {
  super();
  
  listeners = new Vector<CellEditorListener>();
  colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
  this.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));
	
	addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_UP) {
				fireEditingStopped();
			}
			else if(e.getKeyCode() == KeyEvent.VK_DOWN) {
				// Down with exactly Ctrl held keeps editing; Down with no modifiers or any other
				// combination stops it.
				if(e.getModifiers() != KeyEvent.CTRL_MASK) {
					fireEditingStopped();
				}
			}
			else if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				fireEditingCancelled();
			}
			else if(e.getKeyCode() == KeyEvent.VK_TAB) {
				fireEditingStopped();
			}
			else if(e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
				fireEditingStopped();
			}
			else if(e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
				fireEditingStopped();
			}
			else if(e.getKeyCode() == KeyEvent.VK_ENTER) {
				fireEditingStopped();
			}
			else if(e.getKeyCode() == KeyEvent.VK_N && e.getModifiers() == KeyEvent.ALT_MASK) {
				if(tableFormElement != null) {
					tableFormElement.addEmptyRow();
				}
			}
			else if((e.getKeyCode() == KeyEvent.VK_DOWN) ||
					(e.getKeyCode() == KeyEvent.VK_UP)   ||
					(e.getKeyCode() == KeyEvent.VK_LEFT) ||
					(e.getKeyCode() == KeyEvent.VK_RIGHT)) {
			}
			else {
				// Every other key counts as an edit, including modifier keys such as Shift. Up and
				// Down are matched earlier, and Left and Right fall into the empty branch above.
				valueChanged = true;
			}
			
		}
	});
}

/**
 * getTableCellEditorComponent
 */
public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		if(table instanceof ExsoFormTable) {
			rowLockColumn = ((ExsoFormTable)table).getRowLockColumn();
			// A lock column of -1 means the table has none, so the lock state is left as it was.
			if(rowLockColumn > -1) {
				Object lockValue = ((DefaultTableModel)table.getModel()).getValueAt(row, rowLockColumn);
				if(lockValue != null && String.valueOf(lockValue).length() > 0) {
					isLocked = true;
				}
				else {
					isLocked = false;
				}
			}
		}
		
		this.table  = table;
		this.row    = row;
		this.column = column;
		// The text is cleared first so that a null cell shows empty instead of the previous cell's
		// text.
		this.setText(null);
		if(value != null) {
			this.setText(String.valueOf(value));
		}
		this.setBackground(colorScheme.getMouseOverBackground());
		this.setForeground(colorScheme.getMouseOverForeground());
		
		// Reset here so that valueChanged reflects only the current editing session.
		valueChanged = false;
		return this;
	}

	public void cancelCellEditing() {
		fireEditingCancelled();
	}

	public Object getCellEditorValue() {
		return this.getText();
	}

	public boolean isCellEditable(EventObject eo) {
		return this.isEditable();
	}

	public boolean shouldSelectCell(EventObject eo) {
		return true;
	}

	public boolean stopCellEditing() {
		fireEditingStopped();
		// Always reports success, so editing can never be refused here.
		return true;
		
	}

	public void addCellEditorListener(CellEditorListener cel) {
		listeners.addElement(cel);
	}

	public void removeCellEditorListener(CellEditorListener cel) {
		listeners.removeElement(cel);
	}

	protected void fireEditingCancelled() {
		ChangeEvent  ce = new ChangeEvent(this);
		int          i;
		
		for(i=listeners.size()-1; i>=0; i-- ) {
			listeners.elementAt(i).editingCanceled(ce);
		}
		// Cancelling discards the change flag; stopping does not reset it.
		valueChanged = false;
	}

	public void fireEditingStopped() {
		SimpleDateFormat dateFormat       = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat dateTimeFormat   = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		SimpleDateFormat timeFormat       = new SimpleDateFormat("HH:mm");
		
		Datafield  datafield = getDatafield();
		// For date fields the text is parsed by ElementUtilities.parseDate and, if it parses,
		// rewritten as dd.MM.yyyy. Text that does not parse is set back unchanged.
		if(datafield != null && datafield.getDataType() == Datafield.TYPE_DATE) {
			String sDate = getText();
			Date dateValue = new ElementUtilities().parseDate(sDate, datafield.getDataType());
			if(dateValue != null) {
				if(datafield.getDataType() == Datafield.TYPE_DATE) {
					sDate = dateFormat.format(dateValue);
				}
				else if(datafield.getDataType() == Datafield.TYPE_DATETIME) {
					sDate = dateTimeFormat.format(dateValue);
				}
				else if(datafield.getDataType() == Datafield.TYPE_TIME) {
					sDate = timeFormat.format(dateValue);
				}
				else {
					sDate = dateFormat.format(dateValue);
				}
			}
			this.setText(sDate);
		}

		ChangeEvent ce = new ChangeEvent(this);
		for(int i=listeners.size()-1; i>=0; i--) {
			// A failing listener is ignored so that the remaining listeners are still notified.
			try {
				listeners.elementAt(i).editingStopped(ce);
			}
			catch(Exception e) {
			}
		}
	}
	
	public void setFontSize(int nFontSize) {
		Font font = this.getFont();
		// Keeps the current family and style and changes only the size.
		this.setFont(new Font(font.getFamily(), font.getStyle(), nFontSize));
		this.repaint();
	}
	
	public void setTableFormElement(TableFormElement tableFormElement) {
		this.tableFormElement = tableFormElement;
	}
	
	public boolean getValueChanged() {
		return valueChanged;
	}
	
	public void setValueChanged(boolean valueChanged) {
		this.valueChanged = valueChanged;
	}
}
