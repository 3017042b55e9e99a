package com.jaltelio.form.imexport;

import java.io.Serializable;

import javax.swing.JPanel;

import org.w3c.dom.Document;

/**
 * Base of the import/export types (XML, ZUGFeRD, transform to another form). A type gives the
 * field tree of a new definition and moves data between the form content and its own format; it
 * is stored with the definition, so its Swing parts are transient.
 */
public abstract class ImExportTypeInterface implements Serializable {

	/**
	 * The field tree a new definition of this type starts with.
	 */
	public abstract ImExportDataEntry getFields();

	/**
	 * Shown as the name of the type. ImExportExsoFormType returns the template name.
	 */
	public abstract String getName();

	/**
	 * Fills the form content doc from importData, by the mapping of dataModel.
	 */
	public abstract Document Import(ImExportDataModel dataModel, Document doc, Object importData) throws Exception;

	/**
	 * Writes the form content doc to exportData, by the mapping of dataModel.
	 */
	public abstract Object Export(ImExportDataModel dataModel, Document doc, Object exportData) throws Exception;

	/**
	 * Extra settings of the type shown in the definition panel; null if it has none.
	 */
	public JPanel getMainPanelExpansion(ImExportPanelInterface mainPanel) {
		// No extra settings by default.
		return null;
	}

	/**
	 * Stores the extra settings of getMainPanelExpansion into the current definition.
	 */
	public void saveMainPanelExpansion(ImExportPanelInterface mainPanel) throws Exception {
	}

	/**
	 * Whether the data (a dropped file) can be imported by this type.
	 */
	public boolean isCorrectType(Object data, ImExportDataModel imExport) {
		// By default any data is accepted.
		return true;
	}
}
