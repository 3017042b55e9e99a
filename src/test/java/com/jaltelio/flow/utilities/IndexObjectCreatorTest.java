/*
 * Tests IndexObjectCreator.createIndexObject against form documents built here. signedForm uses
 * ExsoCertificateUtils in a temporary folder to create certificate data and a local certificate,
 * reads the matching private key back from the JKS file, signs a single version element and copies
 * it into a formdata root. Each test then adds or changes elements and checks the index object's
 * fields: form type, last editor, workflow status, version history, involved instances, workflow
 * step counts, and whether the version signature still verifies.
 */
package com.jaltelio.flow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class IndexObjectCreatorTest {

	/**
	 * Namespace given to every element built in these tests, always with the ef prefix.
	 */
	private static final String EF = "http://www.exso.de/exsoform/2010/format";

	/**
	 * JUnit gives each test a fresh folder, so the certificate and key files of one test are not
	 * seen by another.
	 */
	@TempDir
	Path folder;

	/** A form file with one version that is signed the way ContentManager.signVersion signs it. */
	private Document signedForm(SignatureInfo signatureInfo) throws Exception {
		// The utilities get the temporary folder with a trailing separator. The private key is
		// read back below from a file in that folder, named after the cleaned common name.
		ExsoCertificateUtils certificateUtils = new ExsoCertificateUtils(folder.toString() + File.separator);
		CertificateData certificateData = certificateUtils.getCACertificateData();
		X509Certificate certificate = certificateUtils.createLocalCertificate(certificateData);
		String alias = ExsoCertificateUtils.createCleanedCommonName(certificateData.getEmployee().getCN());
		// The CA certificate string serves as the password both for loading the store and for
		// reading the key entry under the same alias.
		KeyStore keyStore = KeyStore.getInstance("JKS");
		char[] password = certificateUtils.getCacertificate().toCharArray();
		try (FileInputStream in = new FileInputStream(folder.resolve(alias + ".privatekey").toFile())) {
			keyStore.load(in, password);
		}
		PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, password);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// The version is built as a document of its own and signed alone. The form only receives a
		// clone, and that clone is taken after signing.
		Document version = factory.newDocumentBuilder().newDocument();
		Element eVersion = version.createElementNS(EF, "ef:version");
		version.appendChild(eVersion);
		// The status attribute holds the signature's state UID as text.
		eVersion.setAttribute("status", signatureInfo.getStateUID().toString());
		eVersion.setAttribute("step", "1");
		// The serialised SignatureInfo belongs to a different document, so it must be adopted
		// first; appending a node owned by another document is rejected by DOM.
		Element eSignature = new XStreamUtilities().convertObjectToElement(signatureInfo);
		version.adoptNode(eSignature);
		eVersion.appendChild(eSignature);
		CertificateUtilities.getInstance().signDocument(version, certificate, privateKey);

		Document form = factory.newDocumentBuilder().newDocument();
		Element eRoot = form.createElementNS(EF, "ef:formdata");
		eRoot.setAttribute("name", "Urlaubsantrag");
		form.appendChild(eRoot);
		// Because the deep clone is made after signDocument, it carries the signature along into
		// the form.
		Element eCopy = (Element) version.getDocumentElement().cloneNode(true);
		form.adoptNode(eCopy);
		eRoot.appendChild(eCopy);
		return form;
	}

	/** Anna Maier's approval, "genehmigt" */
	static SignatureInfo approvedByAnnaMaier() {
		// The date is fixed so the signed content is repeatable. The state UID is random on each
		// call.
		SignatureInfo signatureInfo = new SignatureInfo();
		signatureInfo.setName("Anna Maier");
		signatureInfo.setDate(new Date(1500000000000L));
		signatureInfo.setState(SignatureInfo.STATE_APPROVED);
		signatureInfo.setStateDescription("genehmigt");
		signatureInfo.setStateUID(UUID.randomUUID());
		return signatureInfo;
	}

	@Test
	void indexObjectTakesLastSignatureAndChecksTheVersionSignature() throws Exception {
		Document form = signedForm(approvedByAnnaMaier());

		// The external id is passed straight through. The last editor and the workflow status come
		// from the one signature.
		ExsoFormContentIndexObject indexObject = new IndexObjectCreator().createIndexObject(form, "ext-1");
		assertEquals("Urlaubsantrag", indexObject.getFormType());
		assertEquals("ext-1", indexObject.getExternalId());
		assertEquals(1, indexObject.getVersionCount());
		assertEquals("Anna Maier", indexObject.getLastEditor());
		assertEquals(SignatureInfo.STATE_APPROVED, indexObject.getWorkflowStatus());
		assertEquals(1, indexObject.getVersionHistory().size());
		assertEquals("genehmigt", indexObject.getVersionHistory().get(0).getStatusDescription());
		// The untouched copy of the signed version verifies.
		assertTrue(indexObject.getSignatureValid());

		// a version changed after signing
		((Element) form.getElementsByTagName("ef:version").item(0)).setAttribute("step", "2");
		// Changing step from 1 to 2 leaves the signature element in place, but it no longer
		// matches, so validity is false. A null external id is accepted here.
		assertFalse(new IndexObjectCreator().createIndexObject(form, null).getSignatureValid());
	}

	@Test
	void lastEditorAlreadyInvolvedIsListedOnce() throws Exception {
		Document form = signedForm(approvedByAnnaMaier());
		// the saved form lists its signer as involved, as ContentManager writes it
		Element eInstances = form.createElementNS(EF, "ef:instances");
		Element eInstance = form.createElementNS(EF, "ef:instance");
		eInstance.setTextContent("CN=Anna Maier");
		eInstances.appendChild(eInstance);
		form.getDocumentElement().appendChild(eInstances);

		ExsoFormContentIndexObject indexObject = new IndexObjectCreator().createIndexObject(form, null);
		assertEquals("Anna Maier", indexObject.getLastEditor());
		// If the creator had added the signer a second time, removing one entry would leave the
		// other, and this assertion would fail.
		indexObject.removeInvolvedInstance("CN=Anna Maier");
		assertFalse(indexObject.getInvolvedInstances().contains("CN=Anna Maier"));
	}

	@Test
	void workflowWithoutCurrentStepAndStatusKeepsTheDefaults() throws Exception {
		Document form = signedForm(approvedByAnnaMaier());
		// The workflow element has maxStep and totalSteps but no currentStep or status attribute.
		Element eWorkflow = form.createElementNS(EF, "ef:workflow");
		eWorkflow.setAttribute("maxStep", "2");
		eWorkflow.setAttribute("totalSteps", "3");
		form.getDocumentElement().appendChild(eWorkflow);

		ExsoFormContentIndexObject indexObject = new IndexObjectCreator().createIndexObject(form, null);
		assertEquals(2, indexObject.getMaxStep());
		assertEquals(3, indexObject.getTotalSteps());
		// The missing attributes leave the defaults: 0 for the current step and -1 for the status.
		assertEquals(0, indexObject.getCurrentStep());
		assertEquals(-1, indexObject.getStatus());
	}
}
