package com.jaltelio.swingx.common;

/**
 * Entry of a list or combo box that shows a text and stands for a String key.
 */
public class StringWithStringKey extends KeyValuePair<String, String>
{
	public StringWithStringKey(String text, String key)
	{
		super(key, text);
	}

	public String toString()
	{
		// Only the text is displayed; the key stays hidden from the user.
		return value;
	}
}
