package com.jaltelio.swingx.common;

/**
 * Entry of a list or combo box that shows a text and stands for an int key.
 */
public class StringWithIntKey extends KeyValuePair<Integer, String>
{
	public StringWithIntKey(String text, int key)
	{
		super(key, text);
	}

	public String toString()
	{
		// Lists and combo boxes show toString, so only the text appears.
		return value;
	}
}
