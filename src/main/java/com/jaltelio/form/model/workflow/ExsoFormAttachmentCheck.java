/*
 * Groups attachment UID and hash pairs under one content UID. addAttachmentInfo appends in call
 * order without a duplicate check, and getAttachmentInfos returns the live list.
 */
package com.jaltelio.form.model.workflow;

import java.util.ArrayList;

public class ExsoFormAttachmentCheck 
{
	private String contentUID = null;
	private ArrayList<ExsoFormAttachmentInfo> attachmentInfos = new ArrayList<ExsoFormAttachmentInfo>();
		
	public void setContentUID(String contentUID)
	{
		this.contentUID = contentUID;
	}
	
	public String getContentUID()
	{
		return this.contentUID;
	}

	public void addAttachmentInfo(ExsoFormAttachmentInfo attachmentInfo)
	{
		this.attachmentInfos.add(attachmentInfo);
	}
	
	public ArrayList<ExsoFormAttachmentInfo> getAttachmentInfos()
	{
		return this.attachmentInfos;
	}	
}
