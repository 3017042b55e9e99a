package com.jaltelio.form.imexport;

/**
 * The definition panel as the import/export types see it: the definition being edited.
 */
public interface ImExportPanelInterface {

	/**
	 * The definition being edited. Types read and store their extra options through it.
	 */
	public ImExportDataModel getCurrentImExportDataModel();

	public void setCurrentImExportDataModel(ImExportDataModel model);
}
