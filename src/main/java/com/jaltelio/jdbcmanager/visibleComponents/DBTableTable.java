/*
 * Shows a database table's column definitions as an editable Swing grid and converts them back
 * into descriptors. Rows live in the DefaultTableModel modColumns, one row per column with eight
 * cells in the order of oRowDef. The JTable displays them through the SortDecorator wrapped around
 * that model. addColumn loads rows from existing DBColumnDescriptor objects, and addNewColumn
 * appends a blank VARCHAR row. fillTableDescriptorWithColumns reads every model row back into a
 * DBTableDescriptor, so the cell formats written on load, especially the "length,scale" string,
 * must match what it parses. dropSelectedColumn and clear remove rows, and the first maps the
 * sorted view row to its model row.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DBTableDescriptor;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.swingx.CheckBoxEditor;
import com.jaltelio.swingx.CheckBoxRenderer;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JTextFieldForValCelRenderer;
import com.jaltelio.swingx.JValidatedCellEditor;
import com.jaltelio.swingx.JValidatedCellRenderer;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.SortDecorator;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.TableMouseAdapter;
import com.jaltelio.swingx.TableMouseMotionAdapter;
import com.jaltelio.swingx.ValidatedValue;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The table never sees modColumns directly: reads and writes made by the code go to modColumns,
 * while the view shows decorator, which may reorder rows.
 */
public class DBTableTable extends JTable {
	// --- Daten-Modell ----------------------------------------------------
	protected Object[] oRowDef = {"Neu", "fehlt", "Name","Datentyp","Länge","Null-Werte","Default","PK"};
	/**
	 * Created with the eight header names and zero rows, so the model fixes the column count at
	 * eight; rows built by addColumn and addNewColumn must use the same index order.
	 */
	protected DefaultTableModel modColumns = new DefaultTableModel(oRowDef, 0);
	/**
	 * Wraps modColumns and is the model installed by initTable, so view row indices from
	 * getSelectedRow are decorator indices, not model indices.
	 */
	protected SortDecorator decorator = new SortDecorator(modColumns);

	// --- etc. ------------------------------------------------------------
	protected Hashtable htColumns = new Hashtable();

	/**
	 * Stored by both constructors and setCheckboxesEnables, but initTable as shown does not read
	 * it.
	 */
	protected boolean bCheckBoxes = true;

	/**
	 * Used only by fillTableDescriptorWithColumns to map type names back to type codes; the other
	 * methods create their own MetaDataManager.
	 */
	protected MetaDataManager metaManager = new MetaDataManager();

public DBTableTable() {
	// The no-argument form passes false for the checkbox flag.
	this(false);
}

public DBTableTable(boolean bCheckBoxes) {
	this.bCheckBoxes = bCheckBoxes;
	initTable();
}

/**
 * Builds the whole view in one pass: header look and listeners, single-row selection, then the
 * model, then a renderer and editor per column. The per-column setup uses fixed indices 0 to 7,
 * which exist only because setModel(decorator) has already created the columns from the eight
 * model headers.
 */
private void initTable() {
	// --- allgemein ----------------------------------------------------
	setGridColor(Color.lightGray);
	setShowVerticalLines(false);
	setFont(GUIsettings.getSystemFont());
	setRowHeight(19);

	// --- Tabellen-Kopf holen und Eigenschaften setzen ------------------------
	JTableHeader header = getTableHeader();

	header.setToolTipText("Sortieren: linke Maustaste alphanumerisch, rechte Taste numerisch, 1x Klicken = aufwärts 2x Klicken = abwärts");
	header.setFont(GUIsettings.getSystemFont());

	// One motion adapter instance is registered as a listener and also handed to the
	// TableMouseAdapter, so both header listeners work with the same object.
	TableMouseMotionAdapter tmma_this = new TableMouseMotionAdapter(this);
	header.addMouseMotionListener(tmma_this);
	header.addMouseListener(new TableMouseAdapter(this, tmma_this));

	// --- nur eine Zeile selektierbar -----------------------------------------
	setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	// --- Model setzen --------------------------------------------------------
	setModel(decorator);
	
	TableCellRenderer renderer;
	TableColumnModel tcm = getColumnModel();
	// Every header renderer is wrapped in TableCellRendererDecorator; where a column has none of
	// its own, a plain DefaultTableCellRenderer is wrapped instead.
	for(int i=0;i<tcm.getColumnCount();i++) {
		TableColumn column = tcm.getColumn(i);
		renderer = column.getHeaderRenderer();
		if (renderer !=null)
			column.setHeaderRenderer(new TableCellRendererDecorator(renderer));
		else
			column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
	}

	JCheckBox checkBox;
	CheckBoxRenderer checkBoxRenderer;
	CheckBoxEditor newEditor;
	// ****************************************************************************
	// --- 1st Column "Neu" ------------------------------------------------------
	// ****************************************************************************
	TableColumn column = tcm.getColumn(0);
	// --- Renderer initialisieren ---------------------------------------------
	checkBoxRenderer = new CheckBoxRenderer(false);
	// Both the renderer and the editor's checkbox are disabled here, so clicking a "Neu" cell does
	// not toggle the flag set by addColumn or addNewColumn.
	checkBoxRenderer.setCheckBoxEnabled(false);
	column.setCellRenderer(checkBoxRenderer);
	// --- CheckBox-Editor initialisieren --------------------------------------
	checkBox = new JCheckBox();
	checkBox.setEnabled(false);
	newEditor = new CheckBoxEditor(checkBox);
	column.setCellEditor(newEditor);
	// --- Breite setzen --------------------------------------------------------
	column.setMaxWidth(50);
	
	// ****************************************************************************
	// --- 2nd Column "fehlt" ----------------------------------------------------
	// ****************************************************************************
	column = tcm.getColumn(1);
	// --- Renderer initialisieren ---------------------------------------------
	checkBoxRenderer = new CheckBoxRenderer(false);
	// Same read-only treatment as column 0: the value written by addColumn from bExists is
	// displayed but cannot be toggled through the disabled editor checkbox.
	checkBoxRenderer.setCheckBoxEnabled(false);
	column.setCellRenderer(checkBoxRenderer);
	// --- CheckBox-Editor initialisieren --------------------------------------
	checkBox = new JCheckBox();
	checkBox.setEnabled(false);
	CheckBoxEditor missingEditor = new CheckBoxEditor(checkBox);
	column.setCellEditor(missingEditor);
	// --- Breite setzen --------------------------------------------------------
	column.setMaxWidth(50);
	
	// ****************************************************************************
	// --- 3rd Column "Name" -----------------------------------------------------
	// ****************************************************************************
	column = tcm.getColumn(2);
	// --- Cell-Editor initialisieren ----------------------------------------------
	JValidatedTextField textField = new JValidatedTextField(JValidatedTextField.TYPE_STRING,0,"");
	// The editor field has its border removed.
	textField.setBorder(null);
	JValidatedCellEditor cellEditor = new JValidatedCellEditor(textField);
	column.setCellEditor(cellEditor);
	// --- Cell-Renderer initialisieren ------------------------------------
	JTextFieldForValCelRenderer rendererTextField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
	rendererTextField.setEditable(true);
	column.setCellRenderer(new JValidatedCellRenderer(rendererTextField));

	// ****************************************************************************
	// --- 4th Column "Datentyp" -------------------------------------------------
	// ****************************************************************************
	column = tcm.getColumn(3);
	// --- CellEditor initialisieren ---------------------------------------------
	String[] sDataType = new MetaDataManager().getAllSqlTypes();
	JComboBox jCB_DataType = new JComboBox(sDataType);
	jCB_DataType.setBorder(null);
	jCB_DataType.setFont(new Font("SansSerif",Font.PLAIN,11));
	column.setCellEditor(new ComboBoxEditor(jCB_DataType,false));
	column.setCellRenderer(new ComboBoxRenderer());

	// ****************************************************************************
	// --- 5th Column "Länge" ----------------------------------------------------
	// ****************************************************************************
	column = tcm.getColumn(4);
	// --- Cell-Editor initialisieren ----------------------------------------------
	JValidatedTextField lengthTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING,0,"");
	// Unlike the name and default editors, this field does not allow blanks.
	lengthTextField.setBlanksAllowed(false);
	lengthTextField.setBorder(null);
	cellEditor = new JValidatedCellEditor(lengthTextField);
	column.setCellEditor(cellEditor);
	// --- Cell-Renderer initialisieren ------------------------------------
	JTextFieldForValCelRenderer lengthRendererTextField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_NUMBER);
	rendererTextField.setEditable(true);
	column.setCellRenderer(new JValidatedCellRenderer(lengthRendererTextField));

	// ****************************************************************************
	// --- 6th Column "Null-Werte" -----------------------------------------------
	// ****************************************************************************
	column = tcm.getColumn(5);
	// --- Renderer initialisieren ---------------------------------------------
	CheckBoxRenderer keyRenderer = new CheckBoxRenderer(false);
	// Unlike columns 0 and 1, the renderer and editor checkbox here are left enabled, so
	// nullability can be edited.
	column.setCellRenderer(keyRenderer);
	// --- CheckBox-Editor initialisieren --------------------------------------
	CheckBoxEditor keyEditor = new CheckBoxEditor(new JCheckBox());
	column.setCellEditor(keyEditor);
	// --- Breite setzen --------------------------------------------------------
	column.setMaxWidth(50);

	// ****************************************************************************
	// --- 7th Column "Default" --------------------------------------------------
	// ****************************************************************************
	column = tcm.getColumn(6);
	// --- Cell-Editor initialisieren ----------------------------------------------
	textField = new JValidatedTextField(JValidatedTextField.TYPE_STRING,0,"");
	textField.setBorder(null);
	cellEditor = new JValidatedCellEditor(textField);
	column.setCellEditor(cellEditor);
	// --- Cell-Renderer initialisieren ------------------------------------
	rendererTextField = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
	rendererTextField.setEditable(true);
	column.setCellRenderer(new JValidatedCellRenderer(rendererTextField));

	// ****************************************************************************
	// --- 8th Column "PK" -------------------------------------------------------
	// ****************************************************************************
	column = tcm.getColumn(7);
	// --- Renderer initialisieren ---------------------------------------------
	checkBoxRenderer = new CheckBoxRenderer(false);
	// As with column 5, the primary-key flag stays editable because neither the renderer nor the
	// editor checkbox is disabled.
	column.setCellRenderer(checkBoxRenderer);
	// --- CheckBox-Editor initialisieren --------------------------------------
	CheckBoxEditor pkEditor = new CheckBoxEditor(new JCheckBox());
	column.setCellEditor(pkEditor);
	// --- Breite setzen --------------------------------------------------------
	column.setMaxWidth(50);
}
/**
 * 
 @param columnDescriptor DBColumnDescriptor
 @param bNeu   boolean
 @param bExists boolean
 */
public void addColumn(DBColumnDescriptor columnDescriptor, boolean bNeu, boolean bExists) throws Exception {
	// A null or empty name is rejected before anything is stored. Nothing is added to htColumns or
	// the model in that case.
	String sName = columnDescriptor.getName();
	if(sName == null)
		throw (new Exception ("column name not set!"));
	if(sName.length() == 0)
		throw (new Exception ("column name is empty!"));
	
	// htColumns is keyed by name, so a second descriptor with the same name replaces the earlier
	// entry there, while a second table row is still appended.
	htColumns.put(sName, columnDescriptor);		// erstmal an Hashtable reichen
	
	Object[] oNewRow = new Object[8];
	
	// Column 00 (Neu)
	oNewRow[0] = new Boolean(bNeu);
	
	// Column 01 (fehlt)
	oNewRow[1] = new Boolean(bExists);
	
	// Column 02 (Name)
	oNewRow[2] = columnDescriptor.getName();

	// Column 03 (Typ)
	int nType = columnDescriptor.getDataType();
	// A type code without a known name is shown as "unknown (" plus the code plus ")", for example
	// "unknown (1111)".
	String sType = new MetaDataManager().getSqlType(nType);
	if (sType != null)
		oNewRow[3] = sType;
	else
		oNewRow[3] ="unknown ("+String.valueOf(nType)+")";

	// Column 04 (Länge)
	int nPrecision = columnDescriptor.getLength();
	int nScale     = columnDescriptor.getScale();
	
	// Precision and scale are packed into one string that fillTableDescriptorWithColumns splits at
	// the comma. Example: length 10 and scale 2 give "10,2", while length 10 and scale 0 give just
	// "10".
	String sLength = String.valueOf(nPrecision);
	if (nScale > 0)
		sLength += ","+String.valueOf(nScale);
	
	oNewRow[4] = sLength;

	// Column 05 (Null-Werte)
	Boolean bNullable = new Boolean(columnDescriptor.getNullable());
	oNewRow[5] = bNullable;

	// Column 06 (Default)
	oNewRow[6] = columnDescriptor.getDefault();

	// Column 07 (PK)
	Boolean bPrimaryKey = new Boolean(columnDescriptor.isPrimaryKey());
	oNewRow[7] = bPrimaryKey;
	
	// The row is appended to the underlying model, not to the decorator.
	modColumns.addRow(oNewRow);
}
/**
 * @param bCheckBoxes boolean
 */
public void setCheckboxesEnables (boolean bCheckBoxes) {
	// Runs initTable again, which reinstalls the model and recreates every header renderer, cell
	// renderer and editor.
	this.bCheckBoxes = bCheckBoxes;
	initTable();
}

public void addNewColumn() {
	// Any pending edit is committed first so it is not lost or left attached to a shifting row.
	// When no cell is being edited the editing indices are -1, and any exception from this call is
	// ignored.
	try {
		// --- laufendes Editieren beenden ---
		getCellEditor(getEditingRow(),getEditingColumn()).stopCellEditing();
	}
	catch(Exception e) {}
	Object[] oNewRow = new Object[8];

	// Column 00 (Neu)
	oNewRow[0] = new Boolean(true);
	
	// Column 01 (fehlt)
	oNewRow[1] = new Boolean(false);	
	
	// Column 02 (Name)
	oNewRow[2] = new String("");

	// Column 03 (Typ)
	int nType = 12;				// VARCHAR
	// The new row defaults to type code 12 with length 50 and no scale, so column 4 holds "50". It
	// is marked "Neu" and nullable, with an empty name and an empty default.
	String sType = new MetaDataManager().getSqlType(nType);
	if (sType != null)
		oNewRow[3] = sType;
	else
		oNewRow[3] ="unknown ("+String.valueOf(nType)+")";

	// Column 04 (Länge)
	int nPrecision = 50;
	int nScale     = 0;
	
	String sLength = String.valueOf(nPrecision);
	if (nScale > 0)
		sLength += ","+String.valueOf(nScale);
	
	oNewRow[4] = sLength;

	// Column 05 (Null-Werte)
	Boolean bNullable = new Boolean(true);
	oNewRow[5] = bNullable;

	// Column 06 (Default)
	oNewRow[6] = new String("");		// Default

	// Column 07 (PK)
	Boolean bPrimaryKey = new Boolean(false);
	oNewRow[7] = bPrimaryKey;
	
	modColumns.addRow(oNewRow);
}
/**
 * @throws Exception
 */
public void dropSelectedColumn() throws Exception {
	// Stops editing before removal for the same reason as in addNewColumn, so the removed row is
	// not still bound to an open editor.
	try {
		// --- laufendes Editieren beenden ---
		getCellEditor(getEditingRow(),getEditingColumn()).stopCellEditing();
	}
	catch(Exception e) {}
	
	// --- Selektierte Zeile feststellen -----------------------------
	int nRow = getSelectedRow();
	// If no row is selected, the row being edited is used instead. If both are -1, only a notice
	// is shown and nothing is removed.
	if (nRow < 0)
		nRow = getEditingRow();
	if (nRow < 0) {
		// --- Keine Zeile bekannt: nochmal markieren und nochmal "löschen" klicken ---
		new Hinweis("Bitte die Zeile nochmals markieren und 'löschen' bestätigen!").show();
	}
	else {
		try {
			// nRow is a view index of the possibly sorted decorator, so it is translated to the
			// model row before removal. Any failure is rethrown with the view row number in the
			// message.
			modColumns.removeRow(toModelRow(nRow));
		}
		catch(Exception ex) {
			throw (new Exception ("Exception dropping row "+String.valueOf(nRow)+": "+ex.getMessage()));
		}
	}
}

/**
 * Finds the model row whose cells are, column by column, the same objects (==) as the view row's
 * cells, returning the first full match. The search costs rows times columns comparisons. If no
 * row matches, the view index is returned unchanged.
 */
private int toModelRow(int nViewRow) {
	// The decorator hands out the model's own cell objects, so the model row is found by identity.
	for (int i = 0; i < modColumns.getRowCount(); i++) {
		boolean bSame = true;
		for (int c = 0; c < modColumns.getColumnCount() && bSame; c++)
			bSame = modColumns.getValueAt(i, c) == decorator.getValueAt(nViewRow, c);
		if (bSame)
			return i;
	}
	return nViewRow;
}

public void clear() {
	// The row count is taken once before the loop, so the loop runs exactly that many times;
	// removing index 0 each time empties the model regardless of order. htColumns is not cleared
	// here.
	int nRows = modColumns.getRowCount();
	for (int i=0;i<nRows;i++)
		modColumns.removeRow(0);
	// --- nochmals erste Zeile entfernen, Fehler ignorieren -----------------------------
	try {
		// On an already empty DefaultTableModel, removeRow(0) throws an index exception, which the
		// catch discards.
		modColumns.removeRow(0);
	}
	catch(Exception eyeBall) {}
}
/**
 * 
 @param tableDescriptor DBTableDescriptor
 */
public DBTableDescriptor fillTableDescriptorWithColumns(DBTableDescriptor tableDescriptor) {
	// Reads rows in model order, not in the sorted view order, and builds a fresh
	// DBColumnDescriptor per row that is added to the given descriptor, which is also returned.
	int nRows = modColumns.getRowCount();
	for(int i=0;i<nRows;i++) {
		DBColumnDescriptor columnDescriptor = new DBColumnDescriptor();
		
		// ********** Name ********************************************************
		Object oName = modColumns.getValueAt(i,2);
		// Cells changed through the validated editors may hold a ValidatedValue instead of a plain
		// String, so the wrapped value is unwrapped before the cast.
		if ((oName != null) && (oName instanceof ValidatedValue))
			oName = ((ValidatedValue)oName).getValue();			// normal-Darstellen wegpacken
		columnDescriptor.setName((String)oName);
		
		// ********** Datentyp ****************************************************
		Object oType = modColumns.getValueAt(i,3);
		if ((oType != null) && (oType instanceof ValidatedValue))
			oType = ((ValidatedValue)oType).getValue();			// normal-Darstellen wegpacken
		String sType = (String)oType;	// Darstellung
		// Reverses the name lookup done by addColumn, using the same text that the type combo
		// shows.
		int nType = metaManager.getSqlType(sType);
		columnDescriptor.setDataType(nType);

		// ********** Länge / Skala ***********************************************
		Object oLength = modColumns.getValueAt(i,4);
		if ((oLength != null) && (oLength instanceof ValidatedValue))
			oLength = ((ValidatedValue)oLength).getValue();		// normal-Darstellen wegpacken
		String sLength = (String)oLength;
		// An empty length leaves length and scale unset. Otherwise the text must be digits,
		// optionally followed by a comma and more digits, or Integer.parseInt throws
		// NumberFormatException. Example: "10,2" splits at index 2 into length 10 and scale 2.
		if (sLength.length() > 0) {
			int nIndex = sLength.indexOf(",");
			if (nIndex == -1) {					// kein Komma, keine Skala
				int nLength = Integer.parseInt(sLength);
				columnDescriptor.setLength(nLength);
			}
			else {
				String sScale  = sLength.substring(nIndex+1);
				       sLength = sLength.substring(0,nIndex);
				columnDescriptor.setLength(Integer.parseInt(sLength));
				columnDescriptor.setScale(Integer.parseInt(sScale));
			}
		}
		
		// ********** Null-Werte **************************************************
		Boolean bNull = (Boolean)modColumns.getValueAt(i,5);
		if (bNull != null)
			columnDescriptor.setNullable(bNull);

		// ********** Default ******************************************************
		Object oDefault = modColumns.getValueAt(i,6);
		if ((oDefault != null) && (oDefault instanceof ValidatedValue))
			oDefault = ((ValidatedValue)oDefault).getValue();	// normal-Darstellen wegpacken
		// The default is copied as it stands, so an empty string from addNewColumn stays an empty
		// string.
		columnDescriptor.setDefault((String)oDefault);
		
		// ********** PK **********************************************************
		Boolean bPK = (Boolean)modColumns.getValueAt(i,7);
		if (bPK != null)
			columnDescriptor.setPrimaryKey(bPK);

		// ********** nun alles eintüten ******************************************
		tableDescriptor.addColumn(columnDescriptor);
	}
	// The same descriptor instance that was passed in is returned, now with one added column per
	// model row.
	return tableDescriptor;
}
}
