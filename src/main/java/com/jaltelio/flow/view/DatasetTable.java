/*
 * Shows the rows of a Dataset in a table whose columns come from a Datasource's column
 * descriptors. The constructor builds one model column per descriptor, in order, and gives each a
 * type-aware renderer, a header renderer and an editor. setDataset then reads the dataset row by
 * row, converts each value by its descriptor's type, and hides primary-key columns. Model column
 * i, descriptor i and dataset field i are matched by position throughout, so the descriptor order
 * must match the dataset's field order.
 */
package com.jaltelio.flow.view;

import com.jaltelio.flow.view.dialog.FormTableRenderer;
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

public class DatasetTable extends JTable {

    private Datasource datasource = null;

    private DefaultTableModel tableModel = null;

    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

    /**
     * Formats decimal columns with grouping and two fraction digits using the default locale's
     * symbols; e.g. 1234.5 becomes 1,234.50 with English symbols.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.00");


    public DatasetTable(Datasource datasource) {
        this.datasource = datasource;

        try {
            init();
        }
        catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception {
        setGridColor(colorScheme.getBorderColor());
        setShowVerticalLines(false);
        setRowHeight(20);
        setFont(GUIsettings.getSystemFont());
        setSelectionBackground(colorScheme.getSelectionBackground());
        setSelectionForeground(colorScheme.getSelectionForeground());

        tableModel = new DefaultTableModel();

        Vector<DBColumnDescriptor> items = datasource.getItems();
        Iterator<DBColumnDescriptor> iItems = items.iterator();
        while (iItems.hasNext()) {
            DBColumnDescriptor columnDescriptor = iItems.next();
            tableModel.addColumn(columnDescriptor.getName());
        }

        setModel(tableModel);

        // Each view column gets its own renderer. Its descriptor is found by comparing the
        // descriptor name with the column identifier, which here is the model column name.
        final TableColumnModel columnModel = getColumnModel();

        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);

            FormTableRenderer formTableRenderer = new FormTableRenderer();

            iItems = items.iterator();
            while (iItems.hasNext()) {
                DBColumnDescriptor columnDescriptor = iItems.next();
                if (columnDescriptor.getName().equals(column.getIdentifier())) {
                    formTableRenderer.setDatatype(columnDescriptor.getDataTypeForValidatedTextField());

                    // A positive length bounds the column width between 2 and 10 pixels per unit,
                    // e.g. length 30 gives 60 to 300 pixels; zero or a negative length leaves the
                    // defaults.
                    if (columnDescriptor.getLength() > 0) {
                        column.setMinWidth(columnDescriptor.getLength() * 2);
                        column.setMaxWidth(columnDescriptor.getLength() * 10);
                    }
                }
            }

            column.setCellRenderer(formTableRenderer);
            column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
            // The casts in setFontSize rely on these exact renderer types.
            column.setCellEditor(new TableCellNullEditor(new JTextField()));
        }

        final JTableHeader header = getTableHeader();

        final TableMouseMotionAdapter tmma_Table1 = new TableMouseMotionAdapter(this);

        header.addMouseMotionListener(tmma_Table1);
        header.addMouseListener(new MouseAdapter() {

            public void mouseExited(MouseEvent e) {
                tmma_Table1.deselectColumns();
            }
        });
    }

    public void setDataset(Dataset dataset) {
        // Old rows are dropped before filling, and rows are read by advancing the dataset's cursor
        // with next() from its current position.
        tableModel.setRowCount(0);
        repaint();

        Vector<DBColumnDescriptor> items = datasource.getItems();

        while (dataset.next()) {
            Object[] newRow = new Object[items.size()];

            for (int i = 0; i < items.size(); i++) {
                DBColumnDescriptor columnDescriptor = items.get(i);

                // Each value is converted by its descriptor's type: numbers become Integer via
                // getInt, date and time types become Date objects, decimals become formatted
                // strings, and anything else stays the raw value.
                if (columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_STRING) {
                    newRow[i] = dataset.getString(i);
                }
                else if (columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_NUMBER) {
                    int nInt = dataset.getInt(i);
                    newRow[i] = new Integer(nInt);
                }
                else if (columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_DATE || columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_TIME || columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_DATETIME) {
                    newRow[i] = dataset.getDate(i);
                }
                else if (columnDescriptor.getDataTypeForValidatedTextField() == Datafield.TYPE_BIGDECIMAL) {
                    BigDecimal decValue = dataset.getBigDecimal(i);
                    try {
                        // A value that DecimalFormat cannot format, such as null, raises an
                        // exception and becomes an empty string.
                        newRow[i] = decimalFormat.format(decValue);
                    }
                    catch (Exception ignore) {
                        newRow[i] = new String();
                    }
                }
                else {
                    newRow[i] = dataset.getValue(i);
                }
            }

            tableModel.addRow(newRow);
        }

        //Erste Zeile selektieren
        if (dataset.getValuesCount() > 0) {
            // Selects row 0 when the dataset reports any values.
            getSelectionModel().setSelectionInterval(0, 0);
        }

        //PrimaryFelder ausblenden (rückwärts, damit Indizes nach dem Entfernen gültig bleiben)
        TableColumnModel columnModel = getColumnModel();
        for (int i = columnModel.getColumnCount() - 1; i >= 0; i--) {
            // Descriptors are looked up by model index, because a column's view position can
            // differ from its model position once columns are removed or moved.
            DBColumnDescriptor columnDescriptor = items.get(columnModel.getColumn(i).getModelIndex());

            if (columnDescriptor.isPrimaryKey())
                columnModel.removeColumn(columnModel.getColumn(i));
        }

        repaint();
    }

    public void setFontSize(int nFontSize) {
        try {
            // Row height scales from 20 at the system font size using integer division; e.g. size
            // 18 with a system size of 12 gives 18 * 20 / 12 = 30.
            setRowHeight(nFontSize * 20 / GUIsettings.getSystemFontSize());
            TableColumnModel columnModel = getColumnModel();

            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                TableColumn column = columnModel.getColumn(i);

                FormTableRenderer renderer = (FormTableRenderer) column.getCellRenderer();
                renderer.setFontSize(nFontSize);

                TableCellRendererDecorator headerRenderer = (TableCellRendererDecorator) column.getHeaderRenderer();
                headerRenderer.setFontSize(nFontSize);
            }
        }
        catch (Exception e) {
            //Fehler werden ignoriert
        }

        // Any failure, such as a renderer of another type or a system font size of zero, is
        // swallowed and the columns after it keep their old size, but the layout is still
        // refreshed.
        revalidate();
    }
}
