/*
 * Accepts only file names that start with "ef_" and end with ".tmp", ignoring case; the directory
 * is not checked.
 */
package com.jaltelio.form;

import java.io.File;
import java.io.FilenameFilter;

class TempFilenameFilter implements FilenameFilter{
	public TempFilenameFilter()
	{
	}
	
	@Override
	public boolean accept(File dir, String name)
	{
		boolean doAccept = true;
		
		if (!name.toLowerCase().startsWith("ef_"))
		{
			doAccept = false;
		}
		
		if (!name.toLowerCase().endsWith(".tmp"))
		{
			doAccept = false;
		}
		
		return doAccept;
	}
}
