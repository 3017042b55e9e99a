/*
 * Supplies the program's version string and version date as fixed literals; each call builds a new
 * String with the same text.
 */
package com.jaltelio.transport.def;

public class Version {
	
    //**********************************************************************
    //**********************************************************************
	
	/**
	 * method: getVersion
	 */
	public static String getVersion() {
		return new String("1.10.101");
	}
	
	
	//--------------------------------
	public static String getVersionDate() {
		return new String("25.06.2012");
	}
}
