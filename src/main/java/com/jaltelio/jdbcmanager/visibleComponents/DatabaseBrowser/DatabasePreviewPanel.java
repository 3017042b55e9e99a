package com.jaltelio.jdbcmanager.visibleComponents.DatabaseBrowser;

import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DBTableDescriptor;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.JTextFieldForValCelRenderer;
import com.jaltelio.swingx.JValidatedCellRenderer;
import com.jaltelio.swingx.JValidatedMultilineCellRenderer;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.SortDecorator;
import com.jaltelio.swingx.TableCellNullEditor;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.TextTableCellRenderer;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DatabasePreviewPanel extends JPanel {
    private Connection connection = null;
    private JScrollPane scrollPane = new JScrollPane();
    private JTable table = new JTable();

    private JToolBar toolBar = new JToolBar();
    private JToggleButton unlimitedRowsToggleButton = new JToggleButton();
    /**
     * Grouping pattern, for example 1234567 is shown as 1,234,567 in the default locale.
     */
    private DecimalFormat decForm = new DecimalFormat("###,###,##0");
    /**
     * SimpleDateFormat is not thread-safe, yet both formats are used by every query thread started
     * from executeQuery.
     */
    private SimpleDateFormat shortDateForm = new SimpleDateFormat("dd.MM.yyyy");
    private SimpleDateFormat longDateForm = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    public DatabasePreviewPanel() {
        try {
            init();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception {
        this.setLayout(new BorderLayout());

        scrollPane.getViewport().setBackground(SystemColor.window);

        // Ergebnis-Tabelle
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        scrollPane.getViewport().add(table);
        this.add(scrollPane, BorderLayout.CENTER);

        unlimitedRowsToggleButton.setPreferredSize(new Dimension(23, 23));
        unlimitedRowsToggleButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setUnlimitedRowsEnabled(unlimitedRowsToggleButton.isSelected());
            }
        });
        unlimitedRowsToggleButton.setMaximumSize(new Dimension(23, 23));
        unlimitedRowsToggleButton.setIcon(MyImage.getImageIcon("biggerverti.gif"));
        unlimitedRowsToggleButton.setToolTipText("Variable Zeilenhöhe (Alt + z");
        unlimitedRowsToggleButton.setMnemonic('z');
        unlimitedRowsToggleButton.setFocusPainted(false);

        toolBar.setRollover(true);
        toolBar.setFloatable(false);
        toolBar.add(unlimitedRowsToggleButton);

        this.add(toolBar, BorderLayout.NORTH);
    }

    /**
     * clear
     */
    public void clear() {
        // Alle Zeilen der Tabelle löschen
        DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
        tableModel.setRowCount(0);
    }

    /**
     * setConnection
     *
     * @param con Connection
     */
    public void setConnection(Connection con) {
        connection = con;
    }

    /**
     * executeQuery
     *
     * @param sName String
     * @param sQuery String
     * @param isPreview boolean
     */
    public void executeQuery(final String sName, final String sQuery, boolean isPreview) {
        int y;
        String param_value = new String();

        // Only the lowercase "from" is matched. With y == 0 the substring call would throw, and
        // param_value is not read afterwards.
        y = sQuery.indexOf("from");
        if (y > -1) {
            param_value = sQuery.substring(0, y - 1);
        } else {
            param_value = sQuery;
        }

        setStatusText("Abfrage wird ausgeführt...");
        String sPreview = new String();
        if (isPreview) {
            sPreview = " (100 Zeilen)";
        }

        // Header names come from parsing the SQL text; where the parsed select items do not match
        // the result's columns (a "*" is one item), the names come from the metadata below.
        String sColumns[] = getQueryItemsAsStringArray(sQuery, true, false);

        DBTableDescriptor tableDescriptor = null;

        try {
            // Metadata errors are shown and tableDescriptor stays null, so every column then falls
            // back to the plain text renderer.
            tableDescriptor = new MetaDataManager().getTableDescriptorFromQuery(connection, sQuery, sName);
        } catch (Exception ignore) {
            new ErrorHandler(ignore).show();
        }
        Object oRowNames[] = sColumns;
        if (tableDescriptor != null && tableDescriptor.getColumnCount() != sColumns.length) {
            oRowNames = new Object[tableDescriptor.getColumnCount()];
            for (int i = 0; i < oRowNames.length; i++) {
                oRowNames[i] = tableDescriptor.getColumn(i).getLabel();
            }
        }
        DefaultTableModel model = new DefaultTableModel(oRowNames, 0);

        // Tabelle hergestellt
        SortDecorator decorator = new SortDecorator(model);
        // The model is wrapped in a SortDecorator; the worker thread has the rows added to the
        // inner model on the event thread.
        table.setModel(decorator);

        // Edit-Felder setzen
        TableColumnModel columnModel = table.getColumnModel();
        int nColumns = columnModel.getColumnCount();
        for (int i = 0; i < nColumns; i++) {
            TableColumn column = columnModel.getColumn(i);

            if (tableDescriptor != null) {
                // The header has as many columns as the descriptor, since a different parsed
                // count was replaced by the metadata names above.
                DBColumnDescriptor columnDescriptor = tableDescriptor.getColumn(i);
                // ValidatedtextField an Spalte hängen
                if (columnDescriptor.getDataTypeForValidatedTextField() != JValidatedTextField.TYPE_STRING &&
                    columnDescriptor.getDataTypeForValidatedTextField() != JValidatedTextField.TYPE_MULTILINE_TEXT) {
                    JTextFieldForValCelRenderer textField = new JTextFieldForValCelRenderer(columnDescriptor.getDataTypeForValidatedTextField());
                    // Renderer generieren
                    JValidatedCellRenderer cellRenderer = new JValidatedCellRenderer(textField);
                    column.setCellRenderer(cellRenderer);
                } else {
                    JValidatedMultilineCellRenderer cellRenderer = new JValidatedMultilineCellRenderer();
                    column.setCellRenderer(cellRenderer);
                }
            } else {
                TextTableCellRenderer cellRenderer = new TextTableCellRenderer();
                column.setCellRenderer(cellRenderer);
            }

            // Every column gets the same null editor, whatever its renderer.
            column.setCellEditor(new TableCellNullEditor(new JTextField()));

            // Header-Renderer dekorieren
            TableCellRenderer renderer = column.getHeaderRenderer();
            if (renderer != null) {
                // Any existing header renderer is wrapped, and a default one is created when none
                // is set, so every header gets the decorator.
                column.setHeaderRenderer(new TableCellRendererDecorator(renderer));
            } else {
                column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
            }
        }

        // Abfrage im Hintergrund ausführen und Zeilen anhängen
        Thread execThread = new Thread() {

            public void run() {
                Object newRow[];
                int nColumns = 0;
                Hashtable ht_length = new Hashtable();

                PreparedStatement st = null;

                // Wartecursor setzen, solange die Abfrage läuft
                setCursor(new Cursor(Cursor.WAIT_CURSOR));

                try {
                    st = connection.prepareStatement(sQuery);

                    // The metadata is queried again inside the thread; its column count sets the
                    // row width, independent of the header count.
                    DBTableDescriptor tableDescriptor = new MetaDataManager().getTableDescriptorFromQuery(connection, sQuery, sName);

                    // Ermitteln, wieviele Variablen gefüllt werden MÜSSEN
                    int nVariablesCount = getNumberOfVariables(sQuery);
                    // Variablen einfach mit NULL füllen
                    for (int i = 0; i < nVariablesCount; i++) {
                        // Every '?' is bound to NULL as CHAR, because the preview only needs the
                        // query to run. A '?' inside a string literal is counted too.
                        st.setNull(i + 1, Types.CHAR);
                    }

                    // Ausführen
                    ResultSet rs = st.executeQuery();

                    nColumns = tableDescriptor.getColumnCount();
                    // One array is reused for all rows; addRow copies values into a new Vector, so
                    // overwriting the array does not change rows already added.
                    newRow = new Object[nColumns];

                    int nCounter = 0;
                    while (rs.next()) {
                        for (int j = 0; j < nColumns; j++) {
                            DBColumnDescriptor columnDescriptor = tableDescriptor.getColumn(j);

                            String sColumnName = columnDescriptor.getName();
                            int nColumnType = columnDescriptor.getDataType();

                            if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_BIGDECIMAL) {
                                newRow[j] = rs.getBigDecimal(j + 1);
                            } else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_NUMBER) {
                                // getLong returns 0 for SQL NULL, so null numbers show as 0 and
                                // never reach the null branch below; a BIGINT or a DECIMAL without
                                // scale may exceed the int range.
                                newRow[j] = new Long(rs.getLong(j + 1));
                            } else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATE) {
                                Timestamp date = rs.getTimestamp(j + 1);
                                if (date != null) {
                                    newRow[j] = shortDateForm.format(new Date(date.getTime()));
                                } else {
                                    newRow[j] = "";
                                }
                            } else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATETIME) {
                                Timestamp date = rs.getTimestamp(j + 1);
                                if (date != null) {
                                    newRow[j] = longDateForm.format(new Date(date.getTime()));
                                } else {
                                    newRow[j] = "";
                                }
                            } else {
                                newRow[j] = rs.getString(j + 1);
                            }
                            // Stringlänge speichern
                            if (newRow[j] != null) {
                                try {
                                    int nLength = String.valueOf(newRow[j]).length();
                                    // Short values are widened to the header length plus 3; for
                                    // example header "NAME" (4) with value "ab" (2) stores 7.
                                    if (nLength < sColumnName.length()) {
                                        nLength = sColumnName.length() + 3;
                                    }
                                    try {
                                        // A missing key makes the cast throw, and the catch stores
                                        // the first length seen for that column.
                                        int nLengthCompare = ((Integer) ht_length.get(new Integer(j))).intValue();
                                        if (nLength > nLengthCompare) {
                                            ht_length.put(new Integer(j), new Integer(nLength));
                                        }
                                    } catch (Exception ex) {
                                        ht_length.put(new Integer(j), new Integer(nLength));
                                    }
                                } catch (Exception ex) {
                                }
                            } else {
                                // Länge 0 eintragen, falls noch keine vorhanden ist
                                try {
                                    // Only checks whether a length exists; the thrown exception,
                                    // not the value, decides that 0 is stored.
                                    int nLengthCompare = ((Integer) ht_length.get(new Integer(j))).intValue();
                                } catch (Exception ex) {
                                    ht_length.put(new Integer(j), new Integer(0));
                                }
                            }
                        }
                        // The row is added on the event thread, which paints the table; waiting
                        // for it keeps newRow unchanged until addRow has copied it.
                        SwingUtilities.invokeAndWait(new Runnable() {

                            public void run() {
                                model.addRow(newRow);
                            }
                        });
                        nCounter++;

                        // The counter is checked after addRow, so a preview adds 101 rows before
                        // stopping.
                        if (isPreview && nCounter > 100) {
                            break;
                        }
                    }

                    // Spaltengröße als Optimalgröße einstellen, aber maximal 200 Pixel
                    SwingUtilities.invokeAndWait(new Runnable() {

                        public void run() {
                            resizeColumnWidth();
                        }
                    });

                    rs.close();
                } catch (Exception ex) {
                    new ErrorHandler(ex).show();
                } finally {
                    try {
                        // st is null when prepareStatement failed; the exception from close is
                        // swallowed.
                        st.close();
                    } catch (Exception ex2) {
                    }

                    // Cursor auf Default setzen
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        };
        execThread.start();
    }

    /**
     * setStatusText
     *
     * @param statusText String
     */
    public void setStatusText(String statusText) {
    }

    /**
     * Liefert alle Selektionsspalten einer Abfrage als String-Array zurück, optional OHNE die Tabelle
     * @param sQuery String
     * @param translateSynonyms boolean
     * @param withTable boolean
     * @return String[]
     */
    public String[] getQueryItemsAsStringArray(String sQuery, boolean translateSynonyms, boolean withTable) {
        ArrayList<String> lFeld = getQueryItemsAsList(sQuery, translateSynonyms, withTable);

        String sValues[] = new String[lFeld.size()];
        Iterator itFeld = lFeld.iterator();

        int j = 0;
        while (itFeld.hasNext()) {
            String s = new String();

            try {
                s = (String) itFeld.next();
            } catch (Exception ex) {
                System.out.println(ex);
            }

            sValues[j] = s;
            j++;
        }
        lFeld.clear();
        return sValues;
    }

    /**
     * Liefert alle Selektionsspalten einer Abfrage als ArrayList zurück, optional OHNE die Tabelle
     * @param sQuery String
     * @param translateSynonyms boolean
     * @param withTable boolean
     * @return ArrayList
     */
    public ArrayList<String> getQueryItemsAsList(String sQuery, boolean translateSynonyms, boolean withTable) {

        ArrayList<String> lFeld = new ArrayList<String>();

        int y;
        // Remove leading spaces
        String sTempQuery = sQuery;
        // Only plain spaces are removed here; leading tabs or newlines stop the "select" prefix
        // check below.
        while (sTempQuery.startsWith(" ")) {
            sTempQuery = sTempQuery.substring(1);
        }

        // Entferne Select samt folgenden Leerzeichen
        if (sTempQuery.toLowerCase().startsWith("select")) {
            // Removes exactly six characters, so "selectx" would also lose its first six letters.
            sTempQuery = sTempQuery.substring(6).trim();
        }

        // Jetzt Distinct rauslöschen, falls es vorhanden ist
        if (sTempQuery.toLowerCase().startsWith("distinct")) {
            sTempQuery = sTempQuery.substring(8).trim();
        }

        // Find start of query identifier
        y = sTempQuery.toLowerCase().indexOf("from ");
        if (y == -1) {
            y = sTempQuery.toLowerCase().indexOf(" from");
        }

        // Truncate rest of query after Select
        if (y > 0) {
            // y == 0 (query starting with "from ") leaves the text unchanged.
            sTempQuery = sTempQuery.substring(0, y);
        }

        int i = 0;
        int lauf = 0;
        int laenge = sTempQuery.length();

        // Klammercounter
        int nKlammerCounter = 0;

        while (lauf < laenge) {
            String sZeichen = new String();

            String sFeld = new String();

            // Jetzt das separierte Item ermitteln
            sZeichen = sTempQuery.substring(lauf, lauf + 1);

            if (sZeichen.compareTo("(") == 0) {
                nKlammerCounter++;
            } else if (sZeichen.compareTo(")") == 0) {
                nKlammerCounter--;
            } else
            // Wenn Komma außerhalb von Klammern erreicht, dann ist Element erkannt
            if (sZeichen.compareTo(",") == 0 && nKlammerCounter == 0) {
                sFeld = sTempQuery.substring(0, lauf).trim();

                // Suche auch Synonym
                sFeld = suchSynonym(sFeld, translateSynonyms);

                // Tabellenpräfix abschneiden
                int nKlammerCounter2 = 0;
                for (int nZeichen = 0; nZeichen < sFeld.length(); nZeichen++) {
                    sZeichen = sFeld.substring(nZeichen, nZeichen + 1);

                    if (sZeichen.compareTo("(") == 0) {
                        nKlammerCounter2++;
                    } else if (sZeichen.compareTo(")") == 0) {
                        nKlammerCounter2--;
                    } else if (sZeichen.compareTo(".") == 0 && nKlammerCounter2 == 0 && !withTable && nZeichen == sFeld.indexOf(".")) {
                        sFeld = sFeld.substring(sFeld.lastIndexOf(".") + 1, sFeld.length());
                    }
                }

                if (sFeld.endsWith(" ")) {
                    sFeld = sFeld.substring(0, sFeld.length() - 1);
                }

                // Füge nun den ermittelten String hinzu
                lFeld.add(sFeld);

                // The consumed item and comma are removed and the scan restarts at 0 on the
                // shorter remainder.
                sTempQuery = sTempQuery.substring(lauf + 1).trim();
                laenge = sTempQuery.length();

                i++;
                // Restliche Abfrage wieder ab dem ersten Zeichen durchsuchen
                lauf = 0;
                continue;
            }
            lauf++;
        }

        // Ab jetzt Item nur noch nach . und as durchsuchen, um nur eigentlichen Wert rauszufiltern
        // Tabellenpräfix abschneiden
        String sZeichen = new String();
        // The text after the last comma is the final item, so the list is never empty; an empty
        // select yields one empty string.
        String sFeld = suchSynonym(sTempQuery, translateSynonyms);

        int nKlammerCounter2 = 0;
        for (int nZeichen = 0; nZeichen < sFeld.length(); nZeichen++) {
            sZeichen = sFeld.substring(nZeichen, nZeichen + 1);

            if (sZeichen.compareTo("(") == 0) {
                nKlammerCounter2++;
            } else if (sZeichen.compareTo(")") == 0) {
                nKlammerCounter2--;
            } else

            if (sZeichen.compareTo(".") == 0 && nKlammerCounter2 == 0 && nZeichen == sFeld.indexOf(".") && !withTable) {
                sFeld = sFeld.substring(sFeld.lastIndexOf(".") + 1, sFeld.length());
            }
        }

        if (sFeld.endsWith(" ")) {
            sFeld = sFeld.substring(0, sFeld.length() - 1);
        }
        // Füge nun den ermittelten String hinzu
        lFeld.add(sFeld);

        return lFeld;
    }

    /**
     *
     * Testet einen Queryfeldnamen. Wenn as und darauf folgende Zeichen auf das Ende des Feldes stößt, wird Alias emittelt. Ansonsten Feld
     * @param sFeld String
     * @param translateSynonyms boolean
     * @return String
     */
    public String suchSynonym(String sFeld, boolean translateSynonyms) {
        try {
            // Only " as " with spaces on both sides counts, so an alias without "as" is not
            // recognized.
            int nIndex = sFeld.toLowerCase().indexOf(" as ");
            if (nIndex > -1) {
                if (translateSynonyms) {
                    // Wenn Synonym erkannt, es für den Alias verwenden
                    sFeld = sFeld.substring(nIndex + 4, sFeld.length()).trim();

                    // Suche nun ein Leerzeichen, danach kannst du das Synonym abschneiden
                    int nIndexBlank = sFeld.indexOf(" ");
                    if (nIndexBlank > -1) {
                        sFeld = sFeld.substring(0, nIndexBlank);
                    }
                } else {
                    sFeld = sFeld.substring(0, nIndex);
                }
            }

            // Wenn nun noch Komma am Ende vorhanden ist, dann kappen
            if (sFeld.endsWith(",")) {
                sFeld = sFeld.substring(0, sFeld.length() - 1);
            }

        } catch (Exception ex) {
            // Exceptions are only printed, and the input is returned unchanged.
            System.out.println(ex.getMessage());
        }
        return sFeld;
    }

    // Diese Funktion prüft, wieviel Platzhalter in einem Text vorhanden sind
    public int getNumberOfVariables(String sText) {
        // Ermittelt die Anzahl der Variablen, also Fragezeichen
        int nVariables = 0;

        for (int i = 0; i < sText.length(); i++) {
            // Counts every '?', including those in literals or comments, so the count can exceed
            // the real parameters.
            if (sText.charAt(i) == '?') {
                nVariables++;
            }
        }
        return nVariables;
    }

    /**
     * resizeColumnWidth
     */
    public void resizeColumnWidth() {
        // Spaltenbreite an den Zellinhalt anpassen

        final int MAX_COLUMN_WIDTH = 200;

        final int MIN_COLUMN_WIDTH = 50;

        TableColumnModel columnModel = table.getColumnModel();

        for (int column = 0; column < table.getColumnCount(); column++) {
            // Starts at 50, so an empty table gives every column 50 pixels.
            int width = MIN_COLUMN_WIDTH;
            for (int row = 0; row < table.getRowCount(); row++) {
                TableCellRenderer renderer = table.getCellRenderer(row, column);
                Component comp = table.prepareRenderer(renderer, row, column);

                width = Math.max(comp.getPreferredSize().width, width);
                // Capped at 200 after each row, so one long cell never makes a column wider than
                // 200.
                if (width > MAX_COLUMN_WIDTH) {
                    width = MAX_COLUMN_WIDTH;
                }
            }

            columnModel.getColumn(column).setPreferredWidth(width);
        }
    }


    /**
     * setUnlimitedRowsEnabled
     *
     * @param unlimitedRowsEnabled boolean
     */
    public void setUnlimitedRowsEnabled(boolean unlimitedRowsEnabled) {
        try {
            // Wartecursor setzen
            setCursor(new Cursor(Cursor.WAIT_CURSOR));

            // Alle Renderer umsetzen
            TableColumnModel columnModel = table.getColumnModel();
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                TableColumn column = columnModel.getColumn(i);
                // Only multiline renderers respond, so the toggle affects just string and
                // multiline columns that had metadata.
                if (column.getCellRenderer() instanceof JValidatedMultilineCellRenderer) {
                    ((JValidatedMultilineCellRenderer) column.getCellRenderer()).setUnlimitedRowsEnabled(unlimitedRowsEnabled);
                }
            }
        } finally {
            // Cursor auf Default setzen
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
