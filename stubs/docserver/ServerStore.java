// Stand-in for the document server, which is not to be had: the data it holds. Employees, folders
// and the form-to-folder mapping come from docserver.properties in the data folder, form templates
// from its templates/ folder; documents, file folders, favourites, locks and sessions that the
// client sends are kept in memory, and every answer is computed from them.
package docserver;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.flow.model.MongoQueryElement;
import com.jaltelio.flow.model.Organisation;
import com.jaltelio.flow.model.SessionInfo;
import com.jaltelio.flow.utilities.ExsoCertificateUtils;
import com.jaltelio.flow.utilities.IndexObjectCreator;
import com.jaltelio.flow.utilities.XMLUtilities;
import com.jaltelio.flow.utilities.XStreamUtilities;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.workflow.DateIndexField;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.ExsoFormFilefolder;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.model.workflow.IndexField;
import com.jaltelio.form.model.workflow.NumberIndexField;
import com.jaltelio.form.model.workflow.StringIndexField;
import com.jaltelio.form.model.workflow.TemplateFolderMapper;
import com.jaltelio.form.model.workflow.WorkflowStep;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bson.types.ObjectId;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServerStore
{
	/** a stored document: its XML, its index object and who has read it */
	static class StoredDocument
	{
		String xml;
		ExsoFormContentIndexObject indexObject;
		long lastChange;
		ArrayList<String> readBy = new ArrayList<String>();
		ArrayList<String> memoRecipients = new ArrayList<String>();
	}

	final XStream xstream = new XStream();
	private final XStream templateXStream = new XStreamUtilities().getXStreamFormDefinition();

	String domain = "local";
	Organisation organisation = new Organisation();
	final ArrayList<Employee> employees = new ArrayList<Employee>();
	private final Hashtable<String, String> passwords = new Hashtable<String, String>();
	final ArrayList<ExsoFormFolderObject> folders = new ArrayList<ExsoFormFolderObject>();
	final ArrayList<TemplateFolderMapper> mappers = new ArrayList<TemplateFolderMapper>();
	/** template UID -> template XML, with the parsed template and the time it was stored */
	final LinkedHashMap<String, String> templates = new LinkedHashMap<String, String>();
	final Hashtable<String, FormTemplate> templateObjects = new Hashtable<String, FormTemplate>();
	final Hashtable<String, Long> templateTimes = new Hashtable<String, Long>();
	final LinkedHashMap<String, StoredDocument> documents = new LinkedHashMap<String, StoredDocument>();
	final ArrayList<ExsoFormFilefolder> filefolders = new ArrayList<ExsoFormFilefolder>();
	final ArrayList<MongoQuery> views = new ArrayList<MongoQuery>();
	final Hashtable<String, String> favoriteFolders = new Hashtable<String, String>();
	final Hashtable<String, String> lockers = new Hashtable<String, String>();
	final ArrayList<SessionInfo> sessions = new ArrayList<SessionInfo>();
	/** certificate order UID -> common name */
	final Hashtable<String, String> certificateOrders = new Hashtable<String, String>();
	final File dataFolder;

	public ServerStore(File dataFolder) throws Exception
	{
		this.dataFolder = dataFolder;
		xstream.denyTypes(new Class[] { void.class, Void.class });
		xstream.ignoreUnknownElements();
		File propertiesFile = new File(dataFolder, "docserver.properties");
		Properties properties = new Properties();
		if (propertiesFile.exists())
		{
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(propertiesFile), StandardCharsets.UTF_8))
			{
				properties.load(reader);
			}
		}
		domain = properties.getProperty("domain", domain);
		organisation.set_id(new ObjectId(String.format("0e%022x", 1)));
		organisation.setDomain(domain);
		organisation.setName(properties.getProperty("organisation", domain));
		for (int i = 1; properties.getProperty("employee." + i) != null; i++)
		{
			// employee.N=Vorname;Nachname;Passwort
			String[] parts = properties.getProperty("employee." + i).split(";", -1);
			Employee employee = new Employee();
			employee.set_id(new ObjectId(String.format("0f%022x", i)));
			employee.setDomain(domain);
			employee.setFirstName(parts[0].trim());
			employee.setLastName(parts[1].trim());
			employees.add(employee);
			passwords.put(employee.getCN(), parts.length > 2 ? parts[2] : "");
		}
		File templateFolder = new File(dataFolder, "templates");
		File[] templateFiles = templateFolder.listFiles();
		if (templateFiles != null)
		{
			for (File templateFile : templateFiles)
				storeTemplate(new String(Files.readAllBytes(templateFile.toPath()), StandardCharsets.UTF_8));
		}
		for (int i = 1; properties.getProperty("folder." + i) != null; i++)
		{
			// folder.N=Name;Beschreibung, folder.N.templates=Titel oder UID,...,
			// folder.N.index=Bezeichnung:Datenfeld[:date|:number],..., folder.N.start=Bezeichnung
			String[] parts = properties.getProperty("folder." + i).split(";", -1);
			ExsoFormFolderObject folder = new ExsoFormFolderObject();
			folder.set_id(new ObjectId(String.format("d0%022x", i)));
			folder.setDomain(domain);
			folder.setFolderName(parts[0].trim());
			folder.setFolderDescription(parts.length > 1 ? parts[1].trim() : "");
			folder.setFolderType(ExsoFormFolderObject.TYPE_FOLDER);
			folder.setTimestamp(new Date());
			folders.add(folder);
			String startLabel = properties.getProperty("folder." + i + ".start");
			for (String template : properties.getProperty("folder." + i + ".templates", "").split(","))
			{
				if (template.trim().length() == 0)
					continue;
				TemplateFolderMapper mapper = new TemplateFolderMapper();
				mapper.set_id(new ObjectId());
				mapper.setFolderObject(folder);
				mapper.setTemplateTitle(template.trim());
				if (templates.containsKey(template.trim()))
					mapper.setFormTemplateUID(template.trim());
				for (String index : properties.getProperty("folder." + i + ".index", "").split(","))
				{
					String[] indexParts = index.trim().split(":");
					if (indexParts.length < 2)
						continue;
					String type = indexParts.length > 2 ? indexParts[2] : "";
					if (type.equals("date"))
					{
						DateIndexField indexField = new DateIndexField();
						indexField.setLabel(indexParts[0]);
						indexField.setDatafieldName(indexParts[1]);
						mapper.addDateIndexField(indexField);
						if (indexParts[0].equals(startLabel))
							mapper.setStartTimeIndex(indexField);
					}
					else if (type.equals("number"))
					{
						NumberIndexField indexField = new NumberIndexField();
						indexField.setLabel(indexParts[0]);
						indexField.setDatafieldName(indexParts[1]);
						mapper.addNumericIndexField(indexField);
					}
					else
					{
						StringIndexField indexField = new StringIndexField();
						indexField.setLabel(indexParts[0]);
						indexField.setDatafieldName(indexParts[1]);
						mapper.addIndexField(indexField);
					}
				}
				mappers.add(mapper);
			}
		}
	}

	// ------------------------------------------------------------------ people and certificates

	public synchronized Employee findEmployee(String commonName)
	{
		if (commonName == null)
			return null;
		String cleaned = ExsoCertificateUtils.createCleanedCommonName(commonName);
		for (Employee employee : employees)
		{
			if (ExsoCertificateUtils.createCleanedCommonName(employee.getCN()).equals(cleaned))
				return employee;
		}
		return null;
	}

	/** the password is compared as the lower-case hex MD5 that the client sends */
	public synchronized boolean checkPassword(Employee employee, String md5Hex)
	{
		String password = passwords.get(employee.getCN());
		return password != null && org.apache.commons.codec.digest.DigestUtils.md5Hex(password).equalsIgnoreCase(md5Hex);
	}

	public CertificateData createCertificateData(Employee employee)
	{
		CertificateData certificateData = new CertificateData();
		certificateData.set_id(employee.get_id());
		certificateData.setDomain(domain);
		certificateData.setOrganisation(organisation);
		certificateData.setEmployee(employee);
		Date startDate = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
		certificateData.setStartDate(startDate);
		certificateData.setExpirationDate(new Date(startDate.getTime() + 5L * 365 * 24 * 3600 * 1000));
		return certificateData;
	}

	public String getServerProperties()
	{
		Properties properties = new Properties();
		properties.setProperty("usesCompression", "false");
		properties.setProperty("serverVersion", "1.0");
		return xstream.toXML(properties);
	}

	// ------------------------------------------------------------------ sessions

	/**
	 * Opens or refreshes a session. The server holds no licences, so as on the real server one
	 * session more than the licence count is tolerated and any further one is refused.
	 */
	public synchronized boolean addSession(SessionInfo sessionInfo)
	{
		long now = System.currentTimeMillis();
		sessions.removeIf(s -> s.getSessionUID().equals(sessionInfo.getSessionUID())
				|| (String.valueOf(s.getMacAddress()).equals(sessionInfo.getMacAddress()) && String.valueOf(s.getOsUser()).equals(sessionInfo.getOsUser())
						&& String.valueOf(s.getProductName()).equals(sessionInfo.getProductName()))
				|| (s.getLastActionTime() != null && s.getLastActionTime().getTime() < now - 3600000L));
		sessionInfo.setLastActionTime(new Date(now));
		sessions.add(sessionInfo);
		return getSessionCount(sessionInfo.getProductName()) - getLicenseCount(sessionInfo.getProductName()) <= 1;
	}

	public synchronized void dropSession(SessionInfo sessionInfo)
	{
		sessions.removeIf(s -> s.getSessionUID().equals(sessionInfo.getSessionUID()));
	}

	public synchronized int getSessionCount(String productName)
	{
		int count = 0;
		for (SessionInfo sessionInfo : sessions)
		{
			if (String.valueOf(sessionInfo.getProductName()).startsWith(productName))
				count++;
		}
		return count;
	}

	public int getLicenseCount(String productName)
	{
		return 0;
	}

	// ------------------------------------------------------------------ templates

	public synchronized FormTemplate storeTemplate(String templateXML)
	{
		FormTemplate template = (FormTemplate)templateXStream.fromXML(templateXML);
		templates.put(template.getTemplateUID(), templateXML);
		templateObjects.put(template.getTemplateUID(), template);
		templateTimes.put(template.getTemplateUID(), System.currentTimeMillis());
		return template;
	}

	public synchronized FormTemplate getTemplateForDataModel(String dataModelUID)
	{
		for (FormTemplate template : templateObjects.values())
		{
			if (template.getDataModel() != null && String.valueOf(template.getDataModel().getUID()).equals(dataModelUID))
				return template;
		}
		return null;
	}

	// ------------------------------------------------------------------ documents

	/**
	 * Stores a document sent by the client: it is indexed (workflow state by the project's
	 * IndexObjectCreator, folder and index fields by the form-to-folder mapping) and becomes the
	 * current version of its form UID.
	 */
	public synchronized ExsoFormContentIndexObject addDocument(Document document, String callerCN) throws Exception
	{
		ExsoFormContentIndexObject indexObject = new IndexObjectCreator().createIndexObject(document, null);
		String fileName = indexObject.getFileName();
		if (fileName == null || fileName.length() == 0)
			throw new Exception("document without ef:formUID");
		Element root = document.getDocumentElement();
		StoredDocument stored = documents.get(fileName);
		if (stored == null)
		{
			stored = new StoredDocument();
			indexObject.set_id(new ObjectId());
			indexObject.setCreationDate(new Date());
		}
		else
		{
			indexObject.set_id(stored.indexObject.get_id());
			indexObject.setCreationDate(stored.indexObject.getCreationDate());
			stored.readBy.clear();
		}
		indexObject.setFormUID(UUID.fromString(fileName));
		String templateUID = firstText(root, "ef:templateUID");
		if (templateUID != null && templateUID.length() > 0)
			indexObject.setTemplateUID(UUID.fromString(templateUID));
		if (indexObject.getCurrentDomain() == null || indexObject.getCurrentDomain().length() == 0)
			indexObject.setCurrentDomain(domain);
		indexObject.setDate(new Date());
		if (indexObject.getLastEditor() == null)
			indexObject.setLastEditor(callerCN);
		FormTemplate template = templateUID == null ? null : templateObjects.get(templateUID);
		if (template != null && template.getWorkflowModel() != null)
		{
			WorkflowStep[] steps = template.getWorkflowModel().getSteps();
			if (indexObject.getCurrentStep() >= 0 && indexObject.getCurrentStep() < steps.length)
				indexObject.setCurrentStepName(steps[indexObject.getCurrentStep()].getName());
		}

		// values of the current version, indexed by the mapping of the form
		Element currentVersion = null;
		NodeList versions = root.getElementsByTagName("ef:version");
		for (int i = 0; i < versions.getLength(); i++)
		{
			if ("current".equals(((Element)versions.item(i)).getAttribute("status")))
				currentVersion = (Element)versions.item(i);
		}
		TemplateFolderMapper mapper = findMapper(templateUID, root.getAttribute("name"));
		StringBuilder headline = new StringBuilder();
		if (mapper != null)
		{
			indexObject.setFolderId(mapper.getFolderObject().get_id());
			for (StringIndexField mapperField : mapper.getIndexes())
			{
				StringIndexField indexField = new StringIndexField();
				indexField.setLabel(mapperField.getLabel());
				indexField.setDatafieldName(mapperField.getDatafieldName());
				indexField.setValue(firstText(currentVersion, mapperField.getDatafieldName()));
				indexObject.addIndexField(indexField);
				if (indexField.getValue() != null && indexField.getValue().length() > 0)
					headline.append(headline.length() > 0 ? ", " : "").append(indexField.getValue());
			}
			for (NumberIndexField mapperField : mapper.getNumericIndexes())
			{
				NumberIndexField indexField = new NumberIndexField();
				indexField.setLabel(mapperField.getLabel());
				indexField.setDatafieldName(mapperField.getDatafieldName());
				indexField.setValue(parseNumber(firstText(currentVersion, mapperField.getDatafieldName())));
				indexObject.addNumericIndexField(indexField);
			}
			for (DateIndexField mapperField : mapper.getDateIndexes())
			{
				DateIndexField indexField = new DateIndexField();
				indexField.setLabel(mapperField.getLabel());
				indexField.setDatafieldName(mapperField.getDatafieldName());
				indexField.setValue(parseDate(firstText(currentVersion, mapperField.getDatafieldName())));
				indexObject.addDateIndexField(indexField);
			}
		}
		indexObject.setHeadline(headline.length() > 0 ? headline.toString() : indexObject.getFormType());

		stored.memoRecipients.clear();
		NodeList recipients = root.getElementsByTagName("ef:memoRecipients");
		for (int i = 0; i < recipients.getLength(); i++)
		{
			NodeList instances = ((Element)recipients.item(i)).getElementsByTagName("ef:instance");
			for (int j = 0; j < instances.getLength(); j++)
				stored.memoRecipients.add(instances.item(j).getTextContent());
		}
		if (callerCN != null)
			stored.readBy.add(callerCN);
		stored.xml = toString(document);
		stored.indexObject = indexObject;
		stored.lastChange = System.currentTimeMillis();
		documents.put(fileName, stored);
		lockers.remove(fileName);
		return indexObject;
	}

	/** the content of an attachment of a stored document, found by its UID */
	public synchronized byte[] getAttachmentValue(String attachmentUID) throws Exception
	{
		for (StoredDocument stored : documents.values())
		{
			if (!stored.xml.contains(attachmentUID))
				continue;
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(stored.xml)));
			for (BinaryAttachment attachment : XMLUtilities.getInstance().createAttachments(document))
			{
				if (attachment.getUID().toString().equals(attachmentUID))
					return attachment.getValue();
			}
		}
		return null;
	}

	static String toString(Document document) throws Exception
	{
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	private TemplateFolderMapper findMapper(String templateUID, String templateTitle)
	{
		for (TemplateFolderMapper mapper : mappers)
		{
			if ((templateUID != null && templateUID.equals(mapper.getTemplateUID())) || (templateTitle != null && templateTitle.equals(mapper.getTemplateTitle())))
				return mapper;
		}
		return null;
	}

	private static String firstText(Element parent, String tagName)
	{
		if (parent == null || tagName == null)
			return null;
		NodeList nodes = parent.getElementsByTagName(tagName);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	static Number parseNumber(String value)
	{
		if (value == null || value.trim().length() == 0)
			return null;
		try
		{
			return Double.valueOf(value.trim());
		}
		catch (NumberFormatException ex)
		{
			try
			{
				return NumberFormat.getInstance(Locale.GERMANY).parse(value.trim());
			}
			catch (Exception ignore)
			{
				return null;
			}
		}
	}

	static Date parseDate(String value)
	{
		if (value == null || value.trim().length() == 0)
			return null;
		for (String pattern : new String[] { "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm", "dd.MM.yyyy", "yyyy-MM-dd", "EEE MMM dd HH:mm:ss zzz yyyy" })
		{
			try
			{
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				format.setLenient(false);
				return format.parse(value.trim());
			}
			catch (Exception ignore)
			{
			}
		}
		return null;
	}

	/** the index object as the caller sees it: read or not */
	public synchronized ExsoFormContentIndexObject view(StoredDocument stored, String callerCN)
	{
		ExsoFormContentIndexObject indexObject = stored.indexObject;
		indexObject.setRead(stored.readBy.contains(callerCN));
		return indexObject;
	}

	public synchronized ArrayList<StoredDocument> getFolderDocuments(String folderId, long after)
	{
		ArrayList<StoredDocument> result = new ArrayList<StoredDocument>();
		for (StoredDocument stored : documents.values())
		{
			if (stored.indexObject.getFolderId() != null && stored.indexObject.getFolderId().toString().equals(folderId) && stored.lastChange > after)
				result.add(0, stored);
		}
		return result;
	}

	public synchronized long[] countDocuments(String folderId, String callerCN)
	{
		long total = 0;
		long open = 0;
		for (StoredDocument stored : getFolderDocuments(folderId, -1))
		{
			total++;
			if (!stored.readBy.contains(callerCN))
				open++;
		}
		return new long[] { total, open };
	}

	// ------------------------------------------------------------------ search

	/** the documents that fulfil a query: its folder and its conditions, joined by and/or */
	public synchronized ArrayList<StoredDocument> query(MongoQuery mongoQuery)
	{
		ArrayList<StoredDocument> result = new ArrayList<StoredDocument>();
		for (StoredDocument stored : documents.values())
		{
			ExsoFormContentIndexObject indexObject = stored.indexObject;
			if (mongoQuery.getFolderId() != null && !mongoQuery.getFolderId().equals(indexObject.getFolderId()))
				continue;
			Boolean matches = null;
			for (MongoQueryElement element : mongoQuery.getQueryElements())
			{
				boolean elementMatches = matches(indexObject, element);
				if (matches == null)
					matches = elementMatches;
				else if ("or".equalsIgnoreCase(element.getAndOr()))
					matches = matches || elementMatches;
				else
					matches = matches && elementMatches;
			}
			if (matches == null || matches)
				result.add(0, stored);
		}
		return result;
	}

	private boolean matches(ExsoFormContentIndexObject indexObject, MongoQueryElement element)
	{
		int type = element.getType();
		if (type == MongoQueryElement.TYPE_TEMPLATETITLE)
			return compare(indexObject.getFormType(), "=", element.getValue());
		if (type == MongoQueryElement.TYPE_TEMPLATEUID)
			return compare(String.valueOf(indexObject.getTemplateUID()), "=", element.getValue());
		if (type == MongoQueryElement.TYPE_DATAMODELUID)
			return compare(String.valueOf(indexObject.getDataModelUID()), "=", element.getValue());
		if (type == MongoQueryElement.TYPE_WORKFLOW_STEP)
			return compare(indexObject.getCurrentStepName(), element.getOperator(), element.getValue());
		if (type == MongoQueryElement.TYPE_WORKFLOW_STATUS)
			return compare(indexObject.getStatusDescription(), element.getOperator(), element.getValue());
		if (type != MongoQueryElement.TYPE_INDEXFIELD)
			return false;
		ArrayList<IndexField> fields = new ArrayList<IndexField>();
		fields.addAll(indexObject.getIndexes());
		fields.addAll(indexObject.getNumericIndexes());
		fields.addAll(indexObject.getDateIndexes());
		for (IndexField field : fields)
		{
			if (!field.getLabel().equals(element.getFieldName()))
				continue;
			Object value = field instanceof DateIndexField ? ((DateIndexField)field).getValue()
					: field instanceof NumberIndexField ? ((NumberIndexField)field).getValue() : ((StringIndexField)field).getValue();
			if (compare(value, element.getOperator(), element.getValue()))
				return true;
		}
		return false;
	}

	/** compares a stored value with the value of a condition; dates and numbers by their order */
	static boolean compare(Object stored, String operator, String wanted)
	{
		if ("null".equals(operator))
			return stored == null || String.valueOf(stored).length() == 0;
		if ("not null".equals(operator))
			return stored != null && String.valueOf(stored).length() > 0;
		if (stored == null || wanted == null)
			return false;
		int comparison;
		if (stored instanceof Date && parseDate(wanted) != null)
		{
			comparison = ((Date)stored).compareTo(parseDate(wanted));
		}
		else if (stored instanceof Number && parseNumber(wanted) != null)
		{
			comparison = Double.compare(((Number)stored).doubleValue(), parseNumber(wanted).doubleValue());
		}
		else
		{
			String text = stored instanceof Date ? new SimpleDateFormat("dd.MM.yyyy").format((Date)stored) : String.valueOf(stored);
			String lowerText = text.toLowerCase();
			String lowerWanted = wanted.toLowerCase();
			if ("like".equals(operator))
				return lowerText.contains(lowerWanted);
			if ("startsWith".equals(operator))
				return lowerText.startsWith(lowerWanted);
			if ("endsWith".equals(operator))
				return lowerText.endsWith(lowerWanted);
			comparison = lowerText.compareTo(lowerWanted);
		}
		switch (operator == null ? "=" : operator)
		{
			case "!=": return comparison != 0;
			case ">": return comparison > 0;
			case ">=": return comparison >= 0;
			case "<": return comparison < 0;
			case "<=": return comparison <= 0;
			case "like": case "startsWith": case "endsWith": case "=": return comparison == 0;
			default: return false;
		}
	}

	public synchronized List<String> toXMLList(List<StoredDocument> storedList, String callerCN)
	{
		ArrayList<String> result = new ArrayList<String>();
		for (StoredDocument stored : storedList)
			result.add(xstream.toXML(view(stored, callerCN)));
		return result;
	}
}
