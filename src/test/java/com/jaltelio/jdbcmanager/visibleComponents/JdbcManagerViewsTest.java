/*
 * Exercises three views against the shared test database: the connection panel saves its settings
 * as XML and restores them, the script dialog runs statements and writes a protocol, and the delta
 * manager creates or extends tables from a descriptor. A script run is awaited by counting
 * protocol entries whose message is the finish text, since the run can end after the click
 * returns. Each test that creates a table drops it again.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DBTableDefinitionDelta;
import com.jaltelio.jdbcmanager.DBTableDescriptor;
import com.jaltelio.jdbcmanager.JdbcConnectionSet;
import com.jaltelio.jdbcmanager.JdbcTestDatabase;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.jdbcmanager.XMLConverter;
import com.jaltelio.swingx.ProtocolEntry;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jdom.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.Timeout;

@ExtendWith(JdbcTestDatabase.class)
@Timeout(120)
class JdbcManagerViewsTest {

	@Test
	void connectionSetIsSavedWithEncryptedPasswordAndConnectsWhenLoaded() throws Exception {
		ConnectionPanel panel = new ConnectionPanel();
		panel.clearConnectionInfo();
		// doClick fires the radio button's action listeners as a user click would, before the
		// fields are filled.
		panel.jRB_Specific.doClick();
		panel.jCB_Conn.setSelectedItem(JdbcTestDatabase.TYPE);
		panel.jTF_DB.setText(JdbcTestDatabase.dbPath);
		panel.jTF_Login.setText("sa");
		panel.jPwF.setText("geheim");
		String saved = XMLConverter.jdom2string(panel.getConnectionInfo(), false);
		// The saved XML must not hold the password in plain text, yet the reloaded panel shows it
		// again, so it is stored in a reversible form.
		assertFalse(saved.contains("geheim"));

		Document loaded = XMLConverter.string2jdom(saved);
		ConnectionPanel shown = new ConnectionPanel();
		shown.setConnectionInfo(loaded);
		assertEquals("geheim", new String(shown.jPwF.getPassword()));
		// A connection built only from the loaded document must reach the test database, whose
		// KUNDE table holds three rows.
		try (Connection conn = new JdbcConnectionSet(loaded).getConnection()) {
			assertEquals(3, count(conn, "select count(*) from KUNDE"));
			conn.rollback();
		}
	}

	@Test
	void scriptRunsEachStatementReportsFailuresAndCommits() throws Exception {
		SkriptExecutionDialog dialog = new SkriptExecutionDialog(null, "Skript", false);
		dialog.jCB_ProtocolLevel.setSelected(true);
		// The third statement puts 'x' into the integer column NR and fails; the statements after
		// it must still run.
		dialog.setSkript("create table ARTIKEL (NR integer, BEZ varchar(20));\n"
				+ "insert into ARTIKEL values (1, 'Schraube');\n"
				+ "insert into ARTIKEL values ('x', 'Fehler');\n"
				+ "insert into ARTIKEL values (2, 'Mutter');");
		dialog.jB_Go.doClick();
		while (dialog.protocolModel.isEmpty()
				|| !"Ausführung beendet.".equals(((ProtocolEntry) dialog.protocolModel.lastElement()).getMessage())) {
			Thread.sleep(100);
		}
		List<Boolean> errors = new ArrayList<Boolean>();
		for (Object entry : dialog.protocolModel.toArray()) {
			errors.add(((ProtocolEntry) entry).getError());
		}
		// Six protocol entries are expected, with only the fourth marked as an error.
		assertEquals(List.of(false, false, false, true, false, false), errors);
		assertFalse(dialog.getSuccess());
		try (Connection conn = JdbcTestDatabase.connect()) {
			// NR 1 plus NR 2 gives 3: both good inserts were committed and are visible on a fresh
			// connection, while the failed one added nothing.
			assertEquals(3, count(conn, "select sum(NR) from ARTIKEL"));
			conn.createStatement().execute("drop table ARTIKEL");
		}
	}

	@Test
	void secondScriptRunTakesTheUserAndProtocolChosenForIt() throws Exception {
		try (Connection conn = JdbcTestDatabase.connect()) {
			conn.createStatement().execute("create table BEARBEITER (NAME varchar(20))");
		}
		SkriptExecutionDialog dialog = new SkriptExecutionDialog(null, "Skript", false);
		// ':USER' stands inside quotes, and the run is expected to replace it with the chosen user
		// name.
		dialog.setSkript("insert into BEARBEITER values (':USER');");
		dialog.jRB_OtherUser.setSelected(true);
		dialog.jTF_User.setText("GAST");
		dialog.jCB_ProtocolLevel.setSelected(true);
		run(dialog);
		dialog.jRB_CurrentUser.setSelected(true);
		dialog.jCB_ProtocolLevel.setSelected(false);
		// The protocol length before the second run marks where its output would begin; with the
		// protocol level off nothing may be appended.
		int nProtocolLength = dialog.getProtocol().length();
		run(dialog);

		assertEquals("", dialog.getProtocol().substring(nProtocolLength));
		try (Connection conn = JdbcTestDatabase.connect()) {
			// Exactly one row named sa shows that the second run took the current login instead of
			// GAST from the first run.
			assertEquals(1, count(conn, "select count(*) from BEARBEITER where NAME = 'sa'"));
			conn.createStatement().execute("drop table BEARBEITER");
		}
	}

	@Test
	void scriptRunShowsItsProgressOnTheEventThread() throws Exception {
		SkriptExecutionDialog dialog = new SkriptExecutionDialog(null, "Skript", false);
		dialog.setSkript("update KUNDE set ORT = ORT where ID = 1;");
		List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
		// All three listeners note whether they were called on the event thread; the test expects
		// no call from another thread.
		dialog.protocolModel.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
			public void intervalRemoved(ListDataEvent e) {}
			public void contentsChanged(ListDataEvent e) {}
		});
		dialog.progressBar.addChangeListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		dialog.jB_Go.addPropertyChangeListener("enabled", e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		run(dialog);

		assertFalse(onEventThread.contains(false));
	}

	/** Klickt "ausführen" wie der Benutzer und wartet, bis der Lauf beendet ist. */
	private static void run(SkriptExecutionDialog dialog) throws Exception {
		// Waiting for one more finish entry than now present works even when earlier runs of the
		// same dialog left finish entries in the model.
		int nFinished = finished(dialog) + 1;
		// invokeAndWait puts the click on the event thread, as a real user click would be.
		SwingUtilities.invokeAndWait(dialog.jB_Go::doClick);
		while (finished(dialog) < nFinished) {
			Thread.sleep(100);
		}
	}

	private static int finished(SkriptExecutionDialog dialog) {
		int nFinished = 0;
		for (Object entry : dialog.protocolModel.toArray()) {
			if ("Ausführung beendet.".equals(((ProtocolEntry) entry).getMessage())) nFinished++;
		}
		return nFinished;
	}

	@Test
	void deltaManagerAddsTheColumnsOnlyTheDefinitionHasToTheTable() throws Exception {
		MetaDataManager metaManager = new MetaDataManager();
		DBTableDescriptor existing;
		try (Connection conn = JdbcTestDatabase.connect()) {
			conn.createStatement().execute("create table LIEFERANT (ID integer not null, NAME varchar(40))");
			existing = metaManager.getTableDescriptor(conn, "SA", "LIEFERANT", false);
		}
		// The definition starts from the read table's XML form and gains a nullable EMAIL
		// varchar(60), so the delta has exactly that one difference.
		DBTableDescriptor definition = new DBTableDescriptor(existing.toXML());
		definition.addColumn(column("EMAIL", Types.VARCHAR, 60, true));

		DBTableDefinitionDelta delta = new DBTableDefinitionDelta(definition, existing);
		assertEquals(1, delta.getNumberOfDifferences());
		// The new column is expected among the names only the first argument, the definition, has.
		assertTrue(delta.getNamesFirstOnly()[0].contains("EMAIL varchar(60)"));

		DeltaManagerDialog dialog = new DeltaManagerDialog(null, "Tabellen anlegen/erweitern", false);
		dialog.setTableDefinitionDelta(delta);
		// executeChanges on the selected panel alters the table; EMAIL is expected after the
		// existing ID and NAME.
		dialog.getSelectedPanel().executeChanges();
		try (Connection conn = JdbcTestDatabase.connect()) {
			DBTableDescriptor altered = metaManager.getTableDescriptor(conn, "SA", "LIEFERANT", false);
			assertEquals(List.of("ID", "NAME", "EMAIL"), columnNames(altered));
			conn.createStatement().execute("drop table LIEFERANT");
		}
	}

	@Test
	void deltaManagerCreatesATableThatDoesNotExistYet() throws Exception {
		DBTableDescriptor definition = new DBTableDescriptor();
		definition.setName("LAGER");
		definition.addColumn(column("NR", Types.INTEGER, 0, false));
		definition.addColumn(column("BEZ", Types.VARCHAR, 30, true));

		DeltaManagerDialog dialog = new DeltaManagerDialog(null, "Tabellen anlegen/erweitern", false);
		// With a descriptor for a table that does not exist, the dialog is expected to create it;
		// the insert and count then prove the table and both columns exist.
		dialog.setTableDescriptor(definition);
		dialog.getSelectedPanel().executeChanges();
		try (Connection conn = JdbcTestDatabase.connect()) {
			conn.createStatement().execute("insert into LAGER values (1, 'Halle 1')");
			assertEquals(1, count(conn, "select count(*) from LAGER where BEZ = 'Halle 1'"));
			conn.createStatement().execute("drop table LAGER");
		}
	}

	private static DBColumnDescriptor column(String name, int type, int length, boolean nullable) {
		DBColumnDescriptor column = new DBColumnDescriptor();
		column.setName(name);
		column.setDataType(type);
		column.setLength(length);
		column.setNullable(nullable);
		return column;
	}

	/**
	 * Reads the first column of the first row, so the query must return a row; getInt also serves
	 * sums, such as 3 for ARTIKEL.
	 */
	private static int count(Connection conn, String query) throws Exception {
		try (ResultSet rs = conn.createStatement().executeQuery(query)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static List<String> columnNames(DBTableDescriptor table) {
		List<String> names = new ArrayList<String>();
		for (DBColumnDescriptor column : table.getColumns(false)) {
			names.add(column.getName());
		}
		return names;
	}
}
