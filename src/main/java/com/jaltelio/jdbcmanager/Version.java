/*
 * Returns fixed version and release-date strings for the library.
 */
package com.jaltelio.jdbcmanager;

public class Version{

	static public String getVersion(){
		return new String("1.22.100");
	}
	
	static public String getReleaseDate(){
		return new String("24.02.2014");
	}
	
}
