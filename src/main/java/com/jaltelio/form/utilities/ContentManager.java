/*
 * Keeps the state of the one form that is open in the client, in a singleton created on first use.
 * That state is the signed versions by state UID with their signing order, the binary attachments,
 * the memos, a temporary version, and the workflow position with completion and check-out data.
 * createContent turns the values of every element on a FormPanel into an XML data tree in the
 * requested format. For the EFC format, createContentFile wraps that tree with workflow metadata,
 * memos, involved instances, all stored versions, attachments, UIDs and a preview image.
 * readContent restores status, attachments and memos from a parsed file, and addVersion records
 * each signature and moves the workflow step. setFormTemplate must run before most methods, which
 * read its data and workflow models, and clear() resets the state before the next form.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.utilities.CertificateUtilities;
import com.jaltelio.flow.utilities.ExsoCertificateUtils;
import com.jaltelio.flow.utilities.UUIDGenerator;
import com.jaltelio.flow.utilities.XMLUtilities;
import com.jaltelio.flow.utilities.XStreamUtilities;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.communications.ExsoFlowDomainProperties;
import com.jaltelio.form.fo.HTML2FO;
import com.jaltelio.form.imexport.ImExportDataModel;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.Memo;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.IndexField;
import com.jaltelio.form.model.workflow.NumberIndexField;
import com.jaltelio.form.model.workflow.WorkflowModel;
import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.form.model.workflow.WorkflowStepFormula;
import com.jaltelio.form.view.components.BasicFormElement;
import com.jaltelio.form.view.components.CounterFormElement;
import com.jaltelio.form.view.components.FormPanel;
import com.jaltelio.form.view.components.FormPanelPart;
import com.jaltelio.form.view.components.HTMLEditorFormElement;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.table.DefaultTableModel;
import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Every caller of getInstance shares this one object, so the fields below describe the single form
 * that is currently open. clear() must run before another form is loaded, or the versions,
 * attachments and workflow position of both forms would mix.
 */
public class ContentManager {
	/**
	 * Holds the shared instance; it stays null until the first getInstance call.
	 */
	private static ContentManager u_Instance=null;
	
	private Translator translator=Translator.getInstance();
	
	private SimpleDateFormat dateFormat=new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Pattern for completion, check-out and memo timestamps, written to the workflow and memo
	 * elements and parsed back by readWorkflowStatus. It keeps minutes only, so seconds are lost
	 * on a write and read round trip.
	 */
	private SimpleDateFormat dateTimeFormat=new SimpleDateFormat("dd.MM.yyyy HH:mm");

	/**
	 * Maps each signature's state UID to its version document. addVersion stores into it, and
	 * getVersion, getCurrentContentAsString and createContentFile read from it. As a Hashtable it
	 * accepts neither null keys nor null values.
	 */
	private Hashtable<UUID, Document> versions=new Hashtable<UUID, Document>();
	// Fuer die korrekte Reihenfolge der Signaturen
	private ArrayList<SignatureInfo> versionVector=new ArrayList<SignatureInfo>();

	/**
	 * Current binary attachments. readContent, readAttachments and setAttachments replace the
	 * whole Vector, so a reference obtained earlier from getAttachments no longer reflects later
	 * loads.
	 */
	private Vector<BinaryAttachment> attachmentVector=new Vector<BinaryAttachment>();

	/**
	 * Cached result of getUserDir; the empty string marks it as not yet computed.
	 */
	private String sUserDir=new String();

	/**
	 * When a temporary version is set, getCurrentContentAsString exports a stored signed version
	 * instead of rebuilding from the panel. dropTemporaryVersion only sets lockTemporaryVersion,
	 * so the document stays referenced until setTemporaryVersion or clear().
	 */
	private Document dTemporaryVersion=null;
	private boolean lockTemporaryVersion=false;

	/**
	 * Signature chosen by getVersion or getCurrentVersion; getCurrentContentAsString exports this
	 * version while a temporary version is active. clear() does not reset it.
	 */
	private SignatureInfo currentlyDisplayedVersion=null;

	private DataController dataController=null;

	/**
	 * Workflow status code from the latest signature or from the loaded workflow element; -1 means
	 * none has been read yet.
	 */
	private int currentStateType=-1;
	/**
	 * Index into the workflow model's steps. addVersion moves it for each signature status, and
	 * after STATE_APPROVED_END it equals the step count, which is one past the last valid index.
	 */
	private int currentStep=0;
	private int currentLane=0;
	private String currentStepUID=null;
	/**
	 * setFormTemplate sets it to the model's step count, addVersion increments it on each
	 * approval, and readWorkflowStatus overwrites it from the loaded file, so its value depends on
	 * the order of these calls.
	 */
	private int maxStep=0;
	
	private boolean isCompleted=false;
	private Date completionDate=null;
	private String completedBy=null;

	private boolean isCheckedOut=false;
	private Date checkedOutDate=null;
	private String checkedOutBy=null;
	private String creator=null;
	
	/**
	 * When set, its involved-instances list seeds the ef:instances element of an EFC file.
	 * createContentFile adds the current CN to that same list, so the addition stays on the index
	 * object.
	 */
	private ExsoFormContentIndexObject indexObject=null;
	
	private ArrayList<Memo> memoList=new ArrayList<Memo>();

	/**
	 * clear() asks the document server to unlock the form only when lockChecked is true and
	 * isLocked is false.
	 */
	private boolean isLocked=false;
	private boolean lockChecked=false;
	private boolean isJustSigned=false;

	/**
	 * Template of the open form. Most content, workflow and step methods read it through
	 * getFormTemplate, and they fail with a NullPointerException or return null while it is unset.
	 */
	private volatile FormTemplate formTemplate=null;
	private UUID formUID=null;
	
	/**
	 * Explains why forward statuses were removed. getAvailableWorkflowStati replaces it on each
	 * call, checkUserFields appends to it, and getWorkflowStepsComment reads it.
	 */
	private StringBuffer workflowStepComment=new StringBuffer();
	
	/**
	 * Counts clear() calls so that every tenth call requests a garbage collection.
	 */
	private int garbageCollectionCounter=0;
	/**
	 * Output formats for createContent. FORMAT_RAW and FORMAT_OUTPUT put the data root alone at
	 * the top, and FORMAT_RAW_WITH_PREFIX wraps it in the template's XML prefix when one exists.
	 * Any other value, FORMAT_EFC included, produces an ef:version element with attachment links.
	 * FORMAT_OUTPUT also converts HTML editor text with HTML2FO.
	 */
	public static int FORMAT_RAW=0;	
	public static int FORMAT_RAW_WITH_PREFIX=1;	
	public static int FORMAT_EFC=2;	
	public static int FORMAT_OUTPUT=3;	
	/**
	 * 
	 */
	private ContentManager() {
		// The constructor creates the DataController, and clear() replaces it with a new one, so
		// getDataController() never returns null.
		dataController=new DataController();
	}
	/**
	 * 
	 * @return
	 */
	public static ContentManager getInstance() {
		// Creates the instance on the first call; every later call returns the same object.
		if(u_Instance==null)
			u_Instance=new ContentManager();
		return u_Instance;
	}
	/**
	 * 
	 */
	public void clear() {
		// Without a form UID there is no server document to unlock, so only the field reset below
		// runs.
		if(formUID!=null) {
			if(!isLocked && lockChecked) {
				try {
					// If no template is set, the exception from getDomain lands in the catch below
					// and the reset still proceeds.
					String sDomain=this.getFormTemplate().getDomain();
					String sFile=formUID.toString();
					DocumentServerUtilities.getInstance().unlockDocument(sDomain, sFile);
				}
				catch(Exception ex) {
					new ErrorHandler(ex).show();
				}
			}
		}
		// All per-form state returns to the same defaults the field initialisers use, so the next
		// form starts as if the instance were new. dataController is replaced by a new one.
		versions.clear();
		versionVector.clear();
		attachmentVector.clear();
		memoList.clear();
		dTemporaryVersion=null;
		lockTemporaryVersion=false;
		dataController=new DataController();
		currentStateType=-1;
		currentStep=0;
		currentLane=0;
		currentStepUID=null;
		maxStep=0;
		formTemplate=null;
		formUID=null;
		indexObject=null;
		isCheckedOut=false;
		checkedOutDate=null;
		checkedOutBy=null;
		isCompleted=false;
		completionDate=null;
		completedBy=null;
		isLocked=false;
		lockChecked=false;
		isJustSigned=false;
		
		// Example: on the tenth clear() the counter goes back to 0 and System.gc() is requested;
		// the calls in between only increment it.
		garbageCollectionCounter++;
		if(garbageCollectionCounter==10) {
			garbageCollectionCounter=0;
			System.gc();
		}
	}
	/**
	 * Diese Methode sammelt alle gefundenen Fehler eines Formulars und liefert sie, inclusive des Label des
	 * jeweiligen Feldes als StringBuffer.
	 * 
	 * @param panel
	 * @return
	 */
	public StringBuffer checkContent(FormPanel panel) {
		// Delegates with softCheck false, so a full check is made.
		return checkContent(panel, false);
	}
	/**
	 * Diese Methode sammelt alle gefundenen Fehler eines Formulars und liefert sie, inclusive des Label des
	 * jeweiligen Feldes als StringBuffer.
	 * 
	 * @param panel
	 * @param softCheck
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public StringBuffer checkContent(FormPanel panel, boolean softCheck) {
		// An empty buffer means every element passed; a null panel also yields an empty buffer.
		StringBuffer checkStringBuffer=new StringBuffer();
		if(panel==null)
			return checkStringBuffer;
		Vector<FormPanelPart> panelParts=panel.getParts();
		Iterator<FormPanelPart> iParts=panelParts.iterator();
		while(iParts.hasNext()) {
			FormPanelPart panelPart=iParts.next();
			Component[] component=panelPart.getComponents();
			for(int i=0; i<component.length; i++) {
				if(component[i] instanceof BasicFormElement) {
					BasicFormElement formElement=(BasicFormElement)component[i];
					// Entries are appended with no separator between them. The translated 'Element
					// ' and the label prefix an entry only when the label is non-empty; otherwise
					// the error text stands alone.
					if(!formElement.check(softCheck)) {
						String checkResult="";
						if(formElement.getLabel().length()>0)
							checkResult=translator.translate("Element ")+formElement.getLabel()+": ";
						checkStringBuffer.append(checkResult+formElement.getErrorText());
					}
				}
			}
		}
		return checkStringBuffer;
	}
	/**
	 * 
	 * @param template
	 * @param panel
	 * @param file
	 * @throws Exception
	 */
	public File writeContent(FormTemplate template, FormPanel panel, File file, int nFormat) throws Exception {
		// Delegates with clearCounters false, so counter values are written.
		return writeContent(template, panel, file, nFormat, false);
	}
	/**
	 * 
	 * @param template
	 * @param panel
	 * @param file
	 * @throws Exception
	 */
	public File writeContent(FormTemplate template, FormPanel panel, File file, int nFormat, boolean clearCounters) throws Exception {
		// Both checks run before any file name is chosen or any file is opened.
		if(template==null)
			throw new Exception("no template!");
		if(panel==null)
			throw new Exception("no form!");
		if(file==null) {
			// A null file is replaced by a timestamped name in the user temp directory, and that
			// file is what the method returns.
			file=getAutoFile(template.getTitle(), nFormat);
		}
		Document document=null;
		// The document is fully built before the stream opens, so a build failure throws without
		// creating or truncating the target file.
		document=createContentFile(template, panel, nFormat, clearCounters);
		FileOutputStream outputStream=null;
		try
		{
			outputStream=new FileOutputStream(file);
			StreamResult result=new StreamResult(outputStream);
			TransformerFactory tf=TransformerFactory.newInstance();
			Transformer trans=tf.newTransformer();
			// Serialised as indented ISO-8859-1, the same settings that getCurrentContentAsString
			// and docToString use.
			trans.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			trans.transform(new DOMSource(document), result);
		}
		catch(Exception ex)
		{
			// Only the message is kept; the original exception type and stack trace are dropped.
			throw new Exception(ex.getMessage());
		}
		finally
		{
			try
			{
				// If the FileOutputStream constructor failed, outputStream is still null here, and
				// the resulting exception is swallowed by the empty catch.
				outputStream.close();
			}
			catch(Exception e)
			{
			}
		}
		return file;
	}
	/**
	 * 
	 * @param template
	 * @param formPanel
	 * @return
	 * @throws Exception
	 */
	public Document createContentFile(FormTemplate template, FormPanel formPanel, int nFormat) throws Exception {
		// Delegates with clearCounters false and, through the next overload, giveEmptyFields
		// false.
		return createContentFile(template, formPanel, nFormat, false);
	}
	/**
	 * 
	 * @param template
	 * @param formPanel
	 * @return
	 * @throws Exception
	 */
	public Document createContentFile(FormTemplate template, FormPanel formPanel, int nFormat, boolean clearCounters) throws Exception {
		// Delegates with giveEmptyFields false, so the real field values are written.
		return createContentFile(template, formPanel, nFormat, clearCounters, false);
	}
	/**
	 * 
	 * @param template
	 * @param formPanel
	 * @return
	 * @throws Exception
	 */
	public Document createContentFile(FormTemplate template, FormPanel formPanel, int nFormat, boolean clearCounters, boolean giveEmptyFields) throws Exception {
		// Progress log. Each finished stage appends a line, and the text goes into error dialogs
		// and the final exception, so a failure shows how far the build got.
		StringBuffer sbMessage=new StringBuffer();
		try {
			DocumentBuilderFactory docBuilderFactory=this.getDocumentBuilderFactory();
			DocumentBuilder docBuilder=docBuilderFactory.newDocumentBuilder();
			Document document=docBuilder.newDocument();
			if(document==null)
				throw new Exception("Document could not be created!");
			// File Root holds each version/step
			Element eFileRoot=document.createElementNS(ExsoFormSession.exsoformNamespaceURI, "ef"+":formdata");
			document.appendChild(eFileRoot);
			// Current version
			Document currentContent=createContent(template, formPanel, nFormat, clearCounters, giveEmptyFields);
			Element currentRoot=(Element)currentContent.getDocumentElement().cloneNode(true);
			document.adoptNode(currentRoot);
			currentRoot.setAttribute("status", "current");
			eFileRoot.appendChild(currentRoot);
			// Metadata, memos, instances, versions, attachments, UIDs and the preview are all
			// written only for FORMAT_EFC. Other formats return just ef:formdata around the
			// current version.
			if(nFormat==ContentManager.FORMAT_EFC) {
				sbMessage.append("creating document in EFC-format.\r\n");
				// Metadata:
				eFileRoot.setAttribute("name", template.getTitle());
				String qmNo=template.getQualityManagementNumber();
				if(qmNo!=null && qmNo.length()>0) {
					eFileRoot.setAttribute("qmNo", qmNo);
				}
				// Example: major version 2 and minor version 5 give the attribute version='2.5'.
				String formVersion=String.valueOf(template.getMajorVersion())+"."+
					String.valueOf(template.getMinorVersion());
				eFileRoot.setAttribute("version", formVersion);
				Element workflowElement=document.createElement("ef"+":workflow");
				eFileRoot.appendChild(workflowElement);
				workflowElement.setAttribute("currentStatus", String.valueOf(currentStateType));
				workflowElement.setAttribute("currentStep", String.valueOf(currentStep));
				workflowElement.setAttribute("currentLane", String.valueOf(currentLane));
				if(currentStepUID!=null && currentStepUID.length()>0)
					workflowElement.setAttribute("currentStepUID", currentStepUID);
				workflowElement.setAttribute("maxStep", String.valueOf(maxStep));
				// totalSteps and the domain come from the stored template through getFormTemplate,
				// not from the template argument, so setFormTemplate must have run. Otherwise the
				// NullPointerException is wrapped by the outer catch.
				workflowElement.setAttribute("totalSteps", String.valueOf(getFormTemplate().getWorkflowModel().getStepCount()));
				workflowElement.setAttribute("completed", String.valueOf(isCompleted));
				String sCompletionDate=new String();
				if(this.getCompletionDate()!=null) {
					sCompletionDate=dateTimeFormat.format(this.getCompletionDate());
				}
				workflowElement.setAttribute("completionDate", sCompletionDate);
				workflowElement.setAttribute("completedBy", this.getCompletedBy());
				workflowElement.setAttribute("checkedOut", String.valueOf(this.getCheckedOut()));
				String sCheckedOutDate=new String();
				if(this.getCheckedOutDate()!=null) {
					sCheckedOutDate=dateTimeFormat.format(this.getCheckedOutDate());
				}
				workflowElement.setAttribute("checkedOutDate", sCheckedOutDate);
				workflowElement.setAttribute("checkedOutBy", this.getCheckedOutBy());
				Element involvedInstancesElement=document.createElement("ef"+":instances");
				eFileRoot.appendChild(involvedInstancesElement);
				// sCN is 'CN=' followed by the current common name for the template's domain. The
				// bare 'CN=' produced when none is known is treated as no instance below.
				String currentCN=ConnectivityManager.getInstance().getCurrentCN(this.getFormTemplate().getDomain());
				String sCN="CN="+(currentCN!=null ? currentCN : "");
				// creator is set only by readWorkflowStatus, and clear() does not reset it.
				workflowElement.setAttribute("createdBy", creator);
				workflowElement.setAttribute("currentDomain", this.getFormTemplate().getDomain());
				sbMessage.append("metadata successfully written.\r\n");

				// Write each memo
				if(memoList.size()>0) {
					Element memoRoot=document.createElement("ef"+":memos");
					eFileRoot.appendChild(memoRoot);
					Iterator<Memo> memoIterator=memoList.iterator();
					while(memoIterator.hasNext()) {
						Memo memo=memoIterator.next();
						if(memo!=null) {
							try {
								Element memoElement=document.createElement("ef"+":memo");
								memoElement.setAttribute("UID", memo.getUID());
								// Index 0 of the position and size arrays is written as x and
								// width, and index 1 as y and height.
								int[] position=memo.getPosition();
								memoElement.setAttribute("positionX", String.valueOf(position[0]));
								memoElement.setAttribute("positionY", String.valueOf(position[1]));
								int[] size=memo.getSize();
								memoElement.setAttribute("width", String.valueOf(size[0]));
								memoElement.setAttribute("height", String.valueOf(size[1]));
								memoElement.setAttribute("editor", memo.getEditor());
								Date creationDate=memo.getCreationDate();
								if(creationDate!=null) {
									memoElement.setAttribute("tmstmp", dateTimeFormat.format(creationDate));
								}
								memoElement.setAttribute("icon", String.valueOf(memo.getIcon()));
								memoElement.setAttribute("font", String.valueOf(memo.getFont()));
								Element memoContent=document.createElement("ef"+":memoContent");
								memoElement.appendChild(memoContent);
								memoContent.setTextContent(memo.getMemoText());
								Element memoDistribution=document.createElement("ef"+":memoRecipients");
								memoDistribution.setTextContent(memo.getRecipients());
								memoElement.appendChild(memoDistribution);
								memoRoot.appendChild(memoElement);
							}
							catch(Exception ex) {
								sbMessage.append("Exception adding memo "+memo.getMemoText()+"\r\n"+ex+"\r\n");
								new Hinweis(sbMessage.toString()).show();
							}
						}
					}
				}
				
				// Write indexObject and instances
				if(indexObject!=null) {
					// The current CN is added to the index object's own list when it is new and
					// not bare. The loop then writes each entry once, skipping empty and bare
					// 'CN=' values. Example: the list ['CN=a','CN=a',''] with current 'CN=b'
					// writes CN=a, then CN=b.
					ArrayList<String> instancesList=indexObject.getInvolvedInstances();
					if(!instancesList.contains(sCN) && !sCN.equals("CN=")) {
						instancesList.add(sCN);
					}
					ArrayList<String> addedInstances=new ArrayList<String>();
					Iterator<String> instancesIterator=instancesList.iterator();
					while(instancesIterator.hasNext()) {
						String sInstance=instancesIterator.next();
						if(sInstance.length()>0 && !sInstance.equals("CN=")) {
							if(!addedInstances.contains(sInstance)) {
								addedInstances.add(sInstance);
								Element instanceElement=document.createElement("ef"+":instance");
								instanceElement.setTextContent(sInstance);
								involvedInstancesElement.appendChild(instanceElement);
							}
						}
					}
				}
				else {
					// Add the current instance:
					if(!sCN.equals("CN=")) {
						Element instanceElement=document.createElement("ef"+":instance");
						instanceElement.setTextContent(sCN);
						involvedInstancesElement.appendChild(instanceElement);
					}
				}
				sbMessage.append("added involved instances.\r\n");

				// Write distribution
				Element eDistribution=null;
				// getElementsByTagName searches all descendants of the current version. An
				// ef:distribution created earlier by handleEFContent is therefore reused, and the
				// workflow step's recipients are appended after its entries.
				NodeList nodeList=currentRoot.getElementsByTagName("ef"+":distribution");
				if(nodeList==null || nodeList.getLength()==0) {
					eDistribution=document.createElement("ef"+":distribution");
					currentRoot.appendChild(eDistribution);
				}
				else {
					eDistribution=(Element)nodeList.item(0);
				}
				if(eDistribution!=null) {
					try {
						WorkflowStep step = null;
						try {
							// An index outside the steps array throws here and leaves step null,
							// so no distribution entries are added. currentStep equal to the step
							// count after STATE_APPROVED_END is one such case.
							step = getFormTemplate().getWorkflowModel().getSteps()[currentStep];
						}
						catch(Exception ignore) {
							step=null;
						}
						if(step!=null) {
							ArrayList<String> distribution=step.getDistribution();
							if(distribution!=null) {
								Iterator<String> distributionIterator=distribution.iterator();
								while(distributionIterator.hasNext()) {
									String sInstance=distributionIterator.next();
									Element instanceElement=document.createElement("ef"+":instance");
									instanceElement.setTextContent(sInstance);
									eDistribution.appendChild(instanceElement);
								}
							}
						}	
					}
					catch(Exception ignore) {
						new ErrorHandler(sbMessage.toString(), ignore).show();
					}
				}
				sbMessage.append("distribution set.\r\n");
				URL formURL=template.getFormURL();
				if(formURL!=null)
					eFileRoot.setAttributeNS(ExsoFormSession.exsoformNamespaceURI, "url", formURL.toString());
				// All versions, in signing order
				ArrayList<UUID> writtenVersions=new ArrayList<UUID>();
				// Walks versionVector rather than the map so that versions appear in signing
				// order. Signature entries without a stored document are skipped. A state UID that
				// occurs more than once, as addVersion allows, is written only on its first
				// occurrence.
				Iterator<SignatureInfo> versionIterator=versionVector.iterator();
				while(versionIterator.hasNext()) {
					UUID stateUID=versionIterator.next().getStateUID();
					Document dVersion=versions.get(stateUID);
					if(dVersion==null || writtenVersions.contains(stateUID))
						continue;
					writtenVersions.add(stateUID);
					Element versionRoot=dVersion.getDocumentElement();
					Element versionRootClone=(Element)versionRoot.cloneNode(true);
					document.adoptNode(versionRootClone);
					eFileRoot.appendChild(versionRootClone);
				}
				// Binary Attachments
				Element eAttachmentRoot=document.createElementNS(ExsoFormSession.exsoformNamespaceURI, "ef"+":attachments");
				// Each attachment value is written as Base64 in a CDATA section, with the MD5
				// string at the same list index. md5List needs at least as many entries as there
				// are values, or get throws and the whole build fails through the outer catch.
				Iterator<BinaryAttachment> attachmentIterator=this.getAttachments().iterator();
				while(attachmentIterator.hasNext()) {
					BinaryAttachment attachment=attachmentIterator.next();
					Element eAttachment=document.createElementNS(ExsoFormSession.exsoformNamespaceURI, "ef"+":attachment");
					eAttachment.setAttribute("name", attachment.getName());
					eAttachment.setAttribute("fileName", attachment.getFileName());
					eAttachment.setAttribute("type", String.valueOf(attachment.getType()));
					eAttachment.setAttribute("uid", attachment.getUID().toString());
					eAttachment.setAttribute("viewColumns", String.valueOf(attachment.getColumns()));
					eAttachmentRoot.appendChild(eAttachment);
					ArrayList<byte[]> valueList=attachment.getValues();
					ArrayList<String> md5List=attachment.getMD5Hashs();
					Iterator<byte[]> valueIterator=valueList.iterator();
					int nCount=0;
					while(valueIterator.hasNext()) {
						Element eValue=document.createElement("value");
						eValue.setAttribute("md5", md5List.get(nCount));
						nCount++;
						// The section is created with placeholder text and filled by setData once
						// the value is encoded.
						CDATASection cValue=document.createCDATASection("value");
						eAttachment.appendChild(eValue);
						byte[] value=valueIterator.next();
						String sValue=DatatypeConverter.printBase64Binary(value);
						cValue.setData(sValue);
						eValue.appendChild(cValue);
					}
				}
				eFileRoot.appendChild(eAttachmentRoot);
				try {
					// FormUID
					Element eUID=document.createElementNS(ExsoFormSession.exsoformNamespaceURI, "ef"+":formUID");
					// This local formUID shadows the field and comes from the panel; the element
					// is omitted when the panel has none.
					UUID formUID=formPanel.getFormUID();
					if(formUID!=null) {
						eUID.appendChild(document.createTextNode(formUID.toString()));
						eFileRoot.appendChild(eUID);
					}
				}
				catch(Exception ignore) {
					new ErrorHandler(sbMessage.toString(), ignore).show();
				}
				try {
					// TemplateUID
					Element eTemplateUID=document.createElementNS(ExsoFormSession.exsoformNamespaceURI, "ef"+":templateUID");
					// The template UID and the data model UID are read from the formTemplate field
					// directly. Any exception in these blocks is shown, and only that element is
					// left out.
					String templateUID=formTemplate.getTemplateUID();
					if(templateUID!=null) {
						eTemplateUID.appendChild(document.createTextNode(templateUID));
						eFileRoot.appendChild(eTemplateUID);
					}
				}
				catch(Exception ignore) {
					new ErrorHandler("Exception with templateUID\r\n"+sbMessage.toString(), ignore).show();
				}
				try {
					// DataModelUID
					Element eDataModelUID=document.createElementNS(ExsoFormSession.exsoformNamespaceURI, "ef"+":dataModelUID");
					UUID dataModelUID=formTemplate.getDataModel().getUID();
					if(dataModelUID!=null) {
						eDataModelUID.appendChild(document.createTextNode(dataModelUID.toString()));
						eFileRoot.appendChild(eDataModelUID);
					}
				}
				catch(Exception ignore) {
					new ErrorHandler(sbMessage.toString(), ignore).show();
				}
				try {
					// TimestampUID
					Element eTimestampUID=document.createElementNS(ExsoFormSession.exsoformNamespaceURI, "ef"+":timestampUID");
					// A fresh type-1 UUID built from the local host is written on every call, so
					// two files built from identical content still differ here. If the host cannot
					// be resolved, the element is left out.
					UUID timestampUID=UUIDGenerator.makeType1UUIDFromHost(InetAddress.getLocalHost());
					eTimestampUID.appendChild(document.createTextNode(timestampUID.toString()));
					eFileRoot.appendChild(eTimestampUID);
				}
				catch(Exception ignore) {
					new ErrorHandler(sbMessage.toString(), ignore).show();
				}

				try {
					// Preview image width: portrait 560, landscape 840
					Element ePreview=document.createElementNS(ExsoFormSession.exsoformNamespaceURI, "ef"+":preview");
					int nWidth=560;
					if(formTemplate.getOrientation()==FormTemplate.ORIENTATION_LANDSCAPE) {
						nWidth=840;
					}
					// The panel is rendered at the chosen width, encoded as PNG and stored as
					// Base64 in CDATA. A rendering or encoding failure drops only the preview.
					BufferedImage previewImage=formPanel.getBufferedImage(nWidth);
					ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
					ImageIO.write(previewImage, "png", byteArrayOutputStream);
					byte[] imageData=byteArrayOutputStream.toByteArray();
					String base64Image=DatatypeConverter.printBase64Binary(imageData);
					CDATASection dataSection=document.createCDATASection(base64Image);
					ePreview.appendChild(dataSection);
					eFileRoot.appendChild(ePreview);
				}
				catch(Exception ex) {
					new ErrorHandler(sbMessage.toString(), ex).show();
				}
			}
			return document;
		}
		catch (Exception ex) {
			// Any failure above, including one rethrown from createContent, is rewrapped with the
			// progress log; the cause itself is not attached.
			throw new Exception("content could not be written:\r\n"+sbMessage.toString()+"\r\n"+ex.getMessage());
		}
	}
	/**
	 * @param formPanel
	 * @return
	 * @throws Exception
	 */
	public Document createContent(FormTemplate template, FormPanel formPanel, int nFormat) throws Exception {
		// Delegates with clearCounters false.
		return createContent(template, formPanel, nFormat, false);		
	}	
	/**
	 * @param formPanel
	 * @return
	 * @throws Exception
	 */
	public Document createContent(FormTemplate template, FormPanel formPanel, int nFormat, boolean clearCounters) throws Exception {
		// Delegates with giveEmptyFields false.
		return createContent(template, formPanel, nFormat, clearCounters, false);		
	}
	/**
	 * @param formPanel
	 * @return
	 * @throws Exception
	 */
	public Document createContent(FormTemplate template, FormPanel formPanel, int nFormat, boolean clearCounters, boolean giveEmptyFields) throws Exception {
		try {
			DocumentBuilderFactory docBuilderFactory=this.getDocumentBuilderFactory();
			DocumentBuilder docBuilder=docBuilderFactory.newDocumentBuilder();
			Document document=docBuilder.newDocument();
			if(document==null)
				throw new Exception("Document could not be created!");
			// The data root is named after the data model's root entry, so a template with a data
			// model must be set. The data root starts as the first child of ef:version and may be
			// moved later depending on nFormat.
			Element eFormRoot=document.createElementNS(ExsoFormSession.exsoformNamespaceURI, "ef"+":version");
			Element eDataRoot=document.createElement(getDataModel().getRootEntry().getName());
			Element ePrefixRoot=null;
			eFormRoot.appendChild(eDataRoot);
			Vector<FormPanelPart> panelParts=formPanel.getParts();
			Iterator<FormPanelPart> iParts=panelParts.iterator();
			while(iParts.hasNext()) {
				FormPanelPart panelPart=iParts.next();
				// For an iterable part, every value of that part is placed under one new element
				// named by the part identifier, instead of directly under the data root.
				boolean panelPartIsIterable=panelPart.getIterable();
				String iterableDataGroupIdentifier=panelPart.getIdentifier();
				Element eIterableDatagroup=null;
				if(panelPartIsIterable) {
					eIterableDatagroup=document.createElement(iterableDataGroupIdentifier);
					eDataRoot.appendChild(eIterableDatagroup);
				}
				Component[] component=panelPart.getComponents();
				for(int i=0; i<component.length; i++) {
					if(component[i] instanceof BasicFormElement) {
						BasicFormElement formElement=(BasicFormElement)component[i];
						// check() runs on every element before its values are read; unlike in
						// checkContent, its result is not used here.
						formElement.check();
						// With clearCounters, counter elements contribute nothing, so their values
						// are absent from the output.
						if(formElement instanceof CounterFormElement && clearCounters)
							continue;
						try {
							Vector<DatafieldValue> values=formElement.getValues();
							Iterator<DatafieldValue> iValues=values.iterator();
							while(iValues.hasNext()) {
								DatafieldValue originalValue=iValues.next();
								// The value is cloned so that blanking it for giveEmptyFields
								// leaves the form element's own value untouched. With
								// giveEmptyFields, every field is written with empty text.
								DatafieldValue value=(DatafieldValue)originalValue.clone();
								if(giveEmptyFields)
									value.setValue("");
								if(value==null || value.getValue()==null || value.getName()==null) {
									continue;
								}
								else {
									// Names starting with 'ef:' are routed to handleEFContent and
									// are never written as ordinary data elements.
									if(value.getName().startsWith("ef:")) {
										handleEFContent(document, eFormRoot, value);
										continue;
									}
								}
								
								Element eValue=document.createElement(value.getName());
								Element eKeyValue=null;
								// A value with a non-empty key name gets a second element holding
								// the key value, placed beside the value element wherever that
								// goes.
								if(value.getKeyName()!=null && value.getKeyName().length()>0)
									eKeyValue=document.createElement(value.getKeyName());
								String sData=String.valueOf(value.getValue());
								// Only FORMAT_OUTPUT converts HTML editor content through HTML2FO;
								// every other format keeps the raw HTML text.
								if(nFormat==FORMAT_OUTPUT && formElement instanceof HTMLEditorFormElement) {
									sData=new HTML2FO().convert(sData);
								}
								String sKeyData=null;
								if(eKeyValue!=null) {
									if(value.getKeyValue()!=null)
										sKeyData=String.valueOf(value.getKeyValue());
								}
								// A text node is tried first and a CDATA section is the fallback.
								// If both fail, the element is still appended, empty.
								try {
									eValue.appendChild(document.createTextNode(sData));
								}
								catch(Exception ex) {
									try {
										eValue.appendChild(document.createCDATASection(sData));
									}
									catch(Exception ignore) {
									}
								}
								if(eKeyValue!=null && sKeyData!=null) {
									try {
										eKeyValue.appendChild(document.createTextNode(sKeyData));
									}
									catch(Exception ex) {
										try {
											eKeyValue.appendChild(document.createCDATASection(sKeyData));
										}
										catch(Exception ignore) {
										}
									}
								}
								String dataGroup=value.getDatagroup();
								// Values in a named group other than the root are grouped by row.
								// lGroup lists every element of that name under the data root,
								// including those inside other parts' iterable groups, and row r
								// reuses item r. Example: rowId 0 with no group yet creates one. A
								// second value with rowId 0 joins it. rowId 1 then finds only one
								// element and creates a second.
								if(dataGroup!=null && dataGroup.length()>0 && !dataGroup.equals(getDataModel().getRootEntry().getName())) {
									int rowId=value.getRowId();
									NodeList lGroup=eDataRoot.getElementsByTagName(dataGroup);
									if(lGroup==null || lGroup.getLength()<(rowId+1)) {
										// new dataGroup
										Element eDatagroup=document.createElement(dataGroup);
										// eIterableDatagroup is non-null exactly when the part is
										// iterable, so in that case the new group goes under it.
										if(panelPartIsIterable) {
											eIterableDatagroup.appendChild(eDatagroup);
										}
										else
											eDataRoot.appendChild(eDatagroup);
										eDatagroup.appendChild(eValue);
										if(eKeyValue!=null)
											eDatagroup.appendChild(eKeyValue);
									}
									else { // exists
										Element eDatagroup=(Element)lGroup.item(rowId);
										if(eDatagroup!=null) {
											eDatagroup.appendChild(eValue);
											if(eKeyValue!=null)
												eDatagroup.appendChild(eKeyValue);
										}
									}
								}
								else {
									if(panelPartIsIterable) {
										eIterableDatagroup.appendChild(eValue);
										if(eKeyValue!=null)
											eIterableDatagroup.appendChild(eKeyValue);
									}
									else {
										eDataRoot.appendChild(eValue);
										if(eKeyValue!=null)
											eDataRoot.appendChild(eKeyValue);
									}
								}
							}
						}
						catch(Throwable ex) {
							new ErrorHandler(ex).show();
						}
					}
				}
			}
			// When the template has a prefix, the prefix and suffix are parsed as one XML text and
			// the root is cloned into this document. The data root is appended as that root's last
			// child, which moves it out of the ef:version element.
			String xmlPrefix=template.getXMLPrefix();
			String xmlSuffix=template.getXMLSuffix();
			if(xmlPrefix!=null && xmlPrefix.length()>0) {
				xmlPrefix=xmlPrefix+xmlSuffix;
				StringReader reader=new StringReader(xmlPrefix);
				Document docPrefix=docBuilder.parse(new InputSource(reader));
				ePrefixRoot=(Element)docPrefix.getDocumentElement().cloneNode(true);
				document.adoptNode(ePrefixRoot);
				ePrefixRoot.appendChild(eDataRoot);
			}
			// Appending moves the data root to the top of the document, so these two formats
			// discard any prefix.
			if(nFormat==ContentManager.FORMAT_RAW || nFormat==ContentManager.FORMAT_OUTPUT) {
				document.appendChild(eDataRoot);
			}
			else if(nFormat==ContentManager.FORMAT_RAW_WITH_PREFIX) {
				if(ePrefixRoot==null)
					document.appendChild(eDataRoot);
				else
					document.appendChild(ePrefixRoot);
			}
			else {
				// For EFC and any unrecognised format, attachment links go into ef:version first.
				// The data or prefix root is appended after them, so attachmentLinks precedes the
				// data in the output.
				Element eAttachmentLinks=document.createElement("attachmentLinks");
				eFormRoot.appendChild(eAttachmentLinks);
				Iterator<BinaryAttachment> attachmentIterator=attachmentVector.iterator();
				while(attachmentIterator.hasNext()) {
					BinaryAttachment attachment=attachmentIterator.next();
					Element eAttachment=document.createElement("attachmentLink");
					eAttachment.setAttribute("uid", attachment.getUID().toString());
					eAttachment.setAttribute("file", attachment.getFileName());
					eAttachment.setAttribute("md5", attachment.getMD5Hash());
					eAttachmentLinks.appendChild(eAttachment);
				}
				if(ePrefixRoot==null)
					eFormRoot.appendChild(eDataRoot);
				else
					eFormRoot.appendChild(ePrefixRoot);
				document.appendChild(eFormRoot);
			}
			return document;
		}
		catch (Throwable ex) {
			// Any Throwable, errors included, becomes an Exception whose message carries the stack
			// trace lines, because the cause is not chained.
			StringBuffer sbTrace=new StringBuffer();
			StackTraceElement[] trace=ex.getStackTrace();
			for(int i=0; i<trace.length; i++) {
				sbTrace.append(trace[i]+"\r\n");
			}
			throw new Exception("Exception building content: "+ex.getMessage()+"\r\n"+sbTrace.toString());
		}
	}
	/**
	 * 
	 * @param template
	 * @param panel
	 * @return
	 * @throws Exception
	 */
	public String getEFCAsString(FormTemplate template, FormPanel panel, int nFormat) throws Exception {
		// Uses the three-argument createContentFile, so counters are kept and fields are not
		// blanked.
		if(template==null)
			throw new Exception("no template!");
		if(panel==null)
			throw new Exception("no form!");
		Document document=null;
		document=createContentFile(template, panel, nFormat);
		return docToString(document);
	}
	/**
	 * 
	 * @param document
	 * @param eFormRoot
	 * @param value
	 */
	public void handleEFContent(Document document, Element eFormRoot, DatafieldValue value) {
		String contentName=value.getName();
		// Only ef:instance values are handled; any other ef: name is dropped without output.
		if(contentName.equals("ef"+":instance")) {
			Element eDistribution=null;
			// The distribution element is found among the version element's descendants or
			// appended to it as a new child. createContentFile later finds the same element in its
			// clone of that version.
			NodeList nodeList=eFormRoot.getElementsByTagName("ef"+":distribution");
			if(nodeList==null || nodeList.getLength()==0) {
				eDistribution=document.createElement("ef"+":distribution");
				eFormRoot.appendChild(eDistribution);
			}
			else {
				eDistribution=(Element)nodeList.item(0);
			}
			if(eDistribution!=null) {
				Element instanceElement=document.createElement("ef"+":instance");
				instanceElement.setTextContent(String.valueOf(value.getValue()));
				eDistribution.appendChild(instanceElement);
			}
		}
	}
	/**
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public Document readContent(File file) throws IOException {
		Document document=null;
		try {
			DocumentBuilderFactory docBuilderFactory=this.getDocumentBuilderFactory();
			DocumentBuilder docBuilder=docBuilderFactory.newDocumentBuilder();
			// Parser errors become an IOException carrying only the message; the parsed document
			// then goes through readContent(Document).
			document=docBuilder.parse(file);
		}
		catch(Exception ex) {
			throw new IOException(ex.getMessage());
		}
		return readContent(document);
	}
	/**
	 * 
	 * @param sXML
	 * @return
	 * @throws IOException
	 */
	public Document readContent(String sXML) throws IOException {
		Document document=null;
		try {
			DocumentBuilderFactory docBuilderFactory=this.getDocumentBuilderFactory();
			DocumentBuilder docBuilder=docBuilderFactory.newDocumentBuilder();
			// Same as the File overload, but parses XML text from a string.
			document=docBuilder.parse(new InputSource(new StringReader(sXML)));
		}
		catch(Exception ex) {
			throw new IOException(ex.getMessage());
		}
		return readContent(document);
	}
	/**
	 * 
	 * @param document
	 * @return
	 * @throws IOException
	 */
	public Document readContent(Document document) throws IOException {
		// A null document returns null without touching state. Errors in the workflow status are
		// only shown, while errors in attachments or memos abort the load. On success the same
		// document is returned.
		if(document==null)
			return null;
		try {
			readWorkflowStatus(document);
		} catch (Exception ignore) {
			new ErrorHandler(ignore).show();
		}
		try {
			// If attachment parsing fails, the load is aborted.
			attachmentVector=XMLUtilities.getInstance().createAttachments(document);
		} catch (Exception ignore) {
			throw new IOException(ignore);
		}
		try {
			// Memo failure also aborts the load, and by then status and attachments are already
			// replaced.
			memoList=XMLUtilities.getInstance().createMemoList(document);
		} catch (Exception ignore) {
			throw new IOException(ignore);
		}
		return document;
	}
	/**
	 * 
	 * @param document
	 * @throws Exception 
	 */
	public void readWorkflowStatus(Document document) throws Exception {
		if(document==null)
			return;
		Element root=document.getDocumentElement();
		// Because the parser is not namespace aware, 'ef:workflow' is matched as a plain name.
		// Only the first match anywhere in the document is used.
		NodeList workflowRootList=root.getElementsByTagName("ef"+":workflow");
		if(workflowRootList!=null) {
			Element eWorkflowStatus=(Element)workflowRootList.item(0);
			if(eWorkflowStatus!=null) {
				try { // current status
					// getAttribute returns an empty string for a missing attribute, so new
					// Integer("") throws. Each numeric field then falls back to its own default:
					// currentStatus to -1, and currentStep, currentLane and maxStep to 0.
					String sCurrentStatus=eWorkflowStatus.getAttribute("currentStatus");
					this.currentStateType=new Integer(sCurrentStatus);
				}
				catch(Exception ex) {
					currentStateType=-1;
				}
				try { // current step
					String sCurrentStep=eWorkflowStatus.getAttribute("currentStep");
					this.currentStep=new Integer(sCurrentStep);
				}
				catch(Exception ex) {
					currentStep=0;
				}
				try { // current lane
					String sCurrentLane=eWorkflowStatus.getAttribute("currentLane");
					this.currentLane=new Integer(sCurrentLane);
				}
				catch(Exception ex) {
					currentLane=0;
				}
				try { // current UID
					// A missing currentStepUID gives an empty string here, not null, because
					// getAttribute does not throw.
					currentStepUID=eWorkflowStatus.getAttribute("currentStepUID");
				}
				catch(Exception ex) {
					currentStepUID=null;
				}
				try { // max step
					String sMaxStep=eWorkflowStatus.getAttribute("maxStep");
					this.maxStep=new Integer(sMaxStep);
				}
				catch(Exception ex) {
					maxStep=0;
				}
				try { // completed
					String sCompleted=eWorkflowStatus.getAttribute("completed");
					// new Boolean is true only for 'true' in any case, so a missing or other value
					// yields false without reaching the catch.
					this.isCompleted=new Boolean(sCompleted);
				}
				catch(Exception ex) {
					isCompleted=false;
				}
				try { // checkedOut
					String sCheckedOut=eWorkflowStatus.getAttribute("checkedOut");
					// checkedOutDate is parsed with dateTimeFormat, and an unparsable date is
					// ignored so the previous value stays. checkedOutBy becomes an empty string
					// when the attribute is missing.
					if(sCheckedOut!=null) {
						this.setCheckedOut(new Boolean(sCheckedOut));
					}
					String sCheckedOutDate=eWorkflowStatus.getAttribute("checkedOutDate");
					if(sCheckedOutDate!=null && sCheckedOutDate.length()>0) {
						try {
							this.setCheckedOutDate(dateTimeFormat.parse(sCheckedOutDate));
						}
						catch(Exception ignore) {
						}
					}
					this.setCheckedOutBy(eWorkflowStatus.getAttribute("checkedOutBy"));
				}
				catch(Exception ex) {
					new ErrorHandler(ex).show();
					isCheckedOut=false;
				}
				// CreatedBy
				try {
					String sCreator=eWorkflowStatus.getAttribute("createdBy");
					// creator is replaced only by a non-empty createdBy, so a file without one
					// keeps the earlier creator.
					if(sCreator!=null && sCreator.length()>0) {
						creator=sCreator;
					}
				}
				catch(Exception ignore) {
				}
			}
		}
	}
	/**
	 * 
	 * @param document
	 * @throws Exception 
	 */
	@Deprecated
	public void readAttachments(Document document) throws Exception {
		// Replaces the attachment Vector as readContent does, but without reading status or memos.
		attachmentVector=XMLUtilities.getInstance().createAttachments(document);
	}
	/**
	 * 
	 * @param attachmentVector
	 */
	public void setAttachments(Vector<BinaryAttachment> attachmentVector) {
		// Stores the given Vector itself, so later changes by the caller show here and the
		// reverse.
		this.attachmentVector=attachmentVector;
	}
	/**
	 * 
	 * @param signatureInfo
	 * @param dVersion
	 * @throws Exception
	 */
	public void addVersion(SignatureInfo signatureInfo, Document dVersion, boolean computeStep) throws Exception {
		StringBuffer sbLog=new StringBuffer();
		sbLog.append("addVersion, computeStep = "+String.valueOf(computeStep));
		Element eVersionRoot=dVersion.getDocumentElement();
		// The version root's status attribute becomes the signature's state UID.
		String newStatus=signatureInfo.getStateUID().toString();
		sbLog.append("new status is "+newStatus+" / ");
		eVersionRoot.setAttribute("status", newStatus);

		Integer workflowStatus=signatureInfo.getState();
		int nStatus=workflowStatus.intValue();
		sbLog.append(String.valueOf(nStatus)+".\r\n");
		// With computeStep, the status moves the step. Approval advances currentStep and maxStep
		// by one. A call-back request or a rejection goes back one step unless already at 0. A
		// call-back to the start resets to 0, and approval to the end jumps to the step count.
		// Example: a rejection at step 2 gives 1; at step 0 it stays 0.
		if(computeStep) {
			isJustSigned=true;
			if(nStatus==SignatureInfo.STATE_APPROVED) {
				currentStep++;
				maxStep++;
			}
			else if(nStatus==SignatureInfo.STATE_CALL_BACK_REQUEST || nStatus==SignatureInfo.STATE_REJECTED) {
				if(currentStep>0)
					currentStep--;
			}
			else if(nStatus==SignatureInfo.STATE_CALL_BACK_REQUEST_START) {
				currentStep=0;
			}
			else if(nStatus==SignatureInfo.STATE_APPROVED_END) {
				currentStep=getFormTemplate().getWorkflowModel().getStepCount();
			}
			// The new step, lane and status type are stamped on the version root, so the stored
			// document records the position this signature reached.
			eVersionRoot.setAttribute("step", String.valueOf(currentStep));
			// Looks up by the new step. When the step equals the step count (see
			// STATE_APPROVED_END), there is no step and the UID is null.
			currentStepUID=this.getStepUID(currentStep, this.currentLane); 
			if(currentStepUID!=null) {
				eVersionRoot.setAttribute("stepUID", String.valueOf(currentStepUID));
				sbLog.append("current step UID ist "+currentStepUID);
			}
			
			sbLog.append("current lane is "+String.valueOf(currentLane));
			eVersionRoot.setAttribute("lane", String.valueOf(currentLane));
			String newWorkflowStatus=String.valueOf(workflowStatus);
			sbLog.append("new workflow status is "+newWorkflowStatus);
			eVersionRoot.setAttribute("statusType", newWorkflowStatus);
		}
		// currentStateType follows the signature even when computeStep is false.
		currentStateType=signatureInfo.getState();
		try {
			// The SignatureInfo is serialised through XStream into an element and appended to the
			// version root. Any failure aborts before the version is stored.
			Element eSignature=(new XStreamUtilities()).convertObjectToElement(signatureInfo);
			dVersion.adoptNode(eSignature);
			eVersionRoot.appendChild(eSignature);
		}
		catch(Exception ex) {
			throw new Exception("Exception adding signature: "+ex);
		}

		Vector<BinaryAttachment> attachmentVector=getAttachments();
		// Links to the current attachments, with UID, file name and MD5, are added only when
		// attachments exist.
		if(attachmentVector!=null && attachmentVector.size()>0) {
			Element eAttachmentLinks=dVersion.createElement("attachmentLinks");
			eVersionRoot.appendChild(eAttachmentLinks);
			Iterator<BinaryAttachment> attachmentIterator=attachmentVector.iterator();
			while(attachmentIterator.hasNext()) {
				BinaryAttachment attachment=attachmentIterator.next();
				Element eAttachment=dVersion.createElement("attachmentLink");
				eAttachment.setAttribute("uid", attachment.getUID().toString());
				eAttachment.setAttribute("file", attachment.getFileName());
				eAttachment.setAttribute("md5", attachment.getMD5Hash());
				eAttachmentLinks.appendChild(eAttachment);
			}						
		}
		if(computeStep) // only if this is a new signature/workflow step
			dVersion=signVersion(dVersion);
		// signVersion may return a different document, and that result is what gets stored. For a
		// state UID that is already present, the map entry is replaced while versionVector gains a
		// second entry, which createContentFile writes only once.
		versions.put(signatureInfo.getStateUID(), dVersion);
		versionVector.add(signatureInfo);
		if(ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage(sbLog.toString());
		}
	}
	/**
	 * 
	 * @param dVersion
	 * @return
	 * @throws Exception 
	 */
	public Document signVersion(Document dVersion) throws Exception {
		CertificateUtilities certUtils=CertificateUtilities.getInstance();
		ConnectivityManager connectivityManager=ConnectivityManager.getInstance();
		try {
			// Without domain properties for the template's domain, the document is returned
			// unsigned. Any failure is rewrapped as 'Exception signing document'.
			String domainName=this.getFormTemplate().getDomain();
			ExsoFlowDomainProperties domainProperties=connectivityManager.getDomainProperties(domainName);
			if(domainProperties!=null) {
				CertificateData certificateData=domainProperties.getCertificateData();
				Employee employee=certificateData.getEmployee();
				com.jaltelio.form.fo.X509SignDocument signDoc=new com.jaltelio.form.fo.X509SignDocument(certificateData.getDomain());
				signDoc.setCertificateData(certificateData);
				X509Certificate certificate=signDoc.getCertOfKeyUser();
				PrivateKey privateKey=signDoc.getPrivateKey();
				KeyStore keystore=signDoc.getKeystore();
				String cleanedCommonName=ExsoCertificateUtils.createCleanedCommonName(employee.getCN());
				// The certificate from getCertOfKeyUser is replaced by the keystore entry stored
				// under the employee's cleaned common name. That entry goes to signDocument
				// together with the private key from signDoc.
				certificate=(X509Certificate)keystore.getCertificate(cleanedCommonName);
				dVersion=certUtils.signDocument(dVersion, certificate, privateKey);
			}
		}
		catch(Exception ex) {
			throw new Exception("Exception signing document: "+ex);
		}
		return dVersion;
	}
	/**
	 * 
	 * @param templateName
	 * @return
	 */
	public File getAutoFile(String templateName, int nFormat) {
		// Spaces and slashes become underscores so the title can serve as a file name. Example:
		// for FORMAT_EFC, the title 'Leave request/2' gives a file named from the user name,
		// 'Leave_request_2' and the current milliseconds, ending in .efc.
		templateName=templateName.replaceAll(" ", "_");
		templateName=templateName.replaceAll("/", "_");
		String userDir=getUserDir();
		userDir+="temp"+System.getProperty("file.separator");
		// The temp folder is created on demand below the user directory.
		if(!(new File(userDir)).exists()) {
			try {
				(new File(userDir)).mkdir();
			}
			catch(Exception ex) {
				userDir=getUserDir();
			}
		}
		try {
			FileManager fileManager = new FileManager();
			// Old temp files in that folder are removed first; a failure there does not stop the
			// file name from being built.
			fileManager.killOldTempFiles(new File(userDir),"*");
		}
		catch(Exception ignore) {}
		String sFilename=System.getProperty("user.name")+"_"+templateName;
		String sTime=String.valueOf(System.currentTimeMillis());
		sFilename+="_"+sTime;
		// Raw and output formats get .xml and everything else gets .efc, matching the EFC default
		// in createContent.
		if(nFormat==FORMAT_RAW || nFormat==FORMAT_RAW_WITH_PREFIX || nFormat==FORMAT_OUTPUT)
			sFilename+=".xml";
		else
			sFilename+=".efc";
		return new File(userDir+sFilename);
	}
	/**
	 * 
	 * @return
	 */
	public String getUserDir() {
		// Computed once and cached; later calls return the same string.
		if(sUserDir.length()>0) {
			return sUserDir;
		}
		int nIndex;
		sUserDir=System.getProperty("user.dir");
		String sSep=System.getProperty("file.separator");
		String sPSet=System.getProperty("path.separator");
		String sPath=System.getProperty("java.class.path");
		// When the class path contains '.exe', it is first cut at its last file separator.
		nIndex=sPath.indexOf(".exe");
		if(nIndex>-1) {
			if(sPath.lastIndexOf(sSep)>-1) {
				sPath=sPath.substring(0, sPath.lastIndexOf(sSep));
			}
		}
		if(!sUserDir.endsWith(sSep)) {
			sUserDir+=sSep;
		}
		// If exsoform.jar sits in user.dir, that directory is used as is. Otherwise the directory
		// is derived from the first class path entry.
		String sFile=sUserDir+"exsoform.jar";
		if(!(new File(sFile)).exists()) {
			// Example with ':' as path separator and '/' as file separator:
			// '/opt/app/lib/exsoform.jar:/opt/app/lib/x.jar' gives '/opt/app/lib/exsoform.jar'.
			// Removing the jar name gives '/opt/app/lib', and removing 'lib' gives '/opt/app/',
			// which already ends in a separator.
			nIndex=sPath.indexOf(sPSet);
			if(nIndex>-1) {
				sPath=sPath.substring(0, nIndex);
			}
			if(sPath.endsWith(".jar")) {
				sPath=sPath.substring(0, sPath.lastIndexOf(sSep));
			}
			if(sPath.endsWith(".exe")) {
				sPath=sPath.substring(0, sPath.lastIndexOf(sSep));
			}
			if(sPath.endsWith("lib") || sPath.endsWith("lib"+sSep)) {
				sPath=sPath.substring(0, sPath.lastIndexOf("lib"));
			}
			if(!sPath.endsWith(sSep)) {
				sPath+=sSep;
			}
			// The derived directory is also written back to the user.dir system property, which
			// changes it for the whole JVM.
			System.setProperty("user.dir",sPath);
			sUserDir=sPath;
		}
		return sUserDir;
	}
	/**
	 * 
	 * @param signatureInfo
	 * @return
	 */
	public Document getVersion(SignatureInfo signatureInfo) {
		// Marks the version as displayed even when its UID has no stored document, in which case
		// null is returned.
		currentlyDisplayedVersion=signatureInfo;
		return versions.get(signatureInfo.getStateUID());
	}
	/**
	 * 
	 * @return
	 */
	public Document getCurrentVersion() {
		// Takes the last signature in signing order; with no versions, get(-1) throws
		// IndexOutOfBoundsException.
		SignatureInfo lastSignature=versionVector.get(versionVector.size()-1);
		currentlyDisplayedVersion=lastSignature;
		return versions.get(lastSignature.getStateUID());
	}
	/**
	 * 
	 * @param signatureInfo
	 */
	public void dropVersion(SignatureInfo signatureInfo) {
		// Removes the map entry and the first equal SignatureInfo from the order list.
		versions.remove(signatureInfo.getStateUID());
		versionVector.remove(signatureInfo);
	}
	/**
	 * 
	 */
	public void dropLastVersion() {
		// Drops the most recent signature; like getCurrentVersion, it needs at least one.
		SignatureInfo lastSignature=versionVector.get(versionVector.size()-1);
		this.dropVersion(lastSignature);
	}
	/**
	 * 
	 * @param dTemporaryVersion
	 */
	public void setTemporaryVersion(Document dTemporaryVersion) {
		this.dTemporaryVersion=dTemporaryVersion;
		// Setting a version clears any earlier drop, so getTemporaryVersion returns it again.
		this.lockTemporaryVersion=false;
	}
	/**
	 * 
	 * @return
	 */
	public Document getTemporaryVersion() {
		// Returns null after dropTemporaryVersion until a new version is set.
		if(!lockTemporaryVersion) {
			return dTemporaryVersion;
		}
		return null;
	}
	/**
	 * 
	 */
	public void dropTemporaryVersion() {
		lockTemporaryVersion=true;
	}
	/**
	 * 
	 * @param formTemplate
	 * @param formPanel
	 * @param datafield
	 * @return
	 * @throws Exception
	 */
	public String getCurrentValue(FormTemplate formTemplate, FormPanel formPanel, String datafield)  throws Exception {
		String value=new String();
		// Each call rebuilds the whole content in FORMAT_RAW_WITH_PREFIX, so the element checks
		// run again every time.
		Document dVersion=createContent(formTemplate, formPanel, FORMAT_RAW_WITH_PREFIX);
		// The XPath is evaluated from the document element. When nothing matches, it is retried
		// relative to that element's first child.
		NodeList nodeList=org.apache.xpath.XPathAPI.selectNodeList(dVersion.getDocumentElement(), datafield);
		if(nodeList.getLength()==0) {
			nodeList=org.apache.xpath.XPathAPI.selectNodeList(dVersion.getDocumentElement().getFirstChild(), datafield);
		}
		if(nodeList.getLength()>0) {
			for(int i=0; i<nodeList.getLength(); i++) {
				Node node=nodeList.item(i);
				// The text of every match is joined with ';' and the trailing separator is
				// removed. Example: matches 'a' and 'b' give 'a;b', and no match gives an empty
				// string.
				value=value+((Element)node).getTextContent()+";";
			}
		}
		if(value.length()>0)
			value=value.substring(0, value.length()-1);
		return value;
	}
	/**
	 * 
	 * @param patternString
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Vector<String> parseVariables(String patternString) {
		Vector<String> variables=new Vector<String>();
		String tempString=patternString;
		// Collects the text between each '<' and the next '>'. Example: 'Order <no> of <customer>'
		// gives ['no','customer']. A '<' with no later '>' adds nothing, and '<a<b>' yields 'a<b'
		// because only the next '>' is searched for.
		while(tempString.indexOf("<")>-1) {
			int nIndexStart=tempString.indexOf("<");
			if (nIndexStart==-1) {
				break;
			}
			tempString=tempString.substring (nIndexStart+1);
			int nIndexEnd=tempString.indexOf(">");
			if (nIndexEnd==-1) {
				tempString=tempString.substring(nIndexEnd+1);
				continue;
			}
			String variable=tempString.substring(0, nIndexEnd);
			tempString=tempString.substring(nIndexEnd+1);
			variables.addElement(variable);
		}
		return variables;
	}
	/**
	 * 
	 * @return
	 * @throws Exception 
	 */
	public String getCurrentContentAsString(FormTemplate formTemplate, FormPanel formPanel, int nFormat) throws Exception {
		Document document;
		try {
			DocumentBuilderFactory docBuilderFactory=this.getDocumentBuilderFactory();
			DocumentBuilder docBuilder=docBuilderFactory.newDocumentBuilder();
			document=docBuilder.newDocument();
			if(document==null)
				throw new Exception("Document could not be created!");
		}
		catch (Exception ex) {
			throw new Exception(ex.getMessage());
		}
		Element rootElement=document.createElement("root");
		document.appendChild(rootElement);
		// Temporary version
		if(getTemporaryVersion()==null) {
			// New Version
			Document currentContent=createContent(formTemplate, formPanel, nFormat);
			Element dataRoot=currentContent.getDocumentElement();
			Element newDataRoot=(Element)dataRoot.cloneNode(true);
			// A content root already named 'root', in any letter case, is replaced by 'dataRoot'
			// holding copies of its children. This keeps a second 'root' element from sitting
			// directly under the first.
			if(newDataRoot.getNodeName().toLowerCase().equals("root")) {
				Element eTempRoot=(Element)newDataRoot.cloneNode(true);
				newDataRoot=document.createElement("dataRoot");
				rootElement.appendChild(newDataRoot);
				NodeList children=eTempRoot.getChildNodes();
				for(int i=0; i<children.getLength(); i++) {
					Element clonedChild=(Element)children.item(i).cloneNode(true);
					document.adoptNode(clonedChild);
					newDataRoot.appendChild(clonedChild);
				}
			}
			else {
				document.adoptNode(newDataRoot);
				rootElement.appendChild(newDataRoot);
			}
		}
		else { // Read version content
			// With an active temporary version, the displayed signed version is exported, or the
			// most recent one if none has been displayed.
			if(this.currentlyDisplayedVersion==null)
				currentlyDisplayedVersion=versionVector.get(versionVector.size()-1);
			Document dVersion=versions.get(currentlyDisplayedVersion.getStateUID());
			Element versionRoot=(Element)dVersion.getDocumentElement().cloneNode(true);
			DataModelEntry dataModelRoot=getDataModel().getRootEntry();
			// The data element is found by the data model's root entry name and gets the same
			// 'root' renaming as above.
			NodeList dataList=versionRoot.getElementsByTagName(dataModelRoot.getName());
			if(dataList!=null) {
				Element eDataRoot=(Element)dataList.item(0).cloneNode(true);
				if(eDataRoot.getNodeName().toLowerCase().equals("root")) {
					Element eTempRoot=(Element)eDataRoot.cloneNode(true);
					eDataRoot=document.createElement("dataRoot");
					rootElement.appendChild(eDataRoot);
					NodeList children=eTempRoot.getChildNodes();
					for(int i=0; i<children.getLength(); i++) {
						Element clonedChild=(Element)children.item(i).cloneNode(true);
						document.adoptNode(clonedChild);
						eDataRoot.appendChild(clonedChild);
					}
				}
				else {
					document.adoptNode(eDataRoot);
					rootElement.appendChild(eDataRoot);
				}
			}
			NodeList signatureList=versionRoot.getElementsByTagName("SignatureInfo");
			if(signatureList!=null) {
				// The version's first SignatureInfo element is copied along, and its dDate is
				// reformatted for display.
				Element eSignature=(Element)signatureList.item(0).cloneNode(true);
				NodeList dateNodeList=eSignature.getElementsByTagName("dDate");
				if(dateNodeList!=null) {
					Element eSignatureDate=(Element)dateNodeList.item(0);
					String sDate=eSignatureDate.getTextContent();
					// The fraction after the first '.' is cut and the rest is parsed as
					// 'yyyy-MM-dd HH:mm:ss'. The hour is rolled forward by one, and the result is
					// written back in dateTimeFormat.
					int nIndex=sDate.indexOf(".");
					if(nIndex>-1) {
						sDate=sDate.substring(0, nIndex);
					}
					SimpleDateFormat originalDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dDate=originalDateFormat.parse(sDate);
					Calendar calendar=GregorianCalendar.getInstance();
					calendar.setTime(dDate);
					calendar.roll(Calendar.HOUR_OF_DAY, 1);
					String sFormattedDate=dateTimeFormat.format(calendar.getTime());
					eSignatureDate.setTextContent(sFormattedDate);
				}
				document.adoptNode(eSignature);
				rootElement.appendChild(eSignature);
			}
		}
		StringWriter stringWriter=new StringWriter();
		try
		{
			StreamResult result=new StreamResult(stringWriter);
			TransformerFactory tf=TransformerFactory.newInstance();
			Transformer trans=tf.newTransformer();
			// Same indented ISO-8859-1 serialisation as writeContent; in debug mode the result is
			// also logged.
			trans.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			trans.transform(new DOMSource(document), result);
		}
		catch(Exception ex)
		{
			throw new Exception(ex.getMessage());
		}
		finally
		{
			try
			{
				stringWriter.close();
			}
			catch(Exception e)
			{
			}
		}
		String resultString=stringWriter.toString();
		if(ExsoFormSession.getDebugMode()) {
			ExsoFormSession.addDebugMessage("efc for export: \r\n"+resultString);
		}
		return resultString;
	}
	/**
	 * 
	 * @param formTemplate
	 */
	public void setFormTemplate(FormTemplate formTemplate) {
		// The step count becomes maxStep. A template without a data model gets a new one from
		// ConnectivityManager, stored on the template itself. The field is assigned last.
		WorkflowModel workflowModel=formTemplate.getWorkflowModel();
		if(workflowModel!=null) {
			maxStep=workflowModel.getStepCount();
		}
		DataModel dataModel=formTemplate.getDataModel();
		if(dataModel==null) {
			dataModel=ConnectivityManager.getInstance().createDataModel();
			formTemplate.setDataModel(dataModel);
		}
		this.formTemplate=formTemplate;
	}
	/**
	 * 
	 * @return
	 */
	public FormTemplate getFormTemplate() {
		return formTemplate;
	}
	/**
	 * 
	 * @return
	 */
	public DataModel getDataModel() {
		// Null while no template is set; callers such as createContent then fail on the null.
		if(formTemplate!=null) {
			return formTemplate.getDataModel();
		}
		return null;
	}
	/**
	 * 
	 * @return
	 */
	public DataController getDataController() {
		return dataController;
	}
	/**
	 * 
	 * @param formUID
	 */
	public void setFormUID(UUID formUID) {
		this.formUID=formUID;
	}
	/**
	 * 
	 * @return
	 */
	public UUID getFormUID() {
		return formUID;
	}
	/**
	 * 
	 * @param panelPart
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String getPanelPartContentAsText(FormPanelPart panelPart) {
		StringBuffer content=new StringBuffer();
		// The part must use a GridBagLayout. Each element's gridx and gridy choose its cell in a
		// table model that has the part's column count.
		GridBagLayout gridBagLayout=(GridBagLayout)panelPart.getLayout();
		int nColumns=panelPart.getColumnCount();
		DefaultTableModel dataModel=new DefaultTableModel(0, panelPart.getColumnCount());
		Component[] component=panelPart.getComponents();
		for(int i=0; i<component.length; i++) {
			if(component[i] instanceof BasicFormElement) {
				GridBagConstraints constraints=gridBagLayout.getConstraints(component[i]);
				// Rows are added up to the element's gridy. In each new row, column 0 starts empty
				// and every other column starts with a tab, which later separates the columns in
				// the text.
				if(dataModel.getRowCount()<(constraints.gridy+1)) {
					// Fill with elements
					int nStart=dataModel.getRowCount();
					int nEnd=constraints.gridy;
					for(int row=nStart; row<=nEnd; row++) {
						String[] emptyData=new String[nColumns];
						for(int column=0; column<emptyData.length; column++) {
							if(column>0) {
								emptyData[column]="\t";
							}
							else {
								emptyData[column]="";
							}
						}
						dataModel.addRow(emptyData);
					}
				}
				String sData=(String)dataModel.getValueAt(constraints.gridy, constraints.gridx);
				// Now get the cell content
				StringBuffer cellContent=new StringBuffer();
				BasicFormElement formElement=(BasicFormElement)component[i];
				String label=formElement.getLabel();
				// A cell receives the label, a tab and the element's values joined by commas, and
				// elements sharing a cell are concatenated. Example: 'Name' with value X in column
				// 0 and 'Age' with value 3 in column 1 form the row Name, tab, X, tab, Age, tab,
				// 3.
				cellContent.append(label);
				cellContent.append("\t");
				Vector<DatafieldValue> values=formElement.getValues();
				Iterator<DatafieldValue> iValues=values.iterator();
				int nValues=0;
				while(iValues.hasNext()) {
					nValues++;
					DatafieldValue value=iValues.next();
					if(value.getValue()==null || value.getName()==null) {
						// ignore element
					}
					else {
						if(nValues>1)
							cellContent.append(",");
						String sValue=String.valueOf(value.getValue());
						cellContent.append(sValue);
					}
				}
				sData+=cellContent.toString();
				dataModel.setValueAt(sData, constraints.gridy, constraints.gridx);
			}
		}
		// Cells are concatenated per row with no extra separator, empty cells are skipped, and
		// every row ends with CRLF.
		for(int row=0; row<dataModel.getRowCount(); row++) {
			for(int column=0; column<dataModel.getColumnCount(); column++) {
				String sCellContent=(String)dataModel.getValueAt(row, column);
				if(sCellContent.length()>0) {
					content.append(sCellContent);
				}
			}
			content.append("\r\n");
		}
		return content.toString();
	}
	/**
	 * 
	 * @param formPanel
	 * @param sourceString
	 * @return
	 * @throws Exception
	 */
	public String replaceVariables(FormPanel formPanel, String sourceString) throws Exception {
		try {
			// A null or empty pattern yields the stored template's title instead.
			if (sourceString==null || sourceString.length()==0)
				sourceString=getInstance().getFormTemplate().getTitle();
			else {
				Vector<String> variables=parseVariables(sourceString);
				for(int i=0; i<variables.size(); i++) {
					String variable=variables.get(i);
					// Each variable causes a full content rebuild through getCurrentValue. A
					// variable whose value is empty stays in the text as '<name>'.
					String value=getCurrentValue(getFormTemplate(), formPanel, variable);
					if(value!=null && value.length()>0) {
						variable="<"+variable+">";
						// replace substitutes the variable and its value literally, including
						// regex characters or "$".
						sourceString=sourceString.replace(variable, value);
					}
				}
			}
			return sourceString;
		}
		catch(Exception subjectException) {
			// Only the message is passed on.
			throw new Exception(subjectException.getMessage());
		}
	}
	/**
	 * 
	 * @param binaryAttachment
	 */
	public void addBinaryAttachment(BinaryAttachment binaryAttachment) {
		// Appends without checking for an existing attachment with the same UID.
		attachmentVector.addElement(binaryAttachment);
	}
	/**
	 * 
	 * @param uid
	 */
	public void detachAttachment(File file, UUID uid, boolean startFile) throws IOException {
		Iterator<BinaryAttachment> attachmentIterator=attachmentVector.iterator();
		while(attachmentIterator.hasNext()) {
			BinaryAttachment attachment=attachmentIterator.next();
			// Every attachment with the UID is written to the given file in turn; startFile is
			// passed to FileManager.byteToFile unchanged.
			if(attachment.getUID().equals(uid)) {
				byte[] fileContent=attachment.getValue();
				new FileManager().byteToFile(file, fileContent, startFile);
			}
		}
	}
	/**
	 * 
	 * @param uid
	 */
	public void dropBinaryAttachment(UUID uid) {
		Iterator<BinaryAttachment> attachmentIterator=attachmentVector.iterator();
		while(attachmentIterator.hasNext()) {
			BinaryAttachment attachment=attachmentIterator.next();
			if(attachment.getUID().equals(uid)) {
				// The break is required, because removing from the Vector while its iterator
				// continues would make the next call to next() throw
				// ConcurrentModificationException. Only the first match is removed.
				attachmentVector.remove(attachment);
				break;
			}
		}
	}
	/**
	 * 
	 * @param binaryAttachment
	 */
	public void replaceBinaryAttachment(BinaryAttachment binaryAttachment) {
		UUID uid=binaryAttachment.getUID();
		for(int index=0; index<attachmentVector.size(); index++) {
			BinaryAttachment attachment=attachmentVector.get(index);
			// The replacement takes the old attachment's index, so the order is kept; with no
			// matching UID, nothing is added.
			if(attachment.getUID().equals(uid)) {
				attachmentVector.remove(attachment);
				attachmentVector.add(index, binaryAttachment);
				break;
			}
		}
	}
	/**
	 * 
	 * @return
	 */
	public boolean hasAttachments() {
		if(attachmentVector.size()>0)
			return true;
		else
			return false;
	}
	/**
	 * 
	 * @return
	 */
	public Vector<BinaryAttachment> getAttachments() {
		// Returns the live Vector, so changes made through it affect what createContentFile and
		// addVersion write.
		return attachmentVector;
	}
	/**
	 * 
	 * @return
	 */
	public ArrayList<BinaryAttachment> getAttachmentsAsList(){
		// A shallow copy: the list is new but holds the same BinaryAttachment objects. A null or
		// empty Vector yields an empty list.
		ArrayList<BinaryAttachment> attachmentList=new ArrayList<BinaryAttachment>();
		if(attachmentVector!=null && attachmentVector.size()>0) {
			Iterator<BinaryAttachment> attachmentIterator=attachmentVector.iterator();
			while(attachmentIterator.hasNext()) {
				attachmentList.add(attachmentIterator.next());
			}
			return attachmentList;
		}
		else {
			return attachmentList;
		}
	}
	/**
	 * 
	 * @param isCheckedOut
	 */
	public void setCheckedOut(boolean isCheckedOut) {
		this.isCheckedOut=isCheckedOut;
	}
	/**
	 * 
	 * @return
	 */
	public boolean getCheckedOut() {
		return this.isCheckedOut;
	}
	/**
	 * 
	 * @param checkedOutDate
	 */
	public void setCheckedOutDate(Date checkedOutDate) {
		this.checkedOutDate=checkedOutDate;
	}
	/**
	 * 
	 * @return
	 */
	public Date getCheckedOutDate() {
		return checkedOutDate;
	}
	/**
	 * 
	 * @param checkedOutBy
	 */
	public void setCheckedOutBy(String checkedOutBy) {
		this.checkedOutBy=checkedOutBy;
	}
	/**
	 * 
	 * @return
	 */
	public String getCheckedOutBy() {
		return checkedOutBy;
	}

	/**
	 * @param indexObject
	 */
	public void setIndexObject(ExsoFormContentIndexObject indexObject) {
		this.indexObject=indexObject;
	}
	
	/**
	 * 
	 * @return
	 */
	public ExsoFormContentIndexObject getIndexObject() {
		return indexObject;
	}
	
	/**
	 * 
	 * @param isCompleted
	 */
	public void setCompleted(boolean isCompleted) {
		this.isCompleted=isCompleted;
	}
	/**
	 * 
	 * @return
	 */
	public boolean getCompleted() {
		return this.isCompleted;
	}
	/**
	 * 
	 * @param completedBy
	 */
	public void setCompletedBy(String completedBy) {
		this.completedBy=completedBy;
	}
	/**
	 * 
	 * @return
	 */
	public String getCompletedBy() {
		return this.completedBy;
	}
	/**
	 * 
	 * @param completionDate
	 */
	public void setCompletionDate(Date completionDate) {
		this.completionDate=completionDate;
	}
	/**
	 * 
	 * @return
	 */
	public Date getCompletionDate() {
		return this.completionDate;
	}
	/**
	 * 
	 * @param document
	 * @return
	 * @throws TransformerException
	 */
    public String docToString(Document document) throws TransformerException {
        ByteArrayOutputStream baos=null;
        try {
        	baos=new ByteArrayOutputStream();
            StreamResult result=new StreamResult(baos);
            TransformerFactory tf=TransformerFactory.newInstance();
            Transformer trans=tf.newTransformer();
            // Declared and decoded as ISO-8859-1, so the returned string matches the bytes the
            // transformer wrote.
            trans.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            trans.transform(new DOMSource(document), result);
        }
        catch(Exception ex) {
            throw new TransformerException(ex.getMessage());
        }
        finally {
            try {
                baos.close();
            }
            catch(Exception e){}
        }
        return new String(baos.toByteArray(), Charset.forName("ISO-8859-1"));
    }    
    /**
     * 
     * @param document
     * @return
     * @throws TransformerException
     */
    public byte[] documentToByteArray(Document document) throws TransformerException {
        ByteArrayOutputStream baos=null;
        try {
        	baos=new ByteArrayOutputStream();
        	// No encoding or indentation is set, so the transformer's defaults apply, unlike in
        	// docToString.
        	TransformerFactory tf=TransformerFactory.newInstance();
        	Transformer transformer=tf.newTransformer();
        	StreamResult result=new StreamResult(baos);
        	transformer.transform(new DOMSource(document), result);
        	document=null;
        	tf=null;
        	result=null;
        	transformer=null;
        }
        catch(Exception ex) {
            throw new TransformerException(ex.getMessage());
        }
        finally {
            try {
                baos.close();
            }
            catch(Exception e){}
        }
        return baos.toByteArray();
     }        
     /**
      * 
      * @param byteArray
      * @return
      */
     public Document byteArrayToDocument(byte[] byteArray) {
 		Document document=null;
 		try {
			DocumentBuilderFactory docBuilderFactory=this.getDocumentBuilderFactory();
			DocumentBuilder builder=docBuilderFactory.newDocumentBuilder();
			document=builder.parse(new ByteArrayInputStream(byteArray));
 		} catch (Exception e) {
 			// A parse error is shown and null is returned.
 			new ErrorHandler(e).show();
		}
		return document;
	}
     /**
      * 
      * @param formPanel
      * @return
      */
     public Vector<Integer> getAvailableWorkflowStati(FormPanel formPanel) {
    	// Delegates without the form content check.
    	return getAvailableWorkflowStati(formPanel, false);
     }
     /**
      * 
      * @param formPanel
      * @param checkForm
      * @return
      */
     public Vector<Integer> getAvailableWorkflowStati(FormPanel formPanel, boolean checkForm) {
    	ConnectivityManager localSettings=ConnectivityManager.getInstance();
    	// The explanation text is reset on every call, so getWorkflowStepsComment reflects only
    	// the latest call.
    	workflowStepComment=new StringBuffer();
    	StringBuffer contentErrorComment=new StringBuffer();
    	if(checkForm)
    		contentErrorComment=ContentManager.getInstance().checkContent(formPanel, true);
    	boolean contentError=false;
    	if(contentErrorComment.length()>0) {
    		contentError=true;
    	}
 		Vector<Integer> workflowStati=null;
		if(this.getFormTemplate()!=null) {
			WorkflowModel workflowModel=this.getFormTemplate().getWorkflowModel();
			// Statuses are computed only while currentStep is a valid step. Otherwise, and also
			// when no template is set, the result is null.
			if(workflowModel.getStepCount()>currentStep) {
				workflowStati=workflowModel.getPossibleStati(currentStep, localSettings.getCurrentOU(getFormTemplate().getDomain()));
				try {
					WorkflowStep step=workflowModel.getSteps()[currentStep];
					// Signature check if new signature must be made:
					if(step.getFastForwardLock()) {
						if(versionVector.size()>0) {
							SignatureInfo lastSignature=versionVector.get(versionVector.size()-1);
							Employee currentEmployee=localSettings.getCurrentEmployee(getFormTemplate().getDomain());
							if(currentEmployee.toString().equals(lastSignature.getName())) {
								workflowStati=clearForwardStati(workflowStati);
								workflowStepComment.append(translator.translate("Zwei Mal 'vorw\u00e4rts' von derselben Person ist nicht erlaubt.")+"\r\n"+
										translator.translate("Leiten Sie den Vorgang ggf. im Wartezustand \u00fcber Verteiler weiter.")+"\r\n");
							}
						}
					}
					// Failing step formulas also remove the forward statuses; checkUserFields
					// writes its own explanation.
					if(!checkUserFields(currentStep, formPanel))
						workflowStati=clearForwardStati(workflowStati);
					if(contentError) {
						workflowStati=clearForwardStati(workflowStati);
						workflowStepComment.append(contentErrorComment+"\r\n");
					}
				} catch (Exception ignore) {
					// An exception is shown, and whatever workflowStati held at that point is
					// returned.
					new ErrorHandler(ignore).show();
				}
			}
		}
		return workflowStati;
     }
     /**
      * 
      * @param nStep
      * @param formPanel
      * @return
     * @throws Exception 
      */
	private boolean checkUserFields(int nStep, FormPanel formPanel) throws Exception {
		WorkflowModel workflowModel=getFormTemplate().getWorkflowModel();
		WorkflowStep step=workflowModel.getSteps()[nStep];
		ArrayList<WorkflowStepFormula> formulaList=step.getWorkflowStepFormulas();
		// A step without formulas always passes.
		if(formulaList==null || formulaList.size()==0) {
			// Do not check if there are no formulas
			return true;
		}
		// Workflow step formulas must be compared to employee's index values, like department etc.
		boolean bPassed=true;
		Employee employee=ConnectivityManager.getInstance().getCurrentEmployee(getFormTemplate().getDomain());
		Iterator<WorkflowStepFormula> formulaIterator=formulaList.iterator();
		while(formulaIterator.hasNext()) {
			WorkflowStepFormula formula=formulaIterator.next();
			// Check if value is from a datamodel field (has prefix ':')
			String sValue=formula.getValue();
			String sValueToCheck=new String("");
			// A value starting with ':' names a form field. The colon and everything up to the
			// first dot are removed, and the rest is looked up in the current form. Example:
			// ':Order.amount' reads the field path 'amount'. Other values are compared literally.
			if(sValue.startsWith(":")) {
				sValue=sValue.substring(1);
				if(sValue.contains(".")) {
					sValue=sValue.substring(sValue.indexOf(".")+1);
				}
				try {
					sValueToCheck=this.getCurrentValue(getFormTemplate(), formPanel, sValue);
				}
				catch(Exception ignore) {
					sValueToCheck="";
				}
				if(sValueToCheck==null) {
					sValueToCheck="";
				}
			}
			else {
				sValueToCheck=sValue;
			}
			IndexField indexField=formula.getField();
			// Only number index fields are checked; formulas on other field types do not affect
			// the result.
			if(indexField instanceof NumberIndexField) {
				if(sValueToCheck.length()==0) {
					// An empty value fails the whole check at once, without adding an explanation.
					return false;
				}
				ArrayList<NumberIndexField> numericIndexes=employee.getNumericIndexes();
				if(numericIndexes==null) {
					bPassed=false;
					workflowStepComment.append(translator.translate("'Vorw\u00e4rts' ist nicht m\u00f6glich: ")+formula.getField()+
						" "+translator.translate("ist nicht")+" "+formula.getOperator()+" "+sValueToCheck+"\r\n");
				}
				else {
					Iterator<NumberIndexField> numericIterator=numericIndexes.iterator();
					while(numericIterator.hasNext()) {
						NumberIndexField refIndexField=numericIterator.next();
						// Only the first employee index with the same label is compared; with no
						// such index, the formula passes.
						if(refIndexField.getLabel().equals(indexField.getLabel())) {
							Number employeeValue=refIndexField.getValue();
							// The number must be normalized before conversion in order to be formatted according
							// to the global settings
							sValueToCheck=sValueToCheck.replace(".", "");
							sValueToCheck=sValueToCheck.replace(",", ".");
							Number dataValue=new BigDecimal((sValueToCheck)).floatValue();
							// The comparison reads employee value, operator, data value, in that
							// order.
							if(!checkNumericFormula(employeeValue, formula.getOperator(), dataValue)) {
								bPassed=false;
								workflowStepComment.append(translator.translate("'Vorw\u00e4rts' ist nicht m\u00f6glich: ")+formula.getField()+
									" "+translator.translate("ist nicht")+" "+formula.getOperator()+" "+sValueToCheck+"\r\n");
							}
							break;
						}
					}
				}
			}
		}
		return bPassed;
	}
	/**
	 * 
	 * @return
	 */
	public String getWorkflowStepsComment() {
		String comment=workflowStepComment.toString();
		// Only one trailing CRLF is removed.
		if(comment.endsWith("\r\n"))
			comment=comment.substring(0, comment.length()-2);
		return comment;
	}
	/**
	 * 
	 * @param employeeValue
	 * @param operator
	 * @param dataValue
	 * @return
	 */
	private boolean checkNumericFormula(Number employeeValue, String operator, Number dataValue) {
		boolean bPassed=false;
		// Evaluates employeeValue OPERATOR dataValue. '=' and '!=' use equals, which compares the
		// boxed type as well as the value, while the other operators compare float values. An
		// unknown operator returns false.
		if(operator.equals("=")) {
			if(employeeValue.equals(dataValue))
				bPassed=true;
		}
		else if(operator.equals("!=")) {
			if(!employeeValue.equals(dataValue))
				bPassed=true;
		}
		else if(operator.equals("<")) {
			if(employeeValue.floatValue()<dataValue.floatValue())
				bPassed=true;
		}
		else if(operator.equals("<=")) {
			if(employeeValue.floatValue()<=dataValue.floatValue())
				bPassed=true;
		}
		else if(operator.equals(">")) {
			if(employeeValue.floatValue()>dataValue.floatValue())
				bPassed=true;
		}
		else if(operator.equals(">=")) {
			if(employeeValue.floatValue()>=dataValue.floatValue())
				bPassed=true;
		}
		return bPassed;
	}
	/**
	 * 
	 * @param isLocked
	 */
	public void setLocked(boolean isLocked) {
		this.isLocked=isLocked;
	}
	/**
	 * 
	 * @return
	 */
	public boolean getLocked() {
		return isLocked;
	}
	/**
	 * 
	 * @param lockChecked
	 */
	public void setLockChecked(boolean lockChecked) {
		this.lockChecked=lockChecked;
	}
	/**
	 * 
	 * @return
	 */
	public boolean getLockChecked() {
		return this.lockChecked;
	}
	/**
	 * 
	 * @return
	 */
	public boolean getJustSigned() {
		return this.isJustSigned;
	}
	/**
	 * 
	 * @param workflowStati
	 * @return
	 */
	private Vector<Integer> clearForwardStati(Vector<Integer> workflowStati) {
		Vector<Integer> newStati=new Vector<Integer>();
		Iterator<Integer> statiIterator=workflowStati.iterator();
		while(statiIterator.hasNext()) {
			Integer iStatus=statiIterator.next();
			String sStatus=String.valueOf(iStatus);
			// Statuses are filtered by their second decimal digit: codes whose second digit is 3
			// or 9 are removed, and so are single-digit codes. Example: 12 stays, while 13, 19 and
			// 5 are removed.
			if(sStatus.length()>1) {
				sStatus=sStatus.substring(1, 2);
				if(!sStatus.equals("3") && !sStatus.equals("9")) {
					newStati.addElement(iStatus);
				}
			}
		}
		// The passed Vector is changed in place and returned, so callers holding it see the
		// filtered list.
		workflowStati.clear();
		for(int i=0; i<newStati.size(); i++) {
			workflowStati.addElement(newStati.elementAt(i));
		}
		return workflowStati;
    }
	/**
	 * 
	 * @return
	 */
	public int getCurrentStep() {
		return currentStep;
	}
	/**
	 * 
	 * @return
	 */
	public String getCurrentStepName() {
		String stepName=null;
		WorkflowModel workflowModel=this.getFormTemplate().getWorkflowModel();
		if(workflowModel!=null) {
			// Needs currentStep to be a valid index; after approval to the end it equals the step
			// count, and this array access throws.
			WorkflowStep step=workflowModel.getSteps()[currentStep];
			stepName=step.getName();
		}
		return stepName;
	}
	/**
	 * @return the currentStateType
	 */
	public int getCurrentStatus() {
		return currentStateType;
	}
	/**
	 * 
	 * @param memo
	 */
	public void addMemo(Memo memo) {
		// Memos are written out only by createContentFile in FORMAT_EFC.
		memoList.add(memo);
	}
	/**
	 * 
	 * @param memo
	 */
	public void dropMemo(Memo memo) {
		memoList.remove(memo);
	}
	/**
	 * 
	 * @return
	 */
	public ArrayList<Memo> getMemos() {
		return memoList;
	}
	/**
	 * 
	 * @return
	 */
	public Map getImExportDataModel() {
		if(formTemplate!=null) {
			// Null while no template is set.
			return formTemplate.getImExports();
		}
		return null;		
	}
	/**
	 * 
	 * @param imExportDataModel
	 */
	public void setImExportDataModel(Map<String, ImExportDataModel> imExportDataModel) {
		// Needs a template to be set.
		formTemplate.setImExports(imExportDataModel);
	}
	/**
	 * 
	 * @return
	 */
	public int getVersionCount() {
		// Counts distinct stored documents, which can be fewer than the signature entries in
		// versionVector.
		return versions.size();
	}
	/**
	 * 
	 * @return
	 */
	public DocumentBuilderFactory getDocumentBuilderFactory() {
		DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
		// Namespace processing is off, so names such as 'ef:workflow' are handled as plain names
		// throughout this class.
		docBuilderFactory.setNamespaceAware(false);
		docBuilderFactory.setValidating(false);
		try {
			// All features share one try, so the first unsupported feature skips the ones after
			// it, and the factory is returned with whatever was set.
			docBuilderFactory.setFeature("http://xml.org/sax/features/namespaces", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/validation", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Do not resolve external entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(Exception ignore) {}
		return docBuilderFactory;
	}
	/**
	 * 
	 * @param step
	 * @param lane
	 * @return
	 */
	public String getStepUID(int step, int lane) {
    	String stepUID=null;
    	if(getFormTemplate()!=null) {
        	FormTemplate formTemplate=getFormTemplate();
        	WorkflowModel workflowModel=formTemplate.getWorkflowModel();
    		// Reads the steps Vector of the stored template; with no template set, the result is
    		// null.
    		Vector<WorkflowStep> stepsVector=workflowModel.getStepsVector();
    		if(step>=0 && step<stepsVector.size()) {
    			// A negative step or one at or past the step count gives null.
    			WorkflowStep workflowStep=stepsVector.get(step);
    			stepUID=workflowStep.getStepUID().toString();
    		}
    	}
    	return stepUID;
    }
}
