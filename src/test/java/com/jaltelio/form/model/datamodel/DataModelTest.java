/*
 * Builds a root with two groups that each hold a field called "name", and checks that
 * findEntryByName resolves a "group.field" reference to the field in the named group. assertSame
 * demands the very instance, so a lookup by field name alone would return the wrong object for one
 * of the two references.
 */
package com.jaltelio.form.model.datamodel;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * Fields found by their "group.field" reference in a data model with two groups.
 */
class DataModelTest {

	@Test
	void fieldIsFoundInTheNamedGroupOnly() throws Exception {
		// formdata { kunde { name }, lieferant { name } }
		Datagroup root = new Datagroup();
		root.setName("formdata");
		Datagroup kunde = new Datagroup();
		kunde.setName("kunde");
		Datafield kundeName = new Datafield();
		kundeName.setName("name");
		// Besides being added to the group, the field is given its group's name.
		kundeName.setDatagroup("kunde");
		kunde.addEntry(kundeName);
		Datagroup lieferant = new Datagroup();
		lieferant.setName("lieferant");
		Datafield lieferantName = new Datafield();
		lieferantName.setName("name");
		lieferantName.setDatagroup("lieferant");
		lieferant.addEntry(lieferantName);
		root.addEntry(kunde);
		root.addEntry(lieferant);
		DataModel dataModel = new DataModel();
		dataModel.setRootEntry(root);

		// assertSame passes only for the identical object; an equal copy would fail.
		assertSame(kundeName, dataModel.findEntryByName("kunde.name"));
		assertSame(lieferantName, dataModel.findEntryByName("lieferant.name"));
	}
}
