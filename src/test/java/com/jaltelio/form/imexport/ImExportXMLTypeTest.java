/*
 * Drives the running application through its own windows. The @BeforeAll method starts the program
 * with a temporary user.home and registers a server for the domain "lager". It then creates a
 * template through the ribbon, binds the template's table to a "position" data group and saves it
 * to a file with an XML import/export definition. Both tests start from that file. One fills in
 * the form, exports it through the Ausgabe popup and reads the result back with DOM; the other
 * writes an XML file and opens it, expecting its values in a new document. Each test first closes
 * any open document, so the order of the tests does not matter.
 */
package com.jaltelio.form.imexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.form.ExsoForm;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.datamodel.Datagroup;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.view.DatafieldList;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.components.BasicFormElement;
import com.jaltelio.form.view.components.raw.FormTableEditor;
import com.jaltelio.form.view.components.TableFormElement;
import com.jaltelio.form.view.components.TextFieldFormElement;
import com.jaltelio.form.view.dialog.NewFormDialog;
import com.jaltelio.form.view.dialog.Ui;
import com.jaltelio.swingx.common.ExtendedComboBox;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.w3c.dom.Document;

/**
 * Export and import of form data from the main window, as the program runs them: a template made
 * in the designer, its table bound to the data group position in the editor, with an XML
 * definition; its export from the Ausgabe popup, and a foreign XML file opened as a new document.
 */
@Timeout(value = 180, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ImExportXMLTypeTest {

	/**
	 * A temporary folder that serves as user.home and holds the template, the export and the
	 * incoming file; it is shared by all tests through this static field.
	 */
	static Path home;
	static FormFrame formFrame;
	static File templateFile;

	/**
	 * Works like Runnable but may throw checked exceptions, which onScreen wraps.
	 */
	interface Job {
		void run() throws Exception;
	}

	/** runs the job on the event thread and waits for it; its failure fails the test */
	static void onScreen(Job job) throws Exception {
		// invokeAndWait blocks until the job has finished; the wrapped exception comes back to the
		// test thread as an InvocationTargetException, which fails the test.
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			}
			catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
	}

	/**
	 * Finds the first Flamingo command button anywhere under the root pane whose text matches
	 * exactly; if none matches, get() throws NoSuchElementException.
	 */
	static void click(String text) throws Exception {
		onScreen(() -> Ui.find(formFrame.getRootPane(), AbstractCommandButton.class).stream()
				.filter(b -> text.equals(b.getText())).findFirst().get().doActionClick());
	}

	/**
	 * Looks only at the first part of the form panel and returns its first element of the given
	 * type; it reads Swing state, so the callers run it on the event thread.
	 */
	static <T extends BasicFormElement> T element(Class<T> type) {
		return formFrame.getFormScrollPane().getFormPanel().getParts().get(0).getElements().stream()
				.filter(type::isInstance).map(type::cast).findFirst().get();
	}

	/** waits for a window that the program opens, or a part of it */
	static <T> T showing(Class<T> type) throws Exception {
		// Polls up to 100 times with 100 ms pauses, about ten seconds in all, on the test thread,
		// which leaves the event thread free to open the window.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window.isShowing() && !Ui.find(window, type).isEmpty()) return Ui.find(window, type).get(0);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static void leave(Component c) {
		// Calls every focus listener's focusLost directly with a synthetic event, so whatever
		// those listeners do on leaving the component runs without moving the real keyboard focus.
		for (FocusListener l : c.getFocusListeners()) l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
	}

	static ImExportXMLEntry entry(String name, int type, String formFieldID) {
		ImExportXMLEntry entry = new ImExportXMLEntry(name, type);
		entry.setFormFieldID(formFieldID);
		return entry;
	}

	/** <lieferung nummer="..."><position><artikel/><menge/></position>...</lieferung> */
	static ImExportDataModel definition() throws Exception {
		ImExportXMLType xmlType = new ImExportXMLType();
		ImExportDataModel definition = new ImExportDataModel();
		definition.setName("XML");
		definition.setFileTypes("xml");
		definition.setImExportType(xmlType);
		// The outer group has no form field of its own; its attribute "nummer" refers to
		// formdata.textField, the text field that the designer places with "Feld".
		ImExportXMLEntry lieferung = entry("lieferung", ImExportDataEntry.TYPE_DATAGROUP, "");
		lieferung.addEntry(entry("nummer", ImExportDataEntry.TYPE_ATTRIBUTE, "formdata.textField"));
		ImExportXMLEntry position = entry("position", ImExportDataEntry.TYPE_DATAGROUP, "position");
		// Repeatable, so each table row can appear as its own position element; the export test
		// expects two of them for two rows.
		position.setRepeatable(true);
		// The first table column is expected to be named dummyColumn1 and to hold the article, and
		// dummyColumn2 to hold the quantity.
		position.addEntry(entry("artikel", ImExportDataEntry.TYPE_DATAFIELD, "position.dummyColumn1"));
		position.addEntry(entry("menge", ImExportDataEntry.TYPE_DATAFIELD, "position.dummyColumn2"));
		lieferung.addEntry(position);
		// The root entry comes from the XML type itself, and the whole tree is hung below it
		// before the model takes it as its root.
		ImExportDataEntry root = xmlType.getFields();
		root.addEntry(lieferung);
		definition.setRootEntry(root);
		return definition;
	}

	@BeforeAll
	static void designTemplate() throws Exception {
		home = Files.createTempDirectory("home");
		// This is set before ExsoForm.main runs, so the program started below sees the temporary
		// folder as user.home.
		System.setProperty("user.home", home.toString());
		int port, serverPort;
		// Opening sockets on port 0 yields two free ports; both close when the try block ends. One
		// becomes the program's -localPort, and the other is the server's public port, where
		// nothing listens.
		try (ServerSocket socket = new ServerSocket(0); ServerSocket server = new ServerSocket(0)) {
			port = socket.getLocalPort();
			serverPort = server.getLocalPort();
		}
		// The streams are restored whether main returns or throws, in case startup redirected
		// them.
		PrintStream out = System.out, err = System.err;
		try {
			ExsoForm.main(new String[] {"-localPort=" + port});
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		formFrame = ExsoFormSession.getFormFrame();
		// the templates of a domain with a server in the settings (here none is running) are offered for new documents
		ExsoFlowServerInfo serverInfo = new ExsoFlowServerInfo();
		serverInfo.setServerName("127.0.0.1");
		serverInfo.setDomain("lager");
		serverInfo.setPublicPort(String.valueOf(serverPort));
		// The setting is persisted as a one-element mutable ArrayList.
		DataCacheUtilities.getInstance().persistExsoFlowServers(new ArrayList<ExsoFlowServerInfo>(List.of(serverInfo)));

		// Selects the ribbon task at index 1, which the clicks that follow expect to be showing.
		onScreen(() -> formFrame.getRibbon().setSelectedTask(formFrame.getRibbon().getTask(1)));
		click("Neue Vorlage");
		FormTemplate template = formFrame.getFormTemplate();
		onScreen(() -> {
			template.setTitle("Lieferschein");
			template.setDomain("lager");
			// Adds a "position" group below the template's root, so the table can be bound to it
			// and the definition's "position.*" references have a group to point to.
			Datagroup position = new Datagroup();
			position.setName("position");
			template.getDataModel().getRootEntry().addEntry(position);
		});
		// The text field is placed first and the table second; element() later returns the first
		// element of each type.
		click("Feld");
		click("Tabelle");
		onScreen(() -> {
			// the table placed last is shown in the editor, where it gets the data group
			ExtendedComboBox groupCombo = Ui.find(Ui.find(formFrame.getRootPane(), DatafieldList.class).get(0), ExtendedComboBox.class).get(0);
			groupCombo.setSelectedItem("position");
			leave(groupCombo);
		});
		click("Entwurfsmodus");
		templateFile = home.resolve("lieferschein.efd").toFile();
		onScreen(() -> {
			// A fresh map replaces any existing definitions. The key "XML" is also the text of the
			// popup entry that the export test clicks.
			template.setImExports(new HashMap<String, ImExportDataModel>());
			template.getImExports().put("XML", definition());
			TemplateManager.getInstance().saveFormTemplate(template, templateFile);
		});
	}

	@Test
	void tableRowsAreExportedInsideTheirDataGroup() throws Exception {
		File exported = home.resolve("export.xml").toFile();
		onScreen(() -> {
			// closeData(true) drops the open document, and openData with the template file starts
			// a new document from it.
			formFrame.closeData(true);
			formFrame.openData(templateFile);
			JTextComponent number = (JTextComponent) element(TextFieldFormElement.class).getTextComponent();
			// The text is set and then the field is left, so the number is taken over as if the
			// user had tabbed out.
			number.setText("L-17");
			leave(number);
			TableFormElement tableElement = element(TableFormElement.class);
			JTable table = (JTable) tableElement.getFocusableComponent();
			String[][] rows = { { "Schraube", "100" }, { "Mutter", "50" } };
			// Each row is added empty, then each of its two cells is selected, edited and
			// committed with stopCellEditing. Row indexes 0 and 1 match the added rows only
			// because the table starts empty.
			for (int row = 0; row < rows.length; row++) {
				tableElement.addEmptyRow();
				for (int column = 0; column < 2; column++) {
					table.changeSelection(row, column, false, false);
					table.editCellAt(row, column);
					FormTableEditor editor = (FormTableEditor) table.getEditorComponent();
					editor.setText(rows[row][column]);
					editor.stopCellEditing();
				}
			}
		});
		// the export of the template is in the Ausgabe popup; it asks for the file
		SwingUtilities.invokeLater(() -> {
			// The cast is needed to reach the popup callback; getPopupPanel yields the popup's
			// panel, which is searched for the "XML" entry.
			JCommandButton outputButton = (JCommandButton) Ui.find(formFrame.getRootPane(), AbstractCommandButton.class).stream()
					.filter(b -> "Ausgabe".equals(b.getText())).findFirst().get();
			Ui.find(outputButton.getPopupCallback().getPopupPanel(outputButton), JCommandButton.class).stream()
					.filter(b -> "XML".equals(b.getText())).findFirst().get().doActionClick();
		});
		// This is queued with invokeLater rather than run through onScreen, because the export
		// opens a modal file chooser and invokeAndWait would not return until that chooser closed.
		JFileChooser chooser = showing(JFileChooser.class);
		onScreen(() -> {
			// Selecting one file and approving closes the chooser with that file as the export
			// target.
			chooser.setSelectedFiles(new File[] { exported });
			chooser.approveSelection();
		});
		// the file is written when the chooser has closed
		onScreen(() -> { });

		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exported);
		assertEquals("L-17", xml.getDocumentElement().getAttribute("nummer"));
		// One position element per table row; item(1) is the second row, "Mutter" with "50".
		assertEquals(2, xml.getElementsByTagName("position").getLength());
		assertEquals("Mutter", xml.getElementsByTagName("artikel").item(1).getTextContent());
		assertEquals("50", xml.getElementsByTagName("menge").item(1).getTextContent());
	}

	@Test
	void foreignXmlFileOpenedBecomesANewDocument() throws Exception {
		File file = home.resolve("eingang.xml").toFile();
		// The incoming file holds three positions, so table rows 0 to 2 are expected after the
		// import.
		Files.writeString(file.toPath(), "<lieferung nummer=\"L-42\"><position><artikel>Kabel</artikel><menge>5</menge></position>"
				+ "<position><artikel>Dose</artikel><menge>12</menge></position><position><artikel>Schalter</artikel><menge>8</menge></position></lieferung>");
		onScreen(() -> formFrame.closeData(true));
		// This uses invokeLater because opening the file shows the modal NewFormDialog, which
		// would block invokeAndWait.
		SwingUtilities.invokeLater(() -> formFrame.openData(file));
		// the templates whose import definitions take the file are offered
		NewFormDialog dialog = showing(NewFormDialog.class);
		// The entry text combines the template title and the definition name.
		onScreen(() -> Ui.click(dialog, "Lieferschein - XML"));
		onScreen(() -> {
			assertEquals("L-42", element(TextFieldFormElement.class).getValue());
			JTable table = (JTable) element(TableFormElement.class).getFocusableComponent();
			// Table values are compared as strings: column 0 holds artikel and column 1 holds
			// menge.
			assertEquals("Dose", table.getValueAt(1, 0));
			assertEquals("Schalter", table.getValueAt(2, 0));
			assertEquals("8", table.getValueAt(2, 1));
		});
	}
}
