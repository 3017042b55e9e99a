package com.jaltelio.flow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.model.SignatureInfo;

import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XMLUtilitiesTest {

	private static final String EF = "http://www.exso.de/exsoform/2010/format";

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
		// File order is second, first, current, while "second" has the later signature date, so
		// the expected "second" shows the choice goes by date, not by position.
		addVersion(form, "second", new Date(1500000000000L));
		addVersion(form, "first", new Date(1400000000000L));
		// The version without a signature is the current one.
		addVersion(form, "current", null);

		XMLUtilities xmlUtilities = XMLUtilities.getInstance();
		// Each getter returns a document of its own whose root is the chosen ef:version element.
		assertEquals("second", xmlUtilities.getLastSignedVersion(form).getDocumentElement().getAttribute("status"));
		assertEquals("current", xmlUtilities.getCurrentVersion(form).getDocumentElement().getAttribute("status"));
		String current = xmlUtilities.currentVersionToString(form);
		// The string keeps the ef: prefix and the status attribute.
		assertTrue(current.contains("<ef:version") && current.contains("status=\"current\""), current);
	}
}
