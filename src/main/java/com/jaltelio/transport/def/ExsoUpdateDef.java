package com.jaltelio.transport.def;

/**
 * Ein auf dem Server hinterlegtes Update (Produkt, Version, Beschreibung, Pfad der Datei, MD5).
 */
public class ExsoUpdateDef
{
	private String product     = null;
	private String version     = null;
	private String description = null;
	private String path        = null;
	private String md5         = null;

	public void setProduct(String product)
	{
		this.product = product;
	}

	public String getProduct()
	{
		return product;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getVersion()
	{
		return version;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	public void setMd5(String md5)
	{
		this.md5 = md5;
	}

	public String getMd5()
	{
		return md5;
	}
}
