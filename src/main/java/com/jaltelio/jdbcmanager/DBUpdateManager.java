/*
 * Loads an XML update definition from a file and parses it into a module descriptor. It then
 * passes the descriptor to a modal dialog, which is shown only if it reports something worth
 * showing. All of this happens in the constructor.
 */
package com.jaltelio.jdbcmanager;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

import org.jdom.Document;
import org.jdom.JDOMException;

/**
 * Handles update procedures on the database
 */
public class DBUpdateManager
{
	public DBUpdateManager(JFrame parentFrame,String sFile) throws Exception,IOException,JDOMException
	{
		File file = new File(sFile );
		// A missing file is not an error: the constructor returns before any parsing or dialog
		// creation.
		if(!file.exists())
			return;
		String sUpdate = FileManager.File2String( file );
		Document dUpdate = com.jaltelio.xmltools.XMLConverter.string2jdom( sUpdate );
		com.jaltelio.jdbcmanager.DBModuleDescriptor moduleDescriptor = new com.jaltelio.jdbcmanager.DBModuleDescriptor(dUpdate);
		com.jaltelio.jdbcmanager.visibleComponents.DeltaManagerDialog deltaDialog = new com.jaltelio.jdbcmanager.visibleComponents.DeltaManagerDialog(parentFrame,"Tabellen anlegen/erweitern",true);
		deltaDialog.setModuleDescriptor(moduleDescriptor);
		if(deltaDialog.isWorthShowing())
			deltaDialog.show();
	}
}
