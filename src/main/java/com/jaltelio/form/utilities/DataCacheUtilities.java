/*
 * Keeps program state in local cache tables through one shared instance. Public methods hand their
 * SQL to inTransaction, which takes a connection from getDerbyConnection, commits on success and
 * rolls back on any exception, so the several statements of one method either all take effect or
 * none do. Objects are stored as XStream XML, DOM documents as UTF-8 bytes and certificates as
 * Base64 text, and read back the same way. Most writes replace a row by deleting its key and
 * inserting it again inside one transaction, which avoids a separate insert-or-update path and
 * keeps the key unique.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.form.Version;
import com.jaltelio.form.model.DataCacheStatusInfo;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.ExsoFormFilefolder;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.model.workflow.FavoriteFolders;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.sql.PooledConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.bson.types.ObjectId;
import org.w3c.dom.Document;

/**
 * Reads and writes the program's local cache, the embedded Derby database that
 * DataCacheConnectionPool opens and DataCacheConfigurator lays out: settings, servers,
 * certificates, template library, counters, outbox, cached and checked-out documents, folders and
 * edited attachments. Every call opens its own connection and closes it again.
 */
public class DataCacheUtilities
{
	/**
	 * Send states stored in the success column of the outbox; SENDSTATUS_SENDING is set while a
	 * send run holds the entry, and resetOutboxSendStatus turns any left over back into
	 * SENDSTATUS_NOT_SEND.
	 */
	public static final int SENDSTATUS_NOT_SEND = 0;
	public static final int SENDSTATUS_SEND = 1;
	public static final int SENDSTATUS_SENDING = 2;
	/** Outbox entries the user chose not to send, because the server holds a newer version. */
	private static final int SENDSTATUS_BLOCKED = -1;

	/**
	 * Values of the status column of indexobjects; truncateCache deletes only CACHESTATUS_CACHE
	 * rows, so checked-out documents survive a program end.
	 */
	public static final int CACHESTATUS_CACHE = 0;
	public static final int CACHESTATUS_CHECKEDOUT = 1;

	/** Sent outbox entries are kept this many days for the "sent" folder. */
	private static final long SENT_ENTRIES_DAYS = 30;

	/**
	 * File name only; getDefaultExportFilename joins it with the user directory for both export
	 * and import, so the two meet at the same path.
	 */
	private static final String EXPORT_FILENAME = "exsoflowservers.xml";

	/**
	 * Created lazily by the synchronized getInstance, so every caller shares one XStream
	 * configuration.
	 */
	private static DataCacheUtilities instance = null;

	/**
	 * Used for every XML conversion here, including the server export file, so anything written by
	 * toXML or exportExsoFlowSettings can be read back by the same configuration.
	 */
	private XStream xstream = null;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private DataCacheUtilities()
	{
		xstream = new XStream();
		// After setupDefaultSecurity, XStream rejects every type on reading unless it is allowed;
		// the wildcard list below admits the program's own model classes, BSON object ids and
		// java.util collections such as the Hashtable and Vector of column widths.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "com.jaltelio.**", "org.bson.types.**", "java.util.**" });
		// Stored XML that has an element the current class no longer has is read without failing;
		// the element is skipped.
		xstream.ignoreUnknownElements();
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two
	 * instances.
	 */
	public static synchronized DataCacheUtilities getInstance()
	{
		if (instance == null)
		{
			instance = new DataCacheUtilities();
		}
		return instance;
	}

	// ------------------------------------------------------------------ connection

	/**
	 * A new connection to the local cache with auto commit off; the tables are checked on the first
	 * call. The caller closes it.
	 */
	public Connection getDerbyConnection() throws SQLException
	{
		// A null pooled connection means the pool could not open the cache, so the method fails
		// early with a SQLException instead of handing out a broken connection.
		PooledConnection pooledConnection = DataCacheConnectionPool.getInstance().getPooledConnection();
		if (pooledConnection == null)
		{
			throw new SQLException("Lokaler Cache ist nicht verfügbar.");
		}
		Connection conn = DataCacheConnectionPool.getInstance().getPoolDataSource().getConnection();
		// Auto commit is off so that inTransaction decides when the statements take effect; a
		// caller using this method directly must commit itself or its changes are lost on close.
		conn.setAutoCommit(false);
		DataCacheConfigurator.getInstance().createTablesIfNecessary(conn);
		return conn;
	}

	/**
	 * Work on one connection of the local cache; E is what it throws beside SQLException.
	 */
	private interface Transaction<T, E extends Exception>
	{
		/**
		 * The extra type E lets a lambda throw a checked exception, for example from
		 * documentToBytes, and have it reach the caller with its own type.
		 */
		T run(Connection conn) throws E, SQLException;
	}

	/**
	 * Variant for work without a result; it is wrapped into a Transaction that returns null.
	 */
	private interface VoidTransaction<E extends Exception>
	{
		void run(Connection conn) throws E, SQLException;
	}

	/**
	 * Runs the work on a new connection and commits it; an error rolls it back and is handed on.
	 * The connection is closed in any case.
	 */
	private <T, E extends Exception> T inTransaction(Transaction<T, E> work) throws E, SQLException
	{
		// The connection is opened outside the try, so a failure to open it is thrown directly and
		// there is nothing to roll back or close.
		Connection conn = getDerbyConnection();
		try
		{
			T result = work.run(conn);
			conn.commit();
			return result;
		}
		catch (Exception ex)
		{
			// Catching Exception also rolls back on runtime errors such as a NumberFormatException
			// in setCounters or a ClassCastException from fromXML. The rethrow keeps the declared
			// types, because the try block can only throw E, SQLException or unchecked exceptions.
			conn.rollback();
			throw ex;
		}
		finally
		{
			// Runs after commit or rollback, so each call leaves no connection open.
			conn.close();
		}
	}

	private <E extends Exception> void inTransaction(VoidTransaction<E> work) throws E, SQLException
	{
		// Adapts the void work to the result form so both overloads share the same commit,
		// rollback and close handling.
		inTransaction(conn ->
		{
			work.run(conn);
			return null;
		});
	}

	public void shutDownDerby()
	{
		try
		{
			if (DataCacheConnectionPool.getInstance().getPoolDataSource() != null)
			{
				// Setting this property makes the next getConnection on the data source shut the
				// database down instead of opening a connection.
				DataCacheConnectionPool.getInstance().getPoolDataSource().setShutdownDatabase("shutdown");
				DataCacheConnectionPool.getInstance().getPoolDataSource().getConnection();
			}
		}
		catch (SQLException ex)
		{
			// Derby reports a regular shutdown as an exception.
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * Runs one statement with the given values and commits it; returns the count of changed rows.
	 */
	private int executeUpdate(String sql, Object... values) throws SQLException
	{
		// Single statement in its own transaction; methods that already hold a connection use the
		// overload below, so their statements join the outer transaction.
		return inTransaction(conn ->
		{
			return executeUpdate(conn, sql, values);
		});
	}

	private int executeUpdate(Connection conn, String sql, Object... values) throws SQLException
	{
		// The statement is closed in finally even when binding or executing fails, so a failed
		// statement inside a larger transaction leaves nothing open.
		PreparedStatement statement = conn.prepareStatement(sql);
		try
		{
			setValues(statement, values);
			return statement.executeUpdate();
		}
		finally
		{
			statement.close();
		}
	}

	/**
	 * The values of the first column of all rows the query finds.
	 */
	private ArrayList<Object> queryColumn(String sql, Object... values) throws SQLException
	{
		// Filled inside the lambda and returned after inTransaction has committed and closed the
		// connection.
		ArrayList<Object> result = new ArrayList<Object>();
		inTransaction(conn ->
		{
			PreparedStatement statement = conn.prepareStatement(sql);
			setValues(statement, values);
			ResultSet rs = statement.executeQuery();
			while (rs.next())
			{
				Object value = rs.getObject(1);
				// LOB values are read into a String or byte[] while the transaction is still open,
				// because JDBC ties Clob and Blob objects to their transaction; after commit and
				// close they could no longer be read. The int cast limits one value to about 2 GB.
				if (value instanceof Clob)
				{
					value = ((Clob)value).getSubString(1, (int)((Clob)value).length());
				}
				else if (value instanceof Blob)
				{
					value = ((Blob)value).getBytes(1, (int)((Blob)value).length());
				}
				result.add(value);
			}
			rs.close();
			statement.close();
		});
		return result;
	}

	private Object queryValue(String sql, Object... values) throws SQLException
	{
		ArrayList<Object> result = queryColumn(sql, values);
		// Null both for no rows and for a first row whose first column is null; callers such as
		// existsContentInCache rely on this to mean absent.
		return result.size() > 0 ? result.get(0) : null;
	}

	/**
	 * Binds values in order to the parameters 1, 2, 3 and so on; the count of values must match
	 * the question marks of the statement, which is why the domain helpers pass no value for
	 * "domain is null".
	 */
	private void setValues(PreparedStatement statement, Object... values) throws SQLException
	{
		for (int i = 0; i < values.length; i++)
		{
			Object value = values[i];
			// A plain java.util.Date has no JDBC mapping for setObject, so it is turned into a
			// Timestamp with the same milliseconds; a Timestamp is passed unchanged.
			if (value instanceof Date && !(value instanceof Timestamp))
			{
				value = new Timestamp(((Date)value).getTime());
			}
			if (value == null)
			{
				// setNull needs the SQL type of the parameter, which is taken from the statement's
				// parameter metadata since a null value carries no type.
				statement.setNull(i + 1, statement.getParameterMetaData().getParameterType(i + 1));
			}
			else
			{
				statement.setObject(i + 1, value);
			}
		}
	}

	private String toXML(Object object)
	{
		// Null stays null so that optional objects such as a missing certificate data or column
		// width table are stored as SQL NULL.
		return object == null ? null : xstream.toXML(object);
	}

	private Object fromXML(Object xml)
	{
		// Takes Object because it is fed straight from queryValue and queryColumn, where a Clob
		// column has already become a String; any other non-null type fails the cast.
		return xml == null ? null : xstream.fromXML((String)xml);
	}

	private byte[] documentToBytes(Document document) throws Exception
	{
		if (document == null)
		{
			return null;
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Output is written as UTF-8 bytes, which bytesToDocument parses back, since the bytes
		// carry their encoding in the XML declaration.
		transformer.setOutputProperty("encoding", "UTF-8");
		transformer.transform(new DOMSource(document), new StreamResult(outputStream));
		return outputStream.toByteArray();
	}

	private Document bytesToDocument(Object content) throws Exception
	{
		if (content == null)
		{
			return null;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With external general and parameter entities turned off and entity references left
		// unexpanded, parsing a stored document does not load entity content from outside the
		// bytes.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The content comes from a Blob column, which queryColumn has already turned into a byte
		// array.
		return builder.parse(new ByteArrayInputStream((byte[])content));
	}

	// ------------------------------------------------------------------ versions and cache

	/**
	 * Notes the running program version in the local cache (user and first use). Returns true when
	 * this version runs for the first time.
	 */
	public boolean checkExsoFormVersionEntry() throws Exception
	{
		// The list of known versions and the insert share one transaction, so two runs of the same
		// version are not both recorded as first use within this process.
		return inTransaction(conn ->
		{
			ArrayList<String> versions = new ArrayList<String>();
			PreparedStatement statement = conn.prepareStatement("select version from versions");
			ResultSet rs = statement.executeQuery();
			while (rs.next())
			{
				versions.add(rs.getString(1));
			}
			rs.close();
			statement.close();

			if (versions.contains(Version.getVersion()))
			{
				return false;
			}
			Date releaseDate = null;
			try
			{
				// The release date is read as day.month.year; if it is missing or has another form
				// the exception is ignored and the row gets a null release date, so the version is
				// still recorded.
				releaseDate = new SimpleDateFormat("dd.MM.yyyy").parse(Version.getReleaseDate());
			}
			catch (Exception ignore)
			{
			}
			executeUpdate(conn, "insert into versions (version, releasedate, firstused, osuser) values (?, ?, ?, ?)",
					Version.getVersion(), releaseDate, new Date(), System.getProperty("user.name"));
			return true;
		});
	}

	/**
	 * Drops what is only cached for speed (documents not checked out, old sent entries); the
	 * program calls it when it ends.
	 */
	public void truncateCache() throws SQLException
	{
		// Only rows with the cache status go; checked-out documents stay, and sent outbox entries
		// are handled separately by age.
		executeUpdate("delete from indexobjects where status = ?", CACHESTATUS_CACHE);
		dropOldSentEntries();
	}

	/**
	 * Schemas, tables and columns of the local cache, for the system information.
	 */
	public StringBuffer getCacheDefinition() throws SQLException
	{
		StringBuffer sbDefinition = new StringBuffer();
		inTransaction(conn ->
		{
			DatabaseMetaData metaData = conn.getMetaData();
			// Only objects of type TABLE are listed, so views and system tables do not appear;
			// each table is followed by its columns, one per tab-indented line.
			ResultSet rsTables = metaData.getTables(null, null, "%", new String[] { "TABLE" });
			while (rsTables.next())
			{
				String schema = rsTables.getString("TABLE_SCHEM");
				String table = rsTables.getString("TABLE_NAME");
				sbDefinition.append(schema + "." + table + "\r\n");
				ResultSet rsColumns = metaData.getColumns(null, schema, table, "%");
				while (rsColumns.next())
				{
					sbDefinition.append("\t" + rsColumns.getString("COLUMN_NAME") + " " + rsColumns.getString("TYPE_NAME") + "\r\n");
				}
				rsColumns.close();
			}
			rsTables.close();
		});
		return sbDefinition;
	}

	// ------------------------------------------------------------------ settings

	private String getPropertiesName(boolean useDomainIfAvailable)
	{
		// With the domain flag the settings row is shared by name; without it the name is prefixed
		// with the machine name, so each machine keeps its own row.
		if (useDomainIfAvailable)
		{
			return "exsoform.properties";
		}
		return EXSOSystemFunctions.getMaschinenName() + ".exsoform.properties";
	}

	/**
	 * The program settings stored in the local cache, or null if none are stored yet.
	 */
	public String getPropertiesFromDatabase(boolean useDomainIfAvailable) throws SQLException
	{
		// The content column comes back as a String even if it is a Clob, since queryColumn
		// converts it.
		return (String)queryValue("select content from conf where filename = ?", getPropertiesName(useDomainIfAvailable));
	}

	public void savePropertiesToDatabase(String properties, boolean useDomainIfAvailable) throws SQLException
	{
		// Delete and insert run in one transaction, so a failed insert restores the previous
		// settings instead of leaving none.
		inTransaction(conn ->
		{
			String filename = getPropertiesName(useDomainIfAvailable);
			executeUpdate(conn, "delete from conf where filename = ?", filename);
			executeUpdate(conn, "insert into conf (filename, content) values (?, ?)", filename, properties);
		});
	}

	// ------------------------------------------------------------------ servers

	public ArrayList<ExsoFlowServerInfo> getExsoFlowServers() throws SQLException
	{
		return readServers("select servername, fallbackip, publicport, managementport, certificateport, comment, domain from exsoflowservers");
	}

	/**
	 * The first server of the domain, or null.
	 */
	public ExsoFlowServerInfo getServerForDomain(String domainName) throws SQLException
	{
		// Without an order by, "first" is whatever row the database returns first when several
		// servers share a domain.
		ArrayList<ExsoFlowServerInfo> servers = readServers("select servername, fallbackip, publicport, managementport, certificateport, comment, domain from exsoflowservers where domain = ?", domainName);
		return servers.size() > 0 ? servers.get(0) : null;
	}

	/**
	 * The columns of the query are read by position, so every query passed here must select the
	 * seven columns in the order shown in getExsoFlowServers.
	 */
	private ArrayList<ExsoFlowServerInfo> readServers(String sql, Object... values) throws SQLException
	{
		ArrayList<ExsoFlowServerInfo> servers = new ArrayList<ExsoFlowServerInfo>();
		inTransaction(conn ->
		{
			PreparedStatement statement = conn.prepareStatement(sql);
			setValues(statement, values);
			ResultSet rs = statement.executeQuery();
			while (rs.next())
			{
				ExsoFlowServerInfo serverInfo = new ExsoFlowServerInfo();
				serverInfo.setServerName(rs.getString(1));
				serverInfo.setFallbackIP(rs.getString(2));
				serverInfo.setPublicPort(rs.getString(3));
				serverInfo.setManagementPort(rs.getString(4));
				serverInfo.setCertificatePort(rs.getString(5));
				serverInfo.setComment(rs.getString(6));
				serverInfo.setDomain(rs.getString(7));
				servers.add(serverInfo);
			}
			rs.close();
			statement.close();
		});
		return servers;
	}

	/**
	 * Replaces the stored servers by the given list.
	 */
	public void persistExsoFlowServers(ArrayList<ExsoFlowServerInfo> serverList) throws SQLException
	{
		// The whole list is replaced in one transaction; an empty list leaves no servers, and a
		// failed insert keeps the old list.
		inTransaction(conn ->
		{
			executeUpdate(conn, "delete from exsoflowservers");
			for (ExsoFlowServerInfo serverInfo : serverList)
			{
				// Null name, ports and comment are stored as empty strings, while domain and
				// fallback address may stay null; checkExsoFlowDomains later gives servers without
				// a domain their server name as domain.
				executeUpdate(conn, "insert into exsoflowservers (servername, domain, publicport, managementport, certificateport, comment, fallbackip) values (?, ?, ?, ?, ?, ?, ?)",
						notNull(serverInfo.getServerName()), serverInfo.getDomain(), notNull(serverInfo.getPublicPort()),
						notNull(serverInfo.getManagementPort()), notNull(serverInfo.getCertificatePort()), notNull(serverInfo.getComment()),
						serverInfo.getFallbackIP());
			}
		});
	}

	private String notNull(String value)
	{
		return value == null ? "" : value;
	}

	/**
	 * Servers stored before the domain was kept get their server name as domain, since every
	 * lookup goes by domain.
	 */
	public void checkExsoFlowDomains() throws SQLException
	{
		executeUpdate("update exsoflowservers set domain = servername where domain is null or domain = ''");
	}

	/**
	 * Writes the servers to a file (by default exsoflowservers.xml in the program folder, where
	 * importExsoFlowSettings looks for it) and returns its name.
	 */
	public String exportExsoFlowSettings(String exportFilename) throws Exception
	{
		if (exportFilename == null)
		{
			exportFilename = getDefaultExportFilename();
		}
		// The list is written with the shared XStream instance, so the file holds the serialized
		// ArrayList that importExsoFlowSettings casts back.
		FileUtils.writeStringToFile(new File(exportFilename), xstream.toXML(getExsoFlowServers()), "UTF-8");
		return exportFilename;
	}

	/**
	 * Reads the servers from the file that exportExsoFlowSettings writes; false if there is none.
	 */
	@SuppressWarnings("unchecked")
	public boolean importExsoFlowSettings() throws Exception
	{
		File importFile = new File(getDefaultExportFilename());
		if (!importFile.exists())
		{
			return false;
		}
		// A file holding something other than a list of servers fails here with a
		// ClassCastException, or on reading if XStream does not allow the type.
		ArrayList<ExsoFlowServerInfo> serverList = (ArrayList<ExsoFlowServerInfo>)xstream.fromXML(FileUtils.readFileToString(importFile, "UTF-8"));
		// An empty list returns false and leaves the stored servers untouched, because
		// persistExsoFlowServers would otherwise delete them all.
		if (serverList == null || serverList.size() == 0)
		{
			return false;
		}
		persistExsoFlowServers(serverList);
		return true;
	}

	private String getDefaultExportFilename()
	{
		String sSep = System.getProperty("file.separator");
		String sUserDir = EXSOSystemFunctions.getUserDir();
		// The separator is added only when missing, so a user directory given with or without a
		// trailing separator gives the same path.
		if (!sUserDir.endsWith(sSep))
		{
			sUserDir += sSep;
		}
		return sUserDir + EXPORT_FILENAME;
	}

	// ------------------------------------------------------------------ certificates and personalities

	/**
	 * Stores a personality (name is "organisation.employee") with its certificate under the domain
	 * of the certificate data; a preferred one is used first for its domain.
	 */
	public void persistCertificate(String name, CertificateData certificateData, X509Certificate certificate, boolean preferred) throws Exception
	{
		// Old entry, preferred flag and new entry change in one transaction, so a domain never
		// keeps two preferred personalities after a successful call.
		inTransaction(conn ->
		{
			String domain = certificateData.getDomain();
			// A personality stored again under the same name and domain replaces the old row
			// instead of adding a second one.
			deleteCertificate(conn, name, domain);
			if (preferred)
			{
				// The where clause is built in two forms because "domain = ?" never matches a null
				// domain in SQL; domainValues supplies the value only for the second form.
				executeUpdate(conn, "update certs set preferred = 0 where " + (domain == null ? "domain is null" : "domain = ?"), domainValues(domain));
			}
			// The new row starts inactive; setActivePersonality marks one as active. The
			// certificate is kept as Base64 of its encoded bytes, which readCertificate decodes
			// again.
			executeUpdate(conn, "insert into certs (name, domain, preferred, active, certificateData, X509Certificate) values (?, ?, ?, 0, ?, ?)",
					name, domain, preferred ? 1 : 0, toXML(certificateData),
					certificate == null ? null : Base64.getEncoder().encodeToString(certificate.getEncoded()));
		});
	}

	/**
	 * Removes a personality; a null domain means a local one.
	 */
	public void deleteCertificate(String name, String domain) throws SQLException
	{
		inTransaction(conn ->
		{
			deleteCertificate(conn, name, domain);
		});
	}

	private void deleteCertificate(Connection conn, String name, String domain) throws SQLException
	{
		if (domain == null)
		{
			executeUpdate(conn, "delete from certs where name = ? and domain is null", name);
		}
		else
		{
			executeUpdate(conn, "delete from certs where name = ? and domain = ?", name, domain);
		}
	}

	private Object[] domainValues(String domain)
	{
		// Matches the two clause forms: for a null domain the clause "domain is null" has no
		// question mark, so no value may be bound.
		return domain == null ? new Object[0] : new Object[] { domain };
	}

	public ArrayList<CertificateData> getAllPersonalities() throws SQLException
	{
		return readPersonalities(queryColumn("select certificateData from certs"));
	}

	public ArrayList<CertificateData> getPersonalitiesForDomain(String domain) throws SQLException
	{
		return readPersonalities(queryColumn("select certificateData from certs where " + (domain == null ? "domain is null" : "domain = ?"), domainValues(domain)));
	}

	private ArrayList<CertificateData> readPersonalities(ArrayList<Object> xmlList)
	{
		ArrayList<CertificateData> personalities = new ArrayList<CertificateData>();
		for (Object xml : xmlList)
		{
			personalities.add((CertificateData)fromXML(xml));
		}
		return personalities;
	}

	/**
	 * The personality used for the domain: the active one, else the preferred one, else the first.
	 */
	public CertificateData getPreferredPersonality(String domain) throws SQLException
	{
		// Rows are sorted active first and then preferred, and queryValue keeps the first; for
		// example an active non-preferred row comes before a preferred inactive one. With neither
		// flag set the order among rows is up to the database.
		return (CertificateData)fromXML(queryValue("select certificateData from certs where "
				+ (domain == null ? "domain is null" : "domain = ?") + " order by active desc, preferred desc", domainValues(domain)));
	}

	/**
	 * Makes the personality (name "organisation.employee") the active one of its domain.
	 */
	public void setActivePersonality(String domain, String personality) throws SQLException
	{
		inTransaction(conn ->
		{
			// All personalities of the domain are first set inactive, then the named one active,
			// inside one transaction, so at most that one stays active; an unknown name leaves
			// none active.
			executeUpdate(conn, "update certs set active = 0 where " + (domain == null ? "domain is null" : "domain = ?"), domainValues(domain));
			executeUpdate(conn, "update certs set active = 1 where name = ? and " + (domain == null ? "domain is null" : "domain = ?"),
					domain == null ? new Object[] { personality } : new Object[] { personality, domain });
		});
	}

	/**
	 * The certificate of the personality used for the domain.
	 */
	public X509Certificate getSessionCertificate(String domain) throws Exception
	{
		// Uses the same ordering as getPreferredPersonality, so the certificate returned belongs
		// to the personality that method would pick.
		return readCertificate(queryValue("select X509Certificate from certs where "
				+ (domain == null ? "domain is null" : "domain = ?") + " order by active desc, preferred desc", domainValues(domain)));
	}

	/**
	 * The certificate of the named personality ("organisation.employee") in the domain.
	 */
	public X509Certificate getSessionCertificate(String name, String domain) throws Exception
	{
		if (domain == null)
		{
			return readCertificate(queryValue("select X509Certificate from certs where name = ? and domain is null", name));
		}
		return readCertificate(queryValue("select X509Certificate from certs where name = ? and domain = ?", name, domain));
	}

	private X509Certificate readCertificate(Object base64) throws Exception
	{
		if (base64 == null)
		{
			return null;
		}
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		// Reverses the Base64 encoding of persistCertificate; a stored value that is not valid
		// Base64 or not a certificate throws here.
		return (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode((String)base64)));
	}

	// ------------------------------------------------------------------ employees and business units

	public void saveEmployees(ArrayList<Employee> employees, String domainName) throws SQLException
	{
		// The employees of the domain are replaced as a whole; employees of other domains stay.
		inTransaction(conn ->
		{
			executeUpdate(conn, "delete from employees where domain = ?", domainName);
			for (Employee employee : employees)
			{
				// Missing first or last names are stored as empty strings.
				executeUpdate(conn, "insert into employees (firstname, lastname, domain) values (?, ?, ?)",
						notNull(employee.getFirstName()), notNull(employee.getLastName()), domainName);
			}
		});
	}

	/**
	 * The names of the cached employees of the domain, written as Employee.toString writes them.
	 */
	public ArrayList<String> getEmployees(String domainName) throws SQLException
	{
		ArrayList<String> employees = new ArrayList<String>();
		inTransaction(conn ->
		{
			PreparedStatement statement = conn.prepareStatement("select firstname, lastname from employees where domain = ? order by lastname, firstname");
			statement.setString(1, domainName);
			ResultSet rs = statement.executeQuery();
			while (rs.next())
			{
				Employee employee = new Employee();
				employee.setFirstName(rs.getString(1));
				employee.setLastName(rs.getString(2));
				employees.add(employee.toString());
			}
			rs.close();
			statement.close();
		});
		return employees;
	}

	public void saveBusinessUnits(ArrayList<BusinessUnit> businessUnits, String domainName) throws SQLException
	{
		inTransaction(conn ->
		{
			executeUpdate(conn, "delete from businessunits where domain = ?", domainName);
			for (BusinessUnit businessUnit : businessUnits)
			{
				executeUpdate(conn, "insert into businessunits (name, domain) values (?, ?)", notNull(businessUnit.getName()), domainName);
			}
		});
	}

	public ArrayList<String> getBusinessUnitNames(String domainName) throws SQLException
	{
		ArrayList<String> names = new ArrayList<String>();
		// Distinct, so a business unit saved twice under the same domain is listed once.
		for (Object name : queryColumn("select distinct name from businessunits where domain = ? order by name", domainName))
		{
			names.add((String)name);
		}
		return names;
	}

	// ------------------------------------------------------------------ counters

	/**
	 * All counters as rows of name, data model UID, prefix and value.
	 */
	public Vector<Object[]> getCounters() throws SQLException
	{
		Vector<Object[]> counters = new Vector<Object[]>();
		inTransaction(conn ->
		{
			PreparedStatement statement = conn.prepareStatement("select name, datamodeluid, prefix, value from counters order by name");
			ResultSet rs = statement.executeQuery();
			while (rs.next())
			{
				// Rows are Object arrays in the order name, data model UID, prefix, value, the
				// same order setCounters reads back; the value comes out as a long.
				counters.add(new Object[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getLong(4) });
			}
			rs.close();
			statement.close();
		});
		return counters;
	}

	/**
	 * Replaces all counters by the given rows (name, data model UID, prefix, value).
	 */
	public void setCounters(Vector<Object[]> counters) throws SQLException
	{
		inTransaction(conn ->
		{
			executeUpdate(conn, "delete from counters");
			for (Object[] counter : counters)
			{
				Object value = counter[3];
				// The value may arrive as any object, for example text typed into a table; it is
				// trimmed and parsed, so " 17 " becomes 17 and null or blank become 0. Text that
				// is no number throws, and the rollback restores all deleted counters.
				BigDecimal decValue = (value == null || String.valueOf(value).trim().length() == 0) ? BigDecimal.ZERO : new BigDecimal(String.valueOf(value).trim());
				executeUpdate(conn, "insert into counters (name, datamodeluid, prefix, value) values (?, ?, ?, ?)",
						counter[0], counter[1], counter[2] == null ? null : String.valueOf(counter[2]), decValue);
			}
		});
	}

	/**
	 * Counts the counter of the data model up by one (a new counter starts at 1) and returns its
	 * prefix followed by the new value.
	 */
	public synchronized String getNextCounterValue(String name, UUID dataModelUID) throws SQLException
	{
		// Synchronized on the shared instance, so two threads of this process cannot read the same
		// value and both store the next one.
		return inTransaction(conn ->
		{
			String prefix = null;
			long value = 0;
			boolean exists = false;
			PreparedStatement statement = conn.prepareStatement("select prefix, value from counters where name = ? and datamodeluid = ?");
			statement.setString(1, name);
			statement.setString(2, dataModelUID.toString());
			ResultSet rs = statement.executeQuery();
			if (rs.next())
			{
				exists = true;
				prefix = rs.getString(1);
				value = rs.getLong(2);
			}
			rs.close();
			statement.close();
			// The value is raised before the branch, so a counter not found yet starts from 0 and
			// is stored as 1.
			value++;
			if (exists)
			{
				executeUpdate(conn, "update counters set value = ? where name = ? and datamodeluid = ?", new BigDecimal(value), name, dataModelUID.toString());
			}
			else
			{
				// A new counter gets an empty prefix; for name "order" with no row the call stores
				// 1 and returns "1", while an existing row with prefix "R-" and value 41 is
				// updated to 42 and returns "R-42".
				executeUpdate(conn, "insert into counters (name, datamodeluid, prefix, value) values (?, ?, ?, ?)", name, dataModelUID.toString(), "", new BigDecimal(value));
			}
			return (prefix == null ? "" : prefix) + value;
		});
	}

	// ------------------------------------------------------------------ template library

	private static final String TEMPLATE_COLUMNS = "select name, url, filename, majorVersion, minorVersion, uid, datamodeluid, columnWidth, templateTimestamp, domain, icon from templates";

	/**
	 * The stored entry is looked up before and outside the transaction below; only a UID lets
	 * values be carried over, an entry without UID is saved as given.
	 */
	public void addTemplateLibraryEntry(TemplateLibraryEntry entry) throws SQLException
	{
		// a template registered again from its file (without domain, time stamp and column widths) keeps the stored ones
		TemplateLibraryEntry stored = entry.getTemplateUID() == null ? null : getTemplateLibraryEntryByUID(entry.getTemplateUID());
		if (stored != null && entry.getDomain() == null)
			entry.setDomain(stored.getDomain());
		if (stored != null && entry.getTemplateTimestamp() == null)
			entry.setTemplateTimestamp(stored.getTemplateTimestamp());
		if (stored != null && entry.getColumnWidthHashtable().isEmpty())
			entry.setColumnWidthHashtable(stored.getColumnWidthHashtable());
		inTransaction(conn ->
		{
			// Removes the old row by UID, or by name if the entry has none, so saving again
			// replaces instead of adding a row.
			deleteTemplateEntry(conn, entry);
			// The column width table is stored as XStream XML and the UIDs as text;
			// readTemplateEntries reverses both.
			executeUpdate(conn, "insert into templates (name, url, filename, majorVersion, minorVersion, uid, datamodeluid, columnWidth, templateTimestamp, domain, icon) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					entry.getTemplateName(), entry.getTemplateURL(), entry.getFilename(), entry.getMajorVersion(), entry.getMinorVersion(),
					entry.getTemplateUID() == null ? null : entry.getTemplateUID().toString(),
					entry.getDataModelUID() == null ? null : entry.getDataModelUID().toString(),
					toXML(entry.getColumnWidthHashtable()), entry.getTemplateTimestamp(), entry.getDomain(), entry.getIconFilename());
		});
	}

	private void deleteTemplateEntry(Connection conn, TemplateLibraryEntry entry) throws SQLException
	{
		if (entry.getTemplateUID() != null)
		{
			executeUpdate(conn, "delete from templates where uid = ?", entry.getTemplateUID().toString());
		}
		else
		{
			// Without a UID the name is the key, so every row of that name is removed.
			executeUpdate(conn, "delete from templates where name = ?", entry.getTemplateName());
		}
	}

	public void dropTemplateLibraryEntry(TemplateLibraryEntry entry) throws SQLException
	{
		inTransaction(conn ->
		{
			deleteTemplateEntry(conn, entry);
		});
	}

	public void dropTemplateLibraryEntry(String templateName) throws SQLException
	{
		executeUpdate("delete from templates where name = ?", templateName);
	}

	public void dropAllTemplateLibraryEntries() throws SQLException
	{
		executeUpdate("delete from templates");
	}

	public TemplateLibraryEntry getTemplateLibraryEntryByName(String templateName) throws SQLException
	{
		return firstEntry(readTemplateEntries(TEMPLATE_COLUMNS + " where name = ?", templateName));
	}

	public TemplateLibraryEntry getTemplateLibraryEntryByURL(String templateURL) throws SQLException
	{
		return firstEntry(readTemplateEntries(TEMPLATE_COLUMNS + " where url = ?", templateURL));
	}

	public TemplateLibraryEntry getTemplateLibraryEntryByUID(UUID templateUID) throws SQLException
	{
		// String.valueOf keeps a null UID from throwing; the query then looks for the text "null".
		return firstEntry(readTemplateEntries(TEMPLATE_COLUMNS + " where uid = ?", String.valueOf(templateUID)));
	}

	public TemplateLibraryEntry getTemplateLibraryEntryByDataModel(UUID dataModelUID) throws SQLException
	{
		return firstEntry(readTemplateEntries(TEMPLATE_COLUMNS + " where datamodeluid = ?", String.valueOf(dataModelUID)));
	}

	public ArrayList<TemplateLibraryEntry> getAllTemplateLibraryEntries() throws SQLException
	{
		return readTemplateEntries(TEMPLATE_COLUMNS + " order by name");
	}

	/**
	 * The time stamp of the newest template in the library, null if none has one.
	 */
	public Date getNewestTemplate() throws SQLException
	{
		// max gives null when there are no templates or none has a time stamp, which becomes a
		// null result.
		Timestamp timestamp = (Timestamp)queryValue("select max(templateTimestamp) from templates");
		return timestamp == null ? null : new Date(timestamp.getTime());
	}

	public void updateColumnWidth(UUID templateUID, Hashtable<String, Vector<Integer>> columnWidthHashtable) throws SQLException
	{
		// Only the widths change; the rest of the stored entry is kept.
		executeUpdate("update templates set columnWidth = ? where uid = ?", toXML(columnWidthHashtable), templateUID.toString());
	}

	private TemplateLibraryEntry firstEntry(ArrayList<TemplateLibraryEntry> entries)
	{
		return entries.size() > 0 ? entries.get(0) : null;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<TemplateLibraryEntry> readTemplateEntries(String sql, Object... values) throws SQLException
	{
		ArrayList<TemplateLibraryEntry> entries = new ArrayList<TemplateLibraryEntry>();
		inTransaction(conn ->
		{
			PreparedStatement statement = conn.prepareStatement(sql);
			setValues(statement, values);
			ResultSet rs = statement.executeQuery();
			while (rs.next())
			{
				TemplateLibraryEntry entry = new TemplateLibraryEntry();
				entry.setTemplateName(rs.getString(1));
				entry.setTemplateURL(rs.getString(2));
				entry.setFilename(rs.getString(3));
				// Null version columns come back as 0 from getInt.
				entry.setVersion(rs.getInt(4), rs.getInt(5));
				if (rs.getString(6) != null)
					entry.setTemplateUID(UUID.fromString(rs.getString(6)));
				if (rs.getString(7) != null)
					entry.setDataModelUID(UUID.fromString(rs.getString(7)));
				// A null or missing width column leaves the entry's own default table in place.
				Object columnWidth = fromXML(rs.getString(8));
				if (columnWidth != null)
					entry.setColumnWidthHashtable((Hashtable<String, Vector<Integer>>)columnWidth);
				if (rs.getTimestamp(9) != null)
					entry.setTemplateTimestamp(new Date(rs.getTimestamp(9).getTime()));
				entry.setDomain(rs.getString(10));
				entry.setIconFilename(rs.getString(11));
				entries.add(entry);
			}
			rs.close();
			statement.close();
		});
		return entries;
	}

	// ------------------------------------------------------------------ data models and data sources

	private String getSchemaName(String dataModelUID)
	{
		// Turns a data model UID into a schema name: the prefix gives a name that starts with a
		// letter, and dashes, which are not allowed in plain SQL identifiers, become underscores;
		// "1a2b-3c" becomes "EF1a2b_3c".
		return "EF" + dataModelUID.replace("-", "_");
	}

	/**
	 * Registers the data model of the template with its data sources: embedded data is written to
	 * the template's schema, and each locally cached source gets its table there and is listed for
	 * the cache update.
	 */
	public void registerFormTemplate(FormTemplate formTemplate) throws Exception
	{
		// Templates without a data model or data model UID cannot be keyed and are skipped without
		// error.
		if (formTemplate == null || formTemplate.getDataModel() == null || formTemplate.getDataModel().getUID() == null)
		{
			return;
		}
		String dataModelUID = formTemplate.getDataModel().getUID().toString();
		inTransaction(conn ->
		{
			// The data model row is replaced, so re-registering updates title and version.
			executeUpdate(conn, "delete from datamodels where datamodeluid = ?", dataModelUID);
			executeUpdate(conn, "insert into datamodels (datamodeluid, templatename, templatemajorversion, templateminorversion) values (?, ?, ?, ?)",
					dataModelUID, notNull(formTemplate.getTitle()), formTemplate.getMajorVersion(), formTemplate.getMinorVersion());

			Vector<Datasource> datasources = formTemplate.getDatasources();
			for (int i = 0; datasources != null && i < datasources.size(); i++)
			{
				Datasource datasource = datasources.get(i);
				// Embedded sources carry their rows inside the template and are rewritten each
				// time; locally cached sources only get an empty table and a listing for later
				// cache updates.
				if (datasource.getIsEmbedded())
				{
					writeEmbeddedData(conn, datasource, getSchemaName(dataModelUID));
				}
				else if (datasource.getLocalCache())
				{
					createCacheTable(conn, getSchemaName(dataModelUID), datasource, false);
					PreparedStatement statement = conn.prepareStatement("select lastupdate from datasources where datamodeluid = ? and datasourcename = ?");
					statement.setString(1, dataModelUID);
					statement.setString(2, datasource.getName());
					ResultSet rs = statement.executeQuery();
					// The last update time is read before the row is deleted and written into the
					// new row, so registering a template again does not reset its cache status.
					Timestamp lastUpdate = rs.next() ? rs.getTimestamp(1) : null;
					rs.close();
					statement.close();
					executeUpdate(conn, "delete from datasources where datamodeluid = ? and datasourcename = ?", dataModelUID, datasource.getName());
					executeUpdate(conn, "insert into datasources (datamodeluid, datasourcename, datasource, lastupdate) values (?, ?, ?, ?)",
							dataModelUID, datasource.getName(), toXML(datasource), lastUpdate);
				}
			}
		});
	}

	/**
	 * Writes the rows of an embedded data source into its table in the schema of the data model
	 * (schemaName is the data model UID).
	 */
	public void persistEmbeddedData(Datasource datasource, String schemaName) throws Exception
	{
		inTransaction(conn ->
		{
			// The argument is the plain data model UID; getSchemaName turns it into the schema
			// name, the same one registerFormTemplate uses.
			writeEmbeddedData(conn, datasource, getSchemaName(schemaName));
		});
	}

	private void writeEmbeddedData(Connection conn, Datasource datasource, String schema) throws SQLException
	{
		// Recreate is true here, so the table is dropped and created anew and old rows never mix
		// with the new data.
		createCacheTable(conn, schema, datasource, true);
		Vector<DBColumnDescriptor> items = datasource.getItems();
		// A source without data or without items keeps its empty table and nothing is inserted.
		if (datasource.getData() == null || items.size() == 0)
		{
			return;
		}
		StringBuffer sbInsert = new StringBuffer("insert into " + schema + "." + datasource.getName() + " (");
		StringBuffer sbValues = new StringBuffer(" values (");
		for (int i = 0; i < items.size(); i++)
		{
			sbInsert.append(i > 0 ? ", " : "").append(items.get(i).getName());
			sbValues.append(i > 0 ? ", ?" : "?");
		}
		PreparedStatement statement = conn.prepareStatement(sbInsert.append(")").append(sbValues).append(")").toString());
		for (Object[] row : datasource.getData())
		{
			for (int i = 0; i < items.size(); i++)
			{
				// A row shorter than the item list gets null for the missing columns; values
				// beyond the item count are ignored.
				Object value = i < row.length ? row[i] : null;
				if (value instanceof Date)
				{
					value = new Timestamp(((Date)value).getTime());
				}
				if (value == null)
				{
					statement.setNull(i + 1, getColumnType(items.get(i)));
				}
				else if (getColumnType(items.get(i)) == Types.VARCHAR)
				{
					// Text columns always get the value's text, so an Integer 7 is stored as "7".
					statement.setString(i + 1, String.valueOf(value));
				}
				else
				{
					statement.setObject(i + 1, value);
				}
			}
			statement.executeUpdate();
		}
		statement.close();
	}

	/**
	 * Maps the item's data type to a SQL type; the same mapping picks the column types in
	 * createCacheTable and the binding in writeEmbeddedData, so both agree. Any other type becomes
	 * VARCHAR.
	 */
	private int getColumnType(DBColumnDescriptor item)
	{
		int nType = item.getDataTypeForValidatedTextField();
		if (nType == DBColumnDescriptor.TYPE_NUMBER)
			return Types.BIGINT;
		if (nType == DBColumnDescriptor.TYPE_BIGDECIMAL)
			return Types.DECIMAL;
		if (nType == DBColumnDescriptor.TYPE_DATE)
			return Types.TIMESTAMP;
		return Types.VARCHAR;
	}

	/**
	 * Creates the schema and the table of the data source from its items if missing; with
	 * recreate an existing table is dropped first.
	 */
	private void createCacheTable(Connection conn, String schema, Datasource datasource, boolean recreate) throws SQLException
	{
		DatabaseMetaData metaData = conn.getMetaData();
		ResultSet rs = metaData.getSchemas();
		boolean schemaExists = false;
		while (rs.next())
		{
			// Schema names are compared without case, as the database stores unquoted names in
			// upper case.
			schemaExists |= rs.getString("TABLE_SCHEM").equalsIgnoreCase(schema);
		}
		rs.close();
		if (!schemaExists)
		{
			executeUpdate(conn, "create schema " + schema);
		}
		// Table lookup also uses upper case, for the same reason as the schema check above.
		rs = metaData.getTables(null, schema.toUpperCase(), datasource.getName().toUpperCase(), new String[] { "TABLE" });
		boolean tableExists = rs.next();
		rs.close();
		if (tableExists && recreate)
		{
			executeUpdate(conn, "drop table " + schema + "." + datasource.getName());
			tableExists = false;
		}
		// A source without items gets no table, since a create statement needs at least one
		// column.
		if (tableExists || datasource.getItems().size() == 0)
		{
			return;
		}
		StringBuffer sbCreate = new StringBuffer("create table " + schema + "." + datasource.getName() + " (");
		Iterator<DBColumnDescriptor> itemIterator = datasource.getItems().iterator();
		while (itemIterator.hasNext())
		{
			DBColumnDescriptor item = itemIterator.next();
			sbCreate.append(item.getName()).append(" ");
			int nType = getColumnType(item);
			if (nType == Types.BIGINT)
				sbCreate.append("bigint");
			else if (nType == Types.DECIMAL)
				sbCreate.append("decimal(31," + Math.max(0, Math.min(item.getScale(), 31)) + ")");
			else if (nType == Types.TIMESTAMP)
				sbCreate.append("timestamp");
			else
				sbCreate.append("varchar(" + (item.getLength() > 0 && item.getLength() <= 32672 ? item.getLength() : 4000) + ")");
			sbCreate.append(itemIterator.hasNext() ? ", " : ")");
		}
		executeUpdate(conn, sbCreate.toString());
	}

	/**
	 * The locally cached data sources of all registered data models, with their last update (the
	 * epoch if never updated).
	 */
	public Vector<DataCacheStatusInfo> getUpdateableDatasources() throws SQLException
	{
		Vector<DataCacheStatusInfo> statusInfos = new Vector<DataCacheStatusInfo>();
		inTransaction(conn ->
		{
			// The outer join keeps data sources whose data model row is missing; they appear with
			// a null form name.
			PreparedStatement statement = conn.prepareStatement("select s.datamodeluid, s.datasourcename, s.datasource, s.lastupdate, m.templatename"
					+ " from datasources s left outer join datamodels m on s.datamodeluid = m.datamodeluid order by m.templatename, s.datasourcename");
			ResultSet rs = statement.executeQuery();
			while (rs.next())
			{
				DataCacheStatusInfo statusInfo = new DataCacheStatusInfo();
				statusInfo.setDataModelUID(rs.getString(1));
				statusInfo.setDatasourceName(rs.getString(2));
				statusInfo.setDatasource((Datasource)fromXML(rs.getString(3)));
				// A source never updated gets the epoch, so it sorts as the oldest when deciding
				// what to refresh.
				statusInfo.setLastUpdate(rs.getTimestamp(4) == null ? new Date(0) : new Date(rs.getTimestamp(4).getTime()));
				statusInfo.setFormName(rs.getString(5));
				statusInfos.add(statusInfo);
			}
			rs.close();
			statement.close();
		});
		return statusInfos;
	}

	// ------------------------------------------------------------------ cached and checked-out documents

	/**
	 * Stores a document with its index object, as a cached copy or as checked out.
	 */
	public void addIndexObjectToLocalCache(String domainName, ExsoFormContentIndexObject indexObject, Document document, int cacheStatus) throws Exception
	{
		inTransaction(conn ->
		{
			// The index object's file name is the key; storing the same document again replaces
			// its row and status.
			executeUpdate(conn, "delete from indexobjects where contentuid = ?", indexObject.getFileName());
			executeUpdate(conn, "insert into indexobjects (contentuid, indexobject, content, lastupdate, domain, status) values (?, ?, ?, ?, ?, ?)",
					indexObject.getFileName(), toXML(indexObject), documentToBytes(document), new Date(), domainName, cacheStatus);
		});
	}

	public boolean existsContentInCache(String contentUID) throws SQLException
	{
		return queryValue("select contentuid from indexobjects where contentuid = ?", contentUID) != null;
	}

	public ExsoFormContentIndexObject getIndexObjectFromLocalCache(String contentUID) throws SQLException
	{
		return (ExsoFormContentIndexObject)fromXML(queryValue("select indexobject from indexobjects where contentuid = ?", contentUID));
	}

	public Document getContentFromLocalCache(String contentUID) throws Exception
	{
		return bytesToDocument(queryValue("select content from indexobjects where contentuid = ?", contentUID));
	}

	public List<ExsoFormContentIndexObject> getCheckedOutIndexObjects() throws SQLException
	{
		return readIndexObjects(queryColumn("select indexobject from indexobjects where status = ? order by lastupdate desc", CACHESTATUS_CHECKEDOUT));
	}

	public int getCheckedOutCount() throws SQLException
	{
		// count(*) comes back as a Number subclass, so it is cast to Number before taking the int
		// value.
		return ((Number)queryValue("select count(*) from indexobjects where status = ?", CACHESTATUS_CHECKEDOUT)).intValue();
	}

	public void dropCheckedOutContent(String contentUID) throws SQLException
	{
		// Only a checked-out row is removed; a plain cached copy of the same document stays.
		executeUpdate("delete from indexobjects where contentuid = ? and status = ?", contentUID, CACHESTATUS_CHECKEDOUT);
	}

	/**
	 * Removes the document from the cache and from the cached folder lists.
	 */
	public void dropIndexObject(String contentUID) throws SQLException
	{
		inTransaction(conn ->
		{
			executeUpdate(conn, "delete from indexobjects where contentuid = ?", contentUID);
			executeUpdate(conn, "delete from indexes where contentuid = ?", contentUID);
		});
	}

	/**
	 * Marks the cached index objects of the document (cache and folder lists) as read or unread.
	 */
	public void setIndexObjectRead(String contentUID, boolean isRead) throws SQLException
	{
		inTransaction(conn ->
		{
			// This read runs through queryValue on its own connection, not on conn, and sees only
			// committed rows.
			ExsoFormContentIndexObject indexObject = (ExsoFormContentIndexObject)fromXML(queryValue("select indexobject from indexobjects where contentuid = ?", contentUID));
			if (indexObject != null)
			{
				indexObject.setRead(isRead);
				executeUpdate(conn, "update indexobjects set indexobject = ? where contentuid = ?", toXML(indexObject), contentUID);
			}
			PreparedStatement statement = conn.prepareStatement("select folderid, indexobject from indexes where contentuid = ?");
			statement.setString(1, contentUID);
			ResultSet rs = statement.executeQuery();
			// All rows are read and the result set closed before updating, so no update runs while
			// the cursor on the same table is open.
			ArrayList<String[]> entries = new ArrayList<String[]>();
			while (rs.next())
			{
				entries.add(new String[] { rs.getString(1), rs.getString(2) });
			}
			rs.close();
			statement.close();
			for (String[] entry : entries)
			{
				indexObject = (ExsoFormContentIndexObject)fromXML(entry[1]);
				if (indexObject != null)
				{
					indexObject.setRead(isRead);
					executeUpdate(conn, "update indexes set indexobject = ? where folderid = ? and contentuid = ?", toXML(indexObject), entry[0], contentUID);
				}
			}
		});
	}

	private ArrayList<ExsoFormContentIndexObject> readIndexObjects(ArrayList<Object> xmlList)
	{
		ArrayList<ExsoFormContentIndexObject> indexObjects = new ArrayList<ExsoFormContentIndexObject>();
		for (Object xml : xmlList)
		{
			indexObjects.add((ExsoFormContentIndexObject)fromXML(xml));
		}
		return indexObjects;
	}

	// ------------------------------------------------------------------ outbox

	/**
	 * Puts a document into the outbox with its send status (SENDSTATUS_...).
	 */
	public void addContentToOutbox(String domainName, ExsoFormContentIndexObject indexObject, Document document, int sendStatus) throws Exception
	{
		inTransaction(conn ->
		{
			// One outbox row per document: adding it again replaces the older entry with its
			// status and try time.
			executeUpdate(conn, "delete from outbox where contentuid = ?", indexObject.getFileName());
			executeUpdate(conn, "insert into outbox (domain, contentuid, indexobject, content, lasttry, success) values (?, ?, ?, ?, ?, ?)",
					domainName, indexObject.getFileName(), toXML(indexObject), documentToBytes(document), new Date(), sendStatus);
		});
	}

	public List<ExsoFormContentIndexObject> getOutboxIndexObjects(int sendStatus) throws SQLException
	{
		return readIndexObjects(queryColumn("select indexobject from outbox where success = ? order by lasttry desc", sendStatus));
	}

	/**
	 * The UIDs of the outbox documents with the send status, oldest first.
	 */
	public ArrayList<String> getOutboxContent(int sendStatus) throws SQLException
	{
		ArrayList<String> contentUIDs = new ArrayList<String>();
		// Sorted by last try ascending, so the oldest waiting documents are sent first, while
		// getOutboxIndexObjects lists newest first.
		for (Object contentUID : queryColumn("select contentuid from outbox where success = ? order by lasttry", sendStatus))
		{
			contentUIDs.add((String)contentUID);
		}
		return contentUIDs;
	}

	public Document getOutboxContent(String contentUID) throws Exception
	{
		return getContentFromOutbox(contentUID);
	}

	public Document getContentFromOutbox(String contentUID) throws Exception
	{
		return bytesToDocument(queryValue("select content from outbox where contentuid = ?", contentUID));
	}

	public String getOutboxDomain(String contentUID) throws SQLException
	{
		return (String)queryValue("select domain from outbox where contentuid = ?", contentUID);
	}

	public boolean isDocumentCurrentlyInOutbox(String contentUID) throws SQLException
	{
		// Only waiting or currently sending entries count; sent and blocked ones do not.
		return queryValue("select contentuid from outbox where contentuid = ? and success in (?, ?)", contentUID, SENDSTATUS_NOT_SEND, SENDSTATUS_SENDING) != null;
	}

	public void setOutboxContentSent(String contentUID, int sendStatus) throws SQLException
	{
		// The try time is set again, which is also the time from which dropOldSentEntries counts
		// the age of a sent entry.
		executeUpdate("update outbox set success = ?, lasttry = ? where contentuid = ?", sendStatus, new Date(), contentUID);
	}

	/**
	 * Entries still marked as being sent go back to not sent, once a send run has ended.
	 */
	public void resetOutboxSendStatus() throws SQLException
	{
		executeUpdate("update outbox set success = ? where success = ?", SENDSTATUS_NOT_SEND, SENDSTATUS_SENDING);
	}

	/**
	 * Notes a failed send run for the given documents.
	 */
	public void addSendAttempt(ArrayList<String> contentUIDs) throws SQLException
	{
		inTransaction(conn ->
		{
			for (String contentUID : contentUIDs)
			{
				// Already sent entries are left alone; others get the time and message but keep
				// their send status, so they are tried again.
				executeUpdate(conn, "update outbox set lasttry = ?, errormessage = ? where contentuid = ? and success <> ?",
						new Date(), "Senden fehlgeschlagen", contentUID, SENDSTATUS_SEND);
			}
		});
	}

	/**
	 * Keeps the given documents in the outbox without sending them.
	 */
	public void blockDocumentsInOutbox(ArrayList<String> contentUIDs) throws SQLException
	{
		inTransaction(conn ->
		{
			for (String contentUID : contentUIDs)
			{
				// The blocked status is neither waiting nor sending, so getOutboxContent for those
				// states and isDocumentCurrentlyInOutbox no longer return these documents.
				executeUpdate(conn, "update outbox set success = ?, errormessage = ? where contentuid = ?",
						SENDSTATUS_BLOCKED, "Versionskonflikt", contentUID);
			}
		});
	}

	public void dropOldSentEntries() throws SQLException
	{
		// Thirty days are 30 × 86,400,000 = 2,592,000,000 ms; the arithmetic is in long, because
		// that product is larger than an int can hold.
		executeUpdate("delete from outbox where success = ? and lasttry < ?", SENDSTATUS_SEND,
				new Date(System.currentTimeMillis() - SENT_ENTRIES_DAYS * 24L * 60L * 60L * 1000L));
	}

	// ------------------------------------------------------------------ folders, views and folder contents

	public void saveTemporaryFolder(ExsoFormFolderObject folderObject) throws SQLException
	{
		saveFolder(folderObject, null, null);
	}

	public void saveTemporaryFolder(ExsoFormFilefolder fileFolder) throws SQLException
	{
		// The overload is chosen by the declared type; a file folder passed as
		// ExsoFormFolderObject goes through the first overload, still lands in filefolders by the
		// instanceof test, but with null parent and owner.
		saveFolder(fileFolder, fileFolder.getParent(), fileFolder.getOwner());
	}

	private void saveFolder(ExsoFormFolderObject folderObject, ObjectId parentId, String owner) throws SQLException
	{
		// A positive timeout sets the expiry that many days from now, for example 7 days add
		// 604,800,000 ms; zero or less gives null, which getFolders treats as never expiring.
		Date expirationDate = folderObject.getOfflineTimeoutDays() > 0
				? new Date(System.currentTimeMillis() + folderObject.getOfflineTimeoutDays() * 24L * 60L * 60L * 1000L) : null;
		inTransaction(conn ->
		{
			boolean isFilefolder = folderObject instanceof ExsoFormFilefolder;
			// The folder id and domain form the key, so each save replaces the folder's earlier
			// row in the matching table.
			executeUpdate(conn, "delete from " + (isFilefolder ? "filefolders" : "folders") + " where folderid = ? and domain = ?",
					String.valueOf(folderObject.get_id()), folderObject.getDomain());
			if (!isFilefolder)
			{
				// Plain folders are stored with a null parent; only file folders keep parent and
				// owner.
				executeUpdate(conn, "insert into folders (domain, foldername, folderid, parentid, expirationdate, folderobject) values (?, ?, ?, ?, ?, ?)",
						folderObject.getDomain(), folderObject.getFolderName(), String.valueOf(folderObject.get_id()), null, expirationDate, toXML(folderObject));
			}
			else
			{
				executeUpdate(conn, "insert into filefolders (domain, foldername, folderid, parentid, expirationdate, folderobject, owner) values (?, ?, ?, ?, ?, ?, ?)",
						folderObject.getDomain(), folderObject.getFolderName(), String.valueOf(folderObject.get_id()),
						parentId == null ? null : parentId.toString(), expirationDate, toXML(folderObject), owner);
			}
		});
	}

	/**
	 * The folders of the domain kept for offline use, without expired ones.
	 */
	public ArrayList<ExsoFormFolderObject> getFolders(String domainName) throws SQLException
	{
		ArrayList<ExsoFormFolderObject> folders = new ArrayList<ExsoFormFolderObject>();
		// Expired folders are only filtered out here; their rows stay in the table.
		for (Object xml : queryColumn("select folderobject from folders where domain = ? and (expirationdate is null or expirationdate > ?)", domainName, new Date()))
		{
			folders.add((ExsoFormFolderObject)fromXML(xml));
		}
		return folders;
	}

	public ArrayList<ExsoFormFilefolder> getFilefolders(String domainName) throws SQLException
	{
		ArrayList<ExsoFormFilefolder> folders = new ArrayList<ExsoFormFilefolder>();
		for (Object xml : queryColumn("select folderobject from filefolders where domain = ? and (expirationdate is null or expirationdate > ?)", domainName, new Date()))
		{
			folders.add((ExsoFormFilefolder)fromXML(xml));
		}
		return folders;
	}

	/**
	 * Keeps a view (search folder) of a server for offline use.
	 */
	public void saveTemporaryFolder(MongoQuery mongoQuery) throws SQLException
	{
		inTransaction(conn ->
		{
			// Views are keyed by their id alone, not by domain.
			executeUpdate(conn, "delete from searchpattern where folderid = ?", String.valueOf(mongoQuery.get_id()));
			executeUpdate(conn, "insert into searchpattern (folderid, lastchange, searchpattern, domain) values (?, ?, ?, ?)",
					String.valueOf(mongoQuery.get_id()), mongoQuery.getTimestamp(), toXML(mongoQuery), mongoQuery.getDomain());
		});
	}

	/**
	 * Removes the views of a server kept for offline use.
	 */
	public void deleteTemporaryFolders(String domainName) throws SQLException
	{
		executeUpdate("delete from searchpattern where domain = ?", domainName);
	}

	public ArrayList<MongoQuery> getViews(String domainName) throws SQLException
	{
		ArrayList<MongoQuery> views = new ArrayList<MongoQuery>();
		for (Object xml : queryColumn("select searchpattern from searchpattern where domain = ?", domainName))
		{
			views.add((MongoQuery)fromXML(xml));
		}
		return views;
	}

	/**
	 * The time of the last known change of a folder, the epoch if none is known.
	 */
	public Date getFolderInfo(String folderId) throws SQLException
	{
		Timestamp lastChange = (Timestamp)queryValue("select lastchange from folderinfo where folderid = ?", folderId);
		// The epoch stands for an unknown folder, so any change on the server counts as newer.
		return lastChange == null ? new Date(0) : new Date(lastChange.getTime());
	}

	public void setFolderInfo(String folderId, Date lastChange) throws SQLException
	{
		inTransaction(conn ->
		{
			executeUpdate(conn, "delete from folderinfo where folderid = ?", folderId);
			executeUpdate(conn, "insert into folderinfo (folderid, lastchange) values (?, ?)", folderId, lastChange);
		});
	}

	/**
	 * Forgets the cached content list of a folder or view.
	 */
	public void clearIndexCache(String folderId, String domainName) throws SQLException
	{
		executeUpdate("delete from indexes where folderid = ? and domain = ?", folderId, domainName);
	}

	/**
	 * Adds index objects to the cached content list of a folder or view; an entry already there is
	 * replaced.
	 */
	public void persistContent(String folderId, ArrayList<ExsoFormContentIndexObject> content) throws SQLException
	{
		inTransaction(conn ->
		{
			for (ExsoFormContentIndexObject indexObject : content)
			{
				executeUpdate(conn, "delete from indexes where folderid = ? and contentuid = ?", folderId, indexObject.getFileName());
				// An index object without a date gets the current time, so it sorts as newest in
				// getContent.
				executeUpdate(conn, "insert into indexes (folderid, contentuid, lastchange, domain, indexobject) values (?, ?, ?, ?, ?)",
						folderId, indexObject.getFileName(), indexObject.getDate() == null ? new Date() : indexObject.getDate(),
						indexObject.getCurrentDomain(), toXML(indexObject));
			}
		});
	}

	/**
	 * The cached content list of a folder or view, newest first.
	 */
	public ArrayList<ExsoFormContentIndexObject> getContent(String folderId) throws SQLException
	{
		return readIndexObjects(queryColumn("select indexobject from indexes where folderid = ? order by lastchange desc", folderId));
	}

	/**
	 * The time (ms) of the newest cached entry of a folder or view, 0 if none is cached.
	 */
	public Long getLastChange(String folderId, String domainName) throws SQLException
	{
		Timestamp lastChange = (Timestamp)queryValue("select max(lastchange) from indexes where folderid = ? and domain = ?", folderId, domainName);
		// Zero for an empty list, so any server entry counts as newer than the cache.
		return lastChange == null ? 0L : lastChange.getTime();
	}

	/**
	 * Removes the entries that changed on the server from the cached content list of a folder.
	 */
	public void dropChangedContent(String folderId, ArrayList<String> changedContent) throws SQLException
	{
		// A null list means nothing changed and opens no connection.
		if (changedContent == null)
		{
			return;
		}
		inTransaction(conn ->
		{
			for (String contentUID : changedContent)
			{
				executeUpdate(conn, "delete from indexes where folderid = ? and contentuid = ?", folderId, contentUID);
			}
		});
	}

	// ------------------------------------------------------------------ favourite folders

	/**
	 * Replaces the favourite folders of the user (cn of the folders object) in the domain.
	 */
	public void saveFavoriteFolders(FavoriteFolders favoriteFolders, String domainName) throws SQLException
	{
		inTransaction(conn ->
		{
			// The user's favourites in this domain are replaced by the given list; an empty list
			// removes them all.
			executeUpdate(conn, "delete from favoritefolders where cn = ? and domain = ?", favoriteFolders.getCN(), domainName);
			for (ObjectId folderId : favoriteFolders.getFavoriteFolders())
			{
				executeUpdate(conn, "insert into favoritefolders (cn, folderId, domain) values (?, ?, ?)", favoriteFolders.getCN(), folderId.toString(), domainName);
			}
		});
	}

	/**
	 * The favourite folders of the user; empty if none are stored.
	 */
	public FavoriteFolders getFavoriteFolders(String cn) throws SQLException
	{
		FavoriteFolders favoriteFolders = new FavoriteFolders();
		favoriteFolders.setCN(cn);
		// Reads across all domains, unlike saveFavoriteFolders, which works per domain; each
		// stored text is parsed back into an ObjectId.
		for (Object folderId : queryColumn("select folderId from favoritefolders where cn = ?", cn))
		{
			favoriteFolders.addFolder(new ObjectId((String)folderId));
		}
		return favoriteFolders;
	}

	// ------------------------------------------------------------------ edited attachments

	public void writeAttachmentStartEditing(AttachmentEditInfo editInfo) throws SQLException
	{
		inTransaction(conn ->
		{
			// The file name is the key, so editing the same file again starts a fresh row.
			executeUpdate(conn, "delete from editedattachments where filename = ?", editInfo.getFileName());
			executeUpdate(conn, "insert into editedattachments (domain, formuid, filename, starttime, modificationtime) values (?, ?, ?, ?, ?)",
					editInfo.getDomainName(), editInfo.getFormUID(), editInfo.getFileName(), new Date(editInfo.getStartTime()),
					editInfo.getModificationTime() > 0 ? new Date(editInfo.getModificationTime()) : null);
		});
	}

	public void writeAttachmentModification(String fileName, long modificationTimeMillis) throws SQLException
	{
		// Only an existing row is changed; a file never registered by writeAttachmentStartEditing
		// is not added.
		executeUpdate("update editedattachments set modificationtime = ? where filename = ?", new Date(modificationTimeMillis), fileName);
	}

	public void dropAttachmentEditing(String fileName) throws SQLException
	{
		executeUpdate("delete from editedattachments where filename = ?", fileName);
	}
}
