/*
 * A lazily created singleton that passes template library calls through to the DataCacheUtilities
 * singleton. Each add, remove, lookup and column-width call catches any exception and shows it in
 * an ErrorHandler dialog instead of throwing, so lookups return null when the cache call fails.
 * getAllEntries first asks TemplateManager for templates updated after a chosen timestamp, on the
 * calling thread or on a new one, and then reads the full entry list from the cache. The menu and
 * domain listings build on the threaded form and return name-sorted lists.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.swingx.ErrorHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

public class TemplateLibrary
{
	private DataCacheUtilities dataCacheUtilities = null;

	/**
	 * Shared instance, created on the first getInstance call and returned by every later one.
	 */
	private static TemplateLibrary instance = null;

	/**
	 * Private so that instances come only through getInstance; binds to the cache singleton once.
	 */
	private TemplateLibrary()
	{
		dataCacheUtilities = DataCacheUtilities.getInstance();
	}
	
	public static TemplateLibrary getInstance()
	{
		if(instance == null)
			instance = new TemplateLibrary();
		
		return instance;
	}
	
	/**
	 * The caller is not told about a failure; the error appears only in the dialog.
	 */
	public void addEntry(TemplateLibraryEntry entry)
	{
		try
		{
			dataCacheUtilities.addTemplateLibraryEntry(entry);
		}
		catch(Exception ignore)
		{
			ErrorHandler errorHandler = new ErrorHandler(ignore);
			errorHandler.show();
		}
	}
	
	public void removeEntry(TemplateLibraryEntry entry)
	{
		try
		{
			dataCacheUtilities.dropTemplateLibraryEntry(entry);
		}
		catch(Exception ignore)
		{
			ErrorHandler errorHandler = new ErrorHandler(ignore);
			errorHandler.show();
		}
	}
	
	/**
	 * Returns null if the cache call throws; the error is shown in a dialog rather than passed on.
	 */
	public TemplateLibraryEntry getEntry(String sFormName)
	{
		TemplateLibraryEntry entry = null;
		
		try
		{
			entry = dataCacheUtilities.getTemplateLibraryEntryByName(sFormName);
		}
		catch(Exception ignore)
		{
			ErrorHandler errorHandler = new ErrorHandler(ignore);
			errorHandler.show();
		}
		
		return entry;
	}
	
	public TemplateLibraryEntry getEntryByURL(String sFormURL)
	{
		TemplateLibraryEntry entry = null;
		
		try
		{
			entry = dataCacheUtilities.getTemplateLibraryEntryByURL(sFormURL);
		}
		catch(Exception ignore)
		{
			ErrorHandler errorHandler = new ErrorHandler(ignore);
			errorHandler.show();
		}
		
		return entry;
	}
	
	public TemplateLibraryEntry getEntryByUID(UUID templateUID)
	{
		TemplateLibraryEntry entry = null;
		
		try
		{
			entry = dataCacheUtilities.getTemplateLibraryEntryByUID(templateUID);
		}
		catch(Exception ignore)
		{
			ErrorHandler errorHandler = new ErrorHandler(ignore);
			errorHandler.show();
		}
		
		return entry;
	}
	
	public TemplateLibraryEntry getEntryByDataModelUID(UUID dataModelUID)
	{
		TemplateLibraryEntry entry = null;
		
		try
		{
			entry = dataCacheUtilities.getTemplateLibraryEntryByDataModel(dataModelUID);
		}
		catch(Exception ignore)
		{	
			ErrorHandler errorHandler = new ErrorHandler(ignore);
			errorHandler.show();
		}
		
		return entry;
	}
	
	/**
	 * Reports false if the file named by any registered entry is absent on disk, and true for an
	 * empty library; cache errors propagate to the caller.
	 */
	public boolean allRegisteredTemplatesAvailable()
		throws Exception
	{
		boolean bAllAvailable = true;
		StringBuffer sbLog = new StringBuffer();
		
		ArrayList<TemplateLibraryEntry> allEntries = dataCacheUtilities.getAllTemplateLibraryEntries();
		
		Iterator<TemplateLibraryEntry> allEntriesIterator = allEntries.iterator();
		while(allEntriesIterator.hasNext())
		{
			//Get entry.
			TemplateLibraryEntry entry = allEntriesIterator.next();
			
			//Check file existence.
			String fileName = entry.getFilename();
			File fileHandle = new File(fileName);
			
			if(!fileHandle.exists())
			{
				bAllAvailable = false;
				sbLog.append(fileName + "\r\n");
			}
		}
		
		return bAllAvailable;
	}
	
	public ArrayList<TemplateLibraryEntry> getAllEntries()
	{
		return getAllEntries(false);
	}
	
	/**
	 * The fetch timestamp is the newest cached template date only when every template file exists.
	 * A missing file or an unknown newest date falls back to Date(0), so everything is fetched
	 * again: one deleted file means all templates updated after 1970.
	 */
	public ArrayList<TemplateLibraryEntry> getAllEntries(boolean useThread)
	{
		
		try
		{
			Date dTimestamp;
			
			//Check all templates of the library are available.
			if(allRegisteredTemplatesAvailable() == true)
			{
				dTimestamp = dataCacheUtilities.getNewestTemplate();
			}
			else	//Missing templates, start from the epoch.
				dTimestamp = new Date(0);
			
			//No newest template known, retrieve all templates.
			if(dTimestamp == null)
				//Time stamp 0ms resembles 1.1.1970 0:00
				dTimestamp = new Date(0);
			
			// Final copy so the anonymous Thread subclass below can capture it.
			final Date threadTimestamp = dTimestamp;
			
			// The method does not wait for this thread, so the list read below holds whatever the
			// cache has at that moment.
			if(useThread)
			{
				Thread loadThread = new Thread()
				{
					public void run()
					{
						try
						{
							TemplateManager.getInstance().getFormTemplatesUpdatedAfter(threadTimestamp);	
						}
						catch(Exception ex)
						{
							ErrorHandler errorHandler = new ErrorHandler(ex);
							errorHandler.show();
						}	
					}
				};
				loadThread.start();
			}
			else
			{
				try
				{
					TemplateManager.getInstance().getFormTemplatesUpdatedAfter(threadTimestamp);	
				}
				catch(Exception ex)
				{
					ErrorHandler errorHandler = new ErrorHandler(ex);
					errorHandler.show();
				}	
			}
		}
		catch(Exception ignore)
		{
			ErrorHandler errorHandler = new ErrorHandler(ignore);
			errorHandler.show();
		}
		// Reached even when the fetch step failed, so the caller still gets the cached list, or
		// null if this read throws.
		ArrayList<TemplateLibraryEntry> allEntries = null;
		try
		{
			allEntries = dataCacheUtilities.getAllTemplateLibraryEntries();
		}
		catch(Exception ignore)
		{
			ErrorHandler errorHandler = new ErrorHandler(ignore);
			errorHandler.show();
		}
		
		return allEntries;
	}
	
	
	
	/**
	 * Entries are keyed by template name, so of two entries with the same name the later one in
	 * list order is kept. Returns an empty list, never null.
	 */
	public ArrayList<TemplateLibraryEntry> getEntriesForApplicationMenu()
	{
		Hashtable<String, TemplateLibraryEntry> entryTable = new Hashtable<String, TemplateLibraryEntry>();
		ArrayList<TemplateLibraryEntry> allEntries = getAllEntries(true);
		
		if(allEntries != null)
		{
			Iterator<TemplateLibraryEntry> entryIterator = allEntries.iterator();
			while(entryIterator.hasNext())
			{
				TemplateLibraryEntry entry = entryIterator.next();
				entryTable.put(entry.getTemplateName(), entry);
			}
		}
		
		//Sort list elements by their keys.
		ArrayList<TemplateLibraryEntry> entriesList = new ArrayList<TemplateLibraryEntry>();
		// Natural String order is case sensitive: keys "b", "A", "a" sort to "A", "a", "b".
		String keys[] = entryTable.keySet().toArray(new String[0]);
		Arrays.sort(keys);
		for(String key : keys)
			entriesList.add(entryTable.get(key));
		
		return entriesList;
	}
	
	/**
	 * Like the menu listing, but keeps only entries whose domain matches ignoring case ("sales"
	 * matches "Sales"). Entries with a null domain are left out.
	 */
	public ArrayList<TemplateLibraryEntry> getEntriesForDomain(String domain)
	{
		Hashtable<String, TemplateLibraryEntry> entryTable = new Hashtable<String, TemplateLibraryEntry>();
		ArrayList<TemplateLibraryEntry> allEntries = getAllEntries(true);
		
		if(allEntries != null)
		{
			Iterator<TemplateLibraryEntry> entryIterator = allEntries.iterator();
			while(entryIterator.hasNext())
			{
				TemplateLibraryEntry entry = entryIterator.next();
				
				if((entry.getDomain() != null) && (entry.getDomain().equalsIgnoreCase(domain)))
					entryTable.put(entry.getTemplateName(), entry);
			}
		}
		
		//Sort list elements by their keys.
		ArrayList<TemplateLibraryEntry> entriesList = new ArrayList<TemplateLibraryEntry>();
		String keys[] = entryTable.keySet().toArray(new String[0]);
		Arrays.sort(keys);
		for(String key : keys)
			entriesList.add(entryTable.get(key));
		
		return entriesList;
	}
	
	
	

	
	/**
	 * Removes by form name instead of by entry object; failures are shown, not thrown.
	 */
	public void removeEntry(String formName)
	{
		try
		{
			dataCacheUtilities.dropTemplateLibraryEntry(formName);
		}
		catch(Exception ignore)
		{
			ErrorHandler errorHandler = new ErrorHandler(ignore);
			errorHandler.show();
		}
	}
	
	/**
	 * Hands the per-table column widths, keyed by table name, to the cache for the template with
	 * this UID.
	 */
	public void updateColumnWidth(UUID templateUID, Hashtable<String, Vector<Integer>> columnWidthHashtable)
	{
		try
		{
			dataCacheUtilities.updateColumnWidth(templateUID, columnWidthHashtable);
		}
		catch(Exception ignore)
		{
			ErrorHandler errorHandler = new ErrorHandler(ignore);
			errorHandler.show();
		}
		
	}
}
