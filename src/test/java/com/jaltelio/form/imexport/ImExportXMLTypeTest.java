package com.jaltelio.form.imexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ImExportXMLTypeTest {

	@TempDir
	Path folder;

	/** Form content with the fields nummer and waehrung below the data root formdata. */
	private static Document content(String nummer, String waehrung) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element version = (Element) document.appendChild(document.createElement("ef:formdata")).appendChild(document.createElement("ef:version"));
		Element data = (Element) version.appendChild(document.createElement("formdata"));
		data.appendChild(document.createElement("nummer")).setTextContent(nummer);
		data.appendChild(document.createElement("waehrung")).setTextContent(waehrung);
		return document;
	}

	@Test
	void dataExportedToXmlIsImportedBack() throws Exception {
		ImExportXMLType xmlType = new ImExportXMLType();
		ImExportDataModel definition = new ImExportDataModel();
		definition.setImExportType(xmlType);
		ImExportDataEntry root = xmlType.getFields();
		ImExportXMLEntry invoice = new ImExportXMLEntry("rechnung", 1);
		ImExportXMLEntry number = new ImExportXMLEntry("nummer", 0);
		number.setFormFieldID("formdata.nummer");
		ImExportXMLEntry currency = new ImExportXMLEntry("waehrung", ImExportDataEntry.TYPE_ATTRIBUTE);
		currency.setFormFieldID("formdata.waehrung");
		invoice.addEntry(number);
		invoice.addEntry(currency);
		root.addEntry(invoice);
		definition.setRootEntry(root);

		File file = folder.resolve("rechnung.xml").toFile();
		definition.exportData(definition, file, content("R-17", "EUR"));
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(xml.contains("<rechnung waehrung=\"EUR\">"), xml);

		Document imported = definition.importData(definition, file, content("", ""));
		assertEquals("R-17", imported.getElementsByTagName("nummer").item(0).getTextContent());
		assertEquals("EUR", imported.getElementsByTagName("waehrung").item(0).getTextContent());
	}
}
