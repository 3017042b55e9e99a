/*
 * Runs the form client's workbench and its send, receive, certificate and template utilities
 * against a DocumentServer started in-process on a free local port, set up with one employee, one
 * folder and one template. The BeforeAll method writes the server's data folder, starts it, points
 * the client's cached server list at it and installs a personal certificate. The ordered tests
 * then share the static frame and split pane: the first creates them, the second sends the
 * document the later ones move, open, search and show in the week panel. Running an ordered test
 * alone therefore fails or waits until the timeout.
 */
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
import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.TextFieldFormTemplateElement;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.Datagroup;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.model.workflow.WorkflowModel;
import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.form.restful.CertificateRestfulService;
import com.jaltelio.form.restful.ExsoFormControlRestfulService;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.DocumentReceiveUtilities;
import com.jaltelio.form.utilities.DocumentSendUtilities;
import com.jaltelio.form.utilities.TemplateLibrary;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.workbench.ui.WorkbenchHeadlineLabel;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.thoughtworks.xstream.XStream;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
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
import java.util.Date;
import java.util.List;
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
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.w3c.dom.Document;

import docserver.DocumentServer;

/**
 * The workbench and the document utilities against the document server stand-in, started here on
 * a free local port with one user, one folder and one form.
 */
@TestMethodOrder(OrderAnnotation.class)
@Timeout(60)
class WorkbenchServerTest {

	/**
	 * Written into the server properties, the template and the client's server settings, so all
	 * three name the same domain.
	 */
	private static final String DOMAIN = "testdomain";
	/**
	 * Random per run, so documents and templates cached in an earlier run cannot be mistaken for
	 * this run's.
	 */
	private static final String FORM_UID = UUID.randomUUID().toString();
	private static final String TEMPLATE_UID = UUID.randomUUID().toString();
	private static final String DATAMODEL_UID = UUID.randomUUID().toString();
	private static DocumentServer server;
	private static ExsoFlowServerInfo serverInfo;
	private static FormFrame formFrame;
	/**
	 * Set only by connectsAndListsFolders; every later workbench test reads it and so needs that
	 * test to have run first.
	 */
	private static ServerSplitPane serverSplitPane;

	/**
	 * Runs once before any test; the order of steps matters because each later step reads what the
	 * one before wrote.
	 */
	@BeforeAll
	static void startServer() throws Exception {
		// Must come before any client code resolves the home folder, so every cache, certificate
		// and template file of the run lands in a fresh temporary folder.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		// the template cache, made by the session at start
		EXSOSystemFunctions.createUserHomeSubFolder("forms");
		File dataFolder = Files.createTempDirectory("docserver").toFile();
		// One employee with name and password, and one folder that accepts the Auftrag template
		// and indexes a text field and a date field.
		Files.write(new File(dataFolder, "docserver.properties").toPath(), String.join("\n",
				"domain=" + DOMAIN, "organisation=Muster GmbH", "employee.1=Max;Muster;geheim",
				"folder.1=Aufträge;Eingehende Aufträge", "folder.1.templates=Auftrag",
				"folder.1.index=Kunde:kunde,Termin:termin:date", "folder.1.start=Termin").getBytes(StandardCharsets.UTF_8));
		new File(dataFolder, "templates").mkdir();
		Files.write(new File(dataFolder, "templates/auftrag.efd").toPath(), templateXML().getBytes(StandardCharsets.UTF_8));
		int port;
		// Binding to port 0 lets the system choose a free port; the socket is closed again so the
		// server can bind the number itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new DocumentServer(port, dataFolder);

		// the client's own server settings point it at the stand-in
		serverInfo = new ExsoFlowServerInfo();
		serverInfo.setServerName("127.0.0.1");
		serverInfo.setDomain(DOMAIN);
		serverInfo.setPublicPort(String.valueOf(port));
		// The management and certificate ports follow the public port, e.g. public 50000 gives
		// 50001 and 50002.
		serverInfo.setManagementPort(String.valueOf(port + 1));
		serverInfo.setCertificatePort(String.valueOf(port + 2));
		ArrayList<ExsoFlowServerInfo> servers = new ArrayList<ExsoFlowServerInfo>();
		servers.add(serverInfo);
		// Persisting the list makes it the client's configured server list, which the connectivity
		// and utility singletons look up by domain.
		DataCacheUtilities.getInstance().persistExsoFlowServers(servers);
		fetchCertificate("Max Muster", "geheim");
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/**
	 * Builds the template the server offers: a data model rooted at auftrag, one text field bound
	 * to kunde and a two-step workflow, serialised with the client's own form-definition XStream
	 * so the client can read it back.
	 */
	private static String templateXML() {
		FormTemplate template = new FormTemplate();
		template.setTitle("Auftrag");
		template.setTemplateUID(TEMPLATE_UID);
		template.setDomain(DOMAIN);
		DataModel dataModel = new DataModel();
		dataModel.setUID(UUID.fromString(DATAMODEL_UID));
		Datagroup root = new Datagroup();
		root.setName("auftrag");
		dataModel.setRootEntry(root);
		template.setDataModel(dataModel);
		// the form shows the customer
		FormTemplatePart part = new FormTemplatePart();
		TextFieldFormTemplateElement customer = new TextFieldFormTemplateElement();
		customer.removeAllDatafieldReferences();
		customer.addDatafieldReference("kunde");
		part.addTemplateElement(customer, new ElementPositionProperties());
		template.addTemplatePart(part);
		WorkflowModel workflowModel = new WorkflowModel();
		for (String name : new String[] { "Erfassung", "Prüfung" }) {
			WorkflowStep step = new WorkflowStep();
			step.setName(name);
			step.addState(SignatureInfo.STATE_APPROVED);
			step.addState(SignatureInfo.STATE_REJECTED);
			// Only the second step gets the fast-forward lock; the first can still be passed
			// freely.
			step.setFastForwardLock(name.equals("Prüfung"));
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
				// Files.copy reads only up to the end of the current zip entry; it throws if the
				// file already exists, which the fresh home folder rules out.
				Files.copy(zip, new File(certFolder, entry.getName()).toPath());
			}
		}
		certificateService.close();
		ExsoFormControlRestfulService controlService = new ExsoFormControlRestfulService(serverInfo);
		XStream xstream = new XStream();
		// The certificate data is fetched by the order UID returned above, so the order call has
		// to come first.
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
		// Today's date, in the same day.month.year form, fills the date index field termin.
		String termin = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		String signedVersion = "";
		if (step > 0) {
			SignatureInfo signatureInfo = new SignatureInfo();
			signatureInfo.setName("Max Muster");
			signatureInfo.setState(SignatureInfo.STATE_APPROVED);
			signatureInfo.setStateDescription("genehmigt");
			signatureInfo.setBorderColor(Color.green);
			signatureInfo.setDate(new Date());
			signatureInfo.setStateUID(UUID.randomUUID());
			XStream xstream = new XStream();
			// The alias makes the serialised signature's root element SignatureInfo instead of the
			// full class name.
			xstream.alias("SignatureInfo", SignatureInfo.class);
			signedVersion = "<ef:version status=\"" + signatureInfo.getStateUID() + "\" step=\"" + step + "\">" + xstream.toXML(signatureInfo) + "</ef:version>";
		}
		String xml = "<ef:formdata xmlns:ef=\"" + ExsoFormSession.exsoformNamespaceURI + "\" name=\"Auftrag\">"
				+ "<ef:version status=\"current\"><auftrag><kunde>" + customer + "</kunde><termin>" + termin + "</termin></auftrag></ef:version>"
				+ signedVersion
				+ "<ef:workflow currentStatus=\"0\" currentStep=\"" + step + "\" maxStep=\"" + step + "\" totalSteps=\"2\" completed=\"false\" checkedOut=\"false\"/>"
				+ "<ef:formUID>" + FORM_UID + "</ef:formUID><ef:templateUID>" + TEMPLATE_UID + "</ef:templateUID>"
				+ "<ef:dataModelUID>" + DATAMODEL_UID + "</ef:dataModelUID></ef:formdata>";
		return ContentManager.getInstance().readContent(xml);
	}

	/**
	 * Polls every 100 ms with no limit of its own; the class timeout of 60 seconds ends a test
	 * that never sees the condition. The empty invokeAndWait then lets Swing events queued before
	 * it finish before the caller asserts.
	 */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		while (!condition.getAsBoolean()) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Breadth-first search of the folder tree for the first folder object with this name; null
	 * while the workbench has not loaded it yet, which lets waitFor poll on it.
	 */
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

	/**
	 * The folder must already be in the tree, otherwise node.getPath fails on null.
	 */
	private static void selectFolder(String name) throws Exception {
		DefaultMutableTreeNode node = folderNode(name);
		SwingUtilities.invokeAndWait(() -> serverSplitPane.folderTree.setSelectionPath(new javax.swing.tree.TreePath(node.getPath())));
	}

	@Test
	@Order(1)
	void connectsAndListsFolders() throws Exception {
		assertTrue(ConnectivityManager.getInstance().checkExsoFlowServer(DOMAIN));
		// the main window reads the folders into its workbench
		SwingUtilities.invokeAndWait(() -> serverSplitPane = (formFrame = new FormFrame(false)).getServerSplitPane());
		waitFor(() -> folderNode("Aufträge") != null);
		assertEquals("Max Muster", ConnectivityManager.getInstance().getCurrentEmployee(DOMAIN).getCN());
	}

	@Test
	@Order(2)
	void sendsDocumentAndReceivesItBack() throws Exception {
		Document document = order("Muster AG", 0);
		ExsoFormContentIndexObject indexObject = new com.jaltelio.flow.utilities.IndexObjectCreator().createIndexObject(document, null);
		assertTrue(new DocumentSendUtilities().sendDocument(serverInfo, indexObject, document, false));
		// The sent document is counted as one outbox entry with send status, which only holds
		// because no earlier test sent anything.
		assertEquals(1, DataCacheUtilities.getInstance().getOutboxIndexObjects(DataCacheUtilities.SENDSTATUS_SEND).size());

		Document received = new DocumentReceiveUtilities().fetchDocument(DOMAIN, FORM_UID, UUID.fromString(DATAMODEL_UID));
		assertEquals("Muster AG", received.getElementsByTagName("kunde").item(0).getTextContent());

		// the sent list shows the document with the headline and step the server gave it
		selectFolder("gesendete Vorgänge");
		waitFor(() -> serverSplitPane.contentModel.size() == 1);
		assertEquals("Muster AG", serverSplitPane.contentModel.get(0).getHeadline());
		assertEquals("Erfassung", serverSplitPane.contentModel.get(0).getCurrentStepName());
		selectFolder("Aufträge");
		waitFor(() -> serverSplitPane.contentModel.size() == 1);
	}

	@Test
	@Order(3)
	void workflowStepMovesDocument() throws Exception {
		// Same form UID with a version signed at step 1, so the server should replace the entry
		// rather than add one.
		Document document = order("Muster AG", 1);
		ExsoFormContentIndexObject indexObject = new com.jaltelio.flow.utilities.IndexObjectCreator().createIndexObject(document, null);
		assertTrue(new DocumentSendUtilities().sendDocument(serverInfo, indexObject, document, false));
		serverSplitPane.showContentPanel();
		// The server takes a moment to reflect the step change, so the check polls until the
		// single entry reports step 1.
		waitFor(() -> serverSplitPane.contentModel.size() == 1 && serverSplitPane.contentModel.get(0).getCurrentStep() == 1);
	}

	@Test
	@Order(4)
	void reopenedDocumentKeepsTheSamePersonFromSigningForwardAgain() throws Exception {
		// Finds the list that displays the content model; selecting its first entry opens that
		// document in the main frame.
		JList<?> contentList = (JList<?>)components(serverSplitPane).stream().filter(c -> c instanceof JList && ((JList<?>)c).getModel() == serverSplitPane.contentModel).findFirst().get();
		SwingUtilities.invokeAndWait(() -> contentList.setSelectedIndex(0));
		waitFor(() -> formFrame.getFormTemplate() != null);
		// Max Muster signed the last step as approved: the gallery offers him only 'abgelehnt'
		ArrayList<String> offered = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			JCommandButton signatureButton = (JCommandButton)components(formFrame.getRootPane()).stream()
					.filter(c -> c instanceof JCommandButton && "Unterschreiben".equals(((JCommandButton)c).getText())).findFirst().get();
			// Collects the labels of the buttons in the signature popup; entries without text are
			// skipped so only the offered states remain.
			for (Component c : components(signatureButton.getPopupCallback().getPopupPanel(signatureButton)))
				if (c instanceof JCommandButton && ((JCommandButton)c).getText() != null)
					offered.add(((JCommandButton)c).getText());
		});
		assertEquals(List.of("abgelehnt"), offered);
		assertTrue(ContentManager.getInstance().getWorkflowStepsComment().startsWith("Zwei Mal 'vorwärts'"));
	}

	@Test
	@Order(5)
	void searchShowsTheAnswerAndAnEmptyTermTheFolderAgain() throws Exception {
		// A term that matches nothing empties the content list; an empty term then makes the list
		// show the folder's single document again.
		SwingUtilities.invokeAndWait(() -> {
			serverSplitPane.simpleSearchField.setText("nicht vorhanden");
			serverSplitPane.simpleSearchField.postActionEvent();
		});
		waitFor(() -> serverSplitPane.contentModel.size() == 0);
		SwingUtilities.invokeAndWait(() -> {
			serverSplitPane.simpleSearchField.setText("");
			serverSplitPane.simpleSearchField.postActionEvent();
		});
		waitFor(() -> serverSplitPane.contentModel.size() == 1);
		assertEquals(FORM_UID, serverSplitPane.contentModel.get(0).getFileName());
	}

	@Test
	@Order(6)
	void favouritesAreKeptOnServer() throws Exception {
		ExsoFormFolderObject folder = (ExsoFormFolderObject)folderNode("Aufträge").getUserObject();
		// After saving, the panel is cleared and the workbench fully refreshed, so a favourite
		// that comes back can only have been loaded from the saved state.
		serverSplitPane.favoriteFoldersPanel.addFolder(folder, false);
		serverSplitPane.favoriteFoldersPanel.saveFavoriteFolders();
		SwingUtilities.invokeAndWait(() -> serverSplitPane.favoriteFoldersPanel.clear());
		SwingUtilities.invokeAndWait(() -> serverSplitPane.refreshComplete());
		waitFor(() -> serverSplitPane.favoriteFoldersPanel.getFavoriteFoldersList().getModel().getSize() == 1 && folderNode("Aufträge") != null);
	}

	@Test
	void favouritesHeadlineIsPaintedOnItsBackgroundColour() {
		WorkbenchHeadlineLabel headline = new WorkbenchHeadlineLabel();
		headline.setText("Favoriten");
		headline.setSize(200, 30);
		BufferedImage image = new BufferedImage(200, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		headline.paint(g);
		g.dispose();
		// the top right corner, above the line beside the title
		assertEquals(headline.getBackground().getRGB(), image.getRGB(199, 0));
	}

	@Test
	@Order(7)
	void weekPanelShowsFollowUpOnItsDay() throws Exception {
		ExsoFormFolderObject folder = (ExsoFormFolderObject)folderNode("Aufträge").getUserObject();
		WeekPanel[] weekPanel = new WeekPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			// With weekend days shown, all seven day lists are built, so the sent document is
			// counted whichever weekday the run falls on.
			weekPanel[0] = new WeekPanel(folder);
			weekPanel[0].showWeekend(true);
		});
		int entries = 0;
		for (Component dayList : components(weekPanel[0])) {
			if (dayList instanceof JList)
				entries += ((JList<?>)dayList).getModel().getSize();
		}
		assertEquals(1, entries);
	}

	/**
	 * Depth-first collection of every descendant component, nested containers included, in display
	 * order.
	 */
	private static ArrayList<Component> components(Container container) {
		ArrayList<Component> found = new ArrayList<Component>();
		for (Component component : container.getComponents()) {
			found.add(component);
			if (component instanceof Container)
				found.addAll(components((Container)component));
		}
		return found;
	}

	@Test
	@Order(8)
	void fetchesTemplateFromServer() throws Exception {
		FormTemplate template = TemplateManager.getInstance().getTemplateByUID(UUID.fromString(TEMPLATE_UID));
		assertNotNull(template);
		assertEquals("Auftrag", template.getTitle());
		// "Neu" lists it under its domain, also after it was opened from its cached file
		TemplateManager.getInstance().getTemplateByFilename(new File(TemplateLibrary.getInstance().getEntryByUID(UUID.fromString(TEMPLATE_UID)).getFilename()));
		assertEquals(1, TemplateLibrary.getInstance().getEntriesForDomain(DOMAIN).size());
	}
}
