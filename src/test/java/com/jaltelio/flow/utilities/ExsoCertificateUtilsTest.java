package com.jaltelio.flow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.flow.model.CertificateData;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExsoCertificateUtilsTest {

	@TempDir
	Path folder;

	@Test
	void localCertificateIsSignedByItsCaAndStoredUnderTheCleanedName() throws Exception {
		ExsoCertificateUtils utils = new ExsoCertificateUtils(folder.toString() + File.separator);
		CertificateData data = utils.getCACertificateData();
		data.getEmployee().setFirstName("Anna-Lena");
		data.getEmployee().setLastName("M\u00fcller");

		X509Certificate certificate = utils.createLocalCertificate(data);
		assertEquals("Anna-Lena M\u00fcller",
				ExsoCertificateUtils.dnHelper(certificate.getSubjectX500Principal().getName(), "CN"));

		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(folder.resolve("annalenamueller.privatekey").toFile())) {
			keyStore.load(in, utils.getCacertificate().toCharArray());
		}
		Certificate[] chain = keyStore.getCertificateChain("annalenamueller");
		assertEquals(certificate, chain[0]);
		certificate.verify(chain[1].getPublicKey());
		assertEquals(((X509Certificate) chain[1]).getSubjectX500Principal(), certificate.getIssuerX500Principal());

		KeyStore trustStore = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(folder.resolve("annalenamueller.publickey").toFile())) {
			trustStore.load(in, utils.getCacertificate().toCharArray());
		}
		assertEquals(certificate, trustStore.getCertificate("annalenamueller"));
	}
}
