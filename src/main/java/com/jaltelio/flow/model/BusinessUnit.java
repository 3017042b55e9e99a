/*
 * Holds one business unit record persisted with Morphia under a MongoDB ObjectId, alongside a
 * random UUID assigned at construction that is separate from the database key. Besides the domain,
 * name and owning organisation UUID, it keeps three ordered lists of string, number and date index
 * fields. Each list has an add method, a remove method that deletes the first entry whose label
 * equals the given field's label, and a getter that returns the live list. The name is also what
 * CertificateData writes into its OU= components.
 */
package com.jaltelio.flow.model;

import com.jaltelio.flow.utilities.MongoObjectIDSerializer;
import com.jaltelio.form.model.workflow.DateIndexField;
import com.jaltelio.form.model.workflow.NumberIndexField;
import com.jaltelio.form.model.workflow.StringIndexField;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;

public class BusinessUnit {

	// Database ID
	@Id
	private ObjectId _id;

	private boolean isTemplate = false;

	// Unique ID
	private UUID uid = null;

	// Properties
	private String domainName = null;
	private String name = null;

	private ArrayList<StringIndexField> stringIndexes = new ArrayList<StringIndexField>();
	private ArrayList<NumberIndexField> numericIndexes = new ArrayList<NumberIndexField>();
	private ArrayList<DateIndexField> dateIndexes = new ArrayList<DateIndexField>();

	private UUID organisationUID = null;

	public BusinessUnit() {
		// A fresh random UUID is set on every construction, so a unit rebuilt from storage keeps
		// its stored UID only if that value is written over this one afterwards, for example
		// through setUID.
		uid = UUID.randomUUID();
	}

	/**
	 * Both _id accessors name MongoObjectIDSerializer, so Jackson renders the ObjectId through
	 * that serializer instead of its default bean view.
	 */
	@JsonSerialize(using = MongoObjectIDSerializer.class)
	public void set_id(ObjectId _id) {
		this._id = _id;
	}

    @JsonSerialize(using = MongoObjectIDSerializer.class)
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

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

    public void addStringIndexField(StringIndexField indexField) {
   		stringIndexes.add(indexField);
   	}

	/**
	 * Matches by label rather than by identity, so a different instance with the same label
	 * removes the stored one. Only the first match is removed, and the loop breaks immediately
	 * after the removal so the iterator is never advanced past the changed list.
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
   	 * Returns the internal list itself, so callers that add or remove through it change this unit
   	 * directly.
   	 */
   	public ArrayList<StringIndexField> getStringIndexes() {
   		return stringIndexes;
   	}

    public void addNumericIndexField(NumberIndexField indexField) {
   		numericIndexes.add(indexField);
   	}

	/**
	 * Uses the same first-match, label-based removal as the string index list.
	 */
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

	/**
	 * Uses the same first-match, label-based removal as the string index list.
	 */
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
     * Returns null when no name has been set.
     */
    public String toString() {
    	return getName();
    }

}
