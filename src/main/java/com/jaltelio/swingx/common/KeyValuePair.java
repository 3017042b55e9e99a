/*
 * Holds a fixed key and value plus a separate map of named properties that can still be changed.
 * getProps returns a read-only view, so changes go through set.
 */
package com.jaltelio.swingx.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class KeyValuePair<S,T>
{
	protected S key;
	protected T value;
	protected Map<String,Object> propMap;

	/**
	 * Each pair gets its own empty property map, and get returns null for any name that was never
	 * set.
	 */
	public KeyValuePair(S key, T value)
	{
		this.key = key;
		this.value = value;
		this.propMap = new HashMap<String,Object>();
	}

	public T getValue()
	{
		return this.value;
	}

	public S getKey()
	{
		return this.key;
	}

	public Object get(String propKey)
	{
		return propMap.get(propKey);
	}

	public void set(String propKey, Object propValue)
	{
		propMap.put(propKey, propValue);
	}

	public Map<String,Object> getProps()
	{
		return Collections.unmodifiableMap(propMap);
	}
}
