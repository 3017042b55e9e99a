/*
 * Holds the settings of a job that exports ExsoForm records: target folder, data model UID,
 * workflow step and status, an int format code and a file name pattern. The constructor sets the
 * icon and description, and the job reports the ExsoForm category.
 */
package com.jaltelio.transport.def;

import java.util.UUID;

/**
 * JobDef für einen ExsoForm-Auftrag Export
 */
public class EFContentExporterJobDef extends JobDef
{
	//spezielle Parameter der JobDef
	//Parameter: Zielordner für den Export
	private String targetFolder = null;
	public void setTargetFolder(String targetFolder)
	{
		this.targetFolder = targetFolder;
	}
	public String getTargetFolder()
	{
		return targetFolder;
	}
	
	//Parameter: UID des exportierten Datenmodells
	private UUID dataModelUID = null;
	/**
	 * The parameter is named templateUID but is stored as the data model UID.
	 */
	public void setDataModelUID(UUID templateUID)
	{
		this.dataModelUID = templateUID;
	}
	public UUID getDataModelUID()
	{
		return dataModelUID;
	}
	
	//Parameter: Workflowschritt
	private int workflowStep = -1;
	/**
	 * Step and status both start at -1 while they are unset.
	 */
	public void setWorkflowStep(int workflowStep)
	{
		this.workflowStep = workflowStep;
	}
	public int getWorkflowStep()
	{
		return workflowStep;
	}
	
	//Parameter: Workflowstatus
	private int workflowStatus = -1;
	public void setWorkflowStatus(int workflowStatus)
	{
		this.workflowStatus = workflowStatus;
	}
	public int getWorkflowStatus()
	{
		return workflowStatus;
	}
	
	//Parameter: Exportformat
	private int exportFormat = 0;
	/**
	 * The code is meant to match EXPORT_EFC (0, .xml) or EXPORT_PDF (1, .pdf), and the default 0
	 * equals EXPORT_EFC.
	 */
	public void setExportFormat(int exportFormat)
	{
		this.exportFormat = exportFormat;
	}
	public int getExportFormat()
	{
		return exportFormat;
	}
	
	//Parameter: Dateiname Pattern
	private String fileNamePattern = null;
	public void setFileNamePattern(String fileNamePattern)
	{
		this.fileNamePattern = fileNamePattern;
	}
	public String getFileNamePattern()
	{
		return fileNamePattern;
	}
	
	/**
	 * Konstruktor
	 */
	public EFContentExporterJobDef()
	{
		super();
		setIcon("upload.svg");
		setDescription("exportiert ExsoForm-Vorgänge in eine .xml- oder .pdf-Datei");
	}
	
	/**
	 * Export als .xml
	 */
	public static int EXPORT_EFC = 0;
	
	/**
	 * Export als .pdf
	 */
	public static int EXPORT_PDF = 1;

	@Override
	public String toString()
	{
		return JobDef.JOBDEF_EFCONTENTEXPORTER;
	}
	
	@Override
	public int getCategory()
	{
		return JobDef.CATEGORY_EXSOFORM;
	}
}
