/*
 * Checks that X509Subject.decodeCertificationData writes "none" for the O part when the
 * organisation's name is null or empty, and for the CN part when the employee has no common name.
 */
package com.jaltelio.flow.utilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.model.Organisation;

import org.junit.jupiter.api.Test;

class X509SubjectTest {

	@Test
	void organisationWithoutNameGivesNone() throws Exception {
		CertificateData data = new CertificateData();
		data.setOrganisation(new Organisation());
		String subject = X509Subject.decodeCertificationData(data);
		// The search for ", O=none," expects O to sit between other parts of the subject, not at
		// either end. The subject text is also the failure message.
		assertTrue(subject.contains(", O=none,"), subject);

		data.getOrganisation().setName("");
		subject = X509Subject.decodeCertificationData(data);
		assertTrue(subject.contains(", O=none,"), subject);
	}

	@Test
	void employeeWithoutCommonNameGivesNone() throws Exception {
		CertificateData data = new CertificateData();
		data.setEmployee(new Employee());
		String subject = X509Subject.decodeCertificationData(data);
		assertTrue(subject.contains(", CN=none,"), subject);
	}
}
