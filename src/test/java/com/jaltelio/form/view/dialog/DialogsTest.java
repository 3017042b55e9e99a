/*
 * Drives five dialogs of the package (AutographDialog, KeyBoardDialog, DatafieldSelectDialog,
 * IndexObjectComparisonDialog and FavoritesDialog) through the Ui helpers find, click and
 * showAndDo. After each run the test checks the dialog's getters, or, for the keyboard, the text
 * of the field it was given. Each test builds its own dialog and input. The only shared state is
 * the user.home property, set once for the class, under which the favourites folder is made. Where
 * a test opens Notices, its texts are compared with the messages the dialog is expected to show.
 */
package com.jaltelio.form.view.dialog;

import static com.jaltelio.form.view.dialog.Ui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.flow.utilities.IndexObjectComparator;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.model.datamodel.Datagroup;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.swingx.common.CanvasPanel;

import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class DialogsTest {

	@BeforeAll
	static void freshHome() throws Exception {
		// Runs once before any test of the class, and the property stays changed for the rest of
		// the JVM run, not only for this class.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
	}

	@Test
	void autographIsDrawnWithTheMouse() throws Exception {
		// 1x0 with x of 2 or more: a signature that needs no memo
		AutographDialog dialog = new AutographDialog(new JFrame(), "Unterschrift", true, 120, null);
		// The canvas is looked up before the dialog is shown, so the lambda can send events to it
		// directly.
		CanvasPanel canvas = find(dialog, CanvasPanel.class).get(0);
		showAndDo(dialog, () -> {
			// A press, 25 drags and a release with button 1 make one stroke. x runs from 60 to 300
			// in steps of 10 and y is 50 + x / 4, so the first drag is at (60, 65) and the last at
			// (300, 125), where the release happens.
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 50, 50, 1, false, MouseEvent.BUTTON1));
			for (int x = 60; x <= 300; x += 10) {
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, 50 + x / 4, 1, false, MouseEvent.BUTTON1));
			}
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 300, 125, 1, false, MouseEvent.BUTTON1));
			click(dialog, "Ok");
		});
		assertTrue(dialog.getOk());
		BufferedImage image = dialog.getImage();
		assertNotNull(image);
		int inkPixels = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int rgb = image.getRGB(x, y);
				// Counts pixels whose blue channel is above 100 and whose red channel is below
				// 100. Pure blue 0x0000ff counts; white 0xffffff does not, because its red is 255.
				if ((rgb & 0xff) > 100 && ((rgb >> 16) & 0xff) < 100) {
					inkPixels++;
				}
			}
		}
		// An image with no blue strokes fails here, and the message reports the count found.
		assertTrue(inkPixels > 100, "blue strokes in the signature: " + inkPixels);
	}

	@Test
	void rejectionWithoutReasonIsRefused() throws Exception {
		try (Notices notices = new Notices()) {
			// 1x0: returned for rework, which needs a reason in the memo
			AutographDialog dialog = new AutographDialog(new JFrame(), "Unterschrift", true, 110, null);
			showAndDo(dialog, () -> {
				click(dialog, "Ok");
				// The dialog is still showing after Ok, which is the refusal; it is then disposed
				// by hand to close it.
				assertTrue(dialog.isShowing());
				dialog.dispose();
			});
			assertFalse(dialog.getOk());
			// The list must hold this one message and nothing else.
			assertEquals(List.of("Wenn Sie einen Vorgang zurückverweisen oder ablehnen müssen Sie einen Grund angeben."), notices.texts);
		}
	}

	@Test
	void onScreenKeyboardTypesIntoTheField() throws Exception {
		JTextField field = new JTextField("Ma");
		KeyBoardDialog dialog = new KeyBoardDialog(new JFrame(), "Tastatur", true, field);
		showAndDo(dialog, () -> {
			// The "x" button adds its letter after the existing "Ma". After Ok the field must read
			// "Max" and the dialog must no longer be showing.
			click(dialog, "x");
			click(dialog, "Ok");
		});
		assertEquals("Max", field.getText());
		assertFalse(dialog.isShowing());
	}

	@Test
	void datafieldIsSelectedFromTheDataModel() throws Exception {
		DataModel dataModel = new DataModel();
		// The fields go in as kunde, then betrag, so index 1 of the dialog's list is betrag.
		dataModel.setRootEntry(new Datagroup());
		for (String name : new String[] { "kunde", "betrag" }) {
			Datafield datafield = new Datafield();
			datafield.setName(name);
			dataModel.addDatafield(datafield);
		}
		DatafieldSelectDialog dialog = new DatafieldSelectDialog(null, "Datenfeld", true);
		dialog.setDataModel(dataModel);
		showAndDo(dialog, () -> {
			find(dialog, JList.class).get(0).setSelectedIndex(1);
			click(dialog, "Ok");
		});
		assertTrue(dialog.getOk());
		assertEquals("betrag", dialog.getSelectedDatafield().getName());
	}

	/**
	 * Builds a comparator from two separate index objects, one set as local and one as server.
	 * Both carry only the given name as their file name; nothing else is set on either.
	 */
	private static IndexObjectComparator newerOnServer(String formUID) {
		IndexObjectComparator comparator = new IndexObjectComparator();
		for (boolean local : new boolean[] { true, false }) {
			ExsoFormContentIndexObject indexObject = new ExsoFormContentIndexObject();
			indexObject.setFileName(formUID);
			if (local) {
				comparator.setLocalIndexObject(indexObject);
			} else {
				comparator.setServerIndexObject(indexObject);
			}
		}
		return comparator;
	}

	@Test
	void formsNotToBeSentOverTheServerVersionAreBlocked() throws Exception {
		IndexObjectComparisonDialog dialog = new IndexObjectComparisonDialog(new JFrame(), "Vergleich", true);
		dialog.addIndexObjectComparator(newerOnServer("form-1"));
		dialog.addIndexObjectComparator(newerOnServer("form-2"));
		showAndDo(dialog, () -> {
			// Only the first comparator panel gets the "Senden" click. The assertion expects
			// form-1 to be absent from the block list and form-2, left untouched, to be the only
			// UID returned.
			click(find(dialog, IndexObjectComparatorPanel.class).get(0), "Senden");
			click(dialog, "Ok");
		});
		assertTrue(dialog.getOk());
		assertEquals(List.of("form-2"), dialog.getFormUIDsToBlock());
	}

	@Test
	void favouriteIsChosenFromTheFavouritesFolder() throws Exception {
		EXSOSystemFunctions.createUserHomeSubFolder("favorites");
		// System.nanoTime makes the file name differ between runs, so a file left from another run
		// is not the one selected.
		File favourite = new File(EXSOSystemFunctions.getUserHomeSubFolder("favorites"), "angebot-" + System.nanoTime() + ".efc");
		favourite.createNewFile();
		FavoritesDialog dialog = new FavoritesDialog(new JFrame(), "Favoriten", true, FavoritesDialog.FAVORITES_SAVEACTION);
		showAndDo(dialog, () -> {
			// setSelectedValue matches the plain file name, so the list is expected to hold names
			// without a folder; false means the list is not scrolled to the entry.
			find(dialog, JList.class).get(0).setSelectedValue(favourite.getName(), false);
			click(dialog, "Ok");
		});
		assertTrue(dialog.getOk());
		assertEquals(favourite.getName(), dialog.getFilename());
		// This line is reached only when every assertion passed; otherwise the file stays in the
		// temporary home.
		favourite.delete();
	}
}
