/*
 * Holds one attachment: a UUID, a display name, a file name and a numeric kind meant to be one of
 * the TYPE_ codes. It also keeps a list of raw byte payloads and a separate list of MD5 hash
 * strings, plus a column count and an added-in step. Values and hashes are appended and cleared
 * independently, so keeping their positions aligned is up to the caller. getValue and getMD5Hash
 * read index 0 only.
 */
package com.jaltelio.form.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class BinaryAttachment implements Serializable
{
	private UUID uid 							= null;
	private String name							= null;
	private String fileName						= null;
	/**
	 * Stays -1 until setType is called; setType stores any int without checking it against the
	 * TYPE_ codes.
	 */
	private int type							= -1;
	private ArrayList<byte[]> valueList			= new ArrayList<byte[]>();
	private ArrayList<String> md5HashList		= new ArrayList<String>();
	private int columns							= 1;
	private int addedInStep						= 0;
	
	public static int TYPE_OTHER				= 0;
	public static int TYPE_PDF					= 1;
	public static int TYPE_IMAGE				= 2;
	public static int TYPE_VECTORGRAPHICS		= 3;
	public static int TYPE_VIDEO				= 4;
	public static int TYPE_EMAIL				= 5;
	public static int TYPE_PLAINTEXT			= 6;
	
	public BinaryAttachment()
	{
		
	}	
		
	public void setUID(final UUID uid)
	{
		this.uid = uid;
	}
	
	public UUID getUID()
	{
		return this.uid;
	}
	
	public void setName(final String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setFileName(final String fileName)
	{
		this.fileName = fileName;
	}
	
	public String getFileName()
	{
		return this.fileName;
	}
	
	public void setType(final int type)
	{
		this.type = type;
	}
	
	public int getType()
	{
		return this.type;
	}
	
	public void addValue(final byte[] value)
	{
		this.valueList.add(value);
	}
	
	public byte[] getValue()
	{
		// Returns the first payload only; throws IndexOutOfBoundsException when nothing was added
		// or after clearValues, and getMD5Hash behaves the same way.
		return this.valueList.get(0);
	}
	
	public ArrayList<byte[]> getValues()
	{
		// Returns the live list, so adding or removing through it changes this attachment.
		return this.valueList;
	}
	
	public void clearValues()
	{
		this.valueList.clear();
	}
	
	public void setColumns(final int columns)
	{
		this.columns = columns;
	}
	
	public int getColumns()
	{
		return this.columns;
	}
	
	public void addMD5Hash(final String md5Hash)
	{
		this.md5HashList.add(md5Hash);
	}
	
	public String getMD5Hash()
	{
		return this.md5HashList.get(0);
	}
	
	public ArrayList<String> getMD5Hashs()
	{
		return this.md5HashList;
	}
	
	public void clearMD5Hashs()
	{
		this.md5HashList.clear();
	}
	
	public void setAddedInStep(final int actualBatchIndex)
	{
		this.addedInStep = actualBatchIndex;
	}
	
	public int getAddedInStep()
	{
		return this.addedInStep;
	}	
}
