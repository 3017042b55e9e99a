/*
 * Reports the form model's version and release date as fixed strings.
 */
package com.jaltelio.form.model;

public class ExsoFormModelVersion
{
	public static String getVersion()
	{
		return "1.80.000";
	}
	
	public static String getReleaseDate()
	{
		return "22.12.2015";
	}
}
