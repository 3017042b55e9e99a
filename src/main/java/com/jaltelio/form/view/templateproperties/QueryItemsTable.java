/*
 * Shows a datasource's result columns as editable rows with seven cells each: status, name, type
 * name, default value, format pattern, key flag and nullable flag. Rows are added through
 * insertColumnDescriptor, either from the datasource's stored items in setDatasource or, in
 * showContent, from metadata read for the query. applyKeyMarks and getColumnDescriptors turn rows
 * back into descriptor data. The first copies only key flags onto existing items; the second
 * builds new descriptors and removes rows marked ROW_DELETED. initColumns installs the column
 * editors and renderers at construction and again whenever rows are reloaded.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.view.templateproperties.ui.EmbeddedDataCellEditor;
import com.jaltelio.form.view.templateproperties.ui.QueryItemTableCellRenderer;
import com.jaltelio.form.view.ui.ParaEditor;
import com.jaltelio.form.view.ui.ParaRenderer;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DBTableDescriptor;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.swingx.CheckBoxEditor;
import com.jaltelio.swingx.CheckBoxRenderer;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.TableCellNullEditor;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.TableMouseMotionAdapter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Erzeugt eine Tabelle zur Definition von Datenstamspalten einer Datenquelle
 *
 */
public class QueryItemsTable extends JTable {

	private static final long serialVersionUID = 8223687908601950218L;
	/**
	 * Header labels; every other method addresses cells by position 0 to 6 in this order.
	 */
	private Object[] oRowNames = { "[-]", "Name", "Datentyp", "Default-Wert", "Feldformat", "Key", "Null" };
	private DefaultTableModel tableModel = new DefaultTableModel(oRowNames, 0);
	private MetaDataManager metaManager = new MetaDataManager();
	/**
	 * Set by setDatasource and read by showContent, which returns early while it is null.
	 */
	private Datasource datasource = null;
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

	/**
	 * Status codes stored in column 0: finishing an edit of the type cell sets ROW_EDITED, and
	 * getColumnDescriptors skips and removes rows holding ROW_DELETED.
	 */
	public static int ROW_NOSTATUS = 0;
	public static int ROW_INSERTED = 1;
	public static int ROW_EDITED = 2;
	public static int ROW_DELETED = 3;

	public QueryItemsTable() {
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		this.setGridColor(colorScheme.getBorderColor());
		this.setShowVerticalLines(false);
		this.setRowHeight(19);
		this.setFont(GUIsettings.getSystemFont());
		this.setModel(tableModel);
		DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
		// Single selection means getSelectedRows in deleteRows returns at most one index.
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setSelectionModel(selectionModel);
		this.initColumns();
	}

	/**
	 * Die Methode füllt die Tabelle mit den Spalten-Informationen der Datasource
	 * 
	 * @param datasource
	 *            Abfrage, fuer die Spaltendatenanzuzeigen sind.
	 * @throws Exception
	 */
	public void setDatasource(Datasource datasource) throws Exception {
		// Rows are cleared before the new datasource is stored, and the datasource is kept even
		// when it has no items, so showContent can still load columns for it.
		clear();
		this.datasource = datasource;

		if (datasource.getItems() == null || datasource.getItems().size() <= 0) { // Wenn keine Spaltendaten in der Datasource
			return;
		}

		initColumns();
		Iterator<DBColumnDescriptor> iItems = datasource.getItems().iterator();
		while (iItems.hasNext()) {
			DBColumnDescriptor columnDescriptor = iItems.next();
			insertColumnDescriptor(columnDescriptor);
		}
	}

	/**
	 * Uebernimmt die in der Tabelle gesetzten Key-Markierungen in die Spalten der Datasource.
	 * 
	 * @param datasource
	 */
	public void applyKeyMarks(Datasource datasource) {
		if (datasource.getItems() == null) {
			return;
		}
		if (tableModel.getRowCount() == 0) { // wenn Tabelle keine Zeilen hat
			return;
		}
		// For each item, every row whose name matches ignoring case sets its key flag, so with
		// duplicate names the last matching row wins; items without a matching row keep their
		// flag.
		Iterator<DBColumnDescriptor> itemIterator = datasource.getItems().iterator();
		while (itemIterator.hasNext()) {
			DBColumnDescriptor columnDescriptor = itemIterator.next();
			String columnName = columnDescriptor.getName();
			for (int row = 0; row < tableModel.getRowCount(); row++) {
				// Requires the name cell to hold a String and the key cell a Boolean, as
				// insertColumnDescriptor and insertRow put them.
				if (((String) tableModel.getValueAt(row, 1)).equalsIgnoreCase(columnName)) {
					columnDescriptor.setPrimaryKey(((Boolean) tableModel.getValueAt(row, 5)).booleanValue());
				}
			}
		}
	}

	/**
	 * Creates fresh renderers and editors for all seven column positions each time it runs; called
	 * from init, setDatasource and showContent.
	 */
	private void initColumns() {
		TableColumn column;
		TableColumnModel columnModel = this.getColumnModel();
		column = columnModel.getColumn(0);
		column.setMaxWidth(20);
		column.setCellRenderer(new QueryItemTableCellRenderer());
		column.setCellEditor(new TableCellNullEditor(new JTextField()));
		column = columnModel.getColumn(1);
		EmbeddedDataCellEditor cellEditor = new EmbeddedDataCellEditor();
		column.setCellEditor(cellEditor);

		// Zuweisen des CellEditors für Spalte 2 (Feldtyp)
		String[] sDataType = { "string", "number", "decimal", "date" };
		JComboBox jCB_DataType = new JComboBox(sDataType);
		jCB_DataType.setBorder(null);
		jCB_DataType.setFont(GUIsettings.getSystemFont());
		column = columnModel.getColumn(2);
		final ParaEditor dataTypeEditor = new ParaEditor(jCB_DataType, false);
		dataTypeEditor.addCellEditorListener(new CellEditorListener() {
			public void editingCanceled(ChangeEvent e) {
			}

			public void editingStopped(ChangeEvent e) {
				// Marks the selected row as edited when a type edit is committed; with no
				// selection (-1) nothing is marked.
				int nRow = QueryItemsTable.this.getSelectedRow();
				if (nRow >= 0) {
					tableModel.setValueAt(new Integer(ROW_EDITED), nRow, 0);
				}
			}
		});
		column.setCellEditor(dataTypeEditor);
		column.setCellRenderer(new ParaRenderer());

		column = columnModel.getColumn(3);
		EmbeddedDataCellEditor defaultValueCellEditor = new EmbeddedDataCellEditor();
		column.setCellEditor(defaultValueCellEditor);
		// Feldformat
		column = columnModel.getColumn(4);
		EmbeddedDataCellEditor formatPatternCellEditor = new EmbeddedDataCellEditor();
		column.setCellEditor(formatPatternCellEditor);
		// key (CheckBox)
		column = columnModel.getColumn(5);
		CheckBoxRenderer keyRenderer = new CheckBoxRenderer();
		column.setCellRenderer(keyRenderer);
		CheckBoxEditor keyEditor = new CheckBoxEditor(new JCheckBox());
		column.setCellEditor(keyEditor);
		column.setMaxWidth(50);
		// null
		column = columnModel.getColumn(6);
		column.setCellRenderer(new CheckBoxRenderer());
		column.setCellEditor(new CheckBoxEditor(new JCheckBox()));
		column.setMaxWidth(50);
		// Einrichten der ToolTipRenderer bzw. Mouse(Over)Listener fuer die Spaltenueberschriften
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			column = columnModel.getColumn(i);
			column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
		}
		JTableHeader header = this.getTableHeader();
		final TableMouseMotionAdapter tmma_Table1 = new TableMouseMotionAdapter(this);
		header.addMouseMotionListener(tmma_Table1);
		header.addMouseListener(new MouseAdapter() {
			public void mouseExited(MouseEvent e) {
				tmma_Table1.deselectColumns();
			}
		});
	}

	/**
	 * Holt bei Bedarf die SpaltenInformationen einer SQL-Abfrage, so dass sie anschliessend in der Tabelle angezeigt
	 * werden koennen.
	 */
	public void showContent() throws Exception {
		// The table is emptied first, even when datasource is null. Any failure is rethrown as a
		// plain Exception carrying only the message, so callers see neither the original type nor
		// its stack trace.
		try {
			DefaultTableModel defaultTableModel = ((DefaultTableModel) this.getModel());
			defaultTableModel.setRowCount(0);
			this.initColumns();
			if (datasource == null) {
				return;
			}
			// Sollen direkt die Spalten der Abfrage selbst abgefragt werden
			if (datasource.getIsRemote() == false) {
				// The stored items are removed before the query's metadata is read, so the
				// datasource ends up holding exactly the columns the query now returns.
				datasource.removeAllItems();
				DBTableDescriptor tableDescriptor = metaManager.getTableDescriptorFromQuery(datasource);
				Vector<DBColumnDescriptor> vColumns = tableDescriptor.getColumnsAsVector(false);

				Iterator<DBColumnDescriptor> iColumns = vColumns.iterator();
				while (iColumns.hasNext()) {
					DBColumnDescriptor columnDescriptor = iColumns.next();
					try {
						// A failed addItem is reported but the row is still shown, so the table
						// and the datasource's items can differ.
						datasource.addItem(columnDescriptor);
					} catch (Exception ex2) {
						new ErrorHandler(ex2).show();
					}
					this.insertColumnDescriptor(columnDescriptor);
				}
			} else { // Werden die Daten für die Abfrage aus der Hauptdatei gelesen
				// A remote datasource is not queried; its stored items are shown as they are, and
				// null items leave the table empty.
				Vector<DBColumnDescriptor> itemsVector = datasource.getItems();
				if (itemsVector == null) {
					return;
				}
				Iterator<DBColumnDescriptor> iColumns = itemsVector.iterator();
				while (iColumns.hasNext()) {
					DBColumnDescriptor columnDescriptor = iColumns.next();
					this.insertColumnDescriptor(columnDescriptor);
				}
			}
		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		}
	}

	public void insertColumnDescriptor(DBColumnDescriptor columnDescriptor) throws Exception {
		// Status 0 equals ROW_NOSTATUS.
		this.insertColumnDescriptor(columnDescriptor, 0);
	}

	/**
	 * This maps java.sql.Types to the four type names offered by the type editor. Codes 2 to 9
	 * (NUMERIC, DECIMAL, INTEGER, SMALLINT, FLOAT, REAL, DOUBLE) give "number" at scale 0 and
	 * otherwise "decimal", so DECIMAL(10,0) becomes "number" and NUMERIC(10,2) becomes "decimal".
	 * FLOAT always becomes "decimal". BIGINT and TINYINT give "number" too. Codes 91 to 99 (DATE,
	 * TIME, TIMESTAMP) give "date". Everything else, including CHAR (1) and VARCHAR (12), gives
	 * "string".
	 */
	public void insertColumnDescriptor(DBColumnDescriptor columnDescriptor, int nStatus) throws Exception {
		try {
			Object[] oNewRow = new Object[8];
			oNewRow[0] = new Integer(nStatus);
			
			oNewRow[1] = columnDescriptor.getName();
			if ((columnDescriptor.getDataType() > 1 && columnDescriptor.getDataType() < 10)
					|| columnDescriptor.getDataType() == Types.BIGINT || columnDescriptor.getDataType() == Types.TINYINT) {
				if (columnDescriptor.getScale() == 0 && columnDescriptor.getDataType() != Types.FLOAT) {
					oNewRow[2] = "number";
				} else {
					oNewRow[2] = "decimal";
				}
			} else if (columnDescriptor.getDataType() > 90 && columnDescriptor.getDataType() < 100) {
				oNewRow[2] = "date";
			} else {
				oNewRow[2] = "string";
			}
			// The default-value cell always starts empty, whatever the descriptor holds.
			oNewRow[3] = "";
			oNewRow[4] = columnDescriptor.getFormatPattern();
			// Boolean objects are needed because the checkbox cells, applyKeyMarks and
			// getColumnDescriptors cast these cells to Boolean.
			oNewRow[5] = new Boolean(columnDescriptor.isPrimaryKey());
			oNewRow[6] = new Boolean(columnDescriptor.getNullable());
			tableModel.addRow(oNewRow);
		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		}
	}

	public void insertRow() {
		// The name counts the rows already shown: with three rows the new one is named "column 4".
		// Its status cell is "" rather than an Integer, so getColumnDescriptors never treats it as
		// deleted.
		String sRow = String.valueOf(this.getRowCount() + 1);
		Object[] newRow = new Object[8];
		newRow[0] = "";
		newRow[1] = "column " + sRow;
		newRow[2] = "string";
		newRow[3] = "";
		newRow[4] = "";
		newRow[5] = new Boolean(false);
		newRow[6] = new Boolean(false);
		tableModel.addRow(newRow);
	}

	public void deleteRows() {
		int[] nRows = this.getSelectedRows();
		for (int i = 0; i < nRows.length; i++) {
			tableModel.removeRow(nRows[i]);
		}
	}

	/**
	 * Loescht alle Spalten in der Tabelle
	 */
	public void clear() {
		// Removes rows only; column editors, renderers and widths stay in place.
		DefaultTableModel defaultTableModel = (DefaultTableModel) this.getModel();
		defaultTableModel.setRowCount(0);
		this.revalidate();
	}

	/**
	 * Erzeugt eine Liste mit den Informationen aller Spalten, die in der Tabelle angezeigt werden;
	 */
	public ArrayList<DBColumnDescriptor> getColumnDescriptors() {
		ArrayList<DBColumnDescriptor> itemsList = new ArrayList<DBColumnDescriptor>();
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			Object status = tableModel.getValueAt(row, 0);
			// Deleted rows are skipped here and removed from the model only after all remaining
			// rows have been read.
			if (status != null && status instanceof Integer && ((Integer) status).intValue() == ROW_DELETED) { // Wenn Row zum Loeschen markiert ist
				continue;
			}
			DBColumnDescriptor columnDescriptor = new DBColumnDescriptor();
			
			// Spaltenname
			String columnName = (String) tableModel.getValueAt(row, 1);
			columnDescriptor.setName(columnName);
			
			// Datentyp ermitteln
			String dataType = (String) tableModel.getValueAt(row, 2);
			// Each label fixes both type codes. For example, "decimal" gives TYPE_BIGDECIMAL with
			// DECIMAL, length 20 and scale 2; a label matching none of the four leaves the type
			// fields at the descriptor's initial values.
			if (dataType.equalsIgnoreCase("string")) {
				columnDescriptor.setDataTypeForValidatedTextField(DBColumnDescriptor.TYPE_STRING);
				columnDescriptor.setDataType(Types.VARCHAR);
				columnDescriptor.setLength(255);
			} else if (dataType.equalsIgnoreCase("number")) {
				columnDescriptor.setDataTypeForValidatedTextField(DBColumnDescriptor.TYPE_NUMBER);
				columnDescriptor.setDataType(Types.INTEGER);
			} else if (dataType.equalsIgnoreCase("decimal")) {
				columnDescriptor.setDataTypeForValidatedTextField(DBColumnDescriptor.TYPE_BIGDECIMAL);
				columnDescriptor.setDataType(Types.DECIMAL);
				columnDescriptor.setLength(20);
				columnDescriptor.setScale(2);
			} else if (dataType.equalsIgnoreCase("date")) {
				// "date" uses TYPE_DATETIME for the text field but DATE as the SQL type.
				columnDescriptor.setDataTypeForValidatedTextField(DBColumnDescriptor.TYPE_DATETIME);
				columnDescriptor.setDataType(Types.DATE);
			}

			// Default-Feld
			String defaultValue = (String) tableModel.getValueAt(row, 3);
			columnDescriptor.setDefault(defaultValue);

			// Anzeigemuster
			String sFormatPattern = (String) tableModel.getValueAt(row, 4);
			columnDescriptor.setFormatPattern(sFormatPattern);
			
			// Primärschlüssel
			Boolean isKey = (Boolean) tableModel.getValueAt(row, 5);
			columnDescriptor.setPrimaryKey(isKey.booleanValue());
			
			// NULL-Felder
			Boolean isNullable = (Boolean) tableModel.getValueAt(row, 6);
			columnDescriptor.setNullable(isNullable.booleanValue());
			
			itemsList.add(columnDescriptor);
		}
		
		// Nachdem die Werte der GUI übernommen worden, suche nach möglicherweise zum Löschen markiertenn Feldern und
		// entferne diese
		ArrayList<Integer> rowsToDelete = new ArrayList<Integer>();
		// Indices are collected from the last row down, so removing each one does not shift the
		// rows still to be removed; with rows 1 and 3 marked, row 3 is removed before row 1.
		for (int row = tableModel.getRowCount(); row > 0; row--) {
			Object status = tableModel.getValueAt(row - 1, 0);
			if (status != null && status instanceof Integer && ((Integer) status).intValue() == ROW_DELETED) { // Wenn Row zum Loeschen markiert ist
				rowsToDelete.add(new Integer(row - 1));
			}
		}
		Iterator<Integer> rowIterator = rowsToDelete.iterator();
		while (rowIterator.hasNext()) {
			int rowToDelete = rowIterator.next().intValue();
			tableModel.removeRow(rowToDelete);
		}
		return itemsList;
	}
	

	/**
	 * Legt fest, ob die Namensspalte editierbar ist
	 * @param isEditable
	 */
	public void setNameColumnEditable(boolean isEditable) {
		TableColumnModel columnModel = this.getColumnModel();
		TableColumn column = columnModel.getColumn(1);
		// The cast holds because initColumns puts an EmbeddedDataCellEditor on column 1. The flag
		// applies only to the current editor instance, which the next initColumns call replaces.
		EmbeddedDataCellEditor cellEditor = (EmbeddedDataCellEditor) column.getCellEditor();
		cellEditor.setEditable(isEditable);
	}
}
