/*
 * Keeps form templates, which are FormTemplate objects serialized as XStream XML, in a per-user
 * "forms" cache folder as files named <templateUID>.efd, and records each one as a
 * TemplateLibraryEntry in the TemplateLibrary singleton. Templates come from that cache, from
 * arbitrary local files, from URLs, or from the servers listed by DataCacheUtilities through the
 * DocumentControlRestful interface. Found templates end up either in loadTemplate, which parses a
 * file and registers an entry, or in saveFormTemplate, which writes the cache file and creates or
 * replaces the entry. getTemplateByContent and getLibraryEntry read UIDs out of an ef:formdata DOM
 * document to choose a template or library entry. Shared state is the lazily created singleton,
 * the TemplateLibrary, and the cache folder on disk.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.utilities.XStreamUtilities;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.exception.TemplateToOldException;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.restful.DocumentControlRestfulService;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.transport.restful.def.DocumentControlRestful;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TemplateManager {

	/**
	 * Created on the first getInstance call and returned unchanged on every later call.
	 */
	private static TemplateManager instance = null;
	
	/**
	 * Private so that instances are obtained only through getInstance.
	 */
	private TemplateManager()
	{
		
	}
	
	public static TemplateManager getInstance() 
	{
		if ( instance == null )
			instance = new TemplateManager();
		
		return instance;
	}

	/**
	 * For each server that the connectivity manager reports as reachable, asks for the templates
	 * changed after dTimestamp and saves each one into the cache and library. Unreachable servers
	 * are skipped without notice.
	 */
	public void getFormTemplatesUpdatedAfter(Date dTimestamp) throws Exception
	{
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
		
		// One XStream configured for form definitions is reused to parse the replies of all
		// servers.
		XStream xstream = new XStreamUtilities().getXStreamFormDefinition();
		
		ArrayList<ExsoFlowServerInfo> serverList = DataCacheUtilities.getInstance().getExsoFlowServers();
		Iterator<ExsoFlowServerInfo> serverIterator = serverList.iterator();
		
		while ( serverIterator.hasNext() )
		{
			ExsoFlowServerInfo serverInfo = serverIterator.next();
			if ( connectivityManager.checkExsoFlowServer(serverInfo) )
			{
				// get the templates from the server resource
				DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
				DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
				
			    // The timestamp goes to the server as decimal milliseconds since the epoch, e.g. a
			    // Date 1000 ms after the epoch is sent as "1000".
			    Long lTimestamp = dTimestamp.getTime();
				DatatypeConverter.printBase64Binary(lTimestamp.toString().getBytes());
				List<String> sTemplatesList = controlRestful.getFormTemplates(lTimestamp.toString());
				
				Iterator<String> tIterator = sTemplatesList.iterator();
				while ( tIterator.hasNext() )
				{
					String sTemplate = tIterator.next();
					
					// Each list element is one complete template XML document; a null parse result
					// is skipped.
					FormTemplate formTemplate = (FormTemplate)xstream.fromXML(sTemplate);
					if ( formTemplate != null )
					{
						try
						{
							// A null file makes saveFormTemplate write only the cache copy
							// <uid>.efd in the forms folder.
							saveFormTemplate(formTemplate, null);
						}
						catch ( Exception ex )
						{
							// A failure saving one template is shown in a dialog and the remaining
							// templates and servers are still processed.
							ErrorHandler errorHandler = new ErrorHandler(ex);
							errorHandler.show();
						}
					}					
				}
			}
		}
		
	}
	
	/**
	 * returns a FormTemplate for the given template UID
	 * first, the local file cache will be checked
	 * if the template is not found locally, the server will be asked for the current template
	 * if the template is found on the server it will be loaded and returned
	 * 
	 * @param templateUID
	 * @return
	 * @throws Exception
	 */
	public FormTemplate getTemplateByUID(UUID templateUID) throws Exception
	{
		// Null if no server is reachable and the UID is not cached, or if the servers return
		// nothing for it.
		FormTemplate formTemplate            = null;

		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();

        String domainName = null;
        
        // Looks for <uid>.efd in the forms cache; getTemplateByFilename returns null when that
        // file does not exist.
        if ( templateUID != null && templateUID.toString().length() > 0 )
        {
		    // try to read from the local cache
			String sSep = System.getProperty("file.separator");
			String sFile = EXSOSystemFunctions.getUserHomeSubFolder("forms");
			sFile = sFile+sSep+templateUID.toString()+".efd";
			// false because the file already lies in the cache; loadTemplate still registers a
			// library entry for it.
			formTemplate = getTemplateByFilename(new File(sFile), false);
			
			if ( formTemplate != null )
				domainName = formTemplate.getDomain();
        }
		
		// Servers are queried when nothing was cached or when the cached template has no domain.
		// So a cached template without a domain is still replaced by the server copy if a server
		// answers, and is returned as is if none does.
		if ( domainName == null )
		{
			ArrayList<ExsoFlowServerInfo> serverList = DataCacheUtilities.getInstance().getExsoFlowServers();
			Iterator<ExsoFlowServerInfo> serverInfoIterator = serverList.iterator();
			
			while ( serverInfoIterator.hasNext() )
			{
				ExsoFlowServerInfo serverInfo = serverInfoIterator.next();
				
				// Reachability is checked by the server's domain here, while
				// getFormTemplatesUpdatedAfter passes the whole server info.
				if ( connectivityManager.checkExsoFlowServer(serverInfo.getDomain()) )
				{
					XStream xstream = new XStreamUtilities().getXStreamFormDefinition();
					
					// get the template from the server resource
					DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
					DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();
					
					String sTemplateUID = templateUID.toString();
					String sFormTemplate = controlRestful.getFormTemplate(sTemplateUID);
					
		            // The server reply is parsed with the same form-definition XStream setup that
		            // wrote the cache files.
		            formTemplate = (FormTemplate)xstream.fromXML(sFormTemplate);
			        
					// cache the created template
					String sSep = System.getProperty("file.separator");
					String sFile = EXSOSystemFunctions.getUserHomeSubFolder("forms");
					sFile = sFile+sSep+sTemplateUID+".efd";
					
					File file = new File(sFile);
					
					// Saving writes the cache file under the template's own UID and updates the
					// library; failures there still return the parsed template.
					if ( formTemplate != null )
					{
			            try
			            {
			    			saveFormTemplate(formTemplate, file);
			            }
			            catch ( Exception ex )
			            {
			            	// ignore the error, it is not fatal
			            }
			            // The first server that delivers a template ends the search.
			            break;
					}
					else
					{
						// if there is an local version, use that version
						if ( file.exists() )
						{
							// The server gave no template, so an existing cached copy is used
							// instead and the search stops.
							formTemplate = loadTemplate(file);
							break;
						}
						else if ( !serverInfoIterator.hasNext() )
						{
							// Thrown only when the server that gave nothing is the last one in the
							// list and no cached file exists. If a later server is unreachable
							// instead, the loop just ends and null is returned.
							throw new Exception ("File "+sFile+" does not exist!");
						}
					}       			
				}
			}
		}
		
		return formTemplate;
	}

	/**
	 * returns the FormTemplate that fits the given XML-Document
	 * 
	 * @param dContent
	 * @return
	 * @throws Exception
	 */
	public FormTemplate getTemplateByContent(Document dContent) throws Exception
	{
		// Only the ef:templateUID of an ef:formdata root is used to pick the template; other roots
		// give null.
		FormTemplate formTemplate            = null;
		XStream      xstream                 = new XStreamUtilities().getXStreamFormDefinition();

    	String dataModelUID = null;
		String templateUID  = null;

	    Element root = dContent.getDocumentElement();
	    if ( root.getNodeName().equals("ef:formdata") )
	    {
	    	// get the dataModel UID
	    	Element eDataModel = null;
	        NodeList dataModelList = root.getElementsByTagName("ef:dataModelUID");
	        if ( dataModelList != null && dataModelList.getLength() > 0 )
	        {
		        eDataModel = (Element) dataModelList.item(0);
		     	dataModelUID = eDataModel.getTextContent();
	        }
	        
	        // drilldown into the dom-tree
	        NodeList nodeList = root.getElementsByTagName("ef:templateUID");
	        // item(0) returns null on an empty NodeList, so a missing ef:templateUID leaves
	        // templateUID null and the method returns null.
	        Element eTemplate = (Element) nodeList.item(0);
	        if ( eTemplate != null )
	        	templateUID = eTemplate.getTextContent();
	    }
	    
    	if ( templateUID != null && templateUID.length() > 0 )
    	{
			// UUID.fromString throws IllegalArgumentException for text that is not a UUID, which
			// propagates to the caller.
			formTemplate = getTemplateByUID(UUID.fromString(templateUID));
		
			if ( formTemplate != null )
			{
				// The new entry points at the cache path even if the cache file is only written
				// further down.
				TemplateLibraryEntry entry = new TemplateLibraryEntry();
				entry.setTemplateName(formTemplate.getTitle());
				entry.setTemplateUID(UUID.fromString(formTemplate.getTemplateUID()));
				entry.setDataModelUID(formTemplate.getDataModel().getUID());
				entry.setVersion(formTemplate.getMajorVersion(), formTemplate.getMinorVersion());
				
				// cached template file inside the user's forms folder
				String sSep = System.getProperty("file.separator");
				String sFile = EXSOSystemFunctions.getUserHomeSubFolder("forms");
				sFile = sFile+sSep+formTemplate.getTemplateUID()+".efd";
				entry.setFilename(sFile);
				TemplateLibrary.getInstance().addEntry(entry);
				// cache the created template
				
				File cacheFile = new File(sFile);
				// An existing cache file is left unchanged. A failed write is ignored and the
				// template is still returned, and closing a writer that was never opened throws
				// inside the inner try and is dropped.
				if ( !cacheFile.exists() )
				{
		            FileWriter cacheWriter = null;
		            try
		            {
		                cacheWriter = new FileWriter(cacheFile);
		                cacheWriter.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
		                xstream.toXML(formTemplate, cacheWriter);
		        	}
		        	catch ( Exception ex )
		        	{
		        	}
		            finally
		            {
		            	try{cacheWriter.close();}  catch(Exception ex){}
		            }
				}		
			}
			// template could not be found, try the local cache file
			else if (templateUID != null && templateUID.length() > 0)
			{
				String sSep = System.getProperty("file.separator");
				String sFile = EXSOSystemFunctions.getUserHomeSubFolder("forms");
				sFile = sFile+sSep+templateUID+".efd";
				// getTemplateByUID found nothing, so the cache file is read directly, giving null
				// if it is absent.
				formTemplate =  getTemplateByFilename(new File(sFile));
			}
    	}
		else if (templateUID != null && templateUID.length() > 0)
		{
			String sSep = System.getProperty("file.separator");
			String sFile = EXSOSystemFunctions.getUserHomeSubFolder("forms");
			sFile = sFile+sSep+templateUID+".efd";
			formTemplate =  getTemplateByFilename(new File(sFile));
		}
          
        return formTemplate;
	}
	
	/**
	 * Chooses the source by priority: the entry's template UID, then its URL, then its plain
	 * filename. Returns null when the UID path finds neither a cached file nor the entry's source
	 * file.
	 */
	public FormTemplate getTemplateByLibraryEntry(TemplateLibraryEntry entry) throws Exception
	{
		FormTemplate formTemplate = null;
		if ( entry.getTemplateUID() != null )
		{
			UUID templateUID = entry.getTemplateUID();
			
			String sSep = System.getProperty("file.separator");
			String sFile = EXSOSystemFunctions.getUserHomeSubFolder("forms");
			sFile = sFile+sSep+templateUID.toString()+".efd";
			
			File file = new File(sFile);
			// A cached <uid>.efd takes precedence over the file the entry names.
			if ( file.exists() )
			{
            	formTemplate = loadTemplate(file);
			}
			else
			{
				String sSourceFile = entry.getFilename();
				File sourceFile = new File(sSourceFile);
				if ( sourceFile.exists() )
				{
                	// The source file is first copied into the cache and the copy is loaded, so
                	// the library entry registered by loadTemplate names the cache file.
                	new FileManager().copyFile(sourceFile, file);
                	formTemplate = loadTemplate(file);
				}
			}
		}
		else if ( entry.getTemplateURL() != null && entry.getTemplateURL().length() > 0 )
		{
			// The URL is downloaded and the result is copied into the cache.
			formTemplate = getTemplateByURL(entry.getTemplateURL());
		}
		else
		{
			String sFile = entry.getFilename();
			
			// The named file is loaded where it lies; a missing file gives null.
			formTemplate = getTemplateByFilename(new File(sFile), false);
		}
		
		return formTemplate;
	}
	
	/**
	 * Same as the two-argument form without copying into the cache.
	 */
	public FormTemplate getTemplateByFilename(File file) throws Exception
	{
		return getTemplateByFilename(file, false);
	}
	
	/**
	 * Returns null rather than throwing when the file does not exist.
	 */
	public FormTemplate getTemplateByFilename(File file, boolean copyToCache) throws Exception
	{
		if ( !file.exists() )
		{
			return null;
		}
			
		// copy the template file into the local cache
		if ( copyToCache )
		{
			// The copy goes to the cache, but the original file is what gets loaded, so the
			// library entry records the original path.
			copyFormTemplateToCache(file, null);
		}
			
		return loadTemplate(file);		
	}

	/**
	 * Copies a template file into the forms cache. Without a destination name it keeps the
	 * source's last path component, e.g. .../a/x.efd becomes forms/x.efd. Copy failures are not
	 * reported to the caller.
	 */
	public void copyFormTemplateToCache(File sourceFile, String destinationFileName ) throws Exception
	{
		String sSep = System.getProperty("file.separator");
		String sSourcePath = sourceFile.getAbsolutePath();
		
		int nIndex = sSourcePath.lastIndexOf(sSep);
		if ( destinationFileName == null && nIndex > 0 )
			destinationFileName = sSourcePath.substring(nIndex+1);
		sSourcePath = sSourcePath.substring(0, nIndex);
		
		//--- target path inside the forms cache
		String sTargetPath = EXSOSystemFunctions.getUserHomeSubFolder("forms");
		sTargetPath = sTargetPath+sSep+destinationFileName;
		
		File destinationFile = new File(sTargetPath);
		// A source outside the cache is always copied, overwriting any cache file of the same
		// name.
		if ( !sTargetPath.equals(sourceFile.getAbsolutePath()) )
		{
            try
            {
                new FileManager().copyFile(sourceFile.getAbsolutePath(), sTargetPath);
            }
            catch ( Exception ex )
            {
            	// copy errors are ignored
            }
		}
		//the requested file and the file in cache have the same path, check files modified date
		else if ( destinationFile.exists() && sourceFile.lastModified() > destinationFile.lastModified() )
		{
            try
            {
                new FileManager().copyFile(sourceFile.getAbsolutePath(), sTargetPath);
            }
            catch ( Exception ex )
            {
            	// copy errors are ignored
            }
		}
	}

	public FormTemplate getTemplateByURL(String formURL) throws Exception
	{
		File file = null;

		// A malformed URL throws here, before the try, so it reaches the caller unchanged.
		URL url = new URL(formURL);
		try
		{
			int nIndex = formURL.lastIndexOf("/");
			String sFile = formURL;
			if ( nIndex > -1 )
				sFile = formURL.substring(nIndex+1);

			
			String sSep = System.getProperty("file.separator");
			sFile = EXSOSystemFunctions.getUserDir()+"temp"+sSep+sFile;
			file = new File(sFile);
			
			FileManager fileManager = new FileManager();
			file = fileManager.getFileFromURL(url, file);
		}
		catch ( Exception ex )
		{
			// Download failures are rethrown as a plain Exception carrying only the original
			// message.
			throw new Exception(ex.getMessage());
		}

		return getTemplateByFilename(file, true);
	}

	/**
	 * Parses the file with the form-definition XStream and registers a library entry when the
	 * template has a title. A parsed template with a null title is returned without an entry, and
	 * a null parse result raises an exception. Every failure, including that one, is rethrown
	 * wrapped in a new Exception.
	 */
	public FormTemplate loadTemplate(File file) throws Exception
	{
		TemplateLibrary templateLibrary = TemplateLibrary.getInstance();
        
		FormTemplate  formTemplate = null;
		FileReader    reader       = null;
		StringBuffer  sbLog = new StringBuffer();
		
		try
		{
			reader = new FileReader(file);

			XStream xstream = new XStreamUtilities().getXStreamFormDefinition();
			formTemplate = (FormTemplate)xstream.fromXML(reader);
			
			sbLog.append("FormTemplate read, now saving it into the local library...\r\n");
			if ( formTemplate != null && formTemplate.getTitle() != null )
			{
				TemplateLibraryEntry libraryEntry = new TemplateLibraryEntry();
				libraryEntry.setTemplateName(formTemplate.getTitle());

				if ( formTemplate.getFormURL() != null )
					libraryEntry.setTemplateURL(formTemplate.getFormURL().toString());
				
				if ( formTemplate.getTemplateUID() != null )
				{
					libraryEntry.setTemplateUID(UUID.fromString(formTemplate.getTemplateUID()));
				}
				else
				{
					// template without UID, assign a new one
					UUID templateUID = UUID.randomUUID();
					// The new UID exists only in memory and the file is not rewritten, so a later
					// load of the same file gets a different UID.
					formTemplate.setTemplateUID(templateUID.toString());
					libraryEntry.setTemplateUID(templateUID);
				}
				
				DataModel dataModel = formTemplate.getDataModel();
				if ( dataModel != null )
				{
					UUID dataModelUID = dataModel.getUID();
					// A data model without a UID leaves the entry's data model UID unset.
					if ( dataModelUID != null )
						libraryEntry.setDataModelUID(dataModelUID);
				}
				else
				{
					// template without dataModel, create one with a new UID
					dataModel = new DataModel();
					dataModel.setUID(UUID.randomUUID());
					formTemplate.setDataModel(dataModel);
					libraryEntry.setDataModelUID(dataModel.getUID());
				}
				
				libraryEntry.setVersion(formTemplate.getMajorVersion(), formTemplate.getMinorVersion());

				// The entry records the file that was read, which need not be inside the cache
				// folder.
				libraryEntry.setFilename(file.getAbsolutePath());
				templateLibrary.addEntry(libraryEntry);
			}
			else if ( formTemplate == null )
			{
				throw new Exception ("TemplateManager: FormTemplate "+file.getAbsolutePath()+" could not be opened.");
			}
			sbLog.append("...done\r\n");
		}
	   	catch ( Exception ex )
	   	{
	   		throw new Exception(ex);
	   	}
	   	finally
	   	{
	   		try {
	   			// reader is null when the FileReader constructor failed; the resulting
	   			// NullPointerException is caught here.
	   			reader.close();
	   		}
	   		catch(Exception ex){}
	   	}
	   	
	   	return formTemplate;
	}
	
	/**
	 * Finds the library entry for an ef:formdata document. It tries the data model UID first, then
	 * the template UID, then the url attribute, then the name attribute. It then compares only the
	 * major part of the version attribute: with an entry at 2.x, "3.1" throws
	 * TemplateToOldException while "2.9" passes. Other failures are shown in a dialog, and the
	 * entry found so far, possibly null, is returned.
	 */
	public TemplateLibraryEntry getLibraryEntry(Document dContent) throws TemplateToOldException, Exception
    {
		TemplateLibrary templateLibrary = TemplateLibrary.getInstance();
		
		TemplateLibraryEntry entry         = null;

		// Starting from empty strings keeps the later length and indexOf calls valid; getAttribute
		// also yields "" for a missing attribute.
		String formName    = new String();
    	String formURL     = new String();
    	String formVersion = new String();

    	String templateUID  = new String();
    	String dataModelUID = new String();

		try 
		{
		    Element eRoot = dContent.getDocumentElement();
		    
		    if ( eRoot.getNodeName().equals("ef:formdata") )
		    {
			    formName    = eRoot.getAttribute("name");
			    formURL     = eRoot.getAttribute("url");
			    formVersion = eRoot.getAttribute("version");
        	
		    	// get the dataModel UID
		    	Element eDataModel = null;
		        NodeList dataModelList = eRoot.getElementsByTagName("ef:dataModelUID");
		        if ( dataModelList != null && dataModelList.getLength() > 0 )
		        {
			        eDataModel = (Element) dataModelList.item(0);
		        	dataModelUID = eDataModel.getTextContent();
		        }
		        
		    // eDataModel is set only when the element exists, so documents without it go straight
		    // to the template UID lookup.
		    if ( eDataModel != null )
		        entry = templateLibrary.getEntryByDataModelUID(UUID.fromString(dataModelUID));
		    
		    if ( entry == null )
		    {
	        
	        // drilldown into the dom-tree
	        NodeList nodeList = eRoot.getElementsByTagName("ef:templateUID");
	        Element eTemplate = (Element) nodeList.item(0);
	        if ( eTemplate != null )
	        	templateUID = eTemplate.getTextContent();     	
			
		    	if ( templateUID != null && templateUID.length() > 0 )
		    	{
		    		entry = templateLibrary.getEntryByUID(UUID.fromString(templateUID));
		    	}
		    	else
		    	{
		    		if ( formURL != null && formURL.length() > 0 )
		    		{
		    			entry = templateLibrary.getEntryByURL(formURL);
		    			if ( entry == null )
		    			{
		    				// No entry has this URL, so the entry with the form's name is taken
		    				// and the URL is recorded on it.
		    				entry = templateLibrary.getEntry(formName);
		    				entry.setTemplateURL(formURL);
		    			}
		    		}
		    		else
		    		{
		    			entry = templateLibrary.getEntry(formName);
		    		}
		    	}
	        }
		    
		    if ( entry != null )
		    {
		        int nMajorVersion = entry.getMajorVersion();
		        int nMinorVersion = entry.getMinorVersion();
		      
		        // A version without a '.' skips the comparison entirely.
		        int nIndex = formVersion.indexOf(".");
		        if ( nIndex > -1 )
		        {
		        	String sMajor = formVersion.substring(0, nIndex);
		        	String sMinor = formVersion.substring(nIndex+1, formVersion.length());
		        
		        	try
		        	{
		            	// A part that is not a number keeps the entry's own value, so e.g. "x.5"
		            	// never counts as newer.
		            	nMajorVersion = Integer.parseInt(sMajor);
		        	}
		        	catch ( Exception ex )
		        	{
		        	}
		        
		        	try
		        	{
		            	nMinorVersion = Integer.parseInt(sMinor);
		        	}
		        	catch ( Exception ex )
		        	{
		        	}
	          
		        if ( nMajorVersion > entry.getMajorVersion() )
		        	throw new TemplateToOldException ("Template to old, required version is "+formVersion);
		        
		        }
		    }
		 }
		    
		}
		
		catch (TemplateToOldException ex)
		{
			// Rethrown separately so callers can tell an outdated template from other failures,
			// which only produce a dialog.
			throw ex;
		}
		catch (Exception ex) 
		{
			ErrorHandler errorHandler = new ErrorHandler(ex);
			errorHandler.show();
		}

        return entry;
    }

	/**
	 * Removes the entry from the library and deletes its file only if the file sits directly in
	 * the forms cache folder. For example, forms/a.efd is deleted, while a file in another folder
	 * stays on disk.
	 */
	public void removeLibraryEntry(TemplateLibraryEntry entry) throws Exception
	{
		TemplateLibrary templateLibrary = TemplateLibrary.getInstance();
		
		// remove the entry from the library
		templateLibrary.removeEntry(entry);

		// if we have a local version of the given file (entry), remove it
		File file = new File(entry.getFilename());
		File cacheFolder = new File(EXSOSystemFunctions.getUserHomeSubFolder("forms"));
		if ( file.exists() && cacheFolder.getAbsoluteFile().equals(file.getAbsoluteFile().getParentFile()) )
		{
		    file.delete();
		}
	}
    
	/**
	 * Gives the template a UID and title if missing, writes it to file when one is given, and
	 * always writes the cache file <uid>.efd. It then replaces or creates the matching library
	 * entry and registers the template with DataCacheUtilities. Any failure is rethrown with the
	 * log of the steps reached.
	 */
	public void saveFormTemplate(FormTemplate formTemplate, File file) throws Exception
	{
		StringBuffer logBuffer = new StringBuffer();

		TemplateLibrary  templateLibrary = TemplateLibrary.getInstance();

		FileWriter writer 			= null;
		FileWriter cacheWriter		= null;
        
        try
        {
        	XStream xstream = new XStreamUtilities().getXStreamFormDefinition();

        	UUID templateUID = null;
        	
        	String sUID = formTemplate.getTemplateUID();
        	// A null or empty UID gets a random one, which is stored in the template before
        	// serializing so both written files carry it.
        	if ( sUID == null || sUID.length() == 0 )
        	{
            	templateUID = UUID.randomUUID();
        		formTemplate.setTemplateUID(templateUID.toString());
        	}
        	else
        	{
           		templateUID = UUID.fromString(sUID);
        	}
        	
        	String sTitle = formTemplate.getTitle();
        	if ( sTitle == null )
        	{
        		sTitle = "Unbenanntes Formular";
        		// The default title is set on the template itself, so the written files and the
        		// library entry share it.
        		formTemplate.setTitle(sTitle);
        	}
        		
            logBuffer.append("TemplateUID is "+templateUID.toString()+"\r\n");

            if ( file != null )
            {
	            writer = new FileWriter(file);
	            writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
	            xstream.toXML(formTemplate, writer);
	            logBuffer.append("Template written to file "+file.getAbsolutePath()+"\r\n");
            }
            
            // cache the created template into local templatecache
			String sSep = System.getProperty("file.separator");
			String sFile = EXSOSystemFunctions.getUserHomeSubFolder("forms");
			sFile = sFile+sSep+templateUID.toString()+".efd";
			File cacheFile = new File(sFile);
            // The cache file is written even when file is given, so a template saved elsewhere is
            // always also in the cache under its UID.
            cacheWriter = new FileWriter(cacheFile);
            cacheWriter.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
            xstream.toXML(formTemplate, cacheWriter);
            logBuffer.append("Template written to cached file "+sFile+"\r\n");

            // --- add the template to the library ---
            TemplateLibraryEntry entry = templateLibrary.getEntryByUID(templateUID);
            // No entry has this UID, so an entry with the same title is reused and is given this
            // template's UID.
            if ( entry == null )
            	entry = templateLibrary.getEntry(formTemplate.getTitle());
            
            if ( entry != null )
            {
                // replace the existing entry; its file stays (it may be the one just written)
            	templateLibrary.removeEntry(entry);

            	entry.setTemplateName(formTemplate.getTitle());
            	entry.setDomain(formTemplate.getDomain());
            	// an entry found by the title may be another template's
            	entry.setTemplateUID(templateUID);
            	// The template must have a data model here; a null one ends in the wrapped
            	// exception below.
            	entry.setDataModelUID(formTemplate.getDataModel().getUID());
            	entry.setTemplateTimestamp(new Date(System.currentTimeMillis()));
            	entry.setVersion(formTemplate.getMajorVersion(), formTemplate.getMinorVersion());
            	// The entry names the explicit file when one was given, otherwise the cache file.
            	// The existing entry's template URL is kept unchanged.
            	if ( file != null )
            		entry.setFilename(file.getAbsolutePath());
            	else
            		entry.setFilename(sFile);
            	entry.setIconFilename(formTemplate.getIconFilename());
            	templateLibrary.addEntry(entry);
            }
            else
            {
				logBuffer.append("creating new TemplateLibraryEntry.\r\n");
            	entry = new TemplateLibraryEntry();
            
            	entry.setTemplateName(sTitle);
            	entry.setDomain(formTemplate.getDomain());
            	entry.setTemplateUID(templateUID);
            	entry.setDataModelUID(formTemplate.getDataModel().getUID());
            	entry.setTemplateTimestamp(new Date(System.currentTimeMillis()));
            	URL formURL = formTemplate.getFormURL();
            	if ( formURL != null )
            		entry.setTemplateURL(formURL.toString());
            	entry.setVersion(formTemplate.getMajorVersion(), formTemplate.getMinorVersion());
            	if ( file != null )
            		entry.setFilename(file.getAbsolutePath());
            	else
            		entry.setFilename(sFile);
            	entry.setIconFilename(formTemplate.getIconFilename());
            	templateLibrary.addEntry(entry);
            }
            
            // register the modified template in the template cache
            DataCacheUtilities.getInstance().registerFormTemplate(formTemplate);
        }
        catch ( Exception ex )
        {
        	// The original exception text is followed by the log, showing how far the save got.
        	throw new Exception("Exception saving formTemplate: "+ex+"\r\n\r\nLog:\r\n"+logBuffer.toString());
        }
        finally
        {
        	// Both writers are closed only here, after the library and cache registration; a
        	// writer that was never opened throws inside its own try and is ignored.
        	try{writer.close();}       catch(Exception ex){}
        	try{cacheWriter.close();}  catch(Exception ex){}
        }
	}
}
