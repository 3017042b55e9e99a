package com.jaltelio.form.view.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.utilities.ExsoCertificateUtils;
import com.jaltelio.flow.utilities.XStreamUtilities;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.model.workflow.WorkflowModel;
import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.form.restful.CertificateRestfulService;
import com.jaltelio.form.restful.ExsoFormControlRestfulService;
import com.jaltelio.form.restful.SessionRestfulService;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.DocumentReceiveUtilities;
import com.jaltelio.form.utilities.DocumentSendUtilities;
import com.jaltelio.form.utilities.TemplateLibrary;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.thoughtworks.xstream.XStream;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.w3c.dom.Document;

import docserver.DocumentServer;

/**
 * The workbench and the document utilities against the document server stand-in, started here on
 * a free local port with one user, one folder and one form.
 */
@TestMethodOrder(OrderAnnotation.class)
@Timeout(60)
class WorkbenchServerTest {

	private static final String DOMAIN = "testdomain";
	private static final String FORM_UID = UUID.randomUUID().toString();
	private static final String TEMPLATE_UID = UUID.randomUUID().toString();
	private static final String DATAMODEL_UID = UUID.randomUUID().toString();
	private static DocumentServer server;
	private static ExsoFlowServerInfo serverInfo;
	private static ServerSplitPane serverSplitPane;

	@BeforeAll
	static void startServer() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		// the template cache, made by the session at start
		EXSOSystemFunctions.createUserHomeSubFolder("forms");
		File dataFolder = Files.createTempDirectory("docserver").toFile();
		Files.write(new File(dataFolder, "docserver.properties").toPath(), String.join("\n",
				"domain=" + DOMAIN, "organisation=Muster GmbH", "employee.1=Max;Muster;geheim",
				"folder.1=Aufträge;Eingehende Aufträge", "folder.1.templates=Auftrag",
				"folder.1.index=Kunde:kunde,Termin:termin:date", "folder.1.start=Termin").getBytes(StandardCharsets.UTF_8));
		new File(dataFolder, "templates").mkdir();
		Files.write(new File(dataFolder, "templates/auftrag.efd").toPath(), templateXML().getBytes(StandardCharsets.UTF_8));
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new DocumentServer(port, dataFolder);

		// the client's own server settings point it at the stand-in
		serverInfo = new ExsoFlowServerInfo();
		serverInfo.setServerName("127.0.0.1");
		serverInfo.setDomain(DOMAIN);
		serverInfo.setPublicPort(String.valueOf(port));
		serverInfo.setManagementPort(String.valueOf(port + 1));
		serverInfo.setCertificatePort(String.valueOf(port + 2));
		ArrayList<ExsoFlowServerInfo> servers = new ArrayList<ExsoFlowServerInfo>();
		servers.add(serverInfo);
		DataCacheUtilities.getInstance().persistExsoFlowServers(servers);
		fetchCertificate("Max Muster", "geheim");
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	private static String templateXML() {
		FormTemplate template = new FormTemplate();
		template.setTitle("Auftrag");
		template.setTemplateUID(TEMPLATE_UID);
		template.setDomain(DOMAIN);
		DataModel dataModel = new DataModel();
		dataModel.setUID(UUID.fromString(DATAMODEL_UID));
		template.setDataModel(dataModel);
		WorkflowModel workflowModel = new WorkflowModel();
		for (String name : new String[] { "Erfassung", "Prüfung" }) {
			WorkflowStep step = new WorkflowStep();
			step.setName(name);
			workflowModel.addStep(step);
		}
		template.setWorkflowModel(workflowModel);
		return new XStreamUtilities().getXStreamFormDefinition().toXML(template);
	}

	/** the steps of the personality settings: order, fetch the key stores, store the personality */
	private static void fetchCertificate(String commonName, String password) throws Exception {
		CertificateRestfulService certificateService = new CertificateRestfulService(serverInfo);
		String orderUID = certificateService.getInterface().orderUserCertificate("00-00", commonName);
		Response response = certificateService.getInterface().getUserCertificateFile(commonName, DigestUtils.md5Hex(password));
		String certFolder = EXSOSystemFunctions.getUserHomeSubFolder("cert" + File.separator + DOMAIN);
		new File(certFolder).mkdirs();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.readEntity(byte[].class)))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				Files.copy(zip, new File(certFolder, entry.getName()).toPath());
			}
		}
		certificateService.close();
		ExsoFormControlRestfulService controlService = new ExsoFormControlRestfulService(serverInfo);
		XStream xstream = new XStream();
		CertificateData certificateData = (CertificateData)xstream.fromXML(controlService.getInterface().getCertificateData("00-00", orderUID).get(0));
		controlService.close();
		String alias = ExsoCertificateUtils.createCleanedCommonName(commonName);
		KeyStore trustStore = KeyStore.getInstance("JKS");
		trustStore.load(Files.newInputStream(new File(certFolder, alias + ".publickey").toPath()), new ExsoCertificateUtils("").getCacertificate().toCharArray());
		DataCacheUtilities.getInstance().persistCertificate(certificateData.getOrganisation().getName() + "." + commonName, certificateData,
				(X509Certificate)trustStore.getCertificate(alias), true);
	}

	/**
	 * A filled-in order as the client writes it. From step 1 on it carries the version that was
	 * signed as approved, which moved it on by one step.
	 */
	private static Document order(String customer, int step) throws Exception {
		String termin = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		String signedVersion = "";
		if (step > 0) {
			SignatureInfo signatureInfo = new SignatureInfo();
			signatureInfo.setName("Max Muster");
			signatureInfo.setState(SignatureInfo.STATE_APPROVED);
			signatureInfo.setStateDescription("genehmigt");
			signatureInfo.setBorderColor(Color.green);
			signatureInfo.setDate(new Date());
			XStream xstream = new XStream();
			xstream.alias("SignatureInfo", SignatureInfo.class);
			signedVersion = "<ef:version status=\"" + UUID.randomUUID() + "\" step=\"" + step + "\">" + xstream.toXML(signatureInfo) + "</ef:version>";
		}
		String xml = "<ef:formdata xmlns:ef=\"" + ExsoFormSession.exsoformNamespaceURI + "\" name=\"Auftrag\">"
				+ "<ef:version status=\"current\"><auftrag><kunde>" + customer + "</kunde><termin>" + termin + "</termin></auftrag></ef:version>"
				+ signedVersion
				+ "<ef:workflow currentStatus=\"0\" currentStep=\"" + step + "\" maxStep=\"" + step + "\" totalSteps=\"2\" completed=\"false\" checkedOut=\"false\"/>"
				+ "<ef:formUID>" + FORM_UID + "</ef:formUID><ef:templateUID>" + TEMPLATE_UID + "</ef:templateUID>"
				+ "<ef:dataModelUID>" + DATAMODEL_UID + "</ef:dataModelUID></ef:formdata>";
		return ContentManager.getInstance().readContent(xml);
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		while (!condition.getAsBoolean()) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> { });
	}

	private static DefaultMutableTreeNode folderNode(String name) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)serverSplitPane.folderTree.getModel().getRoot();
		for (java.util.Enumeration<?> nodes = root.breadthFirstEnumeration(); nodes.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
			if (node.getUserObject() instanceof ExsoFormFolderObject && name.equals(((ExsoFormFolderObject)node.getUserObject()).getFolderName())) {
				return node;
			}
		}
		return null;
	}

	private static void selectFolder(String name) throws Exception {
		DefaultMutableTreeNode node = folderNode(name);
		SwingUtilities.invokeAndWait(() -> serverSplitPane.folderTree.setSelectionPath(new javax.swing.tree.TreePath(node.getPath())));
	}

	@Test
	@Order(1)
	void connectsOpensSessionAndListsFolders() throws Exception {
		assertTrue(ConnectivityManager.getInstance().checkExsoFlowServer(DOMAIN));
		SwingUtilities.invokeAndWait(() -> serverSplitPane = new ServerSplitPane(null));
		SwingUtilities.invokeAndWait(() -> serverSplitPane.refreshComplete());
		waitFor(() -> folderNode("Aufträge") != null);
		assertEquals("Max Muster", ConnectivityManager.getInstance().getCurrentEmployee(DOMAIN).getCN());
		String productName = ConnectivityManager.getInstance().getDomainProperties(DOMAIN).getSessionInfo().getProductName();
		SessionRestfulService sessionService = new SessionRestfulService(serverInfo);
		assertEquals(1, sessionService.getInterface().getSessionCount(Base64.getEncoder().encodeToString(productName.getBytes())));
		sessionService.close();
	}

	@Test
	@Order(2)
	void sendsDocumentAndReceivesItBack() throws Exception {
		Document document = order("Muster AG", 0);
		ExsoFormContentIndexObject indexObject = new com.jaltelio.flow.utilities.IndexObjectCreator().createIndexObject(document, null);
		assertTrue(new DocumentSendUtilities().sendDocument(serverInfo, indexObject, document, false));
		assertEquals(1, DataCacheUtilities.getInstance().getOutboxIndexObjects(DataCacheUtilities.SENDSTATUS_SEND).size());

		Document received = new DocumentReceiveUtilities().fetchDocument(DOMAIN, FORM_UID, UUID.fromString(DATAMODEL_UID));
		assertEquals("Muster AG", received.getElementsByTagName("kunde").item(0).getTextContent());

		selectFolder("Aufträge");
		waitFor(() -> serverSplitPane.contentModel.size() == 1);
		ExsoFormContentIndexObject listed = serverSplitPane.contentModel.get(0);
		assertEquals("Muster AG", listed.getIndexes().get(0).getValue());
		assertEquals("Erfassung", listed.getCurrentStepName());
	}

	@Test
	@Order(3)
	void workflowStepMovesDocument() throws Exception {
		Document document = order("Muster AG", 1);
		ExsoFormContentIndexObject indexObject = new com.jaltelio.flow.utilities.IndexObjectCreator().createIndexObject(document, null);
		assertTrue(new DocumentSendUtilities().sendDocument(serverInfo, indexObject, document, false));
		serverSplitPane.showContentPanel();
		waitFor(() -> serverSplitPane.contentModel.size() == 1 && "Prüfung".equals(serverSplitPane.contentModel.get(0).getCurrentStepName()));
		assertEquals(1, serverSplitPane.contentModel.get(0).getCurrentStep());
	}

	@Test
	@Order(4)
	void searchFindsDocumentByIndexField() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			serverSplitPane.simpleSearchField.setText("nicht vorhanden");
			serverSplitPane.simpleSearchField.postActionEvent();
		});
		waitFor(() -> serverSplitPane.contentModel.size() == 0);
		SwingUtilities.invokeAndWait(() -> {
			serverSplitPane.simpleSearchField.setText("muster");
			serverSplitPane.simpleSearchField.postActionEvent();
		});
		waitFor(() -> serverSplitPane.contentModel.size() == 1);
	}

	@Test
	@Order(5)
	void favouritesAreKeptOnServer() throws Exception {
		ExsoFormFolderObject folder = (ExsoFormFolderObject)folderNode("Aufträge").getUserObject();
		serverSplitPane.favoriteFoldersPanel.addFolder(folder, false);
		serverSplitPane.favoriteFoldersPanel.saveFavoriteFolders();
		SwingUtilities.invokeAndWait(() -> serverSplitPane.favoriteFoldersPanel.clear());
		SwingUtilities.invokeAndWait(() -> serverSplitPane.refreshComplete());
		waitFor(() -> serverSplitPane.favoriteFoldersPanel.getFavoriteFoldersList().getModel().getSize() == 1 && folderNode("Aufträge") != null);
	}

	@Test
	@Order(6)
	void weekPanelShowsFollowUpOnItsDay() throws Exception {
		ExsoFormFolderObject folder = (ExsoFormFolderObject)folderNode("Aufträge").getUserObject();
		WeekPanel[] weekPanel = new WeekPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			weekPanel[0] = new WeekPanel(folder);
			weekPanel[0].showWeekend(true);
		});
		int entries = 0;
		for (JList<?> dayList : lists(weekPanel[0], new ArrayList<JList<?>>())) {
			entries += dayList.getModel().getSize();
		}
		assertEquals(1, entries);
	}

	private static ArrayList<JList<?>> lists(Container container, ArrayList<JList<?>> found) {
		for (Component component : container.getComponents()) {
			if (component instanceof JList) {
				found.add((JList<?>)component);
			} else if (component instanceof Container) {
				lists((Container)component, found);
			}
		}
		return found;
	}

	@Test
	@Order(7)
	void fetchesTemplateFromServer() throws Exception {
		FormTemplate template = TemplateManager.getInstance().getTemplateByUID(UUID.fromString(TEMPLATE_UID));
		assertNotNull(template);
		assertEquals("Auftrag", template.getTitle());
		// "Neu" lists it under its domain, also after it was opened from its cached file
		TemplateManager.getInstance().getTemplateByFilename(new File(TemplateLibrary.getInstance().getEntryByUID(UUID.fromString(TEMPLATE_UID)).getFilename()));
		assertEquals(1, TemplateLibrary.getInstance().getEntriesForDomain(DOMAIN).size());
	}
}
