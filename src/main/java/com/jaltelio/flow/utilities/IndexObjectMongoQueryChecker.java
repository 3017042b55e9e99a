/*
 * Tells whether an index object would belong to the result of a given MongoQuery. It returns false
 * when the folder ids differ and true otherwise. The index object's folder id must not be null,
 * because equals is called on it.
 */
package com.jaltelio.flow.utilities;

import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.flow.model.MongoQueryElement;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Prüft auf Zugehörigkeit eines Index-Objektes zu einem
 * beschriebenen MongoQuery-Ergebnis
 *
 */
public class IndexObjectMongoQueryChecker 
{
	
	public IndexObjectMongoQueryChecker() 
	{
	}
	
	public boolean isIndexObjectInQuery(ExsoFormContentIndexObject indexObject, MongoQuery mongoQuery)
	{
		boolean isInQuery = true;
		
		if (!indexObject.getFolderId().equals(mongoQuery.getFolderId()))
		{
			isInQuery = false;
			return isInQuery;
		}

		ArrayList<MongoQueryElement> elementList = mongoQuery.getQueryElements();
		Iterator<MongoQueryElement> elementIterator = elementList.iterator();
		while (elementIterator.hasNext())
		{
			MongoQueryElement element = elementIterator.next();
		}
		
		return isInQuery;
	}

}
