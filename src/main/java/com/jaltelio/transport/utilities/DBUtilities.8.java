package com.jaltelio.transport.utilities;

import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.swingx.Hinweis;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * DBUtilities enth&auml;lt Methoden, die h&auml;ufig in Transport-Palette gebraucht werden.
 * 
 *
 */
public class DBUtilities {
	private Hashtable <String, PreparedStatement> nextValStatementHashtable = new Hashtable<String, PreparedStatement>();	
	private Hashtable <String, PreparedStatement> lookupStatementHashtable = new Hashtable<String, PreparedStatement>();	
	
	/**
	 * Liefert einen Wert aus der Datenbank
	 * 
	 * @param conn Connection zur TRANSPORT-DB
	 * @param query Query
	 * @param searchValue Suchwert
	 * @return R&uuml;ckgabewert
	 */
	private Object getLookupValue(Connection conn,
			String query,
			Object searchValue) throws Exception {
		// The trace is only shown when the log level is DEBUG, but it is built on every call.
		StringBuffer sbLookup = new StringBuffer();
		sbLookup.append("Lookup-Query = " + query + "\r\n");
		
		Object returnValue = null;
		PreparedStatement stLookup = null;
		try {
			// The statements are cached by query text for the life of this object. They stay tied
			// to the connection that first prepared them, and a different conn passed later is
			// ignored for that query.
			stLookup = (PreparedStatement) lookupStatementHashtable.get(query);
		}
		catch (Exception e) {}
		if (stLookup == null) {
			sbLookup.append("creating new statement for lookup.\r\n");
			stLookup = createPreparedStatementForLookup(conn, query);
			lookupStatementHashtable.put(query, stLookup);
		}
		try {
			if (searchValue instanceof Integer) {
				sbLookup.append("Integer " + String.valueOf(searchValue) + "\r\n");
				int nValue = ((Integer)searchValue).intValue();
				stLookup.setInt( 1, nValue );
			}
			else if (searchValue instanceof Long) {
				sbLookup.append("Long " + String.valueOf(searchValue) + "\r\n");
				long lValue = ((Long)searchValue).longValue();
				stLookup.setLong( 1, lValue );
			}
			else if (searchValue instanceof BigDecimal) {
				sbLookup.append("BigDecimal " + String.valueOf(searchValue) + "\r\n");
				stLookup.setBigDecimal( 1, (BigDecimal)searchValue);	
			}			
			else if (searchValue instanceof String) {
				String searchString = ((String)searchValue);
				// One leading quote and one trailing quote are removed, so "'ABC'" is bound as
				// ABC. A single "'" becomes the empty string.
				if (searchString.startsWith("'")) {
					searchString = searchString.substring(1);
				}
				if (searchString.endsWith("'")) {
					searchString = searchString.substring(0, (searchString.length()-1));
				}
				sbLookup.append("String " + searchString + "\r\n");
				stLookup.setString( 1, searchString );	
			}
			else {
				sbLookup.append("other " + String.valueOf(searchValue) + "\r\n");
				stLookup.setString( 1, String.valueOf(searchValue) ); // TODO: das müsste sicher öfters nach Typ gesetzt werden!
			}
		
			ResultSet rsLookup = stLookup.executeQuery();
			if (rsLookup.next()) {
				
				ResultSetMetaData metaData = rsLookup.getMetaData();
				int nSqlType = metaData.getColumnType(1);
				
				if (nSqlType == Types.VARCHAR || nSqlType == Types.CHAR) {
					String returnString =  rsLookup.getString(1);
					sbLookup.append("Return: String " + returnString + "\r\n");
					returnValue = returnString;
				}
				else if (nSqlType == Types.DECIMAL	|| metaData.getScale(1) > 0) {
					BigDecimal returnDec =  rsLookup.getBigDecimal(1);
					sbLookup.append("Return: Decimal " + String.valueOf(returnDec) + "\r\n");
					returnValue = returnDec;
				}
				else if (nSqlType == Types.INTEGER
						|| nSqlType == Types.BIGINT
						|| nSqlType == Types.NUMERIC) {										
					// getInt returns 0 for SQL NULL, so a NULL result comes back as Integer 0 and
					// not as null. BIGINT values beyond the int range go through getInt as well.
					Integer returnInt = new Integer(rsLookup.getInt(1));
					sbLookup.append("Return: Integer " + String.valueOf(returnInt) + "\r\n");
					returnValue = returnInt;
				}
				else {
					String returnString =  rsLookup.getString(1);
					sbLookup.append("Return: other [" + String.valueOf(nSqlType) + "] " + returnString + "\r\n");
					returnValue = returnString;
				}
			}
			else {
				sbLookup.append("resultset has no values!\r\n");
			}			
			rsLookup.close();
		}
		catch (Exception ex) {
			
			// The ResultSet is not closed on this path.
			throw new Exception("Exception in lookup for " + String.valueOf(searchValue) + "\r\n"
										+ "with statement " + query + "\r\n" + ex);
		}
		if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
			new Hinweis(sbLookup.toString()).show();
		}
		return returnValue;
	}
	
	/**
	 * Initialisierte einen PreparedStatement zur Ermittlung des n&auml;chsten Wertes einer Bez&uuml;glichen
	 * Spalte aus einer Tabelle
	 *  
	 * @param conn Connection zur TRANSPORT-DB
	 * @param sVariable Name der Variablen oder Spalte in einer Tabelle
	 * @param sTable Name der Tabelle
	 * @return long
	 */
	private long getNextValue(Connection conn, String sVariable, String sTable) throws Exception { 
		
		long	nextValue = 0;
		
		// A name such as "max(ID)" is reduced to "ID", the text between the first "(" and the
		// first ")". A name without a matching pair of brackets is used as it stands.
		int nLeftBracket = sVariable.indexOf("(");
		int nRightBracket = sVariable.indexOf(")");
		if (nLeftBracket > -1 && nRightBracket > -1 && nLeftBracket < nRightBracket) {
			sVariable = sVariable.substring(nLeftBracket+1, nRightBracket);
		}
		
		// Versuche einen PreparedStatement aus der Hashtable zu bekommen
		PreparedStatement stNextValue = null;
		try {
			// These statements are cached by column name only, so a later call for the same column
			// with a different table reuses the statement for the first table.
			stNextValue = (PreparedStatement) nextValStatementHashtable.get(sVariable);
		}
		catch (Exception e) {}
		if (stNextValue == null) {
			stNextValue = createPreparedStatementForNextValue(conn, sVariable, sTable);
			nextValStatementHashtable.put(sVariable, stNextValue);
		}
			
		try {

			ResultSet rsNextValue = stNextValue.executeQuery();			
			if (rsNextValue.next()) {
				// On an empty table max() gives SQL NULL, which getLong reads as 0, so the result
				// is 1. Otherwise max + 1, for example max 41 gives 42.
				nextValue =  rsNextValue.getLong(1);
			}			
			rsNextValue.close();
			nextValue = nextValue + 1;		
		}
		catch(Exception ex) {
			throw new Exception ("select max( " + sVariable + " ) from " + sTable + ": " + ex.getMessage());
		}

		return nextValue;
	
	}
	
	/**
	 * Initialisierte einen PreparedStatement zur Ermittlung des minimalen Wertes einer Bez&uuml;glichen
	 * Spalte aus einer Tabelle
	 *  
	 * @param conn Connection zur TRANSPORT-DB
	 * @param sVariable Name der Variablen oder Spalte in einer Tabelle
	 * @param sTable Name der Tabelle
	 * @return long
	 */
	private long getMinValue(Connection conn, String sVariable, String sTable) throws Exception {
		
		long	minValue = 0;
		
		int nLeftBracket = sVariable.indexOf("(");
		int nRightBracket = sVariable.indexOf(")");
		if (nLeftBracket > -1 && nRightBracket > -1 && nLeftBracket < nRightBracket) {
			sVariable = sVariable.substring(nLeftBracket+1, nRightBracket);
		}
		
		// Eigener Schlüssel, damit nicht das max-Statement aus getNextValue verwendet wird
		String sKey = "min:" + sVariable;
		// Versuche einen PreparedStatement aus der Hashtable zu bekommen
		PreparedStatement stNextValue = null;
		try {
			stNextValue = (PreparedStatement) nextValStatementHashtable.get(sKey);
		}
		catch (Exception e) {}
		if (stNextValue == null) {
			stNextValue = createPreparedStatementForMinValue(conn, sVariable, sTable); // gibt Fehler, wenn der Spaltenname falsch ist
			nextValStatementHashtable.put(sKey, stNextValue);
		}
			
		try {

			ResultSet rsNextValue = stNextValue.executeQuery();
			if (rsNextValue.next()) {
				minValue =  rsNextValue.getLong(1);
			}
			rsNextValue.close();
			// An empty table gives 0 - 1 = -1. Otherwise min - 1, for example min -5 gives -6, so
			// repeated calls move downwards.
			minValue = minValue - 1;
		}
		catch(Exception ex) {
			throw new Exception ("select min( " + sVariable + " ) from " + sTable + ": " + ex.getMessage());
		}
		return minValue;
	}
	

	private PreparedStatement createPreparedStatementForNextValue(Connection conn, String sVariable, String sTable) throws Exception {
		
		PreparedStatement stNextValue = null;
		String sStatement = new String();
		try {
			// Column and table names go straight into the SQL text because identifiers cannot be
			// bound as parameters.
			sStatement = "select max( " + sVariable + " ) from " + sTable;
			stNextValue = conn.prepareStatement(sStatement);		
		}
		catch(Exception ex) {
			throw new Exception ("Statement: " + sStatement + "\r\n" + "Message: " + ex.getMessage());
		}
		return stNextValue;
	}
	
	private PreparedStatement createPreparedStatementForMinValue(Connection conn, String sVariable, String sTable) throws Exception {
		
		PreparedStatement stNextValue = null;
		String sStatement = new String();
		try {
			sStatement = "select min( " + sVariable + " ) from " + sTable;
			stNextValue = conn.prepareStatement(sStatement);		
		}
		catch(Exception ex) {
			throw new Exception ("Statement: " + sStatement + "\r\n" + "Message: " + ex.getMessage());
		}
		return stNextValue;
	}
	
	/**
	 * This closes both the max and the "min:" statements, since both live in this table. The close
	 * errors of single statements are swallowed so that the rest still get closed.
	 */
	private void closeNextValueStatements() {

		if (nextValStatementHashtable != null) {
			Collection<PreparedStatement> collStatements = (Collection<PreparedStatement>) nextValStatementHashtable.values();
			Iterator<PreparedStatement> iStatements = collStatements.iterator();
			while (iStatements.hasNext()) {
				PreparedStatement statement = (PreparedStatement) iStatements.next();
				try {
					statement.close();
				}
				catch(Exception e) {}			
			}	
			nextValStatementHashtable.clear();
		}
	}
	
	/**
	 * The query must have exactly one "?" parameter, because getLookupValue always binds index 1.
	 */
	private PreparedStatement createPreparedStatementForLookup(Connection conn, String sQuery) throws Exception {
		
		PreparedStatement stLookup = null;
		try {
			stLookup = conn.prepareStatement(sQuery);		
		}
		catch(Exception ex) {
			throw new Exception ("Statement " + sQuery + "\r\n" + "Message: " + ex.getMessage());
		}
		return stLookup;
	}
	
	/**
	 * The cache is emptied after closing, so the next lookup prepares a fresh statement.
	 */
	private void closeLookupStatements() {

		if (lookupStatementHashtable != null) {
			Collection<PreparedStatement> collStatements = (Collection<PreparedStatement>) lookupStatementHashtable.values();
			Iterator<PreparedStatement> iStatements = collStatements.iterator();
			while (iStatements.hasNext()) {
				PreparedStatement statement = (PreparedStatement) iStatements.next();
				try {
					statement.close();
				}
				catch(Exception e) {}			
			}	
			lookupStatementHashtable.clear();
		}
	}
	

	/**
	 * Sucht einen Wert in einem Dataset oder im MainDataset.
	 * 
	 * @param variableName Name der Variablen oder Spalte in einem Dataset
	 * @param datasetHashtable Hashtable mit allen Datasets 
	 * @param mainDatasetName Name des Main-Datasets
	 * @param mainDataset Main-Dataset
	 * @param sbLog StringBuffer für Logging-Ausgaben
	 */
	public Object getLookupSearchValue(
			String variableName, 
			Hashtable<String, Dataset> datasetHashtable, 
			String mainDatasetName, 
			Dataset mainDataset, 
			StringBuffer sbLog) {

		Object searchValue = null;
		
		
		// A leading colon marks a variable reference. It is removed before the names are compared.
		if (mainDatasetName.startsWith(":")) {
			mainDatasetName = mainDatasetName.substring(1);;
		}
		
		int nPunkt = variableName.indexOf(".");		
		String sDataset = new String();
		String sVariable = new String();		
		if (nPunkt > -1) {
			// Dataset-Name vor dem Punkt, Variable dahinter
			sDataset = variableName.substring(0, nPunkt);
			sVariable= variableName.substring(nPunkt+1);
		}
		else {
			sVariable = variableName;		
		}

		if (sDataset.startsWith(":")) {
			sDataset = sDataset.substring(1);
		}
		if (sVariable.startsWith(":")) {
			sVariable = sVariable.substring(1);
		}
		
		if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
			sbLog.append("getLookupSearchValue for " + variableName + " in dataset " + sDataset + ", mainDatasetName is " + mainDatasetName + "\r\n");
		}
		
		// The dataset names are compared case-insensitively, after a leading colon is removed from
		// both sides.
		if (sDataset.equalsIgnoreCase(mainDatasetName)) {
		
			if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {				
				sbLog.append("searching main dataset " + sDataset + " for " + sVariable + "\r\n");
			}
			Vector<DBColumnDescriptor> vDatasetColumns = mainDataset.getDatasource().getItems();
			Iterator<DBColumnDescriptor> columnsIterator = vDatasetColumns.iterator();
			int k=0;
			while (columnsIterator.hasNext()) {
				DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) columnsIterator.next();
				try {
					// This call is only a probe. The first column whose value cannot be read ends
					// the search, so the columns after it are never compared.
					mainDataset.getValue(k);
				}
				catch (Exception ignore) {
					break;
				}
				// Column names are matched case-insensitively. If several columns match, the last
				// match sets the result.
				if (columnDescriptor.getName().toLowerCase().equals(sVariable.toLowerCase())) {
					if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {										
						sbLog.append(sVariable + " für Lookup gefunden bei " + String.valueOf(k) + "\r\n");	
					}				
					if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {					
						sbLog.append(sVariable.toLowerCase() + ": ");	
					}				
					int nType = columnDescriptor.getDataTypeForValidatedTextField();
					if (nType == Datafield.TYPE_STRING) {
						String sValue = mainDataset.getString(k);
						searchValue = sValue;
						
						try {
							sbLog.append("[STRING] \t\t" + sValue + "\r\n");
						}
						catch(Exception ex) {}						
					} 
					else if (nType == Datafield.TYPE_NUMBER 
							|| nType == Datafield.TYPE_COMPUTED_NUMBER) {
						// NUMBER and COMPUTED_NUMBER columns are read with getInt, so the search
						// value is always an Integer, even for wide values. getLookupValue then
						// binds it with setInt.
						int nValue = mainDataset.getInt(k);
						searchValue = new Integer(nValue);
						try {
							sbLog.append("[INT] \t\t" + String.valueOf(nValue) + "\r\n");
						}
						catch(Exception ex) {}						
					} 
					else if (nType == Datafield.TYPE_BIGDECIMAL) {
						BigDecimal decValue = mainDataset.getBigDecimal(k);
						searchValue = decValue;
						try {
							sbLog.append("[DECIMAL] \t\t" + decValue.toString() + "\r\n");
						}
						catch(Exception ex) {}						
					} 
					else if (nType == Datafield.TYPE_DATE) {
						java.sql.Date dTemp = null;
						if (mainDataset.getDate(k) != null) {
							dTemp = new java.sql.Date(mainDataset.getDate(k).getTime());
							searchValue = dTemp;
							try {
								sbLog.append("[DATE] \t\t" + String.valueOf(dTemp) + "\r\n");
							}
							catch(Exception ex) {}
						}
						else {searchValue = null;}
					} 
					else if (nType == Datafield.TYPE_DATETIME) {
						Timestamp tsTemp = null;
						if (mainDataset.getDate(k) != null) {
							tsTemp = new Timestamp(mainDataset.getDate(k).getTime());
							searchValue = tsTemp;
							try {
								sbLog.append("[TIME] \t\t" + String.valueOf(tsTemp) + "\r\n");
							}
							catch(Exception ex) {}
						}
						else {searchValue = null;}
					} 
					else {
						Object oValue = mainDataset.getValue(k);
						if (oValue != null) {
						searchValue = oValue;
							try {
								sbLog.append("[OBJECT] \t\t" + String.valueOf(oValue) + "\r\n");
							}
							catch(Exception ex) {}
						}
						else {searchValue = null;}						
					}
				}
				else {
					// This line is written at every log level and for every column that does not
					// match.
					sbLog.append(sVariable + " nicht gefunden in " + columnDescriptor.getName() + "\r\n");
				}
				k++;
			}
		}
		else {
			// The dataset lookup here is case-sensitive, unlike the name comparison against the
			// main dataset.
			Dataset otherDataset = (Dataset) datasetHashtable.get(sDataset);
			if (otherDataset == null) {
				sbLog.append("a dataset " + sDataset + " does not exist for this jobBundle.\r\n");
				return null;
			}
			
			// The other dataset is moved forward with next() before its values are read and moved
			// back with recent() at the end. An exception between these calls leaves the dataset
			// moved forward.
			otherDataset.next();
			Vector <DBColumnDescriptor> vDatasetColumns = otherDataset.getDatasource().getItems();
			
			if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
				sbLog.append("searching dataset " + sDataset + " with rowcount " + otherDataset.getRowCount() + " and columnCount " + vDatasetColumns.size() + "\r\n");
			}
			
			for (int k=0; k < vDatasetColumns.size(); k++) {
				DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) vDatasetColumns.get(k);
				try {
					otherDataset.getValue(k);
				}
				catch (Exception ignore) {
					sbLog.append("Exception fetching value " + String.valueOf(k+1) + ": " + ignore);
					break;
				}
				if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					sbLog.append(columnDescriptor.getName().toLowerCase() + " = " + sVariable.toLowerCase() + "?\r\n");
				}
				if (columnDescriptor.getName().toLowerCase().equals(sVariable.toLowerCase())) {
					if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {										
						sbLog.append(sVariable + " für Lookup gefunden bei " + String.valueOf(k) + "\r\n");	
					}				
					if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {					
						sbLog.append(sVariable.toLowerCase() + ": ");	
					}				
					int nType = columnDescriptor.getDataTypeForValidatedTextField();
					if (nType == Datafield.TYPE_STRING) {
						String sValue = otherDataset.getString(k);
						searchValue = sValue;
						try {
							sbLog.append("[STRING] \t\t" + sValue + "\r\n");
						}
						catch(Exception ex) {}						
					} 
					else if (nType == Datafield.TYPE_NUMBER 
							|| nType == Datafield.TYPE_COMPUTED_NUMBER) {
						int nValue = otherDataset.getInt(k);
						searchValue = new Integer(nValue);
						try {
							sbLog.append("[INT] \t\t" + String.valueOf(nValue) + "\r\n");
						}
						catch(Exception ex) {}						
					} 
					else if (nType == Datafield.TYPE_BIGDECIMAL) {
						BigDecimal decValue = otherDataset.getBigDecimal(k);
						searchValue = decValue;
						try {
							sbLog.append("[DECIMAL] \t\t" + decValue.toString() + "\r\n");
						}
						catch(Exception ex) {}						
					} 
					else if (nType == Datafield.TYPE_DATE) {
						java.sql.Date dTemp = null;
						if (otherDataset.getDate(k) != null) {
							dTemp = new java.sql.Date(otherDataset.getDate(k).getTime());
							searchValue = dTemp;
							try {
	 							sbLog.append("[DATE] \t\t" + String.valueOf(dTemp) + "\r\n");
							}
							catch(Exception ex) {}
						}
						else {searchValue = null;}
					} 
					else if (nType == Datafield.TYPE_DATETIME) {
						Timestamp tsTemp = null;
						if (otherDataset.getDate(k) != null) {
							tsTemp = new Timestamp(otherDataset.getDate(k).getTime());
							searchValue = tsTemp;
							try {
								sbLog.append("[TIME] \t\t" + String.valueOf(tsTemp) + "\r\n");
							}
							catch(Exception ex) {}
						}
						else {searchValue = null;}
					} 
					else {
						Object oValue = otherDataset.getValue(k);
						if (oValue != null) {
						searchValue = oValue;
							try {
								sbLog.append("[OBJECT] \t\t" + String.valueOf(oValue) + "\r\n");
							}
							catch(Exception ex) {}
						}
						else {searchValue = null;}						
					}
				}
			}
			otherDataset.recent();
		}

		if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {	
			// The log is only shown as a dialog at DEBUG level, but it is appended to at every
			// level.
			new Hinweis(sbLog.toString()).show();
		}		
		return searchValue;
		
	}
	

}
