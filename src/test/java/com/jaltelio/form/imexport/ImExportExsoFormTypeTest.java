/*
 * Tests two import and export paths. In the first, a target form's data model is turned into a
 * mapping through ImExportExsoFormType and ImExportDataModel, and exportData fills target-shaped
 * XML from another form's data, including a repeated group. In the second, a UTF-8 XML file is
 * embedded in a PDF and extracted with PDFAttachmentExtractor by main, run in a child JVM whose
 * default charset is Latin-1.
 */
package com.jaltelio.form.imexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.model.datamodel.Datagroup;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ImExportExsoFormTypeTest {

	/** Content with a field name and the rows of the group pos (field text). */
	private static Document content(String root, String group, String name, String... rows) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// The name and the group rows sit under ef:formdata/ef:version/<root>, with the same
		// nesting for the target-shaped and the source document.
		Element version = (Element) document.appendChild(document.createElement("ef:formdata")).appendChild(document.createElement("ef:version"));
		Element data = (Element) version.appendChild(document.createElement(root));
		data.appendChild(document.createElement("name")).setTextContent(name);
		for (String row : rows) {
			// Each row adds one group element with a text child, so the number of rows passed sets
			// how often the group repeats.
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

		// The fields of the target data model become the root entry of the mapping definition,
		// whose entries are then found by their dotted names.
		ImExportExsoFormType transform = new ImExportExsoFormType("Auftrag", target);
		ImExportDataModel definition = new ImExportDataModel();
		definition.setImExportType(transform);
		definition.setRootEntry(transform.getFields());
		// Each target entry is tied to a field of the other form by its form field ID:
		// auftrag.name to angebot.name, the group zeile to pos, and zeile.text to pos.text.
		definition.findEntryByName("auftrag.name").setFormFieldID("angebot.name");
		ImExportDataEntry rows = definition.findEntryByName("zeile");
		rows.setFormFieldID("pos");
		// Marked repeatable, so the single empty zeile row of the target-shaped document is
		// expected to become one row per pos row of the source, here two.
		rows.setRepeatable(true);
		definition.findEntryByName("zeile.text").setFormFieldID("pos.text");

		// The second document has the target's shape, with an empty name and one empty row; the
		// third holds the values to copy.
		Document result = (Document) definition.exportData(definition, content("auftrag", "zeile", "", ""),
				content("angebot", "pos", "Meier", "Tisch", "Stuhl"));
		assertEquals("Meier", result.getElementsByTagName("name").item(0).getTextContent());
		assertEquals(2, result.getElementsByTagName("zeile").getLength());
		assertEquals("Stuhl", result.getElementsByTagName("text").item(1).getTextContent());
		// The transform is expected to report the UID of the target template it was built from.
		assertEquals("3f2c1f0e-1c2d-4e5f-8a9b-0c1d2e3f4a5b", transform.getTemplateUID());
	}

	/** Reads the XML attachment of the PDF args[0] into the file args[1] (UTF-8). */
	public static void main(String[] args) throws Exception {
		// Entry point of the child process started by the UTF-8 test. The XML is written as UTF-8,
		// so the parent can compare it whatever this JVM's default charset is.
		String xml = new PDFAttachmentExtractor().extract(Files.readAllBytes(Path.of(args[0])));
		Files.write(Path.of(args[1]), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** As on a system whose default charset is Latin-1 (Windows: Cp1252). */
	@Test
	void utf8XmlAttachmentIsReadAsUtf8OnALatin1System() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rechnung><kunde>Jürgen Müller</kunde><ort>Köln</ort></rechnung>";
		Path folder = Files.createTempDirectory("anhang");
		Path pdf = folder.resolve("rechnung.pdf");
		PDDocument document = new PDDocument();
		document.addPage(new PDPage());
		// The size set on the embedded file is the UTF-8 byte count, which is larger than the
		// character count because of the umlauts.
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		PDEmbeddedFile embeddedFile = new PDEmbeddedFile(document, new ByteArrayInputStream(bytes));
		embeddedFile.setSubtype("text/xml");
		embeddedFile.setSize(bytes.length);
		PDComplexFileSpecification fileSpecification = new PDComplexFileSpecification();
		fileSpecification.setFile("rechnung.xml");
		fileSpecification.setEmbeddedFile(embeddedFile);
		PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
		// The attachment is entered under its file name in the embedded-files name tree of the
		// document catalog.
		tree.setNames(Collections.singletonMap("rechnung.xml", fileSpecification));
		PDDocumentNameDictionary names = new PDDocumentNameDictionary(document.getDocumentCatalog());
		names.setEmbeddedFiles(tree);
		document.getDocumentCatalog().setNames(names);
		document.save(pdf.toFile());
		document.close();

		Path read = folder.resolve("gelesen.xml");
		// A separate JVM is needed because file.encoding only takes effect at start-up. The child
		// reuses this JVM's java binary and class path and runs main above.
		Process reader = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1",
				"-cp", System.getProperty("java.class.path"), ImExportExsoFormTypeTest.class.getName(), pdf.toString(), read.toString())
				.inheritIO().start();
		// The test fails instead of hanging if the child does not finish within 60 seconds; a
		// non-zero exit value means main failed, for example by throwing.
		assertTrue(reader.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, reader.exitValue());
		// Files.readString decodes as UTF-8, so the umlauts only match if the child read the
		// attachment as UTF-8 rather than with its Latin-1 default.
		assertEquals(xml, Files.readString(read).trim());
	}
}
