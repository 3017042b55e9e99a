package com.jaltelio.transport.utilities;
import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.ValueSet;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.jdbcmanager.Datatarget;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.transport.def.LogEntry;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class DBUtilities {

    private DatabaseConnectionManager connectionManager = new DatabaseConnectionManager();
    private SqlUtilities utilities = new SqlUtilities();
    private LogUtilities logUtilities = new LogUtilities();
    private JXLabel statusLabel = null;

    /**
     * Returns the Dataset of the specified Datasource. The variables specified in the query will be replaced with the appropriate values of the Values. If no value is
     * specified for a Variable, % will be used.
     * 
     * @param sbMessage
     *          Logbuffer to append Log-Messages to, can be null of no Message should be written
     * @param datasource
     *          The datasource to read the data from
     * @param tableName
     *          The table name of the new local dataset
     * @param valueSet
     *          The Values
     * @return the new local dataset
     * @throws SQLException
     */
    public LocalDataset getDataset(StringBuffer sbMessage, Datasource datasource, String tableName, ValueSet valueSet) throws SQLException {
        // With a message buffer, all current values are dumped first, not only those belonging to
        // this datasource.
        if (sbMessage != null) {
            Iterator<DatafieldValue> iTempValues = (Iterator<DatafieldValue>) valueSet.getCurrentValues().iterator();
            while (iTempValues.hasNext()) {
                DatafieldValue tempValue = (DatafieldValue) iTempValues.next();
                sbMessage.append(tempValue.getDatagroup() + "\t" + tempValue.getName() + "\t" + tempValue.getDatasourceName() + "." + tempValue.getItemName()
                                 + " [" + tempValue.getRowId() + "] \t" + tempValue.getValue() + "\r\n");
            }
        }

        // The busy text appears only at full or debug log level, while the finally block clears
        // the label at any level.
        if (statusLabel != null && (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)) {
            statusLabel.setText("busy.");
            statusLabel.revalidate();
        }

        String sQuery = datasource.getQuery();
        // The query is normalized before its variables are read, so the variables and placeholders
        // refer to the normalized text.
        sQuery = utilities.normalizeQuery(sQuery, false);
        if (sbMessage != null)
            sbMessage.append("Query überarbeitet in " + sQuery + ".\r\n");

        utilities.getQueryParts(sQuery);
        Vector vVariables = utilities.getVariables(sQuery);
        if (sbMessage != null) {
            Iterator<String> itVariables = vVariables.iterator();
            while (itVariables.hasNext()) {
                sbMessage.append(((String) itVariables.next()) + "\r\n");
            }
        }
        // parseVariables turns the variable markers into the placeholders bound below; vVariables
        // was taken from the query before this replacement.
        sQuery = utilities.parseVariables(sQuery);
        if (sbMessage != null)
            sbMessage.append("Query überarbeitet (Variablen) in " + sQuery + ".\r\n");

        LocalDataset dataset = new LocalDataset(datasource, tableName);
        // Dataset creation is checked before any connection is opened, so a failed creation never
        // touches the database.
        if (!dataset.getCreationOk()) {
            throw new SQLException(dataset.getLogBuffer().toString());
        }

        Connection conn = null;

        try {
            conn = connectionManager.getConnection(datasource.getConnectionDescriptor());
            PreparedStatement statement = conn.prepareStatement(sQuery);
            // JDBC parameter indexes start at 1 and advance once per entry of vVariables, so the
            // variables must come back in the order their placeholders appear in sQuery.
            int nVar = 1;

            // here we handle the variables of the query
            Iterator<String> iVariables = vVariables.iterator();
            while (iVariables.hasNext()) {
                boolean bFound = false; // item name of current query variable found
                String sVariable = (String) iVariables.next();
                Vector values = valueSet.getCurrentValues();
                Iterator<DatafieldValue> iValues = values.iterator();
                // all values are scanned, a later match overwrites the parameter bound by an earlier one
                while (iValues.hasNext()) {
                    DatafieldValue datafieldValue = (DatafieldValue) iValues.next();
                    // Both the datasource name and the item name are compared case-insensitively,
                    // so values for other datasources are never bound here.
                    if (datafieldValue.getDatasourceName().equalsIgnoreCase(datasource.getName())
                        && (datafieldValue.getItemName().equalsIgnoreCase(sVariable))) {
                        bFound = true;
                        if (sbMessage != null)
                            sbMessage.append("Gefunden: " + datafieldValue.getItemName() + ": " + datafieldValue.getValue() + "\r\n");
                        Object value = datafieldValue.getValue();
                        // A null value is sent as the string "%" whatever the field type, so typed
                        // columns also receive a string parameter in this case.
                        if (value == null) {
                            statement.setString(nVar, "%");
                        } else {
                            int type = datafieldValue.getType();
                            if (type == Datafield.TYPE_STRING) {
                                String string = String.valueOf(value);
                                // An empty string is treated like a missing value and becomes "%".
                                if (string.length() == 0)
                                    string = "%";
                                statement.setString(nVar, string);
                            } else {
                                if (type == Datafield.TYPE_NUMBER || type == Datafield.TYPE_COMPUTED_NUMBER) {
                                    // A value that is not an Integer is parsed from its text;
                                    // anything unparsable, such as "12.5" or "abc", is bound as 0
                                    // rather than failing.
                                    int nValue = 0;
                                    if (value instanceof Integer)
                                        nValue = ((Integer) value).intValue();
                                    else {
                                        try {
                                            nValue = Integer.parseInt(String.valueOf(value));
                                        } catch (Exception ex) {
                                        nValue = 0;
                                        }
                                    }
                                    statement.setInt(nVar, nValue);

                                } else {
                                    if (type == Datafield.TYPE_DATE || type == Datafield.TYPE_DATETIME) {
                                        // Date and datetime values must already be java.sql.Date;
                                        // any other class throws here and ends up as the
                                        // SQLException thrown from the catch block.
                                        java.sql.Date dateValue = (java.sql.Date) value;
                                        java.sql.Timestamp timestamp = new Timestamp(dateValue.getTime());
                                        statement.setTimestamp(nVar, timestamp);
                                    } else {
                                        // A value whose type matches none of the branches leaves
                                        // its parameter unbound by this loop.
                                        if (type == Datafield.TYPE_BIGDECIMAL) {
                                            if (value instanceof BigDecimal) {
                                                statement.setBigDecimal(nVar, (BigDecimal) value);
                                            } else {
                                                try {
                                                    BigDecimal decValue = new BigDecimal(String.valueOf(value));
                                                    statement.setBigDecimal(nVar, decValue);
                                                } catch (Exception ex) {
                                                    // An unparsable decimal is bound as 0.00 instead of
                                                    // aborting the query.
                                                    statement.setBigDecimal(nVar, new BigDecimal("0.00"));
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                }
                // A variable with no matching value from this datasource is bound to the wildcard
                // "%", as the method documentation describes.
                if (!bFound) {
                    statement.setString(nVar, "%");
                }
                nVar++;
            }

            int nRowsRead = 0;
            int nCount = 0;
            int nCount2 = 0;
            Vector<DBColumnDescriptor> items = datasource.getItems();
            ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()) {
                nRowsRead ++;
                nCount ++;
                nCount2 ++;
                Vector<Object> newRow = new Vector<Object>();
                String sValue = new String();
                int nValue = 0;
                BigDecimal decValue;
                Object oWhatever;
                Date dValue = null;
                java.sql.Date dTemp;
                Timestamp timestamp;
                // Descriptor i maps to result column i + 1, so datasource.getItems() must list the
                // columns in the same order as the select list.
                for (int i = 0; i < items.size(); i++) {
                    DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) items.get(i);
                    if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_STRING) {
                        sValue = "";
                        sValue = resultSet.getString(i + 1);
                        newRow.addElement((Object) sValue);
                    } else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_NUMBER) {
                        nValue = resultSet.getInt(i + 1);
                        newRow.addElement(new Integer(nValue));
                    } else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_BIGDECIMAL) {
                        decValue = new BigDecimal("0.00");
                        decValue = resultSet.getBigDecimal(i + 1);                        
                        newRow.addElement(decValue);
                    } else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATE) {
                        dValue = null;
                        dTemp = resultSet.getDate(i + 1);
                        // A null date adds no element, so the row then holds fewer elements than
                        // there are items and later values move one position forward.
                        if (dTemp != null) {
                            dValue = new Date(dTemp.getTime());
                            newRow.addElement(dValue);
                        }
                    } else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATETIME) {
                        dValue = null;
                        timestamp = resultSet.getTimestamp(i + 1);
                        if (timestamp != null) {
                            dValue = new Date(timestamp.getTime());
                            newRow.addElement(dValue);
                        }
                    } else {
                        oWhatever = resultSet.getObject(i + 1);
                        if (oWhatever != null)
                            newRow.addElement(oWhatever);
                    }
                }
                dataset.addRow(newRow);
                // A log entry is written every 100000 rows, e.g. at 100000, 200000 and so on;
                // nCount restarts after each one.
                if (nCount == 100000) {
                    logUtilities.addLogEntry(new LogEntry(0, "none", 1, nRowsRead + " rows read."));
                    nCount = 0;
                }
                // The status label is refreshed every 100 rows and only at full or debug log
                // level.
                if (nCount2 == 100) {
                    nCount2 = 0;
                    if (statusLabel != null && (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)) {
                        statusLabel.setText(String.valueOf(nRowsRead) + " rows read. ");
                        statusLabel.revalidate();
                    }
                }
            }
            resultSet.close();
            statement.close();

            // The connection is committed even though only a query ran, ending the read
            // transaction before close.
            conn.commit();
            
            return dataset;
            
        } catch (Exception ex) {
            try {
                // conn is still null if getConnection failed; the resulting exception here is
                // ignored like any rollback failure.
                conn.rollback();
            } catch (Exception iex) {
            }
            throw new SQLException(ex.getMessage());
        } finally {
            try {
                // Closing runs on both success and failure; errors from close, including a null
                // conn, are ignored.
                conn.close();
            } catch (Exception iex) {
            }
            if (statusLabel != null) {
                statusLabel.setText(" ");
                statusLabel.revalidate();
            }
            try {
                // The dataset is closed for writing in every case, so it is returned finished or
                // discarded after a failure; errors are only printed.
                dataset.closeWriting();
            } catch (Exception ignore) {
                System.out.println(ignore.getMessage());
            }

            // At debug level the dataset log is shown in a dialog after every call, successful or
            // not.
            if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
                new Hinweis((dataset.getLogBuffer()).toString()).show();
            }
        }
    }

    /**
     * @param datatarget
     * @param datasetHashtable
     * @param options
     * @return
     * @throws SQLException
     * @see com.jaltelio.transport.utilities.DBUtilities#writeData(com.jaltelio.jdbcmanager.Datatarget, java.util.Hashtable, boolean[],
     *      java.util.Hashtable)
     */
    public String writeData(Datatarget datatarget, Hashtable<String, LocalDataset> datasetHashtable, boolean[] options) throws SQLException {
        // This overload passes null as the fourth argument of the full writeData.
        return writeData(datatarget, datasetHashtable, options, null);
    }

}
