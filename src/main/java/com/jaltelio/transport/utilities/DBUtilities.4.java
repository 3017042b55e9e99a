package com.jaltelio.transport.utilities;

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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Copies the rows of a main dataset into a database target with one prepared insert, update or
 * delete statement, optionally deleting matching rows first and optionally checking for existing
 * rows. Fields hold the connection source, a log sink and an optional status label; the label may
 * stay null and every use of it is guarded.
 */
public class DBUtilities {
	
	private DatabaseConnectionManager connectionManager = new DatabaseConnectionManager();
	private LogUtilities logUtilities = new LogUtilities();
	private JXLabel statusLabel = null;
	
			

	/**
	 * Returns a text report of options, skipped rows and the written row count. Any failure inside
	 * the row loop rolls back uncommitted work and is rethrown as an SQLException whose message
	 * carries the row count reached and the collected report. Rows already committed in batches of
	 * 100 stay in the database.
	 */
	public String writeData(
		Datatarget datatarget, 
		Hashtable<String,LocalDataset> datasetHashtable, 
		boolean[] options,
		Hashtable<String, Object>internalVariablesHashtable) throws SQLException {
		
		if (statusLabel != null) {
			if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
				statusLabel.setText("busy.");
				statusLabel.revalidate();
			}
		}
		
		StringBuffer sb = new StringBuffer();
		boolean bDeleteOption = false;
		boolean bExecuteIfExistOption = false;
		boolean bNoExecuteIfExistOption = false;
	
		// options: [0] delete before insert, [1] execute only if the row exists, [2] execute only if it does not
		try {
			// A null or shorter options array makes the catch leave the remaining flags false, so
			// a two-element array still sets delete and execute-if-exists. If both [1] and [2] are
			// true, [2] is checked last and decides.
			bDeleteOption = options[0];
			bExecuteIfExistOption  = options[1];
			bNoExecuteIfExistOption = options[2];
		} catch (Exception e) {
		}
		sb.append("delete-option: "+bDeleteOption+"\r\n");
		sb.append("execute-if-exists: "+bExecuteIfExistOption+"\r\n");
		sb.append("no-execute-if-exists: "+bNoExecuteIfExistOption+"\r\n");
		
		LocalDataset mainDataset = null;
		
		int nRowsWritten = 0;
		String sStatement = datatarget.getStatement();
		// Line breaks are removed without a space, so a statement whose tokens are separated only
		// by a line break gets those tokens joined.
		sStatement = sStatement.replace("\r\n", "");
		sStatement = sStatement.replace("\r", "");
		sStatement = sStatement.replace("\n", "");
		// sRealStatement keeps the unparsed text, with its ":name" variables, for working out the
		// kind of statement and the table; sStatement, after parseVariables, is what gets
		// prepared.
		String sRealStatement = sStatement;
		String table = null;
		try {
			sStatement = parseVariables(sStatement);
		} catch (Exception ex) {
			throw new SQLException("Exception parsing statement: "+ex.getMessage());
		}
		Vector<String> variablesVector = new Vector<String>();
		
		
		// Leading blanks would make the startsWith checks below miss the statement kind. A
		// statement of any other kind leaves variablesVector empty, so no parameters are bound.
		while(sRealStatement.startsWith(" ") || sRealStatement.startsWith("\n") || sRealStatement.startsWith("\r")) {
			sRealStatement = sRealStatement.substring(1);
		}
		
		try {
			if(sRealStatement.toLowerCase().startsWith("insert")) {
				variablesVector = this.getVariablesFromInsert(sb, sRealStatement);
			} else if(sRealStatement.toLowerCase().startsWith("delete")) {
				variablesVector = this.getVariablesFromDelete(sRealStatement);
			} else if(sRealStatement.toLowerCase().startsWith("update")) {
				variablesVector = this.getVariablesFromUpdate(sRealStatement);
			}
		} catch (Exception ex) {
			throw new SQLException("Exception parsing statement: "+ex.getMessage());

		}
		
		
		String sDeleteStatement = null;
		int nVariables = 0;
		// The delete-before-insert statement always reads its table from an insert statement. With
		// a non-insert statement the table lookup is expected to fail and the delete is skipped.
		if(bDeleteOption) {
			sDeleteStatement = "delete from ";
			MetaDataManager metaManager = new MetaDataManager();
			try {
				table = metaManager.getTableFromInsertStatement(sRealStatement);
			} catch (Exception ex) {
				sDeleteStatement = null;
			}
			if (sDeleteStatement != null) {
				sDeleteStatement = sDeleteStatement + table;
				
				String whereClause = new String(" where ");
				
				Vector<DBColumnDescriptor> itemsVector = datatarget.getItems();
				Iterator<DBColumnDescriptor> itemsIterator = itemsVector.iterator();
				while (itemsIterator.hasNext()) {

					DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) itemsIterator.next();
					if (columnDescriptor.isPrimaryKey()) {
						
						// Each primary key adds " name = ? and". For keys id and nr this gives "
						// where  id = ? and nr = ?" once the last four characters are cut. With no
						// keys at all the delete is dropped rather than deleting the whole table.
						whereClause = whereClause + " "+ columnDescriptor.getName()+" = ? and";
						nVariables++;
						
					}
				}
				
				
				// strip the trailing " and"
				if (!whereClause.equals(" where ")) {
					whereClause = whereClause.substring(0, whereClause.length()-4);
					sDeleteStatement = sDeleteStatement + whereClause;
				} else {
					sDeleteStatement = null;
				}
			}
			
			if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
				Hinweis h = new Hinweis(sDeleteStatement);
				h.show();
			}
		} 
		
		Connection conn = null;
		
		StringBuffer sbRow = new StringBuffer(); 
		boolean bRowError = false;
		
		try {
			
			
			conn = connectionManager.getConnection(datatarget.getConnectionDescriptor());
			
			PreparedStatement deleteStatement = null;
			
			String mainDatasetName = datatarget.getMainDatasetName();
			mainDataset = (LocalDataset) datasetHashtable.get(mainDatasetName);
			
			// A missing main dataset is only reported here; the first use of mainDataset below
			// then fails and ends the whole write in the rollback path.
			if (mainDataset == null) {
				sb.append("Haupt-Datenquelle ist leer!\r\n");
			}
			
			
			
			
			int nRowsDeleted = 0;
			int nCounter = 0;
			int nCounter2 = 0;
			
			if (sDeleteStatement != null) {
	
				sb.append("executing delete-before-insert.\r\n");
				
				
				try {
					int nRows = mainDataset.getRowCount(true);
					logUtilities.addLogEntry(new LogEntry(0,"none", 1,String.valueOf(nRows)+" rows will be deleted for update."));
				} catch (Exception ex) {
					logUtilities.addLogEntry(new LogEntry(0,"none", 3, ex.getMessage()));
				}
				
				// Parameter positions in this statement follow the order of the primary keys in
				// datatarget.getItems(), the same order used when the where clause was built, so
				// the two loops must stay in step.
				deleteStatement = conn.prepareStatement(sDeleteStatement);
					
				Vector<DBColumnDescriptor> vDatatargetColumns = datatarget.getItems();
				
				Vector<DBColumnDescriptor> vDatatargetKeys = new Vector<DBColumnDescriptor>();
				
				
				Iterator<DBColumnDescriptor> iTargetColumns = vDatatargetColumns.iterator();
				while (iTargetColumns.hasNext()) {
					
					DBColumnDescriptor targetDescriptor = (DBColumnDescriptor) iTargetColumns.next();
					if (targetDescriptor.isPrimaryKey()) {
						vDatatargetKeys.addElement(targetDescriptor);
					}
				}
	
				
				Vector<DBColumnDescriptor> vDatasourceColumns = mainDataset.getDatasource().getItems();
							
				
				// maps each lower-case key name to its column index in the datasource
				Hashtable<String, Integer> columnsHashtable = new Hashtable<String, Integer>();
				
				int variableNo;
				
				StringBuffer sbDebug = new StringBuffer();
				// Keys are matched to datasource columns by name, ignoring case. Keys that find no
				// column are left out of the map, and the size check below then skips the delete
				// instead of binding column 0.
				for (variableNo = 0; variableNo < vDatatargetKeys.size(); variableNo++) {
					
					
					DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) vDatatargetKeys.get(variableNo);
					String keyName = columnDescriptor.getName();
					keyName = keyName.toLowerCase();
					
					int nColumnToFetch = 0;
					sbDebug.append("Suche "+keyName+"\r\n");
					for (int sourceColumn = 0; sourceColumn < vDatasourceColumns.size(); sourceColumn++) {
					
						DBColumnDescriptor sourceColumnDescriptor = (DBColumnDescriptor) vDatasourceColumns.get(sourceColumn);
						String sourceName = sourceColumnDescriptor.getName();
						sourceName = sourceName.toLowerCase();
						sbDebug.append("- prüfe "+sourceName+"\r\n");
						if (sourceName.equals(keyName)) {
							nColumnToFetch = sourceColumn;
							columnsHashtable.put(keyName, new Integer(nColumnToFetch));
							sbDebug.append("        gefunden bei "+String.valueOf(nColumnToFetch+1)+".\r\n");
							break;
						}
					}
				}
				
				if (vDatatargetKeys.size() != columnsHashtable.size()) {
					sbDebug.append ("\r\nEs konnten nicht alle Schlüssel gefunden werden!!!\r\nDelete wird nicht ausgeführt!");
					
				}
				if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					Hinweis h = new Hinweis(sbDebug.toString());
					h.show();
				}
	
				// Delete only runs when every target key was found in the datasource.
				if (vDatatargetKeys.size() == columnsHashtable.size()) {
					
					try {
						// Distinct mode is meant to give each key combination once, so the same
						// delete does not run for duplicate rows. It is reset to false before the
						// insert pass.
						mainDataset.setDistinctMode(true);
					} catch (Throwable t) {
					}
					
					sbDebug = new StringBuffer();
					while (mainDataset.next()) {
	
						nRowsDeleted++;
						nCounter++;
						nCounter2++;
						
						
						String sValue = null;
						
						for (variableNo = 0; variableNo < vDatatargetKeys.size(); variableNo++) {
							
							DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) vDatatargetKeys.get(variableNo);
							String keyName = columnDescriptor.getName();
			
							int nColumnToFetch = 0;
							// The map holds lower-case names only, so the lower-case lookup is the
							// one that finds a key stored in mixed or upper case.
							if (columnsHashtable.containsKey(keyName)) {
								nColumnToFetch = ((Integer)columnsHashtable.get(keyName)).intValue();
							} else {
								if (columnsHashtable.containsKey(keyName.toUpperCase())) {
									nColumnToFetch = ((Integer)columnsHashtable.get(keyName.toUpperCase())).intValue();
								} else if (columnsHashtable.containsKey(keyName.toLowerCase())) {
									nColumnToFetch = ((Integer)columnsHashtable.get(keyName.toLowerCase())).intValue();
								} else { 
									sbDebug.append(keyName+" nicht gefunden in Columns-Hashtable!!!\r\n");
								}
							}
							
							sbDebug.append("Spalte "+keyName+" gefunden. Wert = "+mainDataset.getValue(nColumnToFetch)+"\r\n");
							
							
							int nType = columnDescriptor.getDataTypeForValidatedTextField();
							
							if (nType == Datafield.TYPE_STRING) {
								sValue = mainDataset.getString(nColumnToFetch);
								if (sValue != null) {
									deleteStatement.setString(variableNo+1, sValue);
								} else {
									deleteStatement.setNull(variableNo+1,java.sql.Types.CHAR);
								}
				
							} else if ((nType == Datafield.TYPE_NUMBER) || (nType == Datafield.TYPE_COMPUTED_NUMBER)) {
								// Number keys are bound as int, so values outside the int range
								// cannot be matched exactly here.
								int nValue = mainDataset.getInt(nColumnToFetch);
								deleteStatement.setInt(variableNo+1, nValue);
								
								
							} else if (nType == Datafield.TYPE_BIGDECIMAL) {
								BigDecimal decValue = mainDataset.getBigDecimal(nColumnToFetch);
								deleteStatement.setBigDecimal(variableNo+1, decValue);
								
								
							} else if (nType == Datafield.TYPE_DATE) {
								java.sql.Date dTemp = null;
								if (mainDataset.getDate(nColumnToFetch) != null) {
									dTemp = new java.sql.Date(mainDataset.getDate(nColumnToFetch).getTime());
									deleteStatement.setDate(variableNo+1, dTemp);
								} else {
									deleteStatement.setNull(variableNo+1,java.sql.Types.DATE);
								}
								
								
							} else if (nType == Datafield.TYPE_DATETIME) {
								java.sql.Timestamp tsTemp = null;
								if (mainDataset.getDate(nColumnToFetch) != null) {
									tsTemp = new java.sql.Timestamp(mainDataset.getDate(nColumnToFetch).getTime());
									deleteStatement.setTimestamp(variableNo+1, tsTemp);
								} else {
									deleteStatement.setNull(variableNo+1,java.sql.Types.TIMESTAMP);
								}
								
							} else {
								Object oValue = mainDataset.getValue(nColumnToFetch);
								deleteStatement.setObject(variableNo+1, oValue);
								
							}
						}
	
						boolean bDoIt = false;
						deleteStatement.executeUpdate();
						

						// Every 5000 deletes a progress log entry is written; every 100 deletes
						// the work is committed and the label updated. The commits are separate,
						// so a failure midway leaves earlier deletes in place.
						if (nCounter == 5000) {
							logUtilities.addLogEntry(new LogEntry(0,"none", 1,String.valueOf(String.valueOf(nRowsDeleted)+" rows deleted.")));
							nCounter = 0;
							conn.commit();
							System.gc();
						}
						
						if (nCounter2 == 100) {
							nCounter2 = 0;
							conn.commit();
							if (statusLabel != null) {
								if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								
									statusLabel.setText(String.valueOf(nRowsDeleted) + " rows deleted. ");
									statusLabel.revalidate();
								}
							}
						}
					}
					
				}
				
				deleteStatement.close();
				
				conn.commit();
	
				if (statusLabel != null) {
					statusLabel.setText(" ");
					statusLabel.revalidate();
				}
				
				if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					Hinweis h = new Hinweis(sbDebug.toString());
					h.show();
				}
				
			}
			
			// Runs even when no delete happened, so the insert pass sees every row, duplicates
			// included.
			mainDataset.setDistinctMode(false);
			if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
				Hinweis h = new Hinweis(sStatement);
				h.show();
			}
	
			String sExistStatement = null;
			// Builds "select count(*) from table where key = ? and ..." over the target's primary
			// keys. It is used per row to decide whether the main statement runs.
			if (bExecuteIfExistOption || bNoExecuteIfExistOption) {
					
				sbRow.append("creating test query to validate existing entries...");
				sExistStatement = "select count(*) from ";
				MetaDataManager metaManager = new MetaDataManager();
				try {
					
					if (sRealStatement.toLowerCase().startsWith("insert")) {
						table = metaManager.getTableFromInsertStatement(sRealStatement);
					} else if (sRealStatement.toLowerCase().startsWith("update")) {
						table = metaManager.getTableFromUpdateStatement(sRealStatement);
					} else if (sRealStatement.toLowerCase().startsWith("delete")) {
						table = metaManager.getTableFromDeleteStatement(sRealStatement);
					}
				} catch (Exception ex) {
					sExistStatement = null;
				}
				if (sExistStatement != null) {
					sExistStatement = sExistStatement + table;
					
					String whereClause = new String(" where ");
					
					Vector<DBColumnDescriptor> itemsVector = datatarget.getItems();
					Iterator<DBColumnDescriptor> itemsIterator = itemsVector.iterator();
					while (itemsIterator.hasNext()) {
	
						DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) itemsIterator.next();
						if (columnDescriptor.isPrimaryKey()) {
							
							whereClause = whereClause + " "+ columnDescriptor.getName()+" = ? and";
							nVariables++;
							
						}
					}
					
					
					if (!whereClause.equals(" where ")) {
						whereClause = whereClause.substring(0, whereClause.length()-4);
						sExistStatement = sExistStatement + whereClause;
					} else {
						sExistStatement = null;
					}
				}
				// sExistStatement may be null here when no table or no key was found; the
				// existence check is then skipped and every row executes.
				sbRow.append(sExistStatement+"\r\n");
				
				
				if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					Hinweis h = new Hinweis(sExistStatement);
					h.show();
				}
			}
			
				
			PreparedStatement existStatement = null;
			if (sExistStatement != null) {
				existStatement = conn.prepareStatement(sExistStatement);
			}
	
			PreparedStatement statement = conn.prepareStatement(sStatement);
	
			nCounter = 0;
			nCounter2 = 0;
			
			sb.append("\r\n");
			
			Vector<DBColumnDescriptor> vDatatargetColumns = null;
			Vector<DBColumnDescriptor> vDatatargetKeys = null;
			Hashtable<String, Integer> columnsHashtable = new Hashtable<String, Integer>();
			if ((bExecuteIfExistOption || bNoExecuteIfExistOption) && (existStatement != null)) {
					
				
				vDatatargetColumns = datatarget.getItems();
				vDatatargetKeys = new Vector<DBColumnDescriptor>();
				 
				Iterator<DBColumnDescriptor> iTargetColumns = vDatatargetColumns.iterator();
				while (iTargetColumns.hasNext()) {
					
					DBColumnDescriptor targetDescriptor = (DBColumnDescriptor) iTargetColumns.next();
					if (targetDescriptor.isPrimaryKey()) {
						vDatatargetKeys.addElement(targetDescriptor);
					}
				}
				
				Vector<DBColumnDescriptor> vDatasourceColumns = null;
					
				try {
					
					// Source columns flagged as primary keys are used first. Only when none are
					// flagged are the target keys matched to source columns by name, ignoring
					// case.
					if (mainDataset.getDatasource() != null) {
						vDatasourceColumns =  mainDataset.getDatasource().getItems();
					} else {
						vDatasourceColumns = mainDataset.getTableDescriptor().getColumnsAsVector(false);
					}
					

					for (int sourceColumn = 0; sourceColumn < vDatasourceColumns.size(); sourceColumn++) {
						
						DBColumnDescriptor sourceColumnDescriptor = (DBColumnDescriptor) vDatasourceColumns.get(sourceColumn);
						if (sourceColumnDescriptor.isPrimaryKey()) {
							columnsHashtable.put(sourceColumnDescriptor.getName().toLowerCase(), sourceColumn);
							
						}
					}
					
					// no keys marked in the source: match the target keys by name
					if (columnsHashtable.size() == 0) {
						Iterator<DBColumnDescriptor> targetKeysIterator = vDatatargetKeys.iterator();
						while (targetKeysIterator.hasNext()) {
							DBColumnDescriptor targetKeyDescriptor = (DBColumnDescriptor) targetKeysIterator.next();
							
							for (int sourceColumn = 0; sourceColumn < vDatasourceColumns.size(); sourceColumn++) {
								
								DBColumnDescriptor sourceColumnDescriptor = (DBColumnDescriptor) vDatasourceColumns.get(sourceColumn);
								
								if (sourceColumnDescriptor.getName().equalsIgnoreCase(targetKeyDescriptor.getName())) {
									columnsHashtable.put(sourceColumnDescriptor.getName().toLowerCase(), sourceColumn);
									
								}
							}
						}
					}
				} catch (Exception ex) {
					// A failure while reading the source columns is only logged; the row loop then
					// reports each key as not found and binds column 0.
					sb.append("Exception reading Datasource from mainDataset: "+ex+"\r\n");
				}
			}

			
			while (mainDataset.next()) {
				
				sbRow = new StringBuffer();
				

				boolean bExecute = true;

				if ((bExecuteIfExistOption || bNoExecuteIfExistOption) && (existStatement != null)) {
						
					String sKeyValue = null;
					int variableNo = 0;

					for (variableNo = 0; variableNo < vDatatargetKeys.size(); variableNo++) {
						
						
						DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) vDatatargetKeys.get(variableNo);
						String keyName = columnDescriptor.getName();
						keyName = keyName.toLowerCase();
						int nColumnToFetch = 0;
						// A key missing from the map falls back to column 0, so the check would
						// then count rows for the first column's value.
						if (columnsHashtable.containsKey(keyName)) {
							nColumnToFetch = ((Integer)columnsHashtable.get(keyName)).intValue();
						} else {
							sbRow.append(keyName+" nicht gefunden in Columns-Hashtable!!!");
						}
						sKeyValue = "";
						// getValue is called on the key value for the report; a null key value
						// throws here and aborts the write.
						sKeyValue = mainDataset.getValue(nColumnToFetch).toString();
						sbRow.append("Spalte "+keyName+" gefunden. Wert = "+sKeyValue+"\r\n");
						
						
						int nType = columnDescriptor.getDataTypeForValidatedTextField();
						
						if (nType == Datafield.TYPE_STRING) {
							String sValue = mainDataset.getString(nColumnToFetch);
							if (sValue != null) {
								existStatement.setString(variableNo+1, sValue);
							} else {
								existStatement.setNull(variableNo+1,java.sql.Types.CHAR);
							}
			
						} else if ((nType == Datafield.TYPE_NUMBER) || (nType == Datafield.TYPE_COMPUTED_NUMBER)) {
							int nValue = mainDataset.getInt(nColumnToFetch);
							existStatement.setInt(variableNo+1, nValue);
							
						} else if (nType == Datafield.TYPE_BIGDECIMAL) {
							BigDecimal decValue = mainDataset.getBigDecimal(nColumnToFetch);
							existStatement.setBigDecimal(variableNo+1, decValue);
							
						} else if (nType == Datafield.TYPE_DATE) {
							java.sql.Date dTemp = null;
							if (mainDataset.getDate(nColumnToFetch) != null) {
								dTemp = new java.sql.Date(mainDataset.getDate(nColumnToFetch).getTime());
								existStatement.setDate(variableNo+1, dTemp);
							} else {
								existStatement.setNull(variableNo+1,java.sql.Types.DATE);
							}
							
							
						} else if (nType == Datafield.TYPE_DATETIME) {
							java.sql.Timestamp tsTemp = null;
							if (mainDataset.getDate(nColumnToFetch) != null) {
								tsTemp = new java.sql.Timestamp(mainDataset.getDate(nColumnToFetch).getTime());
								existStatement.setTimestamp(variableNo+1, tsTemp);
							} else {
								existStatement.setNull(variableNo+1,java.sql.Types.TIMESTAMP);
							}
						} else {
							Object oValue = mainDataset.getValue(nColumnToFetch);
							existStatement.setObject(variableNo+1, oValue);
							
						}
					}
		    
					ResultSet rsExist = existStatement.executeQuery();
					int nResult = 0;
					if (rsExist.next()) {
						nResult = rsExist.getInt(1); 
					}
					rsExist.close();

					if (nResult > 0) {
						sb.append("found "+String.valueOf(nResult)+" rows for '"+sKeyValue+"'.\t");
					}
					
					if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
						if (nResult == 0) {
							Hinweis h = new Hinweis("Ergebnis Abfrage "+sExistStatement+": "+String.valueOf(nResult)
								+"\r\nExecuteOption: "+String.valueOf(bExecuteIfExistOption)
								+"\r\nNoExecuteOption: "+String.valueOf(bNoExecuteIfExistOption));
							h.show();
						}
					}
					// Execute-if-exists runs the statement only when the count is above 0;
					// no-execute-if-exists only when it is 0.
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
				
				if (bExecute) {
					
					sbRow.append("executing insert-statement."+"\r\n");
					
					nRowsWritten++;
					nCounter++;
					nCounter2++;
					
					
					// Parameter j+1 is bound from the j-th ":variable" in the statement, so
					// variablesVector order must match the placeholder order of the parsed
					// statement.
					for (int j = 0; j < variablesVector.size(); j++) {
						
						String variableName = variablesVector.get(j);
						
						
						if (variableName.startsWith(":")) {
							variableName = variableName.substring(1);
							sbRow.append("Variable "+variableName+"\r\n");
						} 
						
						// Internal variables are bound first. A name that is also a function or a
						// dataset column is bound again by the code below, and the later binding
						// is the one used.
						if (internalVariablesHashtable != null) {
							Object value = null;
							value = internalVariablesHashtable.get(variableName);
							if (value != null) {
								if (value instanceof Integer) {
									int nValue = ((Integer)value).intValue();
									statement.setInt(j+1, nValue);
								} else {
									statement.setString(j+1, String.valueOf(value));
								}
							}
						}
						// NEXTVAL(...) and MINVAL(...) are bound as long. On failure -1 is bound
						// and the row is still written.
						if (variableName.toUpperCase().trim().startsWith("NEXTVAL(") || variableName.toUpperCase().trim().startsWith("NEXTVAL (")) {
							
							long lValue = 0L;
							MetaDataManager metaManager = new MetaDataManager();
			
							// The table is fetched once and kept for the rest of the run, so a
							// later NEXTVAL reuses the first result.
							if (table == null) {
								try {
									table = metaManager.getTableFromInsertStatement(sRealStatement);
								} catch (Exception ex) {
									
								}
							}
							try {		
								lValue = getNextValue(conn, variableName, table);
							} catch (Exception ex) {
								if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
									sbRow.append("Exception getting nextValue "+variableName+": ");
									sbRow.append(ex.getMessage()+"\r\n");
								}
								lValue = -1;
							}
							if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								sbRow.append(variableName+": ");
								sbRow.append(String.valueOf(lValue)+"\r\n");
							}
							statement.setLong(j+1,lValue);
							try {
								sbRow.append("[LONG] \t\t"+String.valueOf(lValue)+"\r\n");
							} catch (Exception e) {	
							}
							continue;
						}
						if (variableName.toUpperCase().trim().startsWith("MINVAL(") || variableName.toUpperCase().trim().startsWith("MINVAL (")) {
							
							long lValue = 0L;
							MetaDataManager metaManager = new MetaDataManager();
			
							if (table == null) {
								try {
									table = metaManager.getTableFromInsertStatement(sRealStatement);
								} catch (Exception ex) {
									
								}
							}
							try {		
								lValue = getMinValue(conn, variableName, table);
							} catch (Exception ex) {
								if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
									sbRow.append("Exception getting nextValue "+variableName+": ");
									sbRow.append(ex.getMessage()+"\r\n");
								}
								lValue = -1;
							}
							if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								sbRow.append(variableName+": ");
								sbRow.append(String.valueOf(lValue)+"\r\n");
							}
							statement.setLong(j+1,lValue);
							try {
								sbRow.append("[LONG] \t\t"+String.valueOf(lValue)+"\r\n");
							} catch (Exception e) {	
							}
							continue;
						}
						
						// LOOKUP(table, searchColumn, resultColumn, searchValue)
						if (variableName.toUpperCase().trim().startsWith("LOOKUP(") || variableName.toUpperCase().trim().startsWith("LOOKUP (")) {
							
	
								
							String sTemp = variableName;

							String sTable = new String();
							String sSearchColumn = new String();
							String sResultColumn = new String();
							String sSearchValue = new String();
							
							
							
							
							int nIndex = sTemp.indexOf("(");
							if (nIndex > -1) {
								sTemp = sTemp.substring(nIndex+1);
							}
							
							// Trailing blanks and closing parentheses are stripped, so the last
							// argument must not end with ")" itself.
							while (sTemp.endsWith(" ") || sTemp.endsWith(")")) {
								sTemp = sTemp.substring(0, sTemp.length()-1);
							}
							
									
							String[] tokens = null;
							tokens = sTemp.split(",");
							// With fewer than four arguments the parameter is left unbound, and
							// executeUpdate is expected to fail unless an internal variable was
							// bound.
							if (tokens.length < 4) {
								sbRow.append("not enough tokens to execute lookup: "+variableName+"\r\n");
								continue;
							}
	
							for (int i = 0; i < tokens.length; i++) {
								while (tokens[i].startsWith(" ")) {
									tokens[i] = tokens[i].substring(1);
								}
								while (tokens[i].endsWith(" ")) {
									tokens[i] = tokens[i].substring(0,tokens[i].length()-1);
								}
							}
							sTable = tokens[0];
							sSearchColumn = tokens[1];
							sResultColumn = tokens[2];
							sSearchValue = tokens[3];
							
							// Table and column names are spliced into the query text; only the
							// search value is passed as a parameter.
							String sLookupQuery = "select "+sResultColumn+" from "+sTable+" where "+sSearchColumn+" = ? ";
							
							if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								sbRow.append("Lookup query: "+sLookupQuery+"\r\n? = "+sSearchValue+"\r\n");
							}
							Object lookupValue = null;
							
							Object searchValue = null;
							// A search value starting with ":" is read from a dataset; any other
							// text is used as a literal.
							if (sSearchValue.startsWith(":")) {
								searchValue = getLookupSearchValueFromLocalDataset (sSearchValue, datasetHashtable, mainDatasetName, mainDataset, sbRow);
								sbRow.append("SearchValue = "+searchValue+"\r\n");
								lookupValue = getLookupValue (conn, sLookupQuery, searchValue); 						
							} else  {
								lookupValue = getLookupValue (conn, sLookupQuery, sSearchValue); 
							}					
							
							
							if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								sbRow.append("Lookup value: "+String.valueOf(lookupValue)+"\r\n");
							}
							// Integer, BigDecimal and String results keep their type. Anything
							// else, null included, is bound as its String.valueOf text, so a
							// missing lookup result becomes the text "null".
							if (lookupValue instanceof Integer) {
								int nValue = ((Integer)lookupValue).intValue();
								statement.setInt(j+1,nValue);
								
							} else if (lookupValue instanceof BigDecimal) {
								BigDecimal decValue = (BigDecimal) lookupValue;
								statement.setBigDecimal(j+1, decValue);
								
							} else if (lookupValue instanceof String) {
								String s = (String) lookupValue;
								statement.setString(j+1,s);
								
							} else {
								String s = String.valueOf(lookupValue);
								statement.setString(j+1,s);
								
							}
							
							continue;
						}
						// variable in the form dataset.column or just column (main dataset)
						int nPunkt = variableName.indexOf(".");
						String sDataset = mainDatasetName;
						String sVariable = new String();
						
						if (nPunkt > -1) {
							sDataset = variableName.substring(0,nPunkt);
							sVariable = variableName.substring(nPunkt+1);
						} else {
							sVariable = variableName;
						}
						// Only variables of the main dataset are supported. Other datasets mark
						// the row as failed but it is still executed, with that parameter unbound.
						if (sDataset.equals(mainDatasetName)) {
							Vector<DBColumnDescriptor> vDatasetColumns = null;
							int datasourceType = 0;
	
							// The column list comes from the first present source in this order:
							// datasource, CSV, Excel, table descriptor.
							if (mainDataset.getDatasource() != null) {
								datasourceType = 1;
								vDatasetColumns = mainDataset.getDatasource().getItems();
							} else if (mainDataset.getCsvSource() != null) {
								datasourceType = 2;
								vDatasetColumns = mainDataset.getCsvSource().getItems();
							} else if (mainDataset.getExcelSource() != null) {
								datasourceType = 3;
								vDatasetColumns = mainDataset.getExcelSource().getItems();
							} else if (mainDataset.getTableDescriptor() != null) {
								vDatasetColumns = mainDataset.getTableDescriptor().getColumnsAsVector(false);
								
							}
							if (vDatasetColumns == null || vDatasetColumns.size() == 0) {
								sbRow.append("Die Spalten der Haupt-Datenquelle können nicht ermittelt werden!"+"\r\n");
								bRowError = true;
							}
							// When no column list was found, vDatasetColumns may be null;
							// iterator() then throws and the write is rolled back.
							Iterator<DBColumnDescriptor> columnsIterator = vDatasetColumns.iterator();
							int k = 0;
							while (columnsIterator.hasNext()) {
	
								DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) columnsIterator.next();
								
								try {
									// Probing getValue(k) stops the column scan at the first
									// column the row cannot deliver, so later columns are never
									// bound.
									mainDataset.getValue(k);
								} catch (Exception ex) {
									sbRow.append("Spalte "+String.valueOf(k)+" kann nicht geholt werden."+"\r\n");
									bRowError = true;
									break;
								}
									
								// Matching ignores case. If several columns share a name, the last
								// match is the one bound.
								if (columnDescriptor.getName().toLowerCase().equals(sVariable.toLowerCase())) {
									if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
										sbRow.append(sVariable+" für "+String.valueOf(j+1)+" gefunden bei "+String.valueOf(k)+"\r\n");
									}
									if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
										sbRow.append(sVariable.toLowerCase()+": ");
									}
									int nType = columnDescriptor.getDataTypeForValidatedTextField();
									if (nType == Datafield.TYPE_STRING) {
										String  sValue = mainDataset.getString(k);
										try {
											sbRow.append("[STRING] \t\t"+sValue+"\r\n");
										} catch (Exception e) {	
										}
										statement.setString(j+1, sValue);
										
										
									} else if ((nType == Datafield.TYPE_NUMBER) || (nType == Datafield.TYPE_COMPUTED_NUMBER)) {
										int nValue = -1;
										try {
											// A number that cannot be read is bound as -1 instead
											// of ending the write.
											nValue = mainDataset.getInt(k);
										} catch (Exception ex) {		
											nValue = -1;
										} finally {
											statement.setInt(j+1, nValue);
										}
										
										try {
											sbRow.append("[INT] \t\t"+String.valueOf(nValue)+"\r\n");
										} catch (Exception e) {	
										}
										
									} else if (nType == Datafield.TYPE_BIGDECIMAL) {
										BigDecimal decValue = mainDataset.getBigDecimal(k);
										
										statement.setBigDecimal(j+1, decValue);
										
										try {
											sbRow.append("[DECIMAL] \t\t"+decValue.toString() +"\r\n");
										} catch (Exception e) {	
										}
										
									} else if (nType == Datafield.TYPE_DATE) {
										java.sql.Date dTemp = null;
										if (mainDataset.getDate(k) != null) {
											dTemp = new java.sql.Date(mainDataset.getDate(k).getTime());
											statement.setDate(j+1, dTemp);
											try {
												sbRow.append("[DATE] \t\t"+String.valueOf(dTemp)+"\r\n");
											} catch (Exception e) {	
											}
										} else {
											statement.setNull(j+1,java.sql.Types.DATE);
										}
										
									} else if (nType == Datafield.TYPE_DATETIME) {
										java.sql.Timestamp tsTemp = null;
										if (mainDataset.getDate(k) != null) {
											tsTemp = new java.sql.Timestamp(mainDataset.getDate(k).getTime());
											statement.setTimestamp(j+1, tsTemp);
											try {
												sbRow.append("[TIME] \t\t"+String.valueOf(tsTemp)+"\r\n");
											} catch (Exception e) {	
											}
										} else {
											statement.setNull(j+1,java.sql.Types.TIMESTAMP);
										}
										
									} else {
										Object oValue2 = mainDataset.getValue(k);
										if (oValue2 != null) {
											statement.setObject(j+1, oValue2);
											try {
												sbRow.append("[OBJECT] \t\t"+String.valueOf(oValue2)+"\r\n");
											} catch (Exception e) {	
											}
										} else  {
											statement.setNull(j+1, java.sql.Types.CHAR);
										}
										
									}
								}
								k++;
							}
							
						} else {
							sbRow.append(sDataset+" kann nicht gelesen werden, Funktion noch nicht implementiert!");
							bRowError = true;
						}
						
						
					}
											
					statement.executeUpdate();

					
					// Every 50000 rows a log entry is written and memory is freed; every 100 rows
					// the work is committed.
					if (nCounter == 50000) {
						logUtilities.addLogEntry(new LogEntry(0,"none", 1, String.valueOf(String.valueOf(nRowsWritten)+" rows written.")));
						nCounter = 0;
	
						conn.commit();
						System.gc();
					}
					
					if (nCounter2 == 100) {
						nCounter2 = 0;
						conn.commit();
						if (statusLabel != null) {
							if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								statusLabel.setText(String.valueOf(String.valueOf(nRowsWritten)+" rows written. "));
								statusLabel.revalidate();
							}
						}
					}
				}
			}
			
			
			
	
			statement.close();
			if (existStatement != null) {
				try {
					existStatement.close();
				} catch (Exception e) {
				}
			}
			conn.commit();
	
	
			// Row notes are added to the report only when a row error was flagged, and then only
			// those of the last row.
			if (bRowError) {
				sb.append(sbRow);
			}
	
		} catch (Exception ex) {
			// Only work since the last commit is undone.
			if (conn != null) {
				conn.rollback();
			}
			sb.append(sbRow);
			throw new SQLException("row " + String.valueOf(nRowsWritten) + ": " + ex + "\r\n\r\ndata: \r\n" + sb.toString());
		} finally {

			if (mainDataset != null) {
				mainDataset.closeReading();
			}
			closeNextValueStatements();
			closeLookupStatements();
			if (statusLabel != null) {
				if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					statusLabel.setText("ready.");
					statusLabel.revalidate();
				}
			}
			
			try {
				// conn may be null if getConnection failed; the catch then swallows the
				// NullPointerException.
				conn.close();
			} catch (Exception ex) {
			}
			if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
				Hinweis h = new Hinweis(sb.toString());
				h.show();
			}
			
		}
		sb.append("\r\n"+nRowsWritten+" rows written.");
		return sb.toString();
	}

}
