/*
 * Opens LookupDialog, TabletLookupDialog and RecipientsLookupDialog and checks which row or text
 * each returns once the user confirms. It also checks how LookupDialog treats its key column and
 * its zoom. customers builds a two-column datasource, rows fills a Dataset from it, and chosenRow
 * reads back the row at the dialog's selected index. The Ui helpers drive the dialogs, and
 * user.home points at a temporary folder for the class.
 */
package com.jaltelio.form.view.lookup;

import static com.jaltelio.form.view.dialog.Ui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.ValueSet;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The lookups that a form element opens: the row chosen in the dialog is what the element gets back.
 */
@Timeout(60)
class LookupDialogsTest {

	@BeforeAll
	static void freshHome() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
	}

	/**
	 * id is a number and the primary key, and name is a string. They are added in that order, so
	 * each row is id, then name.
	 */
	private static Datasource customers() {
		Datasource datasource = new Datasource();
		datasource.setName("kunden");
		DBColumnDescriptor id = new DBColumnDescriptor();
		id.setName("id");
		id.setDataTypeForValidatedTextField(DBColumnDescriptor.TYPE_NUMBER);
		id.setPrimaryKey(true);
		datasource.addItem(id);
		DBColumnDescriptor name = new DBColumnDescriptor();
		name.setName("name");
		name.setDataTypeForValidatedTextField(DBColumnDescriptor.TYPE_STRING);
		datasource.addItem(name);
		return datasource;
	}

	/**
	 * Ids are 1-based positions: "Meier", "Schulze", "Weber" become (1, Meier), (2, Schulze), (3,
	 * Weber).
	 */
	private static Dataset rows(Datasource datasource, String... names) {
		Dataset dataset = new Dataset(datasource);
		for (int i = 0; i < names.length; i++) {
			Vector<Object> row = new Vector<Object>();
			row.add(Integer.valueOf(i + 1));
			row.add(names[i]);
			dataset.addRow(row);
		}
		return dataset;
	}

	private static void pressEnter(JTable table) {
		// Only a KEY_PRESSED event is sent, carrying VK_ENTER and '\n'; no typed or released event
		// follows.
		table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
	}

	private static Dataset chosenRow(BasicLookupDialog dialog) {
		// getRow gives a Dataset for the selected index, and next is called on it before any
		// getter reads a column. Each call builds a new one, so chosenRow is called once per
		// assertion.
		Dataset chosen = dialog.getDataset().getRow(dialog.getSelectedRow());
		chosen.next();
		return chosen;
	}

	@Test
	void lookupReturnsTheRowChosenWithEnter() throws Exception {
		Datasource datasource = customers();
		LookupDialog dialog = new LookupDialog(new JFrame(), "Auswahl", true, datasource);
		dialog.setDataset(rows(datasource, "Meier", "Schulze", "Weber"));
		JTable table = find(dialog, DatasetTable.class).get(0);
		// the key column is hidden
		assertEquals(1, table.getColumnCount());
		showAndDo(dialog, () -> {
			// Row index 1 is Schulze, whose id is 2.
			table.setRowSelectionInterval(1, 1);
			pressEnter(table);
		});
		assertTrue(dialog.getOk());
		assertEquals("Schulze", chosenRow(dialog).getString("name"));
		assertEquals(2, chosenRow(dialog).getInt("id"));
	}

	@Test
	void keyColumnStaysHiddenAndNameShownAfterTheDatasetIsSetAgain() throws Exception {
		Datasource datasource = customers();
		LookupDialog dialog = new LookupDialog(new JFrame(), "Auswahl", true, datasource);
		dialog.setDataset(rows(datasource, "Meier", "Schulze"));
		// The second dataset replaces the first. The checks below expect the key column hidden
		// again and the name column kept.
		dialog.setDataset(rows(datasource, "Weber"));
		JTable table = find(dialog, DatasetTable.class).get(0);
		assertEquals(1, table.getColumnCount());
		assertEquals("name", table.getColumnName(0));
		dialog.dispose();
	}

	@Test
	void tabletLookupReturnsTheRowConfirmedWithOk() throws Exception {
		Datasource datasource = customers();
		TabletLookupDialog dialog = new TabletLookupDialog(new JFrame(), "Auswahl", true, datasource, new ValueSet());
		dialog.setDataset(rows(datasource, "Meier", "Schulze", "Weber"));
		JTable table = find(dialog, DatasetTable.class).get(0);
		showAndDo(dialog, () -> {
			// Index 2 is Weber; the tablet dialog takes the choice with Ok instead of Enter.
			table.setRowSelectionInterval(2, 2);
			click(dialog, "Ok");
		});
		assertTrue(dialog.getOk());
		assertEquals("Weber", chosenRow(dialog).getString("name"));
	}

	@Test
	void recipientsLookupReturnsTheSelectionOnlyOnOk() throws Exception {
		RecipientsLookupDialog dialog = new RecipientsLookupDialog(new JFrame(), "", true);
		dialog.setSelectedEntities("Meier; Vertrieb");
		// Both dialogs get the same text. After Abbrechen only getOk is checked; after Ok the text
		// must come back unchanged.
		showAndDo(dialog, () -> click(dialog, "Abbrechen"));
		assertFalse(dialog.getOk());

		RecipientsLookupDialog okDialog = new RecipientsLookupDialog(new JFrame(), "", true);
		okDialog.setSelectedEntities("Meier; Vertrieb");
		showAndDo(okDialog, () -> click(okDialog, "Ok"));
		assertTrue(okDialog.getOk());
		assertEquals("Meier; Vertrieb", okDialog.getSelectedEntities());
	}

	@Test
	void lookupZoomedBackToHundredPercentHasItsPackedSize() throws Exception {
		Datasource datasource = customers();
		LookupDialog dialog = new LookupDialog(new JFrame(), "Auswahl", true, datasource);
		java.awt.Dimension packed = dialog.getSize();
		dialog.setZoomFactor(150);
		// Setting 150 twice must not compound: with a packed width of 400, the width afterwards is
		// 600, not 900.
		dialog.setZoomFactor(150);
		assertEquals(packed.width * 150 / 100, dialog.getWidth());
		dialog.setZoomFactor(100);
		// Back at 100, the size must equal the packed size exactly, in both width and height.
		assertEquals(packed, dialog.getSize());
		dialog.dispose();
	}
}
