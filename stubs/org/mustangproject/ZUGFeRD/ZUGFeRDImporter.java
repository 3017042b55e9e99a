/*
 * Stand-in for the ZUGFeRD library (org.mustangproject.ZUGFeRD, 1.x line, not served for PDFBox 1.8):
 * own code written from the callers (form.fo.ZugFerdWriter, form.imexport.ImExportZUGFeRDType and
 * ImExportXMLType); ZUGFeRDExporter writes the ZUGFeRD 1.0 invoice XML and embeds it with PDFBox 1.8,
 * ZUGFeRDImporter reads it back out of a PDF.
 */
package org.mustangproject.ZUGFeRD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.common.COSObjectable;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.w3c.dom.Document;

/** Liest das eingebettete ZUGFeRD-Rechnungs-XML aus einem PDF */
public class ZUGFeRDImporter {

	private byte[] rawXML = null;

	/** sucht unter den eingebetteten Dateien des PDF die Rechnung (ZUGFeRD-invoice.xml) */
	public void extract(String pdfFilename) throws IOException {
		rawXML = null;
		PDDocument doc = PDDocument.load(pdfFilename);
		try {
			PDDocumentNameDictionary names = doc.getDocumentCatalog().getNames();
			if (names != null && names.getEmbeddedFiles() != null) {
				Map<String, COSObjectable> files = new TreeMap<String, COSObjectable>();
				collectNames(names.getEmbeddedFiles(), files);
				for (Map.Entry<String, COSObjectable> file : files.entrySet()) {
					if (file.getKey().equalsIgnoreCase(ZUGFeRDExporter.FILE_NAME) && file.getValue() instanceof PDComplexFileSpecification) {
						rawXML = ((PDComplexFileSpecification) file.getValue()).getEmbeddedFile().getByteArray();
					}
				}
			}
		} finally {
			doc.close();
		}
	}

	/** true, wenn extract eine Rechnung gefunden hat */
	public boolean canParse() {
		return rawXML != null;
	}

	/** prüft, dass die gefundene Datei eine ZUGFeRD-Rechnung (CrossIndustryDocument) ist */
	public void parse() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document invoice = factory.newDocumentBuilder().parse(new ByteArrayInputStream(rawXML));
		if (!"CrossIndustryDocument".equals(invoice.getDocumentElement().getLocalName())) {
			throw new Exception("Die eingebettete Datei ist keine ZUGFeRD-Rechnung: " + invoice.getDocumentElement().getNodeName());
		}
	}

	public byte[] getRawXML() {
		return rawXML;
	}

	/** sammelt die Einträge eines Namensbaums mit allen Unterknoten */
	static void collectNames(PDNameTreeNode node, Map<String, COSObjectable> names) throws IOException {
		if (node.getNames() != null) {
			names.putAll(node.getNames());
		}
		List<PDNameTreeNode> kids = node.getKids();
		if (kids != null) {
			for (PDNameTreeNode kid : kids) {
				collectNames(kid, names);
			}
		}
	}
}
