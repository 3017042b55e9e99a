/*
 * Shows the embedded rows of a datasource in an editable JTable, with a second one-column table as
 * row header and a toolbar to add, delete and save rows. setDatasource builds the columns from the
 * datasource's column descriptors and gives each column a renderer chosen by its type and its own
 * cell editor. The buttons are enabled only when the datasource has columns. Cells hold text:
 * getData converts it to Long, BigDecimal, Date or String according to the column type, and
 * setData turns typed values back into text. Every add or remove in the data model is matched in
 * rowHeaderModel, so the two tables, which share one selection model, keep the same row count.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.view.components.raw.FormTableCalendarRenderer;
import com.jaltelio.flow.view.dialog.FormTableRenderer;
import com.jaltelio.form.view.templateproperties.ui.EmbeddedDataCellEditor;
import com.jaltelio.form.view.ui.TableRowHeaderRenderer;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JToolButton;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.TableCellNullEditor;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

 /*
	Darstellung und Bearbeitung der eingebetteten Daten einer Datenquelle.
*/

public class EmbeddedDataPanel extends JPanel
{
	private Translator translator = Translator.getInstance();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	// Daten
	private JScrollPane tableScrollPane = new JScrollPane();
	/**
	 * Its model is replaced on each setDatasource call, which discards all rows.
	 */
	private JTable table = new JTable();
	private JTable rowHeaderTable = new JTable();	// Hilfstabelle für die Zeilenköpfe
	/**
	 * Header label of the single row-header column.
	 */
	Object[] oRowHeader = {"[-]"};
	private DefaultTableModel rowHeaderModel = new DefaultTableModel(oRowHeader, 0);
	private TableRowHeaderRenderer rowHeaderRenderer = new TableRowHeaderRenderer();
	/**
	 * Set only by setDatasource with a non-null argument. addEmptyRow and deleteSelectedRow return
	 * early while it is null, getData then returns an empty list, and setData needs it to be set.
	 */
	private Datasource datasource = null;
	/**
	 * Used in both directions: getData parses cell text with these patterns, and setData formats
	 * dates into the same patterns, so a round trip gives the same text.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Uses the default locale's separators. In a locale with a comma decimal separator and a dot
	 * for grouping, "1.234,50" parses to 1234.50.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.00");
	
	// Toolbar	
	private JToolBar dataToolBar = new JToolBar();
	
	/**
	 * All three buttons start disabled until setDatasource receives a datasource that has columns.
	 */
	private JToolButton addRowButton = new JToolButton(27, "row_inserted.gif", 'N', "Neue Zeile");
	private JToolButton deleteRowButton = new JToolButton(27, "row_deleted.gif", 'L', "Zeile löschen"); 
	
	private JToolButton saveButton = new JToolButton(27, "disk.gif", 'S', "Speichern");
	 
	/**
	 * Handed to every column's cell editor.
	 */
	private JFrame parentFrame = null;
	
	// Konstruktor
	public EmbeddedDataPanel(JFrame parentFrame) 
	{
		this.parentFrame = parentFrame;
		try
		{
			init();
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}	
	
	private void init() throws Exception
	{
		setLayout(new BorderLayout());
		
		addRowButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt) 
			{
				addEmptyRow();
			}
		});
		
		deleteRowButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt) 
			{
				deleteSelectedRow();
			}
		});
		
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt) 
			{
				// Without a datasource a hint is shown. Without a data model UID nothing is saved,
				// and no message is shown.
				if (datasource == null)
				{
					new Hinweis(translator.translate("Bitte definieren Sie zunächst eine Datenquelle.")).show();
				}
				else
				{
					// The data model's UID, as a string, is used as the schema name for
					// persisting.
					UUID modelUID = ContentManager.getInstance().getDataModel().getUID();
					if (modelUID != null)
					{
						String schemaName = modelUID.toString();						
						
						// Daten übertragen und speichern
						datasource.setData(getData());
						// The datasource already holds the new rows before persisting, so if
						// persisting fails the datasource keeps the unsaved data and only an error
						// is shown.
						try {
							DataCacheUtilities.getInstance().persistEmbeddedData(datasource, schemaName);
						}
						catch (Exception ex)
						{
							new ErrorHandler(ex).show();
						}
					}
				}
			}
		});
		
		// ToolBar
		dataToolBar.setFloatable(false);
		dataToolBar.setRollover(true);
		dataToolBar.add(addRowButton);
		dataToolBar.add(deleteRowButton);
		dataToolBar.addSeparator();
		dataToolBar.add(saveButton);
		
		addRowButton.setEnabled(false);
		deleteRowButton.setEnabled(false);
		saveButton.setEnabled(false);
		
		// Table
		table.setGridColor(colorScheme.getBorderColor());
		table.setShowVerticalLines(false);
		// initRowHeader copies this row height, the grid color and the font to the row header, so
		// these settings must come before it runs.
		table.setRowHeight(19);
		table.setFont(GUIsettings.getSystemFont());
		tableScrollPane.getViewport().setBackground(colorScheme.getWindowBackground());
		tableScrollPane.getViewport().add(table);
		
		// Zeilenköpfe
		initRowHeader();
		
		add(dataToolBar, BorderLayout.NORTH);
		add(tableScrollPane, BorderLayout.CENTER);
	}
	
	/*
	 Definiere die Datenstruktur, die dargestellt wird.
	*/
	public void setDatasource(Datasource ds)
	{
		// A null argument only disables the buttons; the previous datasource and the table content
		// stay.
		if (ds == null)
		{
			addRowButton.setEnabled(false);
			deleteRowButton.setEnabled(false);
			saveButton.setEnabled(false);
			
			return;
		}
		
		this.datasource = ds;
		
		Vector<DBColumnDescriptor> items = ds.getItems();  // Spaltendefinition
		// With no columns the buttons are disabled, but a new model with zero columns is still
		// installed below.
		if (items.size() == 0)
		{
			addRowButton.setEnabled(false);
			deleteRowButton.setEnabled(false);
			saveButton.setEnabled(false);		
		}
		else
		{
			addRowButton.setEnabled(true);
			deleteRowButton.setEnabled(true);
			saveButton.setEnabled(true);		
		}
		
		Object[] oColumns = new Object[items.size()];
		for (int i=0; i<items.size(); i++)
		{
			DBColumnDescriptor setting = items.elementAt(i);
			oColumns[i] = setting.getName();
		}
		// Model anlegen
		DefaultTableModel model = new DefaultTableModel(oColumns, 0);
		// The new model starts with no rows, so the row header is cleared to match it.
		table.setModel(model);
		
		// Zeilenköpfe löschen
		rowHeaderModel.setRowCount(0);
		
		// CellRenderer für Spalten
		TableColumnModel colModel = table.getColumnModel();
		// Column i of the column model matches descriptor i, because the model's columns were
		// created from the items in the same order.
		for (int i=0; i<colModel.getColumnCount(); i++)
		{
			TableColumn column = colModel.getColumn(i);
			DBColumnDescriptor setting = items.elementAt(i);
			int nType = setting.getDataTypeForValidatedTextField();
			
			// Date, date-time and time columns get the calendar renderer; all other types get the
			// general renderer with their type.
			if (nType == JValidatedTextField.TYPE_DATE || nType == JValidatedTextField.TYPE_DATETIME || nType == JValidatedTextField.TYPE_TIME)
			{
				FormTableCalendarRenderer fdtr = new FormTableCalendarRenderer();
				fdtr.setDatatype(nType);
				column.setCellRenderer(fdtr);
			}
			else
			{
				FormTableRenderer ftr = new FormTableRenderer();
				ftr.setDatatype(nType);
				column.setCellRenderer(ftr);
			}
			
			// A new editor is made for each column and carries that column's descriptor.
			EmbeddedDataCellEditor editor = new EmbeddedDataCellEditor();
			editor.setParentFrame(parentFrame);
			editor.setColumnDescriptor(setting);
			
			column.setCellEditor(editor);
		}
		
		revalidate();
	}

		
	/*
	 * Erzeuge die Zeilenköpfe.
	 */
	private void initRowHeader()
	{
		rowHeaderTable.setModel(rowHeaderModel);	
		rowHeaderTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	
		rowHeaderTable.setRowHeight(table.getRowHeight());
		rowHeaderTable.setGridColor(table.getGridColor());
		rowHeaderTable.setShowVerticalLines(table.getShowVerticalLines());
		rowHeaderTable.setFont(table.getFont());
		
		// Both tables share one selection model, so selecting a row in either table selects the
		// same row in the other.
		rowHeaderTable.setSelectionModel(table.getSelectionModel());
		// A fixed preferred size of 20 by 1000 pixels.
		rowHeaderTable.setPreferredSize(new Dimension(20, 1000));
		
		TableColumnModel colModel = rowHeaderTable.getColumnModel();
		TableColumn column0 = colModel.getColumn(0);
		column0.setMaxWidth(20);
		column0.setPreferredWidth(20);
		column0.setResizable(false);
		
		column0.setCellEditor(new TableCellNullEditor(new JTextField()));
		rowHeaderRenderer.setShowRowNumbers(true);
		rowHeaderRenderer.setReferenceTable(table);
		column0.setCellRenderer(rowHeaderRenderer);
		TableCellRendererDecorator headerRenderer = new TableCellRendererDecorator(new DefaultTableCellRenderer());
		GUIsettings.getSystemFontSize();
		headerRenderer.setFontSize(GUIsettings.getSystemFontSize());
		column0.setHeaderRenderer(headerRenderer);
		
		JViewport viewPort = new JViewport();
		viewPort.setBackground(colorScheme.getWindowBackground());
		viewPort.setView(rowHeaderTable);

		try {
			viewPort.setPreferredSize(rowHeaderTable.getPreferredSize());
		} 
		catch (Exception e) 
		{
		}        
		viewPort.setAutoscrolls(true);  	
		
		// As the scroll pane's row header, the viewport scrolls vertically together with the main
		// table.
		tableScrollPane.setRowHeaderView(viewPort);
		// The row header table's own header fills the upper-left corner above the row numbers.
		tableScrollPane.add(rowHeaderTable.getTableHeader(), JScrollPane.UPPER_LEFT_CORNER);
	}
	
	/*
	 * Methode ermittelt die zugrunde liegende Datenquelle und liest die Defaultvorgaben für die Spaltenwerte ein und legt eine neue Zeile an. 
	*/
	public void addEmptyRow()
	{
		// Does nothing while no datasource is set.
		if (datasource == null)
		{
			return;
		}
		
		Vector<DBColumnDescriptor> items = datasource.getItems();  // Spaltendefinition
		Object[] oNewRow = new Object[items.size()];
		
		// Defaultvorgabe für die neue Zeile vorbereiten
		for (int i=0; i<oNewRow.length; i++)
		{
			DBColumnDescriptor setting = items.elementAt(i);
			String sDefault = setting.getDefault();
			// Only non-empty defaults are filled in. The other cells stay null, and getData keeps
			// them null.
			if (sDefault != null && sDefault.length() > 0)
			{
				oNewRow[i] = sDefault;
			}
		}		
		
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		model.addRow(oNewRow);
		
		Object[] oNewHeader = new Object[1];
		// Each header row holds Integer 0. Adding it keeps rowHeaderModel the same length as the
		// data model.
		oNewHeader[0] = new Integer(0);
		
		rowHeaderModel.addRow(oNewHeader);
	}
	
	
	/*
	 * Löscht die ausgewählte Zeile. 
	 */
	public void deleteSelectedRow()
	{
		if (datasource == null)
		{
			return;
		}
		
		// getSelectedRow gives the first selected row, or -1 when none is selected, so at most one
		// row is removed per call.
		int nRow = table.getSelectedRow();
		if (nRow == -1)
		{
			return;
		}
		
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		model.removeRow(nRow);
		
		// The same index is removed from the row header, so both models stay the same length.
		rowHeaderModel.removeRow(nRow);
	}
	
	/*
	 * Ermittle die gefüllte Tabelle und gebe sie in einer ArrayList zurück.
	 */
	public ArrayList<Object[]> getData()
	{
		try 
		{
			// Ends an open edit so that text typed but not yet confirmed is included. When no cell
			// is being edited, getCellEditor returns null and the resulting exception is ignored.
			table.getCellEditor().stopCellEditing();
		}
		catch (Exception ex)
		{}
		
		StringBuffer sbLog = new StringBuffer();
		ArrayList<Object[]> data = new ArrayList<Object[]>();
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		
		if (datasource != null)
		{
			Vector<DBColumnDescriptor> items = datasource.getItems();  // Spaltendefinition
			for (int row=0; row<model.getRowCount(); row++)
			{
				// Each result row has one entry per column. A cell stays null when it is empty or
				// when its date text fails to parse.
				Object[] oRow = new Object[model.getColumnCount()];
				for (int col=0; col<model.getColumnCount(); col++)
				{
					// CellType
					DBColumnDescriptor setting = items.elementAt(col);
										
					Object oValue = model.getValueAt(row, col);
					// A null cell stays null in the result.
					if (oValue == null)
					{
						continue;
					}
					String sValue = String.valueOf(oValue);
					if (setting.getDataTypeForValidatedTextField() == DBColumnDescriptor.TYPE_NUMBER)
					{
						// For example "42" becomes Long 42. Text that is not a whole number throws
						// NumberFormatException out of getData.
						oRow[col] = new Long(sValue);
						sbLog.append(setting.getName() + "\t" + setting.getDataTypeForValidatedTextField() + " [NUMBER]:" + "\t" + sValue + "\r\n"); 
					}
					else
					if (setting.getDataTypeForValidatedTextField() == DBColumnDescriptor.TYPE_BIGDECIMAL)
					{
						// setParseBigDecimal makes parse return a BigDecimal. If parsing fails,
						// the error is shown and the cell keeps 0.00.
						decimalFormat.setParseBigDecimal(true);
						BigDecimal decValue = new BigDecimal("0.00");
						try {
							decValue = (BigDecimal)decimalFormat.parse(sValue);
						}
						catch (Exception ex)
						{
							new ErrorHandler(ex).show();
						}
						oRow[col] = decValue;
						sbLog.append(setting.getName() + "\t" + setting.getDataTypeForValidatedTextField() + " [DECIMAL]:" + "\t" + sValue + "\r\n"); 
					}
					else
					if (setting.getDataTypeForValidatedTextField() == DBColumnDescriptor.TYPE_DATE)
					{
						try {
							// Text must match dd.MM.yyyy. If parsing fails, the error is shown and
							// the cell stays null.
							oRow[col] = dateFormat.parse(sValue);
							sbLog.append(setting.getName() + "\t" + setting.getDataTypeForValidatedTextField() + " [DATE]:" + "\t" + sValue + "\r\n"); 
						}
						catch (Exception ex)
						{
							new ErrorHandler(ex).show();
						}
					}
					else
					if (setting.getDataTypeForValidatedTextField() == DBColumnDescriptor.TYPE_DATETIME)
					{
						try {
							// Text must match dd.MM.yyyy HH:mm, otherwise the cell stays null
							// after the error is shown.
							oRow[col] = dateTimeFormat.parse(sValue);
							sbLog.append(setting.getName() + "\t" + setting.getDataTypeForValidatedTextField() + " [DATETIME]:" + "\t" + sValue + "\r\n"); 
						}
						catch (Exception ex)
						{
							new ErrorHandler(ex).show();
						}
					}
					else
					{
						oRow[col] = sValue;
						sbLog.append(setting.getName() + "\t" + setting.getDataTypeForValidatedTextField() + " [STRING]:" + "\t" + sValue + "\r\n"); 
					}
				}
				sbLog.append("\r\n"); 
				data.add(oRow);
			}
			// Without a datasource the list returned is empty.
			return data;
		}
		return data;	
	}
	
	/*
	 * Ladet die übergebenen Datan in die Tabelle. 
	 */
	public void setData(ArrayList<Object[]> data)
	{
		// Needs a datasource to be set, and no input row may be longer than the datasource's
		// column list.
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		Vector<DBColumnDescriptor> items = datasource.getItems();  // Spaltendefinition
		
		// lösche Daten
		model.setRowCount(0);
		// Both models are cleared so the loaded rows replace the old ones and the row counts stay
		// equal.
		rowHeaderModel.setRowCount(0);
		
		// fülle Daten
		Iterator<Object[]> it = data.iterator();
		while (it.hasNext())
		{
			Object[] oValues = it.next();
			Object[] oRow = new Object[oValues.length];
			
			for (int i=0; i<oValues.length; i++)
			{
				// CellType
				DBColumnDescriptor setting = items.elementAt(i);					
				
				// A null value stays null in the table.
				if (oValues[i] == null)
				{
					continue;
				}
				if (setting.getDataTypeForValidatedTextField() == DBColumnDescriptor.TYPE_NUMBER)
				{
					// Numbers are shown as their plain decimal text, which getData turns back into
					// a Long.
					oRow[i] = String.valueOf(oValues[i]);					
				}
				else
				if (setting.getDataTypeForValidatedTextField() == DBColumnDescriptor.TYPE_BIGDECIMAL)
				{
					// A BigDecimal's plain string has its '.' replaced by the locale's decimal
					// separator, with no grouping added. For example 1234.5 becomes "1234,5" in a
					// comma locale, which decimalFormat can parse back.
					oRow[i] = (oValues[i] instanceof BigDecimal) ? ((BigDecimal)oValues[i]).toPlainString().replace('.', decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()) : String.valueOf(oValues[i]);
				}
				else
				if (setting.getDataTypeForValidatedTextField() == DBColumnDescriptor.TYPE_DATE)
				{
					Date d = null;
					if (oValues[i] instanceof Date)
					{
						d = (Date)oValues[i];
					}
					else if (oValues[i] != null)
					{
						// Other non-null values must be Strings and are parsed with the
						// Date(String) constructor.
						d = new Date((String)oValues[i]);
					}
					// The date is shown as dd.MM.yyyy text, which is the form getData parses.
					String sValue = (d == null) ? null : dateFormat.format(d);
					oRow[i] = sValue;
				}
				else
				if (setting.getDataTypeForValidatedTextField() == DBColumnDescriptor.TYPE_DATETIME)
				{
					Date d = null;
					if (oValues[i] instanceof Date)
					{
						d = (Date)oValues[i];
					}
					else if (oValues[i] != null)
					{
						d = new Date((String)oValues[i]);
					}
					// Formatted as dd.MM.yyyy HH:mm, which is the form getData parses back.
					String sValue = (d == null) ? null : dateTimeFormat.format(d);
					oRow[i] = sValue;
				}
				else
				{
					// All other types, time included, are stored as String.valueOf text.
					oRow[i] = String.valueOf(oValues[i]);					
				}
			}
		
			model.addRow(oRow);
		
			Object[] oNewHeader = new Object[1];
			oNewHeader[0] = new Integer(0);
		
			// One header row is added for each data row loaded.
			rowHeaderModel.addRow(oNewHeader);
		}
	}
}
