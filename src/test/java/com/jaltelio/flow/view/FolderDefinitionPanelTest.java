/*
 * Checks that FolderDefinitionPanel takes the public flag from each folder object set on it, and
 * that the folder it returns carries that flag.
 */
package com.jaltelio.flow.view;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.model.workflow.ExsoFormFolderObject;

import javax.swing.SwingUtilities;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

class FolderDefinitionPanelTest {

	@Test
	void publicFlagIsLoadedWithTheFolder() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FolderDefinitionPanel panel = new FolderDefinitionPanel();
			panel.setFolderObject(folder("Personal", false));
			assertFalse(panel.getFolderObject().getPublic());

			// Loading a second folder on the same panel must switch the flag from false to true,
			// so a flag left over from the first load would fail this check.
			panel.setFolderObject(folder("Rechnungen", true));
			assertTrue(panel.getFolderObject().getPublic());
		});
	}

	/**
	 * Each folder gets a new ObjectId, a name and the public flag.
	 */
	private static ExsoFormFolderObject folder(String name, boolean isPublic) {
		ExsoFormFolderObject folder = new ExsoFormFolderObject();
		folder.set_id(new ObjectId());
		folder.setFolderName(name);
		folder.setPublic(isPublic);
		return folder;
	}
}
