/*
 * Runs a datasource's query and fills a Dataset with the rows it returns. The query is first
 * normalized, its colon-prefixed variables are collected, and the query is rewritten through
 * SqlUtilities. Each variable is then bound in order, taking its value from the ValueSet, a
 * placeholder for empty values, or a fallback chosen by the datasource's column types. Each result
 * row is converted column by column according to the datasource's item descriptors. A log of every
 * step builds up in a buffer, which is attached to any failure and shown in a dialog when
 * debugging.
 */
package com.jaltelio.transport.utilities;

import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.ValueSet;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class fills a dataset depending on the valueset.
 *
 */
public class DatasetCreator
{
	/**
	 * Each DatasetCreator owns its own connection manager and SqlUtilities, and getDataset opens a
	 * fresh connection through the manager on each call.
	 */
	private DatabaseConnectionManager connectionManager = new DatabaseConnectionManager();	
	private SqlUtilities utilities 				 		= new SqlUtilities();		
	
	/**
	 * This routine depends on a valueSet. It replaces the variables in the query which begins with a :-sign (mostly
	 * they are in a where-clause) with the real value. In addition it creates a dataset.
	 * 
	 * @param datasource
	 * @param valueSet
	 * @return
	 * @throws SQLException
	 */
	public Dataset getDataset(Datasource datasource, ValueSet valueSet) throws SQLException 
	{
		// Delegates with debugging switched off, so no dialogs are shown and the row count is not
		// logged.
		return getDataset(datasource, valueSet, false); // false = no debug
	}

	/**
	 * This routine depends on a valueSet. It replaces the variables in the query which begins with a :-sign (mostly
	 * they are in a where-clause) with the real value. In addition it creates a dataset.
	 * 
	 * @param datasource
	 * @param valueSet
	 * @return
	 * @throws SQLException
	 */
	public Dataset getDataset(Datasource datasource, ValueSet valueSet, boolean bDebug) throws SQLException 
	{
		// A missing datasource yields null rather than an empty Dataset, so callers must check for
		// null.
		if(datasource == null)
			return null;
		
		// In debug mode, shows every current value (group, name, datasource.item with row id,
		// value) in a dialog before the query runs; a null valueSet skips this.
		if(valueSet != null && bDebug)
		{
			StringBuffer sbDebug = new StringBuffer();
			
			sbDebug.append("datagroup \t");
			sbDebug.append("Name \t");
			sbDebug.append("datasourceName \t");
			sbDebug.append("value \r\n");
			
			Iterator<DatafieldValue> iTempValues = valueSet.getCurrentValues().iterator(); 
			while(iTempValues.hasNext())
			{
				DatafieldValue tempValue = iTempValues.next();
				
				sbDebug.append(tempValue.getDatagroup() + "\t");
				sbDebug.append(tempValue.getName() + "\t");
				sbDebug.append(tempValue.getDatasourceName() + "." + tempValue.getItemName() + " [" + tempValue.getRowId() + "] " + "\t");
				sbDebug.append(tempValue.getValue() + "\r\n");
			}
			
			new com.jaltelio.swingx.Hinweis(sbDebug.toString()).show();
		}	
		Dataset dataset = new Dataset(datasource);
		Connection		 	conn 			= null;
		PreparedStatement 	statement 		= null;			
		Vector<String> 		vVariables 		= null;
		
		String sQuery 						= new String();			
		// sbLog collects the query at each stage and the binding trace, and it becomes part of the
		// message of any thrown SQLException.
		StringBuffer sbLog					= new StringBuffer();
		try
		{			
			sbLog.append("direct connection\r\n");							
												
			sQuery = datasource.getQuery();
			sbLog.append("original query is \r\n" + sQuery);
			
			sQuery = utilities.normalizeQuery(sQuery, false);
			sbLog.append("\r\n\r\nnormalized query is \r\n" + sQuery);
			
			utilities.getQueryParts(sQuery).size();
			
			// The order of this vector decides the JDBC parameter index of each variable, so the
			// placeholders in the rewritten query must appear in the same order.
			vVariables = utilities.getVariables(sQuery);			
							
			sQuery = utilities.parseVariables(sQuery);				
			sbLog.append("\r\n\r\nfinal query is \r\n" + sQuery);
																								
			// hole conection aus der verbindung...							
			conn = connectionManager.getConnection(datasource.getConnectionDescriptor());	
			
			// vereinbare ein statement auf dieser Verbindung...
			statement = conn.prepareStatement(sQuery);					
			
			// JDBC parameter indexes start at 1, and nVar advances once per variable whether or
			// not a value was bound for it.
			int nVar = 1;								
			// nun muessen die verschiedenen wildcards mit den wirklichen werten gefuellt werden...				
			sbLog.append("\r\nfilling the variables...");
			Iterator<String> iVariables = vVariables.iterator();
				
			while(iVariables.hasNext())
			{
				boolean bFound = false;
				
				String sVariable = iVariables
						.next();
				sbLog.append("\r\n++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\r\nFülle Variable " + sVariable + "\r\n");
				
				String sParent = new String();
				// A qualified variable is split at its first dot, with leading colons stripped
				// from the parent: ":orders.customerId" gives parent "orders" and variable
				// "customerId". Without a dot the parent stays empty, so only values whose
				// datasource name is empty can match.
				int nPunkt = sVariable.indexOf(".");
				if(nPunkt > -1)
				{
					// parent	
					sParent = sVariable.substring(0, nPunkt);	
									
					while(sParent.startsWith(":"))
						sParent = sParent.substring(1);
							
					// variable
					sVariable = sVariable.substring(nPunkt+1, sVariable.length());
				}
				
				// With a null valueSet, nothing is bound for any variable.
				if(valueSet != null)
				{

					Vector<DatafieldValue> values = valueSet
							.getCurrentValues();
					StringBuffer valueBuffer = new StringBuffer();
					Iterator<DatafieldValue> iValues = values.iterator();
					while (iValues.hasNext()) {
						DatafieldValue datafieldValue = iValues.next();							
												
						// Values without an item name, or with a null value, are skipped even if
						// their key item name would match.
						if(datafieldValue.getItemName() != null
								&& datafieldValue.getItemName().length() != 0
								&& datafieldValue.getValue() != null )
						{
							String sLog = "Vergleiche datasource " + datafieldValue.getDatasourceName() + " mit " + sParent + "\r\n";
							sLog += "Variable " + sVariable + " soll gleich sein mit value-name " + datafieldValue.getItemName() + ", value '" + datafieldValue.getValue() + "'\r\n";
							sLog += "oder (Schlüssel) " + datafieldValue.getKeyItemName() + ", value '" + datafieldValue.getKeyValue() + "'\r\n\r\n";
					
							sbLog.append("\r\n");
							sbLog.append(sLog);

							// The parent "global" matches values from any datasource; otherwise
							// the datasource name must equal the parent, ignoring case. The
							// variable must equal either the item name or the key item name. When
							// several values match, each one binds the same index again, so the
							// last match wins.
							if(
									(	
											sParent.equalsIgnoreCase("global") ||							
											(
													datafieldValue.getDatasourceName() != null
													&& datafieldValue.getDatasourceName().equalsIgnoreCase(sParent)
											)										
										)
									&&
									( datafieldValue.getItemName().equalsIgnoreCase(sVariable) 
											|| 	(
													datafieldValue.getKeyItemName() != null
												&&	datafieldValue.getKeyItemName().equalsIgnoreCase(sVariable)
												)
									   )
							   )
							{						
								// ok. zwei moeglichkeiten.
								// 1. beim datafield steht der itemname, dann ist der value auch so gefuellt
								// 2. if 1. fails, dann wird beim datafield der keyName genommen.
								// in diesem fall versuche, den value zu findem, der den keyitemName besitzt.
								
								sbLog.append(sParent + "." + datafieldValue.getItemName() + " bzw. " + sParent + "." + datafieldValue.getKeyItemName() + " gefunden.\r\n");							
								
								bFound = true;							
								Object value = null;																				
								
								// the querie could require, that a value is from the database.
								// we can do this with the key.
								// if the key for the required value has been found, consider it as the new value
								if(datafieldValue.getItemName().equalsIgnoreCase(sVariable))
								{
									value = datafieldValue.getValue();								
								}
								else if(datafieldValue.getKeyItemName().equalsIgnoreCase(sVariable))
								{								
									// here, we need the optional ids...
									value = datafieldValue.getKeyValue();
								}							
								
								int type = datafieldValue.getType();
								// A non-empty value is bound according to the value's declared
								// type; a type other than the four handled here binds nothing.
								if(value != null && value.toString().length() != 0)
								{
									sbLog.append("value ist " + value + "\r\n");
									if(type == Datafield.TYPE_STRING)
									{
										String string = String.valueOf(value);
										if(string.length() == 0)
										{
											string = "%";
										}
										statement.setString(nVar, string);
										valueBuffer.append(nVar + ": " + string
												+ "\r\n");
									}
									else if(type == Datafield.TYPE_NUMBER)
									{
										int nValue = 0;
										// Numbers that are not Integer instances go through their
										// text form, so unparseable text such as "12a", or a
										// decimal such as "3.5", binds 0.
										if(value instanceof Integer)
										{
											nValue = ((Integer)value).intValue();
										}
										else
										{
											try
											{
												nValue = Integer.parseInt(String.valueOf(value));
											}
											catch(Exception ex)
											{
												nValue = 0;
											}
										}
										statement.setInt(nVar, nValue);
										valueBuffer.append(nVar + ": " + String.valueOf(nValue) + "\r\n");
									}
									else if(type == Datafield.TYPE_DATE
											|| type == Datafield.TYPE_DATETIME)
									{
										// Date and datetime values must be java.util.Date
										// instances, since anything else throws
										// ClassCastException, which the outer catch turns into an
										// SQLException. Both types are bound as a Timestamp, so
										// the time part is kept.
										Timestamp ts = new java.sql.Timestamp(
												((java.util.Date) value).getTime());
										statement.setTimestamp(nVar, ts);
										valueBuffer.append(nVar + ": " + String.valueOf(ts) + "\r\n");
									}
									else if(type == Datafield.TYPE_BIGDECIMAL)
									{
										if( value instanceof BigDecimal)
										{
											statement.setBigDecimal(nVar, (BigDecimal) value);
		
										}
										else
										{
											// Text that is not a valid decimal binds 0.00 instead
											// of failing.
											try
											{
												BigDecimal decValue = new BigDecimal(String.valueOf(value));
												statement.setBigDecimal(nVar, decValue);
												valueBuffer.append(nVar + ": "
														+ String.valueOf(decValue) + "\r\n");
											}
											catch(Exception ex)
											{
												statement.setBigDecimal(nVar, new BigDecimal("0.00"));
											}
										}
									}
								}
								else if( type == Datafield.TYPE_NUMBER || type == Datafield.TYPE_BIGDECIMAL)
								{
									// The value is null or empty: numeric types bind 0 and every
									// other type binds "%", which matches any text when the query
									// compares with LIKE.
									sbLog.append("value ist leer und numerisch.\r\n");
									statement.setInt(nVar, 0);
									valueBuffer.append(nVar + ": '" + String.valueOf(value) + "' \r\n");
								}
								else
								{
									sbLog.append("value ist leer und alphanumerisch.\r\n");
									statement.setString(nVar, "%");
									valueBuffer.append(nVar + ": " + "% (null)" + "\r\n");							
								}				
							}
						}
					}

					// no value found: fall back to the column type of the datasource
					if(!bFound)
					{
						// No value matched, so the code looks for a datasource column with the
						// variable's name: numeric columns bind SQL NULL and all others bind "%".
						// If no column has that name, this index stays unbound.
						Vector<DBColumnDescriptor> allColumns = datasource.getItems();
						Iterator<DBColumnDescriptor> allColumnsIterator = allColumns.iterator();
						while(allColumnsIterator.hasNext())
						{
							DBColumnDescriptor columnDescriptor = allColumnsIterator.next();
							if(columnDescriptor.getName().equalsIgnoreCase(sVariable))
							{
								if(columnDescriptor.getDataTypeForValidatedTextField() == DBColumnDescriptor.TYPE_NUMBER
										|| columnDescriptor.getDataTypeForValidatedTextField() == DBColumnDescriptor.TYPE_BIGDECIMAL)
								{
									statement.setNull(nVar, Types.VARCHAR);
									sbLog.append("numerischer Wert für " + sVariable + " gefunden.\r\n");
								}
								else
								{
									sbLog.append("alphanumerischer Wert für " + sVariable + " gefunden.\r\n");
									statement.setString(nVar, "%");
								}
								break;
							}
						}
						valueBuffer.append("\r\nnot found!");
					}
				}				
				nVar++;
			}
			

			
			// Items describe the result columns in select order, and item i is read from column
			// i+1, so the datasource's item list must match the query's column list.
			Vector<DBColumnDescriptor> items = datasource.getItems();								
				
			sbLog.append("creating resultset...\r\n");
			ResultSet resultSet = statement.executeQuery();					
								
			while (resultSet.next()) 
			{
				Vector<Object> newRow = new Vector<Object>();
				for(int i = 0; i < items.size(); i++)
				{							
					DBColumnDescriptor columnDescriptor = items.get(i);
					
					// simply add it to the newrow-vector.
					if(columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_STRING)
					{
						String sValue = new String();
						sValue = resultSet.getString(i+1);						
						newRow.addElement(sValue);
					}
					else if(columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_NUMBER)
					{
						// getInt returns 0 for SQL NULL, so null numbers arrive as 0, while
						// string, BigDecimal and object columns keep null.
						int nValue = resultSet.getInt(i+1);
						newRow.addElement(new Integer(nValue));					
					}
					else if(columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_BIGDECIMAL)
					{
						BigDecimal decValue = new BigDecimal("0.00");
						decValue = resultSet.getBigDecimal(i+1);
						newRow.addElement(decValue);
					}
					else if(columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATE)
					{
						// java.sql dates become plain java.util.Date values with the same
						// millisecond value, and a null column stays null.
						java.util.Date dValue = null;
						java.sql.Date dTemp = resultSet.getDate(i+1);
						if(dTemp != null)
							dValue = new java.util.Date(dTemp.getTime());
						newRow.addElement(dValue);
					}	
					else if(columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATETIME)
					{
						java.util.Date dValue = null;
						java.sql.Timestamp dTemp = resultSet.getTimestamp(i+1);
						if(dTemp != null)
							dValue = new java.util.Date(dTemp.getTime());
						newRow.addElement(dValue);
					}							
					else
					{
						// Column types other than those listed above are stored as whatever object
						// the driver returns.
						Object oWhatever = resultSet.getObject(i+1);
						newRow.addElement(oWhatever);						
					}
				}				  
				dataset.addRow(newRow);
			}
			resultSet.close();
			statement.close();
			
			if(bDebug)
				sbLog.append(String.valueOf(dataset.getRowCount()) + " Zeilen");			
		} 
		catch (Exception ex) 
		{
			// Any failure, including binding and conversion errors, triggers a rollback attempt
			// whose own errors are ignored. The failure is then rethrown as an SQLException
			// carrying the original exception text and the whole log.
			try
			{						
				conn.rollback();
			}
			catch(Exception e)
			{
			}
			throw new SQLException(ex + "\r\n\r\n" + sbLog.toString());
		}
		finally
		{															
			// The connection is closed on success and failure alike, and errors while closing,
			// including a connection that was never opened, are ignored.
			try
			{
				conn.close();				
			}
			catch(Exception e)
			{
			}			
		}	
		// In debug mode the full log, ending with the row count, is shown after the connection is
		// closed.
		if(bDebug)
			new com.jaltelio.swingx.Hinweis(sbLog.toString()).show();

		return dataset;
	}
}
