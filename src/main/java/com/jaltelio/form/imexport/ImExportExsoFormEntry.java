/*
 * Concrete subclass adding nothing, so ImExportDataEntry trees can be instantiated.
 */
package com.jaltelio.form.imexport;

public class ImExportExsoFormEntry extends ImExportDataEntry
{

	public ImExportExsoFormEntry()
	{
		super();
	}

	public ImExportExsoFormEntry(String name, int type)
	{
		super(name, type);
	}


}
