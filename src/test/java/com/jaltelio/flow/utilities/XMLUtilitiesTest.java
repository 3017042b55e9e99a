/*
 * Tests XMLUtilities on form documents. It picks the last signed and the current version out of a
 * formdata root and serialises the current version. It also fills a Dataset from version XML whose
 * decimal values use either a dot or a comma as separator.
 */
package com.jaltelio.flow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.jdbcmanager.Datasource;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XMLUtilitiesTest {

	private static final String EF = "http://www.exso.de/exsoform/2010/format";

	/**
	 * Appends a version element with the given status. It gets a serialised SignatureInfo child
	 * only when a date is given; a null date leaves the version unsigned.
	 */
	private void addVersion(Document form, String status, Date signed) throws Exception {
		Element eVersion = form.createElementNS(EF, "ef:version");
		eVersion.setAttribute("status", status);
		if (signed != null) {
			SignatureInfo signatureInfo = new SignatureInfo();
			signatureInfo.setName("Anna Maier");
			signatureInfo.setDate(signed);
			Element eSignature = new XStreamUtilities().convertObjectToElement(signatureInfo);
			form.adoptNode(eSignature);
			eVersion.appendChild(eSignature);
		}
		form.getDocumentElement().appendChild(eVersion);
	}

	@Test
	void versionsAreTakenOutOfTheFormFile() throws Exception {
		Document form = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		form.appendChild(form.createElementNS(EF, "ef:formdata"));
		// The versions are appended as second, first, then current. The expected last signed
		// version is "second", whose date is the larger number, even though it comes first in the
		// document. The unsigned last one is expected as the current version.
		addVersion(form, "second", new Date(1500000000000L));
		addVersion(form, "first", new Date(1400000000000L));
		addVersion(form, "current", null);

		XMLUtilities xmlUtilities = XMLUtilities.getInstance();
		assertEquals("second", xmlUtilities.getLastSignedVersion(form).getDocumentElement().getAttribute("status"));
		assertEquals("current", xmlUtilities.getCurrentVersion(form).getDocumentElement().getAttribute("status"));
		// The serialised current version must keep the ef prefix on its element and carry its
		// status.
		String current = xmlUtilities.currentVersionToString(form);
		assertTrue(current.contains("<ef:version") && current.contains("status=\"current\""), current);
	}

	@Test
	void decimalValuesKeepTheirSeparators() throws Exception {
		// The one BigDecimal datafield becomes the column descriptor of a datasource named
		// "posten", the same name as the row elements in the XML below.
		Datafield betrag = new Datafield("betrag");
		betrag.setDataType(Datafield.TYPE_BIGDECIMAL);
		Datasource datasource = new Datasource();
		datasource.setName("posten");
		datasource.addItem(XMLUtilities.getInstance().convertDatafieldToColumnDescriptor(betrag).get(0));
		Dataset dataset = new Dataset(datasource);
		// Each value becomes one posten row, and the expected array below lists what each should
		// parse to. "1.234,56" has the dot before the comma, so the dot groups thousands and gives
		// 1234.56. "1,234.56" is the reverse and gives the same. "1.234" alone gives 1234, while
		// "12.50" and "1234.5678" keep the dot as decimal point.
		String[] values = {"1.234,56", "1,5", "1.234", "12.50", "1,234.56", "1234.5678"};
		StringBuilder xml = new StringBuilder("<version>");
		for (String value : values)
			xml.append("<posten>\n<betrag>").append(value).append("</betrag>\n</posten>");
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(xml.append("</version>").toString().getBytes(StandardCharsets.UTF_8)));

		XMLUtilities.getInstance().fillDataset(dataset, document);
		String[] expected = {"1234.56", "1.5", "1234", "12.50", "1234.56", "1234.5678"};
		for (int i = 0; i < expected.length; i++) {
			dataset.next();
			BigDecimal value = dataset.getBigDecimal("betrag");
			// compareTo ignores scale, so 12.50 matches however many decimal places the parsed
			// value keeps.
			assertEquals(0, new BigDecimal(expected[i]).compareTo(value), values[i] + " gave " + value);
		}
	}
}
