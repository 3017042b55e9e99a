/*
 * Shows a table whose columns are the datasource items, in their order, so item index, model
 * column and dataset value index all line up. init styles the table and gives each column a
 * type-aware renderer, widths from the column length, and a text editor. setDataset replaces the
 * rows by stepping through the dataset and reading each column with a getter chosen by its type.
 * It then selects the first row and hides primary key columns. setFontSize pushes a new size to
 * the renderers that init installed.
 */
package com.jaltelio.form.view.lookup;

import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.flow.view.dialog.FormTableRenderer;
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

public class DatasetTable extends JTable {
	
	private Datasource datasource = null;
	private DefaultTableModel tableModel = null;
	/**
	 * Resolved once, when the table is constructed, from the current GUI settings.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	/**
	 * Grouping with exactly two decimals, so 1234567.5 is shown as 1,234,567.50, using the default
	 * locale's symbols.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.00");
	
	public DatasetTable(Datasource datasource) {
		super();
		this.datasource = datasource;
		try {
			// A failure is reported and leaves the table only partly set up.
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception {
		setGridColor(colorScheme.getBorderColor());
		setShowVerticalLines(false);
		// The 19-pixel base height is scaled and truncated, so a scale of 1.5 gives 28.
		setRowHeight((int) (19.0 * GUIsettings.getScale()));
		setFont(GUIsettings.getSystemFont());
		setSelectionBackground(colorScheme.getSelectionBackground());
		setSelectionForeground(colorScheme.getSelectionForeground());
		tableModel = new DefaultTableModel();
		Vector items = datasource.getItems();
		Iterator iItems = items.iterator();
		while (iItems.hasNext()) {
			DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) iItems.next();
			tableModel.addColumn(columnDescriptor.getName());
		}
		setModel(tableModel);
		TableColumnModel columnModel = getColumnModel();
		// Columns are matched to items by name; if two items share a name, the last match sets the
		// datatype and widths.
		for (int i=0; i < columnModel.getColumnCount(); i++) {
			TableColumn column = columnModel.getColumn(i);
			FormTableRenderer formTableRenderer = new FormTableRenderer();
			iItems = items.iterator();
			while (iItems.hasNext()) {
				DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) iItems.next();
				if (columnDescriptor.getName().equals(column.getIdentifier())) {
					formTableRenderer.setDatatype(columnDescriptor.getDataTypeForValidatedTextField());
					// A length of 20 allows widths from 40 to 200 pixels; a length of zero or less
					// keeps the default widths.
					if (columnDescriptor.getLength() > 0) {
						column.setMinWidth(columnDescriptor.getLength() * 2);
						column.setMaxWidth(columnDescriptor.getLength() * 10);
					}
				}
			}
			column.setCellRenderer(formTableRenderer);
			column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
			column.setCellEditor(new TableCellNullEditor(new JTextField()));
		}
		JTableHeader header = getTableHeader();
		// The header motion adapter tracks the column under the pointer; leaving the header clears
		// that column selection.
		TableMouseMotionAdapter tmma_Table1 = new TableMouseMotionAdapter(this);
		header.addMouseMotionListener(tmma_Table1);
		header.addMouseListener(new MouseAdapter() {
			public void mouseExited(MouseEvent e) {
				tmma_Table1.deselectColumns();
			}
		});
	}
	
	public void setDataset(Dataset dataset) {
		// Clearing the rows first makes each call replace the previous contents instead of
		// appending to them.
		tableModel.setRowCount(0);
		repaint();
		Vector items = datasource.getItems();
		while (dataset.next()) {
			Object[] newRow = new Object[items.size()];
			for (int i=0; i < items.size(); i++) {
				DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) items.get(i);
				if (columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_STRING) {
					newRow[i] = dataset.getString(i);
				} else if (columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_NUMBER) {
					// Number columns are read as int values.
					newRow[i] = new Integer(dataset.getInt(i));
				} else if ((columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_DATE) ||
						(columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_TIME) ||
						(columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_DATETIME)) {
					newRow[i] = dataset.getDate(i);
				} else if (columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_BIGDECIMAL) {
					BigDecimal decValue = dataset.getBigDecimal(i);
					try {
						// A null value makes DecimalFormat.format throw, and the cell then shows
						// an empty string.
						newRow[i] = decimalFormat.format(decValue);
					} catch (Exception ignore) {
						newRow[i] = new String();
					}
				} else {
					// Any other type is stored as the raw dataset value.
					newRow[i] = dataset.getValue(i);
				}
			}
			tableModel.addRow(newRow);	
		}
		if (dataset.getValuesCount() > 0) {
			// When getValuesCount is positive, the first row is selected so Enter or Ok has a row
			// to return.
			getSelectionModel().setSelectionInterval(0, 0);
		}
		// Hide primary key columns; walk backwards so removals don't shift the columns still to check
		TableColumnModel columnModel = getColumnModel();
		for (int i = columnModel.getColumnCount() - 1; i >= 0; i--) {
			// The column's model index is used as the datasource item index, so columns already
			// hidden by an earlier call do not shift the lookup.
			DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) items.get(columnModel.getColumn(i).getModelIndex());
			if (columnDescriptor.isPrimaryKey()) {
				columnModel.removeColumn(columnModel.getColumn(i));
			}
		}
		repaint();
	}
	
	/**
	 * The size is only passed to the renderers; the row height is recomputed from the GUI scale
	 * alone.
	 */
	public void setFontSize(int nFontSize) {
		try {
			setRowHeight((int) (19.0 * GUIsettings.getScale()));
			TableColumnModel columnModel = getColumnModel();
			for (int i=0; i < columnModel.getColumnCount(); i++) {
				TableColumn column = columnModel.getColumn(i);
				// These casts rely on the renderers installed by init. If one throws, the rest of
				// the loop is skipped silently, and revalidate still runs.
				FormTableRenderer renderer = (FormTableRenderer) column.getCellRenderer();
				renderer.setFontSize(nFontSize);
				TableCellRendererDecorator headerRenderer = (TableCellRendererDecorator) column.getHeaderRenderer();
				headerRenderer.setFontSize(nFontSize);
			}
		} catch (Exception ignore) {}
		revalidate();
	}
	
}
