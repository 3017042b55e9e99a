package com.jaltelio.transport.def;

import java.nio.file.Paths;

/**
 * Alle Angaben, um im Dateisystem zu arbeiten. Auf diese Weise
 * kann man z.B. Verzeichnisoperationen in ein anderes Verzeichnis 
 * vornehme.
 */
public class Local_FileSynchronizerInfo extends FileSynchronizerInfo 
{
  
	private String path = "";
	
	/**
	 * Die Konstruktion erfolgt in der ageben Reihefolge
	 * @param args args[0] Path; mehrere Argumente werden zu einem absoluten Pfad zusammengesetzt
	 */
	Local_FileSynchronizerInfo(String[] args) 
	{
		
		// One argument is taken verbatim, relative or absolute.
		if (args.length == 1)
		{
			path = args[0];
		}
		
		else
		
		if (args.length > 1)
		{
		  // Several parts are joined and made absolute against the working directory, e.g.
		  // "data","in" gives <cwd>/data/in.
		  path = Paths.get("",args).toAbsolutePath().toString();
		
		}
		
		else
		
		throw new IllegalArgumentException("the argument \"String[] args\" is empty");
		
	}
	
	/**
	 * Vollständiger Pfad
	 * @param path
	 */
	public void setPath(String path)
	{
		
		this.path = path;
		
	}
	
	/**
	 * @return vollständiger Pfad (C:\XML\daten oder /home/user/daten )
	 */
	public String getPath()
	{
		
		return path;
		
	}

}
