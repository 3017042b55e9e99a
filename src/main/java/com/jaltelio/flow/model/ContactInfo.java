/*
 * Embedded Morphia value describing one contact entry: an int type such as phone, fax or email, an
 * int key for its purpose, and the text value. The public static constants give the numbers for
 * both codes, but the setters accept any int without checking it against them.
 */
package com.jaltelio.flow.model;

import org.mongodb.morphia.annotations.Embedded;

@Embedded
public class ContactInfo {
	
	public static int TYPE_OTHER = 0;
	public static int TYPE_PHONE = 1;
	public static int TYPE_FAX = 2;
	public static int TYPE_EMAIL = 3;
	public static int TYPE_WEBSITE = 4;
	public static int TYPE_ACCOUNT = 5;
	
	public static int KEY_GENERAL = 0;
	public static int KEY_SYSTEM = 1;
	public static int KEY_PREFERRED = 2;
	public static int KEY_INVOICE = 3;
	public static int KEY_SUPPORT = 4;
	public static int KEY_INFORMATION = 5;
	public static int KEY_PRIVATE = 6;

	// Properties
	private int contactType = 0;
	/**
	 * Both this field and contactType default to 0, which means TYPE_OTHER for the type and
	 * KEY_GENERAL for the key.
	 */
	private int contactKey = 0;
	private String value = null;

	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public int getContactType() {
		return contactType;
	}

	public void setContactKey(int contactKey) {
		this.contactKey = contactKey;
	}

	public int getContactKey() {
		return contactKey;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
