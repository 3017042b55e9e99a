/*
 * Copies rows from a database source, CSV file or Excel sheet into a table in a local database and
 * reads them back. Each constructor puts the source's column descriptors into a table descriptor,
 * recording each column's position by name and its field type by position. It then drops any
 * earlier table of that name and creates the table again. Rows are written through one lazily
 * prepared insert in addRow, which closeWriting finishes, and are read through one lazily prepared
 * select driven by next and the typed getters. The connection, both statements and the result set
 * are shared instance state, so reset, setDistinctMode and closeReading decide when the query is
 * rebuilt or run again.
 */
package com.jaltelio.transport.utilities;

import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.CsvSource;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DBTableDescriptor;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.jdbcmanager.ExcelSource;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.transport.def.LogEntry;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class LocalDataset implements Serializable
{
	private Datasource datasource = null;
	private CsvSource csvSource = null;
	private ExcelSource excelSource = null;

	/**
	 * Maps each column name to its zero-based position in the descriptor order; with a duplicate
	 * name the later column's position wins.
	 */
	private Hashtable<String,Integer> indexes = new Hashtable<String,Integer>();
	/**
	 * Maps a zero-based column position to its Datafield type; addRow uses it to pick the SQL type
	 * for null values.
	 */
	private Hashtable<Integer,Integer> datatypes = new Hashtable<Integer,Integer>();
	private int selectedRow = -1;
	private int rowCount = 0;

	private DBUtilities dbUtilities = DBUtilities.getInstance();
	private LogUtilities logUtilities = new LogUtilities();
	private DBTableDescriptor tableDescriptor = null;

	private Connection connection = null;
	private PreparedStatement insertStatement = null;
	private PreparedStatement selectStatement = null;
	private ResultSet resultSet = null;
	private String schemaName = null;
	private String tableName = null;
	private boolean distinctMode = false;
	/**
	 * Collects column descriptions, generated DDL and error text during setup; handleException
	 * appends it to each logged error and callers read it through getLogBuffer.
	 */
	private StringBuffer logBuffer = new StringBuffer();
	/**
	 * Set to true only after createTable returns without an exception; constructors swallow
	 * errors, so this flag is the caller's way to see whether setup worked.
	 */
	private boolean creationOk = false;


	/**
	 * Setup errors, including a null name that fails in replaceAll, are not thrown; they are
	 * logged through handleException and the half-built object is still returned.
	 */
	public LocalDataset(Datasource datasource,
						String tableName)
	{
		try
		{
			initWithDatasource(datasource,
							   tableName);
		}
		catch (Exception ex)
		{
			handleException(logBuffer,
							ex);
		}
	}

	public LocalDataset(CsvSource csvSource,
						String tableName)
	{
		try
		{
			initWithCsvSource(csvSource,
							  tableName);
		}
		catch (Exception ex)
		{
			handleException(logBuffer,
							ex);
		}
	}

	public LocalDataset(ExcelSource excelSource,
						String tableName)
	{
		try
		{
			initWithExcelSource(excelSource,
								tableName);
		}
		catch (Exception ex)
		{
			handleException(logBuffer,
							ex);
		}
	}

	/**
	 * Reuses a given descriptor as is: no source is stored and the name is not rewritten, so
	 * getColumnName returns null for instances built this way.
	 */
	public LocalDataset(DBTableDescriptor tableDescriptor)
	{
		this.tableDescriptor = tableDescriptor;
		tableName = tableDescriptor.getName();
		schemaName = tableDescriptor.getSchema();
		Iterator<DBColumnDescriptor> iItems = tableDescriptor.getColumns(false).iterator();
		int index = 0;
		while (iItems.hasNext())
		{
			DBColumnDescriptor columnDescriptor = iItems.next();
			logBuffer.append(columnDescriptor.toString() + "\r\n");
			indexes.put(columnDescriptor.getName(),
						new Integer(index));
			datatypes.put(new Integer(index),
						  new Integer(columnDescriptor.getDataTypeForValidatedTextField()));
			index++;
		}
		try
		{
			createLocalTable(tableDescriptor);
		}
		catch (Exception ex)
		{
			handleException(logBuffer,
							ex);
		}
	}



	private void initWithDatasource(Datasource datasource,
									String tableName) throws Exception
	{
		this.datasource = datasource;
		tableDescriptor = new DBTableDescriptor();
		schemaName = datasource.getSchemaName();
		// Spaces and slashes become underscores so the name is a plain identifier, for example
		// "Order list/North" becomes "Order_list_North".
		tableName = tableName.replaceAll(" ",
										 "_");
		tableName = tableName.replaceAll("/",
										 "_");
		this.tableName = tableName;
		tableDescriptor.setName(tableName);
		tableDescriptor.setSchema(schemaName);


		// Column order in the source's item list fixes both the positions in indexes and the order
		// of the insert parameters.
		Vector<DBColumnDescriptor> items = datasource.getItems();
		Iterator<DBColumnDescriptor> iItems = items.iterator();
		int index = 0;
		while (iItems.hasNext())
		{
			DBColumnDescriptor columnDescriptor = iItems.next();
			tableDescriptor.addColumn(columnDescriptor);
			indexes.put(columnDescriptor.getName(),
						new Integer(index));
			datatypes.put(new Integer(index),
						  new Integer(columnDescriptor.getDataTypeForValidatedTextField()));
			index++;
		}
		createLocalTable(tableDescriptor);
	}

	private void initWithCsvSource(CsvSource csvSource,
								   String tableName) throws Exception
	{
		// Unlike the datasource variant, null input is rejected here with a message before any
		// state changes.
		if (csvSource == null)
		{
			throw new Exception("no LocalDataset without (Csv-)source!");
		}
		if (tableName == null)
		{
			throw new Exception("no LocalDataset without name!");
		}
		this.csvSource = csvSource;
		tableDescriptor = new DBTableDescriptor();
		schemaName = csvSource.getSchemaName();
		tableName = tableName.replaceAll(" ",
										 "_");
		tableName = tableName.replaceAll("/",
										 "_");
		this.tableName = tableName;
		tableDescriptor.setName(tableName);
		tableDescriptor.setSchema(schemaName);


		Vector<DBColumnDescriptor> items = csvSource.getItems();
		Iterator<DBColumnDescriptor> iItems = items.iterator();
		int index = 0;
		while (iItems.hasNext())
		{
			DBColumnDescriptor columnDescriptor = iItems.next();
			tableDescriptor.addColumn(columnDescriptor);
			logBuffer.append(columnDescriptor.toString() + "\r\n");
			indexes.put(columnDescriptor.getName(),
						new Integer(index));
			datatypes.put(new Integer(index),
						  new Integer(columnDescriptor.getDataTypeForValidatedTextField()));
			index++;
		}

		createLocalTable(tableDescriptor);
	}

	private void initWithExcelSource(ExcelSource excelSource,
									 String tableName) throws Exception
	{
		if (excelSource == null)
		{
			throw new Exception("no LocalDataset without (Excel-)source!");
		}
		if (tableName == null)
		{
			throw new Exception("no LocalDataset without name!");
		}
		this.excelSource = excelSource;
		tableDescriptor = new DBTableDescriptor();
		schemaName = excelSource.getSchemaName();
		tableName = tableName.replaceAll(" ",
										 "_");
		tableName = tableName.replaceAll("/",
										 "_");
		this.tableName = tableName;
		tableDescriptor.setName(tableName);
		tableDescriptor.setSchema(schemaName);


		Vector<DBColumnDescriptor> items = excelSource.getItems();
		Iterator<DBColumnDescriptor> iItems = items.iterator();
		int index = 0;
		while (iItems.hasNext())
		{
			DBColumnDescriptor columnDescriptor = iItems.next();
			tableDescriptor.addColumn(columnDescriptor);
			logBuffer.append(columnDescriptor.toString() + "\r\n");
			indexes.put(columnDescriptor.getName(),
						new Integer(index));
			datatypes.put(new Integer(index),
						  new Integer(columnDescriptor.getDataTypeForValidatedTextField()));
			index++;
		}

		createLocalTable(tableDescriptor);
	}


	private void createLocalTable(DBTableDescriptor tableDescriptor)
	{
		try
		{
			// A failed connection is only printed, so connection stays null and the following
			// steps fail into their own catch blocks.
			connection = dbUtilities.getDerbyConnection(false);
		}
		catch (Exception ex)
		{
			String sMessage = "Exception connecting to local database: " + ex.getMessage() + "\r\n" + ex.getStackTrace();
			System.out.println(sMessage);
		}

		try
		{
			// Checks the name as given and then in upper case, because unquoted SQL identifiers
			// are stored in upper case; the second check drops the table if it was stored under
			// the folded name.
			if (dbUtilities.checkIfTableExists(connection,
											   tableDescriptor.getSchema(),
											   tableName))
			{
				dbUtilities.dropTable(connection,
									  tableDescriptor.getSchema(),
									  tableName);
				logBuffer.append("table " + tableDescriptor.getSchema() + "." + tableName + " dropped.\r\n");
			}
			if (dbUtilities.checkIfTableExists(connection,
											   tableDescriptor.getSchema().toUpperCase(),
											   tableName.toUpperCase()))
			{
				dbUtilities.dropTable(connection,
									  tableDescriptor.getSchema().toUpperCase(),
									  tableName.toUpperCase());
				logBuffer.append("table " + tableDescriptor.getSchema().toUpperCase() + "." + tableName.toUpperCase() + " dropped.\r\n");
			}
		}
		catch (Exception ex)
		{
			// Drop failures are logged but do not stop creation; if the old table still exists,
			// createTable below is expected to fail and creationOk stays false.
			String sMessage = "Exception dropping table " + tableName + ": \r\n" + ex.getMessage();
			System.out.println(sMessage);
			logBuffer.append(sMessage);
		}

		try
		{
			MetaDataManager metaManager = new MetaDataManager();
			String sCommand = metaManager.createTable(connection,
													  tableDescriptor);
			logBuffer.append("\r\n" + sCommand + "\r\n");
			creationOk = true;
		}
		catch (Exception ex)
		{
			String sMessage = "Exception creating table " + tableName + ": \r\n" + ex.getMessage();
			logBuffer.append(sMessage);
			handleException(logBuffer,
							ex);
		}
	}
	public Datasource getDatasource()
	{
		return datasource;
	}

	public CsvSource getCsvSource()
	{
		return csvSource;
	}

	public ExcelSource getExcelSource()
	{
		return excelSource;
	}

	public DBTableDescriptor getTableDescriptor()
	{
		return tableDescriptor;
	}

	public boolean contains(String itemName)
	{
		if (indexes.containsKey(itemName))
		{
			return true;
		}
		return false;
	}

	public String getColumnName(int nIndex)
	{
		if (datasource != null)
		{
			// Reads from the live source item list, not from tableDescriptor; with only an Excel
			// source, or with no source at all, the result is null.
			DBColumnDescriptor columnDescriptor = datasource.getItems().get(nIndex);
			return columnDescriptor.getName();
		}
		else if (csvSource != null)
		{
			DBColumnDescriptor columnDescriptor = csvSource.getItems().get(nIndex);
			return columnDescriptor.getName();
		}
		return null;
	}

	/**
	 * The commit runs first and its failure is ignored. The select is prepared once using the
	 * distinct mode in force at that moment, and the query is run only when no result set is open,
	 * so later calls just advance the cursor.
	 */
	public boolean next() throws SQLException
	{
		try
		{
			connection.commit();
		}
		catch (Exception ex)
		{
		}
		if (selectStatement == null)
		{
			String sSelect = createSelectStatement(distinctMode);
			selectStatement = connection.prepareStatement(sSelect);
		}
		if (resultSet == null)
		{
			resultSet = selectStatement.executeQuery();
		}
		return resultSet.next();
	}


	/**
	 * Values are bound by position: element i of newRow goes to insert parameter i+1, which must
	 * match the column order used in createInsertStatement.
	 */
	public void addRow(Vector<Object> newRow) throws SQLException
	{
		StringBuffer sbLog = new StringBuffer();
		if (connection == null)
		{
			// A connection is opened here only when none exists; only this path turns auto-commit
			// off, so writes then wait for closeWriting or a later commit.
			connection = dbUtilities.getDerbyConnection(false);
			connection.setAutoCommit(false);
		}
		try
		{
			if (insertStatement == null)
			{
				// The insert is built and prepared once and reused for every row until
				// closeWriting clears it, so the SQL text appears in the error log only for the
				// first row.
				String sInsert = createInsertStatement();
				sbLog.append("Lokales Insert-Statement: \r\n" + sInsert + "\r\n\r\nnew row has " + String.valueOf(newRow.size()) + " values.rn");
				insertStatement = connection.prepareStatement(sInsert);
			}

			for (int i = 0; i < newRow.size(); i++)
			{
				sbLog.append(String.valueOf(i));
				sbLog.append(": ");
				sbLog.append(String.valueOf(newRow.get(i)));
				sbLog.append("\r\n");
				Integer iDatatype = datatypes.get(new Integer(i));
				// A position with no recorded type keeps 0 and, when null, falls through to the
				// CHAR branch.
				int nDatatype = 0;
				if (iDatatype != null)
				{
					nDatatype = iDatatype.intValue();
				}

				Object value = newRow.get(i);
				if (value == null)
				{
					// A null value still needs an SQL type for setNull; it is taken from the
					// column's field type, with CHAR for strings and for any type not listed.
					if (nDatatype == Datafield.TYPE_STRING)
					{
						insertStatement.setNull(i + 1,
												Types.CHAR);
					}
					else if (nDatatype == Datafield.TYPE_DATE ||
							 nDatatype == Datafield.TYPE_DATETIME ||
							 nDatatype == Datafield.TYPE_TIME)
					{
						insertStatement.setNull(i + 1,
												Types.TIMESTAMP);
					}
					else if (nDatatype == Datafield.TYPE_BIGDECIMAL)
					{
						insertStatement.setNull(i + 1,
												Types.DECIMAL);
					}
					else
					{
						insertStatement.setNull(i + 1,
												Types.CHAR);
					}
				}
				else
				{
					if (value instanceof Integer)
					{
						insertStatement.setInt(i + 1,
											   ((Integer) value).intValue());
					}
					else if (value instanceof BigDecimal)
					{
						insertStatement.setBigDecimal(i + 1,
													  (BigDecimal) value);
					}
					else if (value instanceof Double)
					{
						insertStatement.setDouble(i + 1,
												  ((Double) value).doubleValue());
					}
					else if (value instanceof Date)
					{
						// Every Date value is written as a timestamp. Before that, a note naming
						// the column's declared type is logged, and it stays empty for date types.
						// If setTimestamp throws, setDate with the same instant is tried.
						String columnName = new String();
						if (tableDescriptor != null)
						{
							columnName = (tableDescriptor.getColumn(i)).getName();
						}
						int reqDatatype = (datatypes.get(new Integer(i))).intValue();
						String sReqDataType = new String();
						if (reqDatatype == Datafield.TYPE_NUMBER)
						{
							sReqDataType = "NUMBER";
						}
						else if (reqDatatype == Datafield.TYPE_STRING)
						{
							sReqDataType = "STRING";
						}
						else if (reqDatatype == Datafield.TYPE_BIGDECIMAL)
						{
							sReqDataType = "DECIMAL";
						}

						sbLog.append("column " + i + " (" + columnName + ") contains date value (" + value + "), should be " + sReqDataType + ".\r\n");

						java.sql.Date dTemp = new java.sql.Date(((Date) value).getTime());
						try
						{
							insertStatement.setTimestamp(i + 1,
														 new Timestamp(dTemp.getTime()));
						}
						catch (Exception ex)
						{
							insertStatement.setDate(i + 1,
													dTemp);
						}
					}
					else if (value instanceof String)
					{
						insertStatement.setString(i + 1,
												  (String) value);
					}
					else
					{
						sbLog.append("unknown datatype " + value.getClass().getName() + "\r\n");
						// Any other class is passed to setObject and left to the driver's
						// conversion; its class name goes into the error log.
						insertStatement.setObject(i + 1,
												  value);
					}
				}
			}
			insertStatement.executeUpdate();
			// Counts only inserts that ran; a failed row adds nothing, and the counter is never
			// reset by reset or closeWriting.
			rowCount++;
		}
		catch (Exception ex)
		{
			// Every failure becomes an SQLException that carries the values logged so far in this
			// row, which shows the column where binding stopped.
			throw new SQLException(sbLog.toString() + "\r\n" + ex);
		}
	}


	/**
	 * Walks the datasource item list, so it needs a Datasource-backed instance. Columns whose type
	 * matches none of the four branches add no element, so the vector can be shorter than the item
	 * list and later positions shift.
	 */
	public Vector<Object> getRow() throws SQLException
	{
		Vector<Object> newRow = new Vector<Object>();
		Vector<DBColumnDescriptor> itemsVector = getDatasource().getItems();
		for (int i = 0; i < itemsVector.size(); i++)
		{
			DBColumnDescriptor columnDescriptor = itemsVector.get(i);
			int nDatatype = columnDescriptor.getDataTypeForValidatedTextField();
			if (nDatatype == Datafield.TYPE_DATE ||
				nDatatype == Datafield.TYPE_DATETIME ||
				nDatatype == Datafield.TYPE_TIME)
			{
				newRow.add(getDate(i));
			}
			else if (nDatatype == Datafield.TYPE_BIGDECIMAL ||
					 nDatatype == Datafield.TYPE_COMPUTED_DECIMAL)
			{
				newRow.add(getBigDecimal(i));
			}
			else if (nDatatype == Datafield.TYPE_NUMBER)
			{
				// getInt returns 0 for SQL NULL, so a null number column comes back as 0, not
				// null.
				newRow.add(getInt(i));
			}
			else if (nDatatype == Datafield.TYPE_STRING ||
					 nDatatype == Datafield.TYPE_MULTILINE_TEXT)
			{
				newRow.add(getString(i));
			}
		}
		return newRow;
	}

	public Object getValue(int nIndex) throws SQLException
	{
		// Index arguments are zero-based here and are turned into JDBC's one-based column numbers;
		// all index getters need an open cursor from next.
		return resultSet.getObject(nIndex + 1);
	}

	public Object getValue(String sName) throws SQLException
	{
		return resultSet.getObject(sName);
	}

	public String getString(int nIndex) throws SQLException
	{
		return resultSet.getString(nIndex + 1);
	}

	public String getString(String sName) throws SQLException
	{
		return resultSet.getString(sName);
	}

	public int getInt(int nIndex) throws SQLException
	{
		return resultSet.getInt(nIndex + 1);
	}

	public int getInt(String sName) throws SQLException
	{
		return resultSet.getInt(sName);
	}

	public BigDecimal getBigDecimal(int nIndex) throws SQLException
	{
		return resultSet.getBigDecimal(nIndex + 1);
	}

	public BigDecimal getBigDecimal(String sName) throws SQLException
	{
		return resultSet.getBigDecimal(sName);
	}

	public Date getDate(int nIndex) throws SQLException
	{
		Date dValue = null;
		java.sql.Date dTemp = null;
		dTemp = resultSet.getDate(nIndex + 1);
		if (dTemp != null)
		{
			// The SQL date is turned into a plain java.util.Date with the same millisecond value;
			// SQL NULL stays null.
			dValue = new Date(dTemp.getTime());
		}
		return dValue;
	}

	public Date getDate(String sName) throws SQLException
	{
		Date dValue = null;
		java.sql.Date dTemp = null;
		dTemp = resultSet.getDate(sName);
		if (dTemp != null)
		{
			dValue = new Date(dTemp.getTime());
		}
		return dValue;
	}

	public int getRowCount()
	{
		return rowCount;
	}


	/**
	 * Commits (ignoring failure) and closes only the result set; the prepared select is kept, so
	 * the next call to next runs the same query again from the first row.
	 */
	public void reset() throws SQLException
	{
		try
		{
			connection.commit();
		}
		catch (Exception ex)
		{
		}
		this.selectedRow = -1;
		if (resultSet != null)
		{
			resultSet.close();
			resultSet = null;
		}
	}

	public void closeWriting() throws SQLException
	{
		// Needs a prior addRow, since it closes the insert statement without a null check;
		// clearing it lets the next addRow prepare a fresh one.
		insertStatement.close();
		connection.commit();
		insertStatement = null;
	}

	/**
	 * Each close is guarded on its own, so a missing result set or statement does not stop the
	 * rest; both fields are cleared in finally, which makes next rebuild the select.
	 */
	public void closeReading() throws SQLException
	{
		try
		{
			resultSet.close();
		}
		catch (Exception ex)
		{
		}
		finally
		{
			resultSet = null;
		}

		try
		{
			selectStatement.close();
		}
		catch (Exception ex)
		{
		}
		finally
		{
			selectStatement = null;
		}
		try
		{
			connection.commit();
		}
		catch (Exception ex)
		{
		}

	}

	private String createSelectStatement(boolean bDistinct)
	{
		return (createSelectStatement(bDistinct,
									  false));
	}

	private String createSelectStatement(boolean bDistinct,
										 boolean bCount)
	{
		// Without count or distinct, columns A and B give " select A,B from S.T"; plain count mode
		// gives " select count ( * ) from S.T".
		String sSelect = " select ";
		if (bCount)
		{
			sSelect += "count ( ";
			if (!bDistinct)
			{
				sSelect += "*,";
			}
		}
		if (bDistinct)
		{
			sSelect += "distinct ";
		}
		// In distinct mode, key columns keep their names and other columns become 0, so rows that
		// differ only outside the key collapse into one.
		Iterator<DBColumnDescriptor> columnIterator = tableDescriptor.getColumns(false).iterator();
		while (columnIterator.hasNext())
		{
			DBColumnDescriptor columnDescriptor = columnIterator.next();
			if (!bDistinct)
			{
				// In count mode without distinct no column is listed; the rows are counted with "*".
				if (!bCount)
				{
					sSelect += columnDescriptor.getName() + ",";
				}
			}
			else if (columnDescriptor.isPrimaryKey())
			{
				if (!bCount)
				{
					sSelect += columnDescriptor.getName() + ",";
				}
				else
				{
					// counting distinct keys: concatenate the key columns into one expression
					sSelect += " char ( " + columnDescriptor.getName() + " ) ||";
				}
			}
			else
			{
				// non-key columns are replaced by a constant in distinct mode
				if (!bCount)
				{
					sSelect += "0,";
				}
			}

		}

		// Removes the one trailing "," left by the loop. In distinct count mode this cuts only the
		// last "|" of the trailing "||", and the next step removes the other.
		sSelect = sSelect.substring(0,
									sSelect.length() - 1);
		// Distinct count mode ends in "||" instead of ",", so a second character has to be cut
		// before closing the count parenthesis. Example: keys K1, K2 give "count ( distinct char (
		// K1 ) || char ( K2 ) )".
		if (bCount)
		{
			if (bDistinct)
			{
				sSelect = sSelect.substring(0,
											sSelect.length() - 1);
			}
			sSelect += " ) ";
		}
		if (schemaName != null && schemaName.length() > 0)
		{
			sSelect += " from " + schemaName + "." + tableDescriptor.getName();
		}
		else
		{
			sSelect += " from " + tableDescriptor.getName();
		}

		// At debug log level the finished statement is also shown to the user through Hinweis
		// before it is returned.
		if (logUtilities.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
		{
			new Hinweis("Lokales Select-Statement: \r\n" + sSelect).show();
		}

		return sSelect;
	}

	/**
	 * Closing and clearing the result set and select here makes the next call to next rebuild the
	 * query with the new mode; close errors are ignored so the fields are still reset.
	 */
	public void setDistinctMode(boolean distinctMode)
	{
		this.distinctMode = distinctMode;
		try
		{
			if (resultSet != null)
			{
				resultSet.close();
			}
			if (selectStatement != null)
			{
				selectStatement.close();
			}
			resultSet = null;
			selectStatement = null;
		}
		catch (Throwable th)
		{
		}
	}

	private String createInsertStatement()
	{
		// Builds "insert into S.T( A,B ) values ( ?,?)" for columns A and B; the second pass over
		// the same column list emits one placeholder per column.
		String sInsert = new String();
		if (schemaName != null && schemaName.length() > 0)
		{
			sInsert = "insert into " + schemaName + "." + tableName + "( ";
		}
		else
		{
			sInsert = "insert into " + tableName + "( ";
		}
		Iterator<DBColumnDescriptor> columnIterator = tableDescriptor.getColumns(false).iterator();
		while (columnIterator.hasNext())
		{
			DBColumnDescriptor columnDescriptor = columnIterator.next();
			sInsert += columnDescriptor.getName() + ",";
		}

		sInsert = sInsert.substring(0,
									sInsert.length() - 1);
		sInsert += " ) values ( ";
		columnIterator = tableDescriptor.getColumns(false).iterator();
		while (columnIterator.hasNext())
		{
			DBColumnDescriptor columnDescriptor = columnIterator.next();
			sInsert += "?,";
		}

		sInsert = sInsert.substring(0,
									sInsert.length() - 1);
		sInsert += ")";

		return sInsert;
	}

	public StringBuffer getLogBuffer()
	{
		return logBuffer;
	}

	/**
	 * Runs a separate count query built by createSelectStatement in count mode. It returns -1 if
	 * the query yields no row, and it uses the current connection, so the table must already
	 * exist.
	 */
	public int getRowCount(boolean distinct)
		throws SQLException
	{
		int nRows = -1;
		String selectStatement = createSelectStatement(distinct,
													   true);

		PreparedStatement stCount = null;
		try
		{
			stCount = connection.prepareStatement(selectStatement);
			ResultSet rsCount = stCount.executeQuery();
			if (rsCount.next())
			{
				nRows = rsCount.getInt(1);
			}
			rsCount.close();
		}
		catch (Exception ex)
		{
			String sException = "Exception receiving row count ";
			if (distinct)
			{
				sException += "for delete ";
			}
			sException += "with statement " + selectStatement + "\r\n" + ex.getMessage();
			// Any failure is rethrown with the full statement text; the finally block then still
			// closes the statement and commits.
			throw new SQLException(sException);
		}
		finally
		{
			stCount.close();
			connection.commit();
		}
		return nRows;
	}

	public boolean getCreationOk()
	{
		return this.creationOk;
	}

	/**
	 * Writes one error log entry whose message holds the exception text, every stack frame and the
	 * given buffer; a failure while logging is swallowed so constructors never throw from here.
	 */
	private void handleException(StringBuffer sbMessage,
								 Throwable thr)
	{
		try
		{
			LogEntry logEntry = new LogEntry();
			logEntry.setJobNr(0);
			logEntry.setJobName("LocalDataset");
			StringBuffer sbException = new StringBuffer();
			sbException.append("Exception creating local dataset: " + thr.getMessage());
			StackTraceElement stackTraceElement[] = thr.getStackTrace();
			for (int i = 0; i < stackTraceElement.length; i++)
			{
				sbException.append("\r\n" + stackTraceElement[i].toString());
			}
			sbException.append("\r\n");
			sbException.append(sbMessage);
			logEntry.setMessage(sbException.toString());
			logEntry.setState(LogEntry.STATE_ERROR);
			logUtilities.addLogEntry(logEntry);
		}
		catch (Exception ex)
		{
		}
	}

}
