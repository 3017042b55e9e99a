/*
 * Tests for the lookup window and the variables list against a Derby database held in memory.
 * useEmbeddedDatabase creates and fills the database, then installs it as the ConnectionManager's
 * pool. Each test later resets that pool to null so the next test does not reuse it. The window is
 * filled from a query with ? parameters bound by name, and its table model is a SortDecorator. The
 * tests read the selected cell after sorting as text and as numbers, and they drive the key mode
 * of VariablesList through its modal lookup window.
 */
package com.jaltelio.swingx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.jdbcmanager.ConnectionManager;

import java.awt.Window;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource;
import org.junit.jupiter.api.Test;

public class JLookupWindowTest {

    /** an in-memory Derby database, filled by the statements, as the ConnectionManager's embedded pool */
    public static void useEmbeddedDatabase(String name, String... statements) throws Exception {
        // The "memory:" prefix keeps the database in RAM, and "create" makes Derby create it on
        // the first connection.
        EmbeddedConnectionPoolDataSource dataSource = new EmbeddedConnectionPoolDataSource();
        dataSource.setDatabaseName("memory:" + name);
        dataSource.setCreateDatabase("create");
        // The statements run in the given order on one connection. That connection is closed
        // before the data source is handed on, so the data must already be committed for the pool
        // to see it.
        try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
            for (String statement : statements)
                st.executeUpdate(statement);
        }
        ConnectionManager.setEmbeddedPooledDatasource(dataSource);
    }

    @Test
    void lookupFillsByParameterAndReturnsTheChosenRowAlsoWhenSorted() throws Exception {
        // Four rows, three of them in Bonn, so the parameter must filter out Schulz.
        useEmbeddedDatabase("lookuptest",
                "create table PERSONEN (NAME varchar(40), ORT varchar(40), NUMMER integer)",
                "insert into PERSONEN values ('Meier', 'Bonn', 9), ('Albers', 'Bonn', 10), "
                        + "('Zander', 'Bonn', 100), ('Schulz', 'Köln', 5)");

        // The window and its table are built and used on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            JLookupWindow window = new JLookupWindow(null, "Auswahl", false,
                    "select NAME, NUMMER from PERSONEN where ORT = ? order by NAME");
            window.addParameterValue("ORT", "Bonn");
            window.fill();
            JTable table = (JTable) JCalendarWindowTest.find(window.getContentPane(),
                    c -> c instanceof JTable && ((JTable) c).getModel() instanceof SortDecorator);
            // Only the three Bonn rows arrive, sorted by NAME: Albers, Meier, Zander.
            assertEquals(3, table.getRowCount());
            // Column 1 shows NAME and column 2 shows NUMMER, so row 1 of the name order is Meier.
            table.setRowSelectionInterval(1, 1);
            assertEquals("Meier", window.getSelectedValue(1));

            SortDecorator decorator = (SortDecorator) table.getModel();
            // After a descending sort on the names the order is Zander, Meier, Albers. The
            // selected row 0 must then report the sorted row, not the row loaded first.
            decorator.sortDown(1);
            table.setRowSelectionInterval(0, 0);
            assertEquals("Zander", window.getSelectedValue(1));
            // as text "10" comes first, as a number "9"
            decorator.sortUp(2);
            assertEquals("10", window.getSelectedValue(2));
            // A numeric ascending sort gives 9, 10, 100, so row 0 is Meier with 9.
            decorator.sortUpNum(2);
            assertEquals("Meier", window.getSelectedValue(1));
            // A numeric descending sort gives 100, 10, 9.
            decorator.sortDownNum(2);
            assertEquals("100", window.getSelectedValue(2));
            window.dispose();
        });
        // Resets the pool so no later test runs against this database.
        ConnectionManager.setEmbeddedPooledDatasource(null);
    }

    @Test
    void lookupOnATableWhoseNameHoldsOrderGetsItsParameterRow() throws Exception {
        // The table name ORDERS contains the word "order", and the query writes it in lower case.
        useEmbeddedDatabase("lookupordertest", "create table ORDERS (NR integer, KUNDE varchar(40))",
                "insert into ORDERS values (7, 'Meier'), (8, 'Schulz')");

        SwingUtilities.invokeAndWait(() -> {
            JLookupWindow window = new JLookupWindow(null, "Auswahl", false,
                    "select KUNDE, NR from orders where NR = ?");
            window.addParameterValue("NR", "8");
            window.fill();
            JTable table = (JTable) JCalendarWindowTest.find(window.getContentPane(),
                    c -> c instanceof JTable && ((JTable) c).getModel() instanceof SortDecorator);
            // Only NR 8 matches the parameter, so a single row with Schulz must arrive.
            assertEquals(1, table.getRowCount());
            table.setRowSelectionInterval(0, 0);
            assertEquals("Schulz", window.getSelectedValue(1));
            window.dispose();
        });
        ConnectionManager.setEmbeddedPooledDatasource(null);
    }

    @Test
    void variablesListInKeyModeTakesTheShownValuesOfTheCheckedRows() throws Exception {
        useEmbeddedDatabase("variableslisttest", "create table ORTE (NR integer, NAME varchar(40))",
                "insert into ORTE values (1, 'Bonn'), (2, 'Köln'), (3, 'Essen')");
        VariablesList list = new VariablesList();
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            list.setLookupQuery("select NR, NAME from ORTE order by NR");
            // In this mode the first column is the key and the second the shown value. The test
            // expects the shown NAME values back, not the NR keys.
            list.setLookupMode(VariablesList.LOOKUP_MODE_FIRST_KEY_SECOND_VALUE);
            frame.add(list);
            frame.pack();
            frame.setVisible(true);
        });
        // the lookup window is modal, so the lookup runs later on the event thread
        SwingUtilities.invokeLater(list::lookup);
        JLookupWindow window = null;
        // Polls up to 100 times at 100 ms, so about ten seconds, for a showing JLookupWindow. If
        // none appears, window stays null and the next step fails.
        for (int i = 0; i < 100 && window == null; i++) {
            Thread.sleep(100);
            for (Window shown : Window.getWindows())
                if (shown instanceof JLookupWindow && shown.isShowing()) window = (JLookupWindow) shown;
        }
        // An effectively final copy, so the lambda below can use it.
        JLookupWindow lookup = window;
        SwingUtilities.invokeAndWait(() -> {
            JTable table = (JTable) JCalendarWindowTest.find(lookup.getContentPane(),
                    c -> c instanceof JTable && ((JTable) c).getModel() instanceof SortDecorator);
            // Column 0 holds the check boxes. Rows 0 and 2, in NR order, are Bonn and Essen.
            table.getModel().setValueAt(Boolean.TRUE, 0, 0);
            table.getModel().setValueAt(Boolean.TRUE, 2, 0);
            table.setRowSelectionInterval(2, 2);
            ((JButton) JCalendarWindowTest.find(lookup.getContentPane(),
                    c -> c instanceof JButton && "Auswahl übernehmen (Alt + n)".equals(((JButton) c).getToolTipText()))).doClick();
        });
        // A second invokeAndWait runs only after the events queued by the click, so the list
        // already holds the result.
        SwingUtilities.invokeAndWait(() -> {
            // The content is copied into an ArrayList so it compares element by element with
            // List.of.
            assertEquals(List.of("Bonn", "Essen"), new ArrayList<Object>(list.getContent()));
            frame.dispose();
        });
        ConnectionManager.setEmbeddedPooledDatasource(null);
    }
}
