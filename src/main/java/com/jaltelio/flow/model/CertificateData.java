/*
 * Gathers the subject data for a certificate record stored through Morphia: the employee, ordered
 * business units, organisation, domain and country, plus validity dates, status flags, a password,
 * file name and public key text. Business units can only be appended and are read back as the live
 * list. toString turns the naming fields into a comma-separated, distinguished-name style string
 * in a fixed order: CN, then each OU, then O, L and C. It skips any part whose source is null.
 */
package com.jaltelio.flow.model;

import java.util.ArrayList;
import java.util.Date;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;

public class CertificateData {

	// Database ID
	@Id
	private ObjectId _id;

	private Organisation organisation = null;
	private ArrayList<BusinessUnit> businessUnits = new ArrayList<BusinessUnit>();
	private Employee employee = null;
	/**
	 * Held as a char array, and the getter returns the same array reference, so a caller that
	 * clears it also clears the stored value.
	 */
	private char[] password = null;
	private String domain = null;
	private String country = null;
	private String city = null;
	private Date startDate = null;
	private Date expirationDate = null;
	/**
	 * Starts as an empty string rather than null, unlike the other text fields.
	 */
	private String colorCode = new String("");
	private boolean isRoot = false;
	private boolean isRevoked = false;
	private boolean isSelfSigned = false;
	private String fileName = null;
	private String publicKey = null;

	public void set_id(ObjectId _id) {
		this._id = _id;
	}

	public ObjectId get_id() {
		return _id;
	}

	public void setOrganisation(Organisation organisation) {
		this.organisation = organisation;
	}

	public Organisation getOrganisation() {
		return organisation;
	}

	/**
	 * The order of addition is the order of the OU entries produced by toString.
	 */
	public void addBusinessUnit(BusinessUnit businessUnit) {
		businessUnits.add(businessUnit);
	}

	/**
	 * Returns the live list, so changes made through it alter the OU entries that toString
	 * produces.
	 */
	public ArrayList<BusinessUnit> getBusinessUnits() {
		return businessUnits;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	public char[] getPassword() {
		return password;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	public boolean getRoot() {
		return isRoot;
	}

	public void setRevoked(boolean isRevoked) {
		this.isRevoked = isRevoked;
	}

	public boolean getRevoked() {
		return isRevoked;
	}

	public void setSelfSigned(boolean isSelfSigned) {
		this.isSelfSigned = isSelfSigned;
	}

	public boolean getSelfSigned() {
		return isSelfSigned;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getPublicKey() {
		return publicKey;
	}

	/**
	 * Builds, for example, "CN=Jane Doe,OU=Sales,OU=Dev,O=Acme,L=example.org,C=DE"; city, dates
	 * and flags are not included.
	 */
	public String toString() {
		StringBuffer stringRepresentation = new StringBuffer();
		if (employee != null) {
			// Uses Employee.toString, which is the first name plus a space plus the last name, not
			// the employee's cached CN field.
			stringRepresentation.append("CN=" + employee.toString() + ",");
		}
		if (businessUnits.size() > 0) {
			// Every unit gets its own "OU=" prefix and is followed by a comma.
			for (int i = 0; i < businessUnits.size(); i++) {
				BusinessUnit businessUnit = businessUnits.get(i);
				stringRepresentation.append("OU=" + businessUnit.getName() + ",");
			}
		}
		if (organisation != null) {
			// Only the organisation reference is checked for null; a null organisation name is
			// appended as the text "null".
			stringRepresentation.append("O=" + organisation.getName() + ",");
		}
		if (domain != null) {
			stringRepresentation.append("L=" + domain + ",");
		}
		if (country != null) {
			stringRepresentation.append("C=" + country + ",");
		}
		// With nothing set, the buffer is empty and the length check leaves "" as the result.
		// Example: with only domain "x" and country "DE", the string is "L=x,C=DE," before the
		// last character is dropped and "L=x,C=DE" after.
		String returnString = stringRepresentation.toString();
		// Strip the trailing comma
		if (returnString.length() > 0) {
			returnString = returnString.substring(0, returnString.length() - 1);
		}

		return returnString;
	}

}
