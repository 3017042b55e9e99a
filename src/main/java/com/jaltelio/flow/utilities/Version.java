/*
 * Supplies fixed version and release-date strings through two static getters, with no state.
 */
package com.jaltelio.flow.utilities;

public class Version {
	public static String getVersion()
	{
		return "1.80.000";
	}
	
	public static String getReleaseDate()
	{
		return "22.12.2015";
	}
}
