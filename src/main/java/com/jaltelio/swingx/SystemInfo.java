package com.jaltelio.swingx;

import java.util.Enumeration;
import java.util.Properties;

/**
 * small class to create a string containing info from System.getProperty
 * 
 *
 */
public class SystemInfo {
	
	protected StringBuffer sbInfo = new StringBuffer();
	
	/** 
	 * returns all system properties as string 
	 * 
	 * @return info, String
	 */
	public String getInfo() {
		
		// Each call rebuilds sbInfo from scratch.
		Properties p = System.getProperties();
		
		Enumeration en = p.propertyNames();
		
		sbInfo = new StringBuffer();
		
		while (en.hasMoreElements()) {
			String sEl = en.nextElement().toString();
			// One "key: value" line per property, ending in CRLF, in the enumeration order of
			// Properties.
			sbInfo.append(sEl  + ": " + System.getProperty(sEl) + "\r\n");		
		}	
		return (sbInfo.toString());
	}
}
