/*
 * Field-tree node for the ZUGFeRD import; it adds only constructors.
 */
package com.jaltelio.form.imexport;

public class ImExportZUGFerdEntry extends ImExportDataEntry {
	
	public ImExportZUGFerdEntry() {
	}

	public ImExportZUGFerdEntry(String name, int type) {
		super(name, type);
	}
}
