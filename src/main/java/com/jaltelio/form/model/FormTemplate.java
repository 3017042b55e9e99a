package com.jaltelio.form.model;

import com.jaltelio.form.imexport.ImExportDataModel;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.workflow.WorkflowModel;
import com.jaltelio.jdbcmanager.Datasource;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;

/**
 * >FormTemplate< holds the form template (or design) . This model must be persistent.
 * A Form may contain one or several instances of its FormsInstance(s)
 **/
@Entity
public class FormTemplate implements Serializable
{
	/**
	 * Document id used by Morphia for MongoDB persistence.
	 */
	@Id
	private ObjectId _id;
	private String templateUID = new String();
	@Deprecated
	private String name = new String();
	private URL url = null;
	private int majorVersion = 0;
	private int minorVersion = 0;
	private Date versionDate = null;
	private String versionResponsible = null;
	private Vector<FormTemplatePart> formTemplateParts = new Vector<FormTemplatePart>();
	private String title = new String();
	private String qualityManagementNumber = new String();
	/**
	 * the index of the [Form Position] that is currently selected (for EDIT only!)
	 */
	private int nSelectedPartIndex = 0;
	/**
	 * the index of the position that was selected before in the Formtemplate,...
	 */
	private int nLastSelectedPartIndex = -1;
	/**
	 * is the FormTemplate in EDIT Mode right now?
	 */
	private boolean isInEditMode = false;
	/**
	 * icon filename of the template's icon
	 */
	private String iconFilename = null;
	/**
	 * the exsoFORM template format version. 
	 */
	private String formatVersion = "01.01";
	/**
	 * headline pattern for the filling window and the signing window
	 */
	private String headlinePattern = new String();
	/**
	 * the datasource to use if the form has an database connection open
	 */
	private Vector<Datasource> datasources = new Vector<Datasource>();
	/**
	 * the prefix that is always added to the exported xml
	 */
	private String xmlPrefix = new String();
	private String xmlSuffix = new String();

	/**
	 * the namespace to be used for all elements of the xml document
	 */
	private String dataNamespace = new String();

	/**
	 * the recipient name to be offered as the default-mail-recipient
	 */
	private String defaultMailRecipient = new String();

	/**
	 * the subject of the email that sends this form to one recipient
	 * (not used for sending to a list of users)
	 * The pattern can consists of the following textually expressions for replacing purposes:
	 * %Form name% < %Address% > zu [%Signdate%]
	 * [not implemented] Optional (only works if a Distributionlist is selected): %Selected recipients%
	 */
	private String mailSubjectPattern = new String();

	/**
	 * the filename of the [pdf-, xml-, rtf-, ...] file to be stored or sent (also together with the attachment)
	 * the pattern can consists of the following textually expressions for replacing purposes:
	 * %issue-uid%
	 * %form-name%
	 * %iteration-id%
	 */
	private String fileNamePattern = new String();

	/**
	 * initial message of the email to send the form
	 */
	private String mailMessage = new String();

	/**
	 * editing password
	 */
	private String editPassword = new String();

	/**
	 * the model for a workflow of this form
	 */
	private WorkflowModel workflowModel = null;

	/**
	 * the model for the database query and the wrtieback cells
	 */
	private DataModel dataModel = null;

	/**
	 * the orientation of the printout
	 */
	private int orientation = 0;
	
	/**
	 * These constants are mutable statics, not finals, so any code can reassign them.
	 */
	public static int ORIENTATION_PORTRAIT = 0;
	public static int ORIENTATION_LANDSCAPE = 1;

	/**
	 * remove the sending-button form the majority of widgets and show it in the
	 * louncher instead, so that no filled forms may be send to one or several recipients
	 * Also remove the copy and paste button
	 */
	private boolean noSendingWithoutSignature = false;

	/**
	 * the exsoflow server through that all notifications are transported
	 */
	private String exsoFlowServer = new String();

	/**
	 * the exsoflow server's port
	 */
	private int exsoFlowPort = 8080;

	/**
	 * the transports this issue must be sent through (bitwise OR-ed)
	 */
	public static int TRANSPORT_EXSOFLOW = 1;
	public static int TRANSPORT_MAIL = 2;
	public static int TRANSPORT_FILE = 4;
	/**
	 * 0 means no transport is selected.
	 */
	private int transport = 0;

	/**
	 * the domain in that these issues are sent under the url	
	 */
	private String domainName = null;

	/**
	 * the status, that is allowed by this template
	 */
	public static int STATUS_DRAFT = 0;
	public static int STATUS_TEST = 1;
	public static int STATUS_PRODUCTION = 2;
	public static int STATUS_OUT_OF_USE = 3;
	private int status = 0;

	/**
	 * the editor of the draft
	 */
	private String draftEditor = null;

	/**
	 * the editor of the test-version
	 */
	private String testEditor = null;

	/**
	 * the production version's editor
	 */
	private String productionEditor = null;

	/**
	 * the out-of-use version's editor
	 */
	private String outOfUseEditor = null;

	/**
	 * represents the org_id table of the organisation that did create the template
	 */
	private String organisationUID = null;

	/**
	 * represents the organisation's name for the form (only displayed to the editors)
	 */
	private String organisationName = null;

	/**
	 * Hashmap of all imports and exports that are allowed to this form
	 */
	private Map<String, ImExportDataModel> imExports = new HashMap<String, ImExportDataModel>();
	
	/**
	 * list of the binary attachments of this template
	 */
	private ArrayList<BinaryAttachment> attachments = new ArrayList<BinaryAttachment>();
	
	/**
	 * Defaults to false.
	 */
	private boolean checkOutAllowed = false;

	public FormTemplate()
	{
	}

	public void set_id(ObjectId _id) {
		this._id = _id;
	}

	public ObjectId get_id() {
		return _id;
	}
	
	public void setTemplateUID(String templateUID)
	{
		this.templateUID = templateUID;
	}

	public String getTemplateUID()
	{
		return templateUID;
	}

	/**
	 * Set the form instance's name
	 * @param name String
	 * @Deprecated
	 */
	@Deprecated
	public void setFormName(String name)
	{
		this.name = name;
	}

	/**
	 * Get the form instance's name
	 * @return String
	 * 
	 * @Deprecated
	 */
	@Deprecated
	public String getFormName()
	{
		return name;
	}

	/**
	 * Set the URL where this form can be retrieved
	 * @param formURL URL
	 */
	public void setFormURL(String formURL) throws MalformedURLException
	{
		// A null argument clears the URL. A malformed string throws before the field is changed,
		// so the previous URL is kept.
		if (formURL != null)
		{
			url = new URL(formURL);
		}
		else
		{
			url = null;
		}
	}

	/**
	 * Get the URL where this form can be retrieved
	 * @return URL
	 */
	public URL getFormURL()
	{
		return url;
	}

	/**
	 * Set the form's version
	 * @param nMajorVersion int
	 * @param nMinorVersion int
	 */
	public void setVersion(int nMajorVersion, int nMinorVersion)
	{
		majorVersion = nMajorVersion;
		minorVersion = nMinorVersion;
	}

	/**
	 * Get the form's major version
	 * @return int
	 */
	public int getMajorVersion()
	{
		return majorVersion;
	}

	/**
	 * Get the form's minor version
	 * @return int
	 */
	public int getMinorVersion()
	{
		return minorVersion;
	}

	public void setVersionDate(Date versionDate)
	{
		this.versionDate = versionDate;
	}

	public Date getVersionDate()
	{
		return versionDate;
	}

	public void setVersionResponsible(String versionResponsible)
	{
		this.versionResponsible = versionResponsible;
	}

	public String getVersionResponsible()
	{
		return versionResponsible;
	}
	
	public void setStatus(int status)
	{
		this.status = status;
	}
	
	public int getStatus()
	{
		return status;
	}

	/**
	 * Set the headline pattern to the given String
	 * @param headlinePattern String
	 */
	public void setHeadlinePattern(String headlinePattern)
	{
		this.headlinePattern = headlinePattern;
	}

	/**
	 * Get the headline pattern for filling and signing windows
	 * @return String
	 */
	public String getHeadlinePattern()
	{
		return headlinePattern;
	}


	/**
	 * Add the given FormTemplatePart to the FormTemplate
	 * @param templatePart TemplatePart
	 */
	public void addTemplatePart(FormTemplatePart templatePart)
	{
		formTemplateParts.add(templatePart);
	}

	public void removeTemplatePart(FormTemplatePart templatePart)
	{
		formTemplateParts.remove(templatePart);
	}

	/**
	 * Removing by index shifts later parts down. The selected and last-selected indices are not
	 * adjusted.
	 */
	public void removeTemplatePart(int nPartIndex)
	{
		formTemplateParts.remove(nPartIndex);
	}

	public void removeSelectedPart()
	{
		// Only the selected index is checked for being non-negative, not against the size. An
		// index at or past the end throws.
		if (getSelectedPartIndex() > -1)
		{
			removeTemplatePart(getSelectedPartIndex());
		}
	}

	/**
	 * Get the FormTemplate's TemplateParts as an Vector
	 * @return Vector
	 */
	public Vector<FormTemplatePart> getTemplateParts()
	{
		// Returns the live vector, so callers' changes alter this template.
		return formTemplateParts;
	}

	/**
	 * Remove all TemplateParts of this FormTemplate.
	 */
	public void clear()
	{
		// Replaces the vector instead of emptying it. Vectors obtained earlier keep the old parts,
		// and the selection indices are left unchanged.
		formTemplateParts = new Vector<FormTemplatePart>();
	}

	/**
	 * set the FormTemplate's title to the given String
	 * @param sTitle String
	 */
	public void setTitle(String sTitle)
	{
		title = sTitle;
	}

	/**
	 * Get the FormTemplate's title
	 * @return String
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Set the FormTemplate's quality management number
	 * @param qualityManagementNumber String
	 */
	public void setQualityManagementNumber(String qualityManagementNumber)
	{
		this.qualityManagementNumber = qualityManagementNumber;
	}

	/**
	 * Get the FormTemplate's quality management number
	 * @return String
	 */
	public String getQualityManagementNumber()
	{
		return qualityManagementNumber;
	}

	/**
	 * Set the selected FormTemplatePart's index
	 * @param nSelectedPartIndex int
	 * EDIT only
	 */
	public void setSelectedPartIndex(int nSelectedPartIndex)
	{
		// The previous selection is saved first, so getLastSelectedPartIndex always returns the
		// value from before the latest call, even when the same index is set twice.
		nLastSelectedPartIndex = this.nSelectedPartIndex;
		this.nSelectedPartIndex = nSelectedPartIndex;
	}

	/**
	 * get the current select TemplatePart's index (the selected position)
	 * @return int
	 * EDIT only
	 */
	public int getSelectedPartIndex()
	{
		return nSelectedPartIndex;
	}
	
	/**
	 * get the previous selected parts index
	 * more like: "the position that was selected before the one selected right now"
	 * EDIT only
	 */
	public int getLastSelectedPartIndex()
	{
		return nLastSelectedPartIndex;
	}

	/**
	 * Get the selected TemplatePart (can be null)
	 * EDIT only
	 * @return TemplatePart
	 * 
	 */
	public FormTemplatePart getSelectedTemplatePart()
	{
		// Negative indices and indices at or past the end of the parts give null.
		if (getSelectedPartIndex() > -1 && getSelectedPartIndex() < formTemplateParts.size())
		{
			return formTemplateParts.get(getSelectedPartIndex());
		}
		else
		{
			return null;
		}
	}

	/**
	 * Get the previous selected TemplatePart (can be null)
	 * EDIT only
	 * @return TemplatePart
	 */
	public FormTemplatePart getLastSelectedTemplatePart()
	{
		if(getLastSelectedPartIndex() < 0)
		{
			return null;
		}
		else
		{
			// This can throw if parts were removed after that index was recorded.
			return formTemplateParts.get(getLastSelectedPartIndex());
		}
	}

	/**
	 * Set the FormTemplate's mode. this method sets the edit-mode boolean to the given value.
	 * @param isInEditMode boolean
	 */
	public void enableEditMode(boolean isInEditMode)
	{
		this.isInEditMode = isInEditMode;
	}

	/**
	 * is the FormTemplate in edit mode?
	 * @return boolean
	 */
	public boolean isInEditMode()
	{
		return isInEditMode;
	}

	/**
	 * Get the FormTemplate's Version string
	 * @return String
	 */
	public String getFormatVersion()
	{
		// Has no setter. Each new template starts at "01.01" unless persistence restores another
		// value.
		return formatVersion;
	}
	
	/**
	 * Add a datasource to this form template
	 * @param datasource Datasource
	 */
	public void addDatasource(Datasource datasource)
	{
		datasources.addElement(datasource);
	}

	public Vector<Datasource> getDatasources()
	{
		return datasources;
	}

	public void removeDatasource(Datasource datasource)
	{
		datasources.remove(datasource);
	}

	/**
	 * set the XML-Prefix that is added before all xml-data that is sent to the recipient.
	 * @param xmlPrefix String
	 */
	public void setXMLPrefix(String xmlPrefix)
	{
		this.xmlPrefix = xmlPrefix;
	}

	/**
	 * get the XML prefix (data that is added before all xml-data that is sent to the recipient).
	 * @return String
	 */
	public String getXMLPrefix()
	{
		return xmlPrefix;
	}

	public void setXMLSuffix(String xmlSuffix)
	{
		this.xmlSuffix = xmlSuffix;
	}

	public String getXMLSuffix()
	{
		return xmlSuffix;
	}

	public void setDataNamespace(String dataNamespace)
	{
		this.dataNamespace = dataNamespace;
	}

	public String getDataNamespace()
	{
		return dataNamespace;
	}

	/**
	 * set the default mail recipients email-address
	 * just used for initialisiation of this field in filling windows
	 * @param defaultMailRecipient String
	 */
	public void setDefaultMailRecipient(String defaultMailRecipient)
	{
		this.defaultMailRecipient = defaultMailRecipient;
	}

	/**
	 * get the default mail recipients email-address
	 * just used for initialization of this field in filling windows
	 */
	public String getDefaultMailRecipient()
	{
		return defaultMailRecipient;
	}

	/**
	 * set the message that is sent along with the form, if no further message
	 * is typed by the FormTemplate user. just used for initialisation.
	 * @param mailMessage String
	 */
	public void setMailMessage(String mailMessage)
	{
		this.mailMessage = mailMessage;
	}

	/**
	 * get the message that is sent along with the form, if no further message
	 * is typed by the FormTemplate user. just used for initialisation.
	 */
	public String getMailMessage()
	{
		return mailMessage;
	}

	/**
	 * set the password nedeed to edit this form
	 * @param editPassword String
	 */
	public void setEditPassword(String editPassword)
	{
		this.editPassword = editPassword;
	}

	/**
	 * get this form's edit password
	 * @return String
	 */
	public String getEditPassword()
	{
		return editPassword;
	}

	public void setWorkflowModel(WorkflowModel workflowModel)
	{
		this.workflowModel = workflowModel;
	}

	public WorkflowModel getWorkflowModel()
	{
		return workflowModel;
	}

	public void setDataModel(DataModel dataModel)
	{
		this.dataModel = dataModel;
	}

	public DataModel getDataModel()
	{
		return dataModel;
	}

	/**
	 * set the subject of the email that sends this form to one recipient
	 * (not used for form-recipient lists)
	 * the pattern can consists of the following textually expressions for replacing purposes:
	 * %Form name% < %Address% > zu [%Signdate%]
	 * [not implemented] Optional (only for distributionlists): %Selected recipients%
	 * @param mailSubjectPattern String
	 */
	public void setMailSubjectPattern(String mailSubjectPattern)
	{
		this.mailSubjectPattern = mailSubjectPattern;
	}

	/**
	 * get the subject of the email that sends this form
	 * (may not be implemented). Just used for initialisation of the send form
	 * @return String
	 */
	public String getMailSubjectPattern()
	{
		return mailSubjectPattern;
	}

	/**
	 * set the filename pattern that is used for storing
	 * @param fileNamePattern String
	 */
	public void setFileNamePattern(String fileNamePattern)
	{
		this.fileNamePattern = fileNamePattern;
	}

	/**
	 * get the filename pattern that is used for storing
	 * @return String
	 */
	public String getFileNamePattern()
	{
		return fileNamePattern;
	}

	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
	}

	public int getOrientation()
	{
		return orientation;
	}

	public void setNoSendingWithoutSignature(boolean noSendingWithoutSignature)
	{
		this.noSendingWithoutSignature = noSendingWithoutSignature;
	}

	/**
	 * The getter name spells "Withour". Callers must use this name.
	 */
	public boolean getNoSendingWithourSignature()
	{
		return noSendingWithoutSignature;
	}

	public void setExsoFlowServer(String exsoFlowServer)
	{
		this.exsoFlowServer = exsoFlowServer;
	}

	public String getExsoFlowServer()
	{
		return exsoFlowServer;
	}

	public void setExsoFlowPort(int exsoFlowPort)
	{
		this.exsoFlowPort = exsoFlowPort;
	}

	public int getExsoFlowPort()
	{
		return exsoFlowPort;
	}

	public void setTransport(int transport)
	{
		this.transport = transport;
	}

	public int getTransport()
	{
		return transport;
	}

	public void setDomain(String domainName)
	{
		this.domainName = domainName;
	}

	public String getDomain()
	{
		return domainName;
	}

	public Map<String, ImExportDataModel> getImExports()
	{
		return imExports;
	}
	
	public void setImExports(Map<String, ImExportDataModel> imExports)
	{
		this.imExports = imExports;
	}

	public void setDraftEditor(String draftEditor)
	{
		this.draftEditor = draftEditor;
	}

	public String getDraftEditor()
	{
		return draftEditor;
	}

	public void setTestEditor(String testEditor)
	{
		this.testEditor = testEditor;
	}

	public String getTestEditor()
	{
		return testEditor;
	}

	public void setProductionEditor(String productionEditor)
	{
		this.productionEditor = productionEditor;
	}

	public String getProductionEditor()
	{
		return productionEditor;
	}

	public void setOutOfUseEditor(String outOfUseEditor)
	{
		this.outOfUseEditor = outOfUseEditor;
	}

	public String getOutOfUseEditor()
	{
		return outOfUseEditor;
	}

	public void setOrganisationUID(String organisationUID)
	{
		this.organisationUID = organisationUID;
	}

	public String getOrganisationUID()
	{
		return organisationUID;
	}

	public void setOrganisationName(String organisationName)
	{
		this.organisationName = organisationName;
	}

	public String getOrganisationName()
	{
		return organisationName;
	}
	
	public void setIconFilename(String iconFilename)
	{
		this.iconFilename = iconFilename;
	}

	public String getIconFilename()
	{
		return iconFilename;
	}
	
	public void setBinaryAttachments(ArrayList<BinaryAttachment> attachments)
	{
		this.attachments = attachments;
	}

	public ArrayList<BinaryAttachment> getBinaryAttachments()
	{
		return attachments;
	}
	
	public void setCheckOutAllowed(boolean checkOutAllowed)
	{
		this.checkOutAllowed = checkOutAllowed;
	}

	public boolean getCheckOutAllowed()
	{
		return checkOutAllowed;
	}
}
