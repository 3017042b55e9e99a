/*
 * Checks the distinguished name that CertificateData.toString builds: the employee's first and
 * last name as CN, one OU for each added business unit, then the organisation's name as O.
 */
package com.jaltelio.flow.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CertificateDataTest {

	@Test
	void everyBusinessUnitGetsItsOwnOU() {
		CertificateData data = new CertificateData();
		Employee employee = new Employee();
		employee.setFirstName("Anna");
		employee.setLastName("Maier");
		data.setEmployee(employee);
		for (String name : new String[] { "Vertrieb", "Einkauf" }) {
			BusinessUnit unit = new BusinessUnit();
			unit.setName(name);
			data.addBusinessUnit(unit);
		}
		Organisation organisation = new Organisation();
		organisation.setName("Muster GmbH");
		data.setOrganisation(organisation);

		// The two units appear as two OU parts in the order they were added, between the CN and
		// the O. Each part is joined by a comma with no space.
		assertEquals("CN=Anna Maier,OU=Vertrieb,OU=Einkauf,O=Muster GmbH", data.toString());
	}
}
