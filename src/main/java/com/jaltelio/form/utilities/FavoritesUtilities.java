package com.jaltelio.form.utilities;

import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

/**
 * Utilities for Favorites-Folder.
 * 
 */
public class FavoritesUtilities
{

	/**
	 * Constructor.
	 */
	public FavoritesUtilities()
	{
		// Nothing to do.
	}

	/**
	 * Reads all FormTemplate files from the local favorite folder.
	 * 
	 * @return Vector with FormTemplates from favorite folder.
	 * @throws Exception
	 */
	public Vector<String> getFavorites() throws Exception
	{
		Vector<String> favoritesVector = new Vector<String>();
		String sPath = EXSOSystemFunctions.getUserHomeSubFolder("favorites");
		File path = new File(sPath);
		// list returns null when the folder is missing or unreadable.
		String[] favorites = path.list(new ExsoFormFileFilter());
		if (favorites == null)
		{
			return favoritesVector;
		}
		for (int i = 0; i < favorites.length; i++)
		{
			favoritesVector.addElement(favorites[i]);
		}
		return favoritesVector;
	}

	/**
	 * FilenameFilter.
	 * 
	 */
	private class ExsoFormFileFilter implements FilenameFilter
	{

		/**
		 * Filter for efc files.
		 * 
		 * @param dir
		 * @param name
		 * @return true if filename ends with ".efc".
		 */
		@Override
		public boolean accept(File dir, String name)
		{
			// The match is case-sensitive, so ".EFC" files are not listed.
			return name.endsWith(".efc");
		}
	}

}
