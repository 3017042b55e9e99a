package com.jaltelio.form.imexport;

/**
 * Entry of the XML field tree: an element (type 0 or 1) or an attribute (TYPE_ATTRIBUTE).
 */
public class ImExportXMLEntry extends ImExportDataEntry {

	public ImExportXMLEntry() {
	}

	/**
	 * The name and type are passed on unchanged. This class adds no state of its own.
	 */
	public ImExportXMLEntry(String name, int type) {
		super(name, type);
	}
}
