/*
 * Decides whether the local or the server copy of a form-content index object is newer, and builds
 * a translated, line-by-line description of how they differ. Both objects must be set first. The
 * first call to getCheckResult or getDifferencesDescription runs check once, and later calls reuse
 * the stored outcome. Equal timestamp UIDs mean the objects are equal. Otherwise the higher
 * version count wins, and the later UUID timestamp decides only when the counts tie.
 */
package com.jaltelio.flow.utilities;

import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.swingx.translator.Translator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class IndexObjectComparator {
	private Translator translator = Translator.getInstance();
	
	private SimpleDateFormat timestampFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	private ExsoFormContentIndexObject localObject = null;
	private ExsoFormContentIndexObject serverObject = null;
	
	private boolean isChecked = false;
	/**
	 * -1 means not yet checked. A completed check leaves 0, 1 or 2, so check does not run again
	 * and the description is not appended twice.
	 */
	private int checkResult = -1;
	private StringBuffer differencesDescription = new StringBuffer();
	
	public static int OBJECTS_EQUAL = 0;
	public static int LOCAL_OBJECT_NEWER = 1;
	public static int SERVER_OBJECT_NEWER = 2;
	
	// UUID time counts 100 ns from 15.10.1582, Date counts ms from 1.1.1970
	private static final long UUID_EPOCH_OFFSET = 0x01B21DD213814000L;
	
	public IndexObjectComparator() 
	{
	}
	
	public void setLocalIndexObject(ExsoFormContentIndexObject localObject)
	{
		this.localObject = localObject;
	}
	
	public ExsoFormContentIndexObject getLocalIndexObject()
	{
		return localObject;
	}
	
	public void setServerIndexObject(ExsoFormContentIndexObject serverObject)
	{
		this.serverObject = serverObject;
	}
	
	public ExsoFormContentIndexObject getServerIndexObject()
	{
		return serverObject;
	}
	
	public int getCheckResult() throws Exception
	{
		if (this.checkResult<0)
		{
			check();
		}
		return checkResult;
	}
	
	public String getDifferencesDescription() throws Exception 
	{
		if (this.checkResult<0)
		{
			check();
		}
		return differencesDescription.toString();
	}

	private void check() throws Exception
	{
		if (this.localObject==null)
		{
			throw new Exception("local index-object not set!");
		}
		else if (this.serverObject==null)
		{
			throw new Exception("server index-object not set!");
		}
		
		checkResult = OBJECTS_EQUAL;
	
		// When both timestamp UIDs match, the check ends here and leaves the differences
		// description empty.
		if (localObject.getTimestampUID()!=null && serverObject.getTimestampUID()!=null)
		{
			if (localObject.getTimestampUID().equals(serverObject.getTimestampUID()))
			{
				checkResult = OBJECTS_EQUAL;
				return;
			}
		}
	
		int nVersionCountLocal = this.localObject.getVersionCount();
		int nVersionCountServer = this.serverObject.getVersionCount();
		differencesDescription.append(translator.translate("Lokal")+": "+String.valueOf(nVersionCountLocal)+" "+translator.translate("Signaturen")+", "+translator.translate("Server")+": "+String.valueOf(nVersionCountServer)+" "+translator.translate("Signaturen")+"\r\n");
		
		// Example: 3 local versions against 2 server versions gives LOCAL_OBJECT_NEWER, and the
		// timestamps below only add text to the description.
		if (nVersionCountLocal>nVersionCountServer)
		{
			checkResult = LOCAL_OBJECT_NEWER;
		}
		else if (nVersionCountServer>nVersionCountLocal)
		{
			checkResult = SERVER_OBJECT_NEWER;
		}

		// A missing UID leaves 0, so in a tie-break the other side counts as newer. timestamp()
		// works only on time-based version 1 UUIDs and throws UnsupportedOperationException for
		// any other version.
		long localTimestamp = 0;
		long serverTimestamp = 0;
		if (localObject.getTimestampUID()!=null)
		{
			UUID localTimestampUUID = UUID.fromString(localObject.getTimestampUID());
			localTimestamp = localTimestampUUID.timestamp();
		}
		if (serverObject.getTimestampUID()!=null)
		{
			UUID serverTimestampUUID = UUID.fromString(serverObject.getTimestampUID());
			serverTimestamp = serverTimestampUUID.timestamp();
		}

		// Subtracting the offset moves the 100 ns ticks onto the 1970 epoch, and dividing by 10000
		// turns them into the milliseconds that Date expects.
		this.differencesDescription.append(translator.translate("Zeitstempel lokal")+":  "+timestampFormat.format(new Date((localTimestamp-UUID_EPOCH_OFFSET)/10000))+"\r\n");
		this.differencesDescription.append(translator.translate("Zeitstempel Server")+": "+timestampFormat.format(new Date((serverTimestamp-UUID_EPOCH_OFFSET)/10000))+"\r\n");
		
		// The result is still 0 here only when the version counts tie. Equal timestamps then keep
		// OBJECTS_EQUAL.
		if (checkResult<=0)
		{
			if (localTimestamp>serverTimestamp)
			{
				checkResult = LOCAL_OBJECT_NEWER;
			}
			else if (serverTimestamp>localTimestamp)
			{
				checkResult = SERVER_OBJECT_NEWER;
			}
		}
	}
}
