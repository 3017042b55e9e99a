/*
 * Round-trips model objects through the two conversion pairs of XStreamUtilities and checks that
 * their fields survive. The first test builds an organisation with a fresh ObjectId, a main
 * address and one e-mail contact, converts it to an element and back, then compares the id, UID,
 * name, the nested address fields and the contact value. The second test does the same through the
 * JDOM pair, first for a query holding one query element and one access business unit, then for an
 * employee holding one string index field. Each copy is cast from the converter's result, so a
 * result of the wrong type fails with a ClassCastException.
 */
package com.jaltelio.flow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.flow.model.Address;
import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.flow.model.ContactInfo;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.flow.model.MongoQueryElement;
import com.jaltelio.flow.model.Organisation;
import com.jaltelio.form.model.workflow.StringIndexField;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

class XStreamUtilitiesTest {

	/**
	 * JUnit 5 creates a new test instance for each test method by default, so each test gets its
	 * own converter.
	 */
	private final XStreamUtilities xStreamUtilities = new XStreamUtilities();

	@Test
	void organisationGoesToXmlElementAndBack() throws Exception {
		Organisation organisation = new Organisation();
		// A fresh ObjectId means the id comparison below checks a real value that was carried
		// through, not an unset default.
		organisation.set_id(new ObjectId());
		organisation.setName("Muster GmbH");
		Address address = new Address();
		// The ß is written as a Unicode escape, so the round trip checks a non-ASCII character
		// whatever the encoding of the source file.
		address.setStreet1("Hauptstra\u00dfe 1");
		address.setPostcode("12345");
		address.setCity("Musterstadt");
		address.setIsoAlpha3Country("DEU");
		organisation.setMainAddress(address);
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.setContactType(ContactInfo.TYPE_EMAIL);
		contactInfo.setValue("info@muster.example");
		organisation.addContactInformation(contactInfo);

		Organisation copy = (Organisation) xStreamUtilities.convertElementToObject(
				xStreamUtilities.convertObjectToElement(organisation));
		assertEquals(organisation.get_id(), copy.get_id());
		// The UID is never set here; the assertion only requires the copy to report the same value
		// as the original.
		assertEquals(organisation.getUID(), copy.getUID());
		assertEquals("Muster GmbH", copy.getName());
		assertEquals("Hauptstra\u00dfe 1", copy.getMainAddress().getStreet1());
		assertEquals("DEU", copy.getMainAddress().getIsoAlpha3Country());
		// get(0) needs the copied list to hold the one contact that was added; an empty list would
		// throw IndexOutOfBoundsException.
		assertEquals("info@muster.example", copy.getContactInformationList().get(0).getValue());
	}

	@Test
	void queryAndEmployeeGoToJdomElementAndBack() throws Exception {
		MongoQuery query = new MongoQuery();
		query.setName("Offene Antr\u00e4ge");
		query.setFolderId(new ObjectId());
		MongoQueryElement element = new MongoQueryElement();
		element.setFieldName("status");
		element.setOperator("=");
		element.setValue("offen");
		query.addQueryElement(element);
		BusinessUnit businessUnit = new BusinessUnit();
		businessUnit.setName("Vertrieb");
		query.addAccessBU(businessUnit);

		// The inner call turns the query into a JDOM element, and the outer call turns that
		// element back into an object.
		MongoQuery queryCopy = (MongoQuery) xStreamUtilities.convertJDOMElementToObject(
				xStreamUtilities.convertObjectToJDOMElement(query));
		assertEquals("Offene Antr\u00e4ge", queryCopy.getName());
		assertEquals(query.getFolderId(), queryCopy.getFolderId());
		assertEquals("offen", queryCopy.getQueryElements().get(0).getValue());
		assertEquals("Vertrieb", queryCopy.getAccessBU().get(0).getName());

		Employee employee = new Employee();
		employee.setFirstName("Anna");
		employee.setLastName("Maier");
		StringIndexField indexField = new StringIndexField();
		indexField.setLabel("Kostenstelle");
		indexField.setValue("4711");
		employee.addStringIndexField(indexField);
		Employee employeeCopy = (Employee) xStreamUtilities.convertJDOMElementToObject(
				xStreamUtilities.convertObjectToJDOMElement(employee));
		// Only the first and last names were set, yet the copy's CN is expected to be both joined
		// by one space.
		assertEquals("Anna Maier", employeeCopy.getCN());
		assertEquals("4711", employeeCopy.getStringIndexes().get(0).getValue());
	}
}
