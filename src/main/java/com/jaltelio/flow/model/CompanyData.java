/*
 * Embedded Morphia value object carrying a company's registration details as plain strings: legal
 * form, tax number, VAT number, registration code and GLN. There is no validation or formatting.
 * Every field starts as null and has a matching setter and getter; the GLN pair uses upper-case
 * accessor names.
 */
package com.jaltelio.flow.model;

import org.mongodb.morphia.annotations.Embedded;

@Embedded
public class CompanyData {

	// Properties
	private String legalForm = null;
	private String taxNo = null;
	private String vatNo = null;
	private String registrationCode = null;
	private String gln = null;

	public void setLegalForm(String legalForm) {
		this.legalForm = legalForm;
	}

	public String getLegalForm() {
		return legalForm;
	}

	public void setTaxNo(String taxNo) {
		this.taxNo = taxNo;
	}

	public String getTaxNo() {
		return taxNo;
	}

	public void setVatNo(String vatNo) {
		this.vatNo = vatNo;
	}

	public String getVatNo() {
		return vatNo;
	}

	public void setRegistrationCode(String registrationCode) {
		this.registrationCode = registrationCode;
	}

	public String getRegistrationCode() {
		return registrationCode;
	}

	public void setGLN(String gln) {
		this.gln = gln;
	}

	public String getGLN() {
		return gln;
	}

}
