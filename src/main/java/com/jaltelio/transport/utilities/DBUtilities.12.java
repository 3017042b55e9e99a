package com.jaltelio.transport.utilities;

import com.jaltelio.flow.model.LicenseInfo;
import com.jaltelio.flow.model.SessionInfo;
import com.jaltelio.jdbcmanager.DatabaseConnectionDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class DBUtilities {

	private DatabaseConnectionManager connectionManager = new DatabaseConnectionManager();

	public ArrayList<String> getRegisteredPluginClasses() throws SQLException {
		ArrayList<String> classNames = new ArrayList<String>();

		Connection conn = null;

		try {
			// getDerbyConnection(false) is used by the plugin, connection and license methods;
			// session methods use the no-argument form.
			conn = getDerbyConnection(false);

			String sqlReadConnection = "select c_descriptorclass from plugins order by c_name";

			PreparedStatement stRead = conn
					.prepareStatement(sqlReadConnection);
			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				String sClass = rsRead.getString(1);
				classNames.add(sClass);
			}

			rsRead.close();
			stRead.close();

			return classNames;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SQLException("Exception resgistering plugin: " + ex);
		} finally {
			try {
				// conn is null if opening the connection failed; the resulting
				// NullPointerException is swallowed here so the original exception is the one
				// thrown.
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	public void addDatabaseConnectionDescriptor(
			DatabaseConnectionDescriptor connectionDescriptor)
			throws SQLException {

		Connection conn = null;

		try {

			// store connection descriptor as XML
			XStream xstream = new XStream(new DomDriver());
			String sXML = xstream.toXML(connectionDescriptor);

			conn = getDerbyConnection(false);

			String sqlWriteConnector = "insert into connections( c_name, cl_descriptor ) values ( "
					+ " ? ," + " ? )";

			PreparedStatement stInsert = conn
					.prepareStatement(sqlWriteConnector);

			stInsert.setString(1, connectionDescriptor.getName());
			stInsert.setString(2, sXML);

			stInsert.executeUpdate();

			stInsert.close();

			// Writes need an explicit commit; closing without it would not be relied on to persist
			// the insert.
			conn.commit();

		} catch (Exception ex) {
			throw new SQLException("Exception adding database connector: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	public void deleteDatabaseConnectionDescriptor(
			DatabaseConnectionDescriptor connectionDescriptor)
			throws SQLException {

		Connection conn = null;

		try {

			conn = getDerbyConnection(false);

			String sqlDeleteConnector = "delete from connections where c_name = ?";

			PreparedStatement stDelete = conn
					.prepareStatement(sqlDeleteConnector);

			stDelete.setString(1, connectionDescriptor.getName());

			stDelete.executeUpdate();

			stDelete.close();

			conn.commit();

		} catch (Exception ex) {
			throw new SQLException("Exception deleting database connector: "
					+ ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	public DatabaseConnectionDescriptor getConnectionDescriptor(String name)
			throws SQLException {

		DatabaseConnectionDescriptor connectionDescriptor = null;

		Connection conn = null;

		try {

			XStream xstream = new XStream(new DomDriver());

			conn = getDerbyConnection(false);

			String sqlReadConnector = "select cl_descriptor from connections where c_name = ?";

			PreparedStatement stRead = conn.prepareStatement(sqlReadConnector);

			stRead.setString(1, name);

			ResultSet rsRead = stRead.executeQuery();

			// If several rows share the name, the last one read wins; no row leaves the result
			// null.
			while (rsRead.next()) {
				String sXML = rsRead.getString(1);
				connectionDescriptor = (DatabaseConnectionDescriptor) xstream
						.fromXML(sXML);
			}

			rsRead.close();
			stRead.close();

		} catch (Exception ex) {
			throw new SQLException("Exception reading database connector: "
					+ ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

		return connectionDescriptor;
	}

	public ArrayList<DatabaseConnectionDescriptor> getDatabaseConnectionDescriptors()
			throws SQLException {

		Connection conn = null;

		ArrayList<DatabaseConnectionDescriptor> connectionsList = new ArrayList<DatabaseConnectionDescriptor>();

		try {

			XStream xstream = new XStream(new DomDriver());

			conn = getDerbyConnection(false);

			String sqlReadConnector = "select cl_descriptor from connections order by c_name";

			PreparedStatement stRead = conn.prepareStatement(sqlReadConnector);

			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				String sXML = rsRead.getString(1);
				DatabaseConnectionDescriptor connectionDescriptor = (DatabaseConnectionDescriptor) xstream
						.fromXML(sXML);
				connectionsList.add(connectionDescriptor);
			}

			rsRead.close();
			stRead.close();

			return connectionsList;

		} catch (Exception ex) {
			throw new SQLException("Exception reading database connector: "
					+ ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	/**
	 * Replaces the whole connections table with the given list in one transaction; on any failure
	 * the delete is rolled back and the old rows remain. An empty list clears the table.
	 */
	public void saveDatabaseConnections(
			ArrayList<DatabaseConnectionDescriptor> connectionsList)
			throws SQLException {

		Connection conn = null;

		try {

			XStream xstream = new XStream(new DomDriver());

			conn = getDerbyConnection(false);

			PreparedStatement stDel = conn
					.prepareStatement("delete from connections");
			stDel.executeUpdate();
			stDel.close();

			String sqlWriteConnection = "insert into connections( c_name, cl_descriptor ) values ( "
					+ " ? ," + " ? )";

			PreparedStatement stInsert = conn
					.prepareStatement(sqlWriteConnection);

			Iterator<DatabaseConnectionDescriptor> connectionsIterator = connectionsList
					.iterator();
			// Each descriptor is stored as XStream XML keyed by its name; duplicate names in the
			// list follow whatever constraint the table has, and a violation rolls back
			// everything.
			while (connectionsIterator.hasNext()) {
				DatabaseConnectionDescriptor connectionDescriptor = connectionsIterator
						.next();

				// store connection descriptor as XML
				String sXML = xstream.toXML(connectionDescriptor);

				stInsert.setString(1, connectionDescriptor.getName());
				stInsert.setString(2, sXML);
				stInsert.executeUpdate();

			}

			stInsert.close();

			conn.commit();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception reading database connector: "
					+ ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	/**
	 * Returns null when no descriptor with this name is stored, rather than throwing.
	 */
	public Connection getConnectionByName(String name) throws Exception {
		Connection conn = null;

		DatabaseConnectionDescriptor connectionDescriptor = getConnectionDescriptor(name);
		if (connectionDescriptor != null) {

			conn = this.connectionManager.getConnection(connectionDescriptor);
		}

		return conn;
	}

	/**
	 * With checkIfExists false, or when no prefix match is found, delegates to
	 * addLicense(LicenseInfo), which replaces by serial number.
	 */
	public void addLicense(LicenseInfo licenseInfo, boolean checkIfExists)
			throws Exception {

		if (checkIfExists) {
			Connection conn = null;

			String sqlCheck = "select c_productname from license where c_productname like ?";

			boolean insertLicense = false;

			try {
				conn = getDerbyConnection(false);

				PreparedStatement stRead = conn.prepareStatement(sqlCheck);

				String productname = licenseInfo.getProductName();

				// Existence is tested by prefix: any stored product whose name starts with this
				// one counts as existing and suppresses the insert.
				productname = productname + "%";

				stRead.setString(1, productname);

				ResultSet rsRead = stRead.executeQuery();

				String test = "";

				if (rsRead.next()) {
					test = rsRead.getString(1);
				}

				rsRead.close();
				stRead.close();

				// A row whose c_productname is null or empty is treated as absent, so the license
				// is inserted.
				if (test == null || test.length() <= 0) {
					insertLicense = true;
				} else {
					insertLicense = false;
				}

			} catch (Exception ex) {
				try {
					conn.rollback();
				} catch (Exception e) {
				}
				throw new SQLException("Exception reading database connector: "
						+ ex);
			} finally {
				try {
					conn.close();
				} catch (Exception eC) {
				}
			}

			if (insertLicense) {
				addLicense(licenseInfo);
			}
		} else {
			addLicense(licenseInfo);
		}

	}

	/**
	 * Replaces any license with the same serial number: delete then insert in one transaction, so
	 * a failed insert rolls back the delete too.
	 */
	public void addLicense(LicenseInfo licenseInfo) throws Exception {

		Connection conn = null;

		String sqlDelete = "delete from license where c_serialnumber = ?";

		String sqlWrite = "insert into license( c_productname, c_customername, c_serialnumber, i_usercount, cl_properties, c_oem_name, c_oem_color ) values ( "
				+ " ? ,"
				+ " ? ,"
				+ " ? ,"
				+ " ? ,"
				+ " ? ,"
				+ " ?, "
				+ " ? )";

		try {
			conn = getDerbyConnection(false);

			PreparedStatement stDel = conn.prepareStatement(sqlDelete);

			stDel.setString(1, licenseInfo.getSerialNumber());

			stDel.executeUpdate();

			stDel.close();

			PreparedStatement stWrite = conn.prepareStatement(sqlWrite);

			stWrite.setString(1, licenseInfo.getProductName());
			stWrite.setString(2, licenseInfo.getCustomerName());
			stWrite.setString(3, licenseInfo.getSerialNumber());
			stWrite.setInt(4, licenseInfo.getUserCount());
			stWrite.setString(5, licenseInfo.getPropertiesFile());
			stWrite.setString(6, licenseInfo.getOemName());
			stWrite.setString(7, licenseInfo.getOemColor());		

			stWrite.executeUpdate();

			stWrite.close();

			conn.commit();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception reading database connector: "
					+ ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}
		
	}

	public void dropLicense(String serialNumber) throws Exception {

		Connection conn = null;

		String sqlDelete = "delete from license where c_serialnumber = ?";

		try {
			conn = getDerbyConnection(false);

			PreparedStatement stDel = conn.prepareStatement(sqlDelete);

			stDel.setString(1, serialNumber);

			stDel.executeUpdate();

			stDel.close();

			conn.commit();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception reading database connector: "
					+ ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}
	}

	public ArrayList<LicenseInfo> getLicenses() throws Exception {
		Connection conn = null;

		ArrayList<LicenseInfo> licenseList = new ArrayList<LicenseInfo>();

		String sqlRead = "select c_productname, c_customername, c_serialnumber, i_usercount, cl_properties, c_oem_name, c_oem_color  from license";

		try {
			conn = getDerbyConnection(false);

			PreparedStatement stRead = conn.prepareStatement(sqlRead);

			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				LicenseInfo licenseInfo = new LicenseInfo();

				licenseInfo.setProductName(rsRead.getString(1));
				licenseInfo.setCustomerName(rsRead.getString(2));
				licenseInfo.setSerialNumber(rsRead.getString(3));
				licenseInfo.setUserCount(rsRead.getInt(4));
				licenseInfo.setPropertiesFile(rsRead.getString(5));
				licenseInfo.setOemName(rsRead.getString(6));
				licenseInfo.setOemColor(rsRead.getString(7));

				licenseList.add(licenseInfo);
			}

			rsRead.close();
			stRead.close();

			return licenseList;

		} catch (Exception ex) {
			// Rollback on a read-only path only releases the transaction; it has no data effect.
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception reading licenses: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}
	}

	public ArrayList<SessionInfo> getSessions() throws Exception {

		Connection conn = null;

		ArrayList<SessionInfo> sessionList = new ArrayList<SessionInfo>();

		try {
			conn = getDerbyConnection();

			String sqlRead = "select c_productname, c_sessionuid, c_mac, c_cn, c_osuser, dt_login, dt_lastaction, c_productversion, c_pathuser from session order by c_osuser, c_cn, dt_login";

			PreparedStatement stRead = conn.prepareStatement(sqlRead);

			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				SessionInfo sessionInfo = new SessionInfo();

				sessionInfo.setProductName(rsRead.getString(1));
				sessionInfo.setSessionUID(rsRead.getString(2));
				sessionInfo.setMacAddress(rsRead.getString(3));
				sessionInfo.setCN(rsRead.getString(4));
				sessionInfo.setOsUser(rsRead.getString(5));
				// getTimestamp returns null for a NULL column, which would throw here and fail the
				// whole read. Conversion to java.sql.Date keeps the milliseconds of the timestamp.
				Timestamp tsLogin = rsRead.getTimestamp(6);
				java.sql.Date dLogin = new java.sql.Date(tsLogin.getTime());
				sessionInfo.setLoginTime(dLogin);
				Timestamp tsLastAction = rsRead.getTimestamp(7);
				java.sql.Date dLastAction = new java.sql.Date(tsLastAction.getTime());
				sessionInfo.setLastActionTime(dLastAction);
				sessionInfo.setProductVersion(rsRead.getString(8));
				sessionInfo.setPathUser(rsRead.getString(9));

				sessionList.add(sessionInfo);
			}

			rsRead.close();
			stRead.close();

			return sessionList;

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception reading sessions: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	public int getLicenseCount(String productName) throws Exception {

		int nLicense = 0;

		Connection conn = null;

		try {
			conn = getDerbyConnection();

			// sum() over no matching rows gives SQL NULL, which getInt reads as 0, so an unknown
			// product yields 0 licenses.
			String sqlRead = "select sum(i_usercount) from license where c_productname like ?";

			PreparedStatement stRead = conn.prepareStatement(sqlRead);

			// A trailing % is appended unless already present, turning the name into a prefix
			// pattern; % or _ inside the name also act as wildcards. A null productName throws
			// here and surfaces as SQLException.
			if (!productName.endsWith("%")) {
				productName = productName + "%";
			}

			stRead.setString(1, productName);

			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				nLicense = rsRead.getInt(1);
			}

			rsRead.close();
			stRead.close();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException(
					"Exception reading number of licenses: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

		return nLicense;
	}

	public int getSessionCount(String productName) throws Exception {

		int nLicense = 0;

		Connection conn = null;

		try {
			conn = getDerbyConnection();

			String sqlRead = "select count(*) from session where c_productname like ?";

			PreparedStatement stRead = conn.prepareStatement(sqlRead);

			if (!productName.endsWith("%")) {
				productName = productName + "%";
			}

			stRead.setString(1, productName);

			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				nLicense = rsRead.getInt(1);
			}

			rsRead.close();
			stRead.close();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException(
					"Exception reading number of sessions: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

		return nLicense;
	}

	public boolean addSession(SessionInfo sessionInfo) throws Exception {

		boolean sessionOpened = false;

		Connection conn = null;

		try {
			conn = getDerbyConnection();

			boolean bExist = false;

			String sqlRead = "select c_sessionuid from session where c_sessionuid = ?";

			PreparedStatement stRead = conn.prepareStatement(sqlRead);

			stRead.setString(1, sessionInfo.getSessionUID());

			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				String sessionUID = rsRead.getString(1);
				// The query already filters by UID, so any row read means the session exists; the
				// equals check throws if the stored UID is null.
				if (sessionUID.equals(sessionInfo.getSessionUID())) {
					bExist = true;
				}
			}

			rsRead.close();
			stRead.close();

			if (bExist) {

				String sqlUpdate = "update session set dt_lastaction = ? where c_sessionuid = ?";

				PreparedStatement stUpdate = conn.prepareStatement(sqlUpdate);

				stUpdate.setTimestamp(1, new java.sql.Timestamp(System
						.currentTimeMillis()));
				stUpdate.setString(2, sessionInfo.getSessionUID());

				stUpdate.executeUpdate();

				stUpdate.close();
				sessionOpened = true;
			} else {
				// delete old session of the same machine, OS user and product

				String sqlDrop = "delete from session where c_mac = ? and c_osuser = ? and c_productname = ?";
				PreparedStatement stDrop = conn.prepareStatement(sqlDrop);
				stDrop.setString(1, sessionInfo.getMacAddress());
				stDrop.setString(2, sessionInfo.getOsUser());
				stDrop.setString(3, sessionInfo.getProductName());
				stDrop.executeUpdate();
				stDrop.close();

				// insert session

				String sqlInsert = "insert into session(c_productname, c_sessionuid, c_mac, c_cn, c_osuser, dt_login, dt_lastaction, c_productversion, c_pathuser) values ( "
						+ " ? ," + " ? ," + " ? ," + " ? ," + " ? ,"
						+ " ? ," + " ? ," + " ? ," + " ? )";

				PreparedStatement stInsert = conn.prepareStatement(sqlInsert);

				stInsert.setString(1, sessionInfo.getProductName());
				stInsert.setString(2, sessionInfo.getSessionUID());
				stInsert.setString(3, sessionInfo.getMacAddress());
				stInsert.setString(4, sessionInfo.getCN());
				stInsert.setString(5, sessionInfo.getOsUser());
				stInsert.setTimestamp(6, new java.sql.Timestamp(System
						.currentTimeMillis()));
				stInsert.setTimestamp(7, new java.sql.Timestamp(System
						.currentTimeMillis()));
				stInsert.setString(8, sessionInfo.getProductVersion());
				stInsert.setString(9, sessionInfo.getPathUser());

				stInsert.executeUpdate();

				stInsert.close();
				sessionOpened = true;

			}

			// Purges sessions of the same product and CN whose last action is older than one hour
			// (1 * 60 * 60 * 1000 = 3,600,000 ms). This runs after the insert or update, so the
			// current session, stamped with the current time, is never removed by it.
			String sqlDrop = "delete from session where c_productname = ? and c_cn = ? and dt_lastaction < ? ";
			PreparedStatement stDrop = conn.prepareStatement(sqlDrop);
			stDrop.setString(1, sessionInfo.getProductName());
			stDrop.setString(2, sessionInfo.getCN());
			Timestamp noActionTimestamp = new java.sql.Timestamp(System
					.currentTimeMillis()
					- (1 * 60 * 60 * 1000));
			stDrop.setTimestamp(3, noActionTimestamp);
			stDrop.executeUpdate();
			stDrop.close();

			// The versions table records first and last use of each product/version pair; bExist
			// is reused here and must be reset, or a found session would be taken for a found
			// version.
			bExist = false;
			sqlRead = "select c_productversion from versions where c_productname = ? and c_productversion = ?";
			stRead = conn.prepareStatement(sqlRead);
			stRead.setString(1, sessionInfo.getProductName());
			stRead.setString(2, sessionInfo.getProductVersion());
			rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				String productVersion = rsRead.getString(1);
				// Null versions are skipped explicitly since equals would otherwise be called on
				// null.
				if (productVersion != null
						&& productVersion.equals(sessionInfo
								.getProductVersion())) {
					bExist = true;
				}
			}

			rsRead.close();
			stRead.close();

			if (bExist) {

				String sqlUpdate = "update versions set dt_lastused = ? where c_productname = ? and c_productversion = ?";

				PreparedStatement stUpdate = conn.prepareStatement(sqlUpdate);

				stUpdate.setTimestamp(1, new java.sql.Timestamp(System
						.currentTimeMillis()));
				stUpdate.setString(2, sessionInfo.getProductName());
				stUpdate.setString(3, sessionInfo.getProductVersion());

				stUpdate.executeUpdate();

				stUpdate.close();
			} else {
				String sqlInsert = "insert into versions( c_productname, c_productversion, dt_firstused, dt_lastused) values ( "
						+ " ? ," + " ? ," + " ? ," + " ? )";

				PreparedStatement stInsert = conn.prepareStatement(sqlInsert);

				stInsert.setString(1, sessionInfo.getProductName());
				stInsert.setString(2, sessionInfo.getProductVersion());
				stInsert.setTimestamp(3, new java.sql.Timestamp(System
						.currentTimeMillis()));
				stInsert.setTimestamp(4, new java.sql.Timestamp(System
						.currentTimeMillis()));

				stInsert.executeUpdate();

				stInsert.close();
			}

			// Session, stale-session purge and version bookkeeping commit together; any failure
			// rolls all of them back.
			conn.commit();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception adding session: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

		// The free-license check runs on fresh connections after commit, so it sees the session
		// just written.
		int freeLicense = getFreeLicenses(sessionInfo.getProductName());
		// Oversubscription of one seat is tolerated: free count -1 (one session more than
		// licensed) still reports the session opened, only -2 or lower refuses it. Example: 5
		// licensed seats and 7 sessions gives -2 and returns false. The session row is already
		// committed at this point and stays in the table even when false is returned.
		if (freeLicense < -1) {
			sessionOpened = false;
		}

		return sessionOpened;
	}

	public void dropSession(SessionInfo sessionInfo) throws Exception {

		Connection conn = null;

		try {
			conn = getDerbyConnection();

			String sqlDrop = "delete from session where c_sessionuid = ?";
			PreparedStatement stDrop = conn.prepareStatement(sqlDrop);
			stDrop.setString(1, sessionInfo.getSessionUID());
			stDrop.executeUpdate();
			stDrop.close();

			conn.commit();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception deleting session: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	/**
	 * Both counts use prefix matching, so "Prod" also counts licenses and sessions of "Product".
	 * Can be negative when more sessions exist than summed user counts.
	 */
	public int getFreeLicenses(String productName) throws Exception {
		int nLicenseCount = getLicenseCount(productName);
		int nSessionCount = getSessionCount(productName);
		return nLicenseCount - nSessionCount;
	}

	/**
	 * Supplies fixed user name and password to javax.mail when a session asks for authentication.
	 */
	private class SMTPAuthenticator extends Authenticator {

		private String user = new String();
		private String password = new String();

		public SMTPAuthenticator(String user, String password) {
			super();
			this.user = user;
			this.password = password;
		}

		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(this.user, this.password);
		}
	}

}
