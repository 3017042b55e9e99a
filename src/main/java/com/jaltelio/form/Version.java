/*
 * Supplies fixed strings for the software version, its release date and the update address; each
 * call builds a new String.
 */
package com.jaltelio.form;

/**
 * This is the current software-version.
 */
public class Version {
    public static String getVersion()
    {
        return new String("1.92.315");
    }
    
    public static String getReleaseDate()
    {
    	return new String("21.09.2018");
    }
    
    public static String getUpdateURL()
    {
    	return new String("http://updates.example/patch/update.xml");
    }
}
