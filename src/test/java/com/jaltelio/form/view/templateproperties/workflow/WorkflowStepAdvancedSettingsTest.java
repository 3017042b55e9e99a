/*
 * Sets up a local DocumentServer for one domain, stores it as the client's only server, and
 * fetches and stores an employee certificate for that domain, all before any test runs. The test
 * then opens the advanced settings dialog of the first workflow step through its "erweitert"
 * button, fills in a count and a formula, and confirms with "Ok". The template is saved to a file
 * and read back, so the assertions check what was written, not the in-memory dialog state.
 * Components are found by type and by their position in the component tree, which makes the checks
 * depend on the layout order of the dialogs.
 */
package com.jaltelio.form.view.templateproperties.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.utilities.ExsoCertificateUtils;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.form.model.workflow.WorkflowStepFormula;
import com.jaltelio.form.restful.CertificateRestfulService;
import com.jaltelio.form.restful.ExsoFormControlRestfulService;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.view.dialog.Notices;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.thoughtworks.xstream.XStream;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import docserver.DocumentServer;

/**
 * The advanced settings of a workflow step (required signatures, checks of employee values), with
 * the employee fields from the document server stand-in of the template's domain.
 */
@Timeout(60)
class WorkflowStepAdvancedSettingsTest {

	/**
	 * Used both in the server's properties file and in the client server info and template, so all
	 * three refer to the same domain.
	 */
	private static final String DOMAIN = "testdomain";
	/**
	 * Static because it is started once in startServer and stopped in stopServer for the whole
	 * class.
	 */
	private static DocumentServer server;

	@TempDir
	Path folder;

	@BeforeAll
	static void startServer() throws Exception {
		// Runs before the client code below reads user.home, so the server list, certificates and
		// the forms folder all end up in this fresh folder.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Files.createDirectories(Path.of(EXSOSystemFunctions.getUserHomeSubFolder("forms")));
		File dataFolder = Files.createTempDirectory("docserver").toFile();
		// Writes the domain, the organisation and one employee as semicolon-separated fields; the
		// last field is the password that is later sent as an MD5 hex digest.
		Files.write(new File(dataFolder, "docserver.properties").toPath(),
				String.join("\n", "domain=" + DOMAIN, "organisation=Muster GmbH", "employee.1=Max;Muster;geheim").getBytes(StandardCharsets.UTF_8));
		int port;
		// Binding port 0 makes the system pick a free port, and closing the socket releases it for
		// the server. Only this port was checked to be free; port + 1 and port + 2 below are
		// merely derived from it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new DocumentServer(port, dataFolder);
		ExsoFlowServerInfo serverInfo = new ExsoFlowServerInfo();
		serverInfo.setServerName("127.0.0.1");
		serverInfo.setDomain(DOMAIN);
		serverInfo.setPublicPort(String.valueOf(port));
		serverInfo.setManagementPort(String.valueOf(port + 1));
		serverInfo.setCertificatePort(String.valueOf(port + 2));
		ArrayList<ExsoFlowServerInfo> servers = new ArrayList<ExsoFlowServerInfo>();
		servers.add(serverInfo);
		// Stores the list in the client's data cache, where the client looks up its servers.
		DataCacheUtilities.getInstance().persistExsoFlowServers(servers);

		// the personality of Max Muster, as the personality settings fetch it
		CertificateRestfulService certificateService = new CertificateRestfulService(serverInfo);
		// The returned order UID is needed further down to fetch the certificate data for the same
		// order.
		String orderUID = certificateService.getInterface().orderUserCertificate("00-00", "Max Muster");
		// The password goes over the wire as the MD5 hex digest of the password written in the
		// properties file.
		Response response = certificateService.getInterface().getUserCertificateFile("Max Muster", DigestUtils.md5Hex("geheim"));
		String certFolder = EXSOSystemFunctions.getUserHomeSubFolder("cert" + File.separator + DOMAIN);
		new File(certFolder).mkdirs();
		// Unpacks each entry of the returned zip into the domain's cert folder. Files.copy refuses
		// to overwrite an existing file, which works here because the home folder is new.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.readEntity(byte[].class)))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				Files.copy(zip, new File(certFolder, entry.getName()).toPath());
			}
		}
		certificateService.close();
		ExsoFormControlRestfulService controlService = new ExsoFormControlRestfulService(serverInfo);
		// XStream turns the first returned XML string back into a CertificateData object.
		CertificateData certificateData = (CertificateData) new XStream().fromXML(controlService.getInterface().getCertificateData("00-00", orderUID).get(0));
		controlService.close();
		// The cleaned common name is both the name of the .publickey file and the certificate
		// alias inside it.
		String alias = ExsoCertificateUtils.createCleanedCommonName("Max Muster");
		KeyStore trustStore = KeyStore.getInstance("JKS");
		// The .publickey file is loaded as a JKS keystore with the password given here.
		trustStore.load(Files.newInputStream(new File(certFolder, alias + ".publickey").toPath()), "ExsoFlow".toCharArray());
		// Stored under the organisation name followed by ".Max Muster", together with the
		// certificate taken from the keystore.
		DataCacheUtilities.getInstance().persistCertificate(certificateData.getOrganisation().getName() + ".Max Muster", certificateData,
				(X509Certificate) trustStore.getCertificate(alias), true);
		// the client reads its server settings (again, if an earlier test started it without them)
		ConnectivityManager.getInstance().init();
	}

	@AfterAll
	static void stopServer() {
		// Runs after every test of the class has finished, even when one of them failed.
		server.stop();
	}

	/**
	 * Depth-first and parent first, in the containers' child order, so get(0) on the result is the
	 * first match in layout order.
	 */
	private static <T> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents()) found.addAll(all(child, type));
		return found;
	}

	/**
	 * Returns the first button in that order whose text matches exactly, and fails the test with
	 * an AssertionError if there is none.
	 */
	private static JButton button(Component root, String text) {
		for (JButton button : all(root, JButton.class))
			if (text.equals(button.getText())) return button;
		throw new AssertionError("no button " + text);
	}

	private static WorkflowStepAdvancedSettingsDialog openDialog() throws Exception {
		while (true) {
			for (Window window : Window.getWindows())
				if (window instanceof WorkflowStepAdvancedSettingsDialog && window.isShowing())
					return (WorkflowStepAdvancedSettingsDialog) window;
			Thread.sleep(100);
		}
	}

	@Test
	void signatureCountAndStepFormulaAreSavedWithTheStep() throws Exception {
		Notices notices = new Notices();
		FormTemplate template = new FormTemplate();
		template.setDomain(DOMAIN);
		template.setWorkflowModel(ConnectivityManager.getInstance().createBasicWorkflowModel());
		WorkflowDefinitionPanel[] panel = new WorkflowDefinitionPanel[1];
		// The panel is created and given the template on the event thread; the array lets the
		// lambda hand the panel back.
		SwingUtilities.invokeAndWait(() -> {
			ContentManager.getInstance().setFormTemplate(template);
			panel[0] = new WorkflowDefinitionPanel(null);
			panel[0].setFormTemplate(template);
		});

		// "erweitert" on the step opens the dialog
		JButton advanced = button(panel[0], "erweitert");
		// invokeLater returns at once, so this thread can go on to poll for the dialog while the
		// click is handled on the event thread.
		SwingUtilities.invokeLater(() -> advanced.doClick());
		WorkflowStepAdvancedSettingsDialog dialog = openDialog();
		SwingUtilities.invokeAndWait(() -> {
			// The first text field in layout order gets 2, which is the value later expected from
			// getAcceptsForNextStep.
			all(dialog, JTextField.class).get(0).setText("2");
			// The first button of the dialog in layout order is clicked before a
			// WorkflowStepFormulaPanel is looked up.
			all(dialog, JButton.class).get(0).doClick();
			WorkflowStepFormulaPanel formulaPanel = all(dialog, WorkflowStepFormulaPanel.class).get(0);
			JComboBox<?> field = all(formulaPanel, JComboBox.class).get(0);
			// Selects the last entry of the first combo box, whatever the number of entries is.
			field.setSelectedIndex(field.getItemCount() - 1);
			all(formulaPanel, JComboBox.class).get(1).setSelectedItem(">=");
			all(formulaPanel, JTextField.class).get(0).setText(":antrag.von");
			button(dialog, "Ok").doClick();
		});

		File file = folder.resolve("workflow.efd").toFile();
		// Runs on the event thread and hands the panel back the template before it is saved, so
		// the dialog's edits are part of the saved file.
		SwingUtilities.invokeAndWait(() -> panel[0].refreshFormTemplate(template));
		TemplateManager.getInstance().saveFormTemplate(template, file);
		// Reading the template back from the file means the assertions check the saved step, not
		// the objects edited by the dialog.
		WorkflowStep step = TemplateManager.getInstance().getTemplateByFilename(file).getWorkflowModel().getSteps()[0];
		notices.close();
		// Closing the Notices first and then expecting an empty list means no notice text was
		// recorded during the whole run.
		assertEquals(List.of(), notices.texts);
		assertEquals(2, step.getAcceptsForNextStep());
		WorkflowStepFormula formula = step.getWorkflowStepFormulas().get(0);
		assertEquals(">=", formula.getOperator());
		assertEquals(":antrag.von", formula.getValue());
	}
}
