/*
 * Plain holder for the lines of a postal address, which Morphia stores as a part of the document
 * that owns it rather than as a document of its own. Every field starts as null and each setter
 * stores its argument as given, so any field may still be null when read.
 */
package com.jaltelio.flow.model;

import org.mongodb.morphia.annotations.Embedded;

/**
 * Embedded postal address; the country is kept as ISO 3166 alpha-3 code.
 */
@Embedded
public class Address {

	// Properties
	private String street1 = null;
	private String street2 = null;
	private String postcode = null;
	private String city = null;
	private String isoAlpha3Country = null;

	public void setStreet1(String street1) {
		this.street1 = street1;
	}

	public String getStreet1() {
		return street1;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getStreet2() {
		return street2;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Stored unchecked; nothing here verifies that the value is a valid three-letter code.
	 */
	public void setIsoAlpha3Country(String isoAlpha3Country) {
		this.isoAlpha3Country = isoAlpha3Country;
	}

	public String getIsoAlpha3Country() {
		return isoAlpha3Country;
	}

}
