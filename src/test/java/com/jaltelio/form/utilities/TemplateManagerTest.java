/*
 * Checks that a form template built in memory comes back unchanged after TemplateManager saves and
 * reloads it, that each save registers it in the TemplateLibrary under its UID and its title, and
 * that FormTemplateChecker reports an element left without a data field. Every test builds its own
 * template through template(), whose random title and data model UID keep it apart from entries
 * that other tests left in the shared library singleton. Before any test runs, user.home is moved
 * to a fresh temporary directory and the forms subfolder is created under it.
 */
package com.jaltelio.form.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.LabelFormTemplateElement;
import com.jaltelio.form.model.TextFieldFormTemplateElement;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.model.datamodel.Datagroup;
import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemplateManagerTest {

	/**
	 * JUnit creates a new temporary directory for each test, so the template files written here
	 * never clash between tests.
	 */
	@TempDir
	Path folder;

	@BeforeAll
	static void freshHome() throws Exception {
		// The property has to be set before getUserHomeSubFolder is called on the next line, so
		// that the forms folder is derived from the temporary home.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Files.createDirectories(Path.of(EXSOSystemFunctions.getUserHomeSubFolder("forms")));
	}

	/**
	 * Only X and Y are set; any other placement property keeps its default.
	 */
	private static ElementPositionProperties position(int x, int y) {
		ElementPositionProperties position = new ElementPositionProperties();
		position.setPositionX(x);
		position.setPositionY(y);
		return position;
	}

	/** A template with a label and a text field bound to the field antrag.von of its data model. */
	static FormTemplate template() throws Exception {
		FormTemplate template = new FormTemplate();
		// The random suffix makes each title unique, so a lookup by title in the second test
		// cannot hit a template from another test.
		template.setTitle("Urlaubsantrag " + UUID.randomUUID());
		// The minor version 3 set here is the value the library entry must report in the first
		// test.
		template.setVersion(1, 3);

		// The tree is formdata > antrag > von, and the dotted reference "antrag.von" below names
		// the group and then the field.
		Datagroup root = new Datagroup();
		root.setName("formdata");
		Datagroup group = new Datagroup();
		group.setName("antrag");
		Datafield field = new Datafield();
		field.setName("von");
		field.setDatagroup("antrag");
		group.addEntry(field);
		root.addEntry(group);
		DataModel dataModel = new DataModel();
		dataModel.setUID(UUID.randomUUID());
		dataModel.setRootEntry(root);
		template.setDataModel(dataModel);

		FormTemplatePart part = new FormTemplatePart();
		part.addTemplateElement(new LabelFormTemplateElement(), position(0, 0));
		TextFieldFormTemplateElement textField = new TextFieldFormTemplateElement();
		// The existing references are cleared first, so the text field ends up bound to exactly
		// the one field added next.
		textField.removeAllDatafieldReferences();
		textField.addDatafieldReference("antrag.von");
		textField.setPropertyValue("label", "Urlaub von");
		// Placed second, the text field is element index 1 of the part, which the tests read back
		// by that index.
		part.addTemplateElement(textField, position(0, 1));
		template.addTemplatePart(part);
		return template;
	}

	@Test
	void savedTemplateLoadsBackWithElementsAndDataModel() throws Exception {
		FormTemplate template = template();
		File file = folder.resolve("urlaub.efd").toFile();
		// The save also records the template in the TemplateLibrary, which the last two assertions
		// inspect.
		TemplateManager.getInstance().saveFormTemplate(template, file);
		// saved a second time, as the designer saves again; the file stays
		TemplateManager.getInstance().saveFormTemplate(template, file);

		FormTemplate loaded = TemplateManager.getInstance().loadTemplate(file);
		assertEquals(template.getTitle(), loaded.getTitle());
		assertEquals(template.getTemplateUID(), loaded.getTemplateUID());
		// Two elements, the label and the text field, in the order they were added.
		assertEquals(2, loaded.getTemplateParts().get(0).getElements().size());
		assertEquals("Urlaub von", loaded.getTemplateParts().get(0).getElements().get(1).getTemplateElement().getPropertyValue("label"));
		assertEquals("von", loaded.getDataModel().findEntryByName("antrag.von").getName());
		assertEquals(template.getDataModel().getUID(), loaded.getDataModel().getUID());

		// The entry is looked up by the template's UID and must hold the absolute path of the
		// saved file.
		TemplateLibraryEntry entry = TemplateLibrary.getInstance().getEntryByUID(UUID.fromString(template.getTemplateUID()));
		assertEquals(file.getAbsolutePath(), entry.getFilename());
		assertEquals(3, entry.getMinorVersion());
	}

	@Test
	void newTemplateWithTheTitleOfAnotherTakesOverItsLibraryEntry() throws Exception {
		FormTemplate first = template();
		TemplateManager.getInstance().saveFormTemplate(first, folder.resolve("alt.efd").toFile());
		// The second template gets its own template and data model UIDs; only its title is copied
		// from the first.
		FormTemplate second = template();
		second.setTitle(first.getTitle());
		File file = folder.resolve("neu.efd").toFile();
		TemplateManager.getInstance().saveFormTemplate(second, file);

		// A lookup by the shared title now gives the file, template UID and data model UID of the
		// second template.
		TemplateLibraryEntry entry = TemplateLibrary.getInstance().getEntry(first.getTitle());
		assertEquals(file.getAbsolutePath(), entry.getFilename());
		assertEquals(second.getTemplateUID(), entry.getTemplateUID().toString());
		assertEquals(second.getDataModel().getUID(), entry.getDataModelUID());
	}

	@Test
	void checkerReportsAnElementWithoutDatafield() throws Exception {
		FormTemplate template = template();
		// The checker is created once and run twice, so the second check sees the element as it is
		// after the change.
		FormTemplateChecker checker = new FormTemplateChecker(template);
		assertTrue(checker.check());

		// Once its reference is removed, the text field is named in the result by its element type
		// and its label, and the line ends in CRLF.
		template.getTemplateParts().get(0).getElements().get(1).getTemplateElement().removeAllDatafieldReferences();
		assertFalse(checker.check());
		assertEquals("Kein Datenfeld zugeordnet im Element textfield ('Urlaub von')\r\n", checker.getCheckResult().toString());
	}
}
