package com.jaltelio.transport.utilities;
import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.jdbcmanager.Datatarget;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.transport.def.LogEntry;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Writes the rows of a main dataset into a database target using a prepared statement whose
 * parameters are filled from named variables. Instances hold a status label and a shared temporary
 * buffer, so one instance should not run two write jobs at the same time.
 */
public class DBUtilities {
	private DatabaseConnectionManager connectionManager = new DatabaseConnectionManager();
	private LogUtilities logUtilities = new LogUtilities();

	private JXLabel statusLabel = null;
	
	/**
	 * Filled by the lookup helpers. Its content is appended to the row log after each lookup with
	 * a variable search value.
	 */
	private StringBuffer tempStringBuffer = new StringBuffer(); 

	/**
	 * bekommt ein datatarget und ein hashtable mit datasets übergeben
	 * sowie optionen der folgenden art:
	 * [0] vorher löschen, [1] nur ausführen wenn vorhanden,
	 * [2] nicht ausführen wenn vorhanden
	 * 
	 * liest aus der query die variablen heraus und geht dann mit einem statement
	 * die variablen durch
	 * 
	 * wenn er auf eine datasetvariable trifft, sucht er das dataset, geht in die datasource
	 * des datasets und schaut dort nach der variable
	 * geht dann aus der datasource an die typabfrage und setzt den wert typgerecht
	 * 
	 * @param datatarget
	 * @param datasetHashtable
	 * @param options
	 * @return das protokoll des schreibjobs
	 * @throws SQLException
	 */
	public StringBuffer persistXMLData(
		Datatarget datatarget,
		Hashtable<String, Dataset> datasetHashtable,
		boolean[] options)
		throws SQLException {
			
			StringBuffer sb = null;
		
		StringBuffer sbLog = null; 
		if (this.statusLabel != null
			&& (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
				|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)) {
			
			this.statusLabel.setText("busy.");
			this.statusLabel.revalidate();
		}
		
		// The options array must hold at least three entries, otherwise this throws
		// ArrayIndexOutOfBoundsException before any connection is opened. Both existence options
		// may be set. The "no execute if exists" check runs second, so it decides the result.
		boolean bDeleteOption = options[0];
		boolean bExecuteIfExistOption = options[1];
		boolean bNoExecuteIfExistOption = options[2];
		
		Dataset ds = null;
		int nRowsWritten = 0;
		String sStatement = datatarget.getStatement();
		// The unparsed text is kept, because the statement kind, the target table and the variable
		// list all come from it. Only the parsed form in sStatement is prepared and executed.
		String sRealStatement = sStatement;
		String sTarget = null;

		// wir übergeben das statement an die parse-methode
		try {
			sStatement = this.parseVariables(sStatement);
		} catch (Exception ex) {
			throw new SQLException("Exception parsing statement. (The original statement is " + sRealStatement + "):\r\n " + ex.getMessage());
		}
		
		Vector<String> variablesVector = new Vector<String>();
		
		// Leading blanks and line breaks are removed so that the startsWith checks below find the
		// keyword. A tab or a comment in front of the keyword is not removed, and such a statement
		// then matches no branch.
		while (sRealStatement.startsWith(" ")
			|| sRealStatement.startsWith("\n")
			|| sRealStatement.startsWith("\r")) {
			
			sRealStatement = sRealStatement.substring(1);
		}
		
		sb = new StringBuffer();

		
		try {
			// The keyword check ignores case. A statement that is none of insert, delete or update
			// leaves variablesVector empty, so the main statement then runs once per row with no
			// parameters set.
			if (sRealStatement.toLowerCase().startsWith("insert")) {
				// Only the insert parser gets sb, so it can write its own notes into the job log.
				variablesVector = this.getVariablesFromInsert(sb, sRealStatement);
				
			} else if (sRealStatement.toLowerCase().startsWith("delete")) {
				variablesVector = this.getVariablesFromDelete(sRealStatement);
				
			} else if (sRealStatement.toLowerCase().startsWith("update")) {
				variablesVector = this.getVariablesFromUpdate(sRealStatement);
				
			}
		} catch (Exception ex) {
			throw new SQLException("Exception parsing statement: " + ex.getMessage());
		}

		
		// bei gesetzter löschoption bauen wir uns ein delete-statement
		// auf die tabelle des insert-statements, mit den primärschlüsseln
		// des ziels als bedingung
		//
		// delete from tabelle where id = ?
		String sDeleteStatement = null;
		int nVariables = 0;
		// The delete always takes its table from an insert statement. If the target is an update
		// or delete statement, the table lookup throws, and the pre-delete is skipped without an
		// error.
		if (bDeleteOption) {
			sDeleteStatement = new String("delete from ");
			
			MetaDataManager metaManager = new MetaDataManager();
			try {
				sTarget = metaManager.getTableFromInsertStatement(sRealStatement);
			} catch (Exception ex) {
				sDeleteStatement = null;
			}
			if (sDeleteStatement != null) {
				sDeleteStatement += sTarget;
				String whereClause = new String(" where ");
				
				Vector<DBColumnDescriptor> itemsVector = datatarget.getItems();
				Iterator<DBColumnDescriptor> itemsIterator = itemsVector.iterator();
				while (itemsIterator.hasNext()) {
					DBColumnDescriptor columnDescriptor =
						(DBColumnDescriptor) itemsIterator.next();
					
					if (columnDescriptor.isPrimaryKey()) {
						// Each key adds " col = ? and". The last 4 characters (" and") are cut off
						// later. Example: keys id and nr give " where  id = ? and nr = ?".
						whereClause += " " + columnDescriptor.getName() + " = ? and";
						++nVariables;
					}
				}
				
				// If the target has no primary key columns, no delete statement is built. This
				// prevents an unconditioned "delete from table".
				if (!whereClause.equals(" where ")) {
					whereClause =
						whereClause.substring(0, whereClause.length() - 4);
					sDeleteStatement += whereClause;
				} else{
					sDeleteStatement = null;
				}
			}
			
			if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
			{
				new Hinweis(sDeleteStatement).show();
			}
		}
		
		Connection conn = null;
		try {
			// wir machen uns eine verbindung
			conn =
				this.connectionManager.getConnection(
					datatarget.getConnectionDescriptor());

			// lege alles fest und bereite dann das eigentliche Statement vor
			PreparedStatement deleteStatement = null;
	
			String mainDatasetName = datatarget.getMainDatasetName();
			// The main dataset must be in the hashtable under the target's main dataset name. If
			// it is missing, ds is null and the first ds call fails, which rolls back the whole
			// job.
			ds = (Dataset) datasetHashtable.get(mainDatasetName);

			int nRowsDeleted = 0;
			int nCounter = 0;
			int nCounter2 = 0;
			if (sDeleteStatement != null) {
				
				try	{
					// The row count is only logged. Failure here is logged with state 3 and does
					// not stop the delete.
					int nRows = ds.getRowCount();
					this.logUtilities.addLogEntry(new LogEntry(0, "none", 1, String.valueOf(nRows) + " rows will be deleted for update."));
				} catch (Exception ex) {
					this.logUtilities.addLogEntry(new LogEntry(0, "none", 3, ex.getMessage()));
				}
				
				deleteStatement = conn.prepareStatement(sDeleteStatement);
				
				// wir suchen uns die beiden vektoren, die wir zum abgleich brauchen raus
				// und bilden uns dann ein hashtable auf den key.
				
				// holen uns das target
				Vector<DBColumnDescriptor> vDatatargetColumns = datatarget.getItems();
				Vector<DBColumnDescriptor> vDatatargetKeys = new Vector<DBColumnDescriptor>();
				
				Iterator<DBColumnDescriptor> iTargetColumns = vDatatargetColumns.iterator();
				while (iTargetColumns.hasNext())
				{
					DBColumnDescriptor targetDescriptor = iTargetColumns.next();
					if (targetDescriptor.isPrimaryKey())
					{
						vDatatargetKeys.addElement(targetDescriptor);
					}
				}
				
				// holen uns die datasource des datasets... dann können wir die keys schon mappen
				Vector<DBColumnDescriptor> vDatasourceColumns = ds.getDatasource().getItems();
				Hashtable<String, Integer> columnsHashtable = new Hashtable<String, Integer>();
				
				// mappen die schlüsselnamen des targets auf die spaltennummer in der datasource
				int variableNo;
				StringBuffer sbDebug = new StringBuffer();
				for (variableNo = 0; variableNo < vDatatargetKeys.size(); ++variableNo)
				{
					DBColumnDescriptor columnDescriptor = vDatatargetKeys.get(variableNo);
					String keyName = columnDescriptor.getName().toLowerCase();
					sbDebug.append("Suche " + keyName + "\r\n");
					
					// Each target key is matched to a source column by name, ignoring case, and
					// the column index is remembered. Keys with no matching column are left out of
					// the map, and the size check below then skips the delete.
					int nColumnToFetch = 0;
					for (int sourceColumn = 0; sourceColumn < vDatasourceColumns.size(); sourceColumn++)
					{
						DBColumnDescriptor sourceColumnDescriptor = vDatasourceColumns.get(sourceColumn);
						String sourceName = sourceColumnDescriptor.getName().toLowerCase();
						sbDebug.append("- prüfe " + sourceName + "\r\n");
						
						if (sourceName.equals(keyName))
						{
							nColumnToFetch = sourceColumn;
							columnsHashtable.put(keyName, new Integer(nColumnToFetch));
							sbDebug.append("        gefunden bei " + String.valueOf(nColumnToFetch + 1) + ".\r\n");
							break;
						}
					}
				}

				// A partial key match never deletes. Otherwise the rows would be deleted by only
				// part of their key, and might match too many rows.
				if (vDatatargetKeys.size() != columnsHashtable.size())
				{
					sbDebug.append(
						"\r\nEs konnten nicht alle Schlüssel gefunden werden!!!\r\n" + 
						"Delete wird nicht ausgeführt!"
						); 
				}
				
				if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
				{
					new Hinweis(sbDebug.toString()).show();
				}

				if (vDatatargetKeys.size() == columnsHashtable.size())
				{
				
					sbDebug = new StringBuffer();
				
					// This loop moves ds to its end. The main write loop below calls ds.next()
					// again, so it only sees rows if Dataset.next() starts over after the last
					// row. That behaviour is not visible here.
					while (ds.next()) // wir iterieren durchs dataset, bis keine zeile mehr kommt
					{
				
						++nRowsDeleted;
						++nCounter;							//alle 5000 rows commit...
						++nCounter2;						//alle  100 rows meldung updaten
					
						// ok. wir sind jetzt in einem datarow. holen uns also den inhalt der primärschlüssel
						// per for-schleife
						for (variableNo = 0; variableNo < vDatatargetKeys.size(); ++variableNo)
						{
							DBColumnDescriptor columnDescriptor = vDatatargetKeys.get(variableNo);
							String keyName = columnDescriptor.getName().toLowerCase();
						
							int nColumnToFetch = 0;

							if (columnsHashtable.containsKey(keyName))
							{
								nColumnToFetch = ((Integer)columnsHashtable.get(keyName)).intValue();
							}
							else
							{
								System.out.println(keyName + " nicht gefunden in Columns-Hashtable!!!");
							}
							
							sbDebug.append("Spalte " + keyName + " gefunden. Wert = " + ds.getValue(nColumnToFetch) + "\r\n");

							
							// The parameter type comes from the target's key column, while the
							// value is read from the matched source column.
							int nType = columnDescriptor.getDataTypeForValidatedTextField();
					
							if (nType == Datafield.TYPE_STRING) {
							
								String sValue = ds.getString(nColumnToFetch);
								
								if (sValue != null) {
									deleteStatement.setString(variableNo + 1, sValue);
								} else { // wenn der wert null ist, können wir nicht über den typ gehen...
									deleteStatement.setNull(variableNo + 1, Types.CHAR);
								}

							} else if (
								nType == Datafield.TYPE_NUMBER
									|| nType == Datafield.TYPE_COMPUTED_NUMBER) {
								// A number key is bound as int. A value beyond the int range, or a
								// key held as long, is not bound exactly.
								int nValue = ds.getInt(nColumnToFetch);
							
								deleteStatement.setInt(variableNo + 1, nValue);
							
							} else if (nType == Datafield.TYPE_BIGDECIMAL) {
								BigDecimal decValue = ds.getBigDecimal(nColumnToFetch);

								deleteStatement.setBigDecimal(variableNo + 1, decValue);
						
							} else if (nType == Datafield.TYPE_DATE) {

								java.sql.Date dTemp = null;
								
								if (ds.getDate(nColumnToFetch) != null) {
									 dTemp = new java.sql.Date((ds.getDate(nColumnToFetch)).getTime());
									deleteStatement.setDate(variableNo + 1, dTemp);
								} else { // wenn der wert null ist, können wir nicht über den typ gehen...
									deleteStatement.setNull(variableNo + 1, Types.DATE);
								}
							} else if (nType == Datafield.TYPE_DATETIME) {
								Timestamp tsTemp = null;
								
								if (ds.getDate(nColumnToFetch) != null) {
									tsTemp = new Timestamp((ds.getDate(nColumnToFetch)).getTime());
									deleteStatement.setTimestamp(variableNo + 1, tsTemp);
								} else { // wenn der wert null ist, können wir nicht über den typ gehen...
									deleteStatement.setNull(variableNo + 1, Types.TIMESTAMP);
								}
							} else {
								deleteStatement.setObject(variableNo + 1, ds.getValue(nColumnToFetch));
							}
						} 
					
						// execute
						boolean bDoIt = false;
					
						// There is one delete per dataset row, with no batching. Rows that match
						// nothing are not reported.
						deleteStatement.executeUpdate();
							
					
						// commit alle 5000 nach statusmeldung
						if (nCounter == 5000) {
							this.logUtilities.addLogEntry(new LogEntry(0, "none", 1, String.valueOf(nRowsDeleted + " rows deleted.")));
							nCounter = 0;
							conn.commit();
						
							// wenn der commit durch ist, freuen wir uns an dieser stelle über eine kleine mülljagd
							java.lang.System.gc();
							
						}
						
						// statusmeldung alle 100
						if (nCounter2 == 100) {
							nCounter2 = 0;
							conn.commit();
						
							if (this.statusLabel != null
								 && (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
								|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)) {
								this.statusLabel.setText(String.valueOf(nRowsDeleted) + " rows deleted. ");
								this.statusLabel.revalidate();
							}
						}
					}
				}
			
				deleteStatement.close();
				conn.commit();

				if (this.statusLabel != null) {
					this.statusLabel.setText(" ");
					this.statusLabel.revalidate();
				}
				
				if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
				{
					new Hinweis(sbDebug.toString()).show();
				}
			}

			// für nicht ausführen wenn vorhanden und auch ausführen wenn vorhanden brauchen
			// wir denselben kram - einen guck-statement
			if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
			{
				new Hinweis(sStatement).show();
			}
			
			// The existence query counts rows in the target table by its primary key. With no key
			// columns it stays null. Then nResult stays 0, so "execute if exists" writes nothing
			// and "no execute if exists" writes every row.
			String sExistStatement = null;
			if (bExecuteIfExistOption || bNoExecuteIfExistOption) {
				
				sExistStatement = new String("select count(*) from ");
		
				MetaDataManager metaManager = new MetaDataManager();
				try {
					if (sRealStatement.toLowerCase().startsWith("insert")) {
						// Unlike the delete, the existence check takes the table from an insert,
						// update or delete statement, depending on the statement kind.
						sTarget = metaManager.getTableFromInsertStatement(sRealStatement);
					} else if (sRealStatement.toLowerCase().startsWith("update")) {
						sTarget = metaManager.getTableFromUpdateStatement(sRealStatement);
					} else if (sRealStatement.toLowerCase().startsWith("delete")) {
						sTarget = metaManager.getTableFromDeleteStatement(sRealStatement);
					}
				} catch (Exception ex) {
					sExistStatement = null;
				}
						
				if (sExistStatement != null) {
					sExistStatement += sTarget;
					String whereClause = new String(" where ");
			
					Vector<DBColumnDescriptor> itemsVector = datatarget.getItems();
					Iterator<DBColumnDescriptor> itemsIterator = itemsVector.iterator();
					while (itemsIterator.hasNext()) {
						DBColumnDescriptor columnDescriptor =
							(DBColumnDescriptor) itemsIterator.next();
				
						if (columnDescriptor.isPrimaryKey()) {
							whereClause += " " + columnDescriptor.getName() + " = ? and";
							// nVariables is counted again here, on top of the delete count. It is
							// not used to bind anything in this method.
							++nVariables;
						}
					}
			
					if (!whereClause.equals(" where ")) {
						whereClause =
							whereClause.substring(0, whereClause.length() - 4);
						sExistStatement += whereClause;
					} else{
						sExistStatement = null;
					}
				}
		
				if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
				{
					new Hinweis(sExistStatement).show();
				}
			}
			
			PreparedStatement existStatement = null;
			if (sExistStatement != null) {
				existStatement = conn.prepareStatement(sExistStatement);
			}

			PreparedStatement statement = conn.prepareStatement(sStatement);

			// zähler für commit und statusmeldung zurücksetzen
			nCounter = 0;
			nCounter2 = 0;

			
			
			// The text "null" is appended when no existence statement was built.
			sb.append(sExistStatement);
			sb.append("\r\n");
			
			while (ds.next()) // wir iterieren durchs dataset, bis keine zeile mehr kommt
			{
				// sbLog ist das logdingens für die aktuelle zeile.
				// es wird an sb angehängt.
				sbLog = new StringBuffer();

				boolean bExecute = true;
				if (bExecuteIfExistOption || bNoExecuteIfExistOption) {
					int nResult = 0;
					if (existStatement != null) {

						// wir suchen uns die beiden vektoren, die wir zum abgleich brauchen raus
						// und bilden uns dann ein hashtable auf den key.
				
						// holen uns das target
						Vector<DBColumnDescriptor> vDatatargetKeys = new Vector<DBColumnDescriptor>();
						
						Vector<DBColumnDescriptor> vDatatargetColumns = datatarget.getItems();
						if (vDatatargetColumns != null)
						{
							Iterator<DBColumnDescriptor> iTargetColumns = vDatatargetColumns.iterator();
							while (iTargetColumns.hasNext())
							{
								DBColumnDescriptor targetDescriptor = iTargetColumns.next();
								if (targetDescriptor.isPrimaryKey())
								{
									vDatatargetKeys.addElement(targetDescriptor);
									sb.append("found target key " + targetDescriptor.getName() + ".\r\n");
								}
							}
						}
						else
						{
							sb.append("datatarget has no items?!\r\n");
						}
				
						// holen uns die datasource des datasets... dann können wir die keys schon mappen
						Vector<DBColumnDescriptor> vDatasourceColumns = null;

						Hashtable<String, Integer> columnsHashtable = new Hashtable<String, Integer>();
			
						try {
							if (ds.getDatasource() != null) {
								vDatasourceColumns = ds.getDatasource().getItems();
							} else {
								sb.append("datasource has no items?!\r\n");
							}
						
							if (vDatasourceColumns != null) {
				
								for (int sourceColumn = 0; sourceColumn < vDatasourceColumns.size(); sourceColumn++)
								{
									DBColumnDescriptor sourceColumnDescriptor = vDatasourceColumns.get(sourceColumn);

									// spalte ist primärschlüssel der datasource
									if (sourceColumnDescriptor.isPrimaryKey())
									{
										// mapping ist der key = spaltenname
										// value = spaltennummer, ab 0
										columnsHashtable.put(sourceColumnDescriptor.getName().toLowerCase(), new Integer(sourceColumn));
										sb.append("found source key " + sourceColumnDescriptor.getName() + ".\r\n");
									}
								}
								
								// wenn es keine primarykeys waren, suchen wir über den namen
								if (columnsHashtable.size() == 0) {
									Iterator<DBColumnDescriptor> targetKeysIterator = vDatatargetKeys.iterator();
									while (targetKeysIterator.hasNext()) {
										DBColumnDescriptor targetKeyDescriptor = (DBColumnDescriptor)targetKeysIterator.next();
							
										for (int sourceColumn = 0; sourceColumn < vDatasourceColumns.size(); sourceColumn++)
										{
											DBColumnDescriptor sourceColumnDescriptor = vDatasourceColumns.get(sourceColumn);

											//ist der spaltenname identisch zum primarykey des targets?
											if (sourceColumnDescriptor.getName().equalsIgnoreCase(targetKeyDescriptor.getName()))
											{
												// mapping ist der key = spaltenname
												// value = spaltennummer, ab 0
												columnsHashtable.put(sourceColumnDescriptor.getName().toLowerCase(), new Integer(sourceColumn));
												sb.append("found source key " + sourceColumnDescriptor.getName() + " by name.\r\n");
											}
										}
							
									}
								}
							} 
						} catch (Exception ex) {
							sb.append("Exception reading Datasource from mainDataset: " + ex + "\r\n");
						}
					
						// setzen über das hashtable den mapwert loslesend die inhalte
						// aus dem vektor ab
						String sKeyValue = null;
						
						// The existence query runs inside the key loop, once after each bound key.
						// With two keys, the first run happens while parameter 2 still holds the
						// previous row's value, or none yet. Only the last run's count decides.
						for (int variableNo = 0; variableNo < vDatatargetKeys.size(); ++variableNo)
						{
							DBColumnDescriptor columnDescriptor = vDatatargetKeys.get(variableNo);
							if (columnDescriptor == null) {
								sbLog.append("columnDescriptor for variable " + variableNo + " not found!\r\n");
							} else {
								String keyName = columnDescriptor.getName();
							
								int nColumnToFetch = 0;

								if (columnsHashtable.containsKey(keyName) || columnsHashtable.containsKey(keyName.toLowerCase()) || columnsHashtable.containsKey(keyName.toUpperCase()))
								{
									try {
										// Index 0 is used as the sign for "not found". A key that
										// really is in source column 0 is still bound from column
										// 0, but it is always logged as not found.
										nColumnToFetch = ((Integer)columnsHashtable.get(keyName)).intValue();
									} catch (Exception ex) {}
									
									if (nColumnToFetch == 0) {
										try {
											nColumnToFetch = ((Integer)columnsHashtable.get(keyName.toLowerCase())).intValue();
										} catch (Exception ex) {}
									}
									if (nColumnToFetch == 0) {
										try {
											nColumnToFetch = ((Integer)columnsHashtable.get(keyName.toUpperCase())).intValue();
										} catch (Exception ex) {}
									}
								}
								else
								{
									sbLog.append(keyName + " nicht gefunden in Columns-Hashtable!!!");
								}
								
								// A key that was not found falls back to column 0, so the check
								// binds the first column's value.
								if (nColumnToFetch == 0) {
									sbLog.append(keyName + " nicht gefunden in Columns-Hashtable!!!");
								}
								
								Object oKeyValue = ds.getValue(nColumnToFetch);
								if (oKeyValue != null) {
									sKeyValue = oKeyValue.toString();
									sbLog.append("Spalte " + keyName + " gefunden. Wert = " + sKeyValue + "\r\n");
								} else {
									sbLog.append("Spalte " + keyName + " gefunden, Wert null!\r\n");
								}
								int nType = columnDescriptor.getDataTypeForValidatedTextField();
					
								if (nType == Datafield.TYPE_STRING) {
							
									String sValue = ds.getString(nColumnToFetch);
									
									if (sValue != null) {
										existStatement.setString(variableNo + 1, sValue);
									} else { // wenn der wert null ist, können wir nicht über den typ gehen...
										existStatement.setNull(variableNo + 1, Types.CHAR);
									}

								} else if (
									nType == Datafield.TYPE_NUMBER
										|| nType == Datafield.TYPE_COMPUTED_NUMBER) {
									int nValue = ds.getInt(nColumnToFetch);
							
									existStatement.setInt(variableNo + 1, nValue);
							
								} else if (nType == Datafield.TYPE_BIGDECIMAL) {
									BigDecimal decValue = ds.getBigDecimal(nColumnToFetch);

									existStatement.setBigDecimal(variableNo + 1, decValue);
						
								} else if (nType == Datafield.TYPE_DATE) {

									java.sql.Date dTemp = null;
								
									if (ds.getDate(nColumnToFetch) != null) {
										 dTemp = new java.sql.Date((ds.getDate(nColumnToFetch)).getTime());
										existStatement.setDate(variableNo + 1, dTemp);
									} else { // wenn der wert null ist, können wir nicht über den typ gehen...
										existStatement.setNull(variableNo + 1, Types.DATE);
									}
								} else if (nType == Datafield.TYPE_DATETIME) {
									Timestamp tsTemp = null;
								
									if (ds.getDate(nColumnToFetch) != null) {
										tsTemp = new Timestamp((ds.getDate(nColumnToFetch)).getTime());
										existStatement.setTimestamp(variableNo + 1, tsTemp);
									} else { // wenn der wert null ist, können wir nicht über den typ gehen...
										existStatement.setNull(variableNo + 1, Types.TIMESTAMP);
									}
								} else {
									existStatement.setObject(variableNo + 1, ds.getValue(nColumnToFetch));
								}
							}

							// existenzabfrage ausführen
							ResultSet rsExist = existStatement.executeQuery();
							if (rsExist.next()) {
								nResult = rsExist.getInt(1);
							}
							rsExist.close();
							
							// sKeyValue holds only the last key's value and keeps it across keys.
							// This log shows one value even for compound keys.
							if (sKeyValue == null) {
								sKeyValue = "null";
							}
							if (nResult > 0) {
								sbLog.append("found " + String.valueOf(nResult) + " rows for '" + sKeyValue + "'." + "\t");
							}
		
							if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG && nResult == 0)
							{
								new Hinweis("Ergebnis Abfrage " + sExistStatement + ": " + String.valueOf(nResult) + "\r\nExecuteOption: " + String.valueOf(bExecuteIfExistOption) + "\r\nNoExecuteOption: " + String.valueOf(bNoExecuteIfExistOption)).show();
							}
						}
							
						if (bExecuteIfExistOption) {
							if (nResult > 0) {
								bExecute = true;
							} else {
								bExecute = false;
							}
						}
						if (bNoExecuteIfExistOption) { 
							if (nResult > 0) {
								bExecute = false;
							} else {
								bExecute = true;
							}
						}
					}
					// Row log lines are added to the job log only when an existence option is set.
					// Otherwise sbLog is only added to sb on failure.
					sb.append(sbLog);
					sb.append("\r\n");
				}
				if (bExecute) {
					sbLog.append("executing write job.\r\n");
					++nRowsWritten;
					// The commit every 100000 rows is also redundant next to the 100-row commit.
					// Only the log entry and the gc call depend on it.
					++nCounter;							//alle 100000 rows commit...
					++nCounter2;						//alle    100 rows meldung updaten

					// jetzt besorgen wir uns den vektor mit den variablen und iterieren
					// durch ihn durch.
					for (int j = 0; j < variablesVector.size(); j++) {
						String variableName = variablesVector.get(j);

						if (variableName.startsWith(":")) {
							variableName = variableName.substring(1);
						}
						
						
						// NEXTVAL(...) variables get a generated long key. If getNextValue fails,
						// -1 is written and the row is still executed.
						if (variableName.toUpperCase().trim().startsWith("NEXTVAL(") || variableName.toUpperCase().trim().startsWith("NEXTVAL (")) {
							long lValue = 0;

							MetaDataManager metaManager = new MetaDataManager();
							// The table is resolved once and then reused for every later row.
							if (sTarget == null) {
								try {
									sTarget = metaManager.getTableFromInsertStatement(sRealStatement);
								} catch (Exception ex) {}
							}

							try {
								lValue = this.getNextValue(conn, variableName, sTarget);
							} catch (Exception ex) {
								if (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
									|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
									sbLog.append("Exception getting nextValue " + variableName + ": ");
									sbLog.append(ex.getMessage() + "\r\n");
								}
								lValue = -1;
							}
							
							
							if (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
								|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								sbLog.append(variableName + ": ");
								sbLog.append(String.valueOf(lValue) + "\r\n");
							}
							
							statement.setLong(j + 1, lValue);
							
							try {
								sbLog.append("[LONG] \t\t" + String.valueOf(lValue) + "\r\n");
							} catch (Exception ex) {}
						} else 
						if (variableName.toUpperCase().trim().startsWith("LOOKUP(") || variableName.toUpperCase().trim().startsWith("LOOKUP (")) {
							// LOOKUP(tableName, suchspalte, zielspalte, suchwert)
							
							String sTemp = variableName;
							String sTable = new String();
							String sSearchColumn = new String();
							String sResultColumn = new String();
							String sSearchValue = new String();
							
							int nIndex = sTemp.indexOf("(");
							if (nIndex > -1) {
								sTemp = sTemp.substring(nIndex + 1);
							}

							// Trailing blanks and ")" are removed. For LOOKUP(t, a, b, c) this
							// leaves "t, a, b, c", which split turns into 4 tokens.
							while (sTemp.endsWith(" ") || sTemp.endsWith(")")) {
								sTemp = sTemp.substring(0, sTemp.length() - 1);
							}

							// Commas cannot appear inside a lookup argument. Extra tokens past the
							// fourth are ignored. With fewer than four, the parameter stays
							// unbound and executeUpdate then fails.
							String[] tokens = sTemp.split(",");
							
							if (tokens.length < 4) {
								sbLog.append("not enough tokens to execute lookup: " + variableName + "\r\n");
							} else {
								// trimmen spaces am anfang und am ende
								for (int i = 0; i < tokens.length; i++) {
									while (tokens[i].startsWith(" ")) {
										tokens[i] = tokens[i].substring(1);
									}
									while (tokens[i].endsWith(" ")) {
										tokens[i] = tokens[i].substring(0, tokens[i].length() - 1);
									}
								}
								
								sTable = tokens[0];
								sSearchColumn = tokens[1];
								sResultColumn = tokens[2];
								sSearchValue = tokens[3];
								

								// The table and column names are put straight into the SQL text.
								// Only the search value is bound as a parameter.
								String sLookupQuery = "select " + sResultColumn + " from " + sTable + " where " + sSearchColumn + " = ?";
								if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
								{
									sbLog.append("Lookup query: " + sLookupQuery + "\r\n? = " + sSearchValue + "\r\n");
								}
								
								Object lookupValue = null;
								// A search value starting with ":" is resolved from a dataset row.
								// Anything else is used as a literal string.
								if (sSearchValue.startsWith(":")) {
									sbLog.append("lookup with variable\r\n");
									Object searchValue = null;
									try {
										searchValue = this.getLookupSearchValue(sSearchValue, datasetHashtable, mainDatasetName, ds, sbLog);
									} catch (Exception ex){
										sbLog.append(ex + "\r\n");
									}
									sbLog.append(this.tempStringBuffer);
									
									if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
									{
										sb.append(sbLog);
										new Hinweis(sb.toString()).show();
									}
									// wenn kein suchwert gefunden wurde, führen wir den lookup gar nicht erst durch
									if (searchValue != null) {
										lookupValue = this.getLookupValue(conn, sLookupQuery, searchValue);
									} else {
										// If no search value is found, an empty string is written
										// instead of running the lookup.
										lookupValue = new String("");
									}
								} else {
									sbLog.append("lookup with static value\r\n");
									lookupValue = this.getLookupValue(conn, sLookupQuery, sSearchValue);
								}
								
								if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
								{
									sbLog.append("Lookup value: " + String.valueOf(lookupValue) + "\r\n");
								}
								if (lookupValue instanceof Integer) {
									int nValue = (Integer) lookupValue;
									statement.setInt(j + 1, nValue);
									
								} else if (lookupValue instanceof BigDecimal) {
									BigDecimal decValue = (BigDecimal)lookupValue;
									statement.setBigDecimal(j + 1, decValue);
								} else if (lookupValue instanceof String) {
									statement.setString(j + 1, (String)lookupValue);
								} else {
									// Other lookup results, including null, are written as their
									// string form. A null result becomes the text "null".
									statement.setString(j + 1, String.valueOf(lookupValue));
								}
							}							
						} else {						
							// hier setzen wir also jetzt die variable ein.
							int nPunkt = variableName.indexOf(".");
						
							// wir prüfen, welchen dataset die variable meint...
							// wenn es ein punkt ist, dann sind wir auf dem normalen weg
							String sDataset = mainDatasetName; // zum starten mal der
							// mainDataset...
							String sVariable = new String();
							if (nPunkt > -1) {
								sDataset = variableName.substring(0, nPunkt);
								sVariable = variableName.substring(nPunkt + 1);
							} else {
								sVariable = variableName;
							}

							// The main dataset name is compared ignoring case, but the hashtable
							// lookup below uses sDataset exactly as written.
							if (!sDataset.equalsIgnoreCase(mainDatasetName)) {
								// suche die spalte in dem dataset und lasse die
								// nach dem value
								// aus dem datarow fischen
								// dann den daraus abgeleiteten typen anprogrammieren

								Dataset otherDataset = (Dataset) datasetHashtable.get(sDataset);
								// next() and recent() come as a pair around each access to the
								// secondary dataset, so it gives its row for every main row. What
								// that row is depends on Dataset's cursor rules.
								otherDataset.next();
								Vector<DBColumnDescriptor> vDatasetColumns = otherDataset.getDatasource().getItems();
								
								if (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
									|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
										sbLog.append("searching dataset " + sDataset + " with rowcount " + otherDataset.getRowCount() + " and columnCount " + vDatasetColumns.size() + "\r\n");
								}

								for (int k = 0; k < vDatasetColumns.size(); k++) {
									DBColumnDescriptor columnDescriptor = null;
									try {
										columnDescriptor = vDatasetColumns.get(k);
										// This probes whether column k can be read. The first
										// column that fails ends the search, so later columns are
										// never matched.
										otherDataset.getValue(k);
									} catch (Exception ignore) {
										sbLog.append("Exception fetching value " + String.valueOf(k + 1) + ": " + ignore);
										break;
									}
									if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
										sbLog.append(
											columnDescriptor
												.getName()
												.toLowerCase()
												+ " = "
												+ sVariable.toLowerCase()
												+ "?\r\n");
									}
									// If no column name matches, the parameter stays unbound. It
									// then keeps its value from the previous row, or makes
									// executeUpdate fail on the first row.
									if (
										columnDescriptor
											.getName()
											.toLowerCase()
											.equals(sVariable.toLowerCase())) {
										if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
											sbLog.append(
												sVariable
													+ " für "
													+ String.valueOf(j + 1)
													+ " gefunden bei "
													+ String.valueOf(k)
													+ "\r\n");
										}
										if (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
											|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
											sbLog.append(sVariable.toLowerCase() + ": ");
										}
							
										int nType = columnDescriptor.getDataTypeForValidatedTextField();
							
										if (nType == Datafield.TYPE_STRING) {
									
											String sValue = otherDataset.getString(k);
									
											// Unlike the key bindings, a null string here is
											// passed straight to setString.
											statement.setString(j + 1, sValue);

											try {
												sbLog.append("[STRING] \t\t" + sValue + "\r\n");
											} catch (Exception ex) {}

										} else if (
											nType == Datafield.TYPE_NUMBER
												|| nType == Datafield.TYPE_COMPUTED_NUMBER) {
											int nValue = otherDataset.getInt(k);
									
											statement.setInt(j + 1, nValue);

											try {
												sbLog.append("[INT] \t\t" + String.valueOf(nValue) + "\r\n");
											} catch (Exception ex) {}
									
										} else if (nType == Datafield.TYPE_BIGDECIMAL) {
											BigDecimal decValue = otherDataset.getBigDecimal(k);

											statement.setBigDecimal(j + 1, decValue);

											try {
												// A null decimal throws here. The empty catch
												// swallows the error, so the value is bound but
												// nothing is logged.
												sbLog.append("[DECIMAL] \t\t" + decValue.toString() + "\r\n");
											} catch (Exception ex) {}
								
										} else if (nType == Datafield.TYPE_DATE) {

											java.sql.Date dTemp = null;
									
											if (otherDataset.getDate(k) != null) {
												 dTemp = new java.sql.Date((otherDataset.getDate(k)).getTime());
												statement.setDate(j + 1, dTemp);

												try {
													sbLog.append("[DATE] \t\t" + String.valueOf(dTemp) + "\r\n");
												} catch (Exception ex) {}
											} else {
												statement.setNull(j + 1, Types.DATE);
											}
										} else if (nType == Datafield.TYPE_DATETIME) {
											Timestamp tsTemp = null;
									
											if (otherDataset.getDate(k) != null) {
												tsTemp = new Timestamp((otherDataset.getDate(k)).getTime());
												statement.setTimestamp(j + 1, tsTemp);

												try {
													sbLog.append("[TIME] \t\t" + String.valueOf(tsTemp) + "\r\n");
												} catch (Exception ex) {}
											} else {
												statement.setNull(j + 1, Types.TIMESTAMP);
											}
										} else {
											Object oValue = otherDataset.getValue(k); 
											if (oValue != null)
											{
												statement.setObject(j + 1, oValue);

												
												try {
													sbLog.append("[OBJECT] \t\t" + String.valueOf(oValue) + "\r\n");
												} catch (Exception ex) {}

											}
											else
											{
												statement.setNull(j + 1, Types.CHAR);
											}
										}
									}
								} // datasetcolumns schleife

								otherDataset.recent();
							} else { // wenn wir im mainDataset bleiben
								if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
									sbLog.append("searching main dataset " + sDataset + "\r\n");
								}
								
								Vector<DBColumnDescriptor> vDatasetColumns = ds.getDatasource().getItems();
								Iterator<DBColumnDescriptor> columnsIterator = vDatasetColumns.iterator();
								// k follows the iterator position, so the index passed to ds
								// matches the column descriptor.
								int k = 0;
								while (columnsIterator.hasNext()) {
									DBColumnDescriptor columnDescriptor =						(DBColumnDescriptor) columnsIterator.next();
									try {
										ds.getValue(k);
									} catch (Exception ignore) {
										break;
									}
									if (columnDescriptor.getName().toLowerCase().equals(sVariable.toLowerCase()))
									{
										if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
											sbLog.append(
												sVariable
													+ " für "
													+ String.valueOf(j + 1)
													+ " gefunden bei "
													+ String.valueOf(k)
													+ "\r\n");
										}
										if (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
											|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
											sbLog.append(sVariable.toLowerCase() + ": ");
										}
							
										int nType = columnDescriptor.getDataTypeForValidatedTextField();
							
										if (nType == Datafield.TYPE_STRING) {
									
											String sValue = ds.getString(k);
									
											statement.setString(j + 1, sValue);

											try {
												sbLog.append("[STRING] \t\t" + sValue + "\r\n");
											} catch (Exception ex) {}

										} else if (
											nType == Datafield.TYPE_NUMBER
												|| nType == Datafield.TYPE_COMPUTED_NUMBER) {
											int nValue = ds.getInt(k);
									
											statement.setInt(j + 1, nValue);

											try {
												sbLog.append("[INT] \t\t" + String.valueOf(nValue) + "\r\n");
											} catch (Exception ex) {}
									
										} else if (nType == Datafield.TYPE_BIGDECIMAL) {
											BigDecimal decValue = ds.getBigDecimal(k);

											statement.setBigDecimal(j + 1, decValue);

											try {
												sbLog.append("[DECIMAL] \t\t" + decValue.toString() + "\r\n");
											} catch (Exception ex) {}
								
										} else if (nType == Datafield.TYPE_DATE) {

											java.sql.Date dTemp = null;
									
											if (ds.getDate(k) != null) {
												 dTemp = new java.sql.Date((ds.getDate(k)).getTime());
												statement.setDate(j + 1, dTemp);

												try {
													sbLog.append("[DATE] \t\t" + String.valueOf(dTemp) + "\r\n");
												} catch (Exception ex) {}
											} else {
												statement.setNull(j + 1, Types.DATE);
											}
										} else if (nType == Datafield.TYPE_DATETIME) {
											Timestamp tsTemp = null;
									
											if (ds.getDate(k) != null) {
												tsTemp = new Timestamp((ds.getDate(k)).getTime());
												statement.setTimestamp(j + 1, tsTemp);

												try {
													sbLog.append("[TIME] \t\t" + String.valueOf(tsTemp) + "\r\n");
												} catch (Exception ex) {}
											} else {
												statement.setNull(j + 1, Types.TIMESTAMP);
											}
										} else {
											Object oValue = ds.getValue(k); 
											if (oValue != null) {
												statement.setObject(j + 1, oValue);

												try {
													sbLog.append("[OBJECT] \t\t" + String.valueOf(oValue) + "\r\n");
												} catch (Exception ex) {}
											} else {
											
												statement.setNull(j + 1, Types.CHAR);
											}
										}
									}
									++k;
								}
							}
						}
					}
				
					// The statement is executed once per accepted row. Its update count is not
					// checked, so a row that changes nothing still counts as written.
					statement.executeUpdate();
				
				
					// commit alle 100000 nach statusmeldung
					if (nCounter == 100000) {
						this.logUtilities.addLogEntry(
							new LogEntry(
								0,
								"none",
								1,
								String.valueOf(
									nRowsWritten + " rows written.")));
						nCounter = 0;
						conn.commit();
						
						java.lang.System.gc();
					}

					// statusmeldung alle 100
					if (nCounter2 == 100) {
						nCounter2 = 0;
						conn.commit();
						
						if (this.statusLabel != null
							&& (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
								|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)) {
								
							this.statusLabel.setText(String.valueOf(nRowsWritten) + " rows written. ");
							this.statusLabel.revalidate();
						}
					}
				}
			}

			statement.close();
			if (existStatement != null) {
				try {
					existStatement.close();
				} catch (Exception ex) {}
			}
			// This final commit covers the rows since the last 100-row commit, and the pre-delete
			// if it ran.
			conn.commit();
		} catch (Exception ex) {
			if (conn != null) {
				// The rollback only undoes work since the last commit. Blocks of 100 rows that
				// were already committed, including pre-deleted rows, stay in the database.
				conn.rollback();
			}
			sb.append(sbLog);
			
			// The row number in the message is the count of written rows. Skipped rows are not
			// counted, so it is not the dataset position.
			throw new SQLException(
				"row "
					+ String.valueOf(nRowsWritten)
					+ ":"
					+ ex.getMessage()
					+ "\r\n"
					+ "\r\ndata: "
					+ sb.toString());
		} finally {
			// These run on success and on failure, closing the statements cached by the next-value
			// and lookup helpers.
			this.closeNextValueStatements();
			
			this.closeLookupStatements();

			if (this.statusLabel != null
				&& (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
					|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)) {
				this.statusLabel.setText("ready.");
				this.statusLabel.revalidate();
			}

			try {
				// conn is null if getConnection failed. The resulting NullPointerException is
				// swallowed here.
				conn.close();
			} catch (Exception ex) {}
			
			
			if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
				LogEntry logEntry = new LogEntry();
				logEntry.setJobNr(0);
				logEntry.setJobName("Debug!");
				logEntry.setMessage(sb.toString());
				logEntry.setState(LogEntry.STATE_INFO);
				
				try {
					this.logUtilities.addLogEntry(logEntry);
				} catch (Exception ie) {
				}			
			}
			java.lang.System.gc();
		}

		// This is only reached on success. On failure the log text travels in the exception
		// message instead.
		sb.append("\r\n" + String.valueOf(nRowsWritten) + " rows written.");

		return sb;
	}

	

}
