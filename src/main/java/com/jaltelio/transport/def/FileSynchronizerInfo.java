package com.jaltelio.transport.def;

import java.io.Serializable;

/**
 * FileSynchronizerInfo ist abstrakt. Die Felder und Methoden 
 * liegen hier in den Subklassen.
 */
public abstract class FileSynchronizerInfo implements Serializable
{

	/**
	 * Type codes passed to getInstance; each value selects one subclass, so existing numbers must
	 * not be renumbered.
	 */
	public final static int FTPTYPE = 1;
	public final static int LOCALTYPE = 2;
	public final static int SFTPTYPE = 3;
	public final static int WEBDAVTYPE = 4;
	public final static int URITYPE = 5;

	/**
	 * erzeugt neue Instanz von FileSynchronizerInfo
	 * 
	 * @param type Unterklasse festlegen	
	 * 
	 * @see FTP_FileSynchronizerInfo
	 * @see Local_FileSynchronizerInfo
	 * @see SFTP_FileSynchronizerInfo
	 * @see WEBDAV_FileSynchronizerInfo
	 * @see URI_FileSynchronizerInfo
	 * 
	 * @param args Variable Anzahl von Argumenten um eine Instanz von FileSynchronizerInfo zu initialisieren
	 * 
	 * @return neue Instanz von FileSynchronizerInfo
	 * @throws ClassNotFoundException wenn type != FTPTYPE || LOCALTYPE || SFTPTYPE || WEBDAVTYPE || URITYPE
	 */
	public static FileSynchronizerInfo getInstance(int type,String ... args)
		throws ClassNotFoundException
	{

		// Dispatch on the type code; args go unchanged to the chosen subclass constructor, which
		// alone decides how many are needed.
		switch(type)
		{
			case FTPTYPE:
				return new FTP_FileSynchronizerInfo(args);
			case LOCALTYPE:
				return new Local_FileSynchronizerInfo(args);
			case SFTPTYPE:
				return new SFTP_FileSynchronizerInfo(args);
			case WEBDAVTYPE:
				return new WEBDAV_FileSynchronizerInfo(args);
			case URITYPE:
				return new URI_FileSynchronizerInfo(args);
		
		}

		// Reached only for a code outside 1..5, e.g. 0 or 6.
		throw new ClassNotFoundException("for type number " + type);

	}

}
