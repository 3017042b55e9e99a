/*
 * Puts a given dataset into a new one-entry hashtable under a given key, through one shared
 * instance that is created lazily on the first getInstance call.
 */
package com.jaltelio.flow.utilities;

import com.jaltelio.form.model.Dataset;

import java.util.Hashtable;

public class DtausUtilities {
	
	private static DtausUtilities instance = null;
	
	private DtausUtilities() 
	{		
	}
	
	public static DtausUtilities getInstance()
	{
		if (instance==null)
		{
			instance = new DtausUtilities();
		}
		return instance;
	}
	
	/**
	 * Hashtable rejects a null key or a null dataset with a NullPointerException.
	 */
	public Hashtable<String,Dataset> convertXMLtoDataset(String key, Dataset dataset) throws Exception
	{
		Hashtable<String,Dataset> datasetHashtable = new Hashtable<String,Dataset>();
		datasetHashtable.put(key, dataset);
		return datasetHashtable;
	}
	
}
