/*
 * Loads two embedded rows into an EmbeddedDataPanel and reads them back with getData, checking
 * that text, null, Long and BigDecimal cells come back unchanged. The panel is built and filled on
 * the Swing event thread while the default locale is German, and the checks run afterwards on the
 * test thread.
 */
package com.jaltelio.form.view.templateproperties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The embedded data of a data source as the panel shows it: what is loaded is saved again unchanged.
 */
@Timeout(60)
class EmbeddedDataPanelTest {

	@BeforeAll
	static void freshHome() throws Exception {
		// Points user.home at a new temporary folder, so anything written below the home folder
		// during the test lands there.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
	}

	/**
	 * Builds a column with only a name and a type; the three columns set up below give each row
	 * the layout string, number, BigDecimal.
	 */
	private static DBColumnDescriptor column(String name, int type) {
		DBColumnDescriptor column = new DBColumnDescriptor();
		column.setName(name);
		column.setDataTypeForValidatedTextField(type);
		return column;
	}

	@Test
	void loadedRowsAreSavedUnchanged() throws Exception {
		Datasource datasource = new Datasource();
		datasource.setName("artikel");
		datasource.setIsEmbedded(true);
		datasource.addItem(column("name", DBColumnDescriptor.TYPE_STRING));
		datasource.addItem(column("anzahl", DBColumnDescriptor.TYPE_NUMBER));
		datasource.addItem(column("preis", DBColumnDescriptor.TYPE_BIGDECIMAL));
		ArrayList<Object[]> data = new ArrayList<Object[]>();
		// Each row has one cell per column, in column order; the first row leaves the number empty
		// and the second row leaves the text empty.
		data.add(new Object[] { "Schraube", null, new BigDecimal("1234.50") });
		data.add(new Object[] { null, Long.valueOf(3), new BigDecimal("0.75") });
		// Sized for exactly two rows: List.toArray fills this array only if the list fits, and
		// returns a new one otherwise, which would leave these slots null.
		Object[][] saved = new Object[2][];
		Locale locale = Locale.getDefault();
		// In the German format 1234.50 is written 1.234,50 with a comma for decimals, so the large
		// price also exercises the grouping separator.
		Locale.setDefault(Locale.GERMANY);
		try {
			// Swing components are built and used on the event thread; invokeAndWait blocks until
			// the block has run, so saved is filled before the checks.
			SwingUtilities.invokeAndWait(() -> {
				EmbeddedDataPanel panel = new EmbeddedDataPanel(null);
				panel.setDatasource(datasource);
				panel.setData(data);
				panel.getData().toArray(saved);
			});
		}
		finally {
			// Restores the previous default in finally so later tests in the same JVM do not run
			// under the German locale, even when the panel throws.
			Locale.setDefault(locale);
		}
		assertEquals("Schraube", saved[0][0]);
		assertNull(saved[0][1]);
		// compareTo ignores scale, so 1234.5 would pass as well; only the numeric value is
		// checked, not the number of decimals.
		assertEquals(0, new BigDecimal("1234.50").compareTo((BigDecimal) saved[0][2]));
		assertNull(saved[1][0]);
		assertEquals(Long.valueOf(3), saved[1][1]);
		assertEquals(0, new BigDecimal("0.75").compareTo((BigDecimal) saved[1][2]));
	}
}
