/*
 * Lists the rows of a Dataset in a JTable whose columns come from the column descriptors of a
 * Datasource. Construction adds one model column per descriptor. Each column gets a
 * FormTableRenderer set to that descriptor's type and a minimum width taken from its length.
 * setDataset then steps through the dataset cursor and fills the model, converting each cell by
 * the same descriptor type. setFontSize later rescales the row height and the renderers installed
 * at construction.
 */
package com.jaltelio.flow.view.dialog;

import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.TableCellNullEditor;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.TableMouseMotionAdapter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DatasetTable extends JTable
{
	private Datasource datasource = null;
	private DefaultTableModel tableModel = null;
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.00");
	
	/**
	 * Setup errors are shown through ErrorHandler rather than thrown to the caller.
	 */
	public DatasetTable(Datasource datasource)
	{
		super();
		this.datasource = datasource;
		try {
			init();
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	@SuppressWarnings("boxing")
	private void init() throws Exception
	{
		this.setGridColor(colorScheme.getBorderColor());
		this.setShowVerticalLines(false);
		this.setRowHeight(20);
		this.setFont(GUIsettings.getSystemFont());
		this.setSelectionBackground(colorScheme.getSelectionBackground());
		this.setSelectionForeground(colorScheme.getSelectionForeground());
		
		tableModel = new DefaultTableModel();
		// Model columns follow the order of the descriptor Vector, and setDataset reads cell
		// values by the same index, so the two stay aligned.
		Vector<DBColumnDescriptor> items = datasource.getItems();
		Iterator<DBColumnDescriptor> iItems = items.iterator();
        StringBuffer sbDebug = new StringBuffer();
		while (iItems.hasNext()) {
			DBColumnDescriptor columnDescriptor = iItems.next();
            sbDebug.append(columnDescriptor.toDetailedString() + "\r\n");
            tableModel.addColumn(columnDescriptor.getName());
		}

		this.setModel(tableModel);
		TableColumn column = null;
		TableColumnModel columnModel = this.getColumnModel();
		// Each column is matched back to its descriptor by name, because a model-created column
		// has no identifier of its own and falls back to its header value, which is the descriptor
		// name. When names repeat, the last matching descriptor sets the renderer type.
		for (int nCount = 0; nCount < columnModel.getColumnCount(); nCount++) {
			column = columnModel.getColumn(nCount);
			FormTableRenderer formTableRenderer = new FormTableRenderer();
			iItems = items.iterator();
			while (iItems.hasNext()) {
				DBColumnDescriptor columnDescriptor = iItems.next();
				if (columnDescriptor.getName().equals(column.getIdentifier())) {
					formTableRenderer.setDatatype(columnDescriptor.getDataTypeForValidatedTextField());
					if (columnDescriptor.getLength() > 0) {
						// Two pixels per character, at least 40, then multiplied by the GUI scale.
						// A length of 10 gives 20, which is raised to 40, or 60 at scale 1.5; a
						// length of 50 gives 100. A length of 0 or less leaves the default
						// minimum.
						int minWidth = columnDescriptor.getLength() * 2;
						if (minWidth < 40) {
							minWidth = 40;
						}
						minWidth = (int) (minWidth * GUIsettings.getScale());
						column.setMinWidth(minWidth);
					}
				}
			}
			column.setCellRenderer(formTableRenderer);
			column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
			column.setCellEditor(new TableCellNullEditor(new JTextField()));
		}
		JTableHeader header = this.getTableHeader();
		// The same adapter instance receives the header's mouse motion and is told to deselect
		// columns when the pointer leaves the header.
		final TableMouseMotionAdapter tmma_Table1 = new TableMouseMotionAdapter(this);
		header.addMouseMotionListener(tmma_Table1);
		header.addMouseListener(new MouseAdapter() {
			public void mouseExited(MouseEvent e) {
				tmma_Table1.deselectColumns();
			}
		});
	}
	
	/**
	 * Clears all rows, then adds one row per successful dataset.next(). Each cell is fetched by
	 * column index and converted by its descriptor type: strings as they are, numbers as Integer
	 * from getInt, date, time and datetime through getDate, and anything else through getValue.
	 * The first row is selected when the dataset reports values.
	 */
	@SuppressWarnings("boxing")
	public void setDataset(Dataset dataset)
	{
		tableModel.setRowCount(0);
		this.repaint();
		
		Vector<DBColumnDescriptor> items = datasource.getItems();
		while (dataset.next()) {
			Object[] newRow = new Object[items.size()];
			for (int nCount = 0; nCount < items.size(); nCount++) {
				DBColumnDescriptor columnDescriptor = items.get(nCount);
				if (columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_STRING) {
					newRow[nCount] = dataset.getString(nCount);
				}
				else if (columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_NUMBER) {
					newRow[nCount] = new Integer(dataset.getInt(nCount));
				}
				else if (columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_DATE
					|| columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_TIME
					|| columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_DATETIME) {
					newRow[nCount] = dataset.getDate(nCount);
				}
				else if (columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_BIGDECIMAL) {
					// Decimals are stored as text that is already formatted: 1234.5 becomes
					// "1,234.50", with separators from the default locale. If formatting throws,
					// the cell holds an empty string.
					BigDecimal decValue = dataset.getBigDecimal(nCount);
					String sDecValue = null;
					try {
						sDecValue = decimalFormat.format(decValue);
					}
					catch (Exception ignore) {
						sDecValue = new String();
					}
					newRow[nCount] = sDecValue;
				}
				else {
					newRow[nCount] = dataset.getValue(nCount);
				}
			}
			tableModel.addRow(newRow);
		}
		
		if (dataset.getValuesCount() > 0) {
			this.getSelectionModel().setSelectionInterval(0, 0);
		}
		
		this.getColumnModel();
		this.repaint();
	}
	
	public void setFontSize(int nFontSize)
	{
		try {
			// Row height scales from 20 pixels at the system font size, using integer division:
			// size 18 with a system size of 12 gives 360 / 12 = 30.
			this.setRowHeight(20 * nFontSize / GUIsettings.getSystemFontSize());

			TableColumn column = null;
			FormTableRenderer renderer = null;
			TableCellRendererDecorator headerRenderer = null;
			TableColumnModel columnModel = this.getColumnModel();
			for (int nCount = 0; nCount < columnModel.getColumnCount(); nCount++) {
				column = columnModel.getColumn(nCount);
				// The casts match the renderers set in init. Any exception in this block is
				// swallowed, so revalidate still runs.
				renderer = (FormTableRenderer) column.getCellRenderer();
				renderer.setFontSize(nFontSize);
				headerRenderer = (TableCellRendererDecorator) column.getHeaderRenderer();
				headerRenderer.setFontSize(nFontSize);
			}
		}
		catch (Exception ignore) {
		}
		this.revalidate();
	}
}
