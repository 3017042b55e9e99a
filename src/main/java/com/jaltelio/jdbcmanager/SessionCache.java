/*
 * Static, process-wide cache of DBTableDescriptor objects keyed by query text, capped at 255
 * entries after each put.
 */
package com.jaltelio.jdbcmanager;

import java.util.Enumeration;
import java.util.Hashtable;

public class SessionCache{

	static Hashtable ht_Meta = new Hashtable();

	public static void put(String sQuery, DBTableDescriptor tableDescriptor){
		ht_Meta.put(sQuery, tableDescriptor);
		// Past 255 entries one key is dropped: the first the Hashtable enumerates, which need not
		// be the oldest and may be the one just added.
		if (ht_Meta.size() > 255){
			 Enumeration enKeys = ht_Meta.keys();
			 if (enKeys.hasMoreElements()){
			 	String sKey = (String)enKeys.nextElement();
			 	ht_Meta.remove(sKey);
			 }
		}
	}
    		 	
	public static DBTableDescriptor get(String sQuery){
	  return (DBTableDescriptor)ht_Meta.get(sQuery);
	}
   		

	public static void removeQuery(String sQuery){
	  ht_Meta.remove(sQuery);
	}
    		 	

	public static void clear(){
		ht_Meta = new Hashtable();
	}
	   		
}
