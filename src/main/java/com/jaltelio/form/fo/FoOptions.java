package com.jaltelio.form.fo;

/**
 * Class to hold optinal settings on FO Generation.
 */
public class FoOptions
{
	/**
	 * Portrait Orientation.
	 */
	public static int PAGE_ORIENTATION_PORTRAIT = 0;

	/**
	 * Landscape Orientation.
	 */
	public static int PAGE_ORIENTATION_LANDSCAPE = 1;

	/**
	 * Format A4.
	 */
	public static int PAGE_FORMAT_A4 = 0;

	/**
	 * Orientation is portrait by default.
	 */
	private int nPageOrientation = 0;

	/**
	 * Format is A4 by default.
	 */
	private int nPageFormat = 0;

	/**
	 * Setter for PageOrientation. Default is portrait.
	 */
	public void setPageOrientation(int nPageOrientation)
	{
		// Any int is accepted; values are not checked against the constants.
		this.nPageOrientation = nPageOrientation;
	}

	/**
	 * Getter for PageOrientation Default is portrait.
	 */
	public int getPageOrientation()
	{
		return nPageOrientation;
	}

	/**
	 * Setter for PageFormat. Default is A4.
	 */
	public void setPageFormat(int nPageFormat)
	{
		this.nPageFormat = nPageFormat;
	}

	/**
	 * Getter for PageFormat. Default is A4.
	 */
	public int getPageFormat()
	{
		return nPageFormat;
	}
}
