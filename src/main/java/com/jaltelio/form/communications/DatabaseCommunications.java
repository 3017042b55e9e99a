/*
 * Loads the rows of a datasource into a Dataset, filling the query's parameters from the current
 * values of a ValueSet. Local or locally cached datasources take one of three paths: an embedded
 * query on the Derby connection, a select generated over the cached schema on that same
 * connection, or the datasource's own query on a connection from the connection manager. All three
 * then bind parameters by position and read the rows column by column. A remote datasource without
 * a local cache sends the value set as XStream XML to a RESTful service and parses the reply
 * instead. A trace is collected throughout and goes into any thrown SQLException.
 */
package com.jaltelio.form.communications;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.ValueSet;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.restful.RemoteSQLRestfulService;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.transport.restful.def.RemoteSQLRestful;
import com.thoughtworks.xstream.XStream;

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

public class DatabaseCommunications
{
	/**
	 * Supplies the connection for the direct path; shared by every getDataset call on this
	 * instance.
	 */
	private DatabaseConnectionManager connectionManager = new DatabaseConnectionManager();
	/**
	 * Normalizes queries and extracts the variable names, whose order drives parameter binding.
	 */
	private SqlUtilities sqlUtilities = new SqlUtilities();

	/**
	 * On the local path valueSet must not be null, because its current values are read for each
	 * variable; the remote path accepts null. Any failure comes back as an SQLException carrying
	 * the collected trace.
	 */
	public Dataset getDataset(Datasource datasource, ValueSet valueSet) throws SQLException
	{
		// In debug mode, lists every current value as group, name, datasource.item [row] and value
		// before anything runs.
		if (ConnectivityManager.getInstance().getDebugMode())
		{
			StringBuffer sbDebug = new StringBuffer();
			sbDebug.append("datagroup \tName \tdatasourceName \tvalue \r\n");
			Iterator<DatafieldValue> iTempValues = valueSet.getCurrentValues().iterator();
			while (iTempValues.hasNext())
			{
				DatafieldValue tempValue = iTempValues.next();
				sbDebug.append(new StringBuilder(String.valueOf(tempValue.getDatagroup())).append("\t")
						.append(tempValue.getName()).append("\t").append(tempValue.getDatasourceName())
						.append(".").append(tempValue.getItemName()).append(" [")
						.append(tempValue.getRowId()).append("] \t")
						.append(tempValue.getValue()).append("\r\n").toString());
			}
			new Hinweis(sbDebug.toString()).show();			
		}

		Dataset dataset = new Dataset(datasource);
		Connection conn = null;
		PreparedStatement statement = null;
		Vector<String> vVariables = null;
		String sQuery = new String();

		// Trace of each step; shown in debug mode and appended to the message of any thrown
		// SQLException.
		StringBuffer sbLog = new StringBuffer();

		try
		{
			// Non-remote datasources and remote ones with a local cache take the local path; only
			// a remote datasource without a local cache goes to the server.
			if (!datasource.getIsRemote() || datasource.getLocalCache())
			{
				if (datasource.getIsEmbedded())
				{
					sbLog.append("embedded datasource\r\n");
					// The variables are collected from the normalized query before parseVariables
					// rewrites it, so vVariables keeps the order in which parameters are bound
					// below.
					sQuery = datasource.getQuery();
					sbLog.append(new StringBuilder("original query is \r\n").append(sQuery).toString());
					sQuery = sqlUtilities.normalizeQuery(sQuery, false);
					sbLog.append(new StringBuilder("\r\n\r\nnormalized query is \r\n").append(sQuery).toString());
					sqlUtilities.getQueryParts(sQuery).size();
					vVariables = sqlUtilities.getVariables(sQuery);
					sQuery = sqlUtilities.parseVariables(sQuery);
					sbLog.append(new StringBuilder("\r\n\r\nfinal query is \r\n").append(sQuery).toString());					
					conn = DataCacheUtilities.getInstance().getDerbyConnection();
				}
				else if (datasource.getLocalCache() && new Boolean(EXSOSystemFunctions.getProperty("dataCache", "false")))
				{
					StringBuffer queryBuffer = new StringBuffer();
					Vector<DBColumnDescriptor> itemVector = datasource.getItems();
					queryBuffer.append("select");
					Iterator<DBColumnDescriptor> itemIterator = itemVector.iterator();
					while (itemIterator.hasNext())
					{
						DBColumnDescriptor columnDescriptor = itemIterator.next();
						queryBuffer.append(" ");
						queryBuffer.append(columnDescriptor.getName());
						queryBuffer.append(",");
					}
					sQuery = queryBuffer.toString();
					// Drops the trailing comma: items A and B give "select A, B," and then "select
					// A, B".
					sQuery = sQuery.substring(0, sQuery.length() -1);

					String dataModelUID = ContentManager.getInstance().getFormTemplate().getDataModel().getUID().toString();
					// The cache schema is the data model UID with its hyphens turned into
					// underscores and EF put in front, so a UID 12ab-34cd gives EF12ab_34cd.
					String sSchema = dataModelUID;
					sSchema = sSchema.replaceAll("-", "_");
					sSchema = new StringBuilder("EF").append(sSchema).toString();
					sQuery = new StringBuilder(sQuery).append(" from ").append(sSchema).append(".").append(datasource.getName()).toString();
					// Variables come from the datasource's original query, although the query run
					// here is the generated one.
					vVariables = sqlUtilities.getVariables(datasource.getQuery());

					if (vVariables != null && vVariables.size() > 0)
					{
						sQuery = new StringBuilder(sQuery).append(" where ").toString(); 
						Iterator<String> variablesIterator = vVariables.iterator();
						while (variablesIterator.hasNext())
						{
							String sVariable = variablesIterator.next();
							// Only the part after the first dot names the column, so
							// ":orders.name" becomes the condition on name.
							int nPunkt = sVariable.indexOf(".");
							if (nPunkt > -1)
							{
								sVariable = sVariable.substring(nPunkt + 1, sVariable.length());
							}
							
							// Each variable adds one placeholder, in the same order in which the
							// binding loop below reads vVariables.
							sQuery = new StringBuilder(sQuery).append("upper ( ").append(sVariable).append(" ) like upper ( ? ) ").toString();
							sQuery = new StringBuilder(sQuery).append(" and ").toString();
						}
					}
					
					// Cuts the "and " left by the last condition: with variables a and b the
					// clause ends in "upper ( b ) like upper ( ? )  and " and loses its last four
					// characters.
					if (sQuery.endsWith("and "))
					{
						sQuery = sQuery.substring(0, sQuery.length() - 4);
					}

					sbLog.append(new StringBuilder("cached connection, query is \r\n").append(sQuery).toString());
					conn = DataCacheUtilities.getInstance().getDerbyConnection();
				}
				else
				{
					sbLog.append("direct connection\r\n");
					sQuery = datasource.getQuery();
					sbLog.append(new StringBuilder("original query is \r\n").append(sQuery).toString());
					sQuery = sqlUtilities.normalizeQuery(sQuery, false);
					sbLog.append(new StringBuilder("\r\n\r\nnormalized query is \r\n").append(sQuery).toString());
					sqlUtilities.getQueryParts(sQuery).size();
					vVariables = sqlUtilities.getVariables(sQuery);
					sQuery = sqlUtilities.parseVariables(sQuery);
					sbLog.append(new StringBuilder("\r\n\r\nfinal query is \r\n").append(sQuery).toString());

					// The normalized, parsed query runs on a connection opened for the
					// datasource's connection descriptor.
					conn = connectionManager.getConnection(datasource.getConnectionDescriptor());
				}
				
				if (ConnectivityManager.getInstance().getDebugMode())
				{
					new Hinweis(sbLog.toString()).show();
				}		
	
				// Prepare the query
				statement = conn.prepareStatement(sQuery);
	
				// Variablen füllen
				sbLog.append("\r\nfilling the variables...");
				// 1-based JDBC parameter index, advanced once per variable whether or not a value
				// was found, so the n-th variable fills the n-th placeholder.
				int nVar = 1;
				Iterator<String> iVariables = vVariables.iterator();
				while (iVariables.hasNext())
				{
					boolean bFound = false;
					
					String sVariable = iVariables.next();
					sbLog.append(new StringBuilder("\r\n++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\r\nFülle Variable ").append(sVariable).append("\r\n").toString());
					String sParent = new String();
					int nPunkt = sVariable.indexOf(".");
					// Splits "parent.item" and strips leading colons from the parent, so
					// ":orders.id" gives parent orders and variable id. Without a dot the parent
					// stays empty, and only values whose datasource name is empty can match.
					if (nPunkt > -1)
					{
						sParent = sVariable.substring(0, nPunkt);
						while (sParent.startsWith(":"))
						{
							sParent = sParent.substring(1);
						}
						sVariable = sVariable.substring(nPunkt + 1, sVariable.length());
					}
					Vector<DatafieldValue> values = valueSet.getCurrentValues();

					StringBuffer valueBuffer = new StringBuffer();
					Iterator<DatafieldValue> iValues = values.iterator();
					while (iValues.hasNext())
					{
						DatafieldValue datafieldValue = iValues.next();

						// Values without an item name or with a null value are skipped and not
						// even logged.
						if (datafieldValue.getItemName() != null && datafieldValue.getItemName().length() != 0 
								&& datafieldValue.getValue() != null)
						{
							String sLog = new StringBuilder("Vergleiche datasource ").append(datafieldValue.getDatasourceName())
									.append(" mit ").append(sParent).append("\r\n")
									.append("Variable ").append(sVariable).append(" soll gleich sein mit value-name ")
									.append(datafieldValue.getItemName())
									.append(", value '").append(datafieldValue.getValue()).append("'")
									.append("\r\noder (Schlüssel) ").append(datafieldValue.getKeyItemName())
									.append(", value '").append(datafieldValue.getKeyValue()).append("'")
									.append("\r\n\r\n").toString(); 
							sbLog.append("\r\n");
							sbLog.append(sLog);
							if (ConnectivityManager.getInstance().getDebugMode())
							{
								valueBuffer.append(sLog);
							}

							// The parent global matches values of any datasource; any other parent
							// must equal the value's datasource name, ignoring case.
							if (sParent.equalsIgnoreCase("global") || (datafieldValue.getDatasourceName() != null 
									&& datafieldValue.getDatasourceName().equalsIgnoreCase(sParent)))
							{
								// A value matches by item name or by key item name, and when both
								// match the item value is bound. The loop does not stop at a
								// match, so a later matching value sets the same parameter again
								// and the last one counts.
								if (datafieldValue.getItemName().equalsIgnoreCase(sVariable) 
										|| (datafieldValue.getKeyItemName() != null 
										&& datafieldValue.getKeyItemName().equalsIgnoreCase(sVariable)))
								{
									sbLog.append(new StringBuilder(sParent).append(".").append(datafieldValue.getItemName())
											.append(" bzw. ").append(sParent).append(".").append(datafieldValue.getKeyItemName())
											.append(" gefunden.\r\n").toString());
									bFound = true;
									Object value = null;
									if (datafieldValue.getItemName().equalsIgnoreCase(sVariable))
									{
										value = datafieldValue.getValue();
									}
									else if (datafieldValue.getKeyItemName().equalsIgnoreCase(sVariable))
									{
										value = datafieldValue.getKeyValue();
									}
									
									// The datafield type, not the Java class of the value, chooses
									// the setter.
									int type = datafieldValue.getType();

									if (value != null && value.toString().length() != 0)
									{
										sbLog.append(new StringBuilder("value ist ").append(value).append("\r\n").toString());
										if (type == Datafield.TYPE_STRING)
										{
											String string = String.valueOf(value);
											if (string.length() == 0)
											{
												string = "%";
											}
											statement.setString(nVar, string);
											valueBuffer.append(new StringBuilder(String.valueOf(nVar)).append(": ").append(string).append("\r\n").toString()); 
										}
										else if (type == Datafield.TYPE_NUMBER)
										{
											// Integers are used as they are; other values are
											// parsed, and text that is not a whole number, such as
											// "1.5", binds 0.
											int nValue = 0;
											if (value instanceof Integer)
											{
												nValue = ((Integer)value).intValue();
											}
											else
											{
												try
												{
													nValue = Integer.parseInt(String.valueOf(value));
												}
												catch (Exception ex)
												{
													nValue = 0;
												}
											}
											statement.setInt(nVar, nValue);
											valueBuffer.append(new StringBuilder(String.valueOf(nVar)).append(": ").append(String.valueOf(nValue)).append("\r\n").toString()); 
										}
										else if (type == Datafield.TYPE_DATE || type == Datafield.TYPE_DATETIME)
										{
											// Date and datetime values must be java.util.Date; a
											// value of another class throws ClassCastException,
											// which the outer catch turns into an SQLException.
											Timestamp timestamp = new Timestamp(((java.util.Date)value).getTime());
											statement.setTimestamp(nVar, timestamp);
											valueBuffer.append(new StringBuilder(String.valueOf(nVar)).append(": ").append(String.valueOf(timestamp)).append("\r\n").toString()); 
										}
										else if (type == Datafield.TYPE_BIGDECIMAL)
										{
											if (value instanceof BigDecimal)
											{
												statement.setBigDecimal(nVar, (BigDecimal)value);
											}
											else
											{
												// Other classes go through their text form: "12.50"
												// binds 12.50, and unparsable text binds 0.00.
												try
												{
													BigDecimal decValue = new BigDecimal(String.valueOf(value));
													statement.setBigDecimal(nVar, decValue);
													valueBuffer.append(new StringBuilder(String.valueOf(nVar)).append(": ").append(String.valueOf(decValue)).append("\r\n").toString()); 
												}
												catch (Exception ex)
												{
													statement.setBigDecimal(nVar, new BigDecimal("0.00"));
												}
											}
										}
										
										if (ConnectivityManager.getInstance().getDebugMode())
										{
											new Hinweis(valueBuffer.toString()).show();
										}		
									}
									else
									{
										// An empty or null value binds 0 for numeric types and "%"
										// otherwise, so a like comparison such as the one built
										// for the cache matches every row.
										if (type == Datafield.TYPE_NUMBER || type == Datafield.TYPE_BIGDECIMAL)
										{
											sbLog.append("value ist leer und numerisch.\r\n");
											statement.setInt(nVar, 0);
											valueBuffer.append(new StringBuilder(String.valueOf(nVar)).append(": '").append(String.valueOf(value)).append("' \r\n").toString());
										}
										else
										{
											sbLog.append("value ist leer und alphanumerisch.\r\n");
											statement.setString(nVar, "%");
											valueBuffer.append(new StringBuilder(String.valueOf(nVar)).append(": ").append("% (null)\r\n").toString());
										}
									}
								}
							}
						}
					}
					
					// When no value matched, the datasource column of the same name decides the
					// binding: SQL NULL for numeric columns, "%" for the rest. The first matching
					// column ends the search.
					if (!bFound)
					{
						Vector<DBColumnDescriptor> allColumns = datasource.getItems();
						Iterator<DBColumnDescriptor> allColumnsIterator = allColumns.iterator();
						while (allColumnsIterator.hasNext())
						{
							DBColumnDescriptor columnDescriptor = allColumnsIterator.next();
							if (columnDescriptor.getName().equalsIgnoreCase(sVariable))
							{
								if (columnDescriptor.getDataTypeForValidatedTextField() == DBColumnDescriptor.TYPE_NUMBER
										|| columnDescriptor.getDataTypeForValidatedTextField() == DBColumnDescriptor.TYPE_BIGDECIMAL)
								{
									statement.setNull(nVar, Types.VARCHAR);
									sbLog.append(new StringBuilder("numerischer Wert für ").append(sVariable).append(" gefunden.\r\n").toString());
								}
								else
								{
									sbLog.append(new StringBuilder("alphanumerischer Wert für ").append(sVariable).append(" gefunden.\r\n").toString());
									statement.setString(nVar, "%");
								}
								break;
							}
						}
						valueBuffer.append("\r\nnot found!");
						if (ConnectivityManager.getInstance().getDebugMode())
						{
							new Hinweis(valueBuffer.toString()).show();
						}		
					}
					
					nVar++;
				}
	
				// Rows are read by position: result column i+1 is read with the type of item i, so
				// the select list must follow the order of the datasource items.
				Vector<DBColumnDescriptor> items = datasource.getItems();
				
				sbLog.append("creating resultset...\r\n");
				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next())
				{
					Vector<Object> newRow = new Vector<Object>();
					for (int i = 0; i < items.size(); i++)
					{
						DBColumnDescriptor columnDescriptor = items.get(i);
						if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_STRING)
						{
							String sValue = new String();
							sValue = resultSet.getString(i+1);
							newRow.addElement(sValue);
						}
						else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_NUMBER)
						{
							// getInt returns 0 for SQL NULL, so empty number columns arrive as 0
							// rather than null.
							int nValue = resultSet.getInt(i+1);
							newRow.addElement(new Integer(nValue));
						}
						else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_BIGDECIMAL)
						{
							BigDecimal decValue = new BigDecimal("0.00");
							decValue = resultSet.getBigDecimal(i+1);
							newRow.addElement(decValue);
						}
						else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATE)
						{
							java.util.Date dValue = null;
							// Converted to java.util.Date; a NULL date stays null.
							Date dTemp = resultSet.getDate(i+1);
							if (dTemp != null)
								dValue = new java.util.Date(dTemp.getTime());
							newRow.addElement(dValue);
						}
						else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATETIME)
						{
							java.util.Date dValue = null;
							Timestamp timestamp = resultSet.getTimestamp(i+1);
							if (timestamp != null)
								dValue = new java.util.Date(timestamp.getTime());
	
							newRow.addElement(dValue);
						}
						else
						{
							// Types without their own branch keep whatever object the driver
							// returns.
							Object oWhatever = resultSet.getObject(i+1);
							newRow.addElement(oWhatever);
						}
					}
					dataset.addRow(newRow);
				}
				resultSet.close();
				statement.close();
			}
			else
			{
				sbLog.append("remote datasource ");
				// The server is picked by the datasource's domain, and it receives only the
				// datasource name and the value set, not a query.
				ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(datasource.getExsoFlowDomain());
				sbLog.append(new StringBuilder("to ExsoFlow-Server ").append(serverInfo.getServerName()).append(" (Port ").append(serverInfo.getPublicPort()).append(")").toString());
				RemoteSQLRestfulService remoteSQLRestfulService = new RemoteSQLRestfulService(serverInfo);
				RemoteSQLRestful remoteSQLRestful = remoteSQLRestfulService.getInterface();

				XStream xstream = RemoteSQLRestfulService.getReplyXStream();

				String xmlValueSet = null;
				if (valueSet != null)
				{
					xmlValueSet =  xstream.toXML(valueSet);					
				}
				
				String xmlDataset = remoteSQLRestful.executeRemoteSQLQuery(datasource.getName(), xmlValueSet);
				
				// A null or empty reply leaves the empty Dataset created for the datasource;
				// otherwise the decoded reply replaces it, read with the same XStream setup that
				// encoded the request.
				if (xmlDataset != null && xmlDataset.length() > 0)
				{
					dataset = (Dataset) xstream.fromXML(xmlDataset);
				}				
			}
		}
		catch (Exception ex)
		{
			// On the remote path, or when the failure came before a connection was opened, conn is
			// null and the exception this raises is ignored.
			try
			{
				conn.rollback();
			}
			catch (Exception exTemp) {}
			// The trace travels with the message, so the caller sees the queries and bindings up
			// to the failure.
			throw new SQLException(ex + "\r\n\r\n" + sbLog.toString());
		}
		finally
		{
			try
			{
				// ends the read transaction, which a connection without auto commit keeps open
				if (!conn.getAutoCommit())
					conn.rollback();
				// On the remote path conn is null, and the exception this raises is swallowed by
				// the empty catch.
				conn.close();
			}
			catch (Exception ex) {}
		}

		// After success, debug mode shows the full trace once more, now including every binding.
		if (ConnectivityManager.getInstance().getDebugMode())
		{
			new Hinweis(sbLog.toString()).show();			
		}

		return dataset;
	}
}
