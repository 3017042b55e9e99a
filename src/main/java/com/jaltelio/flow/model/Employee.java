/*
 * Employee record persisted by Morphia with a MongoDB ObjectId and a separate random UUID assigned
 * at construction. Alongside personal and contact details, it keeps a cached common name that
 * setFirstName and setLastName recompute from toString. It also keeps the same three label-keyed
 * lists of string, number and date index fields as BusinessUnit, which clearIndexFields can empty
 * together. The organisation is referenced by its UUID rather than by an object.
 */
package com.jaltelio.flow.model;

import com.jaltelio.form.model.workflow.DateIndexField;
import com.jaltelio.form.model.workflow.NumberIndexField;
import com.jaltelio.form.model.workflow.StringIndexField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;

public class Employee {

	// Database ID
	@Id
	private ObjectId _id;

	private boolean isTemplate = false;

	// Unique ID
	private UUID uid = null;

	// Properties
	private String domainName = null;
	private String firstName = null;
	private String lastName = null;
	/**
	 * Cached display name that changes only when a name setter runs, so it stays "" until then and
	 * does not follow name changes made any other way.
	 */
	private String cn = "";
	private String salutation = null;
	private String emailAddress = null;
	private String employeeNumber = null;
	private String phoneNumber = null;
	private String costCenter = null;
	private boolean eMailNotification = false;

	private ArrayList<StringIndexField> stringIndexes = new ArrayList<StringIndexField>();
	private ArrayList<NumberIndexField> numericIndexes = new ArrayList<NumberIndexField>();
	private ArrayList<DateIndexField> dateIndexes = new ArrayList<DateIndexField>();

	private UUID organisationUID = null;

	public Employee() {
		// A fresh random UUID is set on every construction; a stored UID survives only if it is
		// written over this one afterwards.
		uid = UUID.randomUUID();
	}

	public void set_id(ObjectId _id) {
		this._id = _id;
	}

	public ObjectId get_id() {
		return _id;
	}

	public void setIsTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}

	public boolean getIsTemplate() {
		return isTemplate;
	}

	public void setUID(UUID uid) {
		this.uid = uid;
	}

	public UUID getUID() {
		return uid;
	}

	public void setDomain(String domainName) {
		this.domainName = domainName;
	}

	public String getDomain() {
		return domainName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
		// Recomputed after the assignment so it combines the new first name with the current last
		// name. If the last name is still null, the result ends in "null", for example "Ann null".
		this.cn = toString();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
		// Example: first name "Ann" and last name "Lee" give the CN "Ann Lee"; with a null or
		// empty first name, the CN is just "Lee".
		this.cn = toString();
	}

	public String getLastName() {
		return lastName;
	}

	public String getCN() {
		return cn;
	}

	public void setSalutation(String salutation) {
		this.salutation = salutation;
	}

	public String getSalutation() {
		return salutation;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmployeeNumber(String employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

	public String getEmployeeNumber() {
		return employeeNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setCostCenter(String costCenter) {
		this.costCenter = costCenter;
	}

	public String getCostCenter() {
		return costCenter;
	}

	public void setEMailNotification(boolean eMailNotification) {
		this.eMailNotification = eMailNotification;
	}

	public boolean getEMailNotification() {
		return eMailNotification;
	}

	/**
	 * Empties all three lists in place, so any lists obtained earlier from the getters become
	 * empty too.
	 */
	public void clearIndexFields() {
		stringIndexes.clear();
		numericIndexes.clear();
		dateIndexes.clear();
	}

	public void addStringIndexField(StringIndexField indexField) {
		stringIndexes.add(indexField);
	}

	/**
	 * Matches by label rather than by identity and removes only the first match, breaking out
	 * before the iterator is used again.
	 */
	public void removeStringIndexField(StringIndexField indexField) {
		Iterator<StringIndexField> stringIndexIterator = stringIndexes
				.iterator();
		while (stringIndexIterator.hasNext()) {
			StringIndexField refIndexField = stringIndexIterator.next();
			if (refIndexField.getLabel().equals(indexField.getLabel())) {
				stringIndexes.remove(refIndexField);
				break;
			}
		}
	}

	/**
	 * Returns the internal list, so changes made through it alter this employee directly.
	 */
	public ArrayList<StringIndexField> getStringIndexes() {
		return stringIndexes;
	}

	public void addNumericIndexField(NumberIndexField indexField) {
		numericIndexes.add(indexField);
	}

	public void removeNumericIndexField(NumberIndexField indexField) {
		Iterator<NumberIndexField> numberIndexIterator = numericIndexes
				.iterator();
		while (numberIndexIterator.hasNext()) {
			NumberIndexField refIndexField = numberIndexIterator.next();
			if (refIndexField.getLabel().equals(indexField.getLabel())) {
				numericIndexes.remove(refIndexField);
				break;
			}
		}
	}

	public ArrayList<NumberIndexField> getNumericIndexes() {
		return numericIndexes;
	}

	public void addDateIndexField(DateIndexField indexField) {
		dateIndexes.add(indexField);
	}

	public void removeDateIndexField(DateIndexField indexField) {
		Iterator<DateIndexField> dateIndexIterator = dateIndexes.iterator();
		while (dateIndexIterator.hasNext()) {
			DateIndexField refIndexField = dateIndexIterator.next();
			if (refIndexField.getLabel().equals(indexField.getLabel())) {
				dateIndexes.remove(refIndexField);
				break;
			}
		}
	}

	public ArrayList<DateIndexField> getDateIndexes() {
		return dateIndexes;
	}

	public void setOrganisationUID(UUID organisationUID) {
		this.organisationUID = organisationUID;
	}

	public UUID getOrganisationUID() {
		return organisationUID;
	}

	/**
	 * Adds the separating space only for a non-empty first name, so the result never starts with a
	 * space; a null last name is concatenated as "null".
	 */
	public String toString() {
		String sFirstName = getFirstName();
		if (sFirstName != null && sFirstName.length() > 0) {
			sFirstName += " ";
		} else {
			sFirstName = "";
		}
		return sFirstName + getLastName();
	}

}
