package com.jaltelio.form.imexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.model.datamodel.Datagroup;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ImExportExsoFormTypeTest {

	/** Content with a field name and the rows of the group pos (field text). */
	private static Document content(String root, String group, String name, String... rows) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element version = (Element) document.appendChild(document.createElement("ef:formdata")).appendChild(document.createElement("ef:version"));
		Element data = (Element) version.appendChild(document.createElement(root));
		data.appendChild(document.createElement("name")).setTextContent(name);
		for (String row : rows) {
			// Every row gets its own group element, so repeated rows are siblings under the root.
			data.appendChild(document.createElement(group)).appendChild(document.createElement("text")).setTextContent(row);
		}
		return document;
	}

	@Test
	void transformCopiesFieldsAndRepeatedGroupsIntoTheOtherForm() throws Exception {
		Datagroup root = new Datagroup();
		root.setName("auftrag");
		Datafield name = new Datafield();
		name.setName("name");
		root.addEntry(name);
		Datagroup group = new Datagroup();
		group.setName("zeile");
		Datafield text = new Datafield();
		text.setName("text");
		group.addEntry(text);
		root.addEntry(group);
		DataModel dataModel = new DataModel();
		dataModel.setRootEntry(root);
		FormTemplate target = new FormTemplate();
		target.setTemplateUID("3f2c1f0e-1c2d-4e5f-8a9b-0c1d2e3f4a5b");
		target.setDataModel(dataModel);

		ImExportExsoFormType transform = new ImExportExsoFormType("Auftrag", target);
		ImExportDataModel definition = new ImExportDataModel();
		definition.setImExportType(transform);
		definition.setRootEntry(transform.getFields());
		// Each target entry names the source path it takes its value from, here angebot.name for
		// auftrag.name.
		definition.findEntryByName("auftrag.name").setFormFieldID("angebot.name");
		ImExportDataEntry rows = definition.findEntryByName("zeile");
		rows.setFormFieldID("pos");
		// Repeatable makes the group copied once per source row.
		rows.setRepeatable(true);
		definition.findEntryByName("zeile.text").setFormFieldID("pos.text");

		// The target content starts with one empty zeile row; the result has two, so the row count
		// follows the source, not the target.
		Document result = (Document) definition.exportData(definition, content("auftrag", "zeile", "", ""),
				content("angebot", "pos", "Meier", "Tisch", "Stuhl"));
		assertEquals("Meier", result.getElementsByTagName("name").item(0).getTextContent());
		assertEquals(2, result.getElementsByTagName("zeile").getLength());
		// item(1) is the second row, so the source order of the rows is kept.
		assertEquals("Stuhl", result.getElementsByTagName("text").item(1).getTextContent());
		// The transform reports the UID of the target template it was built with.
		assertEquals("3f2c1f0e-1c2d-4e5f-8a9b-0c1d2e3f4a5b", transform.getTemplateUID());
	}
}
