/*
 * Acts as a single client-side gateway between the form application and a workflow server. Each
 * remote method looks up the server info for a domain and checks that the server can be reached
 * through ConnectivityManager. It then opens a REST service wrapper, decodes the returned XML
 * strings with one shared XStream instance, and closes the wrapper. On a remote failure the
 * domain's connection status is set to false, and the exception is rethrown wrapped, shown through
 * ErrorHandler, or, in getFavoriteFolders, swallowed. Employees, business units and favorite
 * folders are also written to DataCacheUtilities, and some of them are read back from it when the
 * server is unreachable. The same instance holds the client-side outbox state and notifies
 * registered ActionListeners and the folder tree's model listeners.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.model.Organisation;
import com.jaltelio.flow.utilities.XStreamUtilities;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.model.workflow.FavoriteFolders;
import com.jaltelio.form.model.workflow.IndexField;
import com.jaltelio.form.model.workflow.TemplateFolderMapper;
import com.jaltelio.form.restful.DocumentControlRestfulService;
import com.jaltelio.form.restful.ExsoFormControlRestfulService;
import com.jaltelio.form.restful.FormTemplateControlRestfulService;
import com.jaltelio.form.restful.PublicEnterpriseControlRestfulService;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.transport.restful.def.DocumentControlRestful;
import com.jaltelio.transport.restful.def.ExsoFormControlRestful;
import com.jaltelio.transport.restful.def.FormTemplateControlRestful;
import com.jaltelio.transport.restful.def.PublicEnterpriseControlRestful;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.awt.event.ActionListener;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.xml.bind.DatatypeConverter;

import org.bson.types.ObjectId;

/**
 * Lazily created singleton, so all fields below are shared by every caller that goes through
 * getInstance.
 */
public class DocumentServerUtilities {
	private static DocumentServerUtilities instance = null;
	/**
	 * Assigned together with the instance in getInstance, on first creation only.
	 */
	private static ConnectivityManager localSettings = null;
	/**
	 * Read by isNewerTemplateAvailable for its debug messages; the private constructor means any
	 * instance came from getInstance, which sets this field.
	 */
	private static Translator translator = null;

	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"dd.MM.yyyy HH:mm");

	// temporäre Hashtable mit schon geprüften Templates und Prüfzeitpunkt, um bei
	// massenhafter Neudarstellung des Formulars unnötige Zugriffe auf den Server
	// zu vermeiden
	// Key: die UUID des dataModelUID
	// Value: Long der Zeitpunkt der TemplatePrüfung
	private Hashtable<UUID, Long> templateCheckedHashtable = new Hashtable<>();

	// Outbox für Massenversand: Dateinamen der Dokumente in der Outbox
	protected ArrayList<String> outboxContentList = new ArrayList<String>();
	// Ordner der Outbox
	private ExsoFormFolderObject outboxFolderObject = new ExsoFormFolderObject();
	// Schalter für laufendes Senden
	private boolean outboxIsSending = false;
	// Schalter für Senden wurde ausgeführt
	private boolean outboxSendMarker = false;

	/**
	 * Path to the outbox node inside folderTree; when set, fireActionPerformed sends an extra
	 * change event for it.
	 */
	private TreeNode[] outboxPath = null;
	/**
	 * Optional; while null, fireActionPerformed notifies only the action listeners.
	 */
	private JTree folderTree = null;

	/**
	 * Listeners are called in registration order; the same listener may be registered more than
	 * once.
	 */
	private ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();

	/**
	 * One decoder shared by all methods; aliases registered in one method stay in effect for every
	 * later call.
	 */
	private XStream xstream = new XStream();

	/**
	 * Instance initialisieren
	 */
	private DocumentServerUtilities() {
		// Unknown XML elements are skipped instead of failing the decode, so server payloads
		// carrying extra fields still map onto the local model classes.
		xstream.ignoreUnknownElements();
		// Starts from no permitted types, so only the types granted in the following lines can be
		// produced by fromXML; any other type makes the decode throw.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		// java.sql.Timestamp is allowed explicitly because java.sql is not covered by the
		// wildcards below; getTemplateTimestamp relies on dates decoding.
		xstream.allowTypes(new Class[] { String.class, java.sql.Timestamp.class, java.sql.Date.class });
		// New model packages outside com.jaltelio, org.bson.types or java.util must be added here, or
		// their payloads will be rejected at fromXML.
		xstream.allowTypesByWildcard(new String[] { "com.jaltelio.**", "org.bson.types.*", "java.util.*" });
		// Void is denied explicitly on top of the allow rules.
		xstream.denyTypes(new Class[] { Void.TYPE, Void.class });
	}

	/**
	 * Liefert die Singleton-Instanz
	 *
	 * @return
	 */
	public static DocumentServerUtilities getInstance() {
		// The first call creates the instance and stores the ConnectivityManager and Translator
		// singletons in the static fields; later calls return the same object.
		if (instance == null) {
			instance = new DocumentServerUtilities();

			localSettings = ConnectivityManager.getInstance();
			translator = Translator.getInstance();

		}
		return instance;
	}

	/**
	 * While the server is reachable, each XML string is decoded into an Employee; the objects are
	 * cached and their toString values are returned. Otherwise, the names come from the local
	 * cache.
	 */
	public ArrayList getEmployeesNames(String domainName) throws Exception {
		// Maps the element name Employee to the model class, so payloads whose root element is
		// Employee decode without the full class name.
		xstream.alias("Employee", Employee.class);
		ArrayList<String> employeeList = new ArrayList<String>();
		ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(domainName);

		// A missing server entry and an unreachable server both lead to the cache branch.
		if (serverInfo != null && ConnectivityManager.getInstance().checkExsoFlowServer(serverInfo)) {
			try {

				PublicEnterpriseControlRestfulService publicEnterpriseControlRestfulService = new PublicEnterpriseControlRestfulService(
						serverInfo);
				PublicEnterpriseControlRestful publicEnterpriseControlRestful = publicEnterpriseControlRestfulService
						.getInterface();
				ArrayList<Employee> employeesToSave = new ArrayList<Employee>();

				List<String> employees = publicEnterpriseControlRestful.getEmployees();
				Iterator<String> employeeIterator = employees.iterator();
				while (employeeIterator.hasNext()) {
					Employee employee = (Employee) xstream.fromXML(employeeIterator.next());
					employeesToSave.add(employee);
					employeeList.add(employee.toString());
				}

				// Cachen der Daten
				try {
					// A cache write failure is only shown to the user; the freshly fetched names
					// are still returned.
					DataCacheUtilities.getInstance().saveEmployees(employeesToSave, domainName);
				} catch (Exception ignore) {
					new ErrorHandler(ignore).show();
				}
				publicEnterpriseControlRestfulService.close();

				return employeeList;
			} catch (Exception ex) {
				// Any failure inside the remote block, decode errors included, marks the domain
				// offline before it is rethrown wrapped.
				ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);

			}
		} else {
			try {
				employeeList = DataCacheUtilities.getInstance().getEmployees(domainName);
			} catch (Exception ex) {
				throw new Exception(ex);
			}
		}
		// Reached only through the offline branch.
		return employeeList;

	}

	/**
	 * Liefert eine Liste mit allen Mitarbeitern ab
	 *
	 * @param domainName
	 * @return
	 * @throws Exception
	 *
	 */
	public ArrayList<Employee> getEmployees(String domainName) throws Exception {
		// Same remote path as getEmployeesNames but returns the Employee objects; when offline it
		// returns an empty list rather than reading the cache.
		xstream.alias("Employee", Employee.class);
		ArrayList<Employee> employeesToSave = new ArrayList<Employee>();

		ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(domainName);

		if (serverInfo != null && ConnectivityManager.getInstance().checkExsoFlowServer(serverInfo)) {
			try {

				PublicEnterpriseControlRestfulService publicEnterpriseControlRestfulService = new PublicEnterpriseControlRestfulService(
						serverInfo);
				PublicEnterpriseControlRestful publicEnterpriseControlRestful = publicEnterpriseControlRestfulService
						.getInterface();

				List<String> employees = publicEnterpriseControlRestful.getEmployees();
				Iterator<String> employeeIterator = employees.iterator();
				while (employeeIterator.hasNext()) {
					Employee employee = (Employee) xstream.fromXML(employeeIterator.next());
					employeesToSave.add(employee);
				}

				// Cachen der Daten
				try {
					DataCacheUtilities.getInstance().saveEmployees(employeesToSave, domainName);
				} catch (Exception ignore) {
					new ErrorHandler(ignore).show();
				}
				publicEnterpriseControlRestfulService.close();

				return employeesToSave;
			} catch (Exception ex) {
				ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);

			}
		} else {
			// Offline result is an empty, non-null list.
			return employeesToSave;
		}

	}

	/**
	 * get Employee by ID
	 *
	 * @param id
	 * @param domainName
	 * @return
	 * @throws Exception
	 */
	public Employee getEmployeeByID(String id, String domainName) throws Exception {
		// Returns null when the domain has no server entry or the server is unreachable; otherwise
		// it returns the decoded server reply.
		xstream.alias("Employee", Employee.class);
		Employee employee = null;

		ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(domainName);

		if (serverInfo != null && ConnectivityManager.getInstance().checkExsoFlowServer(serverInfo)) {
			try {

				ExsoFormControlRestfulService exsoFormControlRestfulService = new ExsoFormControlRestfulService(
						serverInfo);
				ExsoFormControlRestful exsoFormControlRestful = exsoFormControlRestfulService.getInterface();

				// Fetched through the ExsoForm control service rather than the public enterprise
				// service used by the other employee lookups.
				employee = (Employee) xstream.fromXML(exsoFormControlRestful.getEmployeeByID(id));
				exsoFormControlRestfulService.close();

			} catch (Exception ex) {
				ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);

			}
		}
		return employee;
	}

	/**
	 * Returns each business unit name once while caching every decoded unit; when offline, the
	 * names come from the cache.
	 */
	public ArrayList<String> getBusinessUnitNames(String domainName) throws Exception {
		xstream.alias("BusinessUnit", BusinessUnit.class);
		ArrayList<String> buList = new ArrayList<String>();

		ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(domainName);
		if (serverInfo != null && ConnectivityManager.getInstance().checkExsoFlowServer(serverInfo)) {
			try {
				PublicEnterpriseControlRestfulService publicEnterpriseControlRestfulService = new PublicEnterpriseControlRestfulService(
						serverInfo);
				PublicEnterpriseControlRestful publicEnterpriseControlRestful = publicEnterpriseControlRestfulService
						.getInterface();
				ArrayList<BusinessUnit> busToSave = new ArrayList<BusinessUnit>();

				List<String> businessUnits = publicEnterpriseControlRestful.getBusinessUnits();
				Iterator<String> buIterator = businessUnits.iterator();
				while (buIterator.hasNext()) {
					BusinessUnit businessUnit = (BusinessUnit) xstream.fromXML(buIterator.next());
					busToSave.add(businessUnit);
					// Fügt nur die BU's ein, die noch nicht in der Übersicht
					// auftauchen
					if (!buList.contains(businessUnit.getName())) {
						buList.add(businessUnit.getName());
					}
				}
				// Here the service is closed before caching, so a cache failure cannot prevent the
				// close.
				publicEnterpriseControlRestfulService.close();
				// Cachen der Daten
				try {
					DataCacheUtilities.getInstance().saveBusinessUnits(busToSave, domainName);
				} catch (Exception ignore) {
					new ErrorHandler(ignore).show();
				}
			} catch (Exception ex) {
				ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);

			}
			// Online result; the offline branch falls through to the return at the end.
			return buList;

		} else {
			try {
				buList = DataCacheUtilities.getInstance().getBusinessUnitNames(domainName);
			} catch (Exception ex) {
				throw new Exception(ex);
			}
		}
		return buList;

	}

	/**
	 * Liefert eine Liste mit allen Businessunits des Servers zurück
	 *
	 * @param domainName
	 * @return
	 * @throws Exception
	 *
	 */
	public ArrayList<BusinessUnit> getBusinessUnits(String domainName) throws Exception {
		// Uses the domain-name overload of the reachability check and resolves the server info
		// inside the try; no cache is written or read, so offline yields an empty list.
		ArrayList<BusinessUnit> buList = new ArrayList<BusinessUnit>();

		xstream.alias("BusinessUnit", BusinessUnit.class);

		if (ConnectivityManager.getInstance().checkExsoFlowServer(domainName)) {
			try {
				ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(domainName);
				PublicEnterpriseControlRestfulService publicEnterpriseControlRestfulService = new PublicEnterpriseControlRestfulService(
						serverInfo);
				PublicEnterpriseControlRestful publicEnterpriseControlRestful = publicEnterpriseControlRestfulService
						.getInterface();

				List<String> businessUnits = publicEnterpriseControlRestful.getBusinessUnits();
				Iterator<String> buIterator = businessUnits.iterator();
				while (buIterator.hasNext()) {
					BusinessUnit businessUnit = (BusinessUnit) xstream.fromXML(buIterator.next());
					buList.add(businessUnit);
				}
				publicEnterpriseControlRestfulService.close();
			} catch (Exception ex) {
				ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);
			}
			return buList;

		} else {
			return buList;
		}

	}

	/**
	 * Liefert eine Liste mit allen Organisationen des Servers zurück
	 *
	 * @param domainName
	 * @return
	 * @throws Exception
	 *
	 */
	public ArrayList<Organisation> getOrganisations(String domainName) throws Exception {
		// Same pattern as getBusinessUnits: Organisation objects when reachable, an empty list
		// otherwise, no caching.
		ArrayList<Organisation> orgaList = new ArrayList<Organisation>();

		xstream.alias("Organisation", Organisation.class);

		if (ConnectivityManager.getInstance().checkExsoFlowServer(domainName)) {
			try {
				ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(domainName);

				PublicEnterpriseControlRestfulService publicEnterpriseControlRestfulService = new PublicEnterpriseControlRestfulService(
						serverInfo);
				PublicEnterpriseControlRestful publicEnterpriseControlRestful = publicEnterpriseControlRestfulService
						.getInterface();

				List<String> organisations = publicEnterpriseControlRestful.getOrganisations();
				Iterator<String> organisationIterator = organisations.iterator();
				while (organisationIterator.hasNext()) {
					Organisation organisation = (Organisation) xstream.fromXML(organisationIterator.next());
					orgaList.add(organisation);
				}
				publicEnterpriseControlRestfulService.close();
			} catch (Exception ex) {
				ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);
			}
			return orgaList;

		} else {
			return orgaList;
		}

	}

	/**
	 * Clearing the flag also requests a garbage collection so memory held during sending can be
	 * released.
	 */
	public void setOutboxIsSending(boolean outboxIsSending) {
		this.outboxIsSending = outboxIsSending;
		if (!outboxIsSending) {
			// Speicher nach dem Senden freigeben
			System.gc();
		}

	}

	public boolean getOutboxIsSending() {
		return outboxIsSending;
	}

	/**
	 * Only stored and returned here; its meaning is set by the callers that toggle it.
	 */
	public void setOutboxSendMarker(boolean outboxSendMarker) {
		this.outboxSendMarker = outboxSendMarker;
	}

	public boolean getOutboxSendMarker() {
		return outboxSendMarker;
	}

	/**
	 * Calls the server without a prior reachability check; any failure marks the domain offline
	 * and is shown through ErrorHandler instead of being thrown.
	 */
	public void bulkDoneDocuments(String domainName, String dataModelUID, String[] contentUIDs) throws Exception {
		DocumentControlRestfulService documentControlRestfulService = null;
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();

		try {
			ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);
			documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
			DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();

			controlRestful.bulkDoneDocuments(contentUIDs, dataModelUID);
			documentControlRestfulService.close();
		} catch (Exception ex) {
			ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
			new ErrorHandler(ex).show();
		}

	}

	/**
	 * Löscht einfach Dokumente aus dem Workflow und aus dem lokalen Cache
	 *
	 * @param domainName
	 * @param contentUIDs
	 * @throws Exception
	 */
	public void bulkDeleteDocuments(String domainName, String[] contentUIDs) throws Exception {
		// Deletes each document on the server and then its local index entry; when the server is
		// unreachable nothing is deleted anywhere.
		DocumentControlRestfulService documentControlRestfulService = null;
		DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();

		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
		connectivityManager.getBase64SessionCertificate(domainName);

		try {
			ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);

			if (connectivityManager.checkExsoFlowServer(serverInfo)) {

				documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
				DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();

				// Processed one UID at a time, so a failure partway stops the loop. With three
				// UIDs and a failure on the second, the first is gone from both server and cache,
				// and the second and third remain in both.
				for (int i = 0; i < contentUIDs.length; i++) {
					// entfernt das Dokument auf dem Server
					controlRestful.dropDocument(contentUIDs[i]);

					// löscht den lokalen Eintrag
					cacheUtilities.dropIndexObject(contentUIDs[i]);
				}
				documentControlRestfulService.close();
			}
		} catch (Exception ex) {
			// Errors are reported to the user and not rethrown, so callers cannot tell whether
			// every deletion succeeded.
			ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
			new ErrorHandler(ex).show();
		}

	}

	/**
	 * Returns true when no local timestamp is known, false when no domain is given, and otherwise
	 * compares the local timestamp with the server's, throttled per data model UID.
	 */
	public boolean isNewerTemplateAvailable(String domainName, UUID dataModelUID, Date templateTimestamp)
			throws Exception {
		boolean newer;
		if (templateTimestamp == null) {
			return true;
		}
		if (domainName == null) {
			return false;
		} else {

			newer = false;

			// TempTemplateHashtable checken, wenn enthalten,
			// nur prüfen, wenn letzte Prüfung älter als 5 Minuten ist
			if (this.templateCheckedHashtable.get(dataModelUID) != null) {
				Long checkDate = this.templateCheckedHashtable.get(dataModelUID);
				// Prüfen, ob jünger als 5 Minuten
				if (checkDate > System.currentTimeMillis() - (1000 * 60 * 5)) {
					if (ExsoFormSession.getDebugMode()) {
						ExsoFormSession.addDebugMessage(
								DocumentServerUtilities.translator.translate("FormTemplate nicht überprüft aus Zeitgründen."));
					}
					return false;
				}
			}

			try {
				// When the server is unreachable getTemplateTimestamp returns null, so the
				// comparison throws and the catch below yields false without recording a check
				// time; the next call then tries again.
				Date tempTimestamp = this.getTemplateTimestamp(domainName, dataModelUID);
				// Only a strictly later server timestamp counts as newer; equal timestamps give
				// false.
				if (tempTimestamp.getTime() > templateTimestamp.getTime()) {
					newer = true;
				}
				// Zeitpunkt der Prüfung festhalten
				this.templateCheckedHashtable.put(dataModelUID, System.currentTimeMillis());
			} catch (Exception ignore) {
				if (ExsoFormSession.getDebugMode()) {
					ExsoFormSession.addDebugMessage(DocumentServerUtilities.translator
							.translate("Exception bei Überprüfung des FormTemplates: " + String.valueOf(ignore)));
				}
				newer = false;
			}
			return newer;
		}

	}

	/**
	 * dataModelUID must be non-null because it is converted to a string first. Returns null when
	 * the server is unreachable.
	 */
	public Date getTemplateTimestamp(String domainName, UUID dataModelUID) throws Exception {
		Date templateTimestamp = null;
		String sDataModelUID = dataModelUID.toString();

		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();

		ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);

		if (connectivityManager.checkExsoFlowServer(serverInfo)) {
			connectivityManager.getBase64SessionCertificate(domainName);
			DatatypeConverter.printBase64Binary(sDataModelUID.getBytes());

			DocumentControlRestfulService documentControlRestfulService = null;
			try {
				documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
				DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();

				String sTemplateTimestamp = controlRestful.checkFormTemplateTimestamp(sDataModelUID);
				// The reply is an XStream-serialized date; a java.sql.Timestamp reply also
				// satisfies the cast because it extends Date.
				templateTimestamp = (Date) xstream.fromXML(sTemplateTimestamp);

				documentControlRestfulService.close();
			} catch (Exception ex) {
				ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
				// Rethrown with the original exception included only as text in the message.
				throw new Exception("Exception fetching template timestamp from server: " + ex);
			}
		}
		return templateTimestamp;
	}

	/**
	 * Returns the server's mappers for one folder, or an empty list when the server is
	 * unreachable.
	 */
	public ArrayList<TemplateFolderMapper> getTemplateFolderMappers(String domainName, ObjectId folderId)
			throws Exception {
		DocumentControlRestfulService documentControlRestfulService = null;
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
		ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);

		ArrayList<TemplateFolderMapper> mappersList = new ArrayList<TemplateFolderMapper>();

		// The folder id travels as XStream XML rather than as its plain string form, so the server
		// side must decode it the same way.
		String sfolderId = this.xstream.toXML(folderId);

		if (connectivityManager.checkExsoFlowServer(serverInfo)) {
			try {

				documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
				DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();

				List<String> sTemplateFolderMappers = controlRestful.getTemplateFolderMapper(sfolderId);

				Iterator<String> templateFolderMappersIterator = sTemplateFolderMappers.iterator();
				while (templateFolderMappersIterator.hasNext()) {
					TemplateFolderMapper mapper = (TemplateFolderMapper) this.xstream
							.fromXML(templateFolderMappersIterator.next());
					mappersList.add(mapper);
				}
				documentControlRestfulService.close();
			} catch (Exception ex) {
				connectivityManager.setExsoFlowConnectionStatus(domainName, false);
				throw new Exception("Exception fetching templateFolderMappers from server: " + ex);
			}
		}

		return mappersList;
	}

	/**
	 * speichert das FormTemplate auf dem Server
	 *
	 * @return
	 * @throws Exception
	 */
	public boolean publishFormTemplate(String domainName, FormTemplate formTemplate) throws Exception {
		// Returns false only when the server is unreachable; remote failures throw, so a true
		// result means the server call completed.
		boolean successfullyPublished = true;

		StringWriter stringWriter = new StringWriter();
		// The XML declaration with ISO-8859-1 is written first, and the template body from XStream
		// is appended after it in the same writer.
		stringWriter.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
		// Uses a separate XStream configured for form definitions, not the shared instance with
		// its permission rules.
		XStream publishXStream = new XStreamUtilities().getXStreamFormDefinition();
		publishXStream.toXML(formTemplate, stringWriter);
		String sXML = stringWriter.toString();
		if (ExsoFormSession.getDebugMode()) {
			// In debug mode the complete template XML is logged.
			ExsoFormSession.addDebugMessage("saving template to domain " + domainName + ":\r\n" + sXML + "\r\n");
		}

		DatatypeConverter.printBase64Binary(sXML.getBytes());

		// Unlike the other methods, the server info comes from the local data cache rather than
		// from ConnectivityManager.
		ExsoFlowServerInfo serverInfo = DataCacheUtilities.getInstance().getServerForDomain(domainName);
		if (ConnectivityManager.getInstance().checkExsoFlowServer(serverInfo)) {
			try {
				FormTemplateControlRestfulService formTemplateControlRestfulService = new FormTemplateControlRestfulService(
						serverInfo);
				FormTemplateControlRestful formTemplateControlRestful = formTemplateControlRestfulService
						.getInterface();
				formTemplateControlRestful.publicFormTemplate(sXML);
				formTemplateControlRestfulService.close();

			} catch (Exception ex) {
				ex.printStackTrace();
				ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
				// Printed and wrapped; the domain is marked offline first, as elsewhere.
				throw new Exception(ex);
			}
		} else {
			successfullyPublished = false;
		}
		return successfullyPublished;
	}

	public void addActionListener(ActionListener actionListener) {
		this.actionListeners.add(actionListener);
	}

	public void removeActionListener(ActionListener actionListener) {
		// ArrayList.remove removes only the first matching registration, so a listener added twice
		// must be removed twice.
		this.actionListeners.remove(actionListener);
	}

	public void setFolderTree(JTree folderTree) {
		this.folderTree = folderTree;
	}

	public JTree getFolderTree() {
		return this.folderTree;
	}

	/**
	 * Listeners receive a null event and must not read from it. After them, every listener of the
	 * tree's model gets a node-changed event for the current selection path, then one for the
	 * outbox path if one was set.
	 */
	public void fireActionPerformed() {
		Iterator<ActionListener> actionListenerIterator = this.actionListeners.iterator();
		while (actionListenerIterator.hasNext()) {
			actionListenerIterator.next().actionPerformed(null);
		}

		if (this.folderTree != null) {
			// Assumes the tree's model is a DefaultTreeModel; any other model makes this cast
			// throw.
			TreeModelEvent eventSelectedNode = new TreeModelEvent(
					((DefaultTreeModel) folderTree.getModel()), folderTree.getSelectionPath());

			TreeModelEvent eventOutbox = null;
			if (outboxPath != null)
				eventOutbox = new TreeModelEvent(
						((DefaultTreeModel) folderTree.getModel()), outboxPath);

			// The events carry no child indices, so each one refers to the node at the end of its
			// path.
			for (TreeModelListener lis : ((DefaultTreeModel) folderTree.getModel()).getTreeModelListeners()) {
				lis.treeNodesChanged(eventSelectedNode);
				if (eventOutbox != null) {
					lis.treeNodesChanged(eventOutbox);
				}
			}
		}
	}

	/**
	 * Returns null, not an empty list, when the server is unreachable; otherwise it returns the
	 * list decoded from the server's reply.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<IndexField> getIndexFieldsOfFolder(String domainName, ObjectId selectedFolderId) throws Exception {
		ArrayList<IndexField> indexFieldList = null;
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
		ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);

		if (connectivityManager.checkExsoFlowServer(serverInfo)) {
			DocumentControlRestfulService documentControlRestfulService = null;
			try {
				documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
				DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();

				// The folder id is sent as XStream XML, as in getTemplateFolderMappers.
				String sXML = xstream.toXML(selectedFolderId);

				String sIndexFieldList = controlRestful.getIndexesOfFolder(sXML);
				xstream.ignoreUnknownElements();
				// The cast is unchecked, so element types are only checked when entries are read.
				indexFieldList = (ArrayList<IndexField>) xstream.fromXML(sIndexFieldList);

			} catch (Exception ex) {
				ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);
			} finally {
				documentControlRestfulService.close();
			}
		}
		return indexFieldList;
	}

	/**
	 * Builds a map from domain to favorite folders over every server known to the cache, first
	 * filling each entry from the cache and then replacing it with server data where the server
	 * answers.
	 */
	public Hashtable<String, FavoriteFolders> getFavoriteFolders() throws Exception {
		Hashtable<String, FavoriteFolders> foldersHashtable = new Hashtable<String, FavoriteFolders>();
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();

		ArrayList<ExsoFlowServerInfo> serverList = DataCacheUtilities.getInstance().getExsoFlowServers();

		Iterator<ExsoFlowServerInfo> serverIterator = serverList.iterator();

		while (serverIterator.hasNext()) {

			try {
				ExsoFlowServerInfo serverInfo = serverIterator.next();
				String domainName = serverInfo.getDomain();
				String cn = connectivityManager.getCurrentCN(domainName);

				// The cached value is put first so that an unreachable domain still appears in the
				// result.
				FavoriteFolders favoriteFolders = DataCacheUtilities.getInstance().getFavoriteFolders(cn);

				// Hashtable rejects null values, so a missing cached entry throws here and the
				// outer catch ends the whole loop.
				foldersHashtable.put(domainName, favoriteFolders);

				if (connectivityManager.checkExsoFlowServer(serverInfo)) {
					try {

						DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(
								serverInfo);
						DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();

						long startTime = System.currentTimeMillis();
						String sFavoriteFolders = controlRestful.getFavoriteFolders();
						long endTime = System.currentTimeMillis();
						// Records payload size in characters and elapsed milliseconds, for example
						// 4000 characters fetched in 200 ms.
						connectivityManager.addSpeedData(domainName, sFavoriteFolders.length(),
								endTime - startTime);

						favoriteFolders = (FavoriteFolders) this.xstream.fromXML(sFavoriteFolders);
						DataCacheUtilities.getInstance().saveFavoriteFolders(favoriteFolders, serverInfo.getDomain());
						foldersHashtable.put(domainName, favoriteFolders);
						documentControlRestfulService.close();
					} catch (Exception ex) {
						// Remote failures for one domain only mark it offline; its cached entry
						// stays and the loop continues with the next server.
						connectivityManager.setExsoFlowConnectionStatus(domainName, false);
					}
				}
			} catch (Exception ex) {
				// Failures outside the remote block, such as CN or cache lookups, abort the loop
				// and lose the entries collected so far.
				throw new Exception("Exception retreiving favorite folders: " + ex);
			}
		}
		return foldersHashtable;
	}

	/**
	 * Same keying and cache reads as getFavoriteFolders but without any network access.
	 */
	public Hashtable<String, FavoriteFolders> getFavoriteFoldersFromLocalCache() throws Exception {
		Hashtable<String, FavoriteFolders> foldersHashtable = new Hashtable<String, FavoriteFolders>();
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();

		ArrayList<ExsoFlowServerInfo> serverList = DataCacheUtilities.getInstance().getExsoFlowServers();

		Iterator<ExsoFlowServerInfo> serverIterator = serverList.iterator();

		while (serverIterator.hasNext()) {

			try {
				ExsoFlowServerInfo serverInfo = serverIterator.next();
				String domainName = serverInfo.getDomain();
				String cn = connectivityManager.getCurrentCN(domainName);

				FavoriteFolders favoriteFolders = DataCacheUtilities.getInstance().getFavoriteFolders(cn);

				foldersHashtable.put(domainName, favoriteFolders);

			} catch (Exception ex) {
				throw new Exception("Exception retreiving favorite folders: " + ex);
			}
		}
		return foldersHashtable;
	}

	/**
	 * A null argument is a no-op. When the server is unreachable, nothing is sent and the cache is
	 * not updated either.
	 */
	public void setFavoriteFolders(String domainName, FavoriteFolders favoriteFolders) throws Exception {

		if (favoriteFolders == null) {
			return;
		}

		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
		ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);

		if (connectivityManager.checkExsoFlowServer(serverInfo)) {
			try {
				String sFavoriteFolders = this.xstream.toXML(favoriteFolders);

				DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(
						serverInfo);
				DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();

				controlRestful.setFavoriteFolders(sFavoriteFolders);
				// The cache is updated only after the server call returned, so the local copy does
				// not get ahead of the server.
				DataCacheUtilities.getInstance().saveFavoriteFolders(favoriteFolders, domainName);
				documentControlRestfulService.close();
			} catch (Exception ex) {
				ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);

			}
		}

	}

	/**
	 * Starts as an empty folder object, so getOutboxFolder returns non-null until a null is set.
	 */
	public void setOutboxFolder(ExsoFormFolderObject outboxFolderObject) {
		this.outboxFolderObject = outboxFolderObject;
	}

	public ExsoFormFolderObject getOutboxFolder() {
		return this.outboxFolderObject;
	}

	public void setOutboxPath(TreeNode[] outboxPath) {
		this.outboxPath = outboxPath;
	}

	/**
	 * Duplicates are kept: a name added twice must be removed twice before isDocumentInOutbox
	 * returns false.
	 */
	public void addDocumentInOutbox(String fileName) {
		this.outboxContentList.add(fileName);
	}

	/**
	 * Removes only the first matching entry.
	 */
	public void removeDocumentFromOutbox(String fileName) {
		this.outboxContentList.remove(fileName);
	}

	public boolean isDocumentInOutbox(String fileName) {
		return this.outboxContentList.contains(fileName);
	}

	/**
	 * returns TRUE, if the document could be locked on the server, otherwise
	 * FALSE (also if the server is not reachable)
	 *
	 * @param domainName
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	public boolean lockDocument(String domainName, String fileName) throws Exception {
		// Returns false when the server is unreachable; otherwise the server's answer decides.
		boolean isLocked = false;
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
		ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);

		if (connectivityManager.checkExsoFlowServer(serverInfo)) {
			try {
				DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(
						serverInfo);
				DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();

				String base64FileName = new String();
				if (fileName != null) {
					base64FileName = DatatypeConverter.printBase64Binary(fileName.getBytes());
				}
				String CN = connectivityManager.getCurrentCN(domainName);
				// The lock is requested with the plain file name and the current CN for this
				// domain, which ties the lock to that user.
				isLocked = controlRestful.lockDocument(fileName, CN);
				documentControlRestfulService.close();
			} catch (Exception ex) {
				connectivityManager.setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);

			}
		}
		return isLocked;
	}

	/**
	 * Unlocks document
	 *
	 * @param domainName
	 * @param fileName
	 * @throws Exception
	 */
	public void unlockDocument(String domainName, String fileName) throws Exception {
		// Does nothing when the server is unreachable; remote failures mark the domain offline and
		// are rethrown wrapped.
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
		ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);

		if (connectivityManager.checkExsoFlowServer(serverInfo)) {
			DocumentControlRestfulService documentControlRestfulService = null;
			try {
				documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
				DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();

				controlRestful.unlockDocument(fileName);

				documentControlRestfulService.close();
			} catch (Exception ex) {
				ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);
			}
			finally {

				// Close errors in the finally block are swallowed so they cannot replace an
				// exception already being thrown.
				try {
					documentControlRestfulService.close();
				} catch (Exception ignore) {
					//nothing to do
				}
			}

		}


	}

	/**
	 * Retreives locking users of the document
	 *
	 * @param domainName
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	public String getDocumentLockers(String domainName, String fileName) throws Exception {
		// Starts as an empty string, which is returned unchanged when the server is unreachable;
		// otherwise the server's message is returned verbatim.
		String lockersMessage = new String();
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
		ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);

		if (connectivityManager.checkExsoFlowServer(serverInfo)) {
			try {
				DocumentControlRestfulService documentControlRestfulService = new DocumentControlRestfulService(
						serverInfo);
				DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();

				lockersMessage = controlRestful.getLockers(fileName);
				documentControlRestfulService.close();
			} catch (Exception ex) {
				ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
				throw new Exception(ex);
			}
		}
		return lockersMessage;
	}


	/**
	 * Contacts the server without a prior reachability check and copies the names into an array in
	 * server order; an empty server list gives an empty array.
	 */
	public String[] getCentralCounterNames(String domainName) throws Exception {
		String[] centralCounters = null;
		ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
		ExsoFlowServerInfo serverInfo = connectivityManager.getServerInfo(domainName);

		DocumentControlRestfulService documentControlRestfulService = null;
		try {
			documentControlRestfulService = new DocumentControlRestfulService(serverInfo);
			DocumentControlRestful controlRestful = documentControlRestfulService.getInterface();

			List<String> counterNames = controlRestful.getCounterNames();
			centralCounters = new String[counterNames.size()];
			for (int index = 0; index < counterNames.size(); index++) {
				centralCounters[index] = counterNames.get(index);
			}
		} catch (Exception ex) {
			ConnectivityManager.getInstance().setExsoFlowConnectionStatus(domainName, false);
			throw new Exception(ex);
		} finally {
			// Close errors are swallowed so they cannot hide the result or the original exception.
			try {
				documentControlRestfulService.close();
			} catch (Exception ignore) {
				// do nothing
			}
		}
		return centralCounters;

	}

}
