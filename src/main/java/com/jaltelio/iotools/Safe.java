package com.jaltelio.iotools;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Process-wide key/value store reached through a lazily created single instance.
 */
public class Safe {

	// attributes
	private static Safe instance = null;
	private Hashtable<String, Object> content = null;

	// Constructor
	private Safe()
	{
		content = new Hashtable <String, Object>();
	}
	
	// Getter & Setter
	/**
	 * To receive only ONE instance of this class
	 * which will be available for all other classes access it
	 */
	public static Safe getInstance()
	{
		// Lazy creation is not synchronized, so two threads calling at once can each create an
		// instance.
		if (instance == null)
		{
			instance = new Safe();
		}
		return instance;
	}
	
	public static void setInstance(Safe existingInstance)
	{
		// Replaces the shared instance; passing null makes the next getInstance create an empty
		// one.
		instance = existingInstance;
	}
	
	public void putContent(String name, Object contentObject)
	{
		// Hashtable rejects null keys and values with a NullPointerException.
		content.put(name,  contentObject);
	}
	
	public Object getContent(String name)
	{
		return content.get(name);
	}
	
	public void removeContent(String name)
	{
		content.remove(name);
	}
	
	public Enumeration gerAllContent()
	{
		return content.elements();
	}
	
	public boolean existsEntry(String key)
	{
		return (content.containsKey(key));
	}
	
	public int getContentCount()
	{
		return content.size();
	}
	
	public Enumeration getKeys()
	{
		return content.keys();
	}
	
	
}
