/*
 * Drives the database browser frame and its preview panel against the database that the
 * JdbcTestDatabase extension provides. The browser test selects schema SA and table KUNDE in lists
 * found by their element type, then reads the columns and the preview grid. The preview tests give
 * the panel a connection, start a query on the event thread and poll until rows arrive and the
 * default cursor is back.
 */
package com.jaltelio.jdbcmanager.visibleComponents.DatabaseBrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DBSchemaDescriptor;
import com.jaltelio.jdbcmanager.DBTableDescriptor;
import com.jaltelio.jdbcmanager.JdbcTestDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.Timeout;

@ExtendWith(JdbcTestDatabase.class)
@Timeout(120)
class DatabaseBrowserFrameTest {

	@Test
	void browserListsSchemasTablesAndColumnsAndPreviewsTheRows() throws Exception {
		DatabaseBrowserFrame frame = new DatabaseBrowserFrame(JdbcTestDatabase.descriptor());
		frame.refresh();

		JList<?> schemas = list(frame, DBSchemaDescriptor.class);
		assertTrue(names(schemas.getModel()).contains("SA"));
		// Selecting a schema is expected to fill the table list at once, since list throws when no
		// list holds DBTableDescriptor elements yet.
		schemas.setSelectedIndex(names(schemas.getModel()).indexOf("SA"));
		JList<?> tables = list(frame, DBTableDescriptor.class);
		assertTrue(names(tables.getModel()).contains("KUNDE"));
		tables.setSelectedIndex(names(tables.getModel()).indexOf("KUNDE"));
		assertEquals(List.of("ID", "NAME", "ORT"), names(list(frame, DBColumnDescriptor.class).getModel()));

		JTable preview = components(frame, JTable.class).get(0);
		// Rows reach the preview after the query runs, so the test polls until the three KUNDE
		// rows are there.
		while (preview.getRowCount() < 3) {
			Thread.sleep(100);
		}
		// Row 1 is the second row; columns 1 and 2 are NAME and ORT in the order checked above.
		assertEquals("Schulz", preview.getModel().getValueAt(1, 1));
		assertEquals("Köln", preview.getModel().getValueAt(1, 2));
		frame.dispose();
	}

	@Test
	void previewAddsItsRowsOnTheEventThread() throws Exception {
		DatabasePreviewPanel preview = new DatabasePreviewPanel();
		// The listener appends on the event thread while this thread reads the size, so the list
		// must allow concurrent access.
		List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
		try (Connection conn = JdbcTestDatabase.connect()) {
			preview.setConnection(conn);
			// Registering the listener in the same event-thread task as the query means no row
			// insertion posted to the event thread can run before it.
			SwingUtilities.invokeAndWait(() -> {
				preview.executeQuery("KUNDE", "select ID, NAME, ORT from SA.KUNDE", false);
				components(preview, JTable.class).get(0).getModel()
						.addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
			});
			// Waiting inside try keeps the connection open until all three row events have arrived
			// and the cursor is reset.
			while (onEventThread.size() < 3 || preview.getCursor().getType() != Cursor.DEFAULT_CURSOR) {
				Thread.sleep(100);
			}
		}
		assertEquals(List.of(true, true, true), onEventThread);
	}

	@Test
	void previewOfASelectAllShowsEveryColumn() throws Exception {
		DatabasePreviewPanel preview = new DatabasePreviewPanel();
		JTable table = components(preview, JTable.class).get(0);
		try (Connection conn = JdbcTestDatabase.connect()) {
			preview.setConnection(conn);
			SwingUtilities.invokeAndWait(() -> preview.executeQuery("KUNDE", "select * from SA.KUNDE", false));
			while (table.getRowCount() < 3 || preview.getCursor().getType() != Cursor.DEFAULT_CURSOR) {
				Thread.sleep(100);
			}
		}
		assertEquals(3, table.getColumnCount());
		assertEquals("Köln", table.getModel().getValueAt(1, 2));
	}

	@Test
	void previewShowsABigintAboveTheIntRange() throws Exception {
		DatabasePreviewPanel preview = new DatabasePreviewPanel();
		JTable table = components(preview, JTable.class).get(0);
		try (Connection conn = JdbcTestDatabase.connect()) {
			conn.createStatement().execute("create table KONTO (NR bigint, INHABER varchar(20))");
			// 9876543210 exceeds Integer.MAX_VALUE (2147483647), so an int could not hold it;
			// String.valueOf compares the text whatever number type the model holds.
			conn.createStatement().execute("insert into KONTO values (9876543210, 'Meier')");
			preview.setConnection(conn);
			SwingUtilities.invokeAndWait(() -> preview.executeQuery("KONTO", "select NR, INHABER from SA.KONTO", false));
			// At most 300 waits of 100 ms, about 30 seconds, so KONTO is still dropped when no row
			// appears and the assertions report the failure.
			for (int i = 0; i < 300 && table.getRowCount() < 1; i++) {
				Thread.sleep(100);
			}
			conn.createStatement().execute("drop table KONTO");
		}
		assertEquals(1, table.getRowCount());
		assertEquals("9876543210", String.valueOf(table.getModel().getValueAt(0, 0)));
	}

	private static JList<?> list(Container container, Class<?> elementType) {
		for (JList<?> list : components(container, JList.class)) {
			// A list is recognised by the type of its first element, so empty lists never match.
			if (list.getModel().getSize() > 0 && elementType.isInstance(list.getModel().getElementAt(0))) {
				return list;
			}
		}
		throw new AssertionError("no list of " + elementType.getSimpleName());
	}

	private static List<String> names(ListModel<?> model) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < model.getSize(); i++) {
			Object element = model.getElementAt(i);
			if (element instanceof DBSchemaDescriptor) names.add(((DBSchemaDescriptor) element).getName());
			if (element instanceof DBTableDescriptor) names.add(((DBTableDescriptor) element).getName());
			if (element instanceof DBColumnDescriptor) names.add(((DBColumnDescriptor) element).getName());
		}
		return names;
	}

	/**
	 * Depth-first: each component is checked before its children, so get(0) is the first match in
	 * that order.
	 */
	private static <T> List<T> components(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof Container) found.addAll(components((Container) component, type));
		}
		return found;
	}
}
