/*
 * Exercises DataCacheUtilities against its embedded Derby database: settings and server lists,
 * certificates and active personalities, the template library, the outbox send states, favourite
 * folders, cached documents and folder listings, and refills of cached data sources by
 * DatasourceUpdateThread. One instance, fetched once after user.home is pointed at a new temporary
 * folder, serves every test. The tests therefore stay apart through their own domains, random UIDs
 * and separately named in-memory source databases. Helpers read cached rows straight from Derby
 * through getDerbyConnection to check what an update left behind.
 */
package com.jaltelio.form.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.utilities.ExsoCertificateUtils;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.communications.ExsoFlowDomainProperties;
import com.jaltelio.form.model.DataCacheStatusInfo;
import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.FavoriteFolders;
import com.jaltelio.form.view.dialog.Notices;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionDescriptor;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.translator.Translator;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * The local cache on a fresh embedded Derby database in a temporary home folder.
 */
class DataCacheUtilitiesTest {

	/**
	 * Shared by all tests, so its stored state carries over from one test to the next.
	 */
	private static DataCacheUtilities cache;

	@BeforeAll
	static void freshHome() throws Exception {
		// Set before getInstance, so the cache is created under the temporary home folder.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		cache = DataCacheUtilities.getInstance();
	}

	private static ExsoFlowServerInfo server(String name, String domain) {
		ExsoFlowServerInfo serverInfo = new ExsoFlowServerInfo();
		serverInfo.setServerName(name);
		serverInfo.setDomain(domain);
		// Every helper server gets the same public port, which settingsAndServersAreKept reads
		// back.
		serverInfo.setPublicPort("8443");
		return serverInfo;
	}

	private static ExsoFormContentIndexObject indexObject(String uid, String domain) {
		ExsoFormContentIndexObject indexObject = new ExsoFormContentIndexObject();
		indexObject.setFileName(uid);
		indexObject.setCurrentDomain(domain);
		// Starts unread, so a test can check that the read flag is set later.
		indexObject.setRead(false);
		return indexObject;
	}

	private static Document document(String uid) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// The form UID is stored as the text of ef:formUID; the tests read it back to recognise a
		// returned document.
		document.appendChild(document.createElement("ef:formdata")).appendChild(document.createElement("ef:formUID")).setTextContent(uid);
		return document;
	}

	@Test
	void settingsAndServersAreKept() throws Exception {
		cache.checkExsoFormVersionEntry();
		// After the call above, a repeated check is expected to return false.
		assertFalse(cache.checkExsoFormVersionEntry());

		cache.savePropertiesToDatabase("a=1\n", true);
		// The second save overwrites the first, so only a=2 is read back.
		cache.savePropertiesToDatabase("a=2\n", true);
		assertEquals("a=2\n", cache.getPropertiesFromDatabase(true));

		// The second server has no domain. After checkExsoFlowDomains the test expects to find it
		// under its server name.
		cache.persistExsoFlowServers(new ArrayList<>(Arrays.asList(server("flow1", "one.example"), server("flow2", null))));
		cache.checkExsoFlowDomains();
		assertEquals(2, cache.getExsoFlowServers().size());
		assertEquals("8443", cache.getServerForDomain("one.example").getPublicPort());
		assertEquals("flow2", cache.getServerForDomain("flow2").getServerName());
		// An unknown domain yields null rather than an exception.
		assertNull(cache.getServerForDomain("none.example"));
	}

	@Test
	void activePersonalityIsUsedForItsDomain() throws Exception {
		// The certificates are created in a fresh temporary folder, apart from other tests' files.
		ExsoCertificateUtils certificateUtils = new ExsoCertificateUtils(Files.createTempDirectory("cert").toString() + File.separator);
		CertificateData anna = certificateUtils.getCACertificateData();
		anna.setDomain("cert.example");
		anna.getEmployee().setLastName("Anna");
		X509Certificate annaCertificate = certificateUtils.createLocalCertificate(anna);
		CertificateData bert = certificateUtils.getCACertificateData();
		bert.setDomain("cert.example");
		bert.getEmployee().setLastName("Bert");
		X509Certificate bertCertificate = certificateUtils.createLocalCertificate(bert);

		// The first certificate is stored with the active flag and the second without, so the
		// first is the preferred personality until setActivePersonality switches to the second.
		cache.persistCertificate("org.Anna", anna, annaCertificate, true);
		cache.persistCertificate("org.Bert", bert, bertCertificate, false);
		assertEquals("Anna", cache.getPreferredPersonality("cert.example").getEmployee().getLastName());

		cache.setActivePersonality("cert.example", "org.Bert");
		assertEquals("Bert", cache.getPreferredPersonality("cert.example").getEmployee().getLastName());
		// Given a domain alone, the active personality's certificate is returned; given a key and
		// a domain, the certificate of that key, whether it is active or not.
		assertEquals(bertCertificate, cache.getSessionCertificate("cert.example"));
		assertEquals(annaCertificate, cache.getSessionCertificate("org.Anna", "cert.example"));
		assertEquals(2, cache.getPersonalitiesForDomain("cert.example").size());

		// Deleting the active personality is expected to fall back to the one that remains for the
		// domain.
		cache.deleteCertificate("org.Bert", "cert.example");
		assertEquals("Anna", cache.getPreferredPersonality("cert.example").getEmployee().getLastName());
		// A domain without personalities gives null.
		assertNull(cache.getPreferredPersonality("other.example"));
	}

	@Test
	void activePersonalityIsUsedForLocalCertificates() throws Exception {
		// Personalities without a domain are local ones.
		ExsoCertificateUtils certificateUtils = new ExsoCertificateUtils(Files.createTempDirectory("cert").toString() + File.separator);
		CertificateData carl = certificateUtils.getCACertificateData();
		// A null domain marks a local personality; the active-flag rules are the same as with a
		// domain.
		carl.setDomain(null);
		carl.getEmployee().setLastName("Carl");
		CertificateData dora = certificateUtils.getCACertificateData();
		dora.setDomain(null);
		dora.getEmployee().setLastName("Dora");

		cache.persistCertificate("org.Carl", carl, certificateUtils.createLocalCertificate(carl), true);
		cache.persistCertificate("org.Dora", dora, certificateUtils.createLocalCertificate(dora), false);
		assertEquals("Carl", cache.getPreferredPersonality(null).getEmployee().getLastName());

		cache.setActivePersonality(null, "org.Dora");
		assertEquals("Dora", cache.getPreferredPersonality(null).getEmployee().getLastName());
	}

	@Test
	void templateLibraryEntriesAreFoundAndUpdated() throws Exception {
		TemplateLibraryEntry entry = new TemplateLibraryEntry();
		entry.setTemplateName("Reisekosten");
		entry.setTemplateUID(UUID.randomUUID());
		entry.setDataModelUID(UUID.randomUUID());
		// Major and minor version; only the minor number is checked below.
		entry.setVersion(2, 5);
		// A large time stamp, which getNewestTemplate is expected to return as the newest.
		entry.setTemplateTimestamp(new Date(4000000000000L));
		cache.addTemplateLibraryEntry(entry);
		// The second add must not create a duplicate: the count below expects exactly one entry
		// with this UID.
		cache.addTemplateLibraryEntry(entry);

		Hashtable<String, Vector<Integer>> widths = new Hashtable<>();
		// Column widths are kept per table name, here two widths for the table Positionen.
		widths.put("Positionen", new Vector<>(Arrays.asList(40, 120)));
		cache.updateColumnWidth(entry.getTemplateUID(), widths);

		TemplateLibraryEntry found = cache.getTemplateLibraryEntryByDataModel(entry.getDataModelUID());
		assertEquals("Reisekosten", found.getTemplateName());
		assertEquals(5, found.getMinorVersion());
		assertEquals(Arrays.asList(40, 120), found.getColumnWidth("Positionen"));
		assertEquals(entry.getTemplateUID(), cache.getTemplateLibraryEntryByName("Reisekosten").getTemplateUID());
		assertEquals(new Date(4000000000000L), cache.getNewestTemplate());
		assertEquals(1, cache.getAllTemplateLibraryEntries().stream().filter(e -> entry.getTemplateUID().equals(e.getTemplateUID())).count());

		// Dropping the entry by name is expected to remove it under its UID as well.
		cache.dropTemplateLibraryEntry("Reisekosten");
		assertNull(cache.getTemplateLibraryEntryByUID(entry.getTemplateUID()));
	}

	@Test
	void outboxFollowsTheSendStates() throws Exception {
		String uid = UUID.randomUUID().toString();
		// Queued with the status not sent. The list for that status holds the document, and its
		// domain can be read back by UID.
		cache.addContentToOutbox("out.example", indexObject(uid, "out.example"), document(uid), DataCacheUtilities.SENDSTATUS_NOT_SEND);
		assertTrue(cache.getOutboxContent(DataCacheUtilities.SENDSTATUS_NOT_SEND).contains(uid));
		assertEquals("out.example", cache.getOutboxDomain(uid));
		assertEquals(uid, cache.getOutboxContent(uid).getElementsByTagName("ef:formUID").item(0).getTextContent());

		// While the document is being sent, it counts as being in the outbox but no longer appears
		// among the unsent ones.
		cache.setOutboxContentSent(uid, DataCacheUtilities.SENDSTATUS_SENDING);
		assertTrue(cache.isDocumentCurrentlyInOutbox(uid));
		assertFalse(cache.getOutboxContent(DataCacheUtilities.SENDSTATUS_NOT_SEND).contains(uid));
		// resetOutboxSendStatus is expected to turn a document that is being sent back into an
		// unsent one.
		cache.resetOutboxSendStatus();
		assertTrue(cache.getOutboxContent(DataCacheUtilities.SENDSTATUS_NOT_SEND).contains(uid));

		// After status 1 the document no longer counts as being in the outbox and is listed under
		// SENDSTATUS_SEND.
		cache.setOutboxContentSent(uid, 1);
		assertFalse(cache.isDocumentCurrentlyInOutbox(uid));
		assertEquals(uid, cache.getOutboxIndexObjects(DataCacheUtilities.SENDSTATUS_SEND).get(0).getFileName());

		String blocked = UUID.randomUUID().toString();
		cache.addContentToOutbox("out.example", indexObject(blocked, "out.example"), document(blocked), DataCacheUtilities.SENDSTATUS_NOT_SEND);
		// A blocked document stays out of the list of unsent documents, although it was queued as
		// not sent.
		cache.blockDocumentsInOutbox(new ArrayList<>(Arrays.asList(blocked)));
		assertFalse(cache.getOutboxContent(DataCacheUtilities.SENDSTATUS_NOT_SEND).contains(blocked));
	}

	@Test
	void favoriteFoldersAreReplacedPerUserAndDomain() throws Exception {
		FavoriteFolders favorites = new FavoriteFolders();
		favorites.setCN("anna");
		ObjectId first = new ObjectId();
		favorites.addFolder(first);
		favorites.addFolder(new ObjectId());
		// Saved per user (the CN) and domain. The second save replaces the stored list instead of
		// adding to it.
		cache.saveFavoriteFolders(favorites, "fav.example");
		assertEquals(2, cache.getFavoriteFolders("anna").getFavoriteFolders().size());

		favorites.removeFolder(first);
		cache.saveFavoriteFolders(favorites, "fav.example");
		assertEquals(favorites.getFavoriteFolders(), cache.getFavoriteFolders("anna").getFavoriteFolders());
		// An unknown user gives an empty list, not null.
		assertTrue(cache.getFavoriteFolders("nobody").getFavoriteFolders().isEmpty());
	}

	@Test
	void checkedOutDocumentsAndFolderContentsAreCached() throws Exception {
		String uid = UUID.randomUUID().toString();
		// Stored as checked out. The count of 1 holds because no other test in this class checks
		// out a document.
		cache.addIndexObjectToLocalCache("doc.example", indexObject(uid, "doc.example"), document(uid), DataCacheUtilities.CACHESTATUS_CHECKEDOUT);
		assertEquals(1, cache.getCheckedOutCount());
		assertEquals(uid, cache.getContentFromLocalCache(uid).getElementsByTagName("ef:formUID").item(0).getTextContent());

		ExsoFormContentIndexObject listed = indexObject(uid, "doc.example");
		listed.setDate(new Date(1500000000000L));
		// The folder listing is kept apart from the checked-out copy. Its last change for the
		// folder and domain is the date of the listed object.
		cache.persistContent("folder1", new ArrayList<>(Arrays.asList(listed)));
		assertEquals(1500000000000L, cache.getLastChange("folder1", "doc.example"));

		cache.setIndexObjectRead(uid, true);
		// Marking the document as read is expected to reach both the cached index object and the
		// folder listing.
		assertTrue(cache.getIndexObjectFromLocalCache(uid).getRead());
		assertTrue(cache.getContent("folder1").get(0).getRead());

		// Dropping the changed UID empties the folder listing, and the last change then falls back
		// to 0.
		cache.dropChangedContent("folder1", new ArrayList<>(Arrays.asList(uid)));
		assertTrue(cache.getContent("folder1").isEmpty());
		assertEquals(0L, cache.getLastChange("folder1", "doc.example"));

		cache.dropCheckedOutContent(uid);
		// The checked-out copy has to be removed separately from the folder listing.
		assertFalse(cache.existsContentInCache(uid));
	}

	/** A data source "kunden" with one text column of ten characters, cached with the rows given. */
	private static DataCacheStatusInfo cachedKunden(String... cachedNames) throws Exception {
		DBColumnDescriptor name = new DBColumnDescriptor();
		name.setName("name");
		name.setDataType(Types.VARCHAR);
		// Ten characters; failedRefillKeepsTheCachedRowsAndIsNotReportedAsDone feeds in a longer
		// source value to make the refill fail.
		name.setLength(10);
		Datasource datasource = new Datasource();
		datasource.setName("kunden");
		datasource.setQuery("select name from kunden");
		datasource.addItem(name);
		ArrayList<Object[]> rows = new ArrayList<>();
		for (String cachedName : cachedNames)
			rows.add(new Object[] { cachedName });
		datasource.setData(rows);
		String dataModelUID = UUID.randomUUID().toString();
		// Stores the given rows in the cache; the data is then cleared, so the status info carries
		// only the structure.
		cache.persistEmbeddedData(datasource, dataModelUID);
		datasource.setData(null);
		DataCacheStatusInfo statusInfo = new DataCacheStatusInfo();
		statusInfo.setDataModelUID(dataModelUID);
		statusInfo.setDatasourceName("kunden");
		statusInfo.setDatasource(datasource);
		statusInfo.setLastUpdate(new Date(0));
		return statusInfo;
	}

	private static List<String> cachedNames(DataCacheStatusInfo statusInfo) throws Exception {
		List<String> names = new ArrayList<>();
		try (Connection conn = cache.getDerbyConnection()) {
			// The schema is EF plus the data model UID with hyphens turned into underscores, so a
			// UID starting ab-cd gives EFab_cd; an unquoted SQL identifier cannot contain hyphens.
			ResultSet rs = conn.createStatement().executeQuery("select name from EF" + statusInfo.getDataModelUID().replace("-", "_") + ".kunden order by name");
			while (rs.next())
				names.add(rs.getString(1));
			// Ends the read transaction before the connection is closed, because Derby refuses to
			// close a connection while a transaction is still open.
			conn.rollback();
		}
		return names;
	}

	@Test
	void failedRefillKeepsTheCachedRowsAndIsNotReportedAsDone() throws Exception {
		// The source column takes 40 characters, so the third name fits the source but not the
		// ten-character cache column.
		try (Connection source = DriverManager.getConnection("jdbc:derby:memory:quelle;create=true")) {
			source.createStatement().execute("create table kunden (name varchar(40))");
			source.createStatement().execute("insert into kunden values ('Anna'), ('Bert'), ('Ein viel zu langer Kundenname')");
		}
		DataCacheStatusInfo statusInfo = cachedKunden("Alt1", "Alt2");
		DatabaseConnectionDescriptor connection = new DatabaseConnectionDescriptor();
		connection.setClassname("org.apache.derby.jdbc.EmbeddedDriver");
		connection.setURL("jdbc:derby:memory:quelle");
		statusInfo.getDatasource().setConnectionSet(connection);

		DatasourceUpdateThread updateThread = new DatasourceUpdateThread(statusInfo);
		try (Notices notices = new Notices()) {
			updateThread.run();
		}
		// The refill must not leave a partial result: the old rows remain and the progress stays
		// at 0.
		assertEquals(Arrays.asList("Alt1", "Alt2"), cachedNames(statusInfo));
		assertEquals(0, updateThread.getProgress());
	}

	@Test
	void remoteSourceThatCannotBeFetchedLeavesTheCacheAsItWas() throws Exception {
		int closedPort;
		// Port 0 picks a free port. Closing the socket at once leaves a port with nothing
		// listening, so the remote fetch fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		ExsoFlowServerInfo serverInfo = server("127.0.0.1", "remote.example");
		serverInfo.setPublicPort(String.valueOf(closedPort));
		ExsoFlowDomainProperties domainProperties = new ExsoFlowDomainProperties();
		domainProperties.setDomain("remote.example");
		domainProperties.setServerInfo(serverInfo);
		// The domain's server now points at that closed port, and the setting stays on the
		// ConnectivityManager instance.
		ConnectivityManager.getInstance().setDomainProperties(domainProperties);
		DataCacheStatusInfo statusInfo = cachedKunden("Alt1", "Alt2");
		statusInfo.getDatasource().setIsRemote(true);
		statusInfo.getDatasource().setExsoFlowDomain("remote.example");

		DatasourceUpdateThread updateThread = new DatasourceUpdateThread(statusInfo);
		try (Notices notices = new Notices()) {
			updateThread.run();
		}
		assertEquals(Arrays.asList("Alt1", "Alt2"), cachedNames(statusInfo));
		assertEquals(0, updateThread.getProgress());
	}

	/** A data source "termine" with a name, a time stamp and a number, read from the in-memory Derby database given; its cache is empty. */
	private static DataCacheStatusInfo cachedTermine(String source) throws Exception {
		Datasource datasource = new Datasource();
		datasource.setName("termine");
		datasource.setQuery("select name, termin, anzahl from termine");
		// Three columns in source order: text, time stamp and integer.
		String[] names = { "name", "termin", "anzahl" };
		int[] types = { Types.VARCHAR, Types.TIMESTAMP, Types.INTEGER };
		for (int i = 0; i < names.length; i++) {
			DBColumnDescriptor item = new DBColumnDescriptor();
			item.setName(names[i]);
			item.setDataType(types[i]);
			item.setLength(10);
			datasource.addItem(item);
		}
		DatabaseConnectionDescriptor connection = new DatabaseConnectionDescriptor();
		connection.setClassname("org.apache.derby.jdbc.EmbeddedDriver");
		connection.setURL("jdbc:derby:memory:" + source);
		datasource.setConnectionSet(connection);
		String dataModelUID = UUID.randomUUID().toString();
		// No data was set, so no rows are stored and the cache of this source starts empty.
		cache.persistEmbeddedData(datasource, dataModelUID);
		DataCacheStatusInfo statusInfo = new DataCacheStatusInfo();
		statusInfo.setDataModelUID(dataModelUID);
		statusInfo.setDatasourceName("termine");
		statusInfo.setDatasource(datasource);
		statusInfo.setLastUpdate(new Date(0));
		return statusInfo;
	}

	/** A source database with the table termine and the rows given as SQL values. */
	private static void termineSource(String source, String rows) throws Exception {
		// create=true makes Derby build the named in-memory database. Each test passes its own
		// name, so the tables do not collide.
		try (Connection conn = DriverManager.getConnection("jdbc:derby:memory:" + source + ";create=true")) {
			conn.createStatement().execute("create table termine (name varchar(10), termin timestamp, anzahl int)");
			conn.createStatement().execute("insert into termine values " + rows);
		}
	}

	private static List<List<Object>> cachedTermine(DataCacheStatusInfo statusInfo) throws Exception {
		List<List<Object>> rows = new ArrayList<>();
		try (Connection conn = cache.getDerbyConnection()) {
			// Uses the same schema naming as cachedNames. Ordering by name keeps the comparison
			// independent of the insert order.
			ResultSet rs = conn.createStatement().executeQuery("select name, termin, anzahl from EF" + statusInfo.getDataModelUID().replace("-", "_") + ".termine order by name");
			while (rs.next())
				rows.add(Arrays.asList(rs.getString(1), rs.getTimestamp(2), rs.getObject(3)));
			conn.rollback();
		}
		return rows;
	}

	/** Refills the cache with the row given, as if the document server had sent it. */
	private static void refillFromServer(DatasourceUpdateThread updateThread, DataCacheStatusInfo statusInfo, Object... row) throws Exception {
		Dataset dataset = new Dataset(statusInfo.getDatasource());
		dataset.addRow(new Vector<>(Arrays.asList(row)));
		// The remote refill is private, so it is reached by reflection and given the datasource
		// and a one-row dataset instead of data fetched from a server.
		Method refill = DatasourceUpdateThread.class.getDeclaredMethod("performFullUpdateOfRemoteDatasource", Datasource.class, Dataset.class);
		refill.setAccessible(true);
		try (Notices notices = new Notices()) {
			refill.invoke(updateThread, statusInfo.getDatasource(), dataset);
		}
	}

	private static DatasourceUpdateThread runUpdate(DataCacheStatusInfo statusInfo) {
		DatasourceUpdateThread updateThread = new DatasourceUpdateThread(statusInfo);
		try (Notices notices = new Notices()) {
			updateThread.run();
		}
		return updateThread;
	}

	@Test
	void remoteRowOfNullsIsCachedAsNulls() throws Exception {
		DataCacheStatusInfo statusInfo = cachedTermine("ohnequelle");
		DatasourceUpdateThread updateThread = new DatasourceUpdateThread(statusInfo);
		// The source database of this status info is never created; the refill only uses the rows
		// handed in. A row of three nulls is expected to be cached as three nulls, with progress
		// 100.
		refillFromServer(updateThread, statusInfo, null, null, null);
		assertEquals(Arrays.asList(Arrays.asList(null, null, null)), cachedTermine(statusInfo));
		assertEquals(100, updateThread.getProgress());
	}

	@Test
	void remoteSourceWithoutServerEndsTheUpdate() throws Exception {
		DataCacheStatusInfo statusInfo = cachedKunden("Alt1");
		statusInfo.getDatasource().setIsRemote(true);
		statusInfo.getDatasource().setExsoFlowDomain("unbekannt.example");
		DatasourceUpdateThread updateThread = runUpdate(statusInfo);
		// The data source's domain has no domain properties, so the update is expected to end with
		// the translated status text and keep the cached row.
		assertEquals(Translator.getInstance().translate("Keine Verbindungsdaten!"), updateThread.getStatus());
		assertEquals(Arrays.asList("Alt1"), cachedNames(statusInfo));
	}

	@Test
	void countOfAQueryWithFromBeforeItsFromClause() throws Exception {
		try (Connection source = DriverManager.getConnection("jdbc:derby:memory:quelle68;create=true")) {
			source.createStatement().execute("create table kunden (name varchar(10))");
			source.createStatement().execute("insert into kunden values ('Anna'), ('Bert')");
		}
		DataCacheStatusInfo statusInfo = cachedKunden("Alt1");
		// The query has a FROM inside a subselect, plus the alias name_from, before its own FROM
		// clause. The update is expected to reach 100 with both source rows, each carrying the
		// subselect's maximum name.
		statusInfo.getDatasource().setQuery("select (select max(name) from kunden) as name_from from kunden");
		DatabaseConnectionDescriptor connection = new DatabaseConnectionDescriptor();
		connection.setClassname("org.apache.derby.jdbc.EmbeddedDriver");
		connection.setURL("jdbc:derby:memory:quelle68");
		statusInfo.getDatasource().setConnectionSet(connection);
		DatasourceUpdateThread updateThread = runUpdate(statusInfo);
		assertEquals(Arrays.asList("Bert", "Bert"), cachedNames(statusInfo));
		assertEquals(100, updateThread.getProgress());
	}

	@Test
	void nullNumberOfTheSourceIsCachedAsNull() throws Exception {
		termineSource("quelle65", "('Anna', null, null)");
		DataCacheStatusInfo statusInfo = cachedTermine("quelle65");
		runUpdate(statusInfo);
		// A null time stamp and a null number come back as null, not as zero or some other
		// default.
		assertEquals(Arrays.asList(Arrays.asList("Anna", null, null)), cachedTermine(statusInfo));
	}

	@Test
	void timeOfDayIsCached() throws Exception {
		termineSource("quelle61", "('Anna', '2026-03-02 10:30:00', 1)");
		DataCacheStatusInfo statusInfo = cachedTermine("quelle61");
		Timestamp termin = Timestamp.valueOf("2026-03-02 10:30:00");
		DatasourceUpdateThread updateThread = runUpdate(statusInfo);
		// The time of day survives, and the integer column is read back as a Long.
		assertEquals(Arrays.asList(Arrays.asList("Anna", termin, 1L)), cachedTermine(statusInfo));
		// A server row carries a java.util.Date and an Integer. The refill is expected to store
		// the same time stamp, and 2 as a Long.
		refillFromServer(updateThread, statusInfo, "Bert", new Date(termin.getTime()), 2);
		assertEquals(Arrays.asList(Arrays.asList("Bert", termin, 2L)), cachedTermine(statusInfo));
	}
}
